/*
 * Runs one prepared HTTP request on a supplied client and context and passes the outcome to an
 * HttpResponseHandler. execute blocks the calling thread until the client returns, and a null
 * handler means the response or error is simply dropped.
 */
package com.evverel.voetbalapp.lib.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class MyHttpRequest {
    private final AbstractHttpClient mClient;
    private final HttpContext mContext;
    private final HttpUriRequest mRequest;
    private final HttpResponseHandler mResponseHandler;

    public MyHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, HttpResponseHandler responseHandler) {
        mClient = client;
        mContext = context;
        mRequest = request;
        mResponseHandler = responseHandler;
    }

    public void execute() {
        try {
            // When the client throws an IOException, handleResponse is skipped and the handler
            // gets onException directly; exception types other than IOException are not caught
            // here.
            HttpResponse response = mClient.execute(mRequest, mContext);
            if (mResponseHandler != null) {
                mResponseHandler.handleResponse(response);
            }
        } catch (IOException e) {
            if (mResponseHandler != null) {
                mResponseHandler.onException(e);
            }
        }
    }
}
