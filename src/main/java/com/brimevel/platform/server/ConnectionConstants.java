package com.brimevel.platform.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.example.brimevel.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Addresses of the app's server and the builders of its request URLs.
 *
 * The server's root address is a setting: the preference {@value #PREF_SERVER_URL} when set, else
 * the Java system property {@value #PROPERTY_SERVER_URL}, else the string resource
 * platform_server_url (a server on this machine). From the root "host/" come the five bases:
 * the app endpoint "host/app?newPilotSession=true" (BASE_URL, which already holds the '?'), the
 * same for the second app endpoint, the pilot endpoint "host/pilot?service=", the static host
 * "host/" (STIMART_URL, prefix of image and resource paths) and the shop "host/shop?service=".
 *
 * Every request is BASE_URL + "&service=NAME" + its parameters (UTF-8 URL-encoded) + the device
 * parameters "&serialNumber=..&androidId=..&lang=..&versionName=..&versionCode=..&packageName=.."
 * (and "&userId=.." where an account is concerned). Answers are JSON; a failure is a top-level
 * "error" holding the error name.
 */
public final class ConnectionConstants {

    private static final String TAG = "ConnectionConstants";

    /** Preference holding the server root address (e.g. "http://localhost:8390/"). */
    public static final String PREF_SERVER_URL = "server_url";
    /** Java system property holding the server root address (used when the preference is not set). */
    public static final String PROPERTY_SERVER_URL = "stimart.server.url";

    /** Sign-up types (SignUpOrConnectInterface.doSignUp). */
    public static final int PARTICULAR = 1;
    public static final int PROFESSIONAL = 2;
    public static final int INSTITUTION = 3;

    /** App endpoint; already holds the '?' of the query string. */
    public static String BASE_URL;
    /** Second app endpoint (same form as BASE_URL). */
    public static String APP2_URL;
    /** Pilot endpoint, ends with "service=". */
    public static String PILOT_URL;
    /** Static host, prefix of the image and resource paths; ends with '/'. */
    public static String STIMART_URL;
    /** Shop endpoint, ends with "service=". */
    public static String SHOP_URL;

    private static Context appContext;

    private ConnectionConstants() {
    }

    /**
     * Sets the bases from the server setting (see the class comment). Called when the platform
     * starts (AppManager); a later call re-reads the setting.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String root = preferences.getString(PREF_SERVER_URL, null);
        if (TextUtils.isEmpty(root)) {
            root = System.getProperty(PROPERTY_SERVER_URL);
        }
        if (TextUtils.isEmpty(root)) {
            root = appContext.getString(R.string.platform_server_url);
        }
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        setBaseUrl(root + "app?newPilotSession=true", root + "app?newPilotSession=true", root + "pilot?service=", root,
                root + "shop?service=");
        Log.d(TAG, "server : " + root);
    }

    public static void setBaseUrl(String app, String app2, String pilot, String host, String shop) {
        BASE_URL = app;
        APP2_URL = app2;
        PILOT_URL = pilot;
        STIMART_URL = host;
        SHOP_URL = shop;
    }

    // ------------------------------------------------------------------ account data

    /**
     * Stores the account data of a server answer: the Account singleton is updated with the keys
     * present and saved, and the keys other screens read one by one (email, pseudo, type, mode,
     * code, random, subscriptionState, beginSubscription, endSubscription, serialNumberGenerated)
     * are written as preferences too. A null answer is not account data.
     */
    public static void setAccountData(JSONObject json, SharedPreferences sp) throws JSONException {
        if (json == null) {
            throw new JSONException("no account data");
        }
        Account account = Account.updateAccount(json);
        account.saveInSP(sp);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Account.JSON_EMAIL, account.getEmail());
        editor.putString(Account.JSON_PSEUDO, account.getPseudo());
        editor.putString(Account.JSON_INSTITUTION_TYPE, account.getInstitutionType());
        editor.putString(Account.JSON_MODE, account.getMode());
        editor.putString(Account.JSON_CODE, account.getCode());
        editor.putString(Account.JSON_RANDOM, account.getRandom());
        editor.putString(Account.JSON_SUBSCRIPTION_STATE, account.getSubscriptionState());
        editor.putString(Account.JSON_BEGIN_SUBSCRIPTION, account.getBeginSubscription());
        editor.putString(Account.JSON_END_SUBSCRIPTION, account.getEndSubscription());
        String serialNumberGenerated = json.optString("serialNumberGenerated");
        if (!serialNumberGenerated.isEmpty() && !serialNumberGenerated.equals("null")) {
            editor.putString("serialNumberGenerated", serialNumberGenerated);
            if (AppManager.getAppManager() != null) {
                AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
            }
        }
        editor.apply();

        // The server's subscription state replaces the one the app may have set itself.
        if (json.has(Account.JSON_SUBSCRIPTION_STATE) && AppManager.getAppManager() != null) {
            AppManager.getAppManager().setIsSubscriptionValid(json.optString(Account.JSON_SUBSCRIPTION_STATE));
        }
    }

    /**
     * True unless the answer refuses the device: an answer without error, or with the warning
     * "unknownCode", accepts it.
     */
    public static boolean isDeviceValid(JSONObject json) {
        if (json == null) {
            return false;
        }
        String error = json.optString("error");
        return error.isEmpty() || error.equals("unknownCode");
    }

    // ------------------------------------------------------------------ URL builders

    public static String urlCheckAndSetDevice(SharedPreferences sp) throws UnsupportedEncodingException {
        Account account = Account.loadAccount(sp);
        return service("checkAndSetDevice")
                + "&serialNumberGenerated=" + encode(sp.getString("serialNumberGenerated", ""))
                + "&email=" + encode(account.getEmail())
                + userParam(account);
    }

    public static String urlCreateAccount(Account account, SharedPreferences sp, String service) throws UnsupportedEncodingException {
        return service(service) + account.toStringForUrl()
                + "&serialNumberGenerated=" + encode(sp.getString("serialNumberGenerated", ""));
    }

    public static String urlLogIn(String pseudoOrEmail, String password) throws UnsupportedEncodingException {
        return service("logIn") + "&login=" + encode(pseudoOrEmail) + "&password=" + encode(password);
    }

    public static String urlLogInForAppUser(String pseudoOrEmail, String password, String token, String notificationToken)
            throws UnsupportedEncodingException {
        return service("logInForAppUser") + "&login=" + encode(pseudoOrEmail) + "&password=" + encode(password)
                + "&token=" + encode(token) + "&notificationToken=" + encode(notificationToken);
    }

    public static String urlConsumeCode(String code, int userId) throws UnsupportedEncodingException {
        return service("consumeCode") + "&code=" + encode(code) + "&userId=" + userId;
    }

    /** extra: the second value typed with the code (a pseudo, a parent e-mail, a promo code). */
    public static String urlConsumeCode(String code, String extra, int userId) throws UnsupportedEncodingException {
        return urlConsumeCode(code, userId) + "&extra=" + encode(extra);
    }

    /** Asks the server to send the subscription offer to the e-mail address. */
    public static String urlSubscription(String email) throws UnsupportedEncodingException {
        return service("subscription") + "&email=" + encode(email) + userParam(currentAccount());
    }

    public static String urlSendRegistrationToken(String token) throws UnsupportedEncodingException {
        return service("sendRegistrationToken") + "&token=" + encode(token) + userParam(currentAccount());
    }

    public static String urlAttachToInstitution(String email, String name, String city, String message)
            throws UnsupportedEncodingException {
        return service("attachToInstitution") + "&email=" + encode(email) + "&institutionName=" + encode(name)
                + "&city=" + encode(city) + "&message=" + encode(message);
    }

    /** Server check of a store purchase: the products bought and the store's purchase token. */
    public static String urlInAppPaymentConfirmation(List<String> skus, String purchaseToken) {
        return service("inAppPaymentConfirmation")
                + "&skus=" + encode(skus == null ? "" : TextUtils.join(",", skus))
                + "&purchaseToken=" + encode(purchaseToken)
                + userParam(currentAccount());
    }

    /** Web page of the shop for this device (random: the device's key given by the device check). */
    public static String urlTeltanoShop(String random) {
        return SHOP_URL + "shop&random=" + encode(random) + "&lang=" + encode(lang());
    }

    /** End of a synchronisation ("data" or "resources"), with the account code when useCode. */
    public static String urlSynchroEnd(boolean isData, boolean useCode, String code) {
        return service("synchroEnd") + "&type=" + (isData ? "data" : "resources")
                + (useCode && code != null ? "&code=" + encode(code) : "")
                + userParam(currentAccount());
    }

    /** Activation / check of the account's subscription (answer: subscriptionState and account keys). */
    public static String urlActivateSubscription() {
        Account account = currentAccount();
        return service("activateSubscription") + "&email=" + encode(account != null ? account.getEmail() : "")
                + userParam(account);
    }

    /** Renewal of a subscription by its code (answer: account keys with the new endSubscription). */
    public static String urlRenewCode(String code) {
        return service("renewCode") + "&code=" + encode(code) + userParam(currentAccount());
    }

    /** Asks the server to send a lost code to the e-mail address. */
    public static String urlRetrieveCode(String email, String pseudo) {
        return service("retrieveCode") + "&email=" + encode(email) + "&pseudo=" + encode(pseudo);
    }

    // ------------------------------------------------------------------ helpers

    /** BASE_URL with the service name and the device parameters. */
    public static String service(String name) {
        return BASE_URL + "&service=" + encode(name) + deviceParams();
    }

    /** "&userId=.." of the account (-1 = no account). */
    public static String userParam(Account account) {
        return "&userId=" + (account != null ? account.getUserId() : -1);
    }

    /** The account stored on this device; null before the platform is started. */
    public static Account currentAccount() {
        if (appContext == null) {
            return null;
        }
        return Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(appContext));
    }

    private static String deviceParams() {
        AppManager appManager = AppManager.getAppManager();
        if (appManager == null) {
            return "";
        }
        return "&serialNumber=" + encode(appManager.getSerialNumberOrAndroidId())
                + "&androidId=" + encode(appManager.getAndroidID())
                + "&lang=" + encode(appManager.getLang())
                + "&versionName=" + encode(appManager.getVersionName())
                + "&versionCode=" + appManager.getVersionCode()
                + "&packageName=" + encode(appContext != null ? appContext.getPackageName() : "");
    }

    private static String lang() {
        AppManager appManager = AppManager.getAppManager();
        return appManager != null ? appManager.getLang() : "";
    }

    /** UTF-8 URL encoding; null gives an empty value. */
    public static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
