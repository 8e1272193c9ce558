/*
 * Runs a Syncer for one conversation, reading the task state from the conversation info. Work
 * starts only from NOT_STARTED or FAILED, passes through IN_PROGRESS and ends in COMPLETED or
 * FAILED. startAsync schedules the work on a background thread and reports rethrown failures to
 * the auto-retry manager, while syncNow runs it on the caller's thread and lets failures
 * propagate. Each state change goes first to the RetryListener on the current thread, then to the
 * weakly held StateListener on the UI thread.
 */
package com.helpshift.sync.state;

import com.helpshift.common.AutoRetry;
import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.platform.PlatformTask;
import com.helpshift.common.platform.network.StatusCodes;
import com.helpshift.common.exception.ErrorCode;
import com.helpshift.common.exception.RootAPIException;

import java.lang.ref.WeakReference;

public class SyncTask {

    private PlatformApi platformApi;
    private ConversationInfo task;
    private RetryListener retryListener;
    private Syncer syncer;
    private WeakReference<StateListener> listener;

    public SyncTask(PlatformApi platformApi,
                    ConversationInfo task,
                    RetryListener retryListener,
                    Syncer syncer,
                    StateListener listener) {
        this.platformApi = platformApi;
        this.task = task;
        this.retryListener = retryListener;
        this.syncer = syncer;
        this.listener = new WeakReference<>(listener);
    }

    public void cancel() {
        TaskState state = getState();

        if (state == TaskState.IN_PROGRESS) {
            // Only reports the move back to NOT_STARTED; a sync that is already running keeps
            // going.
            notifyStateChange(TaskState.IN_PROGRESS, TaskState.NOT_STARTED);
        }
    }

    private void notifyStateChange(final TaskState from, final TaskState to) {
        StateListener stateListener = null;
        if (listener != null) {
            stateListener = listener.get();
        }

        // Called synchronously before the UI-thread post, so the retry listener sees each change
        // before any StateListener does.
        retryListener.onStateUpdated(task, to);

        if (stateListener != null) {
            // A strong reference is captured here, which keeps the listener reachable until the
            // posted UI task runs.
            final StateListener captured = stateListener;
            platformApi.runOnUiThread(new PlatformTask() {
                @Override
                public void run() {
                    captured.onStateChanged(task, from, to);
                }
            });
        }
    }

    public TaskState getState() {
        return task.getSyncState();
    }

    public void startAsync() {
        TaskState state = getState();

        // This check is not synchronized; performSync checks the state again under the instance
        // lock before doing any work.
        if (state != TaskState.COMPLETED &&
            state != TaskState.IN_PROGRESS) {

            platformApi.runInBackground(new PlatformTask() {
                @Override
                public void run() {
                    try {
                        performSync();
                    } catch (RootAPIException exception) {
                        // Skipped and non-retriable failures are handled inside performSync, so
                        // only failures that ended in FAILED arrive here.
                        platformApi.getAutoRetryManager().onFailure(AutoRetry.Type.SYNC_USER, exception.getStatusCode());
                        throw exception;
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that syncNow and a background run of the same task cannot sync at once.
     */
    private synchronized void performSync() {
        TaskState state = getState();

        if (state == TaskState.NOT_STARTED ||
            state == TaskState.FAILED) {

            notifyStateChange(state, TaskState.IN_PROGRESS);
            try {
                syncer.sync();

                // The change is reported from the state read at the start (NOT_STARTED or FAILED),
                // not from IN_PROGRESS.
                notifyStateChange(state, TaskState.COMPLETED);
            } catch (RootAPIException exception) {
                // A SKIP_SYNC status or a NON_RETRIABLE error counts as done: the state becomes
                // COMPLETED and the retry listener is told not to retry this conversation.
                if (exception.getStatusCode() == StatusCodes.SKIP_SYNC ||
                    exception.errorCode == ErrorCode.NON_RETRIABLE) {

                    notifyStateChange(state, TaskState.COMPLETED);
                    retryListener.setShouldRetry(task, false);

                } else {
                    notifyStateChange(state, TaskState.FAILED);

                    throw exception;
                }
            }
        }
    }

    public void syncNow() {
        performSync();
    }

    public interface StateListener {
        void onStateChanged(ConversationInfo task, TaskState from, TaskState to);
    }
}
