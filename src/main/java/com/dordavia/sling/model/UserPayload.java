/*
 * Holds a user name and password, both set only by the constructor.
 */
package com.dordavia.sling.model;

public class UserPayload {

    String userName;
    String password;

    public UserPayload(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
