package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike is_appoint, which is an int, status, refund_status, is_comment and type are string codes
 * and must be compared with equals.
 */
public class OrderListBean implements Serializable {
	public String order_id;
	public String order_no;
	public String real_price;
	public String total_fee;// 商品金额\代金券抵消金额+金币抵消金额+实际支付金额
	public String add_time;
	public String status;// 订单状态 0：待付款 1：待发货 2：待收货 3：待评论 4:完成,
							// 5：退货申请 6：拒绝退货
	public String address;
	public String refund_status;// 退货状态 0：待付款 1：待发货 2：待收货 3：待评论 4:完成,
							   // 5：退货，
	public String is_comment;// 0:未评论, 1:已评论
	public String type; //订单类型 0:普通订单，1：套餐订单
	public List<ProductBean> products;
	public int is_appoint;/*是否可以预约 0:不可预约 1:可以预约*/
}
