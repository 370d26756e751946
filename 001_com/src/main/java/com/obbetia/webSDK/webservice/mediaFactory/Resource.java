/*
 * Generic client for the mediaFactory "General" controller that queries resources, categories,
 * relations and attribute enums for one provider and one entity class. Each query builds a map of
 * string form parameters and posts it through callFunc under a function name. The parameters
 * usually include "factory", "topCate" from getTypeID and, when set, "sysCondition". The JSON
 * reply is then parsed into lists or ResultList pages. getTypeID reads a static method of the
 * entity class by reflection and caches its value. Paged entity results get the entity class name
 * stored in them before getObjects is called.
 */
package com.obbetia.webSDK.webservice.mediaFactory;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.mediaFactory.model.AttributeEnums;
import com.obbetia.webSDK.webservice.mediaFactory.model.Category;
import com.obbetia.webSDK.webservice.mediaFactory.model.Media;
import com.obbetia.webSDK.webservice.mediaFactory.model.Relation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 媒体资源基类服务
 *
 * @param <T> 资源实体类型
 */
public class Resource<T> extends BaseService {
    //服务集名称
    public static String FUNCION_NAME_SPACE = "mediaFactory";

    //服务提供对象
    public static String CONTROLLER_NAME = "General";


    /**
     * 提供商
     */
    public enum Factory {
        /**
         * Constant names are sent through toString() as the "factory" parameter, as main shows.
         */
        tianci,
        iqiyi,
        voole,
        iyouku
    }


    /**
     * Lazily filled by getTypeID and reused as the top-category id in most requests.
     */
    private String _typeID;
    private Class<T> _entityClass;

    private String _factory;
    /**
     * Holds the string compiled from {"source": ...}, or null; when non-null, every query method
     * adds it as "sysCondition".
     */
    private String _sysCondition;

    /**
     * A null or empty cached id triggers the reflective lookup again. invoke(null) requires a
     * public static no-argument getTypeID on the entity class; a missing method throws
     * NoSuchMethodException, and a non-String result fails the cast.
     */
    public String getTypeID() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        if (_typeID != null && _typeID.length() > 0)
            return _typeID;
        else {
            _typeID = (String) _entityClass.getMethod("getTypeID").invoke(null);
            return _typeID;
        }
    }

    /**
     * 基类初始化
     *
     * @param factory     提供商
     * @param entityClass 数据模型类型
     */
    public Resource(String url, Class<T> entityClass, String factory) {
        super(url, FUNCION_NAME_SPACE, CONTROLLER_NAME);
        this._entityClass = entityClass;
        // A null factory throws NullPointerException here.
        this._factory = factory.toString();
    }

    /**
     * 基类初始化，可指定商家ID
     *
     * @param factory 提供商
     * @param source  指定商家(优惠活动)
     */
    public Resource(String url, Class<T> entityClass, String factory, String source) {
        super(url, FUNCION_NAME_SPACE, CONTROLLER_NAME);
        this._entityClass = entityClass;
        this._factory = factory.toString();
        // Only the exact empty string leaves the condition unset; null takes the else branch and
        // is stored as the map value.
        if ("".equals(source))
            this._sysCondition = null;
        else {
            Map _sysConditionArg = new HashMap();
            _sysConditionArg.put("source", source);
            this._sysCondition = SkyJSONUtil.getInstance().compile(_sysConditionArg);
        }
    }

    /***********************资源数据查询***********************/

    /**
     * 显示资源
     *
     * @param ids
     * @param fields  返回的资源字段，字段之间用逗号隔开，如：id,name,loc
     * @return
     * @throws Exception
     */
    public List<T> showSource(String[] ids, String... fields) throws Exception {
        // An empty id array returns an empty list without any service call.
        if (ids.length == 0)
            return new ArrayList<T>();
        String idStr = "";
        // Ids are joined with commas: {"12","34"} builds "12,34," and the trailing comma is then
        // cut off. The array is known to be non-empty, so the cut is always valid.
        for (String id : ids)
            idStr += id + ",";
        idStr = idStr.substring(0, idStr.length() - 1);

        // Only the first vararg is used, so callers pass all field names as one comma-separated
        // string; none means an empty "fields" value.
        String fieldsStr = fields.length > 0 ? fields[0] : "";

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        // getTypeID may throw reflection exceptions, which propagate through the throws clause.
        postParams.put("topCate", getTypeID());
        postParams.put("ids", idStr);
        postParams.put("fields", fieldsStr);
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ShowSource", postParams).toString();
        // Items are bound directly to the entity class given at construction.
        return SkyJSONUtil.getInstance().parseArray(result, _entityClass);
    }

    /**
     * 显示资源
     *
     * @param id
     * @param fields 返回字段
     * @return
     * @throws Exception
     */
    public T showSource(String id, String... fields) throws Exception {
        // Delegates to the array form and returns its first element, or null when nothing came
        // back.
        List<T> t = this.showSource(new String[]{id}, fields);

        if (t != null && t.size() > 0)
            return t.get(0);
        else
            return null;
    }

    /**
     * 资源列表
     *
     * @param condition 查询条件
     * @param page      页码
     * @param pagesize  每页数量
     * @param sort      排序
     * @param fields    返回的资源字段
     * @return
     * @throws Exception
     */
    public ResultList<T> listSources(String condition, int page, int pagesize, String sort, String... fields) throws Exception {
        Map<String, String> postParams = new HashMap<String, String>();
        // Unlike showSource, this also accepts an explicitly null fields array.
        String fieldsStr = fields != null && fields.length > 0 ? fields[0] : "";
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("condition", condition);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        postParams.put("fields", fieldsStr);
        postParams.put("sort", sort);
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ListSource", postParams).toString();
        // T is a type variable here, so this TypeReference carries no concrete entity class. The
        // page therefore records the class name, and getObjects is called right after with it; its
        // return value is discarded.
        ResultList<T> res = SkyJSONUtil.getInstance().parseObject(result, new TypeReference<ResultList<T>>() {
        });
        if (res != null) {
            res.className = _entityClass.getName();
            res.getObjects();
        }
        return res;
    }

    /**
     * 列出资源的分段信息
     *
     * @param sid      资源id
     * @param page     页码
     * @param pagesize 每页数量
     * @param source   片源参数
     * @return
     * @throws Exception
     */
    public ResultList<T> listSegments(String sid, int page, int pagesize, String source) throws Exception {
        // Follows the same pattern as listSources, but addresses one resource by "sid" and adds a
        // per-call "source".
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("sid", sid);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        postParams.put("source", source);
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ListSegment", postParams).toString();
        ResultList<T> res = SkyJSONUtil.getInstance().parseObject(result, new TypeReference<ResultList<T>>() {
        });
        if (res != null) {
            res.className = _entityClass.getName();
            res.getObjects();
        }
        return res;
    }

    /*************分类目录查询**************/

    /**
     * 显示所有的分类列表
     *
     * @param cids 分类id列表
     * @return
     * @throws Exception
     */
    public List<Category> showCategory(String[] cids)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        String cidStr;
        // A null or empty array falls back to the top-category id; {"3","7"} is sent as "3,7".
        if (cids != null && cids.length > 0) {
            cidStr = "";
            for (String id : cids)
                cidStr += id + ",";
            cidStr = cidStr.substring(0, cidStr.length() - 1);
        } else
            cidStr = getTypeID();

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("cids", cidStr);
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ShowCategory", postParams).toString();
        return SkyJSONUtil.getInstance().parseArray(result, Category.class);
    }

    /**
     * 显示所有下级的分类列表
     *
     * @param categoryId 父分类id, 如果此字段为空，则使用顶级分类id
     * @param page       页码
     * @param pagesize   每页数量
     * @return
     * @throws Exception
     */
    public ResultList<Category> listCategorys(String categoryId, int page, int pagesize)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        String cid = "";
        // A null or empty parent falls back to the top-category id, while "topCate" is always sent
        // separately.
        if (categoryId != null && categoryId.length() > 0)
            cid = categoryId;
        else
            cid = getTypeID();

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("categoryid", cid);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ListCategory", postParams).toString();
        // Category is concrete, so no className step is needed, unlike the entity pages.
        return SkyJSONUtil.getInstance().parseObject(result, new TypeReference<ResultList<Category>>() {
        });
    }

    /**
     * 根据key查询该分类的资源
     *
     * @param key
     * @param page       页码
     * @param pagesize   每页数量
     * @return
     * @throws Exception
     */
    public ResultList<T> listTops(String key, int page, int pagesize)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // Lists resources under a key, with the same paging and result handling as listSources.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("key", key);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);
        String result = super.callFunc("ListTop", postParams).toString();
        // As in listSources, the erased type requires setting className before calling getObjects.
        ResultList<T> res = SkyJSONUtil.getInstance().parseObject(result, new TypeReference<ResultList<T>>() {
        });
        if (res != null) {
            res.className = _entityClass.getName();
            res.getObjects();
        }
        return res;
    }

    /**
     * 列出与分类相关联的内容
     *
     * @param topCate
     * @param key
     * @param resource_type 关联类别
     * @param page          页码
     * @param pagesize      每页数量
     * @return
     */
    public List<Relation> listRelations(String topCate, String key, Relation.ResourceType resource_type, int page, int pagesize) {
        // The caller supplies topCate, so this overload makes no reflective call and declares no
        // checked exceptions.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", topCate);
        postParams.put("key", key);
        // resource_type must be non-null, since its toString() is called.
        postParams.put("resource_type", resource_type.toString());
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ListRelation", postParams).toString();
        return SkyJSONUtil.getInstance().parseArray(result, Relation.class);
    }

    /**
     * Same request as the overload above, but with topCate resolved through getTypeID.
     */
    public List<Relation> listRelations(String key, Relation.ResourceType resource_type, int page, int pagesize) throws Exception {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("key", key);
        postParams.put("resource_type", resource_type.toString());
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);

        String result = super.callFunc("ListRelation", postParams).toString();
        return SkyJSONUtil.getInstance().parseArray(result, Relation.class);
    }


    /**
     * 列出与key相关联的正片列表
     *
     * @param key
     * @param page          页码
     * @param pagesize      每页数量
     * @param resource_type 关联类别
     * @param source        指定商家(优惠活动)
     * @return
     * @throws Exception
     */
    public List<Media> ListCPlay(String key, int page, int pagesize, Relation.ResourceType resource_type, String source) throws Exception {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("factory", _factory);
        postParams.put("topCate", getTypeID());
        postParams.put("key", key);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        // This "source" is a per-call parameter, sent in addition to any sysCondition from
        // construction.
        postParams.put("source", source);
        postParams.put("resource_type", resource_type.toString());
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);
        String result = super.callFunc("ListCPlay", postParams).toString();
        List<Media> mediaRes = null;
        // The reply is a list of Relation groups; each group's resources field holds JSON for one
        // resource type.
        List<Relation> relations = SkyJSONUtil.getInstance().parseArray(result, Relation.class);
        Iterator iterator = relations.iterator();
        while (iterator.hasNext()) {
            Relation relation = (Relation) iterator.next();
            // Only groups typed "media" are parsed into Media; if several match, the last one
            // wins, and with no match the method returns null.
            if (relation.resources_type.equals("media"))
                mediaRes = SkyJSONUtil.getInstance().parseArray(relation.resources, Media.class);
        }
        return mediaRes;
    }

    /*************** 资源属性枚举 ***************/


    /**
     * 列出资源上标的属性枚举值
     *
     * @param objectId  对象id
     * @param idType    id类型
     * @param enumsType 枚举属性类型
     * @return
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public List<AttributeEnums> listEnums(String objectId, AttributeEnums.IDType idType, AttributeEnums.EnumsType enumsType)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        List<AttributeEnums> result = null;
        // A null or empty objectId returns null without calling the service.
        if (objectId != null && objectId.length() > 0) {

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("factory", _factory);
            postParams.put("topCate", getTypeID());
            postParams.put("object_type", idType.toString());
            postParams.put("object_id", objectId);
            // A null enumsType sends an empty "type" instead of omitting the parameter.
            postParams.put("type", enumsType != null ? enumsType.toString() : "");
            if (this._sysCondition != null)
                postParams.put("sysCondition", this._sysCondition);

            String jsonStr = super.callFunc("ListEnum", postParams).toString();

            result = SkyJSONUtil.getInstance().parseArray(jsonStr, AttributeEnums.class);
        }
        return result;
    }

    /**
     * 列出资源上标的属性枚举值
     *
     * @param objectId  对象id
     * @param topCate   topCate
     * @param object_type id类型
     * @param type 枚举属性类型
     * @return
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public List<AttributeEnums> listEnums(String objectId,String topCate,String object_type, String type)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        List<AttributeEnums> result = null;
        // Same null-or-empty guard as the typed overload, but all identifiers are passed through
        // as raw strings.
        if (objectId != null && objectId.length() > 0) {

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("factory", _factory);
            postParams.put("topCate", topCate);
            postParams.put("object_type", object_type);
            postParams.put("object_id", objectId);
            // type is already a String, so toString() returns it unchanged; null becomes an empty
            // string.
            postParams.put("type", type != null ? type.toString() : "");
            if (this._sysCondition != null)
                postParams.put("sysCondition", this._sysCondition);

            String jsonStr = super.callFunc("ListEnum", postParams).toString();

            result = SkyJSONUtil.getInstance().parseArray(jsonStr, AttributeEnums.class);
        }
        return result;
    }

    /**
     * 列出分类上的枚举值
     *
     * @param cid 分类id
     * @return
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public List<AttributeEnums> listEnums(String cid)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Asks for all enum types of a category; a null or empty cid therefore returns null.
        return this.listEnums(cid, AttributeEnums.IDType.category, null);
    }

    /**
     * Shows a single showSource call by id and prints the price; get(0) throws if the list comes
     * back empty.
     */
    public static void main(String args[]) throws Exception {
        WebComplexFactory webC = WebComplexFactory.getInstance("dev.api.example");
        RestClient.setSession("<session-token>");
        Resource<Media> resource = webC.getClassInstance(Resource.class, Media.class, Factory.voole.toString());
        Media m = resource.showSource(new String[]{"56316047"}).get(0);
        System.out.println(m.prices.price);

    }
}
