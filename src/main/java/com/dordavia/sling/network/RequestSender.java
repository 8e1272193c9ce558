package com.dordavia.sling.network;

import android.os.AsyncTask;

import com.dordavia.sling.ui.ChatEventDispatcher;

import java.io.Serializable;
import java.util.HashMap;

public class RequestSender implements Serializable {
    /**
     * One shared listener serves every request, so results are told apart only by the request id
     * they carry.
     */
    private static ResponseCallback responseCallback = new ResponseCallback();

    /**
     * Despite the name, this sends a GetRequest built from the parameters and headers.
     */
    public static void sendFormRequest(String URL,
                                       HashMap<String, Object> requestParams,
                                       HashMap<String, String> headers,
                                       int eventID,
                                       boolean longTimeoutOption,
                                       boolean isLoggable) {
        GetRequest request = new GetRequest(URL, requestParams, headers);

        // A long timeout sets the response timeout to 240000; otherwise the request keeps its
        // default.
        if(longTimeoutOption)
            request.setResponseTimeout(240000);

        request.setUseSecureClient(URL.toLowerCase().startsWith("https://"));
        ResponseTask responseTask = new ResponseTask(request, responseCallback, eventID, isLoggable);
        // The thread pool executor lets several requests run in parallel instead of one after
        // another.
        responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same as sendFormRequest with the long timeout off.
     */
    public static void sendFormRequestDefault(String URL, HashMap<String, Object> requestParams,
                                              HashMap<String, String> headers,
                                              int eventID,
                                              boolean isLoggable) {
        RequestSender.sendFormRequest(URL, requestParams, headers, eventID, false, isLoggable);
    }

    /**
     * Sends the string body as a POST, with the same timeout and client choice as sendFormRequest.
     */
    public static void sendPostRequest(String URL,
                                       String body,
                                       HashMap<String, String> headers,
                                       int eventID,
                                       boolean longTimeoutOption,
                                       boolean isLoggable) {
        PostRequest postRequest = new PostRequest(URL, body, headers);

        if(longTimeoutOption)
            postRequest.setResponseTimeout(240000);

        postRequest.setUseSecureClient(URL.toLowerCase().startsWith("https://"));
        ResponseTask responseTask = new ResponseTask(postRequest, responseCallback, eventID, isLoggable);
        responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same as sendPostRequest with the long timeout off.
     */
    public static void sendPostRequestDefault(String URL,
                                              String body,
                                              HashMap<String, String> headers,
                                              int eventID,
                                              boolean isLoggable) {

        RequestSender.sendPostRequest(URL, body, headers, eventID, false, isLoggable);
    }

    /**
     * Queues the GET as a job instead of running it now; there is no long timeout option on this
     * path.
     */
    public static void enqueueFormRequest(String URL,
                                          HashMap<String, Object> requestParams,
                                          HashMap<String, String> headers,
                                          int eventID,
                                          boolean isLoggable) {

        GetRequest request = new GetRequest(URL, requestParams, headers);
        request.setUseSecureClient(URL.toLowerCase().startsWith("https://"));

        AppConfig.getJobManager().addJob(new WebServiceJob(request, responseCallback, eventID, isLoggable));
    }

    /**
     * Queues the POST as a WebServiceJob; results reach the same shared callback as immediate
     * sends.
     */
    public static void enqueuePostRequest(String URL,
                                          String body,
                                          HashMap<String, String> headers,
                                          int eventID,
                                          boolean isLoggable) {

        PostRequest postRequest = new PostRequest(URL, body, headers);
        postRequest.setUseSecureClient(URL.toLowerCase().startsWith("https://"));

        AppConfig.getJobManager().addJob(new WebServiceJob(postRequest, responseCallback, eventID, isLoggable));
    }


    /**
     * Runs a PUT at once with its default timeout; there is no long timeout option for PUT.
     */
    public static void sendPutRequest(String URL,
                                      String body,
                                      HashMap<String, String> headers,
                                      int eventID,
                                      boolean isLoggable) {

        PutRequest request = new PutRequest(URL, body, headers);
        request.setUseSecureClient(URL.toLowerCase().startsWith("https://"));

        ResponseTask responseTask = new ResponseTask(request, responseCallback, eventID, isLoggable);
        responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Serializable like the requests it is handed with.
     */
    private static class ResponseCallback implements ResponseTask.ResponseListener, Serializable {

        @Override
        public void onResult(WebServiceResult result) {
            // Forwards every result with first argument 3 and the result's request id as the
            // second argument.
            ChatEventDispatcher.dispatchEvent(3, result.getRequestId(), result);
        }
    }
}
