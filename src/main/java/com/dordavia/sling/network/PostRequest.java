/*
 * Builds an Apache HttpPost for the shared web service request machinery. The constructor keeps
 * the URL and string body and merges caller headers into the inherited defaultParams; buildRequest
 * adds the defaults and sends every entry as a header. The body is the string payload when
 * present, else a prepared entity, else URL-encoded form parameters.
 */
package com.dordavia.sling.network;

import android.util.Log;

import com.common.framework.logging.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class PostRequest extends WebServiceHttpRequest implements Serializable {
    private String payload;
    private HttpEntity entity;
    private String url;
    private List<NameValuePair> formParams;

    /**
     * Caller headers are copied into defaultParams, so a key repeated there takes the caller's
     * value.
     */
    public PostRequest(String url, String requestPayload, HashMap<String, String> requestHeaders) {
        this.url = url;
        this.payload = requestPayload;
        if (requestHeaders != null) {
            defaultParams.putAll(requestHeaders);
        }
    }

    @Override
    protected HttpUriRequest buildRequest(int requestId) {
        Logger.log(Log.INFO, "PostRequest", "REQ POST(" + requestId + "): " + url);

        HttpPost httpPost = new HttpPost(url);
        try {
            // Called before the copy so its parameters go out as headers too.
            addDefaultParams();

            if (defaultParams != null) {
                for (String key : defaultParams.keySet()) {
                    httpPost.addHeader(key, defaultParams.get(key));
                }
            }

            // Only the first non-null body source is used, and the payload is encoded as UTF-8.
            if (payload != null) {
                httpPost.setEntity(new StringEntity(payload, "UTF-8"));

                if (!"production".equals("production")) {
                    Logger.log(Log.INFO, "PostRequest", "REQ Payload(" + requestId + ") is : " + payload);
                }
            } else if (entity != null) {
                httpPost.setEntity(entity);
            } else if (formParams != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is logged and the request is still returned, possibly without a
            // body.
            Logger.log(Log.ERROR, "PostRequest", "Exception in setting entity : " + e.getMessage());
        }

        return httpPost;
    }

}
