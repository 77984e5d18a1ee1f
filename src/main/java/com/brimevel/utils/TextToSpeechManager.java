/*
 * Wraps a single static TextToSpeech engine shared across the process. setup creates it, or
 * replaces an existing one; the init callback sets the language and records in isTTSEngineOn
 * whether that language is usable. speak, stop, isSpeaking and switchLanguage act only while an
 * engine exists. When an utterance ends, a registered TextToSpeechListener is notified on the main
 * thread after a 500 ms pause, and shutdown releases the engine so that setup is needed again.
 */
package com.brimevel.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.brimevel.tools.Tools;

import java.util.Locale;

public class TextToSpeechManager
{
    /**
     * Every utterance passes this same id, so onDone cannot tell one utterance from another.
     */
    private static String TTS_UNIQUE_ID = "0000000";
    /**
     * Pause in milliseconds between the end of speech and the listener's onSpeechDone call.
     */
    private static int NATURAL_SPEECH_RATE_IN_MS = 500;
    private static TextToSpeech _textToSpeech = null;
    private static TextToSpeechListener textToSpeechListener = null;
    /**
     * Stays false until the init callback succeeds with a supported language that has its data.
     */
    private static boolean isTTSEngineOn = false;

    public static void removeListener()
    {
        textToSpeechListener = null;
    }

    /**
     * Type 0 uses the given locale; any other type picks the opposite language, so "fr" gives "us"
     * and anything else gives "fr". Nothing happens without an engine.
     */
    public static void handleMultipleLanguagesActivity(int type, String locale)
    {
        if (_textToSpeech != null)
        {
            if (type == 0)
            {
                switchLanguage(locale);
            } else
            {
                switchLanguage(locale.equals("fr") ? "us" : "fr");
            }
        }
    }

    /**
     * Setup TextToSpeech with context and locale
     *
     * @param context : context
     * @param locale  : locale
     */
    public static void setup(Context context, Locale locale)
    {
        // With no engine and API 21 or later, a new engine is created. An existing engine is shut
        // down and rebuilt with the new locale at any API level. With no engine below API 21,
        // nothing is created.
        if (_textToSpeech == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            createTextToSpeechInstance(context, locale);//now initialize your text to speech object
        } else
        {
            if (_textToSpeech != null)
            {
                _textToSpeech.shutdown();
                _textToSpeech = null;
                isTTSEngineOn = false;
                createTextToSpeechInstance(context, locale);//now initialize your text to speech object
            }
        }
    }

    //region TextToSpeech Listener

    public static void setListener(TextToSpeechListener listener)
    {
        textToSpeechListener = listener;
    }

    private static void createTextToSpeechInstance(Context context, final Locale locale)
    {
        // Initialisation is asynchronous, so isTTSEngineOn stays false until this callback runs; a
        // failed init only logs and leaves the flag as it was.
        _textToSpeech = new TextToSpeech(context, status ->
        {
            if (status == TextToSpeech.SUCCESS)
            {
                int ttsLang = _textToSpeech.setLanguage(locale);

                isTTSEngineOn = !(ttsLang == TextToSpeech.LANG_MISSING_DATA || ttsLang == TextToSpeech.LANG_NOT_SUPPORTED);
            } else
            {
                Log.e("TextToSpeechManager", "TextToSpeechManager.setup: TextToSpeech is not available on this device");
            }
        });

        _textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener()
        {
            @Override
            public void onStart(String utteranceId)
            {
            }

            @Override
            public void onDone(String utteranceId)
            {
                if (textToSpeechListener != null)
                {
                    // onDone is not called on the main thread, so the notification is posted to
                    // the main looper. The listener is checked again after the delay because
                    // removeListener may run during the pause.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() ->
                    {
                        if (textToSpeechListener != null)
                        {
                            textToSpeechListener.onSpeechDone();
                        }
                    }, NATURAL_SPEECH_RATE_IN_MS);
                }
            }

            @Override
            public void onError(String utteranceId)
            {
            }
        });
    }

    /**
     * Use TextToSpeech to speak out the text sent in the `String` parameter
     *
     * @param text : the text string to speak out
     */
    public static void speak(String text)
    {
        if (_textToSpeech != null)
        {
            // QUEUE_FLUSH drops any speech that is playing or queued, so each call replaces what
            // was being said.
            _textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, TTS_UNIQUE_ID);
        }
    }

    //endregion

    public static void stop()
    {
        //Stop TextToSpeech
        if (_textToSpeech != null)
        {
            _textToSpeech.stop();
        }
    }

    public static boolean isSpeaking()
    {
        if (_textToSpeech != null)
        {
            return _textToSpeech.isSpeaking();
        } else
        {
            return false;
        }
    }

    public static boolean engineIsOn()
    {
        return isTTSEngineOn;
    }

    public static void shutdown()
    {
        //Shutdown TextToSpeech
        if (_textToSpeech != null)
        {
            _textToSpeech.shutdown();
            _textToSpeech = null;
        }
        // The flag is cleared even when no engine exists, so engineIsOn reports false after any
        // shutdown.
        isTTSEngineOn = false;
    }

    public static void switchLanguage(String language)
    {
        if (_textToSpeech != null)
        {
            // The setLanguage result is ignored here, so isTTSEngineOn keeps the value set during
            // setup.
            _textToSpeech.setLanguage(Tools.mapStringToLocale(language));
        }
    }

    public interface TextToSpeechListener
    {
        void onSpeechDone();
    }
}
