/*
 * Media record filled from the service reply, with descriptive fields, episode counters, source,
 * image and price lists, and a few fields marked with the ContidionField annotation. getImage
 * picks one image URL from images by matching type, style and size, and getTypeID returns a fixed
 * id string.
 */
package com.obbetia.webSDK.webservice.mediaFactory.model;

import com.obbetia.webSDK.webservice.base.BaseModel;
import com.obbetia.webSDK.webservice.base.ContidionField;

import java.util.List;

public class Media extends BaseModel {
    public String id;

    @ContidionField
    public String category_id;
    public String category_name;
    public String score;
    @ContidionField
    public String title;
    public String alias;

    /**
     * 产品公司
     */
    public String product_company;

    /**
     * 发行公司
     */
    public String publish_company;

    /**
     * 导演
     */
    @ContidionField
    public String director;

    /**
     * 制片
     */
    public String producer;

    /**
     * 编剧
     */
    public String script_writer;

    @ContidionField
    public String actor;
    @ContidionField
    public String area;

    /**
     * 主持人
     */
    public String anchorperson;
    @ContidionField
    public String classfication;
    public String description;

    public int collection;
    /*
     * 当前播放的集
     */
    public int current_segment;
    /*
     * 第几集
     */
    public int segment;

    /*
     * 有多少集
     */
    public int total_segment;
    public String segment_title;

    public String release_date;
    @ContidionField
    public String year;
    public String is3d;
    public String is4K;
    /**
     * 是否支持杜比
     */
    public String isDolby;

    /**
     * Returns the url of the first image, in list order, whose type, style and size are each
     * substrings of the given filter strings. Several names can be concatenated into one filter to
     * accept any of them.
     */
    public String getImage(String type, String style, String size){
        try {
            if (this.images != null && this.images.size() > 0) {
                // An empty or null filter becomes the concatenation of every enum constant name,
                // so any image value equal to one of those names passes. An image value that is
                // only part of a name also passes, because contains checks substrings.
                if (type == null || type.equals("")) {
                    type = "";
                    for (ImageUrl.img_type t : ImageUrl.img_type.values()) {
                        type += t.toString();
                    }
                }
                if (style == null || style.equals("")) {
                    style = "";
                    for (ImageUrl.img_style t : ImageUrl.img_style.values()) {
                        style += t.toString();
                    }
                }

                if (size == null || size.equals("")) {
                    size = "";
                    for (ImageUrl.img_size t : ImageUrl.img_size.values()) {
                        size += t.toString();
                    }
                }

                for (ImageUrl img : this.images) {
                    // Images with a null entry or a null type, style or size are skipped, so they
                    // are never returned.
                    if (img != null && img.type != null && img.style != null
                            && img.size != null
                            && type.contains(img.type)
                            && style.contains(img.style)
                            && size.contains(img.size)) {
                        return img.url;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    public List<VideoUrl> sources;
    public List<ImageUrl> images;
    public Price prices;

    /**
     * Fixed id for this model type, usable without an instance.
     */
    public static String getTypeID() {
        return "0001";
    }
}
