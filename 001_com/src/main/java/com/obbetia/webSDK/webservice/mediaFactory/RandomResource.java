/*
 * Fetches one randomly chosen media item from the mediaFactory "General" controller for a
 * configured provider. The constructor binds the base service to that namespace and controller and
 * keeps the provider string. getRandomResource posts it as "factory" to the "RandomResource"
 * function and parses the JSON reply as a list of Media, returning its first element.
 */
package com.obbetia.webSDK.webservice.mediaFactory;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.mediaFactory.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 随机获取一个正片的资源
 */
public class RandomResource extends BaseService {
    //消息接口空间名称
    public static String FUNCION_NAME_SPACE = "mediaFactory";

    //服务提供对象
    public static String CONTROLLER_NAME = "General";

    private Class<Media> entityClass;

    private String _factory;

    public RandomResource(String url, Class<Media> mediaClass, String factory) {
        super(url, FUNCION_NAME_SPACE, CONTROLLER_NAME);
        this.entityClass = mediaClass;
        // The provider string is sent unchanged as the "factory" parameter on every call.
        _factory = factory;
    }

    public Media getRandomResource() throws Exception{
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        String result = super.callFunc("RandomResource", postParams).toString();
        // The reply is parsed as a JSON array even though only one item is used.
        List<Media> a = SkyJSONUtil.getInstance().parseObject(result, new TypeReference<ArrayList<Media>>() {
        });
        // Returns null rather than throwing when the parser yields null or an empty list.
        if (a == null || a.isEmpty()) {
            return null;
        }
        return a.get(0);
    }

    /**
     * Builds the service through WebComplexFactory after setting a session, then prints the id and
     * the first source's url fields.
     */
    public static void main(String[] args) throws Exception{
        WebComplexFactory webC = WebComplexFactory.getInstance("beta.api.example");
        RestClient.setSession("<session-token>");
        RandomResource resource = webC.getClassInstance(RandomResource.class, Media.class, "iqiyi");
        Media m =resource.getRandomResource();
        System.out.println(m.id);
        System.out.println(m.sources.get(0).url);
        System.out.println(m.sources.get(0).url_type);
    }
}
