/*
 * Holds one product entry as private fields behind plain accessors: cover picture and its size,
 * track time, name, id and two prices. Unlike the other beans here, it does not implement
 * Serializable, so it cannot go through Java object serialization.
 */
package com.zenlevio.app.haima.bean;

public class FootChildData {
    /**
     * Starts as the string "0", not null, so getIsSame returns "0" until setIsSame is called.
     * Because it is text, compare it with equals rather than ==.
     */
    private String isSame = "0";
    private String cover_pic;
    /**
     * The cover width and height are ints and read 0 when never set.
     */
    private int cover_pic_width;
    private int cover_pic_height;
    private String track_time;
    private String setmeal_name;
    private String product_id;
    /**
     * Both prices are strings, so any arithmetic on them needs parsing first, and a value that is
     * null or not a number will fail to parse.
     */
    private String setmeal_original_price;
    private String setmeal_price;

    public String getIsSame() {
        return isSame;
    }

    public void setIsSame(String isSame) {
        this.isSame = isSame;
    }

    public String getSetmeal_name() {
        return setmeal_name;
    }

    public void setSetmeal_name(String setmeal_name) {
        this.setmeal_name = setmeal_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSetmeal_original_price() {
        return setmeal_original_price;
    }

    public void setSetmeal_original_price(String setmeal_original_price) {
        this.setmeal_original_price = setmeal_original_price;
    }

    public String getSetmeal_price() {
        return setmeal_price;
    }

    public void setSetmeal_price(String setmeal_price) {
        this.setmeal_price = setmeal_price;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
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

}
