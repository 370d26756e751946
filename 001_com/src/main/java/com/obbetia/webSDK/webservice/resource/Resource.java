package com.obbetia.webSDK.webservice.resource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the "aggregation" namespace and the "Api" controller. T must declare a public static
 * no-argument getTypeID() that returns a String. Most calls here send its value as topCate.
 */
public class Resource<T> extends BaseService{
	/**
	 * These statics are read only in the constructor, so reassigning them affects only instances
	 * created afterwards.
	 */
	public static String FUNCION_NAME_SPACE =  "aggregation";
	public static String CONTROLLER_NAME = "Api";

	private String typeID;
	private Class<T> entityClass;

	/**
	 * 
	 * @param host
	 * @param _class
	 */
	public Resource(String host,Class<T> _class){
		super(host, FUNCION_NAME_SPACE, CONTROLLER_NAME);
		entityClass = _class;
	}
	
	/**
	 * @return the category typeID
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 */
	public String getTypeID() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// The type id is looked up once by reflection and then cached. A null or empty result is
		// looked up again on the next call. invoke(null) needs a static method; if getTypeID is an
		// instance method, it throws NullPointerException.
		if(typeID == null || typeID.length() <=0){
			typeID =  (String) entityClass.getMethod("getTypeID").invoke(null);
		}
		return typeID;
	}
	
	/**
	 * show source info
	 * @param sourceIDs
	 * @return
	 */
	public List<T> showSource(String[] sourceIDs,String... fields) throws Exception{
		// Joins the ids with commas, e.g. {"12","34"} gives "12,34". An empty array gives an empty
		// list.
		if (sourceIDs.length == 0)
			return new ArrayList<T>();
		String sid = "";
		for (String item : sourceIDs) {
			sid+=item+",";
		}
		sid = sid.substring(0, sid.length()-1);
		// fields is positional: fields[0] is the field list and fields[1] is the policy value.
		// Missing entries are sent as empty strings, and any further entries are ignored.
		String _fields = fields.length > 0 ? fields[0] : "";
		String policyValue = fields.length > 1 ? fields[1] : "";
		Map<String, String> param = new HashMap<String, String>();
		param.put("topCate", getTypeID());
		param.put("ids", sid);
		param.put("fields", _fields);
		param.put("policyValue", policyValue);
		String jsonRest = this.callFunc("ShowSource",param).toString();
		return SkyJSONUtil.getInstance().parseArray(jsonRest, entityClass);
	}
	
	/**
	 * Single-id form. Returns null when the service returns no items.
	 */
	public T showSource(String sid,String... fields) throws Exception{
		List<T> result = showSource(new String[]{sid},fields);
		if(result != null && result.size() > 0)
			return result.get(0);
		return null;
	}
	
	/**
	 * list of media with full info
	 * @param condition
	 * @param page
	 * @param pageSize
	 * @param fields
	 * @return
	 */
	public ResultList<T> listSources(String condition, String version , int page, int pageSize, String sort,String ... fields) throws Exception{
		Map<String, String> param = new HashMap<String, String>();
		String _fields = (fields == null || fields.length <= 0 )? "" : fields[0];
		param.put("topCate", this.getTypeID());
		param.put("condition", condition);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("fields", _fields);
		param.put("sort", sort);
		param.put("version", version);
		
		String response = this.callFunc("ListSource", param).toString();
		// The anonymous TypeReference sees T only as a type variable, because generics are erased.
		// className is therefore set before getObjects() is called, so the result carries the
		// concrete entity class. Keep this order.
		ResultList<T> result = SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<T>>() {});
		result.className = entityClass.getName();
		result.getObjects();
		return result;
	}
	
	/**
	 * list of media with full info
	 * @param condition
	 * @param page
	 * @param pageSize
	 * @param fields
	 * @return
	 */
	public ResultList<T> listSources(String condition, int page, int pageSize, String sort,String ... fields) throws Exception{
		Map<String, String> param = new HashMap<String, String>();
		String _fields = (fields == null || fields.length <= 0 )? "" : fields[0];
		param.put("topCate", this.getTypeID());
		param.put("condition", condition);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("fields", _fields);
		param.put("sort", sort);
		
		String response = this.callFunc("ListSource", param).toString();
		ResultList<T> result = SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<T>>() {});
		result.className = entityClass.getName();
		result.getObjects();
		return result;
	}
	
	/**
	 * List segment
	 * @param sid
	 * @param page
	 * @param pageSize
	 * @param source
	 * @return
	 */
	public ResultList<T> listSegments(String sid, int page, int pageSize,String source)throws Exception{
		Map<String, String> param = new HashMap<String, String>();

		param.put("topCate", this.getTypeID());
		param.put("sid", sid);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("source", source);
		
		String response = this.callFunc("ListSegment", param).toString();
		ResultList<T> result = SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<T>>() {});
		result.className = entityClass.getName();
		result.getObjects();
		
		return result;
	}
	
	/**
	 * show category info
	 * @param ids
	 * @return
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 */
	public List<Category> showCategory(String[] ids) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// Null or empty ids fall back to the type id of T. For example, {"a","b"} sends cids
		// "a,b".
		String cids = "";
		if(ids != null && ids.length > 0){
			for(String cate : ids){
				cids += cate+",";
			}
			cids = cids.substring(0, cids.length() -1);
		}else {
			cids = this.getTypeID();
		}
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("cids", cids);
		String jsonRest = this.callFunc("ShowCategory",param).toString();
		
		return SkyJSONUtil.getInstance().parseArray(jsonRest, Category.class);
	}

	/**
	 * 获取多级分类
	 * @param topCate
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 */
	public ResultList<Category> listCategorys(String topCate, int page, int pageSize) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// A null or empty topCate falls back to the type id of T.
		String _topCate = topCate != null && topCate.length() > 0 ? topCate : this.getTypeID();
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("topCate", _topCate);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		String response = this.callFunc("ListCategory", param).toString();
		ResultList<Category> result =  SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<Category>>() {});

		return result;
	}
	
	/**
	 * Get top from a pool
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 * @throws ClassNotFoundException 
	 */
	public ResultList<T> listTops(String key, int page, int pageSize) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("topCate", this.getTypeID());
		param.put("key", key);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		
		@SuppressWarnings("unchecked")
		String response = this.callFunc("ListTop", param).toString();
		ResultList<T> result =  SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<T>>() {});
		result.className = entityClass.getName();
		result.getObjects();
		
		return result;
	}
	
	/**
	 * Get top from a pool
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 * @throws ClassNotFoundException 
	 */
	public ResultList<T> listTops(String key, int page, int pageSize,String policyValue) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("topCate", this.getTypeID());
		param.put("key", key);
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("policyValue", policyValue);
		
		@SuppressWarnings("unchecked")
		String response = this.callFunc("ListTop", param).toString();
		ResultList<T> result =  SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<T>>() {});
		result.className = entityClass.getName();
		result.getObjects();
		
		return result;
	}

	

	/**
	 * Get list of relation from resource
	 * @param key
	 * @param relationType
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<Relation> listRelations(String topCate, String key, Relation.ResourceType relationType,int page, int pageSize, String policyValue){
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("topCate", topCate);
		param.put("key", key);
		param.put("resource_type", relationType.toString());
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("policy_value", policyValue);

		String response = this.callFunc("ListRelation", param).toString();
		List<Relation> result =  SkyJSONUtil.getInstance().parseArray(response,Relation.class);
		
		return result;
	}

	/**
	 * Get list of relation from resource
	 * @param key
	 * @param relationType
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception 
	 */
	public List<Relation> listRelations(String key, Relation.ResourceType relationType,int page, int pageSize) throws Exception{
		// Uses the type id of T and an empty policy value.
		return listRelations(this.getTypeID(), key, relationType, page, pageSize,"");
	}
	
	/**
	 * List result by enums
	 * @param enumsType
	 * @return
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 */
	public List<AttributeEnums> listEnums(String objectId,AttributeEnums.IDType idType,AttributeEnums.EnumsType enumsType) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// A null or empty objectId returns null without making a request. A null enumsType is sent
		// as an empty type. idType must not be null.
		if(objectId == null || objectId.length() <=0 )
			 return null;
		
		List<AttributeEnums> result = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("topCate", this.getTypeID());
		param.put("object_type", idType.toString());
		param.put("object_id", objectId);
		param.put("type", enumsType != null ? enumsType.toString(): "");
		
		String response = this.callFunc("ListEnum", param).toString();
		result =  SkyJSONUtil.getInstance().parseArray(response,AttributeEnums.class);
		return result;
	}
	
	/**
	 * List result by enums
	 * @param categoryID
	 * @return
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 */
	public List<AttributeEnums> listEnums(String categoryID) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// Looks up by category id and sends an empty enums type.
		return listEnums(categoryID, AttributeEnums.IDType.category, null);
	}
 
	/**
	 * 获取视频解析地址
	 * @param htmlUrl
	 * @return
	 */
	public VideoToken getParseUrl(String htmlUrl) {
		// This call sends no topCate.
		Map<String, String> param = new HashMap<String, String>();
		param.put("htmlUrl", htmlUrl);
		
		String response = this.callFunc("GetParseUrl", param).toString();
		return SkyJSONUtil.getInstance().parseObject(response, VideoToken.class);
	}
	
	
	/**
	 * Manual demo. Each listTops call below is a separate request.
	 */
	public static void main(String[] args) throws Exception {
		WebComplexFactory factory = WebComplexFactory.getInstance("prod.service.example");
		RestClient.setSession("SESSION_ID_PLACEHOLDER");
		Resource<Media> resource = factory.getClassInstance(Resource.class,Media.class);
		System.out.println(resource.getParseUrl("http://www.letv.com/ptv/vplay/2237350.html").videoToken);
		System.out.println(resource.listTops("hotSearch",0,10).total);
		
		ResultList<Media> result = resource.listTops("hotSearch", 0, 10);
		System.out.println(JSON.toJSONString(result.getObjects()));
	}
}
