/*
 * Robolectric tests that play Calculus from the menu through Player, once in the four-answer mode
 * and once in the keypad mode. Each test reads the "a op b = ?" question from the screen, works
 * out the expected value with result(), answers the first of ten questions wrong and the other
 * nine right, and then checks the stored score. Each test gets a fresh Player from setUp, so the
 * two tests share no state.
 */
package com.teltano.games.legacy.games.calculus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusKeyboardActivity;
import com.teltano.games.legacy.games.colorform.Player;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Calculus: both modes played from the menu tile through the parameters sheet to the score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CalculusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;

    @Before
    public void setUp() {
        // Player is rebuilt for each test on the rule's folder, which JUnit creates fresh for
        // every test method.
        app = new Player(folder.getRoot());
    }

    /** What the player works out from "a op b = ?". */
    private static int result(String question) {
        // Splitting on single spaces turns "7 x 8 = ?" into ["7", "x", "8", "=", "?"], so the
        // operands are at indices 0 and 2 and the operator is at 1; that example gives 56.
        String[] parts = question.split(" ");
        int a = Integer.parseInt(parts[0]);
        int b = Integer.parseInt(parts[2]);
        switch (parts[1]) {
            case "+": return a + b;
            case "-": return a - b;
            case "x": return a * b;
            // ":" is Java integer division, which truncates, so "7 : 2" gives 3.
            case ":": return a / b;
            // An operator other than these four fails the test and shows the whole question.
            default: throw new AssertionError(question);
        }
    }

    @Test
    public void propositions_aSumAndFourAnswers_rightAndWrongCounted_theQuestionsEndTheGame() {
        Activity game = app.play("Calcul");
        assertTrue(game instanceof CalculusActivity);
        TextView title = game.findViewById(R.id.gameTitle);
        int[] answers = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
        // Ten questions are played, and after the tenth the game is expected to reach its score
        // screen.
        for (int question = 0; question < 10; question++) {
            // This waits on the clock until a new unanswered question is on screen.
            app.await("= ?");
            String sum = title.getText().toString();
            int right = result(sum);
            for (int id : answers) {
                Button answer = game.findViewById(id);
                // the first question is answered wrong, the others right
                if ((Integer.parseInt(answer.getText().toString()) == right) == (question > 0)) {
                    answer.performClick();
                    break;
                }
            }
            // Whatever was clicked, the title then shows the right result in place of "?", so "3 +
            // 4 = ?" becomes "3 + 4 = 7".
            assertEquals(sum.replace("?", String.valueOf(right)), title.getText().toString());
            // This moves the clock on 1100 ms so the next question can appear.
            app.run("wait 1100");
        }
        // The replay label marks the score screen, and await returns the whole screen text.
        String score = app.await(app.context.getString(R.string.replay));
        assertTrue(score, score.contains("Jeanne"));
        Score result = app.lastResult(Game.CALCULUS.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        // score1 counts right answers and score2 wrong ones: nine and one.
        assertEquals(9, result.getScore1());
        assertEquals(1, result.getScore2());
    }

    /** Taps the keypad's key of this digit. */
    private void key(KeyboardView keypad, char digit) {
        // This takes the first key whose primary code equals the digit's char code; for example
        // '7' matches code 55.
        for (Keyboard.Key key : keypad.getKeyboard().getKeys()) {
            if (key.codes[0] == digit) {
                // Key coordinates exclude the view's padding, so the padding is added. A key at x
                // 0 and width 80, with left padding 10, is tapped at x 50.
                app.tap(keypad, keypad.getPaddingLeft() + key.x + key.width / 2f, keypad.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        // A digit with no matching key fails the test.
        throw new AssertionError("no key " + digit);
    }

    @Test
    public void keyboard_theResultTypedOnTheKeypad_rightAndWrongCounted() {
        // The "Clavier" sheet choice selects the keypad mode.
        Activity game = app.play("Calcul", "Clavier");
        assertTrue(game instanceof CalculusKeyboardActivity);
        TextView question = game.findViewById(R.id.titleGame);
        TextView typed = game.findViewById(R.id.answer);
        KeyboardView keypad = game.findViewById(R.id.custom_calculus_keyboard);
        for (int round = 0; round < 10; round++) {
            app.await("= ?");
            int right = result(question.getText().toString());
            // the first result is typed wrong, the others right
            String answer = String.valueOf(round == 0 ? right + 1 : right);
            for (char digit : answer.toCharArray()) key(keypad, digit);
            // The answer field must show exactly the tapped digits before they are validated.
            assertEquals(answer, typed.getText().toString());
            String screen = app.run("click buttonAnswer");
            // After validation the question shows the right result, even when the typed answer was
            // wrong.
            assertTrue(screen, question.getText().toString().endsWith("= " + right));
            // the next question comes after a second
            app.until(() -> game.findViewById(R.id.buttonAnswer).isEnabled() || app.screen().contains(app.context.getString(R.string.replay)),
                    app::screen);
        }
        // After the tenth round the score screen is awaited.
        app.await(app.context.getString(R.string.replay));
        Score result = app.lastResult(Game.CALCULUS.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        // Nine right answers and one wrong answer, the same as in the four-answer mode.
        assertEquals(9, result.getScore1());
        assertEquals(1, result.getScore2());
    }
}
