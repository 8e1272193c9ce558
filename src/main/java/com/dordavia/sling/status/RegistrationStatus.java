/*
 * Whether a user is registered, with constants named in lowercase.
 */
package com.dordavia.sling.status;

public enum RegistrationStatus {registered, unregistered}
