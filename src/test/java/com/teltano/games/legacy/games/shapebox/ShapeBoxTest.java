package com.teltano.games.legacy.games.shapebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** ShapeBox: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class ShapeBoxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Whether a shape that matches the target is wholly inside the answer zone (inZone), or has
     * gone past it (not inZone).
     */
    private static boolean validShape(Activity game, boolean inZone) {
        ImageView[] shapes = (ImageView[]) Player.field(game, "answerImageViews");
        ChallengeShape challenge = (ChallengeShape) Player.field(game, "currentChallenge");
        View zone = game.findViewById(R.id.answer_zone);
        for (int i = 0; i < shapes.length; i++) {
            float left = shapes[i].getX();
            boolean where = inZone ? left >= zone.getLeft() && left + shapes[i].getWidth() <= zone.getRight() : left > zone.getRight();
            if (shapes[i].getVisibility() == View.VISIBLE && challenge.isValid(i) && where) return true;
        }
        return false;
    }

    /** Lets the shapes fly until one matching the target is inside (or past) the zone. */
    private static void waitForValidShape(Player app, Activity game, boolean inZone) {
        for (int step = 0; step < 300 && !validShape(game, inZone); step++) app.run("wait 100");
        assertTrue(validShape(game, inZone));
    }

    @Test
    public void pressingWhileAValidShapeIsInTheZoneCountsRight_aWrongPressCountsWrong_theRoundsEndTheGame() {
        Player app = new Player(folder.getRoot());
        app.framesOnlyWhenTimePasses = true;
        Activity game = app.play("Boîte à formes");
        assertTrue(game instanceof ShapeBoxActivity);
        View button = game.findViewById(R.id.push_button);
        int rounds = app.context.getResources().getInteger(R.integer.shapebox_nb_challenges);
        // a press before any shape has come is wrong: the button locks for the level's delay
        app.run("wait 100");
        button.performClick();
        assertFalse(button.isEnabled());
        app.run("wait 1000");
        for (int round = 1; round <= rounds; round++) {
            String screen = app.screen();
            assertTrue(screen, screen.contains("Manche " + round + " / " + rounds));
            // in the first round a valid shape is let pass (missed)
            if (round == 1) waitForValidShape(app, game, false);
            waitForValidShape(app, game, true);
            assertTrue(button.isEnabled());
            button.performClick();
            assertTrue(app.screen().contains("Score : " + round));
            app.run("wait 2600");
        }
        String score = app.await(app.context.getString(R.string.replay));
        assertTrue(score, score.contains("Jeanne"));
        Score result = app.lastResult(Game.SHAPEBOX.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        assertEquals(rounds, result.getScore1());
        // the valid shapes let pass, and the one wrong press
        assertTrue(result.getScore3() >= 1);
        assertEquals(1, result.getScore4());
        assertEquals(result.getScore3() + 1, result.getScore2());
    }
}
