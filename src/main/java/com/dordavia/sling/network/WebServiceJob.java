/*
 * Job-queue task that runs one WebServiceHttpRequest off the caller's thread and hands its outcome
 * to a ResponseTask.ResponseListener as a WebServiceResult. The queue runs onRun once the network
 * is available. onRun reads the body as UTF-8 text and reports it with its status code, while
 * onCancel reports a failure result with no body.
 */
package com.dordavia.sling.network;

import com.common.framework.logging.Logger;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.dordavia.sling.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class WebServiceJob extends Job implements Serializable {

    private final WebServiceHttpRequest webService;
    private int requestId;
    private ResponseTask.ResponseListener listener;
    private boolean logBody;

    protected WebServiceJob(WebServiceHttpRequest webService, ResponseTask.ResponseListener listener, int requestId, boolean logBody) {
        // Priority 1, held until the network is available, and persisted so it survives a restart;
        // persisting serializes the job together with its request and listener fields. The job is
        // tagged with the request id as text, e.g. "7", so it can be found by tag.
        super(new Params(1).requireNetwork().persist().addTags("" + requestId));
        this.webService = webService;
        this.listener = listener;
        this.requestId = requestId;
        this.logBody = logBody;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        HttpResponse httpResponse = webService.executeWithRetry(requestId);
        // When every try failed, the listener is never called; only cancellation (onCancel) or an
        // unreadable body reports a result with no response.
        if(httpResponse != null) {
            int responseStatusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                // A response without an entity is reported with an empty body.
                String body = httpEntity != null ? EntityUtils.toString(httpEntity, "UTF-8") : "";
                // logBody decides whether the body text follows the status code in the log line.
                Logger.log(Log.DEBUG, "WebServiceJob", StringUtils.buildLogPrefix(webService, requestId) + responseStatusCode + (logBody ? (" : " + body) : " "));
                this.listener.onResult(new WebServiceResult(0, responseStatusCode, body, requestId));
            } catch (IOException e) {
                Logger.log(6, "WebServiceJob", "IOException in parsing response string :" + e.getMessage());
                // Kind 1 marks a failure here, the same value onCancel uses.
                this.listener.onResult(new WebServiceResult(1, null, requestId));
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return super.shouldReRunOnThrowable(throwable, runCount, maxRunCount);
    }

    @Override
    protected void onCancel() {
        Logger.log(Log.DEBUG, "WebServiceJob", "Job cancelled ");
        listener.onResult(new WebServiceResult(1, null, requestId));
    }

}
