package com.obbetia.webSDK.webservice;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http4.Header;
import org.apache.http4.HttpEntity;
import org.apache.http4.HttpResponse;
import org.apache.http4.NameValuePair;
import org.apache.http4.client.HttpClient;
import org.apache.http4.client.entity.UrlEncodedFormEntity;
import org.apache.http4.client.methods.HttpGet;
import org.apache.http4.client.methods.HttpPost;
import org.apache.http4.client.utils.URIBuilder;
import org.apache.http4.impl.client.DefaultHttpClient;
import org.apache.http4.message.BasicNameValuePair;
import org.apache.http4.util.EntityUtils;

public class XSHttpClient {
    public static int CONNECTION_TIMEOUT = 10 * 1000;
    public static int SO_TIMEOUT = 10 * 1000;

    private String responseContent;  //服务回传的Http响应结果

    private int statusCode; //Http响应结果——状态码
    private String reasonPhrase; //Http响应结果——原因

    private int redirectCount = 0; //重定向计数器


    public String sendGetRequest(String host ,String param) throws Exception {

        URIBuilder builder = new URIBuilder();
        builder
                .a("http")
                .c(host)
                .d(param);

        URI uri = builder.a();

        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpGet httpget = new HttpGet(uri);

        System.out.println(" ************** GET ******************");
        System.out.println("URL :: " + uri);

        try
        {
            HttpResponse response = client.a(httpget);

            //解析http响应结果，错误时抛出HttpException异常
            this.getResponse(response, response.b());
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            this.close(client);	//关闭连接，释放资源
        }

        return responseContent;
    }

    public String sendPostRequest(String url,List<XRestClient.CallParam> list)throws Exception {

        URIBuilder builder = new URIBuilder();



        String param = "";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++){
                nvps.add(new BasicNameValuePair(list.get(i).name==null?"":list.get(i).name, list.get(i).value==null?"":list.get(i).value.toString()));
                param += (list.get(i).name==null?"":list.get(i).name) + "=" + (list.get(i).value==null?"":list.get(i).value);
                param+="&";
            }
        }

        param += "ws";
        nvps.add(new BasicNameValuePair("ws", ""));

        builder.a("http").c(url).d("");

        URI uri = builder.a();

        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpPost method = new HttpPost(uri);

        System.out.println(" ************** POST ******************");
        System.out.println("URL :: " + uri.toString());
        System.out.println("Param :: " + param);

        method.b("Content-Type","application/x-www-form-urlencoded;charset=utf-8");

        method.a(new UrlEncodedFormEntity(nvps, "UTF-8"));

        try
        {
            HttpResponse httpResponse = client.a(method);

            //解析http响应结果，错误时抛出HttpException异常
            this.getResponse(httpResponse, httpResponse.b());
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

    private String sendGet(String redirectURL)
    {
        HttpClient client = new DefaultHttpClient();
        this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);

        HttpGet httpget = new HttpGet(redirectURL);

        System.out.println(" ************** Redirect GET ******************");
        System.out.println("URL :: " + redirectURL);

        try
        {
            HttpResponse response = client.a(httpget);

            this.getResponse(response, response.b());
        }
        catch(HttpException e)
        {
            System.out.println("HttpException :: " + e.statusCode + " -- " + e.reasonPhrase);
            if(e.statusCode != 404)
            {
                System.out.println(e.message);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            this.close(client); //关闭连接，释放资源
        }

        return responseContent;
    }

    private void setTimeout(HttpClient client, int connectTimeout, int socketTimeout)
    {
        client.a().a("http.connection.timeout", connectTimeout);
        client.a().a("http.socket.timeout", socketTimeout);
    }


    private void close(HttpClient client)
    {
        if (client != null)
        {
            client.b().b();  //关掉底层的ConnectionManager
        }
    }


    private void getResponse(HttpResponse response, HttpEntity entity) throws Exception
    {
        if(entity != null)
        {
            responseContent = EntityUtils.a(entity,"UTF-8");

            statusCode = response.a().b();  //基本状态码值
            reasonPhrase = response.a().c();

            EntityUtils.a(entity); //销毁
        }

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

            Header header = response.c("location"); //返回指定类型的第一个响应头
            if (header != null)
            {
                String newuri = header.d(); //返回此头的值
                if ((newuri != null) && (!newuri.equals("")))
                {
                    this.sendGet(newuri);
                }
            }
        }
        else if (statusCode != 200)
        {
            //服务器错误，抛出HttpException异常
            throw new HttpException(statusCode, reasonPhrase, responseContent);
        }
    }
}
