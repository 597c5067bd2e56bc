/*
 * Carries an order's id, number, total fee and OrderEnums.OrderType as one event object; the
 * no-argument constructor leaves every field null.
 */
package com.zenlevio.app.haima.bean.eventbus;

import unnamed.OrderEnums;

public class OrderStatusEvent {
	public String order_id;
	public String order_no;
	public String total_fee;
	public OrderEnums.OrderType type;

	public OrderStatusEvent() {
	}

	public OrderStatusEvent(String order_id, String order_no,
			String total_fee, OrderEnums.OrderType type) {
		this.order_id = order_id;
		this.order_no = order_no;
		this.total_fee = total_fee;
		this.type = type;
	}
}
