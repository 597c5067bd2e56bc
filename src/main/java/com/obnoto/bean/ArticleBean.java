/*
 * Holds one article's fields as public strings, including cover width and height kept as text, not
 * numbers.
 */
package com.obnoto.bean;

import java.io.Serializable;

public class ArticleBean implements Serializable{
	public String url;
	public String add_time;
	public String cover_pic_height;
	public String cover_pic;
	public String category_name;
	public String summary;
	public String cover_pic_width;
	public String category_id;
	public String title;
}
