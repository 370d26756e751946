package com.obbetia.skyclientcenter.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.ArrayList;

public class SearchFilter
{
    /**
     * Returns false without opening anything for a null or empty word, or for one without ".com".
     */
    public static boolean openSearchInput(Context context, String word)
    {
        boolean openWeb = false;

        if (TextUtils.isEmpty(word))
        {
            return openWeb;
        }

        ArrayList<String> sources = new ArrayList<>();

        if ((word.startsWith("http://") || word.startsWith("https://")) && word.contains(".com"))
        {
            startWebActivity(context, word, false);
            openWeb = true;
        }
        else if (word.contains(".com"))
        {
            String url = normalizeUrl(word);
            int start = url.indexOf("http://");
            int end = url.indexOf(".com");

            if (start != -1 && end != -1)
            {
                String source = url.substring(start, end + 1);
                boolean answerable = sources.contains(source);
                startWebActivity(context, url, answerable);
                openWeb = true;
            }
        }

        return openWeb;
    }

    private static String normalizeUrl(String input)
    {
        String url;

        if (input.startsWith("http://www."))
        {
            url = input;
        }
        else if (input.startsWith("www."))
        {
            url = "http://" + input;
        }
        else
        {
            url = "http://www." + input;
        }

        return url;
    }

    /**
     * context must be an Activity, because it is cast for the animated start; rsName is resolved
     * from the url with an empty fallback, and canpush carries the flag as 1 or 0.
     */
    private static void startWebActivity(Context context, String url, boolean answerable)
    {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("rsName", CommonUtil.resolveSourceName(context, url, ""));
        intent.putExtra("canpush", answerable ? 1 : 0);
        CommonUtils.startActivityWithAnim((Activity) context, intent);
    }
}
