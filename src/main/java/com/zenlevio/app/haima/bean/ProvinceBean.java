/*
 * Models a three-level area tree. A province keeps its cities in geos, and each city keeps its
 * districts in its own geos. Both lists start empty rather than null.
 */
package com.zenlevio.app.haima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProvinceBean implements Serializable {
	public String id;
	public String name;
	public String code;
	public String state;
	public List<CityBean> geos = new ArrayList<CityBean>();
	
	
	public class CityBean implements Serializable {
		public String id;
		public String name;
		public String code;
		public String province_id;
		public String province_name;
		public String province_code;
		public String state;
		public List<DistrictBean> geos = new ArrayList<DistrictBean>();
		
		public class DistrictBean implements Serializable {
			public String id;
			public String name;
			public String code;
			public String state;
		}
	}
	
}
