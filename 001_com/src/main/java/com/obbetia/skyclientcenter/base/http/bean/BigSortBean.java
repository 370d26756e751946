/*
 * Holds an id and a category_name as strings, each set and read only through its own getter and
 * setter; an unset field stays null.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 点播大分类
 */
public class BigSortBean {

    private String id;
    private String category_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
