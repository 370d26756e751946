/*
 * Turns one action call into one HTTP request through a new XSHttpClient per call, using the POST
 * or GET method stored on the instance, and wraps the outcome in a RestCallResult. No exception
 * escapes: an HttpException keeps its status code and reason, a SocketTimeoutException maps to
 * 600, and any other exception maps to 700.
 */
package com.obbetia.webSDK.webservice;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 通信模块，负责Http通信请求，返回通信回调
 * 
 */
public class XRestCommunicator {
    private String requestMethod;
    private String entryPoint;

    public XRestCommunicator(String entry) {
        this.entryPoint = entry;
        // New communicators use POST.
        this.requestMethod = HttpMethod.POST.toString();
    }

    public void setRequestMethod(String requMethod) {
        // The comparison ignores case. Any other value is ignored and the previous method stays,
        // so "put" leaves POST in place.
        String method = requMethod.toUpperCase();
        if (method.equals(HttpMethod.POST.toString())
                || method.equals(HttpMethod.GET.toString())) {
            this.requestMethod = method;
        }
    }


    public RestCallResult syncCallFunc(String actionName,List<XRestClient.CallParam> standbyParams) {
        RestCallResult result = null;
        // A fresh client per call, so its response fields and redirect counter start clean.
        XSHttpClient httpClient = new XSHttpClient();

        try {
            switch (Enum.valueOf(HttpMethod.class,
                    this.requestMethod.toUpperCase())) {
                case POST:
                    //POST请求
                    this.entryPoint += this.entryPoint.endsWith("/") ? "" : "/";
                    String RestResponse = httpClient.sendPostRequest(this.entryPoint,standbyParams);
                    result = new RestCallResult(RestResponse);
                    break;
                case GET:
                    //GET请求
                    String getParam;
                    // Example: entry "h/api" with params a=1 and b="x y" gives the URL "h/api/?"
                    // and the query "a=1&b=x+y&"; URLEncoder turns spaces into '+'. Null entries
                    // are skipped and null values are sent empty.
                    String getUrl = this.entryPoint + (this.entryPoint.endsWith("/") ? "?" : "/?");
                    getParam = "";
                    for (int x = 0; x < standbyParams.size(); x++) {
                        if (standbyParams.get(x) == null) {
                            continue;
                        }
                        String resultelementValue = standbyParams.get(x).value == null ? "" : standbyParams.get(x).value.toString();
                        getParam+=standbyParams.get(x).name+"="+URLEncoder.encode(resultelementValue, "UTF-8")+"&";
                    }
                    RestResponse = httpClient.sendGetRequest(getUrl,getParam);
                    result = new RestCallResult(RestResponse);
                    break;
                default:
                    result = new RestCallResult(405,
                            "Method Not Allowed : " + this.requestMethod
                                    + "' is not supported.");
                    break;
            }

        } catch (HttpException e)
        {
            System.out.println("HttpException :: " + e.statusCode + " -- " + e.reasonPhrase);
            if(e.statusCode != 404)
            {
                System.out.println(e.message);
            }
            // The response body carried by the exception is dropped; only the code and the reason
            // reach the result.
            result = new RestCallResult(e.statusCode,
                    e.reasonPhrase);
        }
        catch (SocketTimeoutException timeout)
        {
            // 请求超时返回600
            timeout.printStackTrace();
            result = new RestCallResult(600,timeout.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = new RestCallResult(700,e.getMessage());
        }
        return result;
    }

    enum HttpMethod {
        POST,GET
    }
}
