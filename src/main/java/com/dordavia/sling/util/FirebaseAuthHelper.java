/*
 * Keeps the app signed in to Firebase Authentication with an anonymous account.
 * authenticateIfNeeded starts authenticate only when no user is signed in and no attempt is
 * running; the static authInProgress flag is set before signInAnonymously and cleared in its
 * completion callback, which on success dispatches a chat event.
 */
package com.dordavia.sling.util;

import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class FirebaseAuthHelper {

    /**
     * True from the sign-in request until its completion callback runs, whether it succeeds or
     * fails.
     */
    private static boolean authInProgress = false;

    public static void signOut() {
        if (isSignedIn())
            FirebaseAuth.getInstance().signOut();
    }

    public static void authenticateIfNeeded() {
        if (!authInProgress && !isSignedIn()) {
            Logger.log(Log.INFO, "FirebaseRTDbUtils", "authentication not performed, going for it !");
            authenticate();
        }
    }

    public static boolean isSignedIn() {
        return (FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    public static void authenticate() {
        if (authInProgress)
            Logger.log(Log.INFO, "FirebaseRTDbUtils", "authenticate:already in progress");
        else {
            Logger.log(Log.INFO, "FirebaseRTDbUtils", "authenticate:started");
            FirebaseAuth auth = FirebaseAuth.getInstance();
            authInProgress = true;
            auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    // Cleared before the result is checked, so after a failure the next
                    // authenticate call can try again.
                    authInProgress = false;
                    if (task.isSuccessful()) {
                        Logger.log(Log.INFO, "FirebaseRTDbUtils", "authenticate:success");
                        ChatEventDispatcher.dispatchEvent(3, 223, null);
                    } else {
                        Logger.log(Log.INFO, "FirebaseRTDbUtils", "authenticate:failure | " + task.getException());
                    }
                }
            });
        }
    }
}
