package com.evverel.voetbalapp.lib.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Base callback set for an HTTP exchange; every hook is a no-op, so subclasses override only the
 * outcomes they care about.
 */
public class HttpResponseHandler {
    public HttpResponseHandler() {
    }
    
    /**
     * Called when the HTTP response status code is below 300
     *
     * @param response body as string
     */
    public void onSuccess(String response) { }

    /**
     * Called when the HTTP response status code is 300 or above
     *
     * @param response body as string
     */
    public void onFailure(String response) { }

    /**
     * Called when executing the request or reading the response fails
     *
     * @param e throwable error
     */
    public void onException(Throwable e) { }

    public void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = "";
        try {
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffers the whole body in memory before it is turned into a string.
                HttpEntity entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity);
            }
        } catch (IOException e) {
            // A read failure is reported once, as an exception, and goes no further.
            onException(e);
            return;
        }
        // Redirects count as failures; for example, 302 calls handleFailure.
        if (status.getStatusCode() >= 300) {
            handleFailure(responseBody);
        } else {
            handleSuccess(responseBody);
        }
    }

    public void handleSuccess(String response) {
        onSuccess(response);
    }

    public void handleFailure(String response) {
        onFailure(response);
    }
}
