/*
 * Holds a recommendation result in nested public-field classes; each attention entry has counts, a
 * minimum price and a project list.
 */
package com.obnoto.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {

	public String result_id;
	public String extention_result_id;
	public String info_url;
	public String combination_desc;
	public List<Attention_project_data> attention_project_data;

	public class Attention_project_data implements Serializable {
		public int brand_num;
		public int star_num;
		public int min_price;
		public List<Project_list> project_list;

		/**
		 * Non-static nested classes each keep a reference to the enclosing instance.
		 */
		public class Project_list implements Serializable {
			public String project_id;
			public String project_name;
		}
	}
}
