/*
 * Robolectric test that plays hard Whack-a-mole from the menu. It polls the eight holes 240 times,
 * 200 ms of simulated time apart, tapping each hole according to the picture it shows, then reads
 * the six score counters of the stored Result. Classic moles are hit except one left alone on
 * purpose, helmet moles are tapped whenever seen, and only the first peaceful mole is tapped.
 */
package com.teltano.games.legacy.games.whackamole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** Whack-a-mole: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class WhackAMoleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /**
     * Compares constant states, which match when the hole shows the same resource image even
     * though getDrawable builds a new Drawable; an empty hole never matches.
     */
    private static boolean shows(Activity game, ImageView hole, int picture) {
        Drawable shown = hole.getDrawable();
        return shown != null && shown.getConstantState() == game.getDrawable(picture).getConstantState();
    }

    @Test
    public void hardLevel_hitMolesAndHelmetMolesTwice_leavePeacefulOnes_missesCount_theTimeEndsTheGame() {
        Activity game = app.play("Taupes", "Difficile");
        assertTrue(game instanceof WhackAMoleActivity);
        GridLayout grid = game.findViewById(R.id.whackamole_grid);
        assertEquals(8, grid.getChildCount());
        // -1 means no mole has been picked to skip yet, a hole index means that hole's mole is
        // being left alone, and -2 means it was seen going back unhit.
        int skipped = -1;
        boolean seenSkipped = false, tappedPeaceful = false, sawHelmet = false;
        // Holes whose helmet mole was tapped once; a classic picture there next is not picked to
        // skip, so it gets a second tap.
        Set<Integer> helmetsTappedOnce = new HashSet<>();
        // the player looks at the holes five times a second for the 45 s of the game
        for (int look = 0; look < 240; look++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView hole = (ImageView) grid.getChildAt(i);
                if (shows(game, hole, R.drawable.moleclassic)) {
                    // The first classic mole not on a once-tapped helmet hole becomes the one left
                    // alone.
                    if (skipped == -1 && !helmetsTappedOnce.contains(i)) skipped = i;
                    if (skipped != i) app.tap(hole);
                    // Records that the skipped mole was actually seen up.
                    seenSkipped |= skipped == i;
                    helmetsTappedOnce.remove(i);
                } else if (shows(game, hole, R.drawable.molehelmet)) {
                    sawHelmet = true;
                    app.tap(hole);
                    helmetsTappedOnce.add(i);
                } else if (shows(game, hole, R.drawable.molepeaceful) && !tappedPeaceful) {
                    tappedPeaceful = true;
                    app.tap(hole);
                } else if (skipped == i && seenSkipped && shows(game, hole, R.drawable.mole_hole)) {
                    skipped = -2;
                }
            }
            app.driver.waitFor(200);
        }
        // All three cases must have happened for the score checks below to hold.
        assertTrue(sawHelmet && tappedPeaceful && skipped == -2);
        app.await("Rejouer");
        // The last result stored for the game, read once the score screen is up.
        Score score = app.lastResult(Game.WHACKAMOLE.gameNumber).getScore();
        assertTrue(score.isGameFinished());
        assertTrue(score.getScore1() > 20);
        assertEquals(2, score.getScore2());
        assertTrue(score.getScore3() > 0);
        assertTrue(score.getScore4() > 0);
        assertEquals(1, score.getScore5());
        assertEquals(1, score.getScore6());
    }
}
