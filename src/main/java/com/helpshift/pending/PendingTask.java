/*
 * Runs the deferred reload of one conversation. If its stored status is PENDING, it marks it
 * IN_PROGRESS; then, on a background thread, it loads all history, resets the controller's sync
 * state, marks the conversation synced and drops the item from the store. Status lives in the
 * session's PendingStore, so all tasks for the same conversation share it, and a missing item
 * reads as COMPLETED. Each change is written to the store on the calling thread and then reported
 * to the listener on the UI thread. cancel only moves an IN_PROGRESS item back to PENDING; it does
 * not stop background work already scheduled.
 */
package com.helpshift.pending;

import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.platform.PlatformTask;
import com.helpshift.common.context.SessionContext;
import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.sync.state.ConversationInfo;

import java.lang.ref.WeakReference;

public class PendingTask {

    private PlatformApi sdkProvider;
    private ConversationInfo target;
    /**
     * Held weakly so the task does not keep the listener alive; updates are dropped once the
     * listener is collected.
     */
    private WeakReference<StatusListener> listener;
    private PendingStore store;

    public PendingTask(SessionContext sessionContext,
                       PlatformApi sdkProvider,
                       ConversationInfo target,
                       StatusListener listener) {
        this.sdkProvider = sdkProvider;
        this.target = target;
        this.listener = new WeakReference<>(listener);
        this.store = sessionContext.getPendingStore();
    }

    public synchronized void execute() {
        PendingStatus status = getStatus();

        if (status == PendingStatus.PENDING) {
            // Marked before scheduling, so a second execute call reads IN_PROGRESS and schedules
            // nothing more.
            notifyStatusChange(status, PendingStatus.IN_PROGRESS);

            sdkProvider.runInBackground(new PlatformTask() {
                @Override
                public void run() {
                    ConversationController conversational = sdkProvider.getConversationRegistry().getController(target);

                    conversational.getHistoryLoader().loadAll();
                    conversational.resetSyncState();

                    sdkProvider.getConversationThread().markSynced(target);

                    notifyStatusChange(PendingStatus.IN_PROGRESS, PendingStatus.COMPLETED);
                }
            });
        }
    }

    public PendingStatus getStatus() {
        PendingItem e = store.get(target.getId());

        return e == null ? PendingStatus.COMPLETED : e.status;
    }

    public void cancel() {
        PendingStatus status = getStatus();

        if (status == PendingStatus.IN_PROGRESS) {
            notifyStatusChange(status, PendingStatus.PENDING);
        }
    }

    private void notifyStatusChange(final PendingStatus from, final PendingStatus to) {
        // COMPLETED removes the item instead of storing it, which is why getStatus treats an
        // absent item as COMPLETED.
        if (to == PendingStatus.COMPLETED) {
            store.remove(target.getId());
        } else {
            store.setStatus(target.getId(), to);
        }

        sdkProvider.runOnUiThread(new PlatformTask() {
            @Override
            public void run() {
                StatusListener statusListener = listener.get();
                if (statusListener != null) {
                    statusListener.onStatusChanged(target, from, to);
                }
            }
        });
    }

    public interface StatusListener {
        void onStatusChanged(ConversationInfo target,
                             PendingStatus from,
                             PendingStatus to);
    }
}
