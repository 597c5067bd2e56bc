/*
 * Holds an activity record as strings: title, summary, link, cover picture with its width and
 * height, status, type, and added, start and end times.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {
    public String activity_id;
    public String title;
    public String summary;
    public String url;
    public String cover_pic;
    public String status;
    public String add_time;
    public String start_time;
    public String end_time;
    public String cover_width;
    public String cover_height;
    public String type;
}
