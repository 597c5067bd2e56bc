/*
 * Holds a product's id, name, description, service type, city list, prices, testee count, state,
 * fasting flag, test items and pictures. settlePrice and discountPrice are boxed Doubles, so they
 * can be null when unset, while the int fields default to 0.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class GoProductBean implements Serializable {
    public String id;
    public String name;
    public String description;
    public int serviceType;
    public List<String> avaliableCities;
    public Double settlePrice;
    public Double discountPrice;
    public int testeeNum;
    public List<Items> items;
    public int state;
    /**
     * Items and Pictures are non-static inner classes, so each instance holds a reference to its
     * enclosing GoProductBean.
     */
    public class Items implements Serializable{

        public String id;
        public String abbr;
        public String code;
        public String name;
        public String meaning;
        public int type;
    }
    public List<Pictures> pictures;
    public int isFasting;

    public class Pictures implements Serializable{

        public String raw;
        public String thumb;
        public String url;
        public int height;
        public int width;
        public int type;
    }
}
