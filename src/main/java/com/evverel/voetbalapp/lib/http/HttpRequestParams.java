/*
 * Collects query parameters as name-value pairs in insertion order and formats them as a UTF-8,
 * URL-encoded query string for MyHttpClient.get.
 */
package com.evverel.voetbalapp.lib.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters, kept in the order they were put.
 */
public class HttpRequestParams {
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public HttpRequestParams() {
    }

    public void put(String key, String value) {
        // Duplicate keys are kept as separate pairs, so put("a", "1") followed by put("a", "2")
        // gives "a=1&a=2".
        mParams.add(new BasicNameValuePair(key, value));
    }

    /**
     * The parameters as a URL-encoded query string without the leading "?", for example
     * "limit=20". Empty when no parameter was put.
     */
    public String getParamString() {
        return URLEncodedUtils.format(mParams, "UTF-8");
    }
}
