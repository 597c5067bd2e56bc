/*
 * Holds one recommended brand with its set-meal info and a list of packages. Check flags start
 * false at the brand, whole-brand and per-package level.
 */
package com.obnoto.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBrandBean implements Serializable {
	public boolean ischeck = false;
	public boolean ischeckAll = false;
	public Brand_info brand_info;
	public Setmeal_info setmeal_info;
	public List<Setmeal_package> setmeal_package;
	
	public class Brand_info implements Serializable {
		public String brand_id;
		public String brand_name;
	}

	public class Setmeal_info implements Serializable {
		public String cover_pic;
		public int cover_pic_width;
		public int cover_pic_height;
		public String gender;
		public String product_id;
		public String setmeal_name;
		public double setmeal_original_price;
		public double setmeal_price;
	}

	/**
	 * This is an inner class, so each package holds a reference to its enclosing bean, and
	 * serializing one package serializes that bean too.
	 */
	public class Setmeal_package implements Serializable {
		public String cover_pic;
		public int cover_pic_width;
		public int cover_pic_height;
		public String package_name;
		public String product_id;
		public double package_price;
		public List<String> package_project;
		
		public boolean isChilderCheck = false;
	}
}
