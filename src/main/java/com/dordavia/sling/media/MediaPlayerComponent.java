/*
 * Plays one audio source at a time through a single shared MediaPlayer and reports playback
 * changes to ChatEventDispatcher as numeric event codes. currentSource records what the player
 * holds. Playing the same source again resumes it, while a new source resets the player and loads
 * it synchronously. Completion stops and resets the player and clears currentSource. A playback
 * error releases the player entirely, and play or getCurrentPosition build a new one when needed.
 */
package com.dordavia.sling.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.ui.ChatEventDispatcher;

import java.io.IOException;

public class MediaPlayerComponent implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private static String logTag = "MediaPlayerComponent";
    /**
     * Created when the class loads, and the constructor builds the first player, so the singleton
     * starts with a usable player.
     */
    private final static MediaPlayerComponent instance = new MediaPlayerComponent();
    private String currentSource = null;

    private MediaPlayerComponent() {
        if (mediaPlayer == null) {
            initPlayer();
        }
    }

    public static MediaPlayerComponent getInstance() {
        return instance;
    }

    public void play(String source) {
        // A null source throws here. A source equal to the loaded one resumes from where it
        // paused, without reloading.
        if (source.equals(currentSource)) {
            mediaPlayer.start();
            ChatEventDispatcher.dispatchEvent(2, 5, null);
        } else {
            // Set before loading. If loading fails, release clears it again.
            currentSource = source;
            boolean invalidPlayer = false;
            try {
                // reset fails when the player was released (null) or is in a bad state, and a new
                // player is then built instead.
                mediaPlayer.reset();
            } catch (IllegalStateException | NullPointerException e) {
                invalidPlayer = true;
            }

            try {
                if(invalidPlayer) {
                    initPlayer();
                }
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepare(); // Might take long, for buffering, etc.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        ChatEventDispatcher.dispatchEvent(2, 5, null);
                    }
                });
            } catch(IllegalArgumentException e) {
                // Each loading failure releases the player and dispatches the same error event as
                // onError.
                handlePlayException(e);
            } catch (SecurityException e) {
                handlePlayException(e);
            } catch (IllegalStateException e) {
                handlePlayException(e);
            } catch (IOException e) {
                handlePlayException(e);
            }
        }
    }

    private void handlePlayException(Exception e) {
        Logger.log(Log.ERROR, "MediaPlayerComponent: handlePlayExceptions(): Exception: " + e.getMessage());
        // Clean up, Free resources and finish
        release();
        ChatEventDispatcher.dispatchEvent(2, 4, null);
    }

    /**
     * Does nothing if the player has been released.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ChatEventDispatcher.dispatchEvent(2, 78, null);
        }
    }

    /**
     * Clears currentSource so the next play reloads the source. Does nothing once the player has
     * been released.
     */
    public void stop() {
        if (mediaPlayer != null) {
            currentSource = null;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * After this mediaPlayer is null: pause and stop do nothing, getDuration returns 0, and play
     * or getCurrentPosition build a new player.
     */
    private void release() {
        Logger.log(Log.DEBUG, logTag, "Releasing resources");
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        currentSource = null;
    }

    public boolean isPlaying() {
        try {
            // With a released player this throws NullPointerException, which goes through
            // handlePlayException, so an error event is dispatched and false is returned.
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            handlePlayException(e);
        } catch (NullPointerException e) {
            handlePlayException(e);
        }
        return false;
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            initPlayer();
        }
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(Log.ERROR, "MediaPlayerComponent: onError(): MediaPlayer error: what: "+what+ " extra: "+extra);
        // On any error: take app to error state and reset audio Player instance
        ChatEventDispatcher.dispatchEvent(2, 4, null);
        // The error event is dispatched before teardown. Returning false tells MediaPlayer the
        // error was not handled.
        mediaPlayer.reset();
        release();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resets the player and clears currentSource, so replaying the finished source reloads it
        // from the start.
        stop();
        ChatEventDispatcher.dispatchEvent(2, 3, null);
    }
}
