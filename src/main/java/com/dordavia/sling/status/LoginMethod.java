/*
 * Sign-in methods a user account can use, named in lowercase.
 */
package com.dordavia.sling.status;

public enum LoginMethod {phoneNumber, facebook, google }
