package com.teltano.games.legacy.games.walker.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.walker.models.Board;
import com.teltano.games.legacy.games.walker.models.BoardGenerator;
import com.teltano.games.legacy.games.walker.models.Cell;
import com.teltano.games.legacy.games.walker.models.Tile;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * WALKER: the propositions (path tiles) are shown beside an N x N grid. The player drags them onto
 * the grid, from square to square, and out of the grid to take them back, until a path enters on
 * the left edge at the start row and leaves on the right edge at the end row through exactly the
 * expected number of squares. A hint puts the right tile of one square of the path as a fixed
 * clue. The game can be saved and resumed, and played online (the opponent gets the same board).
 */
public class WalkerGameActivity extends GameActivity {
    private static final String TAG = "WalkerGameActivity";

    private Board board;
    private int dimension;

    private FrameLayout gameArea;
    private DrawGrid drawGrid;
    private TextView infoTextView;
    private Button hintButton;

    private int gridStart, gridEnd, offsetGrid;
    private float cellSize, propositionSize;
    private float panelStartX, panelStartY;
    private int panelColumns;
    private boolean layoutDone;

    private final ArrayList<View> boardViews = new ArrayList<>();

    // where the finger went down: a square of the grid, or a proposition (its index)
    private Cell touchDownCell;
    private int touchDownProposition = -1;

    private int nbHints, nbMoves;
    private boolean solved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;
        setContentView(R.layout.game_walker_layout);

        gameArea = findViewById(R.id.walker_game_area);
        infoTextView = findViewById(R.id.walker_info);
        hintButton = findViewById(R.id.walker_hint_button);

        dimension = Tools.intResourceArray(this, R.string.walker_dimension)[Game.currentGame.level - 1];

        initialize();
    }

    @Override
    protected void initialize() {
        gameMode = Game.currentGame.mode;
        nbHints = 0;
        nbMoves = 0;
        solved = false;

        GamePersonInfo savedGame = GameActivity.getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this);
        if (!Game.currentGame.isNewGame && savedGame != null) {
            restoreSavedGame(savedGame);
        } else {
            if (savedGame != null) {
                // A new game started over a save: the result of the saved game stays interrupted
                String[] values = savedGame.getInfo1().split("#");
                if (values.length >= 4) {
                    try {
                        setResultInterrupted(Integer.parseInt(values[3].trim()));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "initialize: bad result id in the save", e);
                    }
                }
            }
            int nbFixed = Tools.intResourceArray(this, R.string.walker_nb_fixed_tiles)[Game.currentGame.level - 1];
            board = new BoardGenerator().generate(dimension, nbFixed);
            time = 0;
            if (Game.currentGame.onlineMode) {
                new Thread(this::getOnlineBoard).start();
            }
        }
        board.log();

        drawGrid = new DrawGrid(this);
        gameArea.addView(drawGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gameArea.setOnTouchListener(this::onGameAreaTouch);
        gameArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (gameArea.getWidth() == 0 || gameArea.getHeight() == 0) return;
                gameArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                computeDimensions();
                refreshViews();
            }
        });

        hintButton.setOnClickListener(v -> giveHint());
        infoTextView.setText(R.string.walker_info_text);

        startGame();
    }

    /** Saved info1 is "board state#resultId[#onlineGameId]", info2 the elapsed time. */
    private void restoreSavedGame(GamePersonInfo savedGame) {
        Log.d(TAG, "Saved game\n" + savedGame.getInfo1());
        String[] values = savedGame.getInfo1().split("#");
        board = new Board(values[0], dimension);
        if (values.length >= 4) {
            nbMoves = Integer.parseInt(values[1].trim());
            nbHints = Integer.parseInt(values[2].trim());
            gameResultId = Integer.parseInt(values[3].trim());
            if (values.length >= 5) {
                Game.currentGame.onlineGameId = Integer.parseInt(values[4].trim());
                Game.currentGame.onlineMode = true;
            }
        }
        try {
            time = Long.parseLong(savedGame.getInfo2());
        } catch (NumberFormatException e) {
            time = 0;
        }
    }

    /**
     * Starts (or answers) an online game: the board is sent to the server; when the server answers
     * with the board of the opponent's game, that board is played instead.
     */
    private void getOnlineBoard() {
        String content = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Account account = Account.loadAccount(sharedPref);
            String url = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, Person.currentPerson.getServerId(),
                    account.getUserId(), 0, Game.currentGame.mode, board.toString());
            content = Http.queryServer(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content == null) {
            runOnUiThread(() -> onError(18));
            return;
        }
        try {
            final JSONObject reader = new JSONObject(content);
            if (!reader.optString("error").isEmpty()) {
                runOnUiThread(() -> onError(99));
                return;
            }
            Game.currentGame.onlineGameId = reader.getJSONObject("game").optInt("id", -1);
            if (Game.currentGame.onlineGameId == -1) {
                runOnUiThread(() -> onError(18));
                return;
            }
            String gameContent = reader.optString("gameContent", "");
            runOnUiThread(() -> {
                if (!gameContent.isEmpty()) {
                    board = new Board(gameContent, dimension);
                    if (layoutDone) refreshViews();
                }
                onSuccess(reader);
            });
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> onError(18));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The save has been read in onCreate: it is used once
        removeSavedGame();
    }

    public int getGridStart() {
        return gridStart;
    }

    public int getGridEnd() {
        return gridEnd;
    }

    public int getOffsetGrid() {
        return offsetGrid;
    }

    public Board getBoard() {
        return board;
    }

    /**
     * The grid takes the left part of the game area (a square as high as the area allows), the
     * propositions the right part. gridStart is the left edge of the grid; its top edge is
     * gridStart + offsetGrid.
     */
    private void computeDimensions() {
        int w = gameArea.getWidth();
        int h = gameArea.getHeight();
        float gridSize = Math.min(h * 0.94f, w * 0.55f);
        cellSize = gridSize / dimension;
        gridStart = (int) (cellSize * 0.8f + 8);
        gridEnd = (int) (gridStart + gridSize);
        offsetGrid = (int) ((h - gridSize) / 2) - gridStart;

        panelStartX = gridEnd + cellSize * 0.8f + 16;
        float panelWidth = w - panelStartX - 8;
        int count = Math.max(1, board.getPropositions().length);
        propositionSize = cellSize;
        // shrinks the proposition tiles until they all fit beside the grid
        while (propositionSize > 8) {
            panelColumns = Math.max(1, (int) (panelWidth / propositionSize));
            int rows = (count + panelColumns - 1) / panelColumns;
            if (rows * propositionSize <= h) break;
            propositionSize *= 0.9f;
        }
        panelStartY = (h - ((count + panelColumns - 1) / panelColumns) * propositionSize) / 2;
        layoutDone = true;
    }

    /** Rebuilds the tiles of the grid, the propositions and the entry / exit marks. */
    private void refreshViews() {
        for (View v : boardViews) gameArea.removeView(v);
        boardViews.clear();

        Tile[][] content = board.getContent();
        for (int x = 0; x < dimension; x++) {
            for (int y = 0; y < dimension; y++) {
                if (content[x][y] != null) {
                    TileView tv = new TileView(this, content[x][y]);
                    tv.setSolved(solved);
                    addAt(tv, gridStart + x * cellSize, gridStart + offsetGrid + y * cellSize, cellSize);
                }
            }
        }

        Tile[] propositions = board.getPropositions();
        for (int i = 0; i < propositions.length; i++) {
            float px = panelStartX + (i % panelColumns) * propositionSize;
            float py = panelStartY + (i / panelColumns) * propositionSize;
            if (propositions[i] == null) {
                // an empty slot: a place a tile of the grid goes back to
                View slot = new View(this);
                slot.setBackgroundColor(Color.argb(40, 0, 0, 0));
                addAt(slot, px + 4, py + 4, propositionSize - 8);
                continue;
            }
            TileView tv = new TileView(this, propositions[i]);
            tv.setContentDescription("proposition " + i);
            addAt(tv, px, py, propositionSize);
        }

        // entry and exit of the path
        addMark(gridStart - cellSize * 0.8f, gridStart + offsetGrid + board.getStart() * cellSize);
        addMark(gridEnd, gridStart + offsetGrid + board.getEnd() * cellSize);
        drawGrid.invalidate();
    }

    private void addMark(float x, float y) {
        TextView mark = new TextView(this);
        mark.setText("\u279C");
        mark.setGravity(Gravity.CENTER);
        mark.setTextColor(Color.rgb(46, 160, 67));
        mark.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, cellSize * 0.5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (cellSize * 0.8f), (int) cellSize);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        gameArea.addView(mark, lp);
        boardViews.add(mark);
    }

    private void addAt(View v, float x, float y, float size) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) size, (int) size);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        gameArea.addView(v, lp);
        boardViews.add(v);
    }

    private boolean isInGrid(Cell cell) {
        return cell != null && cell.x >= 0 && cell.y >= 0 && cell.x < dimension && cell.y < dimension;
    }

    /** The proposition shown at that point of the game area, or -1. */
    private int propositionAt(float x, float y) {
        int column = (int) Math.floor((x - panelStartX) / propositionSize);
        int index = (int) Math.floor((y - panelStartY) / propositionSize) * panelColumns + column;
        Tile[] propositions = board.getPropositions();
        return x >= panelStartX && y >= panelStartY && column < panelColumns && index < propositions.length
                && propositions[index] != null ? index : -1;
    }

    private boolean onGameAreaTouch(View v, MotionEvent event) {
        if (solved || isGameOver || !layoutDone) return false;
        Cell cell = drawGrid.getTouchedSquare(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownCell = isInGrid(cell) ? cell : null;
                touchDownProposition = touchDownCell == null ? propositionAt(event.getX(), event.getY()) : -1;
                return true;
            case MotionEvent.ACTION_UP:
                Cell down = touchDownCell;
                int proposition = touchDownProposition;
                touchDownCell = null;
                touchDownProposition = -1;
                Tile[][] content = board.getContent();
                if (proposition >= 0 && isInGrid(cell)) {
                    putProposition(proposition, cell);
                } else if (down != null && !down.equals(cell) && content[down.x][down.y] != null && !content[down.x][down.y].isFixed()) {
                    // a placed tile has been dragged
                    if (isInGrid(cell)) moveOnBoard(down, cell);
                    else takeBack(down);
                }
                v.performClick();
                return true;
        }
        return true;
    }

    /** A proposition dropped on a square; the tile that was there goes back to the propositions. */
    private void putProposition(int index, Cell cell) {
        Tile target = board.getContent()[cell.x][cell.y];
        if (target != null && target.isFixed()) {
            Tools.showToastBackgroundWhite(this, getString(R.string.walker_fixed_tile));
            return;
        }
        if (target != null) {
            board.remove(cell.x, cell.y);
        }
        board.put(cell.x, cell.y, index);
        nbMoves++;
        afterChange();
    }

    private void moveOnBoard(Cell from, Cell to) {
        Tile target = board.getContent()[to.x][to.y];
        if (target != null && target.isFixed()) {
            Tools.showToastBackgroundWhite(this, getString(R.string.walker_fixed_tile));
            refreshViews();
            return;
        }
        board.changeTilesOnBoard(from.x, from.y, to.x, to.y);
        nbMoves++;
        afterChange();
    }

    private void takeBack(Cell cell) {
        Tile t = board.getContent()[cell.x][cell.y];
        if (t != null && !t.isFixed()) {
            board.remove(cell.x, cell.y);
            nbMoves++;
        }
        afterChange();
    }

    /**
     * Puts the right tile of the first square of the path that does not hold it yet, as a fixed
     * clue. The tile is taken from the propositions (or from the grid, where it was misplaced), and
     * a wrong tile on that square goes back to the propositions.
     */
    private void giveHint() {
        if (solved || isGameOver) return;
        ArrayList<Cell> solution = board.getaSolution();
        Tile[][] content = board.getContent();
        for (int i = 0; i < solution.size(); i++) {
            Cell cell = solution.get(i);
            Tile hint = board.getHint(i);
            Tile current = content[cell.x][cell.y];
            if (current != null && (current.isFixed() || current.equalsIgnoringFixed(hint))) continue;

            if (current != null) board.remove(cell.x, cell.y);
            Tile[] propositions = board.getPropositions();
            boolean taken = false;
            for (int j = 0; j < propositions.length && !taken; j++) {
                if (propositions[j] != null && propositions[j].equalsIgnoringFixed(hint)) {
                    propositions[j] = null;
                    taken = true;
                }
            }
            for (int x = 0; x < dimension && !taken; x++) {
                for (int y = 0; y < dimension && !taken; y++) {
                    Tile t = content[x][y];
                    if (t != null && !t.isFixed() && t.equalsIgnoringFixed(hint) && !solution.contains(new Cell(x, y))) {
                        content[x][y] = null;
                        taken = true;
                    }
                }
            }
            for (int x = 0; x < dimension && !taken; x++) {
                for (int y = 0; y < dimension && !taken; y++) {
                    Tile t = content[x][y];
                    if (t != null && !t.isFixed() && t.equalsIgnoringFixed(hint)) {
                        content[x][y] = null;
                        taken = true;
                    }
                }
            }
            hint.setFixed(true);
            board.place(cell.x, cell.y, hint);
            nbHints++;
            afterChange();
            return;
        }
    }

    private void afterChange() {
        if (board.isSolved()) {
            solved = true;
            int nbFixed = 0;
            Tile[][] content = board.getContent();
            for (Cell c : board.getaSolution()) {
                if (content[c.x][c.y] != null && content[c.x][c.y].isFixed()) nbFixed++;
            }
            // the tiles the player placed himself
            nbRightAnswers = board.getLength() - nbFixed;
            nbWrongAnswers = nbHints;
            infoTextView.setText(R.string.walker_solved);
            hintButton.setEnabled(false);
            refreshViews();
            new Handler().postDelayed(this::endGame, 1500);
        } else {
            refreshViews();
        }
    }

    @Override
    public void quitGame() {
        // A board with tiles of the player can be saved and resumed
        if (!solved && board != null && board.containsTileExceptHint()) {
            showDialogsAndSendResult(DIALOG_SAVE);
        } else {
            super.quitGame();
        }
    }

    @Override
    protected String gameDescriptionToSave() {
        return board.toStringWithCurrentState() + "#" + nbMoves + "#" + nbHints + addIdsToDescription("#");
    }

    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbMoves);
        gameParams.setClues(nbHints);
    }

    @Override
    protected int calcPerformance() {
        // the tiles placed without help
        return nbRightAnswers;
    }
}
