// Stands in for the support SDK's platform (the SDK is not served): records the screen being shown, has
// no file opener of its own, and logs when the user's auth token is refused.
package com.helpshift.common.platform;

import android.util.Log;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.common.ScreenType;
import com.helpshift.common.exception.ErrorCode;

import java.io.File;

public class Platform {
    private boolean resumed;
    private ScreenType.Screen screen;
    private final FileOpener fileOpener = new FileOpener() {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public void openFile(File file) {
        }
    };
    private final AuthFailureHandler authFailureHandler = new AuthFailureHandler() {
        @Override
        public void onAuthFailure(UserAccount account, ErrorCode errorCode) {
            Log.w("Helpshift_Auth", "auth failure for user " + account.getLocalId() + ": " + errorCode);
        }
    };

    public void resume() {
        resumed = true;
    }

    public void setScreen(ScreenType.Screen screen) {
        this.screen = screen;
    }

    public FileOpener getFileOpener() {
        return fileOpener;
    }

    public AuthFailureHandler getAuthFailureHandler() {
        return authFailureHandler;
    }

    public interface FileOpener {
        boolean isAvailable();

        void openFile(File file);
    }

    public interface AuthFailureHandler {
        void onAuthFailure(UserAccount account, ErrorCode errorCode);
    }
}
