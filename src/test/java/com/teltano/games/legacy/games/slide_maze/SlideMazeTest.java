/*
 * Plays the slide maze game in its Zen and accuracy modes by swiping on the maze view. The test
 * keeps its own model of sliding on ice to predict moves. slide works out where one slide ends on
 * the maze's cell grid. pathTo runs a breadth-first search over those slide ends, starting from
 * the piece. move swipes, checks that the piece stopped where slide predicted, then waits out the
 * animation. Each test must assign game before maze(), pathTo or move are used, because they read
 * the maze through the activity's private field.
 */
package com.teltano.games.legacy.games.slide_maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.core.util.Pair;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze.CellContent;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze.Direction;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Slide maze: played from its menu tile to its score, in both modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SlideMazeTest {

    /**
     * Indexed by Direction ordinal, each entry is {dx, dy} with y growing downward, so this table
     * relies on Direction declaring UP, LEFT, RIGHT, DOWN in that order.
     */
    private static final int[][] STEP = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}}; // UP, LEFT, RIGHT, DOWN

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;
    /**
     * Set by each test from what app.play returns.
     */
    private SlideMazeActivity game;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    private SlideMaze maze() {
        // Reads the activity's private maze by reflection, so it reflects the live state after
        // every swipe.
        return ReflectionHelpers.getField(game, "maze");
    }

    /** Where the piece stops on ice: before an obstacle or the edge, or on a trap; null if it can't move. */
    private static Pair<Integer, Integer> slide(CellContent[][] cells, Pair<Integer, Integer> from, Direction direction) {
        // Pairs hold (column, row), while the grid is indexed [row][column].
        int[] d = STEP[direction.ordinal()];
        int c = from.first, r = from.second;
        // The piece advances while the next cell is on the grid and not an obstacle: from column 2
        // moving right on a clear row of width 5, it stops at column 4.
        while (r + d[1] >= 0 && r + d[1] < cells.length && c + d[0] >= 0 && c + d[0] < cells[0].length
                && cells[r + d[1]][c + d[0]] != CellContent.OBSTACLE) {
            c += d[0];
            r += d[1];
            // A trap stops the slide on the trap itself, not before it.
            if (cells[r][c] == CellContent.DEATH_TRAP) break;
        }
        // Null means the very first cell was blocked, so the swipe would not move the piece.
        return c == from.first && r == from.second ? null : new Pair<>(c, r);
    }

    /** The shortest slides from the piece to a cell of that kind (passing no trap nor goal), or null. */
    private List<Direction> pathTo(CellContent kind) {
        CellContent[][] cells = maze().getMazeByCells();
        Map<Pair<Integer, Integer>, List<Direction>> paths = new HashMap<>();
        ArrayDeque<Pair<Integer, Integer>> queue = new ArrayDeque<>();
        // The map holds the slides that reach each cell and also serves as the visited set.
        paths.put(maze().getPlayerPos(), new ArrayList<>());
        queue.add(maze().getPlayerPos());
        while (!queue.isEmpty()) {
            Pair<Integer, Integer> at = queue.poll();
            for (Direction direction : Direction.values()) {
                Pair<Integer, Integer> next = slide(cells, at, direction);
                // Cells already reached are skipped, so with breadth-first order each stored path
                // has the fewest slides.
                if (next == null || paths.containsKey(next)) continue;
                List<Direction> path = new ArrayList<>(paths.get(at));
                path.add(direction);
                // The search returns on the first landing of the wanted kind, which is therefore a
                // shortest path.
                if (cells[next.second][next.first] == kind) return path;
                paths.put(next, path);
                // The search only goes on from empty or start cells, so no path passes through a
                // trap, a goal or any other kind of cell.
                if (cells[next.second][next.first] == CellContent.EMPTY || cells[next.second][next.first] == CellContent.START) queue.add(next);
            }
        }
        return null;
    }

    /** One move, a swipe on the maze: the piece slides until the ice stops it. */
    private void move(Direction direction) {
        // The prediction is taken before the swipe, while the position is still the starting one.
        Pair<Integer, Integer> expected = slide(maze().getMazeByCells(), maze().getPlayerPos(), direction);
        SlideMazeView view = game.findViewById(R.id.slide_maze_view);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] d = STEP[direction.ordinal()];
        // The drag starts at the view's centre and moves 80 then 160 px in the direction, long
        // enough to count as a swipe.
        app.drag(view, new float[]{x, y}, new float[]{x + 80 * d[0], y + 80 * d[1]}, new float[]{x + 160 * d[0], y + 160 * d[1]});
        assertEquals(expected, maze().getPlayerPos());
        // Waits at most 100 × 50 ms = 5 s for the animation to end, so the next swipe is not made
        // mid-slide.
        for (int i = 0; i < 100 && view.isAnimating(); i++) app.driver.waitFor(50);
    }

    private void play(List<Direction> path) {
        for (Direction direction : path) move(direction);
    }

    @Test
    public void zen_eachSwipeSlidesThePieceUntilBlocked_reachingTheGoalPassesEachMaze() {
        game = (SlideMazeActivity) app.play("Labyrinthe", "Facile", "Zen");
        for (int round = 1; round <= 5; round++) {
            assertTrue(app.screen(), app.screen().contains("Manche " + round + " / 5"));
            // In Zen every maze is simply solved along the shortest route to the goal.
            play(pathTo(CellContent.GOAL));
            assertTrue(app.screen().contains("Bravo, vous êtes arrivé !"));
            app.driver.waitFor(1500);
        }
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.SLIDE_MAZE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(5, result.getScore().getScore1());
        assertEquals(0, result.getScore().getScore2());
    }

    @Test
    public void accuracy_trapLosesTheMaze_movesAreCountedAgainstTheFewest_spendingThemLosesIt() {
        game = (SlideMazeActivity) app.play("Labyrinthe", "Difficile", "Précision");
        boolean trapped = false, spent = false;
        for (int round = 1; round <= 5; round++) {
            // The move budget comes from the maze each round and shows on screen as "Coups : used
            // / fewest".
            int fewest = maze().getNbMinimalMoves();
            String info = app.screen();
            assertTrue(info, info.contains("Coups : 0 / " + fewest));
            List<Direction> toTrap = pathTo(CellContent.DEATH_TRAP);
            // A trap is taken only once, and only when it can be reached within the budget.
            if (!trapped && toTrap != null && toTrap.size() <= fewest) {
                play(toTrap);
                assertTrue(app.screen().contains("Attention au piège !"));
                trapped = true;
            } else if (!spent) {
                // moves that neither reach the goal nor fall in a trap, until none is left
                for (int i = 0; i < fewest; i++) {
                    assertTrue(app.screen().contains("Coups : " + i + " / " + fewest));
                    for (Direction direction : Direction.values()) {
                        Pair<Integer, Integer> next = slide(maze().getMazeByCells(), maze().getPlayerPos(), direction);
                        CellContent cell = next == null ? null : maze().getMazeByCells()[next.second][next.first];
                        if (next != null && cell != CellContent.GOAL && cell != CellContent.DEATH_TRAP) {
                            move(direction);
                            break;
                        }
                    }
                }
                assertTrue(app.screen().contains("Dommage, plus de coups disponibles"));
                spent = true;
            } else {
                play(pathTo(CellContent.GOAL));
                assertTrue(app.screen().contains("Bravo, vous êtes arrivé !"));
            }
            app.driver.waitFor(1500);
        }
        // The five rounds must include both ways of losing.
        assertTrue(trapped && spent);
        app.await("Rejouer");
        Result result = app.lastResult(Game.SLIDE_MAZE.gameNumber);
        // Two mazes are lost, one to the trap and one to the spent moves, leaving three reached
        // goals.
        assertEquals(3, result.getScore().getScore1());
        assertEquals(2, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore4());
    }
}
