/*
 * Runs a series of sliding-vehicle puzzles. initialize reads the puzzle resource, keeps those
 * whose optimal move count lies within the level's bounds, shuffles them and plays them in list
 * order. ParkingView reports each drag to onVehicleMoved, which updates the vehicle and the
 * counters and calls puzzleDone once the target car reaches the right edge. After a delay,
 * puzzleDone either ends the game or loads the next puzzle. showHint rebuilds the board as a
 * character grid and looks it up among the stored solution states; hints are counted as wrong
 * answers in the score.
 */
package com.teltano.games.legacy.games.cars;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/**
 * CARS: slide the cars and trucks of a parking along their rows or columns to free the way of the red
 * car to the exit, in as few moves as possible. A game is a few parkings of the level (raw
 * cars_puzzles: one per line, "moves board|solution boards... states"). A hint shows the next move
 * of a shortest solution.
 */
public class CarsActivity extends GameActivity {
    private static final String TAG = "CarsActivity";

    /**
     * Public and static; ParkingView reads it for its grid, so both use a 6 x 6 parking.
     */
    public static int parkingSize = 6;

    private ParkingView parkingView;
    private TextView movesTextView;
    private Button hintButton;
    private final ArrayList<ParserDatabase.BoardData> puzzles = new ArrayList<>();
    private ParserDatabase.BoardData currentPuzzle;
    private ArrayList<Vehicle> vehicles;
    private ArrayList<Position> walls;
    /**
     * nbMovesInPuzzle restarts for each puzzle; the others add up over the whole game and feed
     * calculScore.
     */
    private int nbMovesInPuzzle, nbMovesTotal, nbOptimalTotal, nbHints, nbPoints;
    private boolean puzzleSolved;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parent's onCreate has set doFinish, no layout is built.
        if (doFinish) return;
        setContentView(R.layout.game_cars_layout);

        parkingView = findViewById(R.id.cars_parking);
        movesTextView = findViewById(R.id.cars_moves);
        hintButton = findViewById(R.id.cars_hint);

        initialize();
    }

    @Override
    protected void initialize() {
        gameMode = Game.currentGame.mode;
        // Levels start at 1, while the arrays of move bounds start at index 0.
        int level = Game.currentGame.level - 1;
        int minMoves = Tools.intResourceArray(this, R.string.cars_min_moves)[level];
        int maxMoves = Tools.intResourceArray(this, R.string.cars_max_moves)[level];

        ArrayList<ParserDatabase.BoardData> all;
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.cars_puzzles), "UTF-8");
        // The scanner is closed in finally even when parsing throws.
        try {
            all = new ParserDatabase().parseFileData2(scanner);
        } finally {
            scanner.close();
        }
        for (ParserDatabase.BoardData data : all) {
            // Both bounds are inclusive.
            if (data.getNbOfMoves() >= minMoves && data.getNbOfMoves() <= maxMoves) puzzles.add(data);
        }
        Collections.shuffle(puzzles);
        // At most the configured number of puzzles, fewer when fewer match; at least one must
        // match, since the first is read just below.
        nbChallenges = Math.min(getResources().getInteger(R.integer.cars_nb_puzzles), puzzles.size());

        parkingView.setOnMoveListener(this::onVehicleMoved);
        hintButton.setOnClickListener(v -> showHint());

        startGame();
        // The first puzzle is index 0; later rounds read currentChallengeRound - 1 after
        // nextRoundGame, walking the shuffled list in order.
        currentPuzzle = puzzles.get(0);
        loadParking();
    }

    /** (Re)places the vehicles of the current puzzle. */
    private void loadParking() {
        vehicles = currentPuzzle.getVehiclesArray();
        walls = currentPuzzle.getFixObstacle();
        puzzleSolved = false;
        parkingView.setParking(vehicles, walls);
        parkingView.setPlayEnabled(true);
        hintButton.setEnabled(true);
        updateMoves();
    }

    private void updateMoves() {
        // Shows the moves made so far against the optimal count.
        movesTextView.setText(getString(R.string.cars_moves, nbMovesInPuzzle, currentPuzzle.getNbOfMoves()));
    }

    private void onVehicleMoved(Vehicle vehicle, int row, int col) {
        // Moves that arrive after a solve or after the game ended are ignored.
        if (puzzleSolved || isGameOver) return;
        vehicle.setPosition(row, col);
        nbMovesInPuzzle++;
        nbMovesTotal++;
        // The board changed, so any hint shown is cleared.
        parkingView.setHint(null, 0, 0);
        updateMoves();
        // Solved when the horizontal target's right end reaches the last column: a car of length 2
        // at column 4 gives 4 + 2 == 6.
        if (vehicle.isTarget() && vehicle.isHorizontal() && vehicle.getCol() + vehicle.getLength() == parkingSize) {
            puzzleDone();
        }
    }

    private void puzzleDone() {
        puzzleSolved = true;
        parkingView.setPlayEnabled(false);
        hintButton.setEnabled(false);
        nbRightAnswers++;
        int optimal = currentPuzzle.getNbOfMoves();
        nbOptimalTotal += optimal;
        // Up to 100 points per puzzle, scaled by optimal over moves made: optimal 8 in 10 moves
        // gives round(800 / 10) = 80; 8 or fewer moves gives 100.
        nbPoints += Math.round(100f * optimal / Math.max(optimal, nbMovesInPuzzle));
        movesTextView.setText(getString(R.string.cars_solved, nbMovesInPuzzle, optimal));
        // The 1800 ms delay keeps the solved text on screen; the check is repeated because the
        // game may have ended or the activity may be finishing meanwhile.
        handler.postDelayed(() -> {
            if (isGameOver || isFinishing()) return;
            if (currentChallengeRound >= nbChallenges) {
                endGame();
            } else {
                nextRoundGame();
                currentPuzzle = puzzles.get(currentChallengeRound - 1);
                nbMovesInPuzzle = 0;
                loadParking();
            }
        }, 1800);
    }

    /**
     * Encodes the current parking as a grid of 'o' for empty, 'x' for a wall and each vehicle's id
     * on its cells, the form passed to compareBitBoard.
     */
    private char[][] currentBitboard() {
        char[][] board = new char[parkingSize][parkingSize];
        for (int r = 0; r < parkingSize; r++) {
            for (int c = 0; c < parkingSize; c++) {
                board[r][c] = 'o';
            }
        }
        for (Position w : walls) {
            board[w.getRow()][w.getCol()] = 'x';
        }
        for (Vehicle v : vehicles) {
            for (int i = 0; i < v.getLength(); i++) {
                if (v.isHorizontal()) {
                    board[v.getRow()][v.getCol() + i] = v.getId();
                } else {
                    board[v.getRow() + i][v.getCol()] = v.getId();
                }
            }
        }
        return board;
    }

    /**
     * The next move of the solution of the puzzle when the parking is still on its path; off that
     * path, nothing is shown.
     */
    private void showHint() {
        if (puzzleSolved || isGameOver) return;
        char[][] current = currentBitboard();
        char[][] next = null;
        // The solution states come from the puzzle's starting board; every state but the last is
        // compared, and the first match gives the following state.
        ArrayList<char[][]> solution = ParserDatabase.getMainSolFromBoard(currentPuzzle.getBitboard());
        if (solution != null) {
            for (int i = 0; i < solution.size() - 1; i++) {
                if (ParserDatabase.compareBitBoard(current, solution.get(i))) {
                    next = solution.get(i + 1);
                    break;
                }
            }
        }
        // No hint when the parking matches no solution state that has a successor.
        if (next == null) return;
        // the vehicle that moves and its new top-left square
        for (Vehicle v : vehicles) {
            int newRow = -1, newCol = -1;
            // A row-major scan finds the first cell holding the vehicle's id in the next state,
            // which is its top-left cell.
            for (int r = 0; r < parkingSize && newRow < 0; r++) {
                for (int c = 0; c < parkingSize; c++) {
                    if (next[r][c] == v.getId()) {
                        newRow = r;
                        newCol = c;
                        break;
                    }
                }
            }
            // The first vehicle whose top-left differs is the one moved; only that one is hinted.
            if (newRow >= 0 && (newRow != v.getRow() || newCol != v.getCol())) {
                // Counts each hint shown, including repeated taps on the same state.
                nbHints++;
                parkingView.setHint(v, newRow, newCol);
                Log.d(TAG, "hint: " + v.getId() + " to " + newRow + "," + newCol);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending next-puzzle callback so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        // Set before the parent's calculScore so each hint counts as a wrong answer.
        nbWrongAnswers = nbHints;
        super.calculScore();
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbMovesTotal, nbOptimalTotal, nbPoints);
        gameParams.setClues(nbHints);
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        // 100 points for a parking solved in the fewest moves, less when more moves were needed
        return nbPoints;
    }
}
