/*
 * Holds brand count, star count and minimum price as ints, plus a list of project id and name
 * pairs.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class Attention_project_data implements Serializable {
    public int brand_num;
    public int star_num;
    public int min_price;

    public List<Project_list> project_list;

    public class Project_list implements Serializable {
        public String project_id;
        public String project_name;
    }
}
