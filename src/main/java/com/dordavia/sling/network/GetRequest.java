/*
 * Builds an HTTP GET from a URL, query parameters and headers. The constructor stores the
 * parameters and merges non-null headers into the inherited defaultParams. buildRequest appends
 * the query string, logs the URL with the request id, and copies every defaultParams entry onto
 * the request as a header.
 */
package com.dordavia.sling.network;

import com.common.framework.logging.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Representation of a get request to a web service
 */

public class GetRequest extends WebServiceHttpRequest implements Serializable {
	private String url;

	public GetRequest(String url, HashMap<String, Object> pairs, HashMap<String, String> headers) {
		this.url = url;
		this.extraParams = pairs;
		if (headers != null) defaultParams.putAll(headers);
	}

	@Override
	protected HttpUriRequest buildRequest(int requestId) {
		url = url + buildQueryString(extraParams);

		Logger.log(4, "GetRequest", "REQ GET(" + requestId + "): " + url);

		HttpGet get = new HttpGet(url);
		// Headers are copied after this call, so any entries it puts into defaultParams are sent
		// too.
		addDefaultParams();
		if (defaultParams != null) {
			for (String header : defaultParams.keySet()) {
				get.addHeader(header, defaultParams.get(header));
			}
		}

		return get;
	}
}
