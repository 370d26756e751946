/*
 * Fetches and parses pages from CGI endpoints on a device's HTTP server, at DEFAULT_IP unless a
 * host is given, and reports whether the device could be reached. Callers pass one of the path
 * constants, with any query string appended, to getHttp and read the returned GetHttpResult: isOK
 * tells whether a connection was made, and doc holds the parsed page or null.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

import com.obbetia.config.HostConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DongleHttp
{
    public static final String DEFAULT_IP = "192.168.49.1";

    public static final String ROOT_STRING = "http://";

    public static final String ROOT_PATH = "/cgi-bin/";

    public static final String CONNECT_STRING = "connect.cgi";

    public static final String RECONNECT_STRING = "connectSavedAp.cgi";

    public static final String SET_PWD = "set_pswd.cgi";

    public static final String FORGET_STRING = "forget.cgi?interface=wlan0";

    public static final String WIFI_STRING = "wifi_state.cgi";

    public static final String OVER_SCAN = "json_set_overscan.cgi";

    public static final String GET_OVER_SCAN = "json_get_overscan.cgi";

    /**
     * Pairs the parsed page with the reachability flag; isOK can be true while doc is null, so
     * callers must check both.
     */
    public static class GetHttpResult
    {
        public boolean isOK;

        public Document doc;

        public GetHttpResult(Document doc, boolean isOk)
        {
            this.isOK = isOk;
            this.doc = doc;
        }
    }

    public static GetHttpResult getHttp(String partString)
    {
        return getHttp(DEFAULT_IP, partString);
    }

    public static GetHttpResult getHttp(String ip, String partString)
    {
        Document doc = null;
        boolean isOk = false;
        String url = HostConfig.url(ROOT_STRING + ip + "/cgi-bin/" + partString);

        try
        {
            doc = Jsoup.parse(new URL(url), 3000);
            isOk = true;
        }
        catch (SocketException e)
        {
            // A ConnectException is a SocketException, so refused or unreachable connections land
            // here and their toString prefix sets isOk back to false, while any other socket error
            // still counts as reached with doc left null; this catch and the MalformedURLException
            // one must stay above the IOException catch, since both are subclasses of it.
            isOk = true;
            if (e.toString().startsWith("java.net.SocketException: failed to connect to"))
                isOk = false;

            if (e.toString().startsWith("java.net.ConnectException: failed to connect"))
                isOk = false;

            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        catch (Exception e)
        {
            isOk = true;
        }

        return new GetHttpResult(doc, isOk);
    }
}
