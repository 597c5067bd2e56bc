/*
 * Holds one message's type, ids, title, content, picture, read flag, send time, order number and
 * link as strings, with the picture's size as two ints.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public String type;
    public String theme_id;
    public String msg_id;
    public String title;
    public String content;
    public String pic;
    public String is_read;
    public String send_time;
    public String orderNum;
    public String url;
    public int pic_height;
    public int pic_width;
}
