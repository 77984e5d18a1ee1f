/*
 * Moves the onboarding ViewPager2 forward when its action button is pressed, gating two pages on
 * runtime permissions. handleOnClick reads the current page index, looks up the fragment at that
 * index in the list given to the constructor and dispatches on its type. The notification and
 * download pages advance only when their permission is already held; otherwise they request it and
 * stay put. Every other page advances, and the last one reports completion to the shared
 * OnboardingActionManager. The list must line up with the pager's pages index for index.
 */
package com.teltano.games.presentation.onboarding.handlers;

import android.app.Activity;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.DownloadResFragment;
import com.teltano.games.presentation.onboarding.fragments.TurnOnNotifFragment;
import com.teltano.games.presentation.onboarding.managers.OnboardingActionManager;
import com.teltano.games.presentation.onboarding.providers.ActionProvider;
import com.teltano.games.utils.PermissionRequestCode;
import com.teltano.games.utils.PermissionUtils;
import com.brimevel.tools.Tools;

import java.util.List;

/**
 * Handles actions associated with buttons in the onboarding process.
 */
public class ActionButtonHandler implements ActionProvider {
    private static final String TAG = "ActionButtonHandler" ;
    private final ViewPager2 viewPager;
    private final List<BaseOnboardingFragment> fragments;
    /**
     * Shared singleton; completion is reported there instead of moving the pager.
     */
    private final OnboardingActionManager actionManager = OnboardingActionManager.getInstance() ;

    /**
     * Constructor for ActionButtonHandler.
     *
     * @param viewPager The associated ViewPager2.
     * @param fragments List of onboarding fragments.
     */
    public ActionButtonHandler(ViewPager2 viewPager, List<BaseOnboardingFragment> fragments) {
        this.viewPager = viewPager;
        this.fragments = fragments;
    }

    /**
     * Handles the button click based on the current onboarding page.
     */
    public void handleOnClick() {
        // Used as an index into fragments, so it must lie within the list or get throws
        // IndexOutOfBoundsException.
        final int currentPage = this.viewPager.getCurrentItem();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(viewPager.getContext());
        PermissionUtils permissionUtils = new PermissionUtils();

        if (fragments.get(currentPage) instanceof TurnOnNotifFragment) {
            handleTurnOnNotification(currentPage, notificationManager, permissionUtils);
        } else if (fragments.get(currentPage) instanceof DownloadResFragment) {
            handleDownloadResource(currentPage, permissionUtils);
        } else {
            // Before the last page the pager animates to the next one; on the last page it stays
            // and onboarding is marked finished.
            if (currentPage < fragments.size() - 1) {
                viewPager.setCurrentItem(currentPage + 1, true);
            } else if (currentPage == fragments.size() - 1) {
                actionManager.onboardingCompleted();
            } else {
                viewPager.setCurrentItem(currentPage, true);
            }
        }
    }

    /**
     * Handles the notification permission request and user interaction.
     *
     * @param currentPage Current onboarding page.
     * @param notificationManager Notification manager for checking notification settings.
     * @param permissionUtils Utility for handling permissions.
     */
    @Override
    public void handleTurnOnNotification(int currentPage, NotificationManagerCompat notificationManager, PermissionUtils permissionUtils) {
        Log.e(TAG, "requestNotificationPermission : " + Tools.hasPermissions(viewPager.getContext(), "android.permission.POST_NOTIFICATIONS"));
        // When already granted the page advances; otherwise permission is requested and the pager
        // stays, so the user presses again after granting. The pager's context must be an
        // Activity, or the cast throws ClassCastException.
        if (Tools.hasPermissions(viewPager.getContext(), "android.permission.POST_NOTIFICATIONS")) {
            viewPager.setCurrentItem(currentPage + 1, true);
        } else {
            Log.e(TAG, "requestNotificationPermission");
            permissionUtils.requestNotificationPermission((Activity) viewPager.getContext(), PermissionRequestCode.NOTIFICATION_PERMISSION);
            // The request code identifies this request when the activity receives the permission
            // result.
            ActivityCompat.requestPermissions((Activity) viewPager.getContext(), new String[]{"android.permission.POST_NOTIFICATIONS"}, PermissionRequestCode.NOTIFICATION_PERMISSION.getCode());
        }
    }

    /**
     * Handles the storage permission request and user interaction.
     *
     * @param currentPage Current onboarding page.
     * @param permissionUtils Utility for handling permissions.
     */
    @Override
    public void handleDownloadResource(int currentPage, PermissionUtils permissionUtils) {
        Log.e(TAG, "storagePermissionGranted : " + Tools.hasPermissions(viewPager.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE"));
        // Same pattern as notifications: advance when storage permission is granted, else request
        // WRITE_EXTERNAL_STORAGE under the STORAGE_PERMISSION code and stay on this page.
        if (PermissionUtils.storagePermissionGranted(viewPager.getContext())) {
            viewPager.setCurrentItem(currentPage + 1, true);
        } else {
            Log.e(TAG, "Activity : " + viewPager.getContext());
            ActivityCompat.requestPermissions((Activity) viewPager.getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PermissionRequestCode.STORAGE_PERMISSION.getCode());
        }
    }
}
