/*
 * Runs the music quiz: each challenge shown starts its audio clip on one shared MediaPlayer, and a
 * play/pause button toggles it. onCreate installs SoundDatabase as the challenge provider and sets
 * up the button. initialize creates the player and picks the title and background from the current
 * game mode. stopMusicPlay releases the player and sets it to null, and every later playback call
 * checks for null, so both game over and onDestroy can call it. isPlaying follows the button's
 * look, flipped only by the two changePlayerButtonTo methods.
 */
package com.teltano.games.legacy.games.music.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.Challenge;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtons;
import com.teltano.games.legacy.games.music.models.AudioChallenge;
import com.teltano.games.legacy.games.music.models.SoundDatabase;
import com.teltano.stimart.common.activities.MainActivity;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.io.IOException;

public class MusicActivity extends GameActivityWithButtons {

    /**
     * Null once stopMusicPlay has run; each use below checks for that.
     */
    protected MediaPlayer mediaPlayer;
    private boolean isPlaying;

    private ColorizableButton buttonPlay;
    private TextView buttonPlayTv;
    /**
     * True only when a resource flag is set and the device is a tablet; the button then shows a
     * text label instead of an icon.
     */
    private boolean isPlayButtonWithText;
    private final String TAG = "MusicActivity";
    private boolean playInFrench;
    /**
     * Counts replays of the current clip: 0 on the first play, 1 during the single repeat.
     */
    private int nbPlayMusic=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the provider is already in place when the base class's
        // onCreate runs.
        challengeProvider = new SoundDatabase(this);
        super.onCreate(savedInstanceState);

        // doFinish comes from the base class; when it is set, the button setup below is skipped.
        if ((doFinish)) return;

        isPlayButtonWithText = Tools.isResourceTrue(this, R.string.is_play_button_with_text) && Tools.isDeviceATablet(this);
        buttonPlayTv = (TextView) findViewById(R.id.imagePlayerTv);
        buttonPlay = (ColorizableButton) findViewById(R.id.imagePlayer);
        buttonPlay.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        buttonPlay.refreshPressedColor();
        buttonPlay.configurePlayButton();
        buttonPlay.setOnClickListener(new PlayButtonListener());
        if (isPlayButtonWithText) {
            buttonPlayTv.setVisibility(View.VISIBLE);
            buttonPlayTv.bringToFront();
            buttonPlayTv.setText(R.string.message_play);
            // With a text label, the icon is cleared so only the text shows on the button.
            buttonPlay.setImageDrawable(null);
        }
        if(Game.getBilingualManager() != null){
            // Stays false when there is no bilingual manager; getIdImage uses it to choose which
            // option text names the image.
            playInFrench = Game.getBilingualManager().getBilingualResourceFilePrefix(this).equals("fr");
        }
        buttonPlay.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_activity_with_buttons_solo);
    }

    @Override
    protected void initialize() {
        super.initialize();
        mediaPlayer = new MediaPlayer();
        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Holds the id of the boolean resource that decides whether a background named after the
        // mode is used. For mode "animal" the drawable looked up is "animal_background". If the
        // flag is false, 0 is passed.
        int withBackgroundImages;

        // The cases must match the mode strings the choice menu stores. An unknown mode leaves the
        // title as is and passes 0 as the resource id to the background check.
        switch (Game.currentGame.mode){
            case "son" :
                // Only language 0 or 1 sets a title; any other value keeps the existing one.
                if(Game.language == 0){
                    title.setText(R.string.son_question);
                } else if (Game.language == 1){
                    title.setText(R.string.son_question_other);
                }
                withBackgroundImages = R.string.music_with_background_images;
                break;
            case "animal" :
                if(Game.language == 0){
                    title.setText(R.string.animal_question);
                } else if (Game.language == 1){
                    title.setText(R.string.animal_question_other);
                }
                withBackgroundImages = R.string.music_with_background_images;
                break;
            case "instrument" :
                if(Game.language == 0){
                    title.setText(R.string.instrument_question);
                } else if (Game.language == 1){
                    title.setText(R.string.instrument_question_other);
                }
                withBackgroundImages = R.string.music_with_background_images;
                break;
            case "quizz_musical" :
                // The quiz uses one title whatever the language.
                title.setText(R.string.quiz_question);
                withBackgroundImages = R.string.music_with_background_images;
                break;
            default:
                withBackgroundImages = 0;
                break;
        }
        // Set the game background
        setBackground(Tools.isResourceTrue(this, withBackgroundImages) ?
                getResources().getIdentifier(Game.currentGame.mode + "_background", "drawable", getPackageName()) :
                0);
    }

    /**
     * Updates the button first, then the player. After the player has been released, only the
     * button changes.
     */
    public void changePlayerState() {
        if (isPlaying) {
            changePlayerButtonToPlay();
            if (mediaPlayer != null)
                mediaPlayer.pause();
        } else {
            changePlayerButtonToPause();
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    public void changePlayerButtonToPause() {
        if (isPlayButtonWithText) {
            buttonPlayTv.setText(R.string.message_pause);
        } else {
            buttonPlay.setImageResource(R.drawable.button_pause);
        }
        isPlaying = true;
    }

    public void changePlayerButtonToPlay() {
        if (isPlayButtonWithText) {
            buttonPlayTv.setText(R.string.message_play);
        } else {
            buttonPlay.setImageResource(R.drawable.button_play);
        }
        isPlaying = false;
    }

    /**
     * Each call resets the player, loads the file path, prepares it synchronously and starts it.
     * The button switches to pause before loading, so it stays on pause if loading throws.
     */
    public void playMusic(final String fileName) {
        if (fileName != null) {
            Log.d("fileName Music",fileName);
            changePlayerButtonToPause();
            try {
                if (mediaPlayer != null) {
                    // reset returns a used player to its idle state, which setDataSource requires
                    // before a new source is set.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Play the sound twice, then reset the button
                            if(nbPlayMusic <1) {
                                // Trace: after the first play nbPlayMusic is 0, so the clip
                                // restarts and the counter becomes 1. On the next completion 1 is
                                // not below 1, so the button resets and the counter goes back to 0
                                // for the next challenge.
                                playMusic(fileName);
                                nbPlayMusic++;
                            }else{
                                changePlayerButtonToPlay();
                                nbPlayMusic = 0;
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            } catch (IllegalArgumentException | SecurityException | IOException e) {
                // The error is only printed; the game goes on silently.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showChallenge(Challenge c, int indexAnswer) {
        super.showChallenge(c, indexAnswer);
        // The cast below assumes every challenge here is a ChallengeQuestion. A null audio name
        // plays nothing, though the button still shows pause.
        changePlayerButtonToPause();
        ChallengeQuestion q = (ChallengeQuestion)c;
        playMusic(q.getAudioFileName());


        Log.d("MUSSIICC","challenge: " + c);
        Log.d("MUSSIICC","getImageFileName: " + q.getImageFileName());
        Log.d("MUSSIICC","getAudioFileName: " + q.getAudioFileName());



    }

    // The music must be stopped :
    // - when the game is over
    // - each time the Activity is destroyed
    public void stopMusicPlay() {
        // Releasing frees the player's native resources, and nulling it makes a second call do
        // nothing.
        Log.d(TAG, "stopMusicPlay()");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        stopMusicPlay();
        super.onDestroy();
    }

    @Override
    public void gameIsOver() {
        // Music stops before the base class's end-of-game handling.
        stopMusicPlay();
        super.gameIsOver();

        try {
            // Blocks the calling thread for two seconds before the freemium check.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // In restricted freemium mode, the game is flagged as blocked with origin MUSIC_END_GAME
        // and this activity finishes.
        if (AppManager.getAppManager().isRestrictedFreemium()) {
            MainActivity.authorized.setHasToBlockGame(true);
            MainActivity.authorized.setBlockingOrigin(AppManager.BlockingOrigin.MUSIC_END_GAME);
            finish();
        }
    }

    @Override
    public int getIdImage(ChallengeQuestion cq, int idOption) {
        try {
            if (playInFrench){
                Log.d(TAG,"getIdImage:\noption -> animal_"+cq.getOption(idOption).toLowerCase()+"\noptionExtra -> animal_"+((AudioChallenge)cq).getOptionLangExtra(idOption).toLowerCase());
                String image = "animal_" + ((AudioChallenge) cq).getOptionLangExtra(idOption).toLowerCase().trim();
                return getResources().getIdentifier(image, "drawable", getPackageName());

            } else {
                Log.d(TAG,"getIdImage:\noption -> animal_"+cq.getOption(idOption).toLowerCase()+"\noptionExtra -> animal_"+((AudioChallenge)cq).getOptionLangExtra(idOption).toLowerCase());
                String image = "animal_" + cq.getOption(idOption).toLowerCase().trim();
                return getResources().getIdentifier(image, "drawable", getPackageName());

            }
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public void calculScore() {
        // The current mode is copied into gameMode so the base class's scoring sees it.
        gameMode = Game.currentGame.mode;
        super.calculScore();
    }

    /**
     * Sends each tap on the play button to changePlayerState.
     */
    class PlayButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changePlayerState();
        }

    }
}
