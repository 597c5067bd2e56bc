/*
 * Holds an ailment's id, title, name and content as serializable public strings.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class AilmentBean implements Serializable {

    public String ailment_id;
    public String title;
    public String ailment_name;
    public String content;

}
