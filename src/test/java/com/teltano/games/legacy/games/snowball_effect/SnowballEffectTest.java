/*
 * Plays the snowball effect game over five rounds of three snowmen. Each snowman is a FrameLayout
 * whose second child is a TextView showing an arrow. The test finds the snowmen by walking the
 * view tree and follows their chain of throws to pick the one whose throw reaches all three, which
 * it taps. In the first round that has another snowman, it taps a wrong one first. It adds up
 * right and wrong hits and the rounds won without a wrong try, then compares them with the stored
 * score.
 */
package com.teltano.games.legacy.games.snowball_effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Snowball effect: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SnowballEffectTest {

    /**
     * The i-th arrow character pairs with the i-th {dx, dy} of STEPS, counted in snowman widths
     * with y growing downward.
     */
    private static final String ARROWS = "\u2191\u2193\u2190\u2192\u2196\u2199\u2197\u2198";
    private static final int[][] STEPS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /** The snowmen on screen: a snowman with the arrow of its throw. */
    private static List<View> snowmen(Activity game) {
        List<View> snowmen = new ArrayList<>();
        // The search starts from the activity's content root.
        ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
        collect(root, snowmen);
        return snowmen;
    }

    private static void collect(ViewGroup group, List<View> snowmen) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching FrameLayout is taken whole and not searched further, and hidden ones are
            // ignored; any other group is searched recursively.
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() == 2
                    && ((FrameLayout) child).getChildAt(1) instanceof TextView && child.isShown()
                    && ARROWS.contains(((TextView) ((FrameLayout) child).getChildAt(1)).getText())) {
                snowmen.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, snowmen);
            }
        }
    }

    /** How many snowmen a throw of the first one reaches, each hit one throwing in turn. */
    private static int reached(List<View> snowmen, View first) {
        List<View> hit = new ArrayList<>();
        View thrower = first;
        // The walk stops when a throw hits nobody or comes back to a snowman already hit, so it
        // always ends.
        while (thrower != null && !hit.contains(thrower)) {
            hit.add(thrower);
            int[] step = STEPS[ARROWS.indexOf(((TextView) ((FrameLayout) thrower).getChildAt(1)).getText().toString())];
            View next = null;
            // The thrower's width is used as one grid cell for rounding the offsets.
            int best = Integer.MAX_VALUE, size = thrower.getWidth();
            for (View other : snowmen) {
                // An offset of 200 px with a width of 100 gives dx 2.
                int dx = Math.round((other.getLeft() - thrower.getLeft()) / (float) size);
                int dy = Math.round((other.getTop() - thrower.getTop()) / (float) size);
                // k is the number of steps along the throw, and both offsets must fit it. With
                // step {1, 1}, dx 2 and dy 2 give k 2, while dx 2 and dy 1 do not match. The
                // smallest k, the nearest snowman, is the one hit.
                int k = step[0] != 0 ? dx / step[0] : dy / step[1];
                if (other != thrower && k > 0 && dx == k * step[0] && dy == k * step[1] && k < best) {
                    best = k;
                    next = other;
                }
            }
            thrower = next;
        }
        // The count includes the first thrower, so 3 means the chain reaches every snowman.
        return hit.size();
    }

    @Test
    public void tapTheSnowmanStartingTheChain_rightElseWrong_roundsEndTheGame() {
        Activity game = app.play("Effet boule de neige");
        assertTrue(game instanceof SnowballEffectActivity);
        int right = 0, wrong = 0, snowmenBuilt = 0;
        boolean triedWrong = false;
        for (int round = 1; round <= 5; round++) {
            List<View> snowmen = snowmen(game);
            assertEquals(3, snowmen.size());
            View start = null, other = null;
            for (View snowman : snowmen) {
                // start is a snowman whose chain reaches all three; other is any snowman whose
                // chain does not.
                if (reached(snowmen, snowman) == 3) start = snowman; else other = snowman;
            }
            assertTrue(start != null);
            if (!triedWrong && other != null) {
                // a wrong first try counts (a retry is free), then the right one ends the round
                triedWrong = true;
                int hits = reached(snowmen, other);
                // The expected scoring of a wrong try: its hits count as right and the snowmen it
                // misses as wrong, so 1 hit adds 1 right and 2 wrong.
                right += hits;
                wrong += 3 - hits;
                app.tap(other);
                // the snowmen can be tapped again once the throws have flown (their lengths are drawn)
                for (int t = 0; t < 300 && !start.isEnabled(); t++) app.driver.waitFor(100);
                assertTrue(start.isEnabled());
                assertEquals(3, snowmen(game).size());
            } else {
                // A round won at the first try adds three right and one built snowman.
                right += 3;
                snowmenBuilt++;
            }
            app.tap(start);
            if (round < 5) {
                // the next round comes 5.5 s after the last throw, and the chain's length is drawn
                for (int t = 0; t < 300 && start.isShown(); t++) app.driver.waitFor(100);
                assertFalse(start.isShown());
                app.driver.waitFor(1000);
            } else {
                // After the last round, the test waits a fixed time before awaiting the score.
                app.driver.waitFor(5000);
            }
            // The counter shows the number of built snowmen as "N x".
            if (round < 5) assertEquals(snowmenBuilt + " x", ((TextView) game.findViewById(
                    com.teltano.games.R.id.nb_snowmen_text_view)).getText().toString());
        }
        assertTrue(triedWrong);
        app.await("Rejouer");
        Result result = app.lastResult(Game.SNOWBALL_EFFECT.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // The stored scores must equal the right, wrong and built counts kept by the test.
        assertEquals(right, result.getScore().getScore1());
        assertEquals(wrong, result.getScore().getScore2());
        assertEquals(snowmenBuilt, result.getScore().getScore3());
    }
}
