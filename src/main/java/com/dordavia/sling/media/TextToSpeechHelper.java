/*
 * Wraps a TextToSpeech engine built on the app context. onInit marks it ready only when the engine
 * started and the device's default locale is supported. speak does nothing until then.
 */
package com.dordavia.sling.media;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.dordavia.sling.UtterApp;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechHelper implements TextToSpeech.OnInitListener {

    private boolean ready = false;
    private boolean enabled = true;

    private TextToSpeech tts;

    public TextToSpeechHelper() {
        tts = new TextToSpeech(UtterApp.appContext,this);
    }

    @Override
    public void onInit(int status) {

        if(status == TextToSpeech.SUCCESS){
            Locale localeUS = Locale.getDefault();
            int result = tts.isLanguageAvailable(localeUS);
            if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
                ready = false;
            }else{
                tts.setLanguage(localeUS);
                ready = true;
            }
        }else{
            ready = false;
        }
    }

    public void speak(String text){
        if(ready && enabled){
            HashMap<String,String> par = new HashMap<>();
            par.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(AudioManager.STREAM_NOTIFICATION));
            // QUEUE_FLUSH drops any speech still queued or playing, so only the newest text is
            // heard.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH,null);
        }
    }

    public void stop(){
        tts.stop();
    }

    public boolean isSpeaking(){
        return tts.isSpeaking();
    }

    public void shutdown(){
        tts.shutdown();
    }
}
