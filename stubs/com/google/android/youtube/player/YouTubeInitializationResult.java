// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (never published to a
// registry). The stand-in player always initializes, so it reports none of these.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
