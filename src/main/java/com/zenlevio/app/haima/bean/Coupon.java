/*
 * Holds one coupon as private fields behind getter and setter pairs that only copy values in and
 * out. Its amounts are separate doubles (newer_money, fullMoney, minusMoney and discountNum), and
 * nothing in this class combines them or checks them against the use dates. Other fields are
 * strings, plus a select flag.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
    private String brandId;
    private String color;
    private String couponId;
    /**
     * Set to false explicitly, which is the same as the default, so isSelect reports false until
     * setSelect changes it.
     */
    private boolean select = false;
    private String type;
    /**
     * Keeps its underscore spelling, so its accessors are getNewer_money and setNewer_money, not
     * camel-case names like the rest.
     */
    private double newer_money;

    /**
     * fullMoney, minusMoney and discountNum start at 0.0 and change only through their setters.
     */
    private double fullMoney;
    private double minusMoney;
    private double discountNum;

    private String coverPic;
    private String brandName;

    private String useStartTime;
    private String useEndTime;

    /**
     * Stays null until setDisableUseReason is called; the class never derives it from the dates or
     * amounts.
     */
    private String disableUseReason;

    public double getNewer_money() {
        return newer_money;
    }

    public void setNewer_money(double newer_money) {
        this.newer_money = newer_money;
    }

    public String getDisableUseReason() {
        return disableUseReason;
    }

    public void setDisableUseReason(String disableUseReason) {
        this.disableUseReason = disableUseReason;
    }

    public String getBrandId() {
        return brandId;
    }


    public boolean isSelect() {
        return select;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getType() {
        return type;
    }


    public double getFullMoney() {
        return fullMoney;
    }

    public double getMinusMoney() {
        return minusMoney;
    }

    public double getDiscountNum() {
        return discountNum;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setFullMoney(double fullMoney) {
        this.fullMoney = fullMoney;
    }

    public void setMinusMoney(double minusMoney) {
        this.minusMoney = minusMoney;
    }

    public void setDiscountNum(double discountNum) {
        this.discountNum = discountNum;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public String getColor() {
        return color;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
