// Stand-in for the YouTube Android Player API's YouTubePlayer (never published to a registry).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    void release();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
