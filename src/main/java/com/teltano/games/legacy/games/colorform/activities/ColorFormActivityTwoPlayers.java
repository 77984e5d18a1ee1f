/*
 * Runs the two-player version of the color and form matching game, where each player has a
 * question symbol and a row of tappable shapes built in initialize. A tap goes through onClick to
 * checkAnswer, which adds or removes a point, colors the cards through showCorrectAnswer or
 * showCorrectAnswerAndHide and, after delayWrongAnswer, calls endOfRound, which moves on through
 * initRound. In buzzer mode both players share one round: the first right answer, or a wrong
 * answer from every player, closes it and all players advance together. Otherwise each player
 * advances alone, and endGame shows the result once every player has finished round 9. The
 * currentChallenge field is reassigned by both initRound and checkAnswer, so the show methods read
 * the challenge of whichever player set it last.
 */
package com.teltano.games.legacy.games.colorform.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.utils.StimartTextView;

import java.util.Arrays;

public class ColorFormActivityTwoPlayers extends ColorFormActivity implements View.OnClickListener {
    private static final String TAG = "ColorFormActivity2P";
    /**
     * Points added in non-buzzer mode to a player who finishes the last round while another player
     * is still playing.
     */
    private static final int BONUS_FIRST = 2;

    boolean buzzerMode; //Is it a dual buzzer game ?

    private final Handler uiThreadHandler = new Handler();

    LinearLayout[] answerLayouts = new LinearLayout[Game.nbPlayer];
    LinearLayout[] questionLayouts = new LinearLayout[Game.nbPlayer];
    LinearLayout resultScreen;

    RelativeLayout[] backgroundPlayers;
    /**
     * Round index per player, from 0 to 9, used as the first index into challenges.
     */
    int[] playersRound = new int[Game.nbPlayer];
    int[] scores = new int[Game.nbPlayer];
    /**
     * Set in non-buzzer mode when a player completes round 9; the game ends only when every entry
     * is true.
     */
    boolean[] finishedPlayers = new boolean[Game.nbPlayer];

    StimartTextView[] titleTextViews;
    /**
     * Blocks further taps from a player for the current round; reset for all players in buzzer
     * mode and for one player otherwise.
     */
    boolean[] alreadyAnswered = new boolean[Game.nbPlayer];
    ImageView[][] answerImageViews;
    ImageView[] symbolImageViews;
    View[] backgrounds;
    /**
     * In buzzer mode, true once the shared round is settled; any tap while it is set is ignored.
     */
    boolean roundFinished;

    /**
     * Indexed as challenges[round][player], so each player gets a separate challenge for the same
     * round number.
     */
    private ChallengeShape[][] challenges;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Returns before the mode and delay are read if the superclass has flagged the activity to
        // finish.
        if (doFinish) {
            return;
        }
        buzzerMode = Game.dualSpeed;
        delayNewQuestion = getResources().getInteger(R.integer.colorform_duration_delay_new_round);
    }

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_colorform_multi_layout);
    }

    @Override
    protected void initLayoutVariables() {
        resultScreen = findViewById(R.id.resultScreen);
        // Index 0 of every view array is player 1 and index 1 is player 2, matching the player tag
        // set on each shape in initialize.
        backgroundPlayers = new RelativeLayout[]{
                findViewById(R.id.player1),
                findViewById(R.id.player2)
        };
        questionLayouts = new LinearLayout[]{
                findViewById(R.id.questionFirst),
                findViewById(R.id.questionSecond)
        };
        titleTextViews = new StimartTextView[]{
                findViewById(R.id.titleFirstTv),
                findViewById(R.id.titleSecondTv)
        };
        symbolImageViews = new ImageView[]{
                findViewById(R.id.currentSymbol),
                findViewById(R.id.currentSymbolSecond)
        };
        answerLayouts = new LinearLayout[]{
                findViewById(R.id.layoutAnswers),
                findViewById(R.id.layoutAnswersSecond)
        };
        backgrounds = new View[] {
                findViewById(R.id.background_player1),
                findViewById(R.id.background_player2)
        };

        // Assigned before the superclass call below, so the flag is already set while that call
        // runs.
        showTimer = false; //Never show the timer for 2 players games

        super.initLayoutVariables();
    }

    @Override
    protected void initialize() {
        Log.d(TAG, "initialize");

        // Delay before highlighted cards return to white and, in showCorrectAnswer, before
        // endOfRound runs.
        delayWrongAnswer = getResources().getInteger(R.integer.colorform_duration_delay_new_round);

        // One more level means one more shape per player; for example level 1 gives 3 options in
        // each row.
        nbShapes = Game.currentGame.level + 2;

        answerImageViews = new ImageView[Game.nbPlayer][nbShapes];
        Shape.initShape(this);

        // endOfRound never moves a player past round index 9, so challenges is only read for
        // rounds 0 to 9.
        ShapeProvider provider = new ShapeProvider(10, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = provider.getChallenges(Game.nbPlayer);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.colorform_shape_dimen),
                (int) getResources().getDimension(R.dimen.colorform_shape_dimen));

        layoutParams.setMargins(25, 0, 25, 0);

        //Initialize the layout
        for (int i = 0; i < Game.nbPlayer; i++) {
            for (int j = 0; j < nbShapes; j++) {
                ImageView currentImg = new ImageView(this);
                // These tags are how checkAnswer maps a tapped view back to the option index and
                // the player who tapped.
                currentImg.setTag(R.id.index, j);
                currentImg.setTag(R.id.player, i);
                currentImg.setOnClickListener(this);
                // The image sits in an inner card inside an outer card; the show methods reach the
                // outer card with getParent().getParent() and recolor it.
                CardView card = new CardView(this);
                card.setCardElevation(0);
                card.setContentPadding(8, 8, 8, 8);
                card.setRadius(15);
                CardView childCard = new CardView(this);
                childCard.setCardElevation(0);
                childCard.setRadius(15);
                childCard.addView(currentImg);
                card.addView(childCard);
                answerLayouts[i].addView(card, layoutParams);
                answerImageViews[i][j] = currentImg;
            }
        }

        // Rounds start only after every row of views exists, since initRound fills the views of
        // each player.
        for (int i = 0; i < Game.nbPlayer; i++) {
            initRound(i);
        }
    }

    @Override
    protected void setBackgroundColor() {
        // Gives the two player halves different shades; because initRound calls this, each new
        // round also clears a failure color set on these views in checkAnswer.
        backgrounds[0].setBackgroundColor(getResources().getColor(R.color.colorform_background));
        backgrounds[1].setBackgroundColor(getResources().getColor(R.color.colorform_background_light));
    }

    private void initRound(int player) {
        setBackgroundColor();
        answerLayouts[player].setVisibility(View.VISIBLE);
        resultScreen.setVisibility(View.GONE);

        // In buzzer mode a new round is shared, so every player may answer again; otherwise only
        // this player's flag is cleared.
        if (buzzerMode) {
            Arrays.fill(alreadyAnswered, false);
        } else {
            alreadyAnswered[player] = false;
        }

        roundFinished = false;

        // Picks this player's challenge for their own round and sets the title from its mode; a
        // mode other than 0, 1 or 2 leaves the previous title.
        int currentRound = playersRound[player];
        //Challenge of the current round for this player
        currentChallenge = challenges[currentRound][player];

        switch (currentChallenge.getMode()) {
            case 0:
                titleTextViews[player].setText(getText(R.string.mode_color));
                break;
            case 1:
                titleTextViews[player].setText(getText(R.string.mode_form));
                break;
            case 2:
                titleTextViews[player].setText(getText(R.string.color_and_form));
                break;
        }
        fillImageView(answerImageViews[player], symbolImageViews[player]);
    }

    @Override
    public void checkAnswer(ImageView answer) {

        int index = (int) answer.getTag(R.id.index);
        int player = (int) answer.getTag(R.id.player);

        // currentChallenge is set to the tapping player's challenge before the early return, and
        // the show methods called below read it.
        int currentRound = playersRound[player];
        currentChallenge = challenges[currentRound][player];

        // Local array holding each player's current challenge, used in buzzer mode to gray the
        // options that do not match.
        ChallengeShape[] challenges = new ChallengeShape[Game.nbPlayer];
        for (int i = 0; i < Game.nbPlayer; i++) {
            challenges[i] = this.challenges[playersRound[i]][i];
        }

        Shape question = currentChallenge.getQuestion();
        int mode = currentChallenge.getMode();

        if (roundFinished || alreadyAnswered[player]) {
            return;
        }

        // A right answer adds 1 and a wrong one removes 1, so a score can go below zero.
        if (currentChallenge
                .getOption(index)
                .isValidAnswer(question, mode)) {

            scores[player]++;

            SoundsManager.getInstance().playSoundForCorrectAnswer();

            // In buzzer mode the first right answer ends the round for everyone: the answering
            // player's side turns to the success color and the other side to the failure color.
            if (buzzerMode) {

                roundFinished = true;

                for (int i = 0; i < Game.nbPlayer; i++) {
                    for (int j = 0; j < answerImageViews[i].length; j++) {
                        if (!challenges[i].getOption(j).isValidAnswer(question, mode)) {
                            answerImageViews[i][j].setColorFilter(ContextCompat.getColor(this, R.color.colorform_gray));
                        }
                    }
                    @ColorRes int backgroundColor = i == player ? R.color.success_background : R.color.failure_background;
                    backgroundPlayers[i].setBackgroundColor(ContextCompat.getColor( this, backgroundColor ));
                }
                resultScreen.setVisibility(View.VISIBLE);
            } else {
                alreadyAnswered[player] = true;
            }
            // The tapped card is first colored as wrong, but on a right answer it is among the
            // valid options and is recolored as right straight after.
            showCorrectAnswer(player, index);
        } else {
            scores[player]--;
            SoundsManager.getInstance().playSoundForWrongAnswer();

            // A wrong answer locks this player out of the round in both modes.
            alreadyAnswered[player] = true;
            if (buzzerMode) {

                for (ImageView i : answerImageViews[player]) {
                    i.setColorFilter(ContextCompat.getColor(this, R.color.colorform_gray));
                }

                // The round closes only if every player has now answered; with two players, the
                // first wrong answer leaves it open for the other player.
                roundFinished = true;

                Log.d(TAG, "Should loop");
                for (boolean alreadyAnswer : alreadyAnswered) {
                    if (!alreadyAnswer) {
                        roundFinished = false;
                        break;
                    }
                }
                backgrounds[player].setBackgroundColor(getResources().getColor( R.color.failure_background));
                if (roundFinished) {
                    showCorrectAnswer(player, index);
                } else {
                    // Hides this player's row after the delay without calling endOfRound, so the
                    // round continues for the other player.
                    showCorrectAnswerAndHide(player, index);
                }
            } else {
                showCorrectAnswer(player, index);
            }
        }
    }

    private void showCorrectAnswer(final int player, final int index) {

        // Marks the tapped card as wrong, then marks each valid option as right, and schedules
        // their reset to white.
        CardView card = (CardView) answerImageViews[player][index].getParent().getParent();
        card.setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));

        boolean endOfRoundPosted = false;
        for (int i = 0; i < nbShapes; i++) {
            if (currentChallenge
                    .getOption(i)
                    .isValidAnswer(currentChallenge.getQuestion(), currentChallenge.getMode())) {

                ((CardView) answerImageViews[player][i].getParent().getParent())
                        .setCardBackgroundColor(getResources().getColor(R.color.buttons_right));

                final int indexRight = i;
                final Handler handler = new Handler();

                final boolean callEndOfRound = !endOfRoundPosted;
                endOfRoundPosted = true;

                // One delayed callback is posted per valid option, and only the first one calls
                // endOfRound, so the round advances once whatever the number of valid options.
                handler.postDelayed(() -> {
                    if (callEndOfRound) {
                        endOfRound(player);
                    }
                    ((CardView) answerImageViews[player][index].getParent().getParent())
                            .setCardBackgroundColor(Color.WHITE);
                    ((CardView) answerImageViews[player][indexRight].getParent().getParent())
                            .setCardBackgroundColor(Color.WHITE);
                }, delayWrongAnswer);
            }
        }
    }

    /**
     * Same coloring as showCorrectAnswer, but the delayed callback hides the player's answer row
     * instead of ending the round.
     */
    private void showCorrectAnswerAndHide(final int player, final int index) {

        CardView card = (CardView) answerImageViews[player][index].getParent().getParent();
        card.setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));

        for (int i = 0; i < nbShapes; i++) {
            if (currentChallenge
                    .getOption(i)
                    .isValidAnswer(currentChallenge.getQuestion(), currentChallenge.getMode())) {

                ((CardView) answerImageViews[player][i].getParent().getParent())
                        .setCardBackgroundColor(getResources().getColor(R.color.buttons_right));

                final int indexRight = i;
                final Handler handler = new Handler();

                handler.postDelayed(() -> {
                    ((CardView) answerImageViews[player][index].getParent().getParent())
                            .setCardBackgroundColor(Color.WHITE);
                    ((CardView) answerImageViews[player][indexRight].getParent().getParent())
                            .setCardBackgroundColor(Color.WHITE);
                    answerLayouts[player].setVisibility(View.GONE);
                }, delayWrongAnswer);
            }
        }
    }

    @Override
    public void onClick(View v) {
        checkAnswer((ImageView) v);
    }

    private void endOfRound(int player) {

        if (buzzerMode) {
            // In buzzer mode all players share one round number, so the answering player's index
            // stands for everyone; at 9 the game ends, otherwise every player moves to the next
            // round.
            if (playersRound[player] == 9) {
                endGame();
            } else {

                for (int i = 0; i < Game.nbPlayer; i++) {
                    playersRound[i]++;
                    initRound(i);
                }
            }
        } else {

            // The player stays on round 9 here and is marked finished, so the check below ends the
            // game only when every player has answered the last round.
            if (playersRound[player] == 9) { //Last round reached for the player
                finishedPlayers[player] = true;
                boolean allFinish = true;
                for (boolean finished : finishedPlayers) {
                    if (!finished) {
                        allFinish = false;
                        break;
                    }
                }
                if (allFinish) { //End of the game
                    endGame();
                } else {
                    // Example: a player who finishes first with 6 points is given 8, while the
                    // other player keeps playing.
                    scores[player] += BONUS_FIRST;
                    //Hidden until the other players have finished
                    questionLayouts[player].setVisibility(View.GONE);
                    answerLayouts[player].setVisibility(View.GONE);
                }
            } else {
                // Moves only this player on, leaving the other player's round untouched.
                playersRound[player]++;
                initRound(player);
            }
        }
    }


    @Override
    protected String twoPlayersScore() {
        // Compares only the first two scores, so the result is a tie when they are equal.
        if (scores[0] > scores[1]) {
            return getString(R.string.player1_win);
        } else if (scores[0] < scores[1]) {
            return getString(R.string.player2_win);
        } else {
            return getString(R.string.equality);
        }
    }

    @Override
    protected void endGame() {
        // Each result text and player background reflects the score comparison, and both sides get
        // the success color on a tie.
        TextView resultP1 = findViewById(R.id.resultPlayer1);
        TextView resultP2 = findViewById(R.id.resultPlayer2);
        LinearLayout gameLayout = findViewById(R.id.gameScreen);
        if (scores[0] > scores[1]) {
            resultP1.setText(R.string.win);
            resultP2.setText(R.string.lose);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.failure_background));
        } else if (scores[0] == scores[1]) {
            resultP1.setText(R.string.equality);
            resultP2.setText(R.string.equality);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        } else {
            resultP1.setText(R.string.lose);
            resultP2.setText(R.string.win);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.failure_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        }
        resultP1.setVisibility(View.VISIBLE);
        resultP2.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the game layout's space while hiding it behind the result screen shown
        // next.
        gameLayout.setVisibility(View.INVISIBLE);

        resultScreen.setVisibility(View.VISIBLE);

        showDialogsAndSendResult(0);
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.ecranprincipal);
    }
}
