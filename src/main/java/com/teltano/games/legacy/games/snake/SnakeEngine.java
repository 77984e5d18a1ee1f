/*
 * Runs a grid-based snake game on a supplied SurfaceView. The grid is 20 columns wide, and the
 * cell size and row count come from the given screen size. resume starts a background thread that
 * loops while isPlaying. Each time updateRequired allows a step, update moves the snake and
 * handles eating and the end of the game, and draw paints the frame. The four direction buttons
 * feed setHeading and set the press state that drives speed and manual stepping. On levels with
 * timed preys, a main-thread Handler expires each prey after eight seconds through removePrey.
 * update, draw and removePrey are synchronized on the engine, so the game thread and the main
 * thread take turns on the shared snake and prey state.
 */
package com.teltano.games.legacy.games.snake;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Random;

public class SnakeEngine extends SurfaceView implements Runnable {
    private static final String TAG = "SnakeEngine";
    // Objects for drawing
    private Canvas canvas;
    private final SurfaceHolder surfaceHolder;
    private final Paint paint;

    /**
     * Steps per second. updateRequired waits MILLIS_PER_SECOND / fps between steps, so 7 gives
     * 1000 / 7 = 142 ms. newGame and each button release (above level 0) reset it from the level's
     * base speed, and it must stay positive because long division by zero throws.
     */
    private long fps = 7;
    private final long MILLIS_PER_SECOND = 1000;
    private final int numBlocksWide = 20;
    /**
     * Rows that fit the screen height. With a 1080x1920 screen, blockSize is 1080 / 20 = 54 px and
     * this is 1920 / 54 = 35.
     */
    private int numBlocksHigh;
    // How many points does the player have
    public int fruitCount;
    public int gpiId;

    // Sound
    private MediaPlayer eatPreyMediaPlayer;
    private MediaPlayer crashMediaPlayer;

    // The size in segments of the snake
    private int snakeLength;
    /**
     * Grid coordinates of each segment, with index 0 as the head. moveSnake writes index
     * snakeLength, so these 200 slots hold a snake of at most 199 segments.
     */
    private final int[] snakeXs;
    private final int[] snakeYs;
    private ArrayList<Integer> obstacleXs;
    private ArrayList<Integer> obstacleYs;

    public enum Heading {
        UP, RIGHT, DOWN, LEFT
    }

    // The direction of the snake
    private Heading heading = Heading.RIGHT;
    // The location of the prey
    private int preyX;
    private int preyY;

    /**
     * Target for the level. isGameOver ends the game once eatenPreys equals it.
     */
    private int preysToEat = 0;
    private int eatenPreys;
    /**
     * Counts preys that expired on their timer. newGame does not reset it.
     */
    private int missedPreys;
    /**
     * Extra pixels drawn on every side of the prey. It is blockSize / 5 when bigger_preys is set,
     * for example 54 / 5 = 10, and 0 otherwise.
     */
    private int additionnalBlockSize;
    /**
     * Set only on the first ACTION_DOWN of a press. It makes updateRequired allow one immediate
     * step regardless of timing or move mode, then it is cleared.
     */
    private boolean clickButton;
    // The size in pixels of a prey
    private final int blockSize;

    // The size in pixels of the playable area
    private int screenX;
    private int screenY;

    private long nextFrameTime;
    // The on-screen thread
    private Thread thread = null;

    private boolean isFirstPreyToSpawn;
    /**
     * Per-level flag read from a resource array indexed by gameLevel. When true, every spawned
     * prey gets an 8000 ms removePrey timer.
     */
    private final boolean isLimitedTimePreys;
    /**
     * When false, the snake advances only while a direction button is held, plus one step per new
     * press.
     */
    private final boolean automaticMove;
    protected ExtractorGames extractor;
    /**
     * Bound to the main looper, so removePrey timers run on the UI thread, not the game thread.
     * removeCallbacksAndMessages(null) drops every pending timer at once.
     */
    private Handler handler;
    private final Context context;
    private final Activity activity;
    private final Random random;

    private int preysDrawableIndex = 0;
    private boolean isButtonPressed = false;
    // The four direction buttons
    private final ColorizableButton leftButton, rightButton, upButton, downButton;
    /**
     * Read by the game thread's loop and written by pause and resume on the caller's thread, and
     * by update. volatile makes each change visible to the running loop.
     */
    public volatile boolean isPlaying;
    private final int gameLevel;
    private final ArrayList<Drawable> preys;

    /**
     * context is cast to SnakeActivity by the fruit-count and dialog calls, so it must be that
     * activity or those casts throw ClassCastException. The constructor ends in newGame, which
     * already runs one update and one draw.
     */
    public SnakeEngine(Context context, Activity activity, Point size, SurfaceView surfaceView, int gameLevel, ExtractorGames extractor, ColorizableButton leftButton, ColorizableButton rightButton, ColorizableButton upButton, ColorizableButton downButton) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.gameLevel = gameLevel;
        this.extractor = extractor;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.upButton = upButton;
        this.downButton = downButton;
        random = new Random();

        // Work out how many pixels each prey takes up
        // and how many segments there are
        screenX = size.x;
        screenY = size.y;

        blockSize = screenX / numBlocksWide;
        numBlocksHigh = screenY / this.blockSize;

        additionnalBlockSize = getResources().getBoolean(R.bool.bigger_preys) ? blockSize / 5 : 0;
        isLimitedTimePreys = Objects.requireNonNull(Tools.booleanResourceArray(context, R.string.limit_time_preys))[gameLevel];
        automaticMove = Tools.booleanResourceArray(context, R.string.automatic_move)[gameLevel];

        // Set the sound up
        handler = new Handler(Looper.getMainLooper());
        eatPreyMediaPlayer = MediaPlayer.create(context, R.raw.sound_correct);
        crashMediaPlayer = MediaPlayer.create(context, R.raw.sound_wrong);
        // The crash player frees itself as soon as its one playback ends.
        crashMediaPlayer.setOnCompletionListener((player) -> crashMediaPlayer.release());

        // Initialize the drawing objects
        surfaceHolder = surfaceView.getHolder();
        paint = new Paint();

        // Room for up to 200 snake segments
        snakeXs = new int[200];
        snakeYs = new int[200];
        obstacleXs = new ArrayList<>();
        obstacleYs = new ArrayList<>();
        preys = new ArrayList<>();
        preys.add(ResourcesCompat.getDrawable(getResources(), R.drawable.prey_1, null));
        preys.add(ResourcesCompat.getDrawable(getResources(), R.drawable.prey_2, null));
        preys.add(ResourcesCompat.getDrawable(getResources(), R.drawable.prey_3, null));

        initializeButtons();
        newGame();
    }

    private void initializeButtons() {
        // Configure buttons

        leftButton.configurePreviousButton();

        rightButton.configureNextButton();

        upButton.configurePreviousButton();

        downButton.configurePreviousButton();

        // Initialize the onTouch event on each button to call the "setHeading" method
        View.OnTouchListener onTouchFunction = (view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setHeading(view.getId());
                    // isButtonPressed is still false only at the start of a press, so clickButton
                    // triggers a single immediate step per press, not per repeated event.
                    if (!isButtonPressed) clickButton = true;
                    isButtonPressed = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    performClick();
                    if (gameLevel > 0) {
                        // Holding a button speeds the snake up in moveSnake, so releasing it drops
                        // fps back to the level's base speed. Level 0 never speeds up, so it is
                        // skipped.
                        fps = context.getResources().getIntArray(R.array.game_base_speed)[gameLevel];
                    }
                    isButtonPressed = false;
                    break;
            }
            return false;
        };

        leftButton.addTouchListener(onTouchFunction);
        rightButton.addTouchListener(onTouchFunction);
        upButton.addTouchListener(onTouchFunction);
        downButton.addTouchListener(onTouchFunction);

        // Rotate buttons to work properly
        upButton.setRotation(-90f);
        downButton.setRotation(90f);

        leftButton.refreshPressedColor();
        rightButton.refreshPressedColor();
        upButton.refreshPressedColor();
        downButton.refreshPressedColor();

        // Refresh buttons display
        leftButton.invalidate();
        rightButton.invalidate();
        upButton.invalidate();
        downButton.invalidate();
    }


    @Override
    public void run() {
        // Busy loop that spins until isPlaying turns false. updateRequired decides whether this
        // pass does any work.
        while (isPlaying) {
            if (updateRequired()) {
                update();
                draw();
            }
        }
    }

    public void pause() {
        isPlaying = false;
        // isPlaying is cleared first so the loop ends after its current pass. The last frame is
        // then drawn, pending prey timers are dropped, and join waits for the thread to finish.
        draw();

        handler.removeCallbacksAndMessages(null);

        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void resume() {
        isPlaying = true;
        // A new thread is created on each resume, because a finished Thread cannot be started
        // again.
        thread = new Thread(this);
        thread.start();
        // spawnPrey always places the prey at x and y of at least 2, so this holds once any prey
        // has been placed.
        if (isLimitedTimePreys && preyX != 0 && preyY != 0) {
            // replaces the timer spawnPrey may have posted (newGame's), so a prey is missed once
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::removePrey, 8000);
        }
    }

    /**
     * The snake is reset before spawnPrey because spawnPrey rejects cells the snake occupies.
     * heading is left as it was.
     */
    public void newGame() {
        // Reset the snake
        snakeLength = 3;
        // The head starts at the grid centre and the body trails to its left. With a 20x35 grid
        // that gives (10,17), (9,17) and (8,17).
        snakeXs[0] = numBlocksWide / 2;
        snakeYs[0] = numBlocksHigh / 2;

        for (int i = 1; i < snakeLength; i++) {
            snakeXs[i] = snakeXs[0] - i;
            snakeYs[i] = snakeYs[0];
        }

        // Spawn a prey
        isFirstPreyToSpawn = true;
        spawnPrey();

        // Reset the eaten preys count to zero
        eatenPreys = 0;
        setEatenFruitsByPlayer();
        // Reset the fps
        fps = context.getResources().getIntArray(R.array.game_base_speed)[gameLevel];
        preysToEat = context.getResources().getIntArray(R.array.preys_to_eat)[gameLevel];
        // Get the game started wit the snake slithering.

        nextFrameTime = System.currentTimeMillis();

        obstacleXs.clear();
        obstacleYs.clear();
        // The closing update already moves the snake one cell, so the first frame shows the head
        // one step past its starting cell.
        update();
        draw();
    }

    public void spawnPrey() {
        boolean isPreySpawned = false;

        // Move a prey
        while (!isPreySpawned) {

            // Each pass picks a prey picture whose index differs from the one currently held, out
            // of the three in preys.
            preysDrawableIndex = getRandomWithExclusion(0, preys.size() - 1, preysDrawableIndex);

            int maxRandomFactor = numBlocksHigh;
            // x is 2..18 and y is 2..numBlocksHigh-2, keeping the prey off the outer cells. For 35
            // rows, nextInt(32) + 2 gives 2..33. numBlocksHigh must exceed 3, since nextInt needs
            // a positive bound.
            preyX = random.nextInt(17) + 2;
            preyY = random.nextInt(maxRandomFactor - 3) + 2;
            isPreySpawned = true;
            // Make sure preys don't spawn on moving snake
            for (int i = 0; i < snakeLength; i++) {
                if (snakeXs[i] == preyX && snakeYs[i] == preyY) {
                    isPreySpawned = false;
                    break;
                }
            }
            Log.d(TAG, "Prey should have spawned at" + " " + preyX + " : " + preyY);
        }

        if (isLimitedTimePreys) {
            handler.postDelayed(this::removePrey, 8000);
        }
    }

    public int getRandomWithExclusion(int start, int end, int... exclude) {
        // Draws from a range shrunk by the number of exclusions, then moves up one for each
        // excluded value at or below the draw. The excluded values must be ascending and inside
        // the range. For 0..2 excluding 1, nextInt(2) gives 0, which stays 0, or 1, which becomes
        // 2.
        int random = start + this.random.nextInt(end - start + 1 - exclude.length);
        for (int ex : exclude) {
            if (random < ex) {
                break;
            }
            random++;
        }
        return random;
    }

    /**
     * Runs on the main thread when a prey timer fires. synchronized keeps it from changing the
     * prey while update or draw runs on the game thread. spawnPrey posts the next timer.
     */
    public synchronized void removePrey() {
        missedPreys++;
        spawnPrey();
        draw();
    }

    private void eatPrey() {
        // Got one
        if (handler != null && isLimitedTimePreys) {
            handler.removeCallbacksAndMessages(null);
        }
        //  add to the snake length
        snakeLength++;
        eatenPreys++;
        fruitCount++;

        ((SnakeActivity) context).setFruitCount(fruitCount);
        // Play a sound
        eatPreyMediaPlayer.start();

        // Spawn new prey if not game over
        if (!isGameOver()) spawnPrey();
    }

    private void moveSnake() {
        // On levels above 0, each step taken while a button is held raises fps by the level. At
        // level 2, 7 becomes 9, then 11, until release.
        if (gameLevel > 0 && isButtonPressed) {
            fps += gameLevel;
        }
        // Move the body
        for (int i = snakeLength; i > 0; i--) {
            // Start at the back and move it
            // to the position of the segment in front of it
            snakeXs[i] = snakeXs[i - 1];
            snakeYs[i] = snakeYs[i - 1];

            // Exclude the head because
            // the head has nothing in front of it
        }

        // Move the head in the appropriate heading
        // Get the head ready for next check
        switch (heading) {
            case UP:
                snakeYs[0]--;
                break;

            case RIGHT:
                snakeXs[0]++;
                break;

            case DOWN:
                snakeYs[0]++;
                break;

            case LEFT:
                snakeXs[0]--;
                break;
        }
    }

    /**
     * Ends the game on a wall hit, a head-on-body hit, or on reaching the prey target. All three
     * follow the same crash path in update.
     */
    private boolean isGameOver() {
        // Hit the map wall?
        boolean gameOver = snakeXs[0] == -1 || snakeXs[0] >= numBlocksWide || snakeYs[0] == -1 || snakeYs[0] >= numBlocksHigh;

        // Eat yourself?
        for (int i = snakeLength - 1; i > 0; i--) {
            // Have the head run into the body
            if (snakeXs[0] == snakeXs[i] && snakeYs[0] == snakeYs[i]) {
                gameOver = true;
                break;
            }
        }

        if (eatenPreys == preysToEat) {
            gameOver = true;
        }

        return gameOver;
    }

    /**
     * Order matters here. The snake moves first, a prey on the new head cell is eaten, then the
     * end check runs, so the last prey ends the game in the same step.
     */
    public synchronized void update() {

        // Move the snake
        moveSnake();

        // Did the head of the snake eat the prey?
        if (snakeXs[0] == preyX && snakeYs[0] == preyY) {
            // Yes! Get one
            eatPrey();
        }

        // Did the snake die?
        if (isGameOver()) {
            // Game over. Play a sound
            crashMediaPlayer.start();
            // Stopping the loop here lets the current pass of run finish. Timers are cleared so no
            // expired prey spawns after the end, and the result dialog is posted to the UI thread.
            isPlaying = false;
            handler.removeCallbacksAndMessages(null);
            draw();
            activity.runOnUiThread(() -> {
                ((SnakeActivity) context).showDialogsAndSendResult(0);
            });
            eatPreyMediaPlayer.release();
        }
    }

    public void setEatenFruitsByPlayer() {
        // gpiId stays -1 when no record exists. fruitCount is reset to 0 only in that case;
        // otherwise the stored count is read, or, without one, the current value is shown as is.
        gpiId = -1;
        extractor.open();
        // Fetches the record with the literal key 51 for Person.currentPerson. The extractor is
        // open only around this one query.
        GamePersonInfo moneys = extractor.getGamePersonInfo(Person.currentPerson, 51);
        extractor.close();
        if (moneys != null) {
            gpiId = moneys.getId();
            if (moneys.getInfo1() != null) {
                // info1 holds the count as text, and a non-numeric value makes parseInt throw
                // NumberFormatException.
                fruitCount = Integer.parseInt(moneys.getInfo1());
                ((SnakeActivity)context).setFruitCount(fruitCount);
                Log.d(TAG, "moneyCount set to: " + fruitCount);
            } else {
                Log.d(TAG, "moneyCount could not be loaded and will be on default value.");
            }
        } else {
            fruitCount = 0;
            ((SnakeActivity)context).setFruitCount(fruitCount);
        }

    }

    // Draw
    public synchronized void draw() {
        // Get a lock on the canvas
        if (surfaceHolder.getSurface().isValid()) {

            // The frame is skipped whenever the surface is not valid, for example before it is
            // created or after it is destroyed.
            canvas = surfaceHolder.lockCanvas();

            // Clear the screen
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // All four buttons are re-enabled first, then the switch disables the button opposite
            // the heading. Both are posted to the UI thread in that order, so only the reversing
            // button stays off, matching setHeading, which ignores reversals.
            activity.runOnUiThread(() -> {
                if (!upButton.isEnabled()) upButton.setEnabled(true);
                if (!downButton.isEnabled()) downButton.setEnabled(true);
                if (!leftButton.isEnabled()) leftButton.setEnabled(true);
                if (!rightButton.isEnabled()) rightButton.setEnabled(true);
            });

            // Draw the head of the snake
            Drawable snakeDrawableElement;
            switch (heading) {
                case UP:
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), R.drawable.snake_head_up, null);
                    activity.runOnUiThread(() -> {
                        downButton.setEnabled(false);
                    });

                    break;
                case RIGHT:
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), R.drawable.snake_head_right, null);
                    activity.runOnUiThread(() -> {
                        leftButton.setEnabled(false);
                    });
                    break;
                case DOWN:
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), R.drawable.snake_head_down, null);
                    activity.runOnUiThread(() -> {
                        upButton.setEnabled(false);
                    });
                    break;
                case LEFT:
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), R.drawable.snake_head_left, null);
                    activity.runOnUiThread(() -> {
                        rightButton.setEnabled(false);
                    });
                    break;
                default:
                    snakeDrawableElement = null;
            }

            if (snakeDrawableElement != null) {
                // Converts grid cells to pixels. A head at (10,17) with 54 px blocks covers
                // 540,918 to 594,972.
                snakeDrawableElement.setBounds(snakeXs[0] * blockSize, snakeYs[0] * blockSize, (snakeXs[0] * blockSize) + blockSize, (snakeYs[0] * blockSize) + blockSize);
                snakeDrawableElement.draw(canvas);
            }

            // Draw the snake body
            for (int i = 1; i < snakeLength; i++) {
                int initLeft = snakeXs[i] * blockSize;
                int initTop = snakeYs[i] * blockSize;
                int initRight = snakeXs[i] * blockSize + blockSize;
                int initBottom = snakeYs[i] * blockSize + blockSize;
                // For the tail, snakeDrawableElement still holds the previous segment's drawable
                // with its bounds set. Comparing those bounds tells which side the tail faces. For
                // example, a segment whose left edge is smaller than the tail's gives
                // snake_tail_left.
                if (i == snakeLength - 1) {
                    // Draw tail, oriented from the previous segment

                    int drawable = 0;
                    if (snakeDrawableElement != null) {
                        if (snakeDrawableElement.getBounds().left < initLeft) {
                            drawable = R.drawable.snake_tail_left;
                        } else if (snakeDrawableElement.getBounds().right > initRight) {
                            drawable = R.drawable.snake_tail_right;
                        } else if (snakeDrawableElement.getBounds().top < initTop) {
                            drawable = R.drawable.snake_tail_up;
                        } else if (snakeDrawableElement.getBounds().bottom > initBottom) {
                            drawable = R.drawable.snake_tail_down;
                        }
                    }
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), drawable, null);
                } else {
                    // Draw body
                    snakeDrawableElement = ResourcesCompat.getDrawable(getResources(), R.drawable.snake_body, null);
                }
                if (snakeDrawableElement != null) {
                    snakeDrawableElement.setBounds(snakeXs[i] * blockSize, snakeYs[i] * blockSize, (snakeXs[i] * blockSize) + blockSize, (snakeYs[i] * blockSize) + blockSize);
                    snakeDrawableElement.draw(canvas);
                }
            }

            // The prey square grows by additionnalBlockSize on every side around its cell. A 54 px
            // cell with 10 extra is drawn as 74 px.
            Drawable drawablePrey = preys.get(preysDrawableIndex);
            drawablePrey.setBounds(
                    preyX * blockSize - additionnalBlockSize,
                    preyY * blockSize - additionnalBlockSize,
                    preyX * blockSize + blockSize + additionnalBlockSize,
                    preyY * blockSize + blockSize + additionnalBlockSize);
            drawablePrey.draw(canvas);

            // A 15 px stroke is centred on the canvas edge, so about half of it shows as the frame
            // border.
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(15);
            paint.setColor(getResources().getColor(R.color.snake_background_dark));
            canvas.drawRect(rect, paint);
            // Unlock the canvas and reveal the graphics for this frame
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public boolean updateRequired() {

        // A step is due when its time has come and the snake either moves on its own or a button
        // is held. A fresh press (clickButton) forces a step at once. The next time is counted
        // from now, so late steps do not pile up.
        if ((nextFrameTime <= System.currentTimeMillis() && (automaticMove || isButtonPressed)) || clickButton) {
            // Set up for next time
            nextFrameTime =
                    System.currentTimeMillis() + MILLIS_PER_SECOND / fps;
            clickButton = false;
            return true;
        }
        return false;
    }

    /**
     * Ignored while not playing. A press that would reverse the snake, or repeat the current
     * direction, leaves heading unchanged. For example, a left press while heading RIGHT does
     * nothing.
     */
    public void setHeading(int id) {
        if (isPlaying) {
            if (id == R.id.up_button) {
                if (heading != Heading.DOWN && heading != Heading.UP) {
                    heading = Heading.UP;
                }

            } else if (id == R.id.down_button) {
                if (heading != Heading.UP && heading != Heading.DOWN) {
                    heading = Heading.DOWN;
                }
            } else if (id == R.id.right_button) {
                if (heading != Heading.LEFT && heading != Heading.RIGHT) {
                    heading = Heading.RIGHT;
                }
            } else if (id == R.id.left_button) {
                if (heading != Heading.RIGHT && heading != Heading.LEFT) {
                    heading = Heading.LEFT;
                }
            }
        }
    }

    public int getEatenPreys() {
        return eatenPreys;
    }

    public int getMissedPreys() {
        return missedPreys;
    }

    public int getPreysToEat() {
        return preysToEat;
    }

    public boolean isLimitedTimePreys() {
        return isLimitedTimePreys;
    }

    public boolean isAutomaticMove() {
        return automaticMove;
    }

}
