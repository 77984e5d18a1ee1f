package com.brimevel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import eightbitlab.com.blurview.BlurView;

/** Static helpers shared by the platform, the menu and the games. */
public final class Tools {

    private static final String TAG = "BTools";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private Tools() {
    }

    /** Pins the font scale to 1.0, as App.adjustFontScale does for the application. */
    public static void adjustFontScale(Context context, Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    // ------------------------------------------------------------------ resources

    /** Build switches are string resources holding "true" or "false". */
    public static boolean isResourceTrue(Context context, int stringRes) {
        return "true".equalsIgnoreCase(context.getString(stringRes).trim());
    }

    private static String[] resourceList(Context context, int stringRes) {
        String value = context.getString(stringRes).trim();
        if (value.isEmpty()) {
            return new String[0];
        }
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /** A comma list of booleans held in a string resource, e.g. "true,false,false" (one per level). */
    public static boolean[] booleanResourceArray(Context context, int stringRes) {
        String[] parts = resourceList(context, stringRes);
        boolean[] values = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Boolean.parseBoolean(parts[i]);
        }
        return values;
    }

    /** A comma list of integers held in a string resource, e.g. "3,5,8"; null when one is not a number. */
    public static int[] intResourceArray(Context context, int stringRes) {
        String[] parts = resourceList(context, stringRes);
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "not a list of integers : " + context.getString(stringRes));
            return null;
        }
        return values;
    }

    /** A comma list of decimal numbers held in a string resource; null when one is not a number. */
    public static float[] floatResourceArray(Context context, int stringRes) {
        String[] parts = resourceList(context, stringRes);
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "not a list of numbers : " + context.getString(stringRes));
            return null;
        }
        return values;
    }

    /**
     * Id of the resource whose name is the parts joined with '_' (null or empty parts are left
     * out), e.g. ("string", "title_game", "sudoku") gives title_game_sudoku. The name is tried as it
     * is, then in lower case; 0 when there is no such resource.
     */
    public static int getIdentifier(Context context, String type, String... nameParts) {
        StringBuilder name = new StringBuilder();
        for (String part : nameParts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(part);
        }
        int id = context.getResources().getIdentifier(name.toString(), type, context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name.toString().toLowerCase(Locale.ROOT), type, context.getPackageName());
        }
        return id;
    }

    /** Id of the resource of that name and type, or defaultId when there is none. */
    public static int getResourceIdByName(Context context, String name, int defaultId, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : defaultId;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ messages

    /** A short message on a white background. */
    public static void showToastBackgroundWhite(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    @SuppressWarnings("deprecation")
    private static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = dpToPixels(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        toast.setDuration(duration);
        toast.setView(textView);
        toast.show();
    }

    /** Shows the background through the view (BlurView stands in for a blur: content unblurred). */
    public static void blur(Context context, BlurView blurView) {
        if (blurView == null) {
            return;
        }
        if (context instanceof Activity) {
            View root = ((Activity) context).findViewById(android.R.id.content);
            if (root instanceof ViewGroup) {
                blurView.setupWith((ViewGroup) root);
            }
        }
    }

    // ------------------------------------------------------------------ checks of the forms

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 3 to 30 letters, digits, '.', '_' or '-' (no space, no '@'). */
    public static boolean isPseudoValid(String pseudo) {
        return pseudo != null && pseudo.matches("[\\p{L}0-9._-]{3,30}");
    }

    // ------------------------------------------------------------------ dates

    /** "2024-03-05" gives "05/03/2024"; text that is not such a date is returned as it is. */
    public static String formattedAsDate(String yyyyMMdd) {
        if (yyyyMMdd == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(yyyyMMdd);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
        } catch (ParseException e) {
            return yyyyMMdd;
        }
    }

    /** "2024-03-05 14:30:00" gives "05/03/2024 14:30"; text that is not such a date is returned as it is. */
    public static String formattedAsDateTime(String dateTime) {
        Date date = parseDateComplete(dateTime);
        if (date == null) {
            return dateTime == null ? "" : dateTime;
        }
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
    }

    public static String dateTimeToString(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /** Inverse of dateTimeToString; null when the text is not such a date. */
    public static Date parseDateComplete(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A date "yyyy-MM-dd" (a birth date); null when the text is not such a date. */
    public static Date parseDate(String yyyyMMdd) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(yyyyMMdd);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** True when more than the given number of days lie between date and reference (an unknown date is old). */
    public static boolean isOlderThan(Date date, Date reference, int days) {
        if (date == null) return true;
        return reference.getTime() - date.getTime() > TimeUnit.DAYS.toMillis(days);
    }

    /** "12:05" for 12 min 5 s, "1:02:05" from one hour on. */
    public static String convertMilliseconds(int milliseconds) {
        long seconds = Math.max(0, milliseconds) / 1000L;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    // ------------------------------------------------------------------ languages and devices

    /** The locale of a language or country code of the app ("fr", "us", "en", "de", ...). */
    public static Locale mapStringToLocale(String code) {
        if (code == null || code.isEmpty()) {
            return Locale.getDefault();
        }
        switch (code.toLowerCase(Locale.ROOT)) {
            case "fr":
            case "an":
                return Locale.FRANCE;
            case "be":
                return new Locale("fr", "BE");
            case "ch":
                return new Locale("fr", "CH");
            case "ca":
                return Locale.CANADA_FRENCH;
            case "us":
                return Locale.US;
            case "en":
            case "gb":
            case "uk":
                return Locale.UK;
            case "de":
                return Locale.GERMANY;
            case "it":
                return Locale.ITALY;
            case "es":
                return new Locale("es", "ES");
            case "nl":
                return new Locale("nl", "NL");
            default:
                return new Locale(code);
        }
    }

    /** Development builds (string resource platform_development_mode) use the test servers. */
    public static boolean isDevelopmentMode(Context context) {
        return isResourceTrue(context, com.example.brimevel.R.string.platform_development_mode);
    }

    /** Large and extra-large screens. */
    public static boolean isDeviceATablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Hides the navigation and status bars (they come back with a swipe). */
    @SuppressWarnings("deprecation")
    public static void hideButtonBar(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Closes every screen of the app. */
    public static void quitAppCompletely(Activity activity) {
        activity.finishAffinity();
    }

    // ------------------------------------------------------------------ text

    public static String arrayToString(String separator, int[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(values[i]);
        }
        return builder.toString();
    }

    public static String arrayToString(String separator, Object[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /** Gives every text the smallest size among them. */
    public static void uniformTextSize(List<? extends TextView> textViews) {
        if (textViews == null || textViews.isEmpty()) {
            return;
        }
        float smallest = Float.MAX_VALUE;
        for (TextView textView : textViews) {
            smallest = Math.min(smallest, textView.getTextSize());
        }
        for (TextView textView : textViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallest);
        }
    }
}
