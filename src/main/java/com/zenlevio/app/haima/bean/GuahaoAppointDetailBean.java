/*
 * Holds one hospital appointment request as strings: the patient and contact person, a chosen
 * hospital and an alternative one with levels, location names and ids, the department, requested
 * and checked dates, a picture, a description, a status and a j_referral_id.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class GuahaoAppointDetailBean implements Serializable {


    public String uid;
    public String patient_name;
    public String hospital_id;

    public String hospital_name;
    public String province_id;
    public String city_id;
    public String hospital_level;
    public String province_name;
    public String city_name;
    public String hospital_level_desc;
    public String alternative_hospital_id;

    /**
     * The alternative_hospital fields repeat the hospital id, name and level for a second
     * hospital, with no province or city fields of their own.
     */
    public String alternative_hospital_name;
    public String alternative_hospital_level;
    public String alternative_hospital_level_desc;
    public String dept_id;
    public String dept_name;
    public String dept_top_name;
    public String appoint_date;
    public String check_appoint_date;

    public String pic;
    public String desc;
    public String add_time;
    public String status;
    public String appellation;
    public String id_card;
    public String mobile;
    public String family_uid;
    public String contact_name;
    public String contact_mobile;
    public String j_referral_id;
}
