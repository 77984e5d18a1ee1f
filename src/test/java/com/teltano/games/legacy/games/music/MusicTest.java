/*
 * Plays the music quiz end to end through the shared Player harness, built with the downloaded
 * sounds and resources database. Helpers read the game's private media player by reflection to
 * learn which file is playing, then match answer button texts against that file name after
 * stripping accents, lowercasing and turning spaces into underscores. The first test answers ten
 * questions, steps back and forward between questions, and checks the stored right and wrong
 * counts. The second test replays each mode of the sheet and checks the prefix of the file that
 * plays.
 */
package com.teltano.games.legacy.games.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.games.legacy.games.music.activities.MusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.text.Normalizer;

/**
 * Music: played from its menu tile through the parameters sheet to its score, with the
 * sounds and the resources database of the content download (stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MusicTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;
    private static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

    @Before
    public void setUp() throws IOException {
        // Both tests need the sound files and the resources database, so each test builds a fresh
        // harness with the downloaded content on its own temporary folder before any play call.
        app = new Player(folder.getRoot()).withDownloadedContent();
    }

    @After
    public void tearDown() {
        // Pairs with the per-test harness built in setUp.
        app.stop();
    }

    /** The file the game's player is playing (it must be playing). */
    private static String playing(Activity game) {
        // The private mediaPlayer field is read by reflection and wrapped in its Robolectric
        // shadow, which records the player's state and data source.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) Player.field(game, "mediaPlayer"));
        // The test fails unless playback has started, so a caller never compares against a file
        // that was only set up.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The shadow's data source object keeps the path in its own dataSource field, which is
        // read by reflection as well.
        return (String) Player.field(player.getDataSource(), "dataSource");
    }

    /** Whether the answer names the sound: the files of the pack are named after their titles. */
    private static boolean names(String answer, String file) {
        // For example, the answer "Éléphant rose" becomes "elephant_rose": NFD splits é into e
        // plus a combining mark, \p{M} drops the marks, and lowercasing and underscores give the
        // file-name form.
        String name = Normalizer.normalize(answer, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replace(' ', '_');
        // The underscore before the name means "chat" does not match a file ending in
        // "_achat.wav"; the file must end exactly in _name.wav.
        return file.endsWith("_" + name + ".wav");
    }

    /** The answer button naming (right) or not naming the sound. */
    private static Button answer(Activity game, String sound, boolean right) {
        // Returns the first of the four buttons, in ANSWERS order, whose naming test equals right;
        // with right false, that is the first wrong answer.
        for (int id : ANSWERS) {
            Button button = game.findViewById(id);
            if (names(button.getText().toString(), sound) == right) return button;
        }
        // Reached when no button fits, for example when none of the four names the playing sound.
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer for " + sound);
    }

    private static String options(Activity game) {
        // The four texts are joined with '|' so that two screens of answers can be compared as one
        // string.
        StringBuilder texts = new StringBuilder();
        for (int id : ANSWERS) texts.append(((Button) game.findViewById(id)).getText()).append('|');
        return texts.toString();
    }

    @Test
    public void sounds_aSoundPlays_rightAndWrongCounted_previousAndNextReview_theQuestionsEndTheGame() {
        Activity game = app.play("Musique");
        assertTrue(game instanceof MusicActivity);
        app.await(app.context.getString(R.string.son_question));
        String firstSound = null;
        String firstOptions = null;
        // Question 0 gets a wrong answer and questions 1 to 9 the right one, which gives the 9
        // right and 1 wrong checked at the end.
        for (int question = 0; question < 10; question++) {
            String sound = playing(game);
            assertTrue(sound, sound.contains("audios"));
            if (question == 0) {
                firstSound = sound;
                firstOptions = options(game);
            }
            answer(game, sound, question > 0).performClick();
            // The 1100 ms wait lets the next question come up before the loop reads the playing
            // file again.
            app.run("wait 1100");
            // By now the third question is showing, so its options are captured first; two
            // previous clicks lead back to question one, and two next clicks return to the third.
            if (question == 1) {
                // back to the first question: its sound and its answers again; then on to the third
                String third = options(game);
                app.run("click buttonPrevious", "click buttonPrevious");
                assertEquals(firstSound, playing(game));
                assertEquals(firstOptions, options(game));
                app.run("click buttonNext", "click buttonNext");
                assertEquals(third, options(game));
            }
        }
        // The score screen is up once the replay label appears; the stored result then holds the
        // right answers in score1 and the wrong answer in score2.
        String score = app.await(app.context.getString(R.string.replay));
        assertTrue(score, score.contains("Jeanne"));
        Score result = app.lastResult(Game.MUSIC.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        assertEquals(9, result.getScore1());
        assertEquals(1, result.getScore2());
    }

    @Test
    public void eachModeOfTheSheet_loadsItsSoundsFromTheResourcesDatabase() {
        // Each row holds the sheet tab, the file-name prefix its sounds must carry, and the
        // question text the game shows.
        String[][] modes = {
                {"Sons", "son_", app.context.getString(R.string.son_question)},
                {"Animaux", "animal_", app.context.getString(R.string.animal_question)},
                {"Instruments", "instrument_", app.context.getString(R.string.instrument_question)}};
        app.play("Musique", modes[0][0]);
        for (String[] mode : modes) {
            // The first mode is chosen through play; each later mode reopens the sheet from its
            // Musique tile, picks its tab and presses play.
            if (mode != modes[0]) app.run("click Musique", "click " + mode[0], "click play_button");
            Activity game = app.driver.current();
            app.await(mode[2]);
            String sound = playing(game);
            // Only the file name after the last slash is checked, so a path ending in
            // /animal_chat.wav passes for the animal_ prefix.
            assertTrue(sound, sound.substring(sound.lastIndexOf('/') + 1).startsWith(mode[1]));
            // isShown proves that the right answer is on a visible button, not just present in the
            // layout.
            assertTrue(answer(game, sound, true).isShown());
            if (mode[1].equals("animal_")) {
                // the answers show the animals' pictures
                ImageView[][] pictures = (ImageView[][]) Player.field(game, "ivOptionsPlayer");
                for (ImageView picture : pictures[0]) assertNotNull(picture.getDrawable());
            }
            // Back and then Quitter leave the game, so the next round can click the Musique tile
            // again.
            app.run("back", "click Quitter");
        }
    }
}
