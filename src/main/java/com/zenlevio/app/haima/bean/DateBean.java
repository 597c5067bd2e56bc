/*
 * Pairs a date string with a list of hour strings.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DateBean implements Serializable {
    public String date;
    public ArrayList<String> hours;
}
