/*
 * Builds an Apache HttpClient DELETE request for a URL stored at construction, logging it with the
 * request id and copying the inherited default parameters onto it as headers.
 */
package com.dordavia.sling.network;

import com.common.framework.logging.Logger;

import java.io.Serializable;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Representation of a delete request to a web service
 */

public class DeleteRequest extends WebServiceHttpRequest implements Serializable {
	private String url;

	public DeleteRequest(String url) {
		this.url = url;
	}
	
	@Override
	protected HttpUriRequest buildRequest(int requestId) {
		Logger.log(4, "DeleteRequest", "REQ DELETE(" + requestId + "): " + url);

		HttpDelete httpDelete = new HttpDelete(url);
		// The map is read only after this call, so whatever it adds becomes headers on this
		// request.
		addDefaultParams();
		// When the map is null, the request is sent with no extra headers.
		if (defaultParams != null) {
			for (String header : defaultParams.keySet()) {
				httpDelete.addHeader(header, defaultParams.get(header));
			}
		}
		return httpDelete;
	}

}
