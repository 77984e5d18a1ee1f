/*
 * Runs a single-player memory game on a grid. onCreate reads per-level resources for grid size,
 * flip speeds and timer flags, gets the cards from a CardProvider and installs an ImgAdapter.
 * Cards start face up (RECTO). When endOfTimer fires, every card is turned to its back, and only
 * then is the click listener attached. Clicks are serialized through isProcessing and
 * firstSelectedPosition: the first click remembers a card, the second compares cardId values, and
 * a delayed Handler callback either retires the pair or turns both cards back. switchPlayer,
 * addPoint, isGameOver, startToast and endGame are hooks overridden by the two-player variant.
 */
package com.teltano.games.legacy.games.memory;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.animations.FlipAnimation;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.Objects;

import java.util.ArrayList;

public class MemoryActivity extends GameActivity {
    private String TAG = "MemoryActivity";
    protected ArrayList<Card> cards;

    /**
     * Second half of a flip in ms, given to FlipAnimation; it also times the match callback and
     * endGame.
     */
    protected int secondFlipDelay;
    private int firstFlipDelay;
    /**
     * True while a click is being handled or its delayed callback is pending; clicks are ignored
     * until it is cleared.
     */
    private boolean isProcessing;
    private boolean needBackground;
    /**
     * firstSelectedPosition is -1 while no card of the current pair is chosen. progressbarTimeLeft
     * keeps the timer bar progress from onPause to onResume.
     */
    private int firstSelectedPosition, progressbarTimeLeft;
    private GridView gridView;
    private ExtendedProgressBar timerProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "Launching MEMORY_ACTIVITY");


        setContentView(R.layout.game_memory_layout);

        // When the inherited doFinish flag is set, the rest of the setup is skipped.
        if (doFinish) {
            return;
        }

        isProcessing = false;
        firstSelectedPosition = -1;

        needBackground = Tools.isResourceTrue(this, R.string.memory_has_square_images_without_background);
        // memory_flip_speed must hold at least two integers: index 0 is the first flip half and
        // index 1 the second.
        firstFlipDelay = Tools.intResourceArray(this, R.string.memory_flip_speed)[0];
        secondFlipDelay = Tools.intResourceArray(this, R.string.memory_flip_speed)[1];

        FlipAnimation.setSpeedFirstPart(firstFlipDelay);
        FlipAnimation.setSpeedSecondPart(secondFlipDelay);

        // Creates imageLoader, which the adapter built below needs, so this call must come before
        // the adapter.
        initialize();

        // Find the good card size
        DisplayMetrics dm = new DisplayMetrics();
        MemoryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double verticalPaddingTop = 0.05,
               horizontalMargin = 0.025;

        int dmHeight = dm.heightPixels,
                dmWidth = dm.widthPixels;

        // Top padding is 5% of the height and the side margin 2.5% of the width. On a 1920x1080
        // screen that gives 96 px and 27 px, and the grid spacing takes the smaller value, 27.
        int paddingTopPx = (int) (dmHeight * verticalPaddingTop),
                paddingLeftRightPx = (int) (dmWidth * horizontalMargin);

        int padding = Math.min(paddingTopPx, paddingLeftRightPx);

        gridView = findViewById(R.id.gridView1);
        gridView.setGravity(Gravity.CENTER);
        gridView.setPadding(0, paddingTopPx, 0, 0);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
        // Column and row counts are per-level arrays indexed by level - 1, so level 1 reads entry
        // 0. requireNonNull throws if the resource gives no array.
        int col = Objects.requireNonNull(Tools.intResourceArray(this, R.string.memory_nb_col))[Game.currentGame.level - 1];
        int row = Objects.requireNonNull(Tools.intResourceArray(this, R.string.memory_nb_row))[Game.currentGame.level - 1];
        this.gridView.setNumColumns(col);

        // back image orientation depends on the number of columns
        if (col <= 3) {
            Card.setOrientationLandscape();
        } else {
            Card.setOrientationPortrait();
        }

        try {
            // Any exception while getting cards shows the same message, finishes the activity and
            // returns before the adapter and timer bar are set up.
            CardProvider cardProvider = CardProvider.getCardProvider(getResources().getString(R.string.memory_provider));
            // Asks the provider for row * col cards, for example 12 for a 4 x 3 grid.
            cards = cardProvider.getCards(Game.currentGame.level, row * col, this);
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
            this.finish();
            return;
        }

        if (cards == null) {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
            this.finish();
        } else {

            useTimer = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.memory_use_timer))[Game.currentGame.level - 1];
            showTimer = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.memory_show_timer))[Game.currentGame.level - 1];

            Log.e("Memory Activity", "USE TIMER = " + useTimer);
            Log.e("Memory Activity", "SHOW TIMER = " + showTimer);



            // Set the adapter to the GridView
            ImgAdapter imgAdapter = new ImgAdapter(this, cards, (dmWidth - (paddingLeftRightPx * (col + 1))), (dmHeight - (paddingTopPx * (row + 1))), row, col, imageLoader);
            // The adapter's width subtracts a side margin for each of the col + 1 gaps, and its
            // height a top padding for each of the row + 1 gaps. For example, 1080 px wide with a
            // 27 px margin and 3 columns gives 1080 - 108 = 972.
            imgAdapter.notifyDataSetChanged();
            gridView.setAdapter(imgAdapter);

            startGame();

            // Timer
            timerProgressBar = findViewById(R.id.progressBarCountdown);
            ViewGroup.LayoutParams params = timerProgressBar.getLayoutParams();
            // The bar is three quarters of the grid's top padding high, so it fits in the space
            // above the cards.
            params.height = (int) (paddingTopPx * 0.75);
            timerProgressBar.setLayoutParams(params);
            timerProgressBar.bringToFront();

            Log.d(TAG, "Timer duration : "+getTimerDuration());
            timerProgressBar.convertToCountdown(getTimerDuration());
            timerProgressBar.updateSecondarySmooth(getTimerDuration());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the bar's progress so that onResume can restore it.
        progressbarTimeLeft = timerProgressBar.getProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timerProgressBar.updateSmooth(progressbarTimeLeft);

    }

    // Flip a card
    // @param position	position in the array
    // @return whether the card could be flipped
    private boolean flipCard(int position) {
        // The branch follows the current face: a VERSO card is turned up with its own image id or
        // name, and a RECTO card is turned down with the shared back. A GONE card returns false
        // without any animation.
        boolean flipCard = false;
        String imgCard = null;
        int imgCardId = 0;
        View v = gridView.getChildAt(position);
        final Card card = cards.get(position);

        switch (card.getStatus()) {
            case VERSO:
                imgCardId = card.getImageId();
                imgCard = card.getImage();
                card.flip();
                flipCard = true;
                Log.d(TAG + "FlipCard", "Flipping card no." + position + " from VERSO to RECTO");
                break;
            case RECTO:
                imgCardId = Card.getImageBack();
                if (needBackground) {
                    v.setBackgroundResource(R.drawable.grid_controller_button);
                }
                card.flip();
                flipCard = true;
                Log.d(TAG + "FlipCard", "Flipping card no." + position + " from RECTO to VERSO");
                break;
            default:
                Log.d(TAG + "FlipCard", "Card no. " + position + " can not be flipped");
                return false;
        }

        // Because a RECTO card always uses the back id, the image name is used only for a VERSO
        // card whose imageId is 0.
        if (imgCardId != 0) {
            FlipAnimation.flipCard(v, imageLoader, imgCardId);
        } else {
            FlipAnimation.flipCard(v, imageLoader, imgCard);
        }
        return flipCard;
    }

    /**
     * At game start every card is RECTO, so each is turned to its back; a GONE card would be
     * counted as an invalid flip.
     */
    private void flipAllCards() {
        int tot = 0;
        int totError = 0;

        // Flip all the mixed cards at the beginning
        for (int i = 0; i < cards.size(); i++) {
            if (flipCard(i)) {
                tot++;
            } else {
                totError++;
            }
        }
        Log.d(TAG, "flipAllCards: Valid flips : " + tot);
        Log.d(TAG, "flipAllCards: Invalid flips (Either error or card tagged GONE) : " + totError);
    }

    private void setGridListener() {
        gridView.setOnItemClickListener((parent, clickedView, position, id) -> {

            // Clicks on face-up cards are ignored, and that includes the first card of the pair
            // already chosen.
            if (isProcessing || cards.get(position).isOnRecto())
                return;

            isProcessing = true; // no double click

            // flipCard fails only for GONE cards; the lock is released so the next click can be
            // handled.
            if (!flipCard(position)) {
                isProcessing = false;
                return;
            }

            // Compare the positions
            if (firstSelectedPosition == -1) {
                // first card
                Log.d(TAG, "setGridListener: First card selected at pos. " + position);
                firstSelectedPosition = position;
                isProcessing = false;
            } else {
                // second card
                final Card card1 = cards.get(firstSelectedPosition);
                final Card card2 = cards.get(position);

                // Cards match by cardId, not by position or image.
                if (card1.getCardId() == card2.getCardId()) {
                    Log.d(TAG,"setGridListener: Match");
                    card1.setGone();
                    card2.setGone();

                    // let we see the card for a while;
                    new Handler().postDelayed(() -> {
                        // Runs after first half plus two second halves, e.g. 300 + 2 * 200 = 700
                        // ms. Both views are then half-flipped away and the point is counted.
                        FlipAnimation.halfFlipCard(clickedView, imageLoader);
                        FlipAnimation.halfFlipCard(gridView.getChildAt(firstSelectedPosition), imageLoader);

                        addPoint();
                        firstSelectedPosition = -1;
                        isProcessing = false;

                        // Checked after addPoint, so the pair just found is counted.
                        if (isGameOver()) {
                            endGame();
                        }
                    }, firstFlipDelay + (secondFlipDelay * 2));
                } else {
                    // the two cards are not the same
                    // let we see the card for a while;
                    Log.d(TAG,"setGridListener: Mismatch");
                    nbWrongAnswers++;
                    // Waits two full flips, e.g. (300 + 200) * 2 = 1000 ms, then turns both cards
                    // back down. firstSelectedPosition is read inside the callback, so it is reset
                    // only there.
                    new Handler().postDelayed(() -> {
                        flipCard(firstSelectedPosition);
                        flipCard(position);
                        firstSelectedPosition = -1;
                        isProcessing = false;
                        // Does nothing in single-player mode; the turn changes only after a
                        // mismatch.
                        switchPlayer();
                    }, (firstFlipDelay + secondFlipDelay) * 2);
                }
            }

        });
    }

    protected void switchPlayer(){
    }

    /**
     * retourne si la partie est terminée. Pour un jeu en deux parties, la partie est terminée quand la somme des scores
     * des deux joueurs est la moitié du nombre de cartes que comporte la partie.
     * @return boolean
     */
    protected boolean isGameOver() {
        // The game ends when every card belongs to a found pair: 12 cards end at 6 right answers.
        return cards.size() == nbRightAnswers * 2;
    }

    protected void addPoint() {
        nbRightAnswers ++;
    }

    @Override
    protected void initialize() {
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathCards());
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root);
    }

    @Override
    protected int getTimerDuration() {
        // Indexed by level - 1, like the other per-level resources.
        return getResources().getIntArray(R.array.duration_memory_show_all_cards)[Game.currentGame.level - 1];
    }


    /**
     * Que doit il se produire à la fin du timer
     */
    @Override
    protected void endOfTimer() {
        if(timerTV != null ) timerTV.setVisibility(View.GONE);

        // The current progress both settles the bar and serves as the delay in ms before the cards
        // are turned.
        int currentPauseTime = timerProgressBar.getProgress();
        timerProgressBar.updateSmooth(currentPauseTime);
        new Handler().postDelayed(() -> {
            timerProgressBar.setVisibility(View.GONE);
            Log.d("bahe", "endOfTimer: ");
            flipAllCards();
            startToast();
            // The listener is attached only here, so no click is handled while the cards are still
            // face up.
            setGridListener();
        }, currentPauseTime);
    }

    @Override
    protected int calcPerformance() {

        //On conditionne le calcul des performances à la valeur finale en string_resource "play_with_performances"
        boolean performancesAreCounted = Tools.isResourceTrue(this, R.string.play_with_performances);
        if(performancesAreCounted) {
            return (int) time;
        }else {
            return NO_PERFORMANCE_SET;
        }
    }

    protected void startToast() {

        // no toast because of one player mode
    }

    public void endGame() {
        // Waits one second flip half before the results are shown, passing 0 as the argument.
        new Handler().postDelayed(() -> showDialogsAndSendResult(0), secondFlipDelay);
    }
}
