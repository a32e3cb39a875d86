// Stand-in for the ad SDK's AdRequest (com.ralnoro.ia.android.sdk), which is not served.
package com.ralnoro.ia.android.sdk;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The targeting attributes of one ad request. toString() gives them as a URL query
 * ("key=value&..."), in the caller's order, which is what AbstractAd hands to MRAIDWebView.load.
 */
public class AdRequest {
    private final Map<String, ?> attributes;

    public AdRequest(Map<String, ?> attributes) {
        this.attributes = new LinkedHashMap<>(attributes);
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ?> entry : attributes.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            Object value = entry.getValue();
            query.append(Uri.encode(entry.getKey())).append('=')
                    .append(value == null ? "" : Uri.encode(value.toString()));
        }
        return query.toString();
    }
}
