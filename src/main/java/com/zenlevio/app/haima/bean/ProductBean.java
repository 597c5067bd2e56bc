/*
 * Carries one product as public, serializable fields: prices kept as strings, image size, brand,
 * category, and favour and comment flags. It also holds nested lists of city, suit, project and
 * coupon entries. The fields from isSetmealPackage on describe the case where the product is a
 * package sub-item. Those package entries reuse RecommendBrandBean.Setmeal_package.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductBean implements Serializable {
	public List<City_info> city_info;
	public String brand_name;
	public String product_id;
	public String product_name;
	public String cover_pic;
	public String info_url;
	public String current_price;
	public String share_url;
	public String original_price;
	public String sale_num;
	/** 是否被收藏 **/
	public int is_favor;
	public int is_comment;// 是否可以评论，0：不可以评论，1：可以评论
	public int is_append;// 追加评价按钮 0：不显示，1：显示

	public int product_num;
	public String brand_id;
	public String category_id;
	public String category_name;
	public String brand_logo;
	public int cover_pic_height;
	public int cover_pic_width;

	public String is_common;// 0：无法使用，1：可以使用

	public List<CouponBean> coupon_list;
	public List<Suit_info> suit_info;
	public List<Project_info> project_info;
	public String gender_name;
	public String gender_id; // 男:m 女:f

	public String cart_pro_id;// 购物车中对应项目id,下单后，由服务端返回。

	/**
	 * This starts as false and becomes true only when code sets it; the setmeal fields below only
	 * carry meaning in that case.
	 */
	public boolean isSetmealPackage = false;//判断是否是套餐子项目
	public String setmeal_name;//套餐名称
	public List<RecommendBrandBean.Setmeal_package> extraProductList;//套餐品牌的子项目列表
	public String setmeal_price;//套餐底价
	public String setmeal_original_price;//套餐原价
	public String setmeal_desc;//套餐描述
	/**
	 * This starts as an empty list, so callers can add to it without a null check unless it is
	 * replaced.
	 */
	public List<ExamCenterDetailBean> examCenterDetailList = new ArrayList<ExamCenterDetailBean>();//套餐子列表

	/**
	 * The nested classes are inner, non-static classes, so each instance is tied to an enclosing
	 * ProductBean instance.
	 */
	public class Project_info implements Serializable {
		public String project_id;
		public String project_name;
	}

	public class Suit_info implements Serializable {
		public String suit_id;
		public String suit_name;
	}

	public class CouponBean implements Serializable {
		public String coupon_id;
		public String type; // 0：多倍，1：满减，2；直减
		public String use_end_time;
		public String use_start_time;
		/**
		 * discount_num is the only numeric amount on a coupon; full_money and minus_money stay
		 * strings and need parsing before any arithmetic.
		 */
		public double discount_num; // 折扣值
		public String full_money;
		public String enable_receive;
		public String brand_id;
		public String minus_money;
		public String color;
	}
	
	public class City_info implements Serializable {
		public String city_id;
		public String province_id;
		public String city_name;
		public String province_name;
	}
}
