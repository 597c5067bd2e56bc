/*
 * Holds one family member's contact, id card, gender, relation, age and dateline as strings, plus
 * an isChecked flag that starts false.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;

public class FamilyInfoBean implements Serializable {
    public boolean isChecked;
    public String family_uid;
    public String mobile;
    public String family_user_name;
    public String id_card;
    public String gender;
    public String appellation;
    public String uid;
    public String age;
    public String dateline;

}
