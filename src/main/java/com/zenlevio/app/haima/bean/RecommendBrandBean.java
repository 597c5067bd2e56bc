/*
 * Groups a recommended brand, its set-meal summary and the packages under it. Selection flags
 * start false: ischeck and ischeckAll sit on the brand, and isChilderCheck sits on each
 * Setmeal_package. Setmeal_package is also used by ProductBean's extraProductList.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBrandBean implements Serializable {
	public Brand_info brand_info;
	public Setmeal_info setmeal_info;
	public List<Setmeal_package> setmeal_package;

	public boolean ischeck = false;//默认不选中
	public boolean ischeckAll = false;//默认不全选
	
	public class Brand_info implements Serializable {
		public String brand_id;
		public String brand_name;
	}
	
	public class Setmeal_info implements Serializable {
		public String product_id;
		public String gender_id; // 适合性别 0:不限 m:男 f:女
		public String gender;
		public String cover_pic;
		public String setmeal_name;
		/**
		 * Here the prices are doubles, unlike the string prices in ProductBean.
		 */
		public double setmeal_original_price;
		public double setmeal_price;
		public int cover_pic_height;
		public int cover_pic_width;
	}
	
	public class Setmeal_package implements Serializable {
		public boolean isChilderCheck=false;//默认不选中
		public String  product_id;
		public String  package_name;
		public double package_price;
		public String cover_pic;
		public int cover_pic_height;
		public int cover_pic_width;
		public List<String> package_project;
	}
}
