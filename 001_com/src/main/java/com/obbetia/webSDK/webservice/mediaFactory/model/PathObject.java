package com.obbetia.webSDK.webservice.mediaFactory.model;

import java.util.List;

/***
 * 路径 对象.
 * 
 */
public class PathObject {
	/*
	 * 节点名称
	 */
	public String name;

	/*
	 * 节点ID
	 */
	public String id;

	/*
	 * 除关联分类外 扩展参数
	 */
	public String extparam;

	/*
	 * 节点类型 res:节点为资源
	 */
	public enum E_Node_Type {
		cat_s, cat_c, cat_z, res, apk;
	}

	public String node_type; // 返回值请用该枚举字段

	/*
	 * 节点类型 用来区分运营分类的 同步/收费 show_cat 分类 child_cat 下级分类 res 电影/栏目 apk 应用
	 * 
	 * 如果 node_type 为cat_c 时 这个字段比较有用
	 */
	public String node_attribute;

	/*
	 * 是否为最终端节点 如果 node_type字段为res 这个字段一定会为1 客户端可以根据这个字段做聚合业务
	 */
	public int final_node;

	/*
	 * 特殊标记 一些特殊字段 用,分割
	 */
	public String special_tags;

	/*
	 * 首选图片
	 */
	public List<ImageUrl> images;

	/*
	 * 节点默认样式即默认背景
	 */
	public PathObjectStyle default_style;

    /**
     * Same matching as Media.getImage, but returns the whole ImageUrl instead of its url. Returns
     * null when images is empty or nothing matches.
     */
    public ImageUrl getImage(String type, String style, String size)
    {
        if (this.images != null && this.images.size() > 0) {
            // An empty or null filter is replaced by all enum names joined, so any listed value
            // matches.
            if(type == null || type.equals("")){
                type = "";
                for (ImageUrl.img_type t : ImageUrl.img_type.values()) {
                    type += t.toString();
                }
            }
            if(style == null || style.equals("")){
                style = "";
                for (ImageUrl.img_style t : ImageUrl.img_style.values()) {
                    style += t.toString();
                }
            }

            if(size == null || size.equals("")){
                size = "";
                for (ImageUrl.img_size t : ImageUrl.img_size.values()) {
                    size += t.toString();
                }
            }

            // The first image in list order that passes all three contains checks is returned.
            // Substrings of a filter also match.
            for (ImageUrl img : this.images) {
                if (type.contains(img.type) && style.contains(img.style) && size.contains(img.size)) {
                    return img;
                }
            }
        }

        return null;
    }
}
