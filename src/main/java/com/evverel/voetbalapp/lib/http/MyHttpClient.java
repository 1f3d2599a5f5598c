/*
 * Wraps one Apache HttpClient and one HttpContext that every request reuses. get builds the full
 * URL and runs a MyHttpRequest on the caller's thread, so the caller blocks on the network until
 * the response handler has run.
 */
package com.evverel.voetbalapp.lib.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs HTTP requests synchronously on the calling thread and reports the outcome to a
 * HttpResponseHandler. The client follows the JVM's proxy settings (http.proxyHost,
 * http.proxyPort).
 */
public class MyHttpClient {
    private final AbstractHttpClient mHttpClient;
    /**
     * Passed to every request, so whatever the client keeps in the context carries over from one
     * request to the next.
     */
    private final HttpContext mHttpContext;

    public MyHttpClient() {
        mHttpClient = new SystemDefaultHttpClient();
        mHttpContext = new BasicHttpContext();
    }

    /**
     * Sends a GET for url, with the params appended as query string when there are any. Returns
     * after the handler has been called.
     */
    public void get(String url, HttpRequestParams params, HttpResponseHandler responseHandler) {
        String paramString = params.getParamString();
        // A url "/topscorers" with limit=20 becomes "/topscorers?limit=20"; with no params the url
        // is used as it is.
        if (paramString.length() > 0) {
            url += "?" + paramString;
        }
        new MyHttpRequest(mHttpClient, mHttpContext, new HttpGet(url), responseHandler).execute();
    }
}
