/*
 * Holds four strings for a booking: my_self, family_uid, exam_center_id and date.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class AppointInfos implements Serializable {
    public String my_self;
    public String family_uid;
    public String exam_center_id;
    public String date;
}
