/*
 * Holds one coupon's data behind getter and setter pairs, covering both coupon kinds named by
 * type: a discount rate that the field comment ties to type 2, plus fullMoney and minusMoney. No
 * method reads type, so nothing keeps the unused numbers at their 0.0 default or checks that type
 * is "1" or "2".
 */
package com.obnoto.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
	
	private String couponId;
	private String brandId;
	private String coverPic;
	private String brandName;
	private String color;
	private String type;			//1满减现金券  2折扣现金券
	/**
	 * A value such as 85 is stored as 85.0, not as 0.85; nothing here converts it.
	 */
	private double discountNum;		//type=2,打几折，如85
	private double fullMoney;
	private double minusMoney;
	private String useStartTime;
	private String useEndTime;
	private String disableUseReason;
	
	/**
	 * Explicitly set to false, the same as the primitive default; it is serialized with the rest
	 * of the fields.
	 */
	private boolean select = false;
	
	public String getBrandId() {
		return brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getColor() {
		return color;
	}
	public String getCouponId() {
		return couponId;
	}
	public String getCoverPic() {
		return coverPic;
	}
	public String getDisableUseReason() {
		return disableUseReason;
	}
	public double getDiscountNum() {
		return discountNum;
	}
	public double getFullMoney() {
		return fullMoney;
	}
	public double getMinusMoney() {
		return minusMoney;
	}
	public String getType() {
		return type;
	}
	public String getUseEndTime() {
		return useEndTime;
	}
	public String getUseStartTime() {
		return useStartTime;
	}
	public boolean isSelect() {
		return select;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}
	public void setDisableUseReason(String disableUseReason) {
		this.disableUseReason = disableUseReason;
	}
	public void setDiscountNum(double discountNum) {
		this.discountNum = discountNum;
	}
	public void setFullMoney(double fullMoney) {
		this.fullMoney = fullMoney;
	}
	public void setMinusMoney(double minusMoney) {
		this.minusMoney = minusMoney;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}
	/**
	 * Dates stay as raw strings, with no parsing or ordering check.
	 */
	public void setUseStartTime(String useStartTime) {
		this.useStartTime = useStartTime;
	}
	
	
}
