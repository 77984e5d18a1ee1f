package presentation.menu.actions;

import android.view.View;

import com.brimevel.utils.BottomSheetProvider;
import com.teltano.games.legacy.common.utils.IAction;

/**
 * Opens a bottom sheet (profiles, subscription offer, coach tip). The item the action is run for
 * is handed to the sheet (BottomSheetData.setData) before it is shown; without one, the data given
 * at construction is handed instead (e.g. the daily tip for the coach banner).
 */
public class OpenDialog<T> implements IAction<T> {

    private final BottomSheetProvider dialog;
    private final Object data;

    public OpenDialog(BottomSheetProvider dialog) {
        this(dialog, null);
    }

    public OpenDialog(BottomSheetProvider dialog, Object data) {
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void action(TouchType touchType) {
        open(null);
    }

    @Override
    public void action(TouchType touchType, T param) {
        open(param);
    }

    @Override
    public void action(TouchType touchType, T param, View view) {
        open(param);
    }

    private void open(Object param) {
        Object sheetData = param != null ? param : data;
        if (sheetData != null) {
            dialog.setData(sheetData);
        }
        dialog.show();
    }
}
