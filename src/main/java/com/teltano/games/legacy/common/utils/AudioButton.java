/*
 * A play/pause image button that plays a game's instructions aloud, from a recorded audio file
 * through MediaPlayerManager when that file exists, otherwise by text-to-speech of the
 * concatenated instructions. configure sets the two icons and installs the click behaviour.
 * setSoundInstruction is called for each new instruction: it picks the source, shows or hides the
 * button, stops whatever is still playing and prepares the media player. The click listener reads
 * isCustomAudioExist and instructionsArray, which only setSoundInstruction assigns.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.teltano.games.legacy.common.models.Instruction;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;

public class AudioButton extends ColorizableButton {

    private static final String TAG = AudioButton.class.getSimpleName();

    /**
     * Drawable resource ids: playDrawable is shown while idle, pauseDrawable while audio or speech
     * is running.
     */
    private int playDrawable, pauseDrawable;
    /**
     * Text spoken by text-to-speech when no recorded file exists; assigned only when the button is
     * made visible.
     */
    private Instruction[] instructionsArray;
    private boolean isCustomAudioExist = false;
    private boolean isTTSEngineOn = false;


    public AudioButton(Context context) {
        super(context);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * settingsConf chooses the click mode: true gives a pause/resume toggle, false gives a
     * one-shot play that ignores clicks while audio is running.
     */
    public void configure(int playDrawable,int pauseDrawable, boolean settingsConf) {
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
        refreshPressedColor();
        setImageResource(playDrawable);
        setBackgroundButton();
        invalidate();

        setOnClickListener(view -> {
            if (settingsConf) {
                // Toggle mode: a click while either engine is busy pauses both and restores the
                // play icon; otherwise it starts the recorded file or the speech.
                if (audioIsPlaying()) {
                    setImageResource(playDrawable);
                    MediaPlayerManager.getInstance().pauseCurrentAudio();
                    TextToSpeechManager.stop();
                    return;
                } else {
                    setImageResource(pauseDrawable);
                    if (isCustomAudioExist) {
                        MediaPlayerManager.getInstance().playCurrentAudio();
                    } else {
                        TextToSpeechManager.speak(Instruction.concatenateInstructions(instructionsArray));
                    }
                }

            } else {
                // One-shot mode: the button disables itself once playback starts, and only
                // setSoundInstruction enables it again, when a source exists.
                if (!audioIsPlaying()) {
                    setImageResource(pauseDrawable);


                    setEnabled(false);
                    if (isCustomAudioExist) {
                        MediaPlayerManager.getInstance().playCurrentAudio();
                    } else {
                        TextToSpeechManager.speak(Instruction.concatenateInstructions(instructionsArray));
                    }
                }
            }

        });
    }

    public void setSoundInstruction(String soundInstruction, Instruction[] instructionsArray) {
        Log.e(TAG, "SoundInstruction : " + soundInstruction);
        // The recorded file counts as usable only if the given path exists.
        isCustomAudioExist = com.teltano.stimart.utils.Tools.fileExists(soundInstruction);
        isTTSEngineOn = TextToSpeechManager.engineIsOn();
        // The button stays visible if either source is available and is hidden when neither is.
        if (isCustomAudioExist || isTTSEngineOn) {

            Log.e(TAG, "SoundInstruction : " + soundInstruction +"exist");
            this.instructionsArray = instructionsArray;
            setVisibility(VISIBLE);
            setEnabled(true);
        } else {
            Log.e(TAG, "SoundInstruction : " + soundInstruction +" doesn't exist");
            setVisibility(GONE);
        }
        // Playback left over from the previous instruction is stopped before the new file is
        // loaded, and the icon is reset to play.
        if (audioIsPlaying()) {
            setImageResource(playDrawable);
            MediaPlayerManager.getInstance().stopCurrentAudio();
            TextToSpeechManager.stop();
        }
        if (isCustomAudioExist) {
            MediaPlayerManager.getInstance().initializeMediaPlayer(soundInstruction);
            // When the recorded file finishes, the player is paused and the icon goes back to
            // play.
            MediaPlayerManager.getInstance().onCompletedListener(mp -> {
                MediaPlayerManager.getInstance().pauseCurrentAudio();
                initButton();
            });
        }
        // Speech has no completion callback here, so in text-to-speech mode the icon is reset
        // right away.
        if(isTTSEngineOn && !isCustomAudioExist) {
            initButton();
        }
    }

    /**
     * Counts as playing if either the media player or the text-to-speech engine is busy.
     */
    private boolean audioIsPlaying() {
        return MediaPlayerManager.getInstance().isAudioPlaying() || TextToSpeechManager.isSpeaking();
    }

    private void initButton() {
            setImageResource(playDrawable);
    }
}
