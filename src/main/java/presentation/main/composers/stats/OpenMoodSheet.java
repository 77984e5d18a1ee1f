package presentation.main.composers.stats;

import android.content.Context;
import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import features.moods.MoodBottomSheet;

/**
 * Opens the mood sheet (six moods; the picked one is saved for the current person). A long press
 * does nothing. A new sheet is built for each tap, since a sheet keeps the mood picked in it.
 */
public class OpenMoodSheet<T> implements IAction<T> {

    private final Context context;
    private final MenuViewModel menuViewModel;

    public OpenMoodSheet(Context context, MenuViewModel menuViewModel) {
        this.context = context;
        this.menuViewModel = menuViewModel;
    }

    /** Called by the mood button (ButtonSelectMoodAdapter). */
    @Override
    public void action(TouchType touchType, T param, Sliding sliding) {
        open(touchType);
    }

    @Override
    public void action(TouchType touchType, T param, View view) {
        open(touchType);
    }

    private void open(TouchType touchType) {
        if (touchType == TouchType.SOFT) {
            new MoodBottomSheet(context, menuViewModel).show();
        }
    }
}
