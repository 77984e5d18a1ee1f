/*
 * Plays the Sequence game at its easy letters level from the menu and checks each feedback text
 * and the stored score. The loop reads the newest entries of the window and decides whether the
 * last three form a run. It leaves the first run it sees untapped so that it counts as missed. It
 * taps one non-run once so that it counts as wrong, and it taps every later run. The counts it
 * keeps are then compared with the saved result.
 */
package com.teltano.games.legacy.games.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Sequence: played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SequenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lettersComeOneByOne_tapOnARunIsRight_elsewhereWrong_aMissedRunCounts_theEndEndsTheGame() {
        PlayFromMenu app = new PlayFromMenu(folder.getRoot());
        // The sheet choices pick the easy level and the letters mode.
        SequenceActivity game = (SequenceActivity) app.play("Séquence", "Facile", "Lettres");
        TextView window = game.findViewById(R.id.sequence_window);
        TextView feedback = game.findViewById(R.id.sequence_feedback);
        int right = 0, wrong = 0, missed = 0, shown = 0;
        // The loop stops once the run button is disabled, which the test takes as the end of the
        // game.
        while (game.findViewById(R.id.sequence_run).isEnabled()) {
            // The window lists entries separated by ", ", with the newest last: "C, D, E" splits
            // into three letters.
            String[] last = window.getText().toString().split(", ");
            assertTrue(last[last.length - 1], last[last.length - 1].matches("[A-Z]"));
            shown++;
            // level 1: a run is three letters following each other in the alphabet
            boolean run = last.length == 3 && last[1].charAt(0) == last[0].charAt(0) + 1 && last[2].charAt(0) == last[1].charAt(0) + 1;
            // Only the first run seen is let pass, since missed is then 1; after 2.5 s the game
            // must report the miss.
            if (run && missed == 0) {
                missed++;
                app.driver.waitFor(2500);
                assertEquals("Une suite vous a échappé", feedback.getText().toString());
                continue;
            }
            // Every later run is tapped, but a non-run only while wrong is 0, so wrong ends at 0
            // or 1.
            if (run || wrong == 0) {
                app.run("click sequence_run");
                if (run) right++; else wrong++;
                assertEquals(run ? "Bravo, c'est une suite !" : "Non, ce n'est pas une suite", feedback.getText().toString());
            }
            // the next entry comes by itself
            app.driver.waitFor(2500);
        }
        // Each run tapped or missed took three shown entries: right 2 and missed 1 need shown of
        // at least 9.
        assertTrue(right >= 2 && shown >= 3 * (right + missed));
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.SEQUENCE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(right, result.getScore().getScore1());
        // The second score counts both failures, wrong taps and missed runs.
        assertEquals(wrong + missed, result.getScore().getScore2());
        assertEquals(missed, result.getScore().getScore3());
    }
}
