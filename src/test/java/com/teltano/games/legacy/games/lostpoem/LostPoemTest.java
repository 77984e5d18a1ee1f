/*
 * Plays the lost-poem game at easy level: it picks a poem from the chooser, clicks a misplaced
 * word once, and then clicks each missing word in order. After each step it counts the markers in
 * the poem text, and at the end it checks the restored line and the stored score of three right,
 * one wrong and the poem's key.
 */
package com.teltano.games.legacy.games.lostpoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.lostpoem.activities.ChoosePoemActivity;
import com.teltano.games.legacy.games.lostpoem.activities.PoemActivity;
import com.teltano.games.legacy.games.lostpoem.models.LostText;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Lost poem: played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class LostPoemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int count(String text, String part) {
        // Pattern.quote is needed because "[ ? ]" holds regex characters, and limit -1 keeps
        // trailing empty parts. "a_____b_____" splits into 3 parts, which gives 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void chosenPoem_rightWordsRestoreIt_anotherWordIsWrong_theRestoredPoemEndsTheGame() {
        PlayFromMenu app = new PlayFromMenu(folder.getRoot());
        // At easy level, Play opens the poem chooser rather than the poem itself.
        assertTrue(app.play("Poème perdu", "Facile") instanceof ChoosePoemActivity);
        // The chooser opens the poem screen, and the waits let it settle before it is read.
        app.tap(app.driver.find("Le Corbeau et le Renard", false));
        app.driver.waitFor(200);
        app.driver.settle();
        PoemActivity game = (PoemActivity) app.driver.current();
        TextView poem = game.findViewById(R.id.lostpoem_text);
        assertTrue(poem.getText().toString(), poem.getText().toString().startsWith("Maître "));

        // The missing words are taken from LostText's selected text, which the poem screen is
        // showing.
        List<String> missing = LostText.getSelectedText().getMissingWords();
        assertEquals(3, missing.size());
        // a word that does not go in the marked place
        app.run("click " + missing.get(1));
        for (int found = 0; found < missing.size(); found++) {
            String shown = poem.getText().toString();
            // Exactly one "[ ? ]" marks the current gap, and the blanks left are missing - found -
            // 1.
            assertEquals(shown, 1, count(shown, "[ ? ]"));
            assertEquals(shown, missing.size() - found - 1, count(shown, "_____"));
            // The word's view is found before its click so that it can be checked as disabled
            // afterwards.
            View word = app.driver.find(missing.get(found), true);
            app.run("click " + missing.get(found));
            assertTrue(!word.isEnabled());
        }
        String restored = poem.getText().toString();
        // No markers or blanks remain once all the words are placed.
        assertEquals(0, count(restored, "[ ? ]") + count(restored, "_____"));
        assertTrue(restored, restored.contains("Maître Corbeau, sur un arbre perché,"));
        // The clock moves on 1200 ms before the score screen is awaited.
        app.driver.waitFor(1200);
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.LOST_POEM.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // Three right words, one wrong click, and "corbeau" as extra data.
        assertEquals(3, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals("corbeau", result.getScore().getExtraData());
    }
}
