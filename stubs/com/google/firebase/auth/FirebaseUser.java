// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served): the anonymous user.
package com.google.firebase.auth;

/**
 * Has no getUid() or other accessors, unlike Firebase's FirebaseUser.
 */
public class FirebaseUser {
    FirebaseUser() {
    }
}
