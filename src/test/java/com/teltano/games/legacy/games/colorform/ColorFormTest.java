/*
 * Tests ColorForm in one-player and two-player modes through Player. Each round reads the game's
 * challenges through Player.field reflection, lets pick() choose a right or wrong option index,
 * and clicks that picture in the answer row. The tests then check the title rule, the scores and
 * the end screen.
 */
package com.teltano.games.legacy.games.colorform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivityTwoPlayers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** ColorForm: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class ColorFormTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;

    @Before
    public void setUp() {
        // A fresh Player per test means the two games share no files or settings.
        app = new Player(folder.getRoot());
    }

    /** The answer shape of this row (outer card › inner card › picture). */
    private static ImageView answer(ViewGroup row, int index) {
        // Each child of the row is an outer card that wraps an inner card, and the picture inside
        // is the view that is clicked.
        return (ImageView) ((ViewGroup) ((ViewGroup) row.getChildAt(index)).getChildAt(0)).getChildAt(0);
    }

    /** The index of an answer shape that is right (wanted) or wrong for the challenge. */
    private static int pick(ChallengeShape challenge, boolean right) {
        // This returns the first option whose validity matches the request; with right == false it
        // gives the first invalid option.
        for (int i = 0; i < challenge.getNbOptions(); i++) {
            if (challenge.isValid(i) == right) return i;
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer in " + challenge);
    }

    private String rule(ChallengeShape challenge) {
        int[] rules = {R.string.mode_color, R.string.mode_form, R.string.color_and_form};
        // The challenge mode indexes the three rule strings: 0 colour, 1 form, 2 both.
        return app.context.getString(rules[challenge.getMode()]);
    }

    @Test
    public void onePlayer_levelPlusTwoShapesAndTheRule_rightAndWrongCounted_tenRoundsEndTheGame() {
        // "colour and form": each round draws its rule (colour, form or both)
        Activity game = app.play("Couleurs et formes", "Moyen", "Couleur et forme");
        assertTrue(game instanceof ColorFormActivity);
        ViewGroup row = game.findViewById(R.id.layoutAnswers);
        TextView title = game.findViewById(R.id.titleTv);
        for (int round = 0; round < 10; round++) {
            // The challenge is read again each round, because the game draws a new one every
            // round.
            ChallengeShape challenge = (ChallengeShape) Player.field(game, "currentChallenge");
            assertEquals("level 2: 4 shapes", 4, row.getChildCount());
            assertEquals(rule(challenge), title.getText().toString());
            // Only the first two rounds get a wrong click, which makes the wrong count 2.
            if (round < 2) {
                // level 2: a wrong shape fades away and the player tries again
                answer(row, pick(challenge, false)).performClick();
                // The clock moves on 1100 ms so the wrong shape can fade before the retry.
                app.run("wait 1100");
            }
            answer(row, pick(challenge, true)).performClick();
            app.run("wait 1300");
        }
        String score = app.await(app.context.getString(R.string.replay));
        assertTrue(score, score.contains("Jeanne"));
        Score result = app.lastResult(Game.COLORFORM.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        // Ten right answers and the two wrong clicks.
        assertEquals(10, result.getScore1());
        assertEquals(2, result.getScore2());
    }

    @Test
    public void twoPlayers_eachHalfAnswersItsOwnRounds_theFirstToFinishGetsTwoMore_theWinnerIsShown() {
        Activity game = app.play("Couleurs et formes", "Multijoueur", "2 joueurs");
        assertTrue(game instanceof ColorFormActivityTwoPlayers);
        ViewGroup[] rows = {game.findViewById(R.id.layoutAnswers), game.findViewById(R.id.layoutAnswersSecond)};
        // The challenges are indexed by [round][player].
        ChallengeShape[][] challenges = (ChallengeShape[][]) Player.field(game, "challenges");
        for (int round = 0; round < 10; round++) {
            // player 1 is always right; player 2 is wrong once, and slower on the last round
            answer(rows[0], pick(challenges[round][0], true)).performClick();
            // Player 2 answers wrong on round 0 (round > 0 is false), right on rounds 1 to 8, and
            // not at all on round 9 yet.
            if (round < 9) answer(rows[1], pick(challenges[round][1], round > 0)).performClick();
            app.run("wait 1600");
        }
        // player 1 has finished: player 2 still answers the last round
        assertFalse(rows[0].isShown());
        assertTrue(rows[1].isShown());
        assertFalse(app.screen().contains(app.context.getString(R.string.replay)));
        answer(rows[1], pick(challenges[9][1], true)).performClick();
        String end = app.await(app.context.getString(R.string.replay));
        // Player 1 is expected at 12, ten right plus the two for finishing first. Player 2 is
        // expected at 8, written as nine right answers less one for the wrong click.
        assertArrayEquals(new int[]{10 + 2, 9 - 1}, (int[]) Player.field(game, "scores"));
        assertEquals(app.context.getString(R.string.win), ((TextView) game.findViewById(R.id.resultPlayer1)).getText().toString());
        assertEquals(app.context.getString(R.string.lose), ((TextView) game.findViewById(R.id.resultPlayer2)).getText().toString());
        assertTrue(end, end.contains(app.context.getString(R.string.player1_win)));
        app.run("wait 3000");
        // Two windows, the game's and a single score dialog, must remain after 3 s.
        assertEquals("one score dialog", 2, app.driver.windows().size());
    }
}
