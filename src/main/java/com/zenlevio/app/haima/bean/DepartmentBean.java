/*
 * Holds a department name and its child departments, each tied to a hospital by id and name.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.List;

public class DepartmentBean implements Serializable {

    public String dept_name;
    public List<ChildrenDepartment> children;

    public class ChildrenDepartment implements Serializable {
        //添加的数据类型
        public static final int ITEM = 0;
        public static final int HEADER = 1;
        /**
         * An unset type is 0, which equals ITEM, so a row counts as an item unless it is set to
         * HEADER. ITEM and HEADER are compile-time constants, the only static fields an inner
         * class may declare.
         */
        public int type;  //0 =  Item  1 = Header  (0:item   1: header)
        public String top_name;
        public String dept_name;
        public String dept_id;
        public String hospital_id;
        public String hospital_name;
    }
}
