/*
 * Holds one appointment entry as public fields that are filled directly. Counts, image sizes, days
 * left and appoint_status are ints, while ids, price, relation and gender stay strings.
 */
package com.obnoto.bean;

import java.io.Serializable;

public class AppointListBean implements Serializable {
	public String appoint_id;
	public String product_id;
	public String product_name;
	public String cover_pic;
	public int cover_pic_width;
	public int cover_pic_height;
	public String brand_id;
	public String brand_name;
	public String center_name;
	public String appointment_exam_time;
	/**
	 * No field ties no_appointed_num to product_total_num.
	 */
	public int no_appointed_num;
	public int product_total_num; // 预约上限
	public int days;              // 剩余多少天
	public String user_name;
	public String user_relation;    // 0: self 1: parent 2: friend
	public int appoint_status;      // 1: 未开始，2：进行中，3：已结束
	public String product_price;
	public String gender;//'0'代表女宝，'1'表示男宝
}
