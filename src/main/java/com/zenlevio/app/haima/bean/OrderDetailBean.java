/*
 * Holds one order's details as plain public fields, and is serializable. Each order carries a list
 * of OrderBrand entries. Each OrderBrand groups its OrderProduct items under one brand id and
 * name. Codes such as status, pay_type and refund_status are kept as strings, while is_appoint and
 * enable_refund are ints, so comparisons must match each field's type.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
	public String order_id;
	public String order_no;
	public String require_post;
	public String express_fee;
	public String real_price;
	public String score_offset_money;
	public String pay_type; // 0:支付宝支付 1.微信支付
	public String status;// 订单状态 0：待付款 1：待发货 2：待收货 3：待评论 4:完成 5:退货申请 6:拒绝退货
	public String total_fee;
	public String vouchers_offset_money;
	public String receiver_username;
	public String receiver_mobile;
	public String address;
	public String order_note;
	public String is_comment;
	public String coupon_offset_money;
	public String merchant_phone;
	public int is_appoint;/*是否可以预约 0:不可预约 1:可以预约*/
	public List<OrderBrand> products;
	public int enable_refund;// 是否可退货 0:不可退货 1:可退货
	public String info_url;
	public String refund_status;// 订单状态 0：待付款 1：待发货 2：待收货 3：待评论 4:完成,
								// 5：退货申请 6：拒绝退货
	
	
	public class OrderBrand implements Serializable{
		/**
		 * OrderProduct is an inner, non-static class, so each instance belongs to an enclosing
		 * OrderBrand instance.
		 */
		public class OrderProduct implements Serializable{
			public String product_name;
			public String product_id;
			public String cover_pic;
			public String current_price;
			public int product_num;
			public int cover_pic_height;
			public int cover_pic_width;
			public int is_append;
			public int is_comment; // 是否可以评论，0：不可以评论，1：可以评论
		}
		public String brand_id;
		public String brand_name;
		public List<OrderProduct> list;
	}
}
