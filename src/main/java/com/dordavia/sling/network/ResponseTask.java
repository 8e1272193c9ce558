/*
 * Runs one WebServiceHttpRequest off the main thread through AsyncTask and passes a
 * WebServiceResult to the listener. performRequest checks connectivity, runs the request with
 * retries, reads the body as UTF-8, and wraps it with the status code. onPostExecute and
 * onCancelled hand their result to the same listener.
 */
package com.dordavia.sling.network;

import com.common.framework.logging.Logger;

import android.os.AsyncTask;

import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.StringUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Executes a web service request in the background and delivers the
 * result to a listener.
 */

public class ResponseTask extends AsyncTask<Void, Integer, WebServiceResult> {

	public interface ResponseListener {
		void onResult(WebServiceResult result);
	}

	private final WebServiceHttpRequest request;
	private ResponseListener listener;
	private int requestId;
	private boolean logBody;

	public ResponseTask(final WebServiceHttpRequest request,
	                    ResponseListener responseListener,
	                    int requestId,
	                    boolean logBody) {
		this.request = request;
		this.listener = responseListener;
		this.requestId = requestId;
		this.logBody = logBody;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onProgressUpdate(Integer... values) {
		onProgress(values);
	}

	@Override
	public WebServiceResult doInBackground(Void... params) {
		return performRequest(params);
	}

	@Override
	public void onPostExecute(WebServiceResult webServiceResult) {
		deliverResult(webServiceResult);
	}

	@Override
	protected void onCancelled(WebServiceResult webServiceResult) {
		deliverCancelled(webServiceResult);
	}

	/**
	 * Empty hook reached from onProgressUpdate on the main thread. A subclass can override it to
	 * show progress.
	 */
	public void onProgress(Integer... values) {
	}

	public WebServiceResult performRequest(Void... params) {
		String responseString = "";
		HttpResponse response;
		if (NetworkUtil
				.isNetworkAvailable()) {
			response = request.executeWithRetry(requestId);
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity httpEntity = response.getEntity();
				try {
					responseString = httpEntity != null ? EntityUtils.toString(httpEntity, "UTF-8") : "";
					Logger.log(3, "HttpResponseAsyncTask", StringUtils.buildLogPrefix(request, requestId) +
							statusCode + (logBody ? " : " + responseString : " "));
					// The first argument is 0 whenever a body was read, whatever the HTTP status,
					// so a 404 still arrives with 0 and statusCode 404.
					return new WebServiceResult(0, statusCode,
							responseString, requestId);
				} catch (IOException exception) {
					Logger.log(6, "HttpResponseAsyncTask",
							"IOException in parsing response string :"
									+ exception.getMessage());
				}
			}
		}
		// no network, no response or unreadable response
		return new WebServiceResult(1, null,
				requestId);
	}

	public void deliverResult(WebServiceResult webServiceResult) {
		listener.onResult(webServiceResult);
	}

	/**
	 * AsyncTask passes whatever doInBackground returned, which can be null if the task was
	 * cancelled first, so the listener must accept null.
	 */
	protected void deliverCancelled(WebServiceResult webServiceResult) {
		listener.onResult(webServiceResult);
	}
}
