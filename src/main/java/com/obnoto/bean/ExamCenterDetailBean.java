/*
 * Holds one exam center's location, contact, brand and description fields, plus a list of sized
 * pictures.
 */
package com.obnoto.bean;

import java.io.Serializable;
import java.util.List;

public class ExamCenterDetailBean implements Serializable {
	public int exam_center_id;
	public int province_id;
	public String province_name;
	public int city_id;
	public String city_name;
	public String address;
	public String center_phone;
	public String latitude;
	public String longitude;
	public String bus_route;
	public String desc;
	public String center_name;
	public String brand_id;
	public String brand_name;
	public List<Pic> pic;
	
	/**
	 * Pic is an inner class, so each Pic carries a reference to its enclosing bean.
	 */
	public class Pic implements Serializable {
		public String url;
		public int width;
		public int height;
	}

}
