/*
 * Holds one appointment or order row as public fields: ids and names for product, brand, company,
 * person and coupon, status and report fields, prices, counts, and nested checkup-person and
 * company objects. Most values are strings. The image size and several counts are ints, so an
 * unset int reads 0 while an unset String reads null.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class AppointListBean implements Serializable {

    public String add_time;
    public String appoint_status;
    public String appoint_id;
    public String appointment_exam_time;
    public String product_name;
    public String order_id;
    public String brand_id;
    public String product_id;
    public String company_name;
    public String user_name;
    public String coupon_id;
    public String user_relation;
    public String uc_id;
    public String order_checkuper_id;
    public String gender;
    public String vouchers_price;
    public String report_status;
    public String center_name;
    public String brand_name;
    public String company_id;
    public String cover_pic;
    public int cover_pic_height;
    public int cover_pic_width;
    public int product_total_num;
    public int appointed_num;
    public String no_appointed_num;
    public String current_price;
    public String product_price;
    public String deadline;
    public String serviceId;
    public int c_type;
    public int days;

    public String order_no;
    public int type;
    public Checkuper_info checkuper_info;
    public Company_info company_info;

    /**
     * Non-static inner class: it can be created only through an AppointListBean and keeps a
     * reference to it, so serializing it also writes that outer object.
     */
    public class Checkuper_info implements Serializable {
        public String gender;
        public String family_user_name;
        public String order_checkuper_id;
        public String id_card;
        public String mobile;
        public String age;
    }

    public class Company_info implements Serializable {
        public String company_id;
        public String company_name;
    }

    public String report_html;


}
