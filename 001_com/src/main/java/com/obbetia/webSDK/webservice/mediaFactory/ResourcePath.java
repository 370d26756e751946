/*
 * Walks a tree of path nodes served by the mediaFactory "Path" controller. An internal Resource
 * for the same url, entity class and factory is used here only to resolve the top-category id
 * through getTypeID. listObjects posts the node id and type, paging, condition and optional
 * sysCondition to "ListPath" and parses a page of PathObject. A null node stands for the root,
 * whose id defaults to the top-category id. main shows a walk down to three levels.
 */
package com.obbetia.webSDK.webservice.mediaFactory;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.mediaFactory.model.ImageUrl;
import com.obbetia.webSDK.webservice.mediaFactory.model.Media;
import com.obbetia.webSDK.webservice.mediaFactory.model.PathObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 资源路由路径操作
 */
public class ResourcePath<T> extends BaseService {
    //消息接口空间名称
    public static String FUNCION_NAME_SPACE = "mediaFactory";

    //服务提供对象
    public static String CONTROLLER_NAME = "Path";

    /**
     * Built without the source argument, so only its getTypeID result matters in this class.
     */
    private Resource<T>  _process;
    private String _factory;

    private String _sysCondition;

    public ResourcePath(String url, Class<T> entityClass, String factory){
        super(url, FUNCION_NAME_SPACE, CONTROLLER_NAME);
        this._process  = new Resource(url,entityClass,factory);
        this._factory = factory;
    }

    public ResourcePath(String url, Class<T> entityClass, String factory, String source){
        super(url, FUNCION_NAME_SPACE, CONTROLLER_NAME);
        this._process  = new Resource<T>(url,entityClass,factory);
        this._factory = factory;
        // As in Resource, only the exact empty string leaves sysCondition unset.
        if ("".equals(source))
            this._sysCondition = null;
        else {
            Map _sysConditionArg = new HashMap();
            _sysConditionArg.put("source", source);
            this._sysCondition = SkyJSONUtil.getInstance().compile(_sysConditionArg);
        }
    }
    /**
     * 获取资源路径结点列表
     * @param node 要返回的结点，为空则表示返回根结点
     * @param page
     * @param pagesize
     * @param condition
     * @return
     * @throws Exception
     */
    public ResultList<PathObject> listObjects(PathObject node, int page, int pagesize, String condition) throws Exception{

        // Root defaults: the top-category id with a null node_type; a given node overrides both.
        String nodeID = _process.getTypeID();
        String node_type = null;
        if(node != null){
            nodeID = node.id;
            node_type = node.node_type;
        }
        Map<String,String> postParams = new HashMap<String, String>();
        // topCate is always the top-category id, even when a child node is being listed.
        postParams.put("topCate", _process.getTypeID());
        postParams.put("factory", _factory);
        postParams.put("id", nodeID);
        postParams.put("node_type",node_type);
        postParams.put("page", String.valueOf(page));
        postParams.put("pagesize", String.valueOf(pagesize));
        postParams.put("condition", condition);
        if (this._sysCondition != null)
            postParams.put("sysCondition", this._sysCondition);
        String result = super.callFunc("ListPath",postParams).toString();
        // PathObject is concrete, so the parsed page needs no className step.
        return SkyJSONUtil.getInstance().parseObject(result,new TypeReference<ResultList<PathObject>>(){});
    }

    /**
     * 获取此topcete下的根目录结点
     * @param page
     * @param pagesize
     * @param condition
     * @return
     * @throws Exception
     */
    public ResultList<PathObject> listObjects(int page, int pagesize, String condition) throws Exception{
        // Lists the root level by passing a null node.
        return this.listObjects(null, page, pagesize, condition);
    }

    /**
     * Lists up to 10 root nodes starting at page 0, then expands nodes with final_node 0 one level
     * at a time with pagesize 1.
     */
    public static void main(String[] args) throws Exception{
        WebComplexFactory webC = WebComplexFactory.getInstance("dev.api.example");
        RestClient.setSession("<session-token>");
        ResourcePath path = webC.getClassInstance(ResourcePath.class, Media.class, Resource.Factory.tianci.toString());
        Resource resource = webC.getClassInstance(Resource.class, Media.class, Resource.Factory.tianci.toString());
        ResultList<PathObject> paths = path.listObjects(0,10,null);
        if(paths!=null && paths.total>0)
        {
            for (Iterator<PathObject> iterator = paths.result.iterator(); iterator.hasNext();) {
            PathObject pathObject = iterator.next();
                // "cat_c" nodes print their name; other nodes print their node_type and inspect
                // special_tags.
                if("cat_c".equals(pathObject.node_type)){
                    System.out.println("first level: 自定义分类（专题？）："+pathObject.name);
                }else {
                    System.out.println("first level: 系统分类："+pathObject.node_type);
                    if (pathObject.special_tags!=null&&pathObject.special_tags.length()>0){
                        Map m = null;
                        try {
                            // special_tags is parsed as a JSON map; a parse failure is swallowed
                            // and leaves m null, so the check below is skipped.
                            m = SkyJSONUtil.getInstance().parseObject(pathObject.special_tags, Map.class);
                        }catch(Exception e){
                        };
                        if (m!=null && m.size()>0&&m.containsKey("has_filter")){
                            String has_filter = m.get("has_filter")+"";
                            if(has_filter.equals("1"))
                                System.out.println("------------"+has_filter);
                        }
                    }
                    System.out.println(pathObject.getImage(ImageUrl.img_type.b.toString(), null,ImageUrl.img_size.b.toString()));
                }
                // Only nodes with final_node 0 are expanded by listing their children.
                if (pathObject.final_node==0){
                    ResultList<PathObject> pathObjects = path.listObjects(pathObject,0,1,null);

                    for (Iterator<PathObject> iterator2 = pathObjects.result.iterator(); iterator2.hasNext();) {
                        //第二层
                        PathObject pathObject2 = iterator2.next();
                        System.out.println("second level:"+pathObject2.name);
                        if (pathObject2.final_node==0) {
                            ResultList<PathObject> pathObjects3 = path.listObjects(pathObject2, 0, 1, null);

                            for (Iterator<PathObject> iterator3 = pathObjects3.result.iterator(); iterator3.hasNext(); ) {
                                //第三层
                                PathObject pathObject3 = iterator3.next();
                                System.out.println("third level:" + pathObject3.name);
                            }
                        }
                        // A "res" node with final_node 1 is resolved to its Media by id through
                        // the Resource service, and its segment count is printed.
                        if (pathObject2.node_type.equals("res")&& pathObject2.final_node==1){
                            Media media = (Media) resource.showSource(pathObject2.id);
                            if (media!=null){
                                System.out.println("入库总条数"+media.segment);
                            }
                        }
                    }
                }
            }
        }
    }
}
