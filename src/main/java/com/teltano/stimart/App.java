/*
 * Application subclass that, when the process starts, installs MultiDex and pins the font scale to
 * 1.0. It records the first-launch time once and creates the Extractor and GlobalObserver returned
 * by the static getters. It registers activity callbacks that put each activity into fullscreen
 * when it starts or resumes. It also observes the whole process lifecycle: going to background
 * writes appHasBeenQuit=true to the private AppPrefs file, and the first onCreate of a new process
 * clears that flag if the app is in the foreground. restartApp schedules the launch intent through
 * AlarmManager.
 */
package com.teltano.stimart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.teltano.stimart.common.dao.Extractor;

import java.util.Date;
import java.util.List;

public class App extends Application implements DefaultLifecycleObserver {
    /**
     * Static, so it is null only until the first onCreate of this process; a null value therefore
     * means a fresh process.
     */
    protected static String isAppOK;
    private static GlobalObserver globalObserver;
    private static Extractor extractor;
    /**
     * Set to true by the process ON_START and ON_RESUME events; nothing in this class sets it back
     * to false.
     */
    boolean appLaunched;

    protected SharedPreferences mPrefs;
    protected SharedPreferences.Editor mEditor;


    public boolean getAppLaunched() {
        return appLaunched;
    }

    public void setAppLaunched(boolean appLaunched) {
        this.appLaunched = appLaunched;
    }

    /** Used to check if App has been fully quit or have been put on background **/
    protected String appHasBeenQuitKey = "appHasBeenQuit";


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate (){
        super.onCreate();
        Log.d(getClass().getSimpleName(), "ON_CREATE 1");
        // Subscribes to process-wide lifecycle events, handled by the onStart/onResume/onPause
        // overrides below, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        /* Fix for app font size */
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Applied at application creation so the application resources carry the forced font
            // scale before any activity uses them.
            adjustFontScale(getResources().getConfiguration());
        }

        // mEditor is reused by onPause, so it has to exist before the process can go to
        // background.
        mPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        mEditor = mPrefs.edit();
        // Runs only on the first onCreate in a process, because isAppOK is set just below.
        if (isAppOK == null) {
            if ((mPrefs.getBoolean(appHasBeenQuitKey, false) && isAppOnForeground(this, this.getPackageName()))) {
                // App has been fully quit if and only if preference appHasBeenQuitKey is true && it has been put on foreground
                mEditor.putBoolean(appHasBeenQuitKey, false).commit();
            }
        }
        isAppOK = "OK";
        // The date of the app's first start, in the form of "synchroDate" (settings' information)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // contains() keeps later launches from overwriting the first-launch timestamp.
        if (!preferences.contains("firstLaunch")) {
            preferences.edit().putString("firstLaunch", com.brimevel.tools.Tools.dateTimeToString(new Date())).apply();
        }
        // Both objects are recreated on each onCreate; the static getters return null until this
        // point.
        extractor = new Extractor(this);
        globalObserver = new GlobalObserver();


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() { // Listening Activity Life cycle in order to keep every activity in fullscreen mode
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Reapplied on each start and resume, not only at creation, so fullscreen is
                // restored whenever an activity comes back.
                configureWindowForFullscreenMode(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

                configureWindowForFullscreenMode(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }


        });

    }

    public static GlobalObserver getGlobalObserver() {
        return globalObserver;
    }

    public static Extractor getExtractor() {
        return extractor;
    }



    /** Check is the app is on foreground or background **/

    private boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not in foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name counts, and it must have
            // foreground importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }
        return false;
    }



    /** Method of DefaultLifecycleObserver (override onCreate, onStart, onResume, onPause, onStop, onDestroy**/

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_CREATE 2");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_START");
        // Fires when the first activity starts, whether after process creation or after returning
        // from background.
        appLaunched = true;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_RESUME");
        appLaunched = true;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // ProcessLifecycleOwner delivers ON_PAUSE only after the last activity has paused, with a
        // short delay so a configuration change does not trigger it.
        Log.d(getClass().getSimpleName(), "ON_PAUSE");

        // Mark the app as quit while it goes to background
        if (isAppOK != null) {
            // commit() writes synchronously, so the flag is stored before the process may be
            // killed in background.
            mEditor.putBoolean(appHasBeenQuitKey, true).commit();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_STOP");
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_DESTROY");
    }


    /** restart app by scheduling its launch intent **/
    public static void restartApp(Context context) {
        // Null when the package has no launcher activity; then nothing is scheduled.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            int mPendingIntentId = 0;
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; FLAG_ONE_SHOT
            // lets this intent fire once.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                // An RTC alarm at the current time is due at once; this only schedules the launch
                // and does not end the running process.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
            }
        }
    }

    /** @brief avoid that text might change between landscape & portrait
     * Recall the method if configuration changed **/
    @SuppressLint("NewApi")
    public void adjustFontScale( Configuration configuration ) {
        // Overrides the user's system text size: with fontScale 1.0, scaledDensity equals density,
        // e.g. density 2.0 gives scaledDensity 2.0 whatever the setting.
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        wm.getDefaultDisplay().getMetrics(metrics );
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.densityDpi = getResources().getDisplayMetrics().densityDpi;
        }
        // Pushes the changed configuration and metrics into the base context's resources.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    public static void configureWindowForFullscreenMode(final Activity activity) {
        Window window;
        // Used only below API 30; IMMERSIVE_STICKY lets the bars appear briefly on a swipe and
        // then hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        // A null activity or window is ignored; the assignment inside the condition fetches the
        // window once.
        if (null != activity && null != (window = activity.getWindow())) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            try {
                if(android.os.Build.VERSION.SDK_INT < 30) {//Build.VERSION_CODES.R
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                } else {
                    // From API 30 the insets controller takes over from the system UI flags; not
                    // fitting system windows lets content draw under the hidden bars.
                    window.setDecorFitsSystemWindows(false);
                    final WindowInsetsController controller = window.getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                        // Bars revealed by a swipe are transient and hide again on their own.
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            } catch (NullPointerException nullPointerException) {
                // Only the bar hiding is lost here; the window flags set above remain applied.
                Log.e("App", "Window decoration not ready yet", nullPointerException);
            }
        }
    }



}
