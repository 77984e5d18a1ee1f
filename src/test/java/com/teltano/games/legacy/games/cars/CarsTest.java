/*
 * Plays three rounds of the Cars puzzle at easy level. The test reads the parking view's private
 * vehicle and wall lists through reflection and renders them as a 36-character board string. It
 * then finds that board, preceded by the displayed best move count, at the start of a line in the
 * raw puzzle file, and replays that line's solution by dragging one vehicle per step. Round 1 adds
 * one move and its undo; at the end it checks the stored rounds, moves, best total and points.
 */
package com.teltano.games.legacy.games.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Cars: played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CarsTest {

    /**
     * The board is 6 by 6, and square (row, col) sits at index row * 6 + col of the board string.
     */
    private static final int SIZE = 6;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;
    /**
     * This is set in the test before board() or play() is called; both read their state from it.
     */
    private View parking;

    private List<Vehicle> vehicles() {
        return ReflectionHelpers.getField(parking, "vehicles");
    }

    /** The parking as shown: 'o' free, 'x' wall, else the letter of the vehicle on the square. */
    private String board() {
        // For example, a vertical vehicle of length 2 at row 1, col 3 fills indices 9 and 15.
        char[] board = new char[SIZE * SIZE];
        java.util.Arrays.fill(board, 'o');
        List<Position> walls = ReflectionHelpers.getField(parking, "walls");
        for (Position w : walls) board[w.getRow() * SIZE + w.getCol()] = 'x';
        for (Vehicle v : vehicles())
            for (int i = 0; i < v.getLength(); i++)
                board[(v.getRow() + (v.isHorizontal() ? 0 : i)) * SIZE + v.getCol() + (v.isHorizontal() ? i : 0)] = v.getId();
        return new String(board);
    }

    /** Drags the vehicle that moves from this board to the next one along its axis. */
    private void play(String next) {
        // The cell size is the smaller side divided by 6.6; a 660 px side gives cells of 100 px.
        float cell = Math.min(parking.getWidth(), parking.getHeight()) / (SIZE + 0.6f);
        // The 6 by 6 grid is centred in the view, so the leftover width and height are split
        // equally on both sides.
        float left = (parking.getWidth() - cell * SIZE) / 2, top = (parking.getHeight() - cell * SIZE) / 2;
        for (Vehicle v : vehicles()) {
            // indexOf finds the vehicle's first (top or left) square in the next board, which is
            // then compared with its current column or row. A horizontal vehicle at col 1 found at
            // index 15 (row 2, col 3) has a shift of 2.
            int at = next.indexOf(v.getId());
            int shift = v.isHorizontal() ? at % SIZE - v.getCol() : at / SIZE - v.getRow();
            // Only the first vehicle whose position changes is dragged, so each solution step must
            // move exactly one vehicle.
            if (shift == 0) continue;
            // The drag starts at the centre of the vehicle's first square.
            float x = left + (v.getCol() + 0.5f) * cell, y = top + (v.getRow() + 0.5f) * cell;
            float dx = v.isHorizontal() ? shift * cell : 0, dy = v.isHorizontal() ? 0 : shift * cell;
            // The finger goes through the midpoint to the target, moving shift cells along the
            // vehicle's axis only.
            app.drag(parking, new float[]{x, y}, new float[]{x + dx / 2, y + dy / 2}, new float[]{x + dx, y + dy});
            // After the drag, the whole board must match the next step exactly.
            assertEquals(next, board());
            return;
        }
        throw new AssertionError("no vehicle moves to " + next);
    }

    @Test
    public void vehiclesSlideAlongTheirAxis_targetAtTheExitSolvesIt_movesCountedAgainstTheBest() {
        app = new PlayFromMenu(folder.getRoot());
        CarsActivity game = (CarsActivity) app.play("Voitures", "Facile");
        parking = game.findViewById(R.id.cars_parking);
        TextView moves = game.findViewById(R.id.cars_moves);
        // The "\A" delimiter reads the whole file as one token. A leading "\n" is prepended so
        // that the first line also matches the "\n"-prefixed search.
        String file = "\n" + new java.util.Scanner(game.getResources().openRawResource(R.raw.cars_puzzles), "UTF-8").useDelimiter("\\A").next();
        int totalMoves = 0, totalBest = 0, points = 0;
        for (int round = 1; round <= 3; round++) {
            assertTrue(app.screen().contains("Manche " + round + " / 3"));
            // This keeps only the digits of "(meilleur : N)" from the moves label.
            int best = Integer.parseInt(moves.getText().toString().replaceAll(".*meilleur : (\\d+)\\).*", "$1"));
            // the parking is the first board of a line of the puzzle file, with that line's best
            // and its solution's boards
            String line = "\n" + best + " " + board() + "|";
            // On failure the message shows the board that was not found.
            assertTrue(board(), file.contains(line));
            // After the line's "\n", token 0 is the best count and token 1 the boards joined by
            // "|". solution[0] is the current board, and each later element is the next step.
            String[] solution = file.substring(file.indexOf(line) + 1).split("\\s+")[1].split("\\|");
            int count = 0;
            if (round == 1) {
                // the first move of the solution and back: two moves off the shortest way, counted too
                play(solution[1]);
                // After the first move, the counter shows 1 against the unchanged best.
                assertEquals("Coups : 1 (meilleur : " + best + ")", moves.getText().toString());
                play(solution[0]);
                // Both detour moves count toward the round total.
                count += 2;
            }
            // The loop starts at 1 because solution[0] is the starting board.
            for (int step = 1; step < solution.length; step++) {
                play(solution[step]);
                count++;
            }
            assertEquals("Sortie en " + count + " coups (meilleur : " + best + ") !", moves.getText().toString());
            totalMoves += count;
            totalBest += best;
            // Points are 100 * best / max(best, count), rounded. Best 8 in 10 moves gives 80; a
            // count at or below best gives 100.
            points += Math.round(100f * best / Math.max(best, count));
            // The clock moves on 1800 ms so the next round can load.
            app.driver.waitFor(1800);
        }
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.CARS.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // score1 holds the three rounds, score3 the total moves, score4 the total of the bests,
        // and score5 the summed points.
        assertEquals(3, result.getScore().getScore1());
        assertEquals(totalMoves, result.getScore().getScore3());
        assertEquals(totalBest, result.getScore().getScore4());
        assertEquals(points, result.getScore().getScore5());
    }
}
