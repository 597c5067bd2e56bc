/*
 * Holds one product entry's cover image, name, two prices, image size and a time string behind
 * getter and setter pairs. Unlike the other beans in this package, it does not implement
 * Serializable, so it cannot be written through Java serialization as it stands.
 */
package com.obnoto.bean;

public class FootChildData {
    
    private String product_id;
    private String cover_pic;
    private String setmeal_name;
    /**
     * Both prices are kept as text; comparing them as strings would put "100" before "99".
     */
    private String setmeal_price;
    private String setmeal_original_price;
    private int cover_pic_width;
    private int cover_pic_height;
    private String track_time;
    /**
     * Starts as "0" rather than null, so getIsSame() returns "0" until a setter changes it;
     * setIsSame(null) still stores null.
     */
    private String isSame = "0";
    public String getProduct_id() {
        return product_id;
    }
    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
    public String getCover_pic() {
        return cover_pic;
    }
    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }
    public String getSetmeal_name() {
        return setmeal_name;
    }
    public void setSetmeal_name(String setmeal_name) {
        this.setmeal_name = setmeal_name;
    }
    public String getSetmeal_price() {
        return setmeal_price;
    }
    public void setSetmeal_price(String setmeal_price) {
        this.setmeal_price = setmeal_price;
    }
    public String getSetmeal_original_price() {
        return setmeal_original_price;
    }
    public void setSetmeal_original_price(String setmeal_original_price) {
        this.setmeal_original_price = setmeal_original_price;
    }
    public int getCover_pic_width() {
        return cover_pic_width;
    }
    public void setCover_pic_width(int cover_pic_width) {
        this.cover_pic_width = cover_pic_width;
    }
    public int getCover_pic_height() {
        return cover_pic_height;
    }
    public void setCover_pic_height(int cover_pic_height) {
        this.cover_pic_height = cover_pic_height;
    }
    public String getTrack_time() {
        return track_time;
    }
    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }
    public String getIsSame() {
        return isSame;
    }
    public void setIsSame(String isSame) {
        this.isSame = isSame;
    }
    
    
}
