package com.obnoto.bean;

import java.io.Serializable;

/**
 * Times, sizes, type and status are all strings, so callers must parse them and compare codes as
 * strings.
 */
public class ActivityBean implements Serializable {

	public String activity_id;
	public String cover_pic;
	public String start_time;//活动开始的时间
	public String end_time;//活动结束的时间
	public String title;
	public String cover_width;//活动图片的宽度
	public String cover_height;//活动图片的高度
	public String url;
	public String add_time;//添加的时间
	public String type;//1=即将开始 2=即将截至
	// 1=未发布
	// 2=发布中
	// 3=发布结束
	public String status;
}
