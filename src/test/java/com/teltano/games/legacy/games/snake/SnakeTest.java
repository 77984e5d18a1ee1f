package com.teltano.games.legacy.games.snake;

import static com.teltano.games.legacy.games.colorform.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.stimart.papy.launcher.BitmapSurface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Snake: played from its menu tile through the parameters sheet to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi", shadows = BitmapSurface.class)
public class SnakeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;
    private Activity game;

    @Before
    public void setUp() {
        app = new Player(folder.getRoot());
        BitmapSurface.framesDrawn.set(0);
    }

    private SnakeEngine engine() {
        return (SnakeEngine) field(game, "snakeEngine");
    }

    /** A number of the game's state (the index-th of an array). */
    private int at(String name, int index) {
        Object value = field(engine(), name);
        return value instanceof int[] ? ((int[]) value)[index] : (Integer) value;
    }

    /** Waits (bounded real time) for the game's thread to make the step after the given one. */
    private void stepDone(int before) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (BitmapSurface.framesDrawn.get() <= before) {
            assertTrue("the snake does not move", System.nanoTime() < end);
            Thread.yield();
        }
        app.driver.settle();
    }

    /** The time of one step passes: the snake goes on by a cell. */
    private void step() {
        int before = BitmapSurface.framesDrawn.get();
        app.driver.waitFor(200);
        stepDone(before);
    }

    /** The arrows, in the order of the snake's headings. */
    private static final int[] ARROWS = {R.id.up_button, R.id.right_button, R.id.down_button, R.id.left_button};
    private static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;

    /** The player presses an arrow: the snake turns there and moves by a cell at once. */
    private void press(int heading) {
        int before = BitmapSurface.framesDrawn.get();
        View button = game.findViewById(ARROWS[heading]);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, button.getWidth() / 2f, button.getHeight() / 2f, 0);
            button.dispatchTouchEvent(touch);
            touch.recycle();
        }
        stepDone(before);
    }

    private int heading() {
        return ((SnakeEngine.Heading) field(engine(), "heading")).ordinal();
    }

    /** One move towards the prey (round it when it is behind), away from the walls. */
    private void towardsPrey() {
        int x = at("snakeXs", 0), y = at("snakeYs", 0), dx = at("preyX", 0) - x, dy = at("preyY", 0) - y;
        int heading = heading();
        boolean across = heading == RIGHT || heading == LEFT;
        boolean forward = across ? dx * (heading == RIGHT ? 1 : -1) > 0 : dy * (heading == DOWN ? 1 : -1) > 0;
        if (across && (dy != 0 || !forward)) press(dy < 0 || (dy == 0 && y > 8) ? UP : DOWN);
        else if (!across && (dy == 0 || !forward)) press(dx < 0 || (dx == 0 && x > 10) ? LEFT : RIGHT);
        else step();
    }

    /** Whether the last frame shows something in that cell. */
    private boolean drawn(int x, int y) {
        int block = at("blockSize", 0);
        for (int i = 0; i < block * block; i++) {
            if (Color.alpha(BitmapSurface.lastFrame.getPixel(x * block + i % block, y * block + i / block)) != 0) return true;
        }
        return false;
    }

    @Test
    public void arrowsSteerToThePreys_eatingGrows_aPreyLeftRunsAway_theSnakeItselfOrAWallEndTheGame() {
        game = app.play("Serpent", "Moyen");
        stepDone(0);
        SnakeEngine engine = engine();
        // a prey left 8 s runs away: meanwhile the snake turns round a square of 3 x 3 cells without it
        // (each cell by a press, the clock going on by less than a step between two, so that the snake
        // stops as soon as the prey has run away: the new one may be drawn anywhere on the square)
        circling:
        while (engine.getMissedPreys() == 0) {
            int x = at("snakeXs", 0), y = at("snakeYs", 0), px = at("preyX", 0), py = at("preyY", 0);
            boolean preyAbove = px >= x - 2 && px <= x && py >= y - 2 && py < y;
            for (int turn : preyAbove ? new int[]{DOWN, LEFT, UP, RIGHT} : new int[]{UP, LEFT, DOWN, RIGHT}) {
                for (int cell = 0; cell < 2; cell++) {
                    press(turn);
                    app.driver.waitFor(100);
                    if (engine.getMissedPreys() > 0) break circling;
                }
            }
        }
        assertTrue(app.screen().contains("#money_text_view \"x 0\""));
        while (engine.getEatenPreys() < 2) towardsPrey();
        assertTrue(app.screen().contains("#money_text_view \"x 2\""));
        assertEquals(5, at("snakeLength", 0));
        for (int i = 0; i < 5; i++) assertTrue("segment " + i + " drawn", drawn(at("snakeXs", i), at("snakeYs", i)));
        assertTrue("prey drawn", drawn(at("preyX", 0), at("preyY", 0)));

        // a hook of three turns, on the side without the prey: the head runs into the body
        int heading = heading(), back = (heading + 2) % 4, side = (heading + 1) % 4;
        int[] dx = {0, 1, 0, -1}, dy = {-1, 0, 1, 0};
        int x = at("snakeXs", 0) + dx[side], y = at("snakeYs", 0) + dy[side], px = at("preyX", 0), py = at("preyY", 0);
        if (px == x && py == y || px == x + dx[back] && py == y + dy[back]) side = (heading + 3) % 4;
        press(side);
        press(back);
        press((side + 2) % 4);
        assertFalse(engine.isPlaying);
        assertEquals(at("snakeXs", 4) + "," + at("snakeYs", 4), at("snakeXs", 0) + "," + at("snakeYs", 0));
        app.await("Rejouer");
        Result first = app.lastResult(Game.SNAKE.gameNumber);
        assertTrue(first.getScore().isGameFinished());
        assertEquals("eaten", 2, first.getScore().getScore1());
        assertEquals("missed", 1, first.getScore().getScore2());

        // again: straight on, the wall on the right ends the game
        int before = BitmapSurface.framesDrawn.get();
        app.run("click Rejouer");
        game = app.driver.current();
        stepDone(before);
        while (engine().isPlaying) step();
        assertEquals(20, at("snakeXs", 0));
        app.await("Rejouer");
        Result second = app.lastResult(Game.SNAKE.gameNumber);
        assertNotEquals(first.getId(), second.getId());
        assertEquals(engine().getEatenPreys(), second.getScore().getScore1());
    }
}
