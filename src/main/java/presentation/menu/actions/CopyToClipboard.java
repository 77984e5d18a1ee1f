/*
 * Copies a fixed text given at construction to the system clipboard and confirms with a toast.
 * Every action overload does the same, whatever the touch type or parameters.
 */
package presentation.menu.actions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.brimevel.tools.Tools;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.stimart.papy.R;

/**
 * Copies a text (the device's serial number or Android ID) to the clipboard and says so.
 */
public class CopyToClipboard implements IAction {

    private final Context context;
    private final String text;

    public CopyToClipboard(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /**
     * Even a long press copies; the touch type is not checked.
     */
    @Override
    public void action(TouchType touchType, Object param) {
        copy();
    }

    @Override
    public void action(TouchType touchType, Object param, View view) {
        copy();
    }

    @Override
    public void action(TouchType touchType, Object param, Sliding sliding, View view, int itemPosition, int itemCount) {
        copy();
    }

    private void copy() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is always the serial-number string, whatever the text is.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.settings_serial_number), text));
        // The toast is the only feedback that the copy happened.
        Tools.showToastBackgroundWhite(context, context.getString(R.string.menu_copied_to_clipboard));
    }
}
