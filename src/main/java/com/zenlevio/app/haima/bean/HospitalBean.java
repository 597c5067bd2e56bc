/*
 * Holds a hospital's id, name, level and level text, and its province and city ids and names, all
 * as strings.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class HospitalBean implements Serializable {

    public String hospital_id;
    public String hospital_name;
    public String province_id;
    public String city_id;
    public String level;
    public String province_name;
    public String city_name;
    public String level_desc;

}
