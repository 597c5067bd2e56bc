/*
 * Holds a city's name and ids, its hospital count as a string, and guahao province and city ids.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class HospitalCityBean implements Serializable {

    public String city_name;
    public String city_id;
    public String province_id;
    public String hospital_count;
    public String guahao_province_id;
    public String guahao_city_id;
}
