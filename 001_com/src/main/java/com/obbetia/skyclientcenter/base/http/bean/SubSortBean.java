/*
 * One filter condition of an on-demand category, as a bean with plain accessors: an id, the
 * category it belongs to, the attribute key and its display name, and its allowed values in two
 * forms.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 点播子分类（筛选条件），enums 为逗号分隔的取值
 */
public class SubSortBean {

    private String id;
    private String category_id;
    private String attribute;
    private String attribute_name;
    /**
     * setEnums does not fill enumsList, and setEnumsList does not touch this string, so the two
     * stay independent.
     */
    private String enums;
    /**
     * Held exactly as passed to setEnumsList and null until then, whatever enums holds.
     */
    private List<String> enumsList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public String getEnums() {
        return enums;
    }

    public void setEnums(String enums) {
        this.enums = enums;
    }

    public List<String> getEnumsList() {
        return enumsList;
    }

    public void setEnumsList(List<String> enumsList) {
        this.enumsList = enumsList;
    }
}
