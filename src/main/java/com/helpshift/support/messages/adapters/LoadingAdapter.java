/*
 * Shows the history-loading row and lets the user retry a failed load. bindLoadingState maps a
 * LoadingState to the visibility of three views, and a tap on the retry view inside the holder
 * calls the OnRetryListener set through setListener. Unlike the message adapters it does not
 * extend MessageAdapter and is bound by a state value rather than by a ConversationItem.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.LoadingState;
import com.helpshift.support.util.DeviceUtils;

public class LoadingAdapter {

    private Context context;
    /**
     * May be null or set after holders exist; the holder reads it at click time, so a listener set
     * later still gets taps, and taps made while none is set are dropped.
     */
    private OnRetryListener listener;

    public LoadingAdapter(Context context) {
        this.context = context;
    }

    public LoadingViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__history_loading_view_layout, parent, false);
        return new LoadingViewHolder(view);
    }

    public void bindLoadingState(LoadingViewHolder vh, LoadingState state) {
        boolean isLoadingVisible;
        boolean isLoadingStateVisible;
        boolean isErrorStateVisible;
        // loadingView is the outer container and at most one inner state shows: NONE hides all
        // three, ERROR shows the container with the error state, LOADING shows the container with
        // the loading state. A null state throws NullPointerException in the switch.
        switch (state) {
            case NONE:
                isLoadingVisible = false;
                isLoadingStateVisible = false;
                isErrorStateVisible = false;
                break;
            case ERROR:
                isLoadingVisible = true;
                isLoadingStateVisible = false;
                isErrorStateVisible = true;
                break;
            case LOADING:
                isLoadingVisible = true;
                isLoadingStateVisible = true;
                isErrorStateVisible = false;
                break;
            // Any other enum value shows only the outer container, with both inner states hidden.
            default:
                isLoadingVisible = true;
                isLoadingStateVisible = false;
                isErrorStateVisible = false;
                break;
        }
        vh.loadingView.setVisibility(isLoadingVisible ? View.VISIBLE : View.GONE);
        vh.loadingStateView.setVisibility(isLoadingStateVisible ? View.VISIBLE : View.GONE);
        vh.errorStateView.setVisibility(isErrorStateVisible ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, non-static class so it can reach the adapter's context for tinting and its listener
     * for retries.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View loadingView;
        private final View loadingStateView;
        private final View errorStateView;
        private final View tapToRetryView;
        private final ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.history_loading_layout_view);
            loadingStateView = itemView.findViewById(R.id.loading_state_view);
            errorStateView = itemView.findViewById(R.id.loading_error_state_view);
            tapToRetryView = itemView.findViewById(R.id.loading_error_tap_to_retry);
            // Registered once per holder; the holder itself forwards the tap to the adapter's
            // current listener.
            tapToRetryView.setOnClickListener(this);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progressbar);
            // The spinner's indeterminate drawable is tinted once, at holder creation, not on each
            // bind.
            DeviceUtils.tintProgressDrawable(context, progressBar.getIndeterminateDrawable());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
