/*
 * Region-choice screen reached from the language screen for code "an". It maps
 * regions_app_extensions entries to labels and stores the chosen region as the "app_extension"
 * preference and in AppManager. checkSavedAppExtension skips the screen when an extension is
 * already stored, when the freemium name is freemium_tooty, or when a stored Account has a
 * non-empty mode. In the last two cases it saves AppManager's current extension before skipping.
 * Otherwise a tapped view's tag is confirmed in a dialog and then saved. Each path ends at the
 * class named by next_class_path, with the incoming extras forwarded.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ChooseRegionActivity extends Activity {

    static final String TAG = "ChooseRegionActivity";
    Map<String, String> appExtensionsRegions = new HashMap<>();
    AppManager appManager;
    Bundle intentExtra;
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.adjustFontScale(this, getResources().getConfiguration());

        setContentView(R.layout.activity_choose_region);

        intentExtra = getIntent().getExtras();

        appManager = AppManager.getAppManager();
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        String[] langAlterTab = getResources().getStringArray(R.array.regions_app_extensions);
        for (String aLangAlterTab : langAlterTab) {
            // Same "key,label" format as lang_alter_tab: only the first comma separates key from
            // label, and an entry without one throws.
            String[] aLangAlterTabParts = aLangAlterTab.split(",", 2);
            appExtensionsRegions.put(aLangAlterTabParts[0], aLangAlterTabParts[1]);

        }

        checkSavedAppExtension();
    }

    private void checkSavedAppExtension() {
        String appExtension = sp.getString("app_extension", null);
        // An empty stored value counts as no region chosen.
        if( appExtension != null && !appExtension.isEmpty()) {
            goToNextActivity();
            return;
        }
        if (appManager.getFreemiumName() != null && appManager.getFreemiumName().equals("freemium_tooty")) {
            // Stores whatever extension AppManager already holds, so the next launch takes the
            // first branch above.
            saveLanguagePreferences(appManager.getAppExtension());
            goToNextActivity();
            return;
        }
        Account account = Account.loadAccount(sp);
        // If no branch matches, the screen stays open for a manual choice.
        if (!(account.getMode().isEmpty())) {
            saveLanguagePreferences(appManager.getAppExtension());
            goToNextActivity();
        }
    }

    private void goToNextActivity() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A null metaData throws a NullPointerException that is caught below, leaving this
            // screen open.
            String launchClassString = appInfo.metaData.getString("next_class_path");

            Log.d(TAG,"Try to launch "+launchClassString);

            Intent nextIntent = null;
            if (launchClassString != null) {
                // There is no "an" case here, so this screen never sends the user back to region
                // choice.
                nextIntent = new Intent(this, Class.forName(launchClassString));
            }

            if (intentExtra != null && nextIntent != null) {
                nextIntent.putExtras(intentExtra);
            }
            if (nextIntent != null)
                startActivity(nextIntent);
            // Also runs when next_class_path is absent, closing the screen without a successor.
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
        String langRegion = (String) v.getTag();
        // Saved only once confirmed. Declining leaves nothing stored, and the screen stays open.
        showConfirmDialog(langRegion);
        Log.d(TAG, "chosen region : " + langRegion);
    }

    private void saveLanguagePreferences(String langRegion) {
        sp.edit().putString("app_extension", langRegion).apply();
        // AppManager is updated in memory as well; the log line reads the value back from it.
        appManager.setAppExtension(langRegion);
        Log.d(TAG, "saveLanguagePreferences: appExtension : " + appManager.getAppExtension());
    }


    public void showConfirmDialog(String langRegion) {

        final Dialog dialog_confirm = new Dialog(this, R.style.DialogFullscreen);
        dialog_confirm.setContentView(R.layout.dialog_confirm_lang);

        TextView title = dialog_confirm.findViewById(R.id.title_dialog_confirm_lang);
        ImageTextButton confirmYesButton = dialog_confirm.findViewById(R.id.yesButton);
        ImageTextButton confirmNoButton = dialog_confirm.findViewById(R.id.noButton);

        // A tag missing from the map gives a null label and an empty title.
        title.setText(appExtensionsRegions.get(langRegion));
        confirmYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguagePreferences(langRegion);
                // Dismissed before goToNextActivity finishes the activity, so the dialog does not
                // outlive it.
                dialog_confirm.dismiss();
                goToNextActivity();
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
