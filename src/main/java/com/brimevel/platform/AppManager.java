package com.brimevel.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.brimevel.account.Account;
import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.stimart.R;

import java.util.UUID;

/**
 * The platform's state: the build configuration read from string resources, and the language
 * choices kept in the default shared preferences. One per process.
 *
 * It also holds the device identity (Android ID, the serial number the server generated), the
 * version of the app, the type of the downloaded resources, and applies the licence rules: the
 * subscription validity, the freemium restrictions and the limits on the games (authorizePlayGame).
 * Creating it points the server addresses at the configured server (ConnectionConstants.init).
 */
public final class AppManager {

    private static AppManager appManager;

    /** Why a game may not be started (or AUTHORIZED). */
    public enum BlockingOrigin {
        AUTHORIZED,
        FREEMIUM_LIMITED_CONTENT,
        FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED,
        FREEMIUM_TOTAL_LIMIT_EXCEEDED,
        FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED,
        FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED,
        MUSIC_END_GAME
    }

    /** App-specific rules that decide alone whether a game may start. */
    public interface AppManagerSpecializer {
        BlockingOrigin authorizePlayGame(String gameMnemonic);
    }

    private static final String PREF_SERIAL_NUMBER_GENERATED = "serialNumberGenerated";
    private static final String PREF_RESOURCES_TYPE = "resourcesType";
    private static final String PREF_MIGRATION_DONE = "migrationDone";
    private static final String PREF_DEVICE_ID = "platform_device_id";

    private final Context context;
    private final SharedPreferences preferences;
    private final String lang;
    private final String freemiumName;
    private String langAlter;
    private String appExtension;
    /** Subscription state the app was told ("KO" = not valid whatever the dates); null = none. */
    private String subscriptionState;
    private String serialNumberGenerated;

    private AppManager(Context context) {
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = preferences;
        lang = context.getString(R.string.lang);
        String freemium = context.getString(R.string.freemium_name);
        freemiumName = freemium.isEmpty() ? null : freemium;
        langAlter = preferences.getString("lang_alter", lang);
        appExtension = preferences.getString("app_extension", null);
        serialNumberGenerated = preferences.getString(PREF_SERIAL_NUMBER_GENERATED, null);
        ConnectionConstants.init(context);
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

    private Account account() {
        return Account.loadAccount(preferences);
    }

    // ------------------------------------------------------------------ licence rules

    /** This build has no app-specific rules: null, and the general limits apply. */
    public AppManagerSpecializer getAppManagerSpecializer() {
        return null;
    }

    /** True once nbTries reaches the limit. */
    public boolean isLimitOfGamesExceeded(int nbTries, int limit) {
        return nbTries >= limit;
    }

    /**
     * Decides from the limits the game has reached. The free tries of visit mode and the per-game
     * freemium limit refuse the game; the total freemium limit refuses it too, except for the
     * daily game while its daily limit is not reached.
     */
    public BlockingOrigin authorizePlayGame(boolean limitGamesExceeded, boolean limitTotalExceeded, boolean limitPerGameExceeded,
                                            boolean dailyGamePlayed, boolean dailyLimitExceeded) {
        if (limitGamesExceeded) {
            return BlockingOrigin.FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED;
        }
        if (limitTotalExceeded) {
            if (dailyGamePlayed) {
                return dailyLimitExceeded ? BlockingOrigin.FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED
                        : BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED;
            }
            return BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED;
        }
        if (limitPerGameExceeded) {
            return BlockingOrigin.FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED;
        }
        return BlockingOrigin.AUTHORIZED;
    }

    /**
     * Data synchronisations ("data") need an account on the server (not visit mode); the
     * resources can always be synchronised.
     */
    public boolean authorizeSynchro(String typeOfSynchro) {
        if ("data".equals(typeOfSynchro)) {
            return account().getUserId() != -1;
        }
        return true;
    }

    /**
     * The account's subscription is valid (end date not passed, state empty or OK) and nobody
     * marked it "KO" since.
     */
    public boolean isSubscriptionValid() {
        return !"KO".equals(subscriptionState) && account().isSubscriptionValid();
    }

    /** Records the subscription state told by the server or the menu ("KO" = not valid). */
    public void setIsSubscriptionValid(String subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    /** Null when this build is not a freemium one. */
    public String getFreemiumName() {
        return freemiumName;
    }

    /** A freemium build used without a valid subscription: authorised but limited. */
    public boolean isRestrictedFreemium() {
        return freemiumName != null && !isSubscriptionValid();
    }

    /** No account mode yet, or visit mode: the free tries apply and nothing goes online. */
    public boolean isVisit() {
        Account account = account();
        return account.isModeEmpty() || account.isModeVisit();
    }

    /** The account mode told by the server ("visit", "subscription", "freemium..."; "" before). */
    public String getMode() {
        return account().getMode();
    }

    public boolean isMigrationDone() {
        return preferences.getBoolean(PREF_MIGRATION_DONE, false);
    }

    /** The device has been checked with the server once. */
    public void setMigrationDone() {
        preferences.edit().putBoolean(PREF_MIGRATION_DONE, true).apply();
    }

    /** Type of the downloaded resources; by default the freemium pack in a freemium build, else all. */
    public String getResourcesType() {
        String defaultType = context.getString(freemiumName != null ? com.teltano.games.R.string.freemium_resources
                : com.teltano.games.R.string.all_resources);
        return preferences.getString(PREF_RESOURCES_TYPE, defaultType);
    }

    public void setResourcesType(String resourcesType) {
        preferences.edit().putString(PREF_RESOURCES_TYPE, resourcesType).apply();
    }

    // ------------------------------------------------------------------ languages

    public String getLang() {
        return lang;
    }

    /** The alternate language chosen at the first start; the app language when none was chosen. */
    public String getLangAlter() {
        return TextUtils.isEmpty(langAlter) ? lang : langAlter;
    }

    public void setLangAlter(String langAlter) {
        this.langAlter = langAlter;
    }

    /** The language of the main content when the build fixes one; null otherwise. */
    public String getMainLang() {
        String mainLang = context.getString(R.string.platform_main_lang);
        return mainLang.isEmpty() ? null : mainLang;
    }

    /** The second language of bilingual content (descriptions read aloud in the other language). */
    public String getLangExtra() {
        return context.getString(R.string.platform_lang_extra);
    }

    public String getAppExtension() {
        return appExtension;
    }

    public void setAppExtension(String appExtension) {
        this.appExtension = appExtension;
    }

    // ------------------------------------------------------------------ device identity

    /**
     * The Android ID of the device; where the system gives none, an identifier made once for this
     * installation.
     */
    public String getAndroidID() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            // no system settings: the installation's own identifier below
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = preferences.getString(PREF_DEVICE_ID, null);
            if (androidId == null) {
                androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                preferences.edit().putString(PREF_DEVICE_ID, androidId).apply();
            }
        }
        return androidId;
    }

    /** The serial number the server generated for this device; null before the first device check. */
    public String getSerialNumber() {
        return TextUtils.isEmpty(serialNumberGenerated) ? null : serialNumberGenerated;
    }

    public String getSerialNumberOrAndroidId() {
        String serialNumber = getSerialNumber();
        return serialNumber != null ? serialNumber : getAndroidID();
    }

    public void setSerialNumberGenerated(String serialNumberGenerated) {
        this.serialNumberGenerated = serialNumberGenerated;
        preferences.edit().putString(PREF_SERIAL_NUMBER_GENERATED, serialNumberGenerated).apply();
    }

    // ------------------------------------------------------------------ version

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /** e.g. "1.0 (1)". */
    public String getVersionNameAndCode() {
        return getVersionName() + " (" + getVersionCode() + ")";
    }

    /** The name of the app as the device shows it. */
    public String getAppFullDisplayName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
