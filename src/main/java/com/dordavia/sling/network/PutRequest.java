/*
 * Builds an Apache HttpPut for the shared web service request machinery, in the same way as the
 * POST request. Caller headers join the inherited defaultParams, every entry becomes a header, and
 * the body comes from the string payload, else a prepared entity, else URL-encoded form
 * parameters.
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class PutRequest extends WebServiceHttpRequest implements Serializable {
    private String payload;
    private HttpEntity entity;
    private String url;
    private List<NameValuePair> formParams;

    /**
     * Caller headers are merged into defaultParams, replacing any entry with the same key.
     */
    public PutRequest(String url, String requestPayload, HashMap<String, String> requestHeaders) {
        this.url = url;
        this.payload = requestPayload;
        if (requestHeaders != null)
            defaultParams.putAll(requestHeaders);
    }

    @Override
    protected HttpUriRequest buildRequest(int requestId) {
        Logger.log(Log.INFO, "PutRequest", "REQ PUT(" + requestId + "): " + url);

        HttpPut httpPut = new HttpPut(url);
        try {
            // Defaults are added first so they are included when headers are copied below.
            addDefaultParams();

            if (defaultParams != null) {
                for (String key : defaultParams.keySet()) {
                    httpPut.addHeader(key, defaultParams.get(key));
                }
            }

            // Only one body source is set; a non-null payload takes precedence, encoded as UTF-8.
            if (payload != null) {
                httpPut.setEntity(new StringEntity(payload, "UTF-8"));

                if (!"production".equals("production")) {
                    Logger.log(Log.INFO, "PutRequest", "REQ Payload(" + requestId + ") : " + payload);
                }
            } else if (entity != null) {
                httpPut.setEntity(entity);
            } else if (formParams != null) {
                httpPut.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            // On an encoding error the request is logged and returned without the entity.
            Logger.log(Log.ERROR, "PutRequest", "Exception in setting entity : " + e.getMessage());
        }

        return httpPut;
    }
}
