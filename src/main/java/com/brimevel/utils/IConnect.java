/*
 * Callback contract in which every method has a default, so an implementer overrides only what it
 * uses. The dialog-style methods do nothing, and isAdded reports false unless overridden.
 */
package com.brimevel.utils;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

public interface IConnect {

    default void onSuccess(Context context){

        // Shows the institution name in the success message when the account has one
        Log.e("TRACK", "4 " + context);
        // The account is read from the app's default shared preferences, so it must have been
        // saved there before this runs.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String insti = Account.loadAccount(sp).getInstitution();
        if (insti.isEmpty())
            Tools.showToastBackgroundWhite(context, context.getString(R.string.identificationreussie));
        else
            Tools.showToastBackgroundWhite(context, context.getString(R.string.identificationreussie_institution) + " " + insti);
    }

    default void onSuccess(){}

    default void showFormErrorMsg(String ms){}

    /**
     * No-op unless overridden.
     */
    default void show(FragmentManager supportFragmentManager, String s) {
    }

    default void setCancelable(boolean outside) {
    }

    default void dismiss() {
    }

    default boolean isAdded(){
        return false;
    }
}
