package com.teltano.games.legacy.games.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.stream.IntStream;

/** Memory: played from its menu tile through the parameters sheet to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MemoryTest {

    /** The colours of the pictures the resource download would have put in the cards folder. */
    private static final int[] PICTURES = {0xFFCC0000, 0xFF00AA00, 0xFF0000CC, 0xFFDDAA00};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;
    private GridView grid;
    /** The picture each card showed at first, as the player remembers it. */
    private int[] faces;

    @Before
    public void setUp() {
        app = new Player(folder.getRoot());
    }

    /** The cards folder filled; the app from the launcher, the tile, the sheet's tabs, Play. */
    private Activity play(String... sheetChoices) throws IOException {
        File cards = new File(AppResourcesManager.getAppResourcesManager(app.context).getPathCards());
        cards.mkdirs();
        for (int colour : PICTURES) {
            Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(new File(cards, Integer.toHexString(colour) + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity game = app.play("Memory", sheetChoices);
        grid = game.findViewById(R.id.gridView1);
        faces = new int[grid.getChildCount()];
        for (int i = 0; i < faces.length; i++) faces[i] = seen(i);
        return game;
    }

    private static final int BACK = 1, GONE = 2;

    /** What card i shows: the colour of its picture, BACK, or GONE once its pair is found. */
    private int seen(int i) {
        ImageView card = (ImageView) grid.getChildAt(i);
        if (card.getVisibility() != View.VISIBLE) return GONE;
        Drawable shown = card.getDrawable();
        if (shown.getConstantState() == card.getContext().getDrawable(R.drawable.memory_back2).getConstantState()) return BACK;
        return ((BitmapDrawable) shown).getBitmap().getPixel(10, 10);
    }

    /** The card showing the same picture as card i at first. */
    private int twin(int i) {
        for (int j = 0; j < faces.length; j++) if (j != i && faces[j] == faces[i]) return j;
        throw new AssertionError("no twin of card " + i);
    }

    /** The player turns card i, then card j: both show their picture. */
    private void turn(int i, int j) {
        for (int card : new int[]{i, j}) {
            View view = grid.getChildAt(card);
            app.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
            app.driver.waitFor(300);
            assertEquals(faces[card], seen(card));
        }
    }

    @Test
    public void onePlayer_cardsShownThenTurned_differentOnesFlipBack_pairsGo_allPairsEndTheGameWithItsTime() throws IOException {
        play();
        assertEquals("level 1: 3 pairs", 6, faces.length);
        // the faces are the pictures of the cards folder, each on two cards
        for (int face : faces) assertTrue(Integer.toHexString(face), IntStream.of(PICTURES).anyMatch(picture -> picture == face));
        for (int i = 0; i < faces.length; i++) assertEquals(faces[twin(i)], faces[i]);
        app.driver.waitFor(6000);
        for (int i = 0; i < faces.length; i++) assertEquals("card " + i + " turned", BACK, seen(i));

        int other = faces[1] != faces[0] ? 1 : 2;
        turn(0, other);
        app.driver.waitFor(1500);
        assertEquals(BACK, seen(0));
        assertEquals(BACK, seen(other));

        for (int i = 0; i < faces.length; i++) {
            if (seen(i) == GONE) continue;
            turn(i, twin(i));
            app.driver.waitFor(1500);
            assertEquals(GONE, seen(i));
            assertEquals(GONE, seen(twin(i)));
        }
        String end = app.await("Rejouer");
        Score score = app.lastResult(Game.MEMORY.gameNumber).getScore();
        assertTrue(score.isGameFinished());
        assertEquals("pairs", 3, score.getScore1());
        assertEquals("mistakes", 1, score.getScore2());
        // the time from Play to the last pair (14.4 s of the clock went by), shown as m:ss
        long time = score.getDuration();
        assertTrue(String.valueOf(time), time >= 14000 && time < 20000);
        assertTrue(end, end.contains("\"Votre temps : \""));
        assertTrue(end, end.contains(String.format("#value_text_view \"%d:%02d\"", time / 60000, time / 1000 % 60)));
    }

    @Test
    public void twoPlayers_aPairPlaysAgain_aMistakePassesTheTurn_theWinnerIsShown() throws IOException {
        Activity game = play("Multijoueur", "2 joueurs");
        assertTrue(game instanceof MemoryActivityTwoPlayers);
        View[] players = {game.findViewById(R.id.player1), game.findViewById(R.id.player2)};
        app.driver.waitFor(6000);
        int first = players[0].isEnabled() ? 0 : 1;
        assertTrue(players[first].isEnabled() && !players[1 - first].isEnabled());

        // the first player finds a pair and plays again, then turns two different cards
        turn(0, twin(0));
        app.driver.waitFor(1500);
        assertTrue(players[first].isEnabled());
        int a = 0, b = 0;
        while (seen(a) == GONE) a++;
        while (seen(b) == GONE || b == a || faces[b] == faces[a]) b++;
        turn(a, b);
        app.driver.waitFor(1500);
        assertTrue(players[1 - first].isEnabled() && !players[first].isEnabled());
        // the second player finds the two other pairs
        for (int i = 0; i < faces.length; i++) {
            if (seen(i) == GONE) continue;
            turn(i, twin(i));
            app.driver.waitFor(1500);
        }
        String end = app.await("Rejouer");
        TextView[] results = {game.findViewById(R.id.resultPlayer1), game.findViewById(R.id.resultPlayer2)};
        assertEquals("Gagné !", results[1 - first].getText().toString());
        assertEquals("Perdu", results[first].getText().toString());
        assertTrue(end, end.contains(first == 0 ? "Le joueur 2 a gagné !" : "Le joueur 1 a gagné !"));
        // two-player sessions store no result
        assertNull(app.lastResult(Game.MEMORY.gameNumber));
    }
}
