/*
 * Keeps one process-wide handler that creates dialogs by class and shows them on a framework
 * FragmentManager. The manager passed to the first getInstance call is kept; later arguments are
 * ignored until destroyInstance clears the instance.
 */
package com.teltano.games.presentation.onboarding.handlers;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.teltano.games.presentation.onboarding.providers.DialogProvider;

public class DialogHandler implements DialogProvider {

    private static DialogHandler instance;
    private FragmentManager fragmentManager;

    private DialogHandler() {
        // Private constructor to prevent instantiation
    }

    public static synchronized DialogHandler getInstance(FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new DialogHandler();
            instance.fragmentManager = fragmentManager;
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    @Override
    public void show(Class<? extends DialogFragment> dialogClass) {
        try {
            // Reflective creation needs a public no-argument constructor; any failure is printed
            // and the dialog is not shown. The tag is the class's simple name.
            DialogFragment dialogFragmentInstance = dialogClass.newInstance();
            dialogFragmentInstance.show(fragmentManager, dialogClass.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
