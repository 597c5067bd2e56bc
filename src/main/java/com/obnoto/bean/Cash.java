/*
 * Holds one cash voucher's data as private fields behind plain getter and setter pairs. No method
 * checks, converts or links values, so each setter stores exactly what it is given. Being
 * Serializable, a Cash can be passed whole through Java serialization, including its selection
 * flag.
 */
package com.obnoto.bean;

import java.io.Serializable;

/**
 * 现金券
 *
 */
public class Cash implements Serializable {
	private String couponId;	//券Id
	private String brandId;		//品牌id
	private String type;
	private double vouchersPrice;	//面值
	/**
	 * Start and end of use are kept as raw strings; nothing here parses or compares them, so an
	 * end before the start is not detected.
	 */
	private String useStartTime;
	private String useEndTime;
	private String disableUseReason;
	private String brandName;
	private String companyName;
	private String color;
	private String coverPic;
	private String ucId;		//某个用户券得Id
	/**
	 * Not transient, so a serialized copy keeps the selection; as a primitive, it starts false.
	 */
	private boolean select;
	
	public String getBrandId() {
		return brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getColor() {
		return color;
	}
	public String getCompanyName() {
		return companyName;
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
	public String getType() {
		return type;
	}
	public String getUcId() {
		return ucId;
	}
	public String getUseEndTime() {
		return useEndTime;
	}
	public String getUseStartTime() {
		return useStartTime;
	}
	public double getVouchersPrice() {
		return vouchersPrice;
	}
	/**
	 * The boolean property uses the is- prefix, so bean tools see it as select.
	 */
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
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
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
	public void setSelect(boolean select) {
		this.select = select;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUcId(String ucId) {
		this.ucId = ucId;
	}
	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}
	public void setUseStartTime(String useStartTime) {
		this.useStartTime = useStartTime;
	}
	public void setVouchersPrice(double vouchersPrice) {
		this.vouchersPrice = vouchersPrice;
	}
}
