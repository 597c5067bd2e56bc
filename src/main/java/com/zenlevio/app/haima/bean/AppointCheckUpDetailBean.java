/*
 * Holds one booked checkup's center, exam time, person and relation, plus a list of report status
 * entries, each pairing a dateline with a status.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class AppointCheckUpDetailBean implements Serializable {


    public String center_name;
    public String appointment_exam_time;
    public String user_relation;

    public String user_name;

    public List<Report_status> report_status;

    public class Report_status implements Serializable {

        public String dateline;
        public String report_status;

    }
}
