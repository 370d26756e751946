/*
 * Holds the details of one item: text fields such as title, url, actor, director, area, year,
 * description, category and segment, one Price, and lists of VooleSource and VooleImage. Every
 * field is a plain reference that is set and read through its own getter and setter, with no
 * checks or copying. A field never set is null, and a list passed to a setter stays shared with
 * the caller.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 点播节目详情
 */
public class MediaPalyInfoBean {

    private String id;
    private String title;
    /**
     * url is stored as given; nothing here checks its form or whether it is empty.
     */
    private String url;
    private String actor;
    private String director;
    private String area;
    /**
     * The field and its accessors share the spelling classfication; renaming one side alone breaks
     * callers that use the getter or setter names.
     */
    private String classfication;
    private String year;
    private String description;
    private String category_id;
    private String category_name;
    /**
     * segment is kept as a single string and is not parsed into a count or a list.
     */
    private String segment;
    /**
     * prices holds one Price object despite its plural name.
     */
    private Price prices;
    /**
     * sources and images stay null until set, so check them before iterating.
     */
    private List<VooleSource> sources;
    private List<VooleImage> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getClassfication() {
        return classfication;
    }

    public void setClassfication(String classfication) {
        this.classfication = classfication;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public Price getPrices() {
        return prices;
    }

    public void setPrices(Price prices) {
        this.prices = prices;
    }

    public List<VooleSource> getSources() {
        return sources;
    }

    public void setSources(List<VooleSource> sources) {
        this.sources = sources;
    }

    public List<VooleImage> getImages() {
        return images;
    }

    public void setImages(List<VooleImage> images) {
        this.images = images;
    }
}
