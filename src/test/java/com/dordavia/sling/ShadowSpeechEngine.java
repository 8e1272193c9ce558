package com.dordavia.sling;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The emulated device has a text-to-speech engine with a voice for its own language: an engine that is
 * started reports itself ready, as a device's does once bound. Robolectric's never reports, and knows no
 * voice. What is spoken is recorded by Robolectric's shadow.
 */
@Implements(TextToSpeech.class)
public class ShadowSpeechEngine extends ShadowTextToSpeech {

    @Implementation
    @Override
    protected int initTts() {
        // The device language is made available before init, so the engine knows a voice for it
        // from the start.
        addLanguageAvailability(Locale.getDefault());
        // Posted rather than called, so the listener hears SUCCESS only after the constructor has
        // returned, as a bound engine answers later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        });
        return super.initTts();
    }
}
