/*
 * Immutable outcome of one web service call: its kind, HTTP status code, body and the id of the
 * request it answers.
 */
package com.dordavia.sling.network;

public class WebServiceResult {

    /**
     * WebServiceJob sets kind 0 for a response that was read and 1 for cancellation or an
     * unreadable body.
     */
    private int kind = -1;
    private int requestId = -1;
    private int statusCode = -1;
    private Object body;

    public WebServiceResult(int kind, int statusCode, Object body, int requestId) {
        this.kind = kind;
        this.statusCode = statusCode;
        this.body = body;
        this.requestId = requestId;
    }

    /**
     * Leaves statusCode at -1, which marks a result with no HTTP status.
     */
    public WebServiceResult(int kind, Object body, int requestId) {
        this.kind = kind;
        this.body = body;
        this.requestId = requestId;
    }

    public int getKind() {
        return kind;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getBody() {
        return body;
    }

    public int getRequestId() {
        return requestId;
    }

}
