/*
 * Holds one area row: its id, its display name, its parent's id in fid, and an optional list of
 * child areas, with plain getters and setters and no checks.
 */
package com.zenlevio.app.haima.bean;

import java.util.List;

/**
 * 地区：一行 area(fid, id, name)，省份的 fid 为 "0"；subList 是 CityListActivity 填入的下级城市。
 */
public class AreaBean {

    private String fid;
    private String id;
    private String name;
    /**
     * Stays null until a caller sets it; the getter does not create an empty list.
     */
    private List<AreaBean> subList;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AreaBean> getSubList() {
        return subList;
    }

    public void setSubList(List<AreaBean> subList) {
        this.subList = subList;
    }
}
