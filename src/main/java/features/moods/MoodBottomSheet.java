/*
 * Bottom sheet that fills its mood layout with six Mood views, each given a colour, an icon, a
 * title, a value from 1 to 6 and the shared MenuViewModel.
 */
package features.moods;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.utils.BottomSheetDisplayType;
import com.brimevel.utils.BottomSheetProvider;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import presentation.menu.models.Mood;

/**
 * The type Mood bottom sheet.
 */
public class MoodBottomSheet extends BottomSheetProvider {

    private static final String TAG = "MoodBottomSheet";
    /**
     * The Menu view model.
     */
    private final MenuViewModel menuViewModel;

    /**
     * Instantiates a new Mood bottom sheet.
     *
     * @param context       the context
     * @param menuViewModel the menu view model
     */
    public MoodBottomSheet(Context context, MenuViewModel menuViewModel) {
        // Passes the dialog layout, its root id and the default display type to the base provider.
        super(context, R.layout.dialog_mood, R.id.dialog_root, BottomSheetDisplayType.DEFAULT_DISPLAYING);
        this.menuViewModel = menuViewModel;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three arrays are parallel, with index i picking the icon, title and colour for one
        // mood, so each must keep six entries in matching order.
        int[] moodIcons = {com.teltano.games.R.drawable.mood_terrible, com.teltano.games.R.drawable.mood_bad, com.teltano.games.R.drawable.mood_bored, com.teltano.games.R.drawable.mood_ok, com.teltano.games.R.drawable.mood_good, com.teltano.games.R.drawable.mood_awesome};
        int[] moodTitles = {com.teltano.games.R.string.mood_5, com.teltano.games.R.string.mood_4, com.teltano.games.R.string.mood_3, com.teltano.games.R.string.mood_2, com.teltano.games.R.string.mood_1, com.teltano.games.R.string.mood_0};
        int[] moodColors = {com.teltano.games.R.color.mood_color6, com.teltano.games.R.color.mood_color5, com.teltano.games.R.color.mood_color4, com.teltano.games.R.color.mood_color3, com.teltano.games.R.color.mood_color2, com.teltano.games.R.color.mood_color1};
        LinearLayout moodLayout = findViewById(R.id.mood_layout);
        // Clearing first keeps repeated onCreate calls from stacking duplicate mood rows.
        moodLayout.removeAllViews();

        // Counting down adds index 5 first: mood_awesome with value 6, down to mood_terrible with
        // value 1 at the end.
        for (int i = 5; i >= 0; i--) {
            Mood mood = new Mood(this, moodColors[i], moodIcons[i], moodTitles[i],  (i+1), menuViewModel);
            moodLayout.addView(mood);
        }
    }


    /**
     * Returns this instance itself, which the compiler accepts only because the base type is a
     * BottomSheetDialog.
     */
    public BottomSheetDialog getDialog() {
        return this;
    }
}
