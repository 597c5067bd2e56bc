/*
 * Holds one voucher as private fields, each read and written through a plain getter and setter
 * pair with no checks. A null or empty string is therefore kept exactly as given. A public nested
 * record holds the person tied to the voucher.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class Cash implements Serializable {

    /**
     * Public, unlike the other fields, so it is accessed directly and stays null until assigned.
     */
    public Checkuper_info checkuper_info;


    private String color;
    private String couponId;
    private String brandId;
    private String type;
    /**
     * Starts at 0.0 until setVouchersPrice is called.
     */
    private double vouchersPrice;

    private String coverPic;
    private String brandName;

    private String useStartTime;
    private String useEndTime;
    /**
     * Starts false; isSelect and setSelect are its only accessors.
     */
    private boolean select;

    private String disableUseReason;

    public String getUcId() {
        return ucId;
    }

    public void setUcId(String ucId) {
        this.ucId = ucId;
    }

    /**
     * ucId and companyName are declared among the methods, but they are ordinary private fields
     * with the same getter and setter pattern.
     */
    private String ucId;

    public String getDisableUseReason() {
        return disableUseReason;
    }

    public void setDisableUseReason(String disableUseReason) {
        this.disableUseReason = disableUseReason;
    }

    public boolean isSelect() {
        return select;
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

    public String getCouponId() {
        return couponId;
    }

    public String getType() {
        return type;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandId() {
        return brandId;
    }

    public double getVouchersPrice() {
        return vouchersPrice;
    }

    public void setSelect(boolean select) {
        this.select = select;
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

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setVouchersPrice(double vouchersPrice) {
        this.vouchersPrice = vouchersPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    private String companyName;

    /**
     * Non-static inner class: an instance can be built only from an enclosing Cash and keeps a
     * reference to it, so serializing it also writes that Cash.
     */
    public class Checkuper_info implements Serializable {
        public String mobile;
        public String family_user_name;
        public String id_card;
        public String gender;
        public String appellation;
        public String family_uid;


    }


}
