package com.dordavia.sling.model;

import com.google.gson.a.c;

/**
 * Carries only the server's errorMessage field, which stays null when the reply has no such key.
 */
public class Response {

    @c(a = "errorMessage")
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
