// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (never published to a
// registry): a plain view that shows the id of the video loaded into its player.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private TextView videoView;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        videoView.setGravity(Gravity.CENTER);
        return videoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            // Success is always reported and the developer key is never checked, while the real
            // fragment can report failure.
            listener.onInitializationSuccess(this, new Player(), savedInstanceState != null);
            listener = null;
        }
    }

    private class Player implements YouTubePlayer {

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            videoView.setText(videoId);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // The view already fills its container.
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            // The view has no controls.
        }

        @Override
        public void release() {
            videoView.setText(null);
        }
    }
}
