/*
 * Groups a list of products under one brand's id, name and logo, with a count, a selection flag
 * that starts false and a price value.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable {
    public String brand_id;
    public String brand_name;
    public String brand_logo;
    public int dataNum = 0;
    public boolean isSelect = false;
    public double sameBrandPrice;
    public List<ProductBean> productList;

}
