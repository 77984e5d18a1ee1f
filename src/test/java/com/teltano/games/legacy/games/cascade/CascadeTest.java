/*
 * Plays three rounds of Cascade at easy level. It compares each position's previous icon in the
 * left grid's adapter with the right grid's icon to find the differences, taps the chosen
 * positions, validates, and checks the message and the corrections. Round 1 leaves the first
 * difference unmarked and marks one unchanged icon, so both kinds of error reach the final score.
 */
package com.teltano.games.legacy.games.cascade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;
import com.teltano.games.legacy.games.cascade.utils.ListAdapterLeft;
import com.teltano.games.legacy.games.cascade.utils.MyImageView;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Cascade: played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CascadeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void markedChangedIconsAreRight_aMarkedSameIconWrong_checkingShowsTheCorrections() {
        PlayFromMenu app = new PlayFromMenu(folder.getRoot());
        CascadeActivity game = (CascadeActivity) app.play("Cascade", "Facile");
        GridView left = game.findViewById(R.id.cascade_grid_left);
        GridView model = game.findViewById(R.id.cascade_grid_right);
        // These totals, summed over the three rounds, are what the stored score is checked
        // against.
        int right = 0, missed = 0;
        for (int round = 1; round <= 3; round++) {
            assertTrue(app.screen().contains("Manche " + round + " / 3"));
            ListAdapterLeft shown = (ListAdapterLeft) left.getAdapter();
            List<Integer> changed = new ArrayList<>();
            int same = -1;
            for (int i = 0; i < model.getCount(); i++) {
                // Positions where the two grids differ are the differences; the first position
                // that matches is kept for round 1's wrong mark.
                if (shown.getPreviousIcon(i) != (Integer) model.getItemAtPosition(i)) changed.add(i);
                else if (same < 0) same = i;
            }
            // Each round must have at least one difference.
            assertFalse(changed.isEmpty());
            // round 1: one difference left unmarked and an unchanged icon marked
            List<Integer> marked = new ArrayList<>(round == 1 ? changed.subList(1, changed.size()) : changed);
            if (round == 1) marked.add(same);
            for (int i : marked) {
                app.tap(left.getChildAt(i));
                app.driver.waitFor(200);
            }
            // A marked icon shows the white square.
            for (int i : marked) assertEquals(R.drawable.cascade_white_square, shown.getPreviousIcon(i));

            app.run("click cascade_validate");
            // Only marked differences count as found: all but one in round 1, and all of them
            // afterwards.
            int found = round == 1 ? changed.size() - 1 : changed.size();
            right += found;
            missed += changed.size() - found;
            assertTrue(app.screen(), app.screen().contains(found + " différence(s) trouvée(s) sur " + changed.size()));
            for (int i : changed) {
                boolean wasMarked = marked.contains(i);
                // After validation, marked differences show the model's icon, while unmarked ones
                // keep their differing icon and are flagged red.
                assertEquals(wasMarked, shown.getPreviousIcon(i) == (Integer) model.getItemAtPosition(i));
                assertEquals(!wasMarked, ((MyImageView) left.getChildAt(i)).red);
            }
            // The unchanged icon marked in round 1 is flagged red as well.
            if (round == 1) assertTrue(((MyImageView) left.getChildAt(same)).red);
            // The clock moves on 3 s for the next round.
            app.driver.waitFor(3000);
        }
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.CASCADE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(right, result.getScore().getScore1());
        // score2 is the missed differences plus 1 for the one unchanged icon marked in round 1.
        assertEquals(1 + missed, result.getScore().getScore2());
    }
}
