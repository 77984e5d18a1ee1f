package com.teltano.stimart.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltano.stimart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The short sounds of the games (right / wrong answer and the sounds a game adds), played from a
 * SoundPool. One per process: createInstance starts a new pool, getInstance gives the current one
 * (creating it when needed).
 */
public class SoundsManager {

    private static final String TAG = "SoundsManager";
    /** Longest wait for the sounds to load; the game starts then even if some never load. */
    private static final long LOAD_TIMEOUT_MS = 1500;

    /** Told once the sounds are loaded. */
    public interface SoundPoolLoadedCallback {
        void onSoundsLoaded();
    }

    private static SoundsManager instance;

    private SoundPool soundPool;
    private final Map<Integer, Integer> soundIds = new HashMap<>();
    private final Set<Integer> loadedSoundIds = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loopStreamId;

    private SoundsManager() {
    }

    public static void createInstance() {
        if (instance != null) {
            instance.release();
        }
        instance = new SoundsManager();
    }

    public static SoundsManager getInstance() {
        if (instance == null) {
            instance = new SoundsManager();
        }
        return instance;
    }

    /**
     * Loads the right / wrong answer sounds and the given raw sounds; the callback is called on the
     * main thread once they are loaded (at the latest after a short wait).
     */
    public void initializeSoundPoolWithAdditionalSounds(Context context, ArrayList<Integer> rawIds, SoundPoolLoadedCallback callback) {
        release();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();

        ArrayList<Integer> toLoad = new ArrayList<>();
        toLoad.add(R.raw.platform_sound_right);
        toLoad.add(R.raw.platform_sound_wrong);
        if (rawIds != null) {
            toLoad.addAll(rawIds);
        }

        final boolean[] delivered = {false};
        Runnable deliver = () -> {
            if (!delivered[0]) {
                delivered[0] = true;
                if (callback != null) {
                    callback.onSoundsLoaded();
                }
            }
        };
        final SoundPool pool = soundPool;
        soundPool.setOnLoadCompleteListener((sp, sampleId, status) -> {
            if (sp != soundPool) {
                return;
            }
            loadedSoundIds.add(sampleId);
            if (loadedSoundIds.containsAll(soundIds.values())) {
                handler.post(deliver);
            }
        });
        for (Integer rawId : toLoad) {
            if (rawId == null || soundIds.containsKey(rawId)) {
                continue;
            }
            try {
                soundIds.put(rawId, pool.load(context, rawId, 1));
            } catch (RuntimeException e) {
                Log.e(TAG, "sound " + rawId + " not loaded", e);
            }
        }
        handler.postDelayed(deliver, LOAD_TIMEOUT_MS);
    }

    private int play(int rawId, int loop) {
        Integer soundId = soundIds.get(rawId);
        if (soundPool == null || soundId == null) {
            Log.w(TAG, "sound " + rawId + " not loaded");
            return 0;
        }
        return soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
    }

    public void playSound(int rawId) {
        play(rawId, 0);
    }

    public void playSoundTwice(int rawId) {
        play(rawId, 1);
    }

    /** Plays the sound over and over until stop(). */
    public void playSoundWithLoop(int rawId) {
        if (loopStreamId != 0 && soundPool != null) {
            soundPool.stop(loopStreamId);
        }
        loopStreamId = play(rawId, -1);
    }

    /** Stops the looping sound. */
    public void stop() {
        if (soundPool != null && loopStreamId != 0) {
            soundPool.stop(loopStreamId);
        }
        loopStreamId = 0;
    }

    public void playSoundForCorrectAnswer() {
        playSound(R.raw.platform_sound_right);
    }

    public void playSoundForWrongAnswer() {
        playSound(R.raw.platform_sound_wrong);
    }

    private void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
        loadedSoundIds.clear();
        loopStreamId = 0;
    }
}
