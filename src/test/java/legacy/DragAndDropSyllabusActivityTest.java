/*
 * Plays one round of Syllabus from its menu tile through PlayFromMenu and checks tapping,
 * dragging, the hint and the final score. The category and words are random, so the test reads
 * them from the game's SyllabusModel and chooses its moves from them. The helpers children, texts
 * and inGrid find the grid, the target zone and the answer views by id in the game field, which
 * the test sets before calling any of them.
 */
package legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;
import com.teltano.games.legacy.games.syllabus.models.SyllabusModel;
import com.teltano.stimart.papy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Syllabus, from its menu tile. The theme and its words come at random: read from the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class DragAndDropSyllabusActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;
    private Activity game;

    private List<TextView> children(int id) {
        ViewGroup group = game.findViewById(id);
        List<TextView> views = new ArrayList<>();
        // Every child is cast to TextView, so the container must hold text views only.
        for (int i = 0; i < group.getChildCount(); i++) views.add((TextView) group.getChildAt(i));
        return views;
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        // Views that are not VISIBLE are skipped.
        for (TextView view : children(id)) if (view.getVisibility() == View.VISIBLE) texts.add(view.getText().toString());
        return texts;
    }

    private TextView inGrid(String syllable) {
        for (TextView view : children(R.id.syllable_grid)) {
            if (view.getVisibility() == View.VISIBLE && view.getText().toString().equals(syllable)) return view;
        }
        // Throws instead of returning null, so a missing syllable fails the test with its text.
        throw new AssertionError("no " + syllable + " left in the grid");
    }

    /** A syllable dragged from the grid onto a slot of the answer. */
    private void drag(String syllable, int slot) {
        TextView from = inGrid(syllable), to = children(R.id.target_zone).get(slot);
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float[][] points = new float[8][];
        for (int i = 0; i < 8; i++) {
            // Eight points from the source's centre to the target's centre, in coordinates
            // relative to the source view: point i lies i/7 of the way. With the source at x 100
            // and width 40 and the target at x 300 and width 60, point 7 is at 20 + (200 + 30 -
            // 20) = 230, which is window x 330, the target's centre.
            points[i] = new float[]{from.getWidth() / 2f + (b[0] - a[0] + to.getWidth() / 2f - from.getWidth() / 2f) * i / 7,
                    from.getHeight() / 2f + (b[1] - a[1] + to.getHeight() / 2f - from.getHeight() / 2f) * i / 7};
        }
        app.drag(from, points);
    }

    @Test
    public void syllablesTappedOrDraggedIntoTheSlotsMakeTheWords_hintShowsTheNextSyllable_allFoundEndsTheGame() {
        app = new PlayFromMenu(folder.getRoot());
        game = app.play("Syllabes");
        assertTrue(game instanceof DragAndDropSyllabusActivity);
        // The model is read from the activity to learn the random category and words.
        SyllabusModel model = (SyllabusModel) Player.field(game, "syllabusModel");
        List<String[]> words = new ArrayList<>(Arrays.asList(model.getSyllablesList()));
        TextView label = game.findViewById(R.id.syllabus_category);
        // Four words remain at the start.
        assertEquals(model.getCategory().toUpperCase() + " : encore 4 mots à trouver", label.getText().toString());
        // the grid holds the syllables of the 4 words, and only those
        List<String> all = new ArrayList<>(), shown = texts(R.id.syllable_grid);
        for (String[] word : words) all.addAll(Arrays.asList(word));
        Collections.sort(all);
        Collections.sort(shown);
        assertEquals(all, shown);

        // a word whose first syllable is in no other word: once it is tapped into the first slot,
        // the hint shows the word's next syllable in the grid
        String[] first = words.stream().filter(word -> words.stream().filter(other -> other != word)
                .noneMatch(other -> Arrays.asList(other).contains(word[0]))).findFirst().orElseThrow();
        app.tap(inGrid(first[0]));
        assertEquals(first[0], children(R.id.target_zone).get(0).getText().toString());
        app.tap(game.findViewById(R.id.buttonHint));
        List<String> hinted = new ArrayList<>();
        for (TextView view : children(R.id.syllable_grid)) {
            // A hinted syllable is recognised by its buttons_right background colour.
            if (view.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) view.getBackground()).getColor() == game.getColor(R.color.buttons_right)) hinted.add(view.getText().toString());
        }
        assertEquals(List.of(first[1]), hinted);
        for (int s = 1; s < first.length; s++) app.tap(inGrid(first[s]));
        assertEquals(List.of(String.join("", first)), texts(R.id.answer_layout));
        assertEquals(model.getCategory().toUpperCase() + " : encore 3 mots à trouver", label.getText().toString());
        // The exact array taken from the list is removed, since arrays compare by identity.
        words.remove(first);

        // a word dragged syllable by syllable into the slots, then the last two tapped
        for (int s = 0; s < words.get(0).length; s++) drag(words.get(0)[s], s);
        assertEquals(String.join("", words.get(0)), texts(R.id.answer_layout).get(0));
        // subList(1, 3) holds the last two words still to be found.
        for (String[] word : words.subList(1, 3)) for (String syllable : word) app.tap(inGrid(syllable));
        assertEquals(4, texts(R.id.answer_layout).size());
        assertEquals(List.of(), texts(R.id.syllable_grid));

        app.await(game.getString(R.string.continuer));
        app.run("click " + game.getString(R.string.continuer));
        app.await(game.getString(R.string.replay));
        Score score = app.lastResult(Game.SYLLABUS.gameNumber).getScore();
        assertTrue(score.isGameFinished());
        // Every syllable moved once and one hint was used, so score1 and score2 both equal the
        // syllable count and score3 equals 1.
        assertEquals(all.size(), score.getScore1());
        assertEquals("one move a syllable", all.size(), score.getScore2());
        assertEquals("hints", 1, score.getScore3());
    }
}
