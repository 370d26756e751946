package com.obbetia.skyclientcenter.settings.skyTv.bean;

/**
 * One ranged setting of the TV, as fastjson reads it from the TV's reply:
 * its type, which commits send back, and its current value.
 */
public class Range {
    private String type;
    private int current;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
