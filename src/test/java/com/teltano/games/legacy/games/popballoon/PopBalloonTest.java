/*
 * Plays the balloon game on its easy level through the PlayFromMenu harness. It polls the sky
 * every 100 ms while only one window is open. Each visible sprite whose centre is inside the sky
 * is handled at most once: its picture is compared with the target picture. The first target is
 * left alone, later targets are tapped and must vanish, and a single non-target is tapped and must
 * stay. The stored result must then count the popped targets in score1 and hold fixed values in
 * its other three scores.
 */
package com.teltano.games.legacy.games.popballoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Pop balloon: played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class PopBalloonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap picture(android.graphics.drawable.Drawable drawable) {
        // Both sprite backgrounds and the target image are expected to be BitmapDrawables; any
        // other drawable makes the cast fail.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void tappedTargetsPopAndCountRight_anotherSymbolWrong_aTargetFlownAwayMissed_theWavesEndTheGame() {
        PlayFromMenu app = new PlayFromMenu(folder.getRoot());
        PopBalloonActivity game = (PopBalloonActivity) app.play("Ballons", "Facile");
        ViewGroup sky = game.findViewById(R.id.popballoon_sky);
        ImageView target = game.findViewById(R.id.popballoon_target);
        // An identity set, so a sprite is handled once however many ticks it stays in view, and
        // views with equal pictures stay distinct.
        Set<View> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        int popped = 0, badTaps = 0, missed = 0;
        // Polling stops once another window opens or after 1200 ticks of 100 ms, which is 120 s.
        for (int tick = 0; tick < 1200 && app.driver.windows().size() == 1; tick++) {
            app.driver.waitFor(100);
            for (int i = 0; i < sky.getChildCount(); i++) {
                View sprite = sky.getChildAt(i);
                // The sprite's centre must lie within the sky's bounds, so sprites still entering
                // or already leaving are skipped for now.
                float x = sprite.getX() + sprite.getWidth() / 2f, y = sprite.getY() + sprite.getHeight() / 2f;
                boolean inSky = x > 0 && y > 0 && x < sky.getWidth() && y < sky.getHeight();
                if (sprite.getVisibility() != View.VISIBLE || !inSky || seen.contains(sprite)) continue;
                // sameAs compares pixels, so a sprite counts as a target when its background
                // bitmap matches the target picture.
                boolean isTarget = picture(sprite.getBackground()).sameAs(picture(target.getDrawable()));
                // Other non-targets after the first wrong tap fall through every branch and are
                // never tapped.
                if (isTarget && missed == 0) {
                    // the first target is left to fly away
                    seen.add(sprite);
                    missed++;
                } else if (isTarget) {
                    seen.add(sprite);
                    sprite.performClick();
                    popped++;
                    app.driver.waitFor(300);
                    // 300 ms after the tap, a popped target is no longer visible.
                    assertNotEquals(View.VISIBLE, sprite.getVisibility());
                } else if (badTaps == 0) {
                    seen.add(sprite);
                    sprite.performClick();
                    badTaps++;
                    app.driver.waitFor(300);
                    // A tap on the wrong symbol leaves the sprite visible.
                    assertEquals(View.VISIBLE, sprite.getVisibility());
                }
            }
        }
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        // 4 waves with at least 2 targets each
        assertTrue(popped >= 7);
        Result result = app.lastResult(Game.POPBALLOON.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // score1 must equal the test's own pop count, so no tap went uncounted or was counted
        // twice.
        assertEquals(popped, result.getScore().getScore1());
        assertEquals(2, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
        assertEquals(1, result.getScore().getScore4());
    }
}
