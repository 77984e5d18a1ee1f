/*
 * Hosts the settings screen. onCreate fetches the activity-scoped MenuViewModel, SettingsComposer
 * builds the screen description in onCreateView, and a ComposerController over the inflated root
 * lets sections change afterwards. onViewCreated observes the synchronisation flag and, on each
 * event, reloads the Account. It then hides the connection section once an account exists and
 * refreshes the account data rows built by getAccountData. Those rows are text-only sections with
 * bold labels, and the last one shows the end date with the time left from today.
 */
package presentation.main.composers.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

import presentation.main.builders.SectionBuilder;

import utils.ComposerController;
import utils.StringUtils;

public class SettingsFragment <T> extends Fragment {

    private static final String TAG = "SettingsFragment";
    private View rootView;
    private MenuViewModel menuViewModel;
    private presentation.main.components.Fragment<SettingsFragment> composer;

    private ComposerController composerController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: SettingsFragmentSam" );
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Done in onCreate, before onCreateView composes the screen.
        Tools.adjustFontScale(requireActivity(), getResources().getConfiguration());
        menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: SettingsFragmentSam" );
        composer = new SettingsComposer().compose(requireActivity(), menuViewModel, this);
        Log.e(TAG, "TRACK SETTINGS 1");
        rootView = composer.composeView(inflater, container, menuViewModel, this);
        Log.e(TAG, "TRACK SETTINGS 2");
        // Assigned here and used by the observer in onViewCreated, which the lifecycle runs after
        // this method returns.
        composerController = new ComposerController(rootView);
        Log.e(TAG, "TRACK SETTINGS 3");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: SettingsFragmentSam" );
        // The inProgress value is ignored, so any emission, start or end, refreshes the account
        // rows. The observer is bound to the fragment view's lifecycle.
        menuViewModel.getSynchroRunning().observe(getViewLifecycleOwner(), inProgress -> {
            Log.i(TAG, "GET EVENT");
            try {
                // Reloaded on every event, so the rows show what the synchronisation saved.
                Account account = Account.loadAccount(menuViewModel.getSharedPrefs());
                // Once an account exists the connection section is hidden; nothing here shows it
                // again.
                if (!account.hasNoAccount(requireActivity())) {
                    Log.i(TAG, "GET EVENT WORK");
                    composerController.hideSection(SectionTag.ACCOUNT_CONNEXION);
                }
                // Replaces the ACCOUNT_DATA rows with four freshly built ones on every event,
                // whether or not the connection section was just hidden.
                composerController.updateSectionData(
                        SectionTag.ACCOUNT_DATA,
                        getAccountData(requireContext(), account)
                );
            } catch (Exception e) {
                // Any failure while loading the account or building the rows is only printed: the
                // update is skipped, but a hideSection already done stays in effect.
                e.printStackTrace();
            }
        });

    }

    /**
     * Builds four rows: institution, email, subscription start and subscription end. For the end
     * row, the stored end date is parsed with pattern yyyy-MM-dd in Locale.US from position 0. The
     * gap is measured from today truncated to midnight, so the time of day does not change the
     * difference. parse with a ParsePosition returns null instead of throwing when the text does
     * not match; what that null produces is left to getDateDifferenceWithContext.
     */
    private List<Section> getAccountData(Context context, Account account) {
        return Arrays.asList(
                SectionBuilder.create(StringUtils.makeBold("Nom d'institution : ", account.getInstitution()), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                SectionBuilder.create(StringUtils.makeBold("Email : ", account.getEmail()), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                SectionBuilder.create(StringUtils.makeBold("Début d'abonnement : ", Tools.formattedAsDate(account.getBeginSubscription())), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                SectionBuilder.create(StringUtils.makeBold("Fin d'abonnement : ", Tools.formattedAsDate(account.getEndSubscription()) + " (" + com.teltano.stimart.utils.Tools.getDateDifferenceWithContext(DateUtils.truncate(new Date(), Calendar.DATE), new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(account.getEndSubscription(), new ParsePosition(0)), context) + ")"), TextSizeComposer.DEFAULT_SIZE_TEXT).build()
        );
    }
}
