/*
 * Holds one exam center's details: brand, name, cover and picture list, description, address,
 * route, phone, rest day, coordinates as strings, an int distance, location names and ids, family
 * members and products.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamCenterDetailBean implements Serializable {

    public String brand_id;
    public String brand_name;
    public String exam_center_id;
    public String center_name;
    public String cover_pic;
    public String cover_size;

    public int cover_pic_width;
    public int cover_pic_height;

    public List<Pic> pic;
    public String desc;
    public String town_id;
    public String status;

    public String address;
    public String bus_route;
    public String environment_pic;
    public String center_phone;

    public String rest_day;
    public String longitude;
    public String latitude;
    public int distance;


    /**
     * Starts as an empty ArrayList, so it can be appended to without a null check, unlike pic and
     * product, which stay null until assigned.
     */
    public List<FamilyInfoBean> familyInfoList = new ArrayList<>();

    public String date;
    public String appoint_percent;
    public String city_name;
    public String province_name;

    public int city_id;
    public int province_id;

    public List<ProductBean> product;

    public class Pic implements Serializable {
        public String url;
        public int height;
        public int width;
    }

}
