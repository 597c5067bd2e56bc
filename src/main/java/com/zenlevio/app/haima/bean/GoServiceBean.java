/*
 * Holds one service booking: names and ids, an address, a contact, booking type and time, state
 * and fasting values, product ids and a list of testees, each with their own items and tubes.
 * Every nested type is a non-static inner class, so each instance can be created only through the
 * object that contains it and keeps a reference to that object.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class GoServiceBean implements Serializable  {
    public String name;
    public String corServiceId;
    public Address address;
    public Contact contact;
    public String serviceId;
    public int serviceType;
    public String corOwnerId;
    public int bookType;
    public String bookTime;
    public List<Testees> testees;
    public int state;
    public int isFasting;
    public  TimeLogs timeLogs;

    public List<String> productionIds;
    public int idNumber;
    /**
     * A boxed Boolean is null when unset, and unboxing a null in a condition throws
     * NullPointerException.
     */
    public Boolean isMark;
    /**
     * Declares no fields, so a TimeLogs instance carries no data.
     */
    public class TimeLogs implements Serializable{

    }



    public class Address implements Serializable {

        public int provinceId;
        public int cityId;
        public int districtId;
        public String provinceName;
        public String cityName;
        public String districtName;
        public String address;
        public String zipCode;
    }
    public class Contact implements Serializable {

        public int gender;
        public String name;
        public String phone;
    }
    public class Testees  implements Serializable  {

        public String name;
        public String phone;
        public int gender;
        public String birthday;
        public String seqNum;
        public String testeeId;
        public String labels;
        public List<Items> items;
        public List<Tubes> tubes;

        /**
         * A different class from GoProductBean.Items: here prices are ints, and the flags are
         * boxed Booleans that may be null.
         */
        public class Items  implements Serializable {

            public String abbr;
            public String code;
            public String fullName;
            public String name;
            public String meaning;
            public int type;
            public Boolean selectable;
            public Boolean individuallyDetected;
            public Boolean doctorSelectable;
            public int price;
            public int discountPrice;
            public int marketPrice;
            public Boolean isFasting;
        }
        public class Tubes  implements Serializable {

            public int type;
            public String name;
            /**
             * Boxed Double, so size may be null, unlike the int count, which defaults to 0.
             */
            public Double size;
            public String sizeType;
            public int count;
            public List<String> itemCodes;
        }
    }
}
