package com.brimevel.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltano.stimart.R;

/**
 * The platform's state: the build configuration read from string resources, and the language
 * choices kept in the default shared preferences. One per process.
 */
public final class AppManager {

    private static AppManager appManager;

    private final String lang;
    private final String freemiumName;
    private String langAlter;
    private String appExtension;

    private AppManager(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lang = context.getString(R.string.lang);
        String freemium = context.getString(R.string.freemium_name);
        freemiumName = freemium.isEmpty() ? null : freemium;
        langAlter = preferences.getString("lang_alter", lang);
        appExtension = preferences.getString("app_extension", null);
    }

    /** Creates the manager on the first call. */
    public static AppManager getAppManager(Context context) {
        if (appManager == null) {
            appManager = new AppManager(context.getApplicationContext());
        }
        return appManager;
    }

    /** The manager made by getAppManager(Context); null before that. */
    public static AppManager getAppManager() {
        return appManager;
    }

    /** Null when this build is not a freemium one. */
    public String getFreemiumName() {
        return freemiumName;
    }

    public String getLang() {
        return lang;
    }

    public void setLangAlter(String langAlter) {
        this.langAlter = langAlter;
    }

    public String getAppExtension() {
        return appExtension;
    }

    public void setAppExtension(String appExtension) {
        this.appExtension = appExtension;
    }
}
