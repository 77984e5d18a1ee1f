/*
 * Tests, under Robolectric, the country-choice launcher screen and the region screen it can lead
 * to. Each test builds an activity and taps flags through click, which idles the main looper so
 * the confirmation dialog shows. It then checks the latest dialog, the default shared preferences
 * and the next started activity. The tests assert that declining saves and starts nothing, while
 * confirming stores "lang_alter" or "app_extension" and starts NEXT. With both values already
 * saved, both screens finish at once.
 */
package com.teltano.stimart.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.teltano.stimart.R;
import com.teltano.stimart.papy.launcher.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: country choice, region choice and the saved language. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryActivityTest {

    /** The manifest's next_class_path. */
    private static final String NEXT = "presentation.MainActivity";

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // FreshProcess.start runs before the application and its default preferences are fetched,
        // and every test reads and checks those preferences.
        FreshProcess.start();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Idling the main looper runs the tasks the click posted, so a dialog it opens is already
     * showing when the caller checks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test unless the most recent dialog is still showing, then returns it so the caller
     * can press its buttons.
     */
    private static Dialog confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Each call takes the next intent from the application's record of started activities, so a
     * later call sees only newer starts; null means none.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStart_choosingACountryAsksThenSavesAndGoesOn() {
        // The notification extra lets the test check that the launch intent's extra is passed on
        // to the next screen.
        Intent launch = new Intent(context, ChooseCountryActivity.class).putExtra("notification", "hello");
        Activity activity = Robolectric.buildActivity(ChooseCountryActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.flag_fr, R.id.flag_be, R.id.flag_ch, R.id.flag_ca, R.id.flag_an}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        click(activity, R.id.flag_be);
        Dialog dialog = confirmDialog();
        assertEquals("Belgique", ((TextView) dialog.findViewById(R.id.title_dialog_confirm_lang)).getText().toString());
        // Declining must leave the activity open, nothing saved and nothing started.
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(preferences.getString("lang_alter", null));
        assertNull(nextStarted());

        // The same flag is clicked again because the first dialog was dismissed.
        click(activity, R.id.flag_be);
        confirmDialog().findViewById(R.id.yesButton).performClick();
        // Confirming saves "be", starts NEXT carrying the extra "hello" and finishes the launcher.
        assertEquals("be", preferences.getString("lang_alter", null));
        Intent next = nextStarted();
        assertEquals(NEXT, next.getComponent().getClassName());
        assertEquals("hello", next.getStringExtra("notification"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryAn_opensTheRegionChoice_whichSavesTheRegionAndGoesOn() {
        Activity country = Robolectric.buildActivity(ChooseCountryActivity.class).setup().get();
        // Confirming flag_an starts ChooseRegionActivity instead of NEXT, and that intent is then
        // used to build the region screen.
        click(country, R.id.flag_an);
        confirmDialog().findViewById(R.id.yesButton).performClick();
        Intent toRegion = nextStarted();
        assertEquals(ChooseRegionActivity.class.getName(), toRegion.getComponent().getClassName());

        Activity region = Robolectric.buildActivity(ChooseRegionActivity.class, toRegion).setup().get();
        click(region, R.id.region_sc);
        Dialog dialog = confirmDialog();
        assertEquals("Écosse", ((TextView) dialog.findViewById(R.id.title_dialog_confirm_lang)).getText().toString());
        dialog.findViewById(R.id.noButton).performClick();
        // The region choice is stored under "app_extension", apart from the country's
        // "lang_alter".
        assertNull(preferences.getString("app_extension", null));

        click(region, R.id.region_sc);
        confirmDialog().findViewById(R.id.yesButton).performClick();
        assertEquals("sc", preferences.getString("app_extension", null));
        assertEquals(NEXT, nextStarted().getComponent().getClassName());
        assertTrue(region.isFinishing());
    }

    @Test
    public void laterStart_withSavedChoices_goesStraightOn() {
        // commit writes synchronously, so the activities built next read both values.
        preferences.edit().putString("lang_alter", "fr").putString("app_extension", "en").commit();

        Activity country = Robolectric.buildActivity(ChooseCountryActivity.class).setup().get();
        // With both values saved, the country screen finishes during setup and never shows a
        // dialog.
        assertTrue(country.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(NEXT, nextStarted().getComponent().getClassName());

        // ChooseRegionActivity, built here without any intent, also finishes and goes straight on
        // to NEXT.
        Activity region = Robolectric.buildActivity(ChooseRegionActivity.class).setup().get();
        assertTrue(region.isFinishing());
        assertEquals(NEXT, nextStarted().getComponent().getClassName());
    }
}
