/*
 * Builds URLs by appending query parameters, adds a missing scheme, and pulls an attachment id out
 * of a URL path.
 */
package com.lantano.sns.im.util;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONStringer;

public class UrlHelper {
    /**
     * 根据传递的参数，拼接URL地址
     *
     * @param baseUrl
     * @param params
     * @return
     */
    public static String plusExtendUrlParam(String baseUrl, Map<String, String> params){
        String returnUrl = baseUrl;
        if(params != null){
            for(Iterator<Entry<String, String>> it = params.entrySet().iterator();it.hasNext();){
                Map.Entry<String, String> param = it.next();
                // The separator is chosen again for each entry, so the first parameter gets "?"
                // and later ones "&": base "a" with x=1 and y=2 gives "a?x=1&y=2", in the map's
                // iteration order.
                String tag = returnUrl.contains("?") ? "&" : "?";
                returnUrl += (tag + param.getKey() + "=" + param.getValue());
            }
        }
        return returnUrl;
    }

    public static String plusExtendUrlParam(String baseUrl, String paramName, String[] paramValue){
        String returnUrl = baseUrl;
        if(paramValue != null){
            // The values are written as one JSON array, so name "ids" with a and b appends
            // ?ids=["a","b"]. A JSON error gives null, and a null array leaves baseUrl unchanged.
            String tag = baseUrl.contains("?") ? "&" : "?";
            returnUrl += (tag + paramName + "=");
            try {
                JSONStringer builder = new JSONStringer();
                builder.array();
                for(String value : paramValue){
                    builder.value(value);
                }
                builder.endArray();
                returnUrl += builder.toString();
            } catch (JSONException e){
                returnUrl = null;
            }
        }
        return returnUrl;
    }

    public static String plusProtal(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        } if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    public static String getViewFileOnlineAttachid(String url){
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return url;
            }
            String attachid = path.substring(1);
            return attachid;

        } catch (URISyntaxException e) {
            return url;
        }

    }
}
