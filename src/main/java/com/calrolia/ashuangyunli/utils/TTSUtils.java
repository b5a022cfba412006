package com.calrolia.ashuangyunli.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The app's one speech engine, speaking Simplified Chinese. The application hands it its context;
 * text asked for before the engine is ready is spoken once it is.
 */
public class TTSUtils implements TextToSpeech.OnInitListener {
    private static final TTSUtils INSTANCE = new TTSUtils();

    private TextToSpeech textToSpeech;
    private boolean ready;
    private String pending;

    public static TTSUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ready = false;
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
            ready = true;
            if (pending != null) {
                speak(pending);
                pending = null;
            }
        }
    }

    public void speak(String text) {
        if (textToSpeech == null) {
            return;
        }
        if (ready) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            pending = text;
        }
    }
}
