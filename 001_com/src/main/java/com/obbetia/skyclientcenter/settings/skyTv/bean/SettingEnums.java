/*
 * Describes one enumerated setting: a type name, the key of the current option, and up to fifteen
 * option keys in slots enum0 to enum14, of which the first count are live. getEnums turns those
 * live slots into a list. A static table, filled once when the class loads and shared by every
 * instance, maps option keys to Chinese display labels through getValue.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingEnums {
    private String type;
    /**
     * Number of leading slots that getEnums copies. It must be between 0 and 15: a negative value
     * gives an empty list, and anything above 15 indexes past the array.
     */
    private int count;
    /**
     * Key of the selected option. SettingBean compares it to product-model keys, and it can be
     * passed to getValue for a label.
     */
    private String current;
    private String enum0;
    private String enum1;
    private String enum2;
    private String enum3;
    private String enum4;
    private String enum5;
    private String enum6;
    private String enum7;
    private String enum8;
    private String enum9;
    private String enum10;
    private String enum11;
    private String enum12;
    private String enum13;
    private String enum14;

    // 数据转换
    private static Map<String, String> datas = new HashMap<>();

    /**
     * Returns null for any key not in the table, including the product-model keys, which are not
     * listed there. For example, getValue("SKY_CFG_TV_ENUM_SOURCE_HDMI1") returns "HDMI1".
     */
    public static String getValue(String key) {
        return datas.get(key);
    }

    /*
                数据变量           可用变量    中文翻译
          SKY_CFG_TV_ENUM_AUDIO_MODE_MOVIE    "电影"    //音效模式
          SKY_CFG_TV_ENUM_AUDIO_MODE_STANDARD    "标准"
          SKY_CFG_TV_ENUM_AUDIO_MODE_CUSTOM    "自设"
          SKY_CFG_TV_ENUM_AUDIO_MODE_MUSIC    "音乐"
          SKY_CFG_TV_ENUM_AUDIO_MODE_NEWS    "新闻"
        SKY_CFG_TV_ENUM_IMAGE_MODE_CUSTOM    "自设"    //图像模式
        SKY_CFG_TV_ENUM_IMAGE_MODE_STANDARD    "标准"
        SKY_CFG_TV_ENUM_IMAGE_MODE_BRIGHT    "亮丽"
        SKY_CFG_TV_ENUM_IMAGE_MODE_SOFT    "柔和"
        SKY_CFG_TV_ENUM_IMAGE_MODE_EYEPROTECTION    "护眼"

        SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE    "关闭"    //自动待机
        SKY_CFG_TV_ENUM_AUTO_SUSPEND_TEN    "十分钟"
        SKY_CFG_TV_ENUM_AUTO_SUSPEND_FIVE    "五分钟"
        SKY_CFG_TV_ENUM_AUTO_SUSPEND_THIRTY    "三十分钟"
        SKY_CFG_TV_ENUM_AUTO_SUSPEND_FREE    "闲时待机"

        SKY_CFG_TV_ENUM_SOURCE_PLAYBACK    "多媒体"    //信号源
        SKY_CFG_TV_ENUM_SOURCE_HDMI1    "HDMI1"
        SKY_CFG_TV_ENUM_SOURCE_HDMI2    "HDMI2"
        SKY_CFG_TV_ENUM_SOURCE_AV    "AV"
        SKY_CFG_TV_ENUM_AUTO_POWEROFF_NONE    "关闭"    //自动关机
        SKY_CFG_TV_ENUM_AUTO_POWEROFF_ONEDAY    "1天"
        SKY_CFG_TV_ENUM_AUTO_POWEROFF_TWODAY    "2天"
        SKY_CFG_TV_ENUM_AUTO_POWEROFF_SEVENDAY    "3天"
     */
    static {
        // Keys are unique, but labels repeat across groups: audio and image modes share the
        // standard and custom labels. The table therefore cannot be used in reverse to find a key
        // from a label.
        datas.put("SKY_CFG_TV_ENUM_AUDIO_MODE_MOVIE", "电影");
        datas.put("SKY_CFG_TV_ENUM_AUDIO_MODE_STANDARD", "标准");
        datas.put("SKY_CFG_TV_ENUM_AUDIO_MODE_CUSTOM", "自设");
        datas.put("SKY_CFG_TV_ENUM_AUDIO_MODE_MUSIC", "音乐");
        datas.put("SKY_CFG_TV_ENUM_AUDIO_MODE_NEWS", "新闻");

        datas.put("SKY_CFG_TV_ENUM_IMAGE_MODE_CUSTOM", "自设");
        datas.put("SKY_CFG_TV_ENUM_IMAGE_MODE_STANDARD", "标准");
        datas.put("SKY_CFG_TV_ENUM_IMAGE_MODE_BRIGHT", "亮丽");
        datas.put("SKY_CFG_TV_ENUM_IMAGE_MODE_SOFT", "柔和");
        datas.put("SKY_CFG_TV_ENUM_IMAGE_MODE_EYEPROTECTION", "护眼");

        // Both NONE keys, for suspend and for power-off, map to the same off label. They do not
        // clash because lookup goes by key.
        datas.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE", "关闭");
        datas.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND_TEN", "十分钟");
        datas.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND_FIVE", "五分钟");
        datas.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND_THIRTY", "三十分钟");
        datas.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND_FREE", "闲时待机");

        datas.put("SKY_CFG_TV_ENUM_SOURCE_PLAYBACK", "多媒体");
        datas.put("SKY_CFG_TV_ENUM_SOURCE_HDMI1", "HDMI1");
        datas.put("SKY_CFG_TV_ENUM_SOURCE_HDMI2", "HDMI2");
        datas.put("SKY_CFG_TV_ENUM_SOURCE_AV", "AV");
        datas.put("SKY_CFG_TV_ENUM_AUTO_POWEROFF_NONE", "关闭");
        datas.put("SKY_CFG_TV_ENUM_AUTO_POWEROFF_ONEDAY", "1天");
        datas.put("SKY_CFG_TV_ENUM_AUTO_POWEROFF_TWODAY", "2天");
        datas.put("SKY_CFG_TV_ENUM_AUTO_POWEROFF_SEVENDAY", "3天");
    }

    /**
     * A single list instance that getEnums clears and refills on every call. A list obtained
     * earlier therefore changes when getEnums is called again.
     */
    private List<String> enums = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getEnum0() {
        return enum0;
    }

    public void setEnum0(String enum0) {
        this.enum0 = enum0;
    }

    public String getEnum1() {
        return enum1;
    }

    public void setEnum1(String enum1) {
        this.enum1 = enum1;
    }

    public String getEnum2() {
        return enum2;
    }

    public void setEnum2(String enum2) {
        this.enum2 = enum2;
    }

    public String getEnum4() {
        return enum4;
    }

    public void setEnum4(String enum4) {
        this.enum4 = enum4;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Example trace: with count 3 and slots "A", "B", "C", the result is [A, B, C]. A slot below
     * count that was never set is added as null. With count 16 the loop throws
     * ArrayIndexOutOfBoundsException at index 15, after the list has already been cleared and
     * partly filled.
     */
    public List<String> getEnums() {
        enums.clear();
        // Built fresh on each call, in slot order, so list index i always holds slot enumi as it
        // is at that moment.
        String[] values = {enum0, enum1, enum2, enum3, enum4, enum5, enum6, enum7,
                enum8, enum9, enum10, enum11, enum12, enum13, enum14};
        for (int i = 0; i < count; i++) {
            enums.add(values[i]);
        }
        return enums;
    }

    public String getEnum3() {
        return enum3;
    }

    public void setEnum3(String enum3) {
        this.enum3 = enum3;
    }

    public String getEnum5() {
        return enum5;
    }

    public void setEnum5(String enum5) {
        this.enum5 = enum5;
    }

    public String getEnum6() {
        return enum6;
    }

    public void setEnum6(String enum6) {
        this.enum6 = enum6;
    }

    public String getEnum7() {
        return enum7;
    }

    public void setEnum7(String enum7) {
        this.enum7 = enum7;
    }

    public String getEnum8() {
        return enum8;
    }

    public void setEnum8(String enum8) {
        this.enum8 = enum8;
    }

    public String getEnum9() {
        return enum9;
    }

    public void setEnum9(String enum9) {
        this.enum9 = enum9;
    }

    public String getEnum10() {
        return enum10;
    }

    public void setEnum10(String enum10) {
        this.enum10 = enum10;
    }

    public String getEnum11() {
        return enum11;
    }

    public void setEnum11(String enum11) {
        this.enum11 = enum11;
    }

    public String getEnum12() {
        return enum12;
    }

    public void setEnum12(String enum12) {
        this.enum12 = enum12;
    }

    public String getEnum13() {
        return enum13;
    }

    public void setEnum13(String enum13) {
        this.enum13 = enum13;
    }

    public String getEnum14() {
        return enum14;
    }

    public void setEnum14(String enum14) {
        this.enum14 = enum14;
    }

    /**
     * Swaps in the caller's list as the backing list. The next getEnums call clears it and refills
     * it from the slots, so the contents passed in are not kept.
     */
    public void setEnums(List<String> enums) {
        this.enums = enums;
    }
}
