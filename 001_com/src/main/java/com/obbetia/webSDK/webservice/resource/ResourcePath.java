/*
 * Browses a tree of path objects for entity type T through the Path controller. An inner Resource,
 * built with the same host and class, supplies the type id and fetches full entities. listObjects
 * sends ListPath with the top category plus the current node's id and set type, then parses the
 * reply into a page of PathObject. showObject turns a set-type-1 node into a T through
 * Resource.showSource.
 */
package com.obbetia.webSDK.webservice.resource;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourcePath<T> extends BaseService{
	public static String FUNCION_NAME_SPACE =  "aggregation";
	public static String CONTROLLER_NAME = "Path";
	
	/**
	 * Shares host and class with this service; its getTypeID keeps the reflected id after the
	 * first call.
	 */
	private Resource<T> _process;
	
	/**
	 * Constructor
	 * @param host
	 * @param _class
	 */
	public ResourcePath(String host,Class<T> _class){
		super(host,FUNCION_NAME_SPACE,CONTROLLER_NAME);
		_process = new Resource<T>(host, _class);
	}
	
	public ResultList<PathObject> listObjects(PathObject currentPath,int page,int pageSize,String condition) throws Exception{
		String objectID = _process.getTypeID();
		// With no current path the query starts at the root: the type id stands in as the id and
		// the set type is 0.
		int objectType = 0;
		if(currentPath != null){
			objectID = currentPath.ID;
			objectType = currentPath.SetType;
		}
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("topCate", _process.getTypeID());
		param.put("id", objectID);
		param.put("settype", String.valueOf(objectType));
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		param.put("condition", condition);
		
		String response = this.callFunc("ListPath", param).toString();
		return SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<PathObject>>() {});
	}

	public ResultList<PathObject> listObjects(int page,int pageSize,String condition) throws Exception{
		return listObjects(null, page, pageSize, condition);
	}
	
	/**
	 * Only set type 1 yields an entity and any other type gives null; a null currentPath throws
	 * NullPointerException.
	 */
	public T showObject(PathObject currentPath) throws Exception{
		if(currentPath.SetType == 1)
			return _process.showSource(currentPath.ID);
		return null;
	}
	
	public static void main(String[] args) throws Exception {
		WebComplexFactory factory = WebComplexFactory.getInstance("dev.service.example");
		RestClient.setSession("SESSION_ID_PLACEHOLDER");
		ResourcePath<Media> resource = factory.getClassInstance(ResourcePath.class, Media.class);
		ResultList<PathObject> result = resource.listObjects(0, 10, null);
		if(result != null && result.total > 0){
			for (Iterator<PathObject> iterator = result.result.iterator(); iterator.hasNext();) {
				PathObject obj = iterator.next();
				System.out.println(obj.Name);
			}
		}
	}
}
