// Stands in for the support SDK's platform API (the SDK is not served): runs tasks on the UI thread or
// in the background, and hands out the config, the controller of each conversation, the sync record and
// the auto-retry manager.
package com.helpshift.common.platform;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.helpshift.common.AutoRetry;
import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.settings.SdkConfig;
import com.helpshift.sync.state.ConversationInfo;
import com.helpshift.sync.state.TaskState;

public class PlatformApi {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConversationRegistry conversationRegistry = new ConversationRegistry();
    private final ConversationThread conversationThread = new ConversationThread();
    private final AutoRetryManager autoRetryManager = new AutoRetryManager();

    /** Changes to the message list run one after another on the UI thread. */
    public void post(PlatformTask task) {
        runOnUiThread(task);
    }

    public void runOnUiThread(final PlatformTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public void runInBackground(final PlatformTask task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public SdkConfig.Config getConfig() {
        return SdkConfig.getInstance().config;
    }

    public ConversationRegistry getConversationRegistry() {
        return conversationRegistry;
    }

    public ConversationThread getConversationThread() {
        return conversationThread;
    }

    public AutoRetryManager getAutoRetryManager() {
        return autoRetryManager;
    }

    public static class ConversationRegistry {
        /** One in-memory store serves every conversation of the user. */
        public ConversationController getController(ConversationInfo conversation) {
            return ConversationController.getInstance();
        }
    }

    public static class ConversationThread {
        public void markSynced(ConversationInfo conversation) {
            conversation.setSyncState(TaskState.COMPLETED);
        }
    }

    public static class AutoRetryManager {
        public void onFailure(AutoRetry.Type type, int statusCode) {
            Log.w("Helpshift_AutoRetry", type + " failed with status " + statusCode);
        }
    }
}
