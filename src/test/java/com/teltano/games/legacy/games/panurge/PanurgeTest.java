/*
 * Plays Panurge through the PlayFromMenu harness by swiping fences across the sheep field.
 * safeFence models the race between a growing fence and a moving sheep. For each region and axis
 * it places candidate fences just beyond the sheep's extent, or between two sheep. It scores each
 * candidate by the area closed off, swipes the best one, and then waits while any fence is still
 * growing. The test checks that the sheep move, fences until the level label reads "3 moutons",
 * then starts three fences on a sheep to use up the lives, and reads the stored result.
 */
package com.teltano.games.legacy.games.panurge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.panurge.activities.PanurgeActivity;
import com.teltano.games.legacy.games.panurge.models.Region;
import com.teltano.games.legacy.games.panurge.models.Sheep;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Panurge: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class PanurgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;
    /**
     * Set by the test once the activity is up; swipe, fenceGrowing and safeFence all read it, so
     * they must not run before that.
     */
    private PanurgeView field;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /** A swipe from the point along one axis: the fence starts there. */
    private void swipe(float x, float y, boolean horizontal) {
        // The drag runs 40 pixels from the start point along the chosen axis; the axis picks
        // whether the fence is horizontal or vertical.
        app.drag(field, new float[]{x, y}, horizontal ? new float[]{x + 40, y} : new float[]{x, y + 40});
    }

    private boolean fenceGrowing() {
        // A region holding a non-null fence is taken to mean a fence is still being built.
        for (Region region : field.getEngine().getRegions()) if (region.getFence() != null) return true;
        return false;
    }

    /**
     * What a careful player does: a fence across a region, far enough from its sheep to be finished
     * before they can reach it, closing the side without sheep (or parting two sheep). False when
     * no such fence can be drawn now.
     */
    private boolean safeFence() {
        // span / 2 / growth is the time the fence takes to cover half a region. Multiplying by
        // sheepSpeed, plus a quarter of a unit of slack, gives the distance a sheep can cover in
        // that time; small / 30 + 8 pads for the sheep's size. For a 960 by 600 field and a region
        // 960 wide, sheepSpeed is 150, growth is 480, and margin is 150 × 1.25 + 20 + 8 = 215.5.
        float small = Math.min(field.getWidth(), field.getHeight());
        float sheepSpeed = small / 4f, growth = Math.max(field.getWidth(), field.getHeight()) / 2f;
        float best = 0;
        float[] fence = null;
        for (Region region : field.getEngine().getRegions()) {
            for (boolean horizontal : new boolean[]{true, false}) {
                // For a horizontal fence, span is the region's width and positions run along y
                // from top to bottom; a vertical fence swaps the axes.
                float span = horizontal ? region.getRight() - region.getLeft() : region.getBottom() - region.getTop();
                float min = horizontal ? region.getTop() : region.getLeft();
                float max = horizontal ? region.getBottom() : region.getRight();
                float margin = sheepSpeed * (span / 2 / growth + 0.25f) + small / 30f + 8;
                // With no sheep, low and high stay at the float extremes, so all three candidates
                // fall outside the region and are rejected.
                float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
                for (Sheep sheep : region.getSheep()) {
                    float at = horizontal ? sheep.getY() : sheep.getX();
                    low = Math.min(low, at);
                    high = Math.max(high, at);
                }
                // Each candidate is {position, score}. The first sits a margin before the lowest
                // sheep and is scored by the sheep-free area up to the region's edge. The second
                // does the same beyond the highest sheep. The third sits midway between exactly
                // two sheep that are more than two margins apart, and is scored span squared.
                float[][] candidates = {{low - margin, (low - margin - min) * span},
                        {high + margin, (max - high - margin) * span},
                        {(low + high) / 2, high - low > 2 * margin && region.getSheep().size() == 2 ? span * span : 0}};
                for (float[] candidate : candidates) {
                    // A candidate must lie more than 2 pixels inside the region and beat every
                    // earlier score, so the highest score across all regions and axes wins.
                    if (candidate[0] > min + 2 && candidate[0] < max - 2 && candidate[1] > best) {
                        best = candidate[1];
                        float middle = horizontal ? (region.getLeft() + region.getRight()) / 2 : (region.getTop() + region.getBottom()) / 2;
                        // The swipe starts 20 pixels before the region's middle so that the
                        // 40-pixel drag is centred there; the third entry flags a horizontal
                        // fence.
                        fence = horizontal ? new float[]{middle - 20, candidate[0], 1} : new float[]{candidate[0], middle - 20, 0};
                    }
                }
            }
        }
        if (fence == null) return false;
        swipe(fence[0], fence[1], fence[2] == 1);
        // Waits up to 40 steps of 50 ms, 2 s in all, for the fence to finish before another is
        // tried.
        for (int i = 0; i < 40 && fenceGrowing(); i++) app.driver.waitFor(50);
        return true;
    }

    @Test
    public void sheepBounce_closingEnoughOfTheFieldPassesTheLevel_sheepHittingFencesCostTheLivesAndEnd() {
        Activity game = app.play("Panurge");
        assertTrue(game instanceof PanurgeActivity);
        field = game.findViewById(R.id.sheepsView);
        SheepEngine engine = field.getEngine();
        // The first level starts with two sheep in its first region; one of them is sampled to
        // prove that the sheep move.
        Sheep sheep = engine.getRegions().get(0).getSheep().get(0);
        assertEquals(2, engine.getRegions().get(0).getSheep().size());
        float x = sheep.getX(), y = sheep.getY();
        app.driver.waitFor(1000);
        assertNotEquals(x + "," + y, sheep.getX() + "," + sheep.getY());
        LinearLayout lives = game.findViewById(R.id.linearJokerLeft);
        TextView space = game.findViewById(R.id.percentContained);
        TextView level = game.findViewById(R.id.levelInfo);
        assertEquals(3, lives.getChildCount());

        // fences close parts of the field; once enough is closed the next level has one more sheep
        for (int i = 0; i < 400 && !level.getText().toString().equals("3 moutons"); i++) {
            // Up to 400 attempts are made; when no safe fence exists right now, the test waits 50
            // ms for the sheep to move on.
            if (!safeFence()) app.driver.waitFor(50);
        }
        assertEquals("3 moutons", level.getText().toString());
        assertTrue(space.getText().toString().endsWith(": 100 %"));
        // Passing the level cost no life, and the new level starts with a third sheep.
        assertEquals(3, lives.getChildCount());
        assertEquals(3, field.getEngine().getRegions().get(0).getSheep().size());

        // a fence started on a sheep is hit at once
        for (int life = 2; life >= 0; life--) {
            // Each round takes the first sheep of the first region and starts a fence at its
            // position, along the axis its heading mostly follows.
            Sheep target = field.getEngine().getRegions().get(0).getSheep().get(0);
            swipe(target.getX(), target.getY(), Math.abs(Math.cos(target.getAngle())) > Math.abs(Math.sin(target.getAngle())));
            app.driver.waitFor(100);
            // Each hit removes one life view, leaving 2, then 1, then 0, which ends the game.
            assertEquals(life, lives.getChildCount());
        }
        // a first game has no earlier record
        String score = app.await("Rejouer");
        // "Ancien record" would only appear if an earlier result existed, and the fresh temporary
        // folder holds none.
        assertFalse(score, score.contains("Ancien record"));
        Result result = app.lastResult(Game.PANURGE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(3, result.getScore().getScore1());
    }
}
