/*
 * Dialog that shows a single error message in a window that wraps its content. The message travels
 * in the fragment arguments under the "error" key and is read back in onCreateDialog.
 */
package features.auth;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltano.stimart.R;

public class FormErrorFragment extends DialogFragment {

    private static final String ARG_ERROR = "error";

    /** For the fragment manager, which recreates the dialog with its arguments. */
    public FormErrorFragment () {
    }

    /**
     * The message is held in the arguments and set on the text view when the dialog is created.
     */
    public FormErrorFragment (String error) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ERROR, error);
        setArguments(arguments);
    }


    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog dialog =   super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_show_error);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only width
        // and height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        // A transparent window background leaves only the layout's own drawing visible around the
        // message.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView)dialog.findViewById(R.id.error_text_view)).setText(requireArguments().getString(ARG_ERROR));
        return dialog;
    }
}
