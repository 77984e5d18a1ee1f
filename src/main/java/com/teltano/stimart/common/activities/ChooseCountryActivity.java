/*
 * Language-choice screen that skips itself when it can. On creation it parses lang_alter_tab into
 * a code-to-label map, then forwards at once if a language is already stored. It also forwards if
 * the freemium name is freemium_tooty (forcing "fr") or if a stored Account has a non-empty mode
 * (using AppManager's language). Otherwise it waits for a tap: the view's tag gives the code, a
 * confirm dialog shows its label, and Yes saves the code before moving on. The next screen is the
 * next_class_path manifest meta-data class, except that code "an" goes to ChooseRegionActivity.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.HashMap;
import java.util.Map;

/** this class lets the user choose a country & saves it as the alternative language **/

public class ChooseCountryActivity extends Activity {

    static final String TAG = "ChooseCountryActivity";
    Context context = this;
    AppManager appManager;
    Bundle intentExtra;
    SharedPreferences sharedPreferences;
    Map<String, String> langAlterMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.adjustFontScale(context, getResources().getConfiguration());

        setContentView(R.layout.activity_choose_country);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        intentExtra = getIntent().getExtras();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        appManager = AppManager.getAppManager(this);

        String[] langAlterTab = getResources().getStringArray(R.array.lang_alter_tab);
        for (String aLangAlterTab : langAlterTab) {
            // Entries have the form "code,label"; limit 2 splits only at the first comma, so
            // "xx,Label, extra" gives key "xx" and label "Label, extra". An entry without a comma
            // throws ArrayIndexOutOfBoundsException.
            String[] aLangAlterTabParts = aLangAlterTab.split(",", 2);
            langAlterMap.put(aLangAlterTabParts[0], aLangAlterTabParts[1]);
            Log.d(TAG, "put " + aLangAlterTabParts[0] + "," + aLangAlterTabParts[1]);
        }

        checkSavedLanguage();

    }

    private void checkSavedLanguage() {
        String langAlter = sharedPreferences.getString("lang_alter", null);
        // An empty stored string counts as no language chosen.
        if (langAlter != null && !langAlter.isEmpty()) {
            // Already saved in shared preferences, go directly to next activity
            goToNextActivity(null);
            // Passing null here means even a stored "an" goes to the manifest class, not to region
            // choice.
            return;
        }
        if (appManager.getFreemiumName() != null && appManager.getFreemiumName().equals("freemium_tooty")) {
            saveLanguagePreferences("fr");
            goToNextActivity("fr");
            return;
        }

        Account account = Account.loadAccount(sharedPreferences);
        // If no branch matches, the screen stays open for a manual choice.
        if (!(account.getMode().isEmpty())) {
            saveLanguagePreferences(appManager.getLang());
            goToNextActivity(appManager.getLang());
        }
    }

    private void saveLanguagePreferences(String langAlter) {
        sharedPreferences.edit().putString("lang_alter", langAlter).apply();
        // Saved to preferences for the next launch and to the in-memory AppManager for this run.
        appManager.setLangAlter(langAlter);
    }

    public void goToNextActivity(String langAlter) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; the NullPointerException is
            // caught below and the screen stays open.
            String launchClassString = appInfo.metaData.getString("next_class_path");

            Log.d(TAG,"Try to launch "+launchClassString);

            Intent nextIntent = null;
            if (launchClassString != null) {
                if (langAlter != null && langAlter.equals("an")) {
                    // Code "an" goes through region selection first, and ChooseRegionActivity then
                    // opens the same next_class_path class.
                    nextIntent = new Intent(this, ChooseRegionActivity.class);
                } else {
                    nextIntent = new Intent(this, Class.forName(launchClassString));
                }
            }

            if (intentExtra != null && nextIntent != null) {
                // Forwards this activity's incoming extras to the next screen.
                nextIntent.putExtras(intentExtra);
            }
            if (nextIntent != null)
                startActivity(nextIntent);
            // Reached even when next_class_path is absent, closing this screen without opening
            // another; on any caught exception finish() is skipped.
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void onClick(View v) {
        // The tag must be a String language code; nothing is saved until the dialog is confirmed.
        final String tagLang = (String) v.getTag();
        showConfirmDialog(tagLang);
        Log.d(TAG, "chosen country : " + tagLang);
    }

    public void showConfirmDialog(String tagLang) {

        Log.d(TAG, "chosen country : " + langAlterMap.get(tagLang));
        final Dialog dialog_confirm = new Dialog(this, R.style.DialogFullscreen);
        dialog_confirm.setContentView(R.layout.dialog_confirm_lang);

        TextView title = dialog_confirm.findViewById(R.id.title_dialog_confirm_lang);
        ImageTextButton confirmYesButton = dialog_confirm.findViewById(R.id.yesButton);
        ImageTextButton confirmNoButton = dialog_confirm.findViewById(R.id.noButton);

        // A tag missing from the map yields a null label and an empty title.
        title.setText(langAlterMap.get(tagLang));
        confirmYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguagePreferences(tagLang);
                // Dismissed before goToNextActivity finishes the activity, so the dialog window
                // does not outlive it.
                dialog_confirm.dismiss();
                goToNextActivity(tagLang);
            }
        });

        confirmNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });

        dialog_confirm.show();
    }


}
