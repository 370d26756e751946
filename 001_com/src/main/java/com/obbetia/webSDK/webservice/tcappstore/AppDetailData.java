/*
 * Holds one app's detail record. Each string-taking setter parses JSON array text through
 * SkyJSONUtil and puts the result into a list field, replacing the previous list, so calling a
 * setter again drops its earlier entries.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import com.alibaba.fastjson.JSONObject;
import com.obbetia.webSDK.utils.SkyJSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App详情信息
 */
public class AppDetailData implements Serializable {
    /**
     * Fixed so that serialized instances stay compatible while the class's fields stay compatible.
     */
    private static final long serialVersionUID = -4003629140073866842L;

    public String id;   // appId
    public String superscript;
    public String title;  // 标题
    public List<String> infoList;  //其他信息，每项为"名称：值"
    public List<String> extra;  // 附加信息
    public String packageName;     // 包名
    public List<String> screenShots;  // 截图
    public List<String> screenShotsPreview;;  // 截图预览
    public List<String> screenShotsBig; // 大图截图
    public String introduction; // 应用简介
    public String iconUrl;      // 应用图标

    public String updateInfo; //(更新信息)
    public String versionCode;

    public boolean canUpdate; // 是否可以更新

    // 处理信息列表
    public void setInfoList(String info) {
        infoList = new ArrayList<>();
        List<JSONObject> l = SkyJSONUtil.getInstance().parseArray(info, JSONObject.class);
        for (JSONObject o : l) {
            // Each array element must be an object with name and val keys, and the two are joined
            // with a full-width colon: {"name":"Size","val":"12MB"} becomes "Size：12MB". A missing
            // key yields null from getString, which concatenation renders as "null".
            infoList.add(o.getString("name") + "：" + o.getString("val"));
        }
    }

    // 处理屏幕截图预览列表
    public void  setScreenShotsPreview(String info){
        screenShotsPreview = new ArrayList<>();
        screenShotsPreview = SkyJSONUtil.getInstance().parseArray(info, String.class) ;
    }

    // 处理大图屏幕截图列表
    public void  setScreenShotsBig(String info){
        screenShotsBig= new ArrayList<>();
        screenShotsBig = SkyJSONUtil.getInstance().parseArray(info, String.class) ;
    }


    // 处理屏幕截图列表
    public void setScreenShots(String info) {
         screenShots = new ArrayList<>();
         screenShots = SkyJSONUtil.getInstance().parseArray(info, String.class) ;
    }

    // 处理附加信息列表
    public void setExtra(String ext) {
        extra = new ArrayList<>();
        extra = SkyJSONUtil.getInstance().parseArray(ext, String.class) ;
    }
}
