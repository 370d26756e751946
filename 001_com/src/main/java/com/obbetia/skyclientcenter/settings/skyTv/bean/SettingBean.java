/*
 * Groups a TV's settings into one bean whose fields are Switch, SettingEnums or Range objects,
 * each reached through a getter and setter named exactly after the field. The two product checks
 * read the current value of the product-model SettingEnums. getItem lets a caller fetch some of
 * the settings by an integer id instead of by getter. Every field starts null and stays null until
 * its setter runs, so callers of the getters and of getItem must handle null.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bean;

public class SettingBean {
    /**
     * The comment on each field gives its display meaning. Fields hold whole objects rather than
     * plain values, so a setter replaces the holder and a getter hands out the same instance the
     * bean keeps.
     */
    private Switch SKY_CFG_TV_SWITCH_SOFT_AP; // 软件热点
    private SettingEnums SKY_CFG_TV_ENUM_SOURCE; // 信号源
    private SettingEnums SKY_CFG_TV_ENUM_AUTO_POWEROFF; // 自动关机
    private SettingEnums SKY_CFG_TV_ENUM_AUDIO_MODE; // 音效模式
    private SettingEnums SKY_CFG_TV_ENUM_AUTO_SUSPEND; // 自动待机
    private SettingEnums SKY_CFG_TV_ENUM_IMAGE_MODE; // 图像模式
    private Range SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT; // 背光范围
    private Range SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS; // 亮度
    private Range SKY_CFG_TV_RANGE_IMAGE_COLOR; // 色彩
    private Range SKY_CFG_TV_RANGE_IMAGE_CONTRAST; // 对比度
    private Range SKY_CFG_TV_RANGE_IMAGE_DEFINITION; // 清晰度
    private Switch SKY_CFG_TV_SWITCH_AP_SUSPEND; // AP待机开关
    private Switch SKY_CFG_TV_SWITCH_AUDIO_BASS; // 重低音
    private Switch SKY_CFG_TV_SWITCH_AUDIO_LOUD;// 响度
    private Switch SKY_CFG_TV_SWITCH_AUDIO_SRS; // srs虚拟环绕
    private Switch SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE; // 智能识别
    /**
     * Read by isA43 and isABox. It has no getItem id, so it is reached only through its getter.
     */
    private SettingEnums SKY_CFG_TV_ENUM_PRODUCT_MODEL; // 产品型号

    public Switch getSKY_CFG_TV_SWITCH_SOFT_AP() {
        return SKY_CFG_TV_SWITCH_SOFT_AP;
    }

    public void setSKY_CFG_TV_SWITCH_SOFT_AP(Switch SKY_CFG_TV_SWITCH_SOFT_AP) {
        this.SKY_CFG_TV_SWITCH_SOFT_AP = SKY_CFG_TV_SWITCH_SOFT_AP;
    }

    public SettingEnums getSKY_CFG_TV_ENUM_SOURCE() {
        return SKY_CFG_TV_ENUM_SOURCE;
    }

    public void setSKY_CFG_TV_ENUM_SOURCE(SettingEnums SKY_CFG_TV_ENUM_SOURCE) {
        this.SKY_CFG_TV_ENUM_SOURCE = SKY_CFG_TV_ENUM_SOURCE;
    }

    public SettingEnums getSKY_CFG_TV_ENUM_AUTO_POWEROFF() {
        return SKY_CFG_TV_ENUM_AUTO_POWEROFF;
    }

    public void setSKY_CFG_TV_ENUM_AUTO_POWEROFF(SettingEnums SKY_CFG_TV_ENUM_AUTO_POWEROFF) {
        this.SKY_CFG_TV_ENUM_AUTO_POWEROFF = SKY_CFG_TV_ENUM_AUTO_POWEROFF;
    }

    public SettingEnums getSKY_CFG_TV_ENUM_AUDIO_MODE() {
        return SKY_CFG_TV_ENUM_AUDIO_MODE;
    }

    public void setSKY_CFG_TV_ENUM_AUDIO_MODE(SettingEnums SKY_CFG_TV_ENUM_AUDIO_MODE) {
        this.SKY_CFG_TV_ENUM_AUDIO_MODE = SKY_CFG_TV_ENUM_AUDIO_MODE;
    }

    public SettingEnums getSKY_CFG_TV_ENUM_AUTO_SUSPEND() {
        return SKY_CFG_TV_ENUM_AUTO_SUSPEND;
    }

    public void setSKY_CFG_TV_ENUM_AUTO_SUSPEND(SettingEnums SKY_CFG_TV_ENUM_AUTO_SUSPEND) {
        this.SKY_CFG_TV_ENUM_AUTO_SUSPEND = SKY_CFG_TV_ENUM_AUTO_SUSPEND;
    }

    public SettingEnums getSKY_CFG_TV_ENUM_IMAGE_MODE() {
        return SKY_CFG_TV_ENUM_IMAGE_MODE;
    }

    public void setSKY_CFG_TV_ENUM_IMAGE_MODE(SettingEnums SKY_CFG_TV_ENUM_IMAGE_MODE) {
        this.SKY_CFG_TV_ENUM_IMAGE_MODE = SKY_CFG_TV_ENUM_IMAGE_MODE;
    }

    public Range getSKY_CFG_TV_RANGE_IMAGE_BACKLIGHT() {
        return SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT;
    }

    public void setSKY_CFG_TV_RANGE_IMAGE_BACKLIGHT(Range SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT) {
        this.SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT = SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT;
    }

    public Range getSKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS() {
        return SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS;
    }

    public void setSKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS(Range SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS) {
        this.SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS = SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS;
    }

    public Range getSKY_CFG_TV_RANGE_IMAGE_COLOR() {
        return SKY_CFG_TV_RANGE_IMAGE_COLOR;
    }

    public void setSKY_CFG_TV_RANGE_IMAGE_COLOR(Range SKY_CFG_TV_RANGE_IMAGE_COLOR) {
        this.SKY_CFG_TV_RANGE_IMAGE_COLOR = SKY_CFG_TV_RANGE_IMAGE_COLOR;
    }

    public Range getSKY_CFG_TV_RANGE_IMAGE_CONTRAST() {
        return SKY_CFG_TV_RANGE_IMAGE_CONTRAST;
    }

    public void setSKY_CFG_TV_RANGE_IMAGE_CONTRAST(Range SKY_CFG_TV_RANGE_IMAGE_CONTRAST) {
        this.SKY_CFG_TV_RANGE_IMAGE_CONTRAST = SKY_CFG_TV_RANGE_IMAGE_CONTRAST;
    }

    public Range getSKY_CFG_TV_RANGE_IMAGE_DEFINITION() {
        return SKY_CFG_TV_RANGE_IMAGE_DEFINITION;
    }

    public void setSKY_CFG_TV_RANGE_IMAGE_DEFINITION(Range SKY_CFG_TV_RANGE_IMAGE_DEFINITION) {
        this.SKY_CFG_TV_RANGE_IMAGE_DEFINITION = SKY_CFG_TV_RANGE_IMAGE_DEFINITION;
    }

    public Switch getSKY_CFG_TV_SWITCH_AP_SUSPEND() {
        return SKY_CFG_TV_SWITCH_AP_SUSPEND;
    }

    public void setSKY_CFG_TV_SWITCH_AP_SUSPEND(Switch SKY_CFG_TV_SWITCH_AP_SUSPEND) {
        this.SKY_CFG_TV_SWITCH_AP_SUSPEND = SKY_CFG_TV_SWITCH_AP_SUSPEND;
    }

    public Switch getSKY_CFG_TV_SWITCH_AUDIO_BASS() {
        return SKY_CFG_TV_SWITCH_AUDIO_BASS;
    }

    public void setSKY_CFG_TV_SWITCH_AUDIO_BASS(Switch SKY_CFG_TV_SWITCH_AUDIO_BASS) {
        this.SKY_CFG_TV_SWITCH_AUDIO_BASS = SKY_CFG_TV_SWITCH_AUDIO_BASS;
    }

    public Switch getSKY_CFG_TV_SWITCH_AUDIO_LOUD() {
        return SKY_CFG_TV_SWITCH_AUDIO_LOUD;
    }

    public void setSKY_CFG_TV_SWITCH_AUDIO_LOUD(Switch SKY_CFG_TV_SWITCH_AUDIO_LOUD) {
        this.SKY_CFG_TV_SWITCH_AUDIO_LOUD = SKY_CFG_TV_SWITCH_AUDIO_LOUD;
    }

    public Switch getSKY_CFG_TV_SWITCH_AUDIO_SRS() {
        return SKY_CFG_TV_SWITCH_AUDIO_SRS;
    }

    public void setSKY_CFG_TV_SWITCH_AUDIO_SRS(Switch SKY_CFG_TV_SWITCH_AUDIO_SRS) {
        this.SKY_CFG_TV_SWITCH_AUDIO_SRS = SKY_CFG_TV_SWITCH_AUDIO_SRS;
    }

    public Switch getSKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE() {
        return SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE;
    }

    public void setSKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE(Switch SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE) {
        this.SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE = SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE;
    }

    /**
     * 是否是A43。
     */
    public boolean isA43() {
        // Returns false when the model holder is null. The constant string is the receiver of
        // equals, so a null current value also yields false instead of throwing.
        return SKY_CFG_TV_ENUM_PRODUCT_MODEL != null && "SKY_CFG_TV_ENUM_PRODUCT_MODEL_A43".equals(SKY_CFG_TV_ENUM_PRODUCT_MODEL.getCurrent());
    }

    /**
     * 是否是ABox。
     */
    public boolean isABox() {
        // Same null-safe test as isA43 against a different model key. Because current can equal
        // only one string, at most one of the two checks is true for a given bean.
        return SKY_CFG_TV_ENUM_PRODUCT_MODEL != null && "SKY_CFG_TV_ENUM_PRODUCT_MODEL_RTD1195".equals(SKY_CFG_TV_ENUM_PRODUCT_MODEL.getCurrent());
    }

    public SettingEnums getSKY_CFG_TV_ENUM_PRODUCT_MODEL() {
        return SKY_CFG_TV_ENUM_PRODUCT_MODEL;
    }

    public void setSKY_CFG_TV_ENUM_PRODUCT_MODEL(SettingEnums SKY_CFG_TV_ENUM_PRODUCT_MODEL) {
        this.SKY_CFG_TV_ENUM_PRODUCT_MODEL = SKY_CFG_TV_ENUM_PRODUCT_MODEL;
    }

    /**
     * Maps an id to one field and returns it as Object, so the caller must cast by id. Ids 1, 2
     * and 10 give a SettingEnums, ids 3 to 7 give a Range, and ids 8 and 11 to 13 give a Switch.
     * For example, getItem(5) returns the color Range. Soft AP, source, auto power-off, audio
     * mode, AP suspend and product model have no id here.
     */
    public Object getItem(int id) {
        // Stays null for any id without a case, such as 0, 9, 14 or a negative number. A matched
        // id also returns null when that field was never set.
        Object object = null;
        switch (id) {
            case 2:
                object = SKY_CFG_TV_ENUM_IMAGE_MODE;
                break;
            case 3:
                object = SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS;
                break;
            case 4:
                object = SKY_CFG_TV_RANGE_IMAGE_CONTRAST;
                break;
            case 5:
                object = SKY_CFG_TV_RANGE_IMAGE_COLOR;
                break;
            case 6:
                object = SKY_CFG_TV_RANGE_IMAGE_DEFINITION;
                break;
            case 7:
                object = SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT;
                break;
            case 8:
                object = SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE;
                break;
            case 10:
                object = SKY_CFG_TV_ENUM_AUTO_SUSPEND;
                break;
            case 11:
                object = SKY_CFG_TV_SWITCH_AUDIO_SRS;
                break;
            case 12:
                object = SKY_CFG_TV_SWITCH_AUDIO_LOUD;
                break;
            case 13:
                object = SKY_CFG_TV_SWITCH_AUDIO_BASS;
                break;
            // Placed after the other cases, but each case ends in break, so order has no effect.
            // This case returns the same holder as id 10.
            case 1:
                object = SKY_CFG_TV_ENUM_AUTO_SUSPEND;
                break;
        }
        return object;
    }
}
