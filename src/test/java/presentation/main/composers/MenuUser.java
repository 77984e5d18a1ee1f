package presentation.main.composers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevel.account.Account;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.launcher.Driver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.GregorianCalendar;

/** Test helper: a user of the main menu (French), driven through the launcher with Driver. */
public class MenuUser {

    public final Context context = RuntimeEnvironment.getApplication();
    public final Driver driver;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public MenuUser(File shots) {
        // a user who has seen the offline onboarding dialog
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_alter", "fr")
                .putBoolean("onboarding_offline_completed", true).commit();
        driver = new Driver(new PrintStream(printed, true), shots);
    }

    /** Stores a profile as the profile sheet would, and gives it back with its id. */
    public Person addProfile(String firstName) {
        Person person = new Person(firstName, "Martin", new GregorianCalendar(1950, 3, 12).getTime(), Person.sexf);
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        person.setId(extractor.insertPerson(person));
        extractor.close();
        return person;
    }

    /** Saves the account a log-in would have saved (account JSON fields as the server sends them). */
    public void saveAccount(String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Account.SHARED_PREFS_ACCOUNT, json).commit();
    }

    public Activity start() {
        return driver.start();
    }

    /** Runs the commands and gives back what the screen showed after the last one. */
    public String run(String... commands) {
        for (String command : commands) {
            printed.reset();
            driver.run(command);
            String out = printed.toString();
            assertFalse(command + "\n" + out, out.startsWith("no view") || out.contains("' failed: "));
        }
        return printed.toString();
    }

    /** The shown view with this id name or text (top window first). */
    public View view(String key) {
        View view = driver.find(key, false);
        assertNotNull("no view " + key, view);
        return view;
    }

    public String text(String key) {
        return ((TextView) view(key)).getText().toString();
    }

    /** Clicks the view and gives back the activity intent it started (null when none). */
    public Intent clickForIntent(String key) {
        View target = driver.find(key, true);
        assertNotNull("no view " + key, target);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        target.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        driver.settle();
        return started;
    }

    /** The text of the last toast (the app's toasts are white text views), then forgets it. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        String text = toast == null ? null
                : toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }
}
