/*
 * Holds one recommendation result: attention project entries, result ids, a combination
 * description, and info and share URLs.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {
	public List<Attention_project_data> attention_project_data;
	/* 检测结果id */
	public String result_id;
	/* 延伸检测结果id */
	public String extention_result_id;
	public String combination_desc;
	public String info_url;
	public String share_url;

}
