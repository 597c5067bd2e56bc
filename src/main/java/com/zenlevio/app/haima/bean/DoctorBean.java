/*
 * Holds a doctor's name, title text, photo, department and feature text, phone, order count text
 * and detail link, all as strings.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class DoctorBean implements Serializable {

    public String name;
    public String titleTypeText;
    public String photo;
    public String hospDeptNameHL;
    public String featureHL;
    public String doctorPhone;
    public String totalOrderCountShow;
    public String detail_url;
}
