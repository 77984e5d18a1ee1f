/*
 * Shows an on-screen keypad and types its keys into registered text fields. The constructor loads
 * the keys from the xml keyboard and sends key presses to handleKey and multi-character key text
 * to insert. Keys go to the target that focusedEditText picks from the registered list. A field
 * gets no keys until registerEditText has added it. showCustomKeyboard and hideCustomKeyboard only
 * switch the view on or off; they also hide the system keyboard when a view is given.
 */
package com.brimevel.tools;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An on-screen keypad (KeyboardView with the keys of an xml keyboard) typing into the registered
 * text fields instead of the system keyboard. Key codes: -5 deletes the character before the
 * cursor, -3 hides the keypad, -4 validates the field (IME action "done"); 0 to 9 type that digit;
 * any other code types its character.
 */
public class CustomKeyboard {

    private final Activity activity;
    private final KeyboardView keyboardView;
    /**
     * Holds the registered fields in registration order, each listed once.
     */
    private final List<EditText> editTexts = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public CustomKeyboard(Activity activity, KeyboardView keyboardView, int xmlRes) {
        this.activity = activity;
        this.keyboardView = keyboardView;
        keyboardView.setKeyboard(new Keyboard(activity, xmlRes));
        // Turns off the enlarged preview that would pop up above each pressed key.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                handleKey(primaryCode);
            }

            @Override
            public void onText(CharSequence text) {
                // Multi-character key text replaces the selection, or goes in at the cursor, the
                // same way a typed character does.
                EditText editText = focusedEditText();
                if (editText != null) {
                    insert(editText, text);
                }
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    /**
     * The field takes its input from this keypad (the system keyboard no longer opens for it);
     * the keys go to the registered field that has the focus.
     */
    public void registerEditText(EditText editText) {
        // With no duplicates, the single-field fallback in focusedEditText counts distinct fields.
        if (!editTexts.contains(editText)) {
            editTexts.add(editText);
        }
        // Keeps the system keyboard closed when the field gets focus, so only this keypad types
        // into it.
        editText.setShowSoftInputOnFocus(false);
    }

    public void showCustomKeyboard(View view) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // The window token comes from the view; with a null view the system keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    public boolean isCustomKeyboardVisible() {
        // Only VISIBLE counts as shown; an INVISIBLE keypad reports false.
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    private EditText focusedEditText() {
        View focus = activity.getWindow() != null ? activity.getWindow().getCurrentFocus() : null;
        // The focused view is used only if it is registered. Otherwise one registered field takes
        // the keys, and two or more unfocused fields get none.
        if (focus instanceof EditText && editTexts.contains(focus)) {
            return (EditText) focus;
        }
        // Without a focused field, a single registered field takes the keys.
        return editTexts.size() == 1 ? editTexts.get(0) : null;
    }

    private void handleKey(int primaryCode) {
        // Hiding is checked before a target is looked up, so it works even when no field would
        // take keys.
        if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            hideCustomKeyboard();
            return;
        }
        EditText editText = focusedEditText();
        if (editText == null) {
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            Editable editable = editText.getText();
            // A field with no cursor reports -1, which is clamped to 0.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            // The selection can run backwards (start > end), so min and max order the range before
            // deleting.
            if (start != end) {
                editable.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                // With the cursor at 0 there is nothing before it, so nothing is deleted.
                editable.delete(start - 1, start);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (primaryCode >= 0 && primaryCode <= 9) {
            insert(editText, String.valueOf(primaryCode));
        } else if (primaryCode > 0) {
            // Other positive codes are characters, for example 46 gives "."; negative codes not
            // handled above are ignored.
            insert(editText, String.valueOf((char) primaryCode));
        }
    }

    private static void insert(EditText editText, CharSequence text) {
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // When start equals end this inserts at the cursor; otherwise it replaces the selected
        // text.
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }
}
