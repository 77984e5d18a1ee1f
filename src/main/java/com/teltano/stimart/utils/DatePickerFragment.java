package com.teltano.stimart.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog for a birth date; the chosen date goes to the listener given at creation.
 * It opens on the first of January seventy years ago.
 */
public class DatePickerFragment extends DialogFragment {

    private static final int DEFAULT_AGE = 70;
    private DatePickerDialog.OnDateSetListener listener;

    /** Used by the fragment manager when it recreates the dialog; no listener then. */
    public DatePickerFragment() {
    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - DEFAULT_AGE;
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), listener, year, Calendar.JANUARY, 1);
        // A birth date is never in the future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }
}
