/*
 * A reaction game in which coloured shapes slide one at a time from left to right across a lane,
 * and the player presses a button while a shape matching the question is fully between two
 * vertical lines. onCreate reads per-level settings, waits for layout before sizing the lane and
 * answer zone, builds the shape launcher in startGame, then builds the challenges and the first
 * round in initialize. The launcher runnable starts one shape per run and re-posts itself until
 * every shape of the round has started. checkAnswer, the last-shape listener, pause and resume all
 * share nbStartedAnims, roundFinished, isGamePaused and runningAnimations.
 */
package com.teltano.games.legacy.games.shapebox.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.ColorAndShapeActivity;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class ShapeBoxActivity extends ColorAndShapeActivity {

    private static final String TAG = "ShapeBoxActivity";

    RelativeLayout formsLane;
    RelativeLayout answerLayout;
    RelativeLayout imageAnswer;

    ImageView currentSymbol;

    View answerZone;

    ChallengeShape[] challenges;

    protected float width;
    protected float height;
    /**
     * Screen X of the left and right answer lines, set once layout is done and used by
     * checkAnswer.
     */
    protected float lineX1;
    protected float lineX2;
    protected float verticalLineX;

    protected int imgSize;
    protected int minImgSize;
    protected int maxImgSize;

    /**
     * Counts rounds since the current challenge list was built; the last-shape listener compares
     * it with its own stored round to ignore stale animations.
     */
    protected int currentRound = 0;
    protected int nbShapes;
    /**
     * Index of the next image view to launch; it also counts the shapes started so far this round.
     */
    protected int nbStartedAnims = 0;
    protected int minInterval;
    protected int maxInterval;
    protected int minTranslationDuration;
    protected int maxTranslationDuration;

    protected int buttonDelay;
    protected boolean rotationAllowed;

    protected int nbLoopsFailed = 0;
    protected int nbValidShapesMissed = 0;

    ImageView[] answerImageViews;

    Button pushButton;
    /**
     * Set on a right answer so that late animation callbacks neither count misses nor restart the
     * launcher.
     */
    protected boolean roundFinished = false;

    protected Handler handler;
    protected Runnable statusChecker;
    protected boolean isGamePaused;

    //animation
    Animation shakeAnimation;

    StimartTextView titleTv;
    StimartTextView scoreText;

    /**
     * Animator sets still running, kept so they can be paused, resumed or cancelled together.
     */
    HashSet<AnimatorSet> runningAnimations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //appel de la méthode de la classe mère pour les initialisations
        super.onCreate(savedInstanceState);

        setContentViewWithLayout();
        // When the parent has asked to finish, the rest of the setup is skipped.
        if (doFinish)
            return;

        handler = new Handler();
        useTimer = Tools.isResourceTrue(this, R.string.shapebox_chrono);
        showTimer = Tools.isResourceTrue(this, R.string.shapebox_chrono_display);

        // Must run before setParameters, because the sizes read there are scaled by the width and
        // height measured here.
        getGraphicElements();

        setParameters();

        setGraphics();


        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        runningAnimations = new HashSet<>();

        // startGame runs before initialize so that the round counters are reset and the launcher
        // exists before initRound increments the counters.
        startGame();
        initialize();
    }

    protected void setContentViewWithLayout() {

        Log.d(TAG, "Setting layout game_shapebox_layout");
        setContentView(R.layout.game_shapebox_layout);
    }

    protected void getGraphicElements() {

        final ImageView background = (ImageView) findViewById(R.id.shapebox_background_image);

        titleTv = (StimartTextView) findViewById(R.id.titleTv);

        currentSymbol = (ImageView) findViewById(R.id.current_symbol);
        answerLayout = (RelativeLayout) findViewById(R.id.layoutAnswers);

        formsLane = (RelativeLayout) findViewById(R.id.forms_lane);
        imageAnswer = (RelativeLayout) findViewById(R.id.answer_image);

        answerZone = findViewById(R.id.answer_zone);
        pushButton = (Button) findViewById(R.id.push_button);

        // Set-up background image
        if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy))
            imageLoader.loadNinePatchBackground(R.drawable.shapebox_background, background);
        else
            imageLoader.loadNinePatchBackground(R.drawable.shapebox_background, background, ImageView.ScaleType.FIT_CENTER);

        //set score layout
        getScoreLayout();

        //retrieve window size in pixels
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full display size in pixels, not the lane size; all positions and speeds below are
        // scaled from it.
        width = metrics.widthPixels;
        Log.d(TAG, "width = " + width);
        height = metrics.heightPixels;
        Log.d(TAG, "height = " + height);
    }

    protected void getScoreLayout() {

        scoreText = (StimartTextView) findViewById(R.id.score_text);

        String score;
        // Shows nbRightAnswers + 1 when it is non-zero, in the same way as setScore; for example,
        // 2 right answers shows "3".
        if (nbRightAnswers == 0)
            score = getString(R.string.score) + " : 0 ";
        else
            score = getString(R.string.score) + " : " +  (nbRightAnswers + 1);

        scoreText.setText(score);
    }

    protected void setParameters() {

        nbChallenges = getResources().getInteger(R.integer.shapebox_nb_challenges);
        // A level-indexed fraction of the screen width giving half the width of the answer zone,
        // where level 1 uses index 0. For example, 0.1 × 1080 gives 108 px.
        verticalLineX = Objects.requireNonNull(Tools.floatResourceArray(this, R.string.shapebox_vertical_line_X))[Game.currentGame.level - 1] * width;
        nbShapes = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_nb_shapes))[Game.currentGame.level - 1];
        minInterval = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_min_interval))[Game.currentGame.level - 1];
        maxInterval = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_max_interval))[Game.currentGame.level - 1];
        minTranslationDuration = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_min_translation_duration))[Game.currentGame.level - 1];
        maxTranslationDuration = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_max_translation_duration))[Game.currentGame.level - 1];
        buttonDelay = Objects.requireNonNull(Tools.intResourceArray(this, R.string.shapebox_button_delay))[Game.currentGame.level - 1];
        rotationAllowed = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.shapebox_rotation_allowed))[Game.currentGame.level - 1];
        isChallengeMode = Tools.isResourceTrue(this, R.string.shapebox_challenge_mode);

        // The cast applies to width before the integer division, so 1080 px gives 180. The level
        // factors then scale it; for example, 0.5 and 1.2 give 90 and 216.
        imgSize = (int) width / 6;
        minImgSize = (int) (imgSize * Objects.requireNonNull(Tools.floatResourceArray(this, R.string.shapebox_min_size))[Game.currentGame.level - 1]);
        maxImgSize = (int) (imgSize * Objects.requireNonNull(Tools.floatResourceArray(this, R.string.shapebox_max_size))[Game.currentGame.level - 1]);
    }

    protected void setGraphics() {
        // code below is executed once the graphics have been laid out

        imageAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener is removed on its first call, so the final sizes are applied only
                // once.
                imageAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setFinalUIParameters();
            }
        });
    }

    protected void setFinalUIParameters() {

        RelativeLayout.LayoutParams paramsFormsLane = (RelativeLayout.LayoutParams) formsLane.getLayoutParams();
        RelativeLayout.LayoutParams paramsImageAnswer = (RelativeLayout.LayoutParams) imageAnswer.getLayoutParams();
        RelativeLayout.LayoutParams paramsAnswerZone = (RelativeLayout.LayoutParams) answerZone.getLayoutParams();

        // The lane takes 80% of the width and the answer image takes the remaining 20%.
        paramsFormsLane.width = (int) (0.8 * width);
        paramsImageAnswer.width = (int) (0.2 * width);

        formsLane.setLayoutParams(paramsFormsLane);
        imageAnswer.setLayoutParams(paramsImageAnswer);

        // The lines sit on either side of the screen centre. For example, with width 1080 and
        // verticalLineX 108, the lines are at 432 and 648, and the zone and button are 216 px
        // wide.
        lineX1 =  (width / 2) - verticalLineX;
        lineX2 =  (width / 2) + verticalLineX;

        paramsAnswerZone.width = (int) (2 * verticalLineX);
        answerZone.setLayoutParams(paramsAnswerZone);

        setButtonWidth();
    }

    protected void setButtonWidth() {

        RelativeLayout.LayoutParams paramsPushButton = (RelativeLayout.LayoutParams) pushButton.getLayoutParams();
        paramsPushButton.width = (int) (2 * verticalLineX);
        pushButton.setLayoutParams(paramsPushButton);
    }

    @Override
    protected void initialize() {

        //créer les images
        Shape.initShape(this);

        //créer les défis
        ShapeProvider provider = new ShapeProvider(nbChallenges, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = provider.getChallenges();

        if (isChallengeMode)
            counterTV.setVisibility(View.GONE);

        //create answer image views
        answerImageViews = new ImageView[nbShapes];
        // These views are reused for every round; fillImageView re-parents them into the lane.
        for (int i = 0; i < answerImageViews.length; i++) {
            answerImageViews[i] = new ImageView(this);
        }

        //init sounds
        initSounds();

        //initialization of the 1st round
        initRound();
    }

    public void onClick(View view) {
        checkAnswer();
    }

    @Override
    protected void startGame() {
        //parent startGame
        super.startGame();

        currentRound = 0;
        currentChallengeRound = 0;

        // Each run launches one shape and then re-posts itself after a random delay between
        // minInterval and maxInterval, until nbShapes shapes have started. stopRepeatingTask
        // removes the pending post.
        statusChecker = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: " + nbStartedAnims);
                startAnimation();

                if (nbStartedAnims < nbShapes) {
                    Log.d(TAG, "run: postDelayed " + nbStartedAnims);
                    handler.postDelayed(this, MathRandom.chooseRandom(minInterval, maxInterval));
                }
            }
        };
    }

    @Override
    protected void initRound() {

        Log.d(TAG, "initRound: " + currentRound);

        //refaire une nouvelle liste de défis si on les a tous fait
        if (currentRound >= challenges.length || currentChallenge == null) {
            ShapeProvider provider = new ShapeProvider(nbChallenges, nbShapes, Game.currentGame.allPurposeParameter);
            currentRound = 0;
            challenges = provider.getChallenges();
            currentChallengeRound = 0;
        }

        currentChallenge = challenges[currentChallengeRound];
        super.initRound();
        // Incremented after the parent's round setup, so the last-shape listener records the round
        // number seen after this point.
        currentRound++;
        nextRoundGame();

        enableButton();

        // Resets the launcher so the next run starts again from the first image view.
        nbStartedAnims = 0;
    }

    protected void processNewRound() {

        initRound();

        Log.d(TAG, "processNewRound: call startRepeatingTask");
        startRepeatingTask();

        roundFinished = false;
    }

    @Override
    protected void fillImageView() {

        // Each view takes the colour and drawable of option i, so the view at index i always
        // matches currentChallenge.isValid(i).
        for (int i = 0; i < answerImageViews.length; i++) {

            ImageView img = answerImageViews[i];

            img.setColorFilter(currentChallenge.getOption(i).getColor());
            img.setImageResource(currentChallenge.getOption(i).getType());

            int chosenSize = MathRandom.chooseRandom(minImgSize, maxImgSize);
            // Y lies between imgSize and 0.8 × height − imgSize, keeping the shape inside the
            // lane's vertical span.
            int currentPosY = MathRandom.chooseRandom(imgSize, (int) (0.8 * height - imgSize));

            img.setLayoutParams(new RelativeLayout.LayoutParams(chosenSize, chosenSize));
            img.setVisibility(View.GONE);
            img.setY(currentPosY);
            // Placed one image size off the left edge and hidden until startAnimation launches it.
            img.setX(-imgSize);
            // A view can have only one parent, so it is detached from the previous round's
            // container before it is added again.
            if (img.getParent() != null)
                ((ViewGroup)img.getParent()).removeView(img);
            formsLane.addView(img);
        }
        currentSymbol.setColorFilter(currentChallenge.getQuestion().getColor());
        currentSymbol.setImageResource(currentChallenge.getQuestion().getType());
    }

    @Override
    protected void setInstruction() {
        // Mode 0 asks for colour, 1 for shape, and 2 for both. Any other value leaves the title
        // unchanged.
        switch (currentChallenge.getMode()) {
            case 0:
                titleTv.setText(getText(R.string.mode_color));
                break;
            case 1:
                titleTv.setText(getText(R.string.mode_form));
                break;
            case 2:
                titleTv.setText(getText(R.string.color_and_form));
                break;
        }
    }

    protected void startAnimation() {
        Log.d(TAG, "=====> startAnimation running <===== " + nbStartedAnims);

        //protection against animation over
        if (nbStartedAnims >= nbShapes) {
            Log.d(TAG, "nbStartedAnims out of bounds");
            return;
        }

        // Final rotation angle in degrees, used only when rotation is allowed for this level.
        int rot = MathRandom.chooseRandom(180, 360);

        ImageView element = answerImageViews[nbStartedAnims];
        element.setVisibility(View.VISIBLE);
        // Rotation and X are reset because the same view may have flown in an earlier loop.
        element.setRotation(0);
        element.setX(-imgSize);

        Random generator = new Random();

        // Y lies in [imgSize, 0.8 × height − imgSize). For example, with height 1920 and imgSize
        // 180, nextInt(1176) + 180 gives 180 to 1355.
        int currentPosY = generator.nextInt((int) (0.8 * height - 2 * imgSize)) + imgSize;

        element.setY(currentPosY);

        AnimatorSet animSet = new AnimatorSet();

        // Animates translationX from its current value to the screen width, which carries the
        // shape past the right edge.
        ObjectAnimator translationx = ObjectAnimator.ofFloat(element, "translationX", width);

        // Every shape except the last gets a random speed. The last one uses the slowest duration
        // and carries the listener that restarts the loop.
        if (nbStartedAnims < nbShapes - 1) {
            translationx.setDuration(MathRandom.chooseRandom(minTranslationDuration, maxTranslationDuration));
        }
        else {
            Log.d(TAG, "startAnimation: LAST SHAPE");
            translationx.setDuration(maxTranslationDuration);
            ShapeAnimationListener animListener = new ShapeAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "onAnimationEnd: LAST SHAPE\n=====> isGameOver = " + isGameOver
                            + " vs currentRound = " + currentRound + " vs animationRound = " + animationRound + " <=====");
                    // A cancelled set still reports its end, so the roundFinished check stops a
                    // right answer from restarting the loop. The round check ignores a listener
                    // from an earlier round.
                    if (isGameOver || roundFinished || currentRound != animationRound) return;
                    // Shapes are reshuffled and relaunched from index 0 when the last one leaves
                    // without a right answer.
                    randomizeShapes();
                    nbLoopsFailed++;
                    nbStartedAnims = 0;

                    Log.d(TAG, "onAnimationEnd: call startRepeatingTask");
                    startRepeatingTask();
                }
            };
            animListener.setAnimationRound(currentRound);
            animSet.addListener(animListener);
        }
        // Only a valid shape can be missed, so only valid shapes track their X position.
        if (currentChallenge.isValid(nbStartedAnims)) {

            translationx.addUpdateListener(updatedAnimation -> {
                if (!roundFinished) {
                    float currentPosX = element.getX();
                    // Once the shape's left edge passes lineX2, one miss is counted. The listener
                    // then removes itself, so each pass counts at most once.
                    if (currentPosX > width / 2 + verticalLineX) {
                        nbValidShapesMissed++;
                        updatedAnimation.removeAllUpdateListeners();
                    }
                } else {
                    updatedAnimation.removeAllUpdateListeners();
                }
            });
        }
        animSet.addListener(new ShapeAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the finished set so that pause, resume and cancel touch only live
                // animations.
                runningAnimations.remove(animSet);
            }
        });

        AnimatorSet.Builder builder = animSet.play(translationx);
        if (rotationAllowed) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(element, "rotation", rot);
            rotation.setDuration(MathRandom.chooseRandom(minTranslationDuration, maxTranslationDuration));
            builder.with(rotation);
        }


        animSet.start();
        runningAnimations.add(animSet);

        nbStartedAnims++;
    }

    @Override
    protected void pauseGame() {
        Log.d(TAG, "pauseGame");
        isGamePaused = true;
        super.pauseGame();
        stopRepeatingTask();
        // AnimatorSet.pause and resume exist only from API 19; on older devices the shapes keep
        // moving while the game is paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (AnimatorSet animatorSet : runningAnimations) {
                animatorSet.pause();
            }
        }
    }

    @Override
    public void resumeGame() {
        Log.d(TAG, "resumeGame");
        isGamePaused = false;
        super.resumeGame();
        // After a right answer, the next round restarts the launcher itself through
        // processNewRound.
        if (!roundFinished)
            startRepeatingTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (AnimatorSet animatorSet : runningAnimations) {
                animatorSet.resume();
            }
        }
    }

    protected void randomizeShapes() {

        Log.d(TAG, "randomizeShapes");

        // For each index, the view gets a new Y, is hidden, and is swapped with a random index.
        // The challenge options are swapped at the same indices, so view i still shows option i
        // and isValid(i) stays correct.
        for (int i = 0; i < answerImageViews.length; i++) {

            // reassign random positions
            int currentPosY = MathRandom.chooseRandom(imgSize, (int) (0.8 * height - imgSize));
            ImageView img = answerImageViews[i];
            img.setVisibility(View.GONE);
            img.setY(currentPosY);

            // shuffle options
            int next = new Random().nextInt(answerImageViews.length);

            // swap image views
            ImageView original = answerImageViews[i];
            answerImageViews[i] = answerImageViews[next];
            answerImageViews[next] = original;

            // swap challenge options
            Shape temp = currentChallenge.getOption(i);
            currentChallenge.setOption(i, currentChallenge.getOption(next));
            currentChallenge.setOption(next, temp);
        }
    }

    protected void startRepeatingTask() {
        // Runs the launcher at once instead of posting it, so one shape starts immediately. While
        // paused, nothing is launched.
        if (isGamePaused) return;
        Log.d(TAG, "startRepeatingTask");
        statusChecker.run();
    }

    protected void stopRepeatingTask() {
        Log.d(TAG, "stopRepeatingTask");
        handler.removeCallbacks(statusChecker);
    }

    protected void checkAnswer() {

        Log.d(TAG, "checkAnswer");

        //Look for a visible valid shape between the lines upon click event
        for (int i = 0; i < answerImageViews.length; i++) {

            ImageView img = answerImageViews[i];
            RelativeLayout.LayoutParams paramsImg = (RelativeLayout.LayoutParams)  img.getLayoutParams();

            // The whole shape must lie between the lines: its left edge at or after lineX1, and
            // its left edge plus its width at or before lineX2. For example, a 90 px shape at X
            // 500 ends at 590, which is within 432–648.
            if (img.getVisibility() == View.VISIBLE && (int) img.getX() >= (int) lineX1 && (int) img.getX() + paramsImg.width <= (int) lineX2) {

                Log.d(TAG, "---> shape " + i + " is between the lines and visible <---");
                // The first visible valid shape between the lines wins. A visible invalid shape
                // between the lines, or no shape there, falls through and counts as a wrong
                // answer.
                if (currentChallenge.isValid(i)) {

                    Log.d(TAG, "---> RIGHT ANSWER <---");
                    SoundsManager.getInstance().playSoundForCorrectAnswer();

                    //disable button to avoid question/answer mismatch in case of double click
                    disableButton();

                    roundFinished = true;

                    rightShapeAnimation(i);
                    // endOfRound runs before nbRightAnswers is incremented, which is why setScore
                    // displays the count plus one.
                    endOfRound();

                    Log.d(TAG, "checkAnswer: NOT SHAKE");
                    nbRightAnswers++;

                    Log.d(TAG, "checkAnswer:nbRightAnswers " + nbRightAnswers);
                    Log.d(TAG, "checkAnswer:nbWrongAnswers " + nbWrongAnswers);

                    //if good answer end of checkanswer
                    return;
                }
            }
        }

        //if identified shape does not match challenge's answer
        Log.d(TAG, "checkAnswer: SHAKE IT !");
        nbWrongAnswers++;
        SoundsManager.getInstance().playSoundForWrongAnswer();
        wrongAnswerButtonAnimation();


        Log.d(TAG, "checkAnswer:nbRightAnswers " + nbRightAnswers);
        Log.d(TAG, "checkAnswer:nbWrongAnswers " + nbWrongAnswers);
    }

    protected  void rightShapeAnimation(int shapeIndex){

        // The set is copied first, because each cancel fires the listener that removes that set
        // from runningAnimations during the loop.
        for (AnimatorSet animatorSet : new ArrayList<>(runningAnimations)) {
            animatorSet.cancel();
        }

        for (int i = 0; i < answerImageViews.length; i++) {

            ImageView img = answerImageViews[i];

            if (i != shapeIndex) {

                img.clearAnimation();
                img.setVisibility(View.GONE);
            }
            else {

                RelativeLayout.LayoutParams paramsImg = (RelativeLayout.LayoutParams) img.getLayoutParams();

                // All three calls go to the same ViewPropertyAnimator, so the rotation, the drop
                // to mid-height and the slide to the lane's right edge run together.
                img.animate().rotation(0).setDuration(1500);
                img.animate().translationY((height / 2) - (paramsImg.height / 2)).setDuration(2000);

                img.animate().translationX((int) (0.8 * width) - paramsImg.width).setDuration(2000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The shape is hidden once it reaches the lane's edge, before the next
                        // round refills the views.
                        answerImageViews[shapeIndex].setVisibility(View.GONE);
                    }
                }).start();

            }
        }

    }

    /**
     * Scores the round and stops the launcher. Then, outside challenge mode, the game ends 2 s
     * after the last challenge; otherwise the next round starts after 2.5 s.
     */
    protected void endOfRound(){

        // update score
        setScore();

        // kill shape shooter
        stopRepeatingTask();

        // Check if game is over
        if (!isChallengeMode && currentChallengeRound >= nbChallenges) {
            Handler handler = new Handler();
            handler.postDelayed(this::endGame, 2000);
        }

        // processNewRound
        else {
            Handler handler = new Handler();
            handler.postDelayed(this::processNewRound, 2500);
        }
    }

    protected void setScore() {

        // Called before nbRightAnswers is incremented. For example, the first right answer shows
        // "1" while the count is still 0.
        String score = getString(R.string.score) + " : " +  (nbRightAnswers + 1);

        scoreText.setText(score);
    }

    protected void disableButton() {

        pushButton.setEnabled(false);
    }

    protected void enableButton() {

        pushButton.setEnabled(true);
    }

    protected void wrongAnswerButtonAnimation() {

        // The button stays disabled for buttonDelay milliseconds while it shakes, which blocks
        // rapid repeated presses.
        disableButton();

        pushButton.startAnimation(shakeAnimation);

        Handler handler = new Handler();
        handler.postDelayed(this::enableButton, buttonDelay);
    }

    @Override
    protected void endGame() {

        // Set before the launcher stops, so a last-shape listener that fires later does not
        // restart the loop.
        isGameOver = true;
        stopRepeatingTask();
        findViewById(R.id.gameScreen).setVisibility(View.INVISIBLE);
        showDialogsAndSendResult(0);
    }

    @Override
    protected int calcPerformance() {

        // Performance is the right-answer count only when both the global flag and this level's
        // flag are true.
        if (Tools.isResourceTrue(this, R.string.play_with_performances)
                && Tools.booleanResourceArray(this, R.string.shapebox_with_performances)[Game.currentGame.level - 1])
            return nbRightAnswers;

        return NO_PERFORMANCE_SET;
    }

    @Override
    public void calculScore() {

        //Count missed valid shapes as wrong answers
        nbWrongAnswers += nbValidShapesMissed;
        super.calculScore();

        Log.d(TAG, "calculScore: " + nbRightAnswers + " " + nbWrongAnswers + " " + nbValidShapesMissed);

        // GameScore Stats
        gameScore.setScores(nbRightAnswers, nbWrongAnswers);
        gameScore.setScore3(nbValidShapesMissed);
        gameScore.setScore4(nbWrongAnswers - nbValidShapesMissed);
        gameScore.setGameMode(Game.currentGame.mode);

        gameParams.setNbChallenges(nbRightAnswers);

        Log.d(TAG, "calculScore: " + gameScore.toString());
    }

    /**
     * An adapter that stores a round number. Only the last-shape listener sets it, and compares it
     * with currentRound when the animation ends.
     */
    private class ShapeAnimationListener extends AnimatorListenerAdapter {
        int animationRound;
        void setAnimationRound(int round) {
            this.animationRound = round;
        }
    }
}
