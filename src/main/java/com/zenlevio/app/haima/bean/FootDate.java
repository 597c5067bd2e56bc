/*
 * Groups a list of products under one date, with a track_time string.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class FootDate implements Serializable {
    public String date;
    public List<ProductBean> list;
    public String track_time;

}
