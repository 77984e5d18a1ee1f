/*
 * Robolectric tests of the Settings tab with one stored profile, driven through MenuUser on a
 * landscape tablet unless a test overrides the qualifiers. Rows are found by their exact title
 * text across Driver's windows and clicked directly. The activity intent each click starts is read
 * from Robolectric's shadow application, and assertOpens and assertMail then check view and mail
 * intents. Toasts, the clipboard, preferences and scheduled alarms are checked through Robolectric
 * shadows and the Android services.
 */
package presentation.main.composers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevel.platform.AppManager;
import com.teltano.stimart.papy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The Settings tab: info, help, discover, social, legal, update, daily reminder rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SettingsTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MenuUser user;
    private Context context;

    @Before
    public void setUp() {
        // MenuUser stores French and marks the offline onboarding as done; the temporary folder is
        // handed to it for shots.
        user = new MenuUser(folder.getRoot());
        context = user.context;
        // One stored profile is present in every test of this class.
        user.addProfile("Jeanne");
    }

    private String s(int id) {
        return context.getString(id);
    }

    /** Opens Settings › Informations (right pane on this tablet). */
    private String openInfo() {
        // Returns only the output of the Informations click, since MenuUser.run keeps just the
        // last command's text.
        user.start();
        return user.run("click nav_settings", "click " + s(R.string.settings_info));
    }

    /** The row (settings item) whose title is this text, in the top-most window that shows one. */
    private View row(String title) {
        // Windows are scanned from the end of the list back, treating the last as top-most. The
        // first window with a match wins, and no match anywhere fails with an AssertionError.
        java.util.List<View> windows = user.driver.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = row(windows.get(i), title);
            if (found != null) return found;
        }
        throw new AssertionError("no row " + title);
    }

    private static View row(View view, String title) {
        // A view that is not shown is skipped together with its whole subtree, so hidden rows
        // never match.
        if (!view.isShown()) return null;
        if (view instanceof TextView && view.getId() == R.id.title && title.equals(((TextView) view).getText().toString())) {
            // The match is the title TextView itself. Parents are climbed until a clickable one is
            // found and returned as the row; the title is returned itself when it is clickable.
            View row = view;
            while (!row.isClickable()) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth-first in order, and the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row and gives back the activity intent it started (null when none). */
    private Intent tap(String title) {
        // Cleared first so that the next-started query reports only an activity this click
        // started; otherwise an older start could be returned.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(title).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Settles the UI after the click so that later checks see the screen the click leads to.
        user.driver.settle();
        return started;
    }

    private void assertOpens(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void assertMail(String to, String subject, Intent chooser) {
        // Mail rows start a chooser wrapping a SENDTO intent with exactly one recipient and the
        // expected subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void info_showsTheAccountAndTroubleshootingValues() {
        // The subscription end is set ten days from now so the shown remaining time is
        // predictable: 10 with the day plural.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 10);
        // Locale.US keeps the written date in ASCII digits whatever the default locale is.
        String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime());
        user.saveAccount("{\"userId\":42,\"mode\":\"subscription\",\"type\":\"HOME\",\"pseudo\":\"jeannem\","
                + "\"email\":\"jeanne@example.org\",\"beginSubscription\":\"2026-01-02\",\"endSubscription\":\"" + endDate + "\"}");
        // Stored sync times use yyyy-MM-dd HH:mm:ss and are expected on screen as dd/MM/yyyy
        // HH:mm, with the seconds dropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("synchroDate", "2026-12-01 10:30:00").putString("synchroResDate", "2026-11-30 09:05:00").commit();
        String info = openInfo();

        // Each expected row is the label followed by a space and its value. For example, the
        // account's pseudo follows the institution-name label, and the account's begin date is
        // reformatted to dd/MM/yyyy.
        String[] rows = {
                s(R.string.settings_account_institution_name) + " jeannem",
                s(R.string.settings_account_email) + " jeanne@example.org",
                s(R.string.settings_account_start_subscription) + " 02/01/2026",
                s(R.string.settings_account_end_subscription) + " " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(end.getTime())
                        + " (" + String.format(s(R.string.future_end_subscription), "10 " + context.getResources().getQuantityString(R.plurals.day, 10)) + ")",
                s(R.string.settings_app_name) + " " + s(R.string.app_name),
                s(R.string.settings_language) + " fr",
                s(R.string.settings_app_version) + " " + AppManager.getAppManager().getVersionNameAndCode(),
                s(R.string.settings_data_sync) + " 01/12/2026 10:30",
                s(R.string.settings_game_update) + " 30/11/2026 09:05"};
        for (String text : rows) {
            // Rows are matched as #title entries in the printed output, with the full output in
            // the failure message.
            assertTrue(text + "\n" + info, info.contains("#title \"" + text + "\""));
        }
    }

    @Test
    public void copyDeviceId_putsItOnTheClipboard_andSaysSo() {
        openInfo();
        String id = AppManager.getAppManager().getAndroidID();
        // The row's title is the serial-number label followed by the Android ID, so the ID is read
        // first to build it.
        tap(s(R.string.settings_serial_number) + " " + id);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied-to-clipboard message must be the latest toast.
        assertEquals(s(R.string.menu_copied_to_clipboard), MenuUser.toast());
    }

    @Test
    public void help_pagesOpen_mailsGoToTheRightAddress_andTheAddressPageShowsItsText() {
        openInfo();
        // The FAQ link resource is a format filled with the app name.
        assertOpens(String.format(s(R.string.faq_link), s(R.string.app_name)), tap(s(R.string.settings_help_faq)));
        assertOpens(s(R.string.sheets_link), tap(s(R.string.settings_coach_toolkit)));
        assertMail(s(R.string.suggestion_email), s(R.string.content_suggestion), tap(s(R.string.settings_help_content_suggestion)));
        // The suggestion and contact rows both mail the suggestion address with the same subject.
        assertMail(s(R.string.suggestion_email), s(R.string.content_suggestion), tap(s(R.string.settings_help_contact_us)));
        assertMail(s(R.string.data_deletion_email), s(com.teltano.stimart.R.string.mail_subject_remove), tap(s(R.string.settings_legal_data_deletion)));

        // The address row starts no activity. Instead it shows its HTML text, converted to plain
        // text, in infoTextView; both sides are compared with surrounding whitespace trimmed.
        assertNull(tap(s(R.string.settings_help_contact_us_address)));
        assertEquals(Html.fromHtml(s(R.string.contact_info_value_html)).toString().trim(), user.text("infoTextView").trim());
    }

    @Test
    public void discoverSocialAndLegalRows_openTheirTargets() {
        openInfo();
        // only the apps whose bool is on are offered
        assertFalse(context.getResources().getBoolean(R.bool.discoverChinesePapy));
        assertNull(user.driver.find(s(R.string.settings_discover_cn_papy), false));
        // The discover row opens a store page for a fixed package id with a French language
        // parameter.
        assertOpens("market://details?id=com.teltano.stimart.ehpad.fr&hl=fr", tap(s(R.string.settings_discover_joe)));

        Intent share = tap(s(R.string.settings_social_share_app));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps a SEND intent in a chooser, and the shared text is the share label
        // resource.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(R.string.share_app_label), send.getStringExtra(Intent.EXTRA_TEXT));
        // Rating opens the store page of this app's own package.
        assertOpens("market://details?id=" + context.getPackageName(), tap(s(R.string.settings_social_rate_app)));
        assertOpens(s(com.teltano.stimart.R.string.facebook_link), tap(s(R.string.settings_social_facebook)));
        assertOpens(s(com.teltano.stimart.R.string.cgu_link), tap(s(R.string.settings_legal_terms_of_service)));

        assertNull(tap(s(R.string.settings_legal_legal_notice)));
        assertEquals(Html.fromHtml(s(R.string.legal_notice_value_html)).toString().trim(), user.text("infoTextView").trim());
    }

    /**
     * No account is saved in this test, and the sync rows are expected to answer with the
     * visit-mode toast instead of starting anything.
     */
    @Test
    public void updateRows_inVisitMode_syncsGiveAToast_andUpdateAppOpensTheStore() {
        user.start();
        user.run("click nav_settings", "click " + s(R.string.settings_update));
        assertNull(tap(s(R.string.settings_update_sync_data)));
        assertEquals(s(R.string.no_synchro_in_visit_mode), MenuUser.toast());
        assertNull(tap(s(R.string.settings_update_update_app_content)));
        assertEquals(s(R.string.no_synchro_in_visit_mode), MenuUser.toast());
        assertOpens("market://details?id=" + context.getPackageName(), tap(s(R.string.settings_update_update_app)));
    }

    @Test
    public void dailyReminder_switchAndTimeAreStored_andTheAlarmIsSetOrCancelled() {
        // The notification permission is granted before the switch is clicked, so it is already
        // held when the reminder is turned on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        user.start();
        user.run("click nav_settings", "click switch1");
        // The default is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_isActivated", false));

        user.run("click select_time_text");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 8:30 in the time picker and confirms it with the positive button.
        picker.updateTime(8, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        user.driver.settle();
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(context).getInt("notification_hour", 0));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(context).getInt("notification_minute", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm's trigger time is converted back to local time and must fall at
        // 8:30.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        user.run("click switch1");
        // The default is true here, so only a stored false passes; no alarm may remain scheduled
        // afterwards.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_isActivated", true));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tabletLandscape_opensASubPageInTheRightPane() {
        user.start();
        String screen = user.run("click nav_settings", "click " + s(R.string.settings_update));
        // On the tablet, the sub-page opens in the right pane of the same single window, with its
        // nested title in the output.
        assertEquals(1, user.driver.windows().size());
        assertTrue(screen, screen.contains("#nested_title \"" + s(R.string.settings_update) + "\""));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    public void phone_opensASubPageAsANestedPage() {
        user.start();
        user.run("click nav_settings", "click " + s(R.string.settings_update));
        // On a phone, the sub-page is a second window, and its title is checked in a fresh tree
        // output.
        assertEquals(2, user.driver.windows().size());
        assertTrue(user.run("tree").contains("#nested_title \"" + s(R.string.settings_update) + "\""));
    }
}
