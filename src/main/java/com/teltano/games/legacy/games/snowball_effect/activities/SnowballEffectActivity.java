/*
 * Runs a chain-reaction snowball puzzle: a grid of snowball triggers is generated so that each
 * trigger's throw path ends where the next trigger sits, and the player must pick the trigger that
 * sets off every other one. A click first simulates the whole chain in time order through the
 * toAnimate queue, collecting every SnowballAnimator into snowballAnimators, and only then
 * schedules the view animations on the shared Handler. After the last animation the round is
 * scored (first try only), a snowman is shown complete or melted, and finalizeRound decides per
 * play mode whether to retry, start the next round or end the game. Layout sizes are only known
 * after the first global layout pass, so grid generation waits for it.
 */
package com.teltano.games.legacy.games.snowball_effect.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.snowball_effect.models.Direction;
import com.teltano.games.legacy.games.snowball_effect.models.Move;
import com.teltano.games.legacy.games.snowball_effect.models.SnowballAnimator;
import com.teltano.games.legacy.games.snowball_effect.models.SnowballTrigger;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Snowball Effect Game Logic
 */
public class SnowballEffectActivity extends GameActivity {
    /**
     * Grid with available directions to throw snowballs
     */
    private Direction[][] grid;

    /**
     * Game view interface
     */
    private TextView hintTv;
    private RelativeLayout rootView;
    private ImageView snowmanBodyImageView;
    private ImageView snowmanButtonsImageView;
    private ImageView snowmanRightArmImageView;
    private ImageView snowmanLeftArmImageView;
    private ImageView snowmanFaceImageView;
    private ImageView snowmanScarfImageView;
    private ImageView snowmanEyesImageView;
    private ImageView snowmanNoseImageView;
    private ImageView snowmanSmileImageView;
    private ImageView snowmanHatImageView;
    private ImageView snowmanComplete;
    private ImageView snowmanMeltedImageView;
    private TextView nbSnowmenTextView;
    private View container;

    /**
     * Game allowed directions to throw snowballs
     */
    private List<Direction> allowedDirections = new ArrayList<>();

    /**
     * Groups of snowman part views, one group per trigger; each started snowball animation reveals
     * the group at index 0 and removes it.
     */
    private List<List<View>> snowmanPartsToShow;
    /**
     * Cleared in onDestroy so delayed UI callbacks skip their work once the activity is gone.
     */
    private boolean isActivityActive = true;

    /**
     * Variables to define game level
     */
    private int sizeGridX, sizeGridY;
    /**
     * Side of one grid cell in pixels, and the size passed to each trigger view.
     */
    private int snowballSize;
    private boolean isDeviceATablet;

    /**
     * Snowball Trigger variables
     */
    private List<SnowballTrigger> snowballTriggers = new ArrayList<>();
    /**
     * Every animator produced by the current click, in discovery order; replayed by
     * executeAnimations and cleared before a retry.
     */
    private List<SnowballAnimator> snowballAnimators = new ArrayList<>();
    /**
     * Pending animators that still have a trigger to reach, kept sorted by final time so the
     * earliest hit is simulated first.
     */
    private List<SnowballAnimator> toAnimate = new ArrayList<>();
    /**
     * In careful mode a trigger is added each time the round number is a multiple of this value;
     * it must be non-zero because it is used as a divisor.
     */
    private int roundsToIncreaseNbTriggers;
    /**
     * Trigger count for the current round; set from the level, and raised in careful mode.
     */
    private int nbSnowballTriggers;
    /**
     * Recomputed from scratch after each simulated hit, so it always equals the number of triggers
     * reporting isTriggered.
     */
    private int nbSnowballTriggered;
    /**
     * Count of rounds in which every trigger was hit on the first try; shown in nbSnowmenTextView
     * and stored as score3.
     */
    private int nbSnowman;
    /**
     * Public static so they can be read without an instance; all four are recomputed in
     * getGameObjectsDimensions once the container has been laid out.
     */
    public static int MARGIN_LEFT = 0;
    public static int MARGIN_TOP = 0;
    public static int CONTAINER_HEIGHT = 0;
    public static int CONTAINER_WIDTH = 0;

    public static int TIME_TO_RESULT_TOAST; // Time before the result toast is displayed.
    /**
     * Delay from the last animation to finalizeRound; normally TIME_TO_RESULT_TOAST + 2000, but
     * overwritten with TIME_TO_RESULT_TOAST when the round ends the game.
     */
    public static int TIME_TO_NEXT_ROUND;
    public static long SPEED;
    private String PLAY_MODE_ROUNDS;
    private String PLAY_MODE_QUICK;
    private String PLAY_MODE_CAREFUL;

    /**
     * 1 on the first click of a round; only that try is scored, reveals snowman parts and shows
     * the success message.
     */
    private int nbTries;
    /**
     * Single handler for every delayed step, so onDestroy can cancel all of them at once.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_snowball_effect_layout);
        // doFinish comes from the base class; when set, no views are looked up and nothing is
        // generated.
        if (doFinish) {
            return;
        }

        initialize();
    }

    /**
     * The order matters: views must be found before sizes are read, and gameMode is only set by
     * defineGameParameters, so the mode check follows it. Quick and careful modes drop the round
     * counter view. Object creation itself is deferred until layout.
     */
    @Override
    protected void initialize() {
        getLayoutViews();
        initSounds();
        defineGameParameters();
        startGame();
        if (gameMode.equals(PLAY_MODE_QUICK) || gameMode.equals(PLAY_MODE_CAREFUL))
            rootView.removeView(counterTV);
        addGameObjectsAndContainer();

    }

    /***
     * Get all layout views by XML id
     */
    private void getLayoutViews() {
        rootView = (RelativeLayout) getGameLayout();
        hintTv = findViewById(R.id.hint_tv);
        snowmanBodyImageView = findViewById(R.id.snowman_body_image_view);
        snowmanButtonsImageView = findViewById(R.id.snowman_buttons_image_view);
        snowmanRightArmImageView = findViewById(R.id.snowman_right_arm_image_view);
        snowmanLeftArmImageView = findViewById(R.id.snowman_left_arm_image_view);
        snowmanFaceImageView = findViewById(R.id.snowman_face_image_view);
        snowmanScarfImageView = findViewById(R.id.snowman_scarf_image_view);
        snowmanEyesImageView = findViewById(R.id.snowman_eyes_image_view);
        snowmanNoseImageView = findViewById(R.id.snowman_nose_image_view);
        snowmanSmileImageView = findViewById(R.id.snowman_smile_image_view);
        snowmanHatImageView = findViewById(R.id.snowman_hat_image_view);
        snowmanComplete = findViewById(R.id.snowman_complete);
        snowmanMeltedImageView = findViewById(R.id.snowman_melted_image_view);
        nbSnowmenTextView = findViewById(R.id.nb_snowmen_text_view);
        container = findViewById(R.id.container_game_objects);
    }

    private void initSounds() {
        ArrayList<Integer> additionalSounds = new ArrayList<>();
        additionalSounds.add(R.raw.snowman_falling_snow_sound);
        additionalSounds.add(R.raw.snowman_water_sound);
        // Loads the two extra sounds played by animateSnowman; the load callback has an empty
        // body, so nothing waits for loading to finish.
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, additionalSounds, new SoundsManager.SoundPoolLoadedCallback() {
            @Override
            public void onSoundsLoaded() {

            }
        });
    }

    /**
     * The listener removes itself before doing any work because global layout fires on every
     * layout pass; without that, triggers would be regenerated each time. Running after layout
     * matters: before it the container height is 0, so snowballSize would be 0 and the division
     * that sets sizeGridX would fail.
     */
    private void addGameObjectsAndContainer(){
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getGameObjectsDimensions();
                addGameObjects();
            }
        });
    }

    /**
     * Get the height and width of the container, to calculate the snowball trigger size
     */
    private void getGameObjectsDimensions() {
        isDeviceATablet = Tools.isDeviceATablet(this);
        MARGIN_LEFT = Tools.dpToPixels(this, (isDeviceATablet ? 20: 14));
        // MARGIN_TOP is the larger of two bands, the quit button (1.2 times its width plus two
        // margins) or the hint text plus two margins, so the grid starts below both; tablets then
        // subtract MARGIN_LEFT.
        MARGIN_TOP = (int) Math.max(getResources().getDimension(R.dimen.quit_button_width) * 1.2f + 2 * getResources().getDimension(com.example.brimevel.R.dimen.quit_button_margin),
                (hintTv.getHeight() + 2 * getResources().getDimension(com.example.brimevel.R.dimen.quit_button_margin))) - (isDeviceATablet ? MARGIN_LEFT : 0);
        // The grid is always 6 rows and the cell size follows from the height. Example: container
        // 600 px high and 1000 px wide on a phone with MARGIN_LEFT 28: CONTAINER_HEIGHT = 572,
        // snowballSize = 572 / 6 = 95, sizeGridX = 1000 / 95 = 10 columns.
        CONTAINER_HEIGHT = container.getHeight() - MARGIN_LEFT * (isDeviceATablet ? 2 : 1);
        CONTAINER_WIDTH = container.getWidth();
        sizeGridY = 6;
        snowballSize = CONTAINER_HEIGHT / sizeGridY;
        sizeGridX = ((CONTAINER_WIDTH) / snowballSize);
    }

    private void defineGameParameters () {
        // The rounds mode name comes from a string resource, while quick and careful are literals
        // compared against Game.currentGame.mode.
        PLAY_MODE_ROUNDS = getString(R.string.snowball_effect_rounds_mode);
        PLAY_MODE_QUICK = "quick";
        PLAY_MODE_CAREFUL = "careful";

        this.gameMode = Game.currentGame.mode;
        this.nbChallenges = getResources().getInteger(R.integer.snowball_effect_nb_rounds);
        SPEED = getResources().getInteger(R.integer.snowball_effect_speed);

        // A null mode falls back to rounds mode, so later gameMode.equals calls never see null.
        // Quick mode shows no pause before the result (0 ms); the other modes wait 1500 ms.
        if (this.gameMode != null) {
            useTimer = gameMode.equals(PLAY_MODE_QUICK);
            showTimer = gameMode.equals(PLAY_MODE_QUICK);

            TIME_TO_RESULT_TOAST = gameMode.equals(PLAY_MODE_QUICK) ? 0 : 1500;
        } else {
            this.gameMode = PLAY_MODE_ROUNDS;
            TIME_TO_RESULT_TOAST = 1500;
        }
        TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST + 2000;

        allowedDirections.add(Direction.UP);
        allowedDirections.add(Direction.DOWN);
        allowedDirections.add(Direction.LEFT);
        allowedDirections.add(Direction.RIGHT);

        // Only level 3 adds the four diagonals, which gives both getRandomMove and
        // createSnowballTrigger eight directions to match against.
        if (Game.currentGame.level == 3){
            allowedDirections.add(Direction.DIAGONAL_LEFT_UP);
            allowedDirections.add(Direction.DIAGONAL_LEFT_DOWN);
            allowedDirections.add(Direction.DIAGONAL_RIGHT_UP);
            allowedDirections.add(Direction.DIAGONAL_RIGHT_DOWN);
        }

        // Both per-level arrays are indexed by level - 1, so levels start at 1 and must not exceed
        // the array length.
        int[] nbSnowballTriggersArray =  Tools.intResourceArray(this, R.string.snowball_effect_nb_triggers);
        this.nbSnowballTriggers = nbSnowballTriggersArray[Game.currentGame.level - 1];

        int[] roundsToIncreaseNbTriggersArray =  Tools.intResourceArray(this, R.string.snowball_effect_rounds_increase_nb_triggers);
        this.roundsToIncreaseNbTriggers = roundsToIncreaseNbTriggersArray[Game.currentGame.level - 1];
    }

    private void addGameObjects() {
        initializeGameObjects();
        configureAllClickListeners();
    }

    /**
     * Hide the snowman views, reset the round state and generate a new level
     */
    private void initializeGameObjects() {
        // Every snowman piece, the complete image and the melted image start hidden each round;
        // they are revealed again by showSnowmanParts and animateSnowman.
        snowmanBodyImageView.setVisibility(View.INVISIBLE);
        snowmanButtonsImageView.setVisibility(View.INVISIBLE);
        snowmanRightArmImageView.setVisibility(View.INVISIBLE);
        snowmanLeftArmImageView.setVisibility(View.INVISIBLE);
        snowmanFaceImageView.setVisibility(View.INVISIBLE);
        snowmanScarfImageView.setVisibility(View.INVISIBLE);
        snowmanEyesImageView.setVisibility(View.INVISIBLE);
        snowmanNoseImageView.setVisibility(View.INVISIBLE);
        snowmanSmileImageView.setVisibility(View.INVISIBLE);
        snowmanHatImageView.setVisibility(View.INVISIBLE);

        snowmanComplete.setVisibility(View.INVISIBLE);
        snowmanMeltedImageView.setVisibility(View.INVISIBLE);

        // Clearing the lists and resetting nbTries to 1 must happen before generation, because
        // randomLevelInitialization appends to snowballTriggers.
        snowballTriggers.clear();
        snowballAnimators.clear();
        nbSnowballTriggered = 0;
        nbTries = 1;

        randomLevelInitialization();
    }

    /**
     * Splits the ten snowman pieces over the triggers as evenly as possible, giving the earlier
     * triggers the extra pieces. Example with 4 triggers: counts 3, 3, 2, 2, so the groups are
     * body/buttons/right arm, left arm/face/scarf, eyes/nose and smile/hat. With more than ten
     * triggers, the groups past the tenth stay empty.
     */
    private void setSnowmanPartsToShow() {
        ImageView[] snowmanParts = { snowmanBodyImageView, snowmanButtonsImageView, snowmanRightArmImageView,
                snowmanLeftArmImageView, snowmanFaceImageView, snowmanScarfImageView, snowmanEyesImageView,
                snowmanNoseImageView, snowmanSmileImageView, snowmanHatImageView};
        int nbSnowmanParts = snowmanParts.length;
        int[] snowmanPartsForEachTrigger = new int[nbSnowballTriggers];

        snowmanPartsToShow = new ArrayList<>();

        int i = 0;
        for (i = 0; i < nbSnowballTriggers; ++i) {
            snowmanPartsToShow.add(new ArrayList<View>());
            snowmanPartsForEachTrigger[i] = 0;
        }

        // Round-robin counting decides only how many pieces each group gets; the next loop then
        // hands out the pieces in array order.
        for (i = 0; i < nbSnowmanParts; ++i) {
            snowmanPartsForEachTrigger[i % nbSnowballTriggers]++;
        }

        int nbSnowmanParts_i = 0;

        for (i = 0; i < nbSnowballTriggers; ++i) {
            for (int j = 0; j < snowmanPartsForEachTrigger[i]; ++j) {
                snowmanPartsToShow.get(i).add(snowmanParts[nbSnowmanParts_i]);

                ++nbSnowmanParts_i;
            }
        }
    }

    /**
     * The algorithm to generate the initial configuration of a level
     */
    private void randomLevelInitialization() {
        // A fresh grid each time; null cells are free, and createSnowballTrigger marks used cells.
        // Random indices are used directly on the grid, so they must fall inside it.
        grid = new Direction[sizeGridX][sizeGridY];

        int randomPositionX = com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, sizeGridX);
        int randomPositionY = com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, sizeGridY);
        Move randomMove = getRandomMove(randomPositionX, randomPositionY, null);

        if (isInvalidMove(randomMove)) return;

        createSnowballTrigger(randomPositionX, randomPositionY, randomMove);

        // Each further trigger is placed where the previous move's path ends (nextPosition), and
        // it gets a move in a different direction than the previous one. This produces a single
        // chain that one click on the first trigger can fully set off.
        for (int i = 1; i < nbSnowballTriggers; i++) {
            List<Integer> position = nextPosition(randomPositionX, randomPositionY, randomMove);

            if (position != null) {
                randomPositionX = position.get(0);
                randomPositionY = position.get(1);
            }

            randomMove = getRandomMove(randomPositionX, randomPositionY, randomMove);

            // When any position has no legal move, isInvalidMove discards the whole layout and
            // regenerates it from scratch, so this call returns without inflating or assigning
            // parts.
            if (isInvalidMove(randomMove)) return;

            createSnowballTrigger(randomPositionX, randomPositionY, randomMove);
        }
        // Snowball images are inflated only after every trigger is placed, and the parts are split
        // using the final nbSnowballTriggers.
        for (SnowballTrigger st : snowballTriggers) {
            st.inflateSnowballsLayout();
        }
        setSnowmanPartsToShow();
    }

    /**
     * Returns true and restarts generation (by removing views and calling addGameObjects again)
     * when no move exists; callers must return straight away because the current grid is then
     * stale.
     */
    private boolean isInvalidMove(Move randomMove) {
        if (randomMove == null) {
            removeAllTriggersFromLayout();
            addGameObjects();
            return true;
        }

        return false;
    }

    /**
     * The direction is found by matching x and y factors with the move. Its pixel position is the
     * margin plus cell index times cell size, for example x = 2 with MARGIN_LEFT 28 and size 95
     * gives left 218. allocatePath then reserves the cells along the throw path so later triggers
     * avoid them.
     */
    private void createSnowballTrigger(int randomPositionX, int randomPositionY, Move randomMove) {
        // Mark the snowball trigger position as unavailable for other moves
        grid[randomPositionX][randomPositionY] = Direction.NOT_AVAILABLE;

        for (Direction direction : allowedDirections) {
            if (direction.getxFactor() == randomMove.getxFactor() && direction.getyFactor() == randomMove.getyFactor()) {
                snowballTriggers.add(direction.createSnowballTrigger(rootView, MARGIN_LEFT + randomPositionX *
                        snowballSize, MARGIN_TOP + randomPositionY * snowballSize, snowballSize));
                direction.allocatePath(randomPositionX, randomPositionY, randomMove.getNbOfSteps(), grid);
            }
        }
    }

    /**
     * Get a random move from a position, in a direction other than the previous move
     * @param x the column of the grid
     * @param y the row of the grid
     * @return the possible move or null if there is no move
     */
    private Move getRandomMove(int x, int y, Move previousMove) {
        // Each move from evaluateDirection is one entry in this list, so a direction that offers
        // more moves (such as several step lengths) has more entries and is picked more often. A
        // null previousMove, as on the first trigger, excludes no direction.
        List<Move> move = new ArrayList<>();

        for(Direction direction : allowedDirections) {
            if (previousMove != null && previousMove.getxFactor() == direction.getxFactor() && previousMove.getyFactor() == direction.getyFactor())
                continue;
            List<Move> calculateMove = direction.evaluateDirection(x, y, grid);

            if (!calculateMove.isEmpty()) move.addAll(calculateMove);
        }

        if (move.size() == 0) return null;

        return move.get(com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, move.size()));
    }

    /**
     * Finds the direction of the previous move and returns where its path of getNbOfSteps ends, as
     * an [x, y] list.
     */
    private List<Integer> nextPosition(int x, int y, Move previousMove) {

        for(Direction direction : allowedDirections) {
            if (direction.getxFactor() == previousMove.getxFactor() && direction.getyFactor() == previousMove.getyFactor()) {
                return direction.nextPosition(x,y,previousMove.getNbOfSteps());
            }
        }
        return null;
    }

    /**
     * Set the click listeners for all snowball triggers
     */
    private void configureAllClickListeners(){
        for (int i = 0; i < snowballTriggers.size(); i++){
            configureClickListener(i);
        }
    }

    /**
     * Set the click listener for a snowball trigger
     * @param i the snowball trigger index
     */
    private void configureClickListener(final int i){
        // Triggers are re-enabled here because a click disables them all; continueCurrentRound
        // relies on this to allow a retry.
        snowballTriggers.get(i).getSnowballTriggerView().setEnabled(true);
        snowballTriggers.get(i).getSnowballTriggerView().setOnClickListener(v -> {
            removeAllClickListeners();
            // A zero-time animator aimed at the clicked trigger seeds the simulation. The loop
            // then processes the earliest pending hit until no animator with a target remains, so
            // the whole chain and nbSnowballTriggered are known before anything moves on screen.
            toAnimate.add(new SnowballAnimator(0, 0, snowballTriggers.get(i)));
            while(!toAnimate.isEmpty()) {
                findNextAnimation(toAnimate.get(0));
            }
            executeAnimations();
        });
    }

    /**
     * Set disabled all click listeners
     */
    private void removeAllClickListeners(){
        for (int i = 0; i < snowballTriggers.size(); i++){
            removeClickListener(i);
        }
    }

    /**
     * Disable the click listener of a snowball trigger
     * @param i the snowball trigger index
     */
    private void removeClickListener(final int i){
        snowballTriggers.get(i).getSnowballTriggerView().setEnabled(false);
    }

    /**
     * Hit the snowball trigger reached by the animation, collect its new animations
     * and order the pending ones by final time.
     */
    private void findNextAnimation(SnowballAnimator snowballAnimator){
        SnowballTrigger snowballTriggerToReach = snowballAnimator.getSnowballTriggerToReach();
        List<SnowballAnimator> newAnimations;

        // The hit is passed the arrival time, so the animations it creates are timed from that
        // moment on.
        snowballTriggerToReach.hitSnowballTrigger(snowballTriggers, snowballAnimator.getFinalTime());
        newAnimations = snowballTriggerToReach.getSnowballAnimations();
        // Every new animation is kept for playback, including ones with no trigger to reach, but
        // only targeted ones are queued for more simulation.
        snowballAnimators.addAll(newAnimations);
        // The head is the animator being processed; it has to be removed before new ones are added
        // and the queue is re-sorted.
        toAnimate.remove(0);

        for (SnowballAnimator sa: newAnimations){
            if (sa.getSnowballTriggerToReach() != null){
                toAnimate.add(sa);
            }
        }
        sortSequenceOfAnimations(toAnimate);
        updateNbSnowballTriggered();
    }

    private void updateNbSnowballTriggered(){
        nbSnowballTriggered = 0;
        for (SnowballTrigger s: snowballTriggers) {
            if (s.isTriggered())
                nbSnowballTriggered++;
        }
    }

    /**
     *  Sort the animations by final time, swapping adjacent ones that are out of order.
     */
    private void sortSequenceOfAnimations(List<SnowballAnimator> list){
        SnowballAnimator temp;
        int listSize = list.size();
        // Forward passes, repeated until the list is in order: each neighbour pair that is out of
        // order is swapped once per pass, which carries the largest final time to the end.
        for (int pass=1; pass<listSize; pass++) {
            for (int i=1; i<listSize; i++) {
                // Once swapped, the pair is in order, so this while runs at most once per pair.
                // Equal final times are never swapped and keep their queued order.
                while( (list.get(i-1).getFinalTime() > list.get(i).getFinalTime())) {
                    temp = list.get(i-1);
                    list.set(i-1, list.get(i));
                    list.set(i, temp);
                }
            }
        }
    }

    /**
     * Method fires the animations after user clicks in a snowball trigger. At the end of animations, is checked the game state
     */
    private void executeAnimations() {
        // The end-of-round listener fires at the final time of the last started animator in list
        // order. In rounds mode a partial chain schedules nothing more, because
        // onEndAnimationListener starts a retry instead.
        SnowballAnimator lastAnimation = startAllAnimations(snowballAnimators);
        handler.postDelayed(this::onEndAnimationListener, lastAnimation.getFinalTime());

        // Example in rounds mode with every trigger hit, not the last round, and a final time of
        // 3000 ms: the message shows at 4500, finalizeRound runs at 6500, and the next round is
        // built 2000 ms after that.
        if (gameMode.equals(PLAY_MODE_ROUNDS)) {
            if (nbSnowballTriggered == nbSnowballTriggers) {
                if (currentChallengeRound == nbChallenges) {
                    TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST;
                    handler.postDelayed(this::finalizeRound, lastAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
                } else {
                    handler.postDelayed(this::messageAfterRound, lastAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
                    handler.postDelayed(this::finalizeRound, lastAnimation.getFinalTime() + TIME_TO_NEXT_ROUND);
                }
            }
        } else if (gameMode.equals(PLAY_MODE_CAREFUL) && nbSnowballTriggered != nbSnowballTriggers) {
            TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST;
            handler.postDelayed(this::finalizeRound, lastAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
        } else {
            handler.postDelayed(this::messageAfterRound, lastAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
            handler.postDelayed(this::finalizeRound, lastAnimation.getFinalTime() + TIME_TO_NEXT_ROUND);
        }
    }

    private SnowballAnimator startAllAnimations(List<SnowballAnimator> snowballAnimators) {
        SnowballAnimator lastAnimation = null;
        for (SnowballAnimator sa : snowballAnimators) {
            // A final time of -1 marks an animator that is never played.
            if (sa.getFinalTime() != -1) {
                startAnimationDelayed(sa);
                lastAnimation = sa;
            }
        }

        return lastAnimation;
    }

    /**
     * At its start time each snowball animates, is hidden after its duration, and reveals the next
     * group of snowman parts fading in over that same duration. This is why the group count
     * matches the trigger count.
     */
    private void startAnimationDelayed(final SnowballAnimator snowballAnimator) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snowballAnimator.animateSnowball();
                makePartInvisibleAfterCollision(snowballAnimator);
                showSnowmanParts((int)snowballAnimator.getDuration());
                SoundsManager.getInstance().playSoundForCorrectAnswer();
            }
        }, snowballAnimator.getInitialTime());
    }

    private void onEndAnimationListener() {
        // Only the first try of a round changes the score and shows the snowman. In rounds mode an
        // incomplete chain then allows another click on the same layout.
        if (nbTries == 1) {
            setScoreData();
            animateSnowman();
        }

        if (gameMode.equals(PLAY_MODE_ROUNDS) && nbSnowballTriggered != nbSnowballTriggers) {
            continueCurrentRound();
        }
    }

    /**
     * Example: 5 triggers with 3 hit adds 3 right and 2 wrong answers and no snowman; 5 of 5 adds
     * a snowman.
     */
    private void setScoreData() {
        if (nbSnowballTriggered == nbSnowballTriggers) nbSnowman++;
        nbRightAnswers += nbSnowballTriggered;
        nbWrongAnswers += (nbSnowballTriggers - nbSnowballTriggered);
    }

    /**
     * Show an animation of the complete snowman if all snowball triggers were hit, otherwise of the melted snowman
     */
    private void animateSnowman(){
        if (isActivityActive) {
            // On a miss the revealed pieces fade out over 1000 ms while the melted image fades in
            // over TIME_TO_RESULT_TOAST, which is instant in quick mode. On success the animated
            // snowman image is loaded with Glide.
            if (nbSnowballTriggered != nbSnowballTriggers) {
                SoundsManager.getInstance().playSound(R.raw.snowman_water_sound);
                fadeOutSnowman();
                snowmanMeltedImageView.setAlpha(0f);
                snowmanMeltedImageView.setVisibility(View.VISIBLE);
                snowmanMeltedImageView.animate().alpha(1f).setDuration(TIME_TO_RESULT_TOAST).setListener(null);

            } else {
                SoundsManager.getInstance().playSound(R.raw.snowman_falling_snow_sound);
                Glide.with(this).load(R.drawable.snowman_gif).into(snowmanComplete);
                snowmanComplete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Convert a default quantity in pixels through a multiplication by the density
     * @param dp default quantity in pixels
     * @return quantity in transformed pixels
     */
    public int convertToPx(int dp){
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 10 dp
        // gives 26.25 + 0.5, which becomes 26.
        return (int)(getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Increasing nbTries stops later tries from scoring, revealing parts or showing the success
     * message. The old animators are cleared so the next click replays only its own chain.
     */
    private void continueCurrentRound(){
        nbTries ++;
        snowballAnimators.clear();
        configureAllClickListeners();
    }

    private void fadeOutSnowman(){
            ImageView[] snowmanViews = {
                    snowmanBodyImageView, snowmanButtonsImageView, snowmanRightArmImageView,
                    snowmanLeftArmImageView, snowmanFaceImageView, snowmanScarfImageView,
                    snowmanEyesImageView, snowmanNoseImageView, snowmanSmileImageView,
                    snowmanHatImageView
            };

            for (ImageView imageView : snowmanViews) {
                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
                fadeOutAnimator.setDuration(1000); // milliseconds
                fadeOutAnimator.start();
            }

    }

    private void showSnowmanParts(int duration){
        // Parts are revealed only on the first try; once the groups run out, further animations
        // reveal nothing.
        if (!snowmanPartsToShow.isEmpty() && nbTries == 1) {
            for (final View view: snowmanPartsToShow.get(0)) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(duration).setListener(null);
            }
            snowmanPartsToShow.remove(0);
        }
    }

    /**
     * Remove the snowball image from screen after collision detection
     * @param snowballAnimator snowball animator
     */
    private void makePartInvisibleAfterCollision(final SnowballAnimator snowballAnimator) {
        // Runs duration ms after the snowball starts, meaning at the moment it arrives; it stops
        // the frame animation and hides the snowball image.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snowballAnimator.getFrameAnimation().stop();
                snowballAnimator.getTarget().setVisibility(View.INVISIBLE);
            }
        }, snowballAnimator.getDuration());
    }

    private void messageAfterRound(){
        if (isActivityActive) {
            // Success needs every trigger hit on the first try. Any later try in rounds mode gets
            // the fail message even when the chain completes.
            if (nbSnowballTriggered == snowballTriggers.size() && nbTries == 1) {
                showInfoToast(getResources().getString(R.string.message_success_snowball_effect));
            } else {
                showInfoToast(getResources().getString(R.string.message_fail_snowball_effect));
            }
        }
    }

    private void showInfoToast(String message) {
        Tools.showToastBackgroundWhite(getApplicationContext(), message);
    }

    /**
     * Removes the trigger views and their snowball images from rootView; the lists themselves are
     * cleared later by initializeGameObjects.
     */
    private void removeAllTriggersFromLayout(){
        for (SnowballTrigger s: snowballTriggers) {
            for (ImageView snowball : s.getSnowballs()) {
                rootView.removeView(snowball);
            }
            rootView.removeView(s.getSnowballTriggerView());
        }
    }

    /**
     * Starts a new round, skips to next or finishes the game
     */
    private void finalizeRound() {
        if (isActivityActive) {
            if (gameMode.equals(PLAY_MODE_ROUNDS)) {
                // Rounds mode moves on until nbChallenges rounds are done, and quick mode always
                // moves on. Careful mode ends at the first incomplete chain and otherwise adds a
                // trigger on every roundsToIncreaseNbTriggers-th round while the count is at most
                // 15, so it never goes past 16.
                if (currentChallengeRound < nbChallenges) {
                    goToNextRoundDelayed();
                } else {
                    endGame();
                }
            } else if (gameMode.equals(PLAY_MODE_QUICK)) {
                goToNextRoundDelayed();
            } else { //careful mode
                if (nbSnowballTriggered == snowballTriggers.size()) {
                    if ((currentChallengeRound % roundsToIncreaseNbTriggers == 0) && (nbSnowballTriggers <= 15)) {
                        nbSnowballTriggers++;
                    }
                    goToNextRoundDelayed();
                } else {
                    endGame();
                }
            }
        }
    }

    private void goToNextRoundDelayed() {
        // A further fixed 2000 ms pause before the board is rebuilt.
        handler.postDelayed(this::nextRoundGame, 2000);
    }

    /**
     * Prepares a new game round
     */
    @Override
    protected void nextRoundGame() {
        // The old views are removed before addGameObjects regenerates the grid.
        // initializeGameObjects has already reset nbTries to 1 by the time of the check, so the
        // snowmen label is updated whenever any right answer has been counted, for example "3 x".
        super.nextRoundGame();

        removeAllTriggersFromLayout();
        addGameObjects();
        if (nbTries == 1 && nbRightAnswers>0) {
            nbSnowmenTextView.setText(nbSnowman+" x");
        }
    }

    /**
     * Calculates end game score, with the number of snowmen and the right and wrong answers
     */
    @Override
    public void calculScore() {
        // The snowman count is stored both as score3 and as the challenge count in gameParams,
        // next to the totals of right and wrong trigger hits.
        super.calculScore();
        this.gameScore.setScore3(nbSnowman);

        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
        gameParams.setNbChallenges(nbSnowman);
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed here; animateSnowman, messageAfterRound and
        // finalizeRound also check this flag to skip UI work after destruction.
        isActivityActive = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
