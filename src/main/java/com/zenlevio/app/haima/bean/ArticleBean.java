/*
 * Holds an article's category, title, added time, summary, link and cover picture, with the
 * cover's size kept as two ints.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class ArticleBean implements Serializable {

    public String category_id;
    public String category_name;
    public String title;
    public String add_time;
    public String summary;
    public String url;
    public String cover_pic;
    public int cover_pic_height ;
    public int cover_pic_width ;

}
