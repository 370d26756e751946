package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * The type Segment.
 */
public class Segment {
    /**
     * Mostly text fields that start as null. is3d, is4K and isDolby are strings rather than
     * booleans, so their meaning depends on the exact text received.
     */
    private String url_type;
    private String url_id; // Url id
    private String segment_title;
    /**
     * Both play times are kept unparsed, in whatever form they arrive.
     */
    private String startPlayTime;// 开始播放时间
    private String endPlayTime;// 结束播放时间
    private String collection;
    private String is3d;
    private String is4K;
    private String isDolby;
    /**
     * isSelect is the only primitive field and reads false until set. Its accessors
     * isSelect/setSelect give the bean property name "select", not "isSelect".
     */
    private boolean isSelect;

    /**
     * sources and images start as null, not as empty lists.
     */
    private List<VooleSource> sources;
    private List<VooleImage> images;

    private String v_id;
    private String thumb;
    private String vs_id;
    private String vu_id;
    /**
     * title and segment_title are separate fields; setting one leaves the other unchanged.
     */
    private String title;


    /**
     * Is select boolean.
     *
     * @return the boolean
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Sets select.
     *
     * @param select the select
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Gets v id.
     *
     * @return the v id
     */
    public String getV_id() {
        return v_id;
    }

    /**
     * Sets v id.
     *
     * @param v_id the v id
     */
    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    /**
     * Gets thumb.
     *
     * @return the thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * Sets thumb.
     *
     * @param thumb the thumb
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Gets vs id.
     *
     * @return the vs id
     */
    public String getVs_id() {
        return vs_id;
    }

    /**
     * Sets vs id.
     *
     * @param vs_id the vs id
     */
    public void setVs_id(String vs_id) {
        this.vs_id = vs_id;
    }

    /**
     * Gets vu id.
     *
     * @return the vu id
     */
    public String getVu_id() {
        return vu_id;
    }

    /**
     * Sets vu id.
     *
     * @param vu_id the vu id
     */
    public void setVu_id(String vu_id) {
        this.vu_id = vu_id;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets start play time.
     *
     * @return the start play time
     */
    public String getStartPlayTime() {
        return startPlayTime;
    }

    /**
     * Sets start play time.
     *
     * @param startPlayTime the start play time
     */
    public void setStartPlayTime(String startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    /**
     * Gets end play time.
     *
     * @return the end play time
     */
    public String getEndPlayTime() {
        return endPlayTime;
    }

    /**
     * Sets end play time.
     *
     * @param endPlayTime the end play time
     */
    public void setEndPlayTime(String endPlayTime) {
        this.endPlayTime = endPlayTime;
    }

    /**
     * Gets collection.
     *
     * @return the collection
     */
    public String getCollection() {
        return collection;
    }

    /**
     * Sets collection.
     *
     * @param collection the collection
     */
    public void setCollection(String collection) {
        this.collection = collection;
    }

    /**
     * Gets is 3 d.
     *
     * @return the is 3 d
     */
    public String getIs3d() {
        return is3d;
    }

    /**
     * Sets is 3 d.
     *
     * @param is3d the is 3 d
     */
    public void setIs3d(String is3d) {
        this.is3d = is3d;
    }

    /**
     * Gets is 4 k.
     *
     * @return the is 4 k
     */
    public String getIs4K() {
        return is4K;
    }

    /**
     * Sets is 4 k.
     *
     * @param is4K the is 4 k
     */
    public void setIs4K(String is4K) {
        this.is4K = is4K;
    }

    /**
     * Gets is dolby.
     *
     * @return the is dolby
     */
    public String getIsDolby() {
        return isDolby;
    }

    /**
     * Sets is dolby.
     *
     * @param isDolby the is dolby
     */
    public void setIsDolby(String isDolby) {
        this.isDolby = isDolby;
    }

    /**
     * Gets url id.
     *
     * @return the url id
     */
    public String getUrl_id() {
        return url_id;
    }

    /**
     * Sets url id.
     *
     * @param url_id the url id
     */
    public void setUrl_id(String url_id) {
        this.url_id = url_id;
    }

    /**
     * Gets segment title.
     *
     * @return the segment title
     */
    public String getSegment_title() {
        return segment_title;
    }

    /**
     * Sets segment title.
     *
     * @param segment_title the segment title
     */
    public void setSegment_title(String segment_title) {
        this.segment_title = segment_title;
    }

    /**
     * Gets url type.
     *
     * @return the url type
     */
    public String getUrl_type() {
        return url_type;
    }

    /**
     * Sets url type.
     *
     * @param url_type the url type
     */
    public void setUrl_type(String url_type) {
        this.url_type = url_type;
    }

    /**
     * Gets sources.
     *
     * @return the sources
     */
    public List<VooleSource> getSources() {
        return sources;
    }

    /**
     * Sets sources.
     *
     * @param sources the sources
     */
    public void setSources(List<VooleSource> sources) {
        // Keeps the caller's list reference, so later changes to that list show through
        // getSources.
        this.sources = sources;
    }

    /**
     * Gets images.
     *
     * @return the images
     */
    public List<VooleImage> getImages() {
        return images;
    }

    /**
     * Sets images.
     *
     * @param images the images
     */
    public void setImages(List<VooleImage> images) {
        // Keeps the caller's list reference, so later changes to that list show through getImages.
        this.images = images;
    }


}
