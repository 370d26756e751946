/*
 * Sends GET and form-encoded POST requests through Apache HttpClient and returns the response body
 * as a string. Each send method builds its URI through HostConfig.url, opens a new
 * DefaultHttpClient with the shared timeouts, executes the request, passes the response to
 * getResponse, and shuts the client down in finally. getResponse stores the status and body in
 * instance fields and follows redirects through sendGet, which calls getResponse again. sendGet
 * does not throw; it parks any failure in redirectError so that getResponse can rethrow it to the
 * first caller. Results travel through instance fields, so overlapping requests on one instance
 * share responseContent, statusCode and redirectCount.
 */
package com.obbetia.webSDK.webservice;

import java.net.URI;

import com.obbetia.config.HostConfig;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SHttpClient {
    /**
     * Connection and socket timeouts are in milliseconds (10 * 1000 = 10 seconds). They are public
     * and not final, so a change affects every later request of every instance.
     */
    public static int CONNECTION_TIMEOUT = 10 * 1000;
    public static int SO_TIMEOUT = 10 * 1000;

    /**
     * Left unchanged when a response has no entity, so such a reply returns whatever body this
     * instance read before.
     */
    protected String responseContent;  //服务回传的Http响应结果

    private int statusCode; //Http响应结果——状态码
    private String reasonPhrase; //Http响应结果——原因

    /**
     * Counts the redirects followed. getResponse throws once the count is above 3, and resets it
     * to 0 when it does.
     */
    private int redirectCount = 0; //重定向计数器

    /**
     * Written by sendGet instead of throwing. getResponse reads and clears it after the redirect
     * call returns.
     */
    private Exception redirectError; //重定向请求的错误
    
   
    public String sendGetRequest(String host ,String param) throws Exception {

        
        // Adds a ws key to the query. If param ends with '&', as in "a=1&", it parses as a=1 plus
        // ws with an empty value; otherwise "ws" is appended to the last value.
        param += "ws";
        // The query string is parsed into decoded pairs and set as the URI's parameters, so
        // URIBuilder encodes them again.
        URI uri = new URIBuilder(HostConfig.url("http://" + host)).setParameters(URLEncodedUtils.parse(param, Consts.UTF_8)).build();

        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpGet httpget = new HttpGet(uri);

        System.out.println(" ************** GET ******************");
        System.out.println("URL :: " + uri);

        try
        {
            HttpResponse response = client.execute(httpget);

            //解析http响应结果，错误时抛出HttpException异常
            this.getResponse(response, response.getEntity());
        }
        catch (Exception e)
        {
            // Rethrown unchanged, so an HttpException or a redirect error from getResponse reaches
            // the caller, while finally still shuts the client down.
            throw e;
        }
        finally
        {
            this.close(client);	//关闭连接，释放资源
        }

        // After a followed redirect, this is the body of the redirect target, because the nested
        // getResponse overwrote the field.
        return responseContent;
    }
    
    public String sendPostRequest(String url,List<RestClient.CallParam> list)throws Exception {

                
        // The target becomes <url>/index.php with a trailing '?'. This string goes to
        // HostConfig.url before URIBuilder sets the query.
        url += (url.endsWith("/") ? "" : "/") + "index.php?";

        String param = "";
        String m = "";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++){
            	// Example: [_r=a/b/c, _s=xyz] puts _r=a/b/c in the URL query and sends the body
            	// _s=xyz&ws=. If _r appears twice, the last one wins.
            	if(list.get(i).name.equals("_r")){
            		//_r参数放在URL查询串中
            		m = "_r="+list.get(i).value.toString();
            	}else{
                	nvps.add(new BasicNameValuePair(list.get(i).name==null?"":list.get(i).name, list.get(i).value==null?"":list.get(i).value.toString()));
                    // param mirrors the form body and is only printed in the log; it is not sent.
                    param += (list.get(i).name==null?"":list.get(i).name) + "=" + (list.get(i).value==null?"":list.get(i).value);
                    param+="&";
            	}
            }
        }

        param += "ws";
        // An empty ws field is added to every body after the caller's fields.
        nvps.add(new BasicNameValuePair("ws", ""));
        
        // setCustomQuery uses m as it is, without encoding, as the whole query. When the list has
        // no _r, m stays empty.
        URI uri = new URIBuilder(HostConfig.url("http://" + url)).setCustomQuery(m).build();
        
        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpPost method = new HttpPost(uri);

        System.out.println(" ************** POST ******************");
        System.out.println("URL :: " + uri.toString());
        System.out.println("Param :: " + param);

        method.setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
        
        method.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

        try
        {
            HttpResponse httpResponse = client.execute(method);

            //解析http响应结果，错误时抛出HttpException异常
            this.getResponse(httpResponse, httpResponse.getEntity());
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            this.close(client); //关闭连接，释放资源
        }

        return responseContent;
    }
    
    /**
     * Follows a Location URL with a plain GET. The nested getResponse updates responseContent,
     * statusCode and reasonPhrase for the outer call, and may recurse on further redirects.
     * Errors, including those from deeper redirects, go to redirectError instead of being thrown.
     */
    private String sendGet(String redirectURL)
    {
        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpGet httpget = new HttpGet(redirectURL);

        System.out.println(" ************** Redirect GET ******************");
        System.out.println("URL :: " + redirectURL);

        try
        {
            HttpResponse response = client.execute(httpget);

            this.getResponse(response, response.getEntity());
        }
        catch(HttpException e)
        {
            // A 404 logs only the code and the phrase; any other code also prints the exception's
            // message.
            System.out.println("HttpException :: " + e.statusCode + " -- " + e.reasonPhrase);
            if(e.statusCode != 404)
            {
                System.out.println(e.message);
            }
            redirectError = e;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            redirectError = e;
        }
        finally
        {
            this.close(client); //关闭连接，释放资源
        }

        return responseContent;
    }

    /**************************************************
     * 设置请求超时
     *
     * @param client HttpClient
     * @param connectTimeout 连接超时
     * @param socketTimeout socket超时
     ***************************************************/
    protected void setTimeout(HttpClient client, int connectTimeout, int socketTimeout)
    {
        client.getParams().setIntParameter("http.connection.timeout", connectTimeout);
        client.getParams().setIntParameter("http.socket.timeout", socketTimeout);
    }

    /**************************************************
     * 关闭连接，释放资源
     *
     * @param client HttpClient
     ***************************************************/
    protected void close(HttpClient client)
    {
        if (client != null)
        {
            // After shutdown the client cannot send again, so each request creates its own client.
            client.getConnectionManager().shutdown();  //关掉底层的ConnectionManager
        }
    }

    
    /**************************************************
     * 读取请求返回数据
     *
     * @param response HttpResponse
     * @param entity HttpEntity
     ***************************************************/
    protected void getResponse(HttpResponse response, HttpEntity entity) throws Exception
    {
        statusCode = response.getStatusLine().getStatusCode();  //基本状态码值
        reasonPhrase = response.getStatusLine().getReasonPhrase();

        if(entity != null)
        {
            responseContent = EntityUtils.toString(entity,"UTF-8");

            // Releases the entity's stream once the body has been read into a string.
            EntityUtils.consume(entity); //销毁
        }

        // Trace: the count goes 0→1→2→3→4 over four followed redirects. A fifth redirect arrives
        // with count 4, which is above 3, so it throws and resets the count to 0. Other 3xx codes
        // such as 304 or 308 fall to the non-2xx branch below and throw.
        if (statusCode == 302 || statusCode == 301 ||
            statusCode == 303 || statusCode == 307)	//重定向
        {
            //重定向次数大于3时，视为服务器错误，抛出HttpException异常
            if(redirectCount > 3)
            {
                redirectCount = 0;
                throw new HttpException(statusCode, reasonPhrase, responseContent);
            }
            else
            {
                redirectCount++;
            }

            Header header = response.getFirstHeader("location"); //返回指定类型的第一个响应头
            // With no Location header, or an empty one, the redirect response returns normally
            // with its own body.
            if (header != null)
            {
                String newuri = header.getValue(); //返回此头的值
                if ((newuri != null) && (!newuri.equals("")))
                {
                    // The return value is ignored; the result arrives through the shared fields
                    // and redirectError.
                    this.sendGet(newuri);
                    if (redirectError != null)
                    {
                        Exception error = redirectError;
                        // Cleared before throwing, so the same error is not raised again on the
                        // next request of this instance.
                        redirectError = null;
                        throw error;
                    }
                }
            }
        }
        else if (statusCode < 200 || statusCode >= 300)
        {
            //服务器错误，抛出HttpException异常
            throw new HttpException(statusCode, reasonPhrase, responseContent);
        }
    }
}
