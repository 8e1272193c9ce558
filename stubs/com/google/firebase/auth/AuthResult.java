// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served).
package com.google.firebase.auth;

/**
 * Has no getUser() or other getters, unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
