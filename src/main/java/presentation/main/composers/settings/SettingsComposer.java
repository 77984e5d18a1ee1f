/*
 * Builds the settings screen as a tree of sections and returns it as a fragment description. One
 * compose call reads the saved account, the language and app values, and the shared preferences.
 * It nests SectionBuilder results into a two-entry Section array, wraps that array in a Body bound
 * to a newly created SlidingPaneLayout, and hands the app bar and the body to a FragmentBuilder.
 * Drill-down rows share one OpenSlidingFragment tied to that same pane layout. Leaf rows carry
 * their own action, such as opening a link, composing a mail, copying text or starting a sync.
 */
package presentation.main.composers.settings;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

import presentation.main.builders.AppBarBuilder;
import presentation.main.builders.BodyBuilder;
import presentation.main.builders.FragmentBuilder;
import presentation.main.builders.SectionBuilder;
import presentation.main.components.Body;
import presentation.main.components.Fragment;
import presentation.menu.actions.CopyToClipboard;
import presentation.menu.actions.OpenMail;
import presentation.menu.actions.OpenSlidingFragment;
import presentation.menu.actions.OpenURL;
import presentation.menu.actions.ShareApp;
import presentation.menu.actions.SyncApp;
import presentation.menu.adapters.CustomAdapter;
import presentation.menu.adapters.FirstItemAdapter;
import presentation.menu.adapters.ItemAdapter;
import presentation.menu.adapters.LoginAdapter;
import presentation.menu.adapters.RegisterIndividualAdapter;
import presentation.menu.adapters.RegisterProAdapter;

import utils.ComposeView;
import utils.ComposerUtils;
import utils.IComposer;
import utils.StringUtils;
import utils.SyncType;

/**
 * Keeps no fields, so every compose call starts from nothing: it creates a new pane layout, loads
 * the Account again and builds fresh sections, adapters and actions. Because nothing is cached,
 * the last sync times, the subscription end and the current language are read anew each time the
 * screen is composed. Two calls never share an action, adapter or layout object. The class has a
 * single member, compose, which fulfils IComposer. A field added here would bring in state shared
 * across composed screens, which the present code does not have.
 */
public class SettingsComposer implements IComposer {

    /**
     * Assembles the whole settings tree in one array initializer and returns it. The context
     * supplies every string, drawable, layout and boolean resource, plus the package name. The
     * view model supplies the shared preferences and is handed to each adapter and to the sync and
     * sliding actions. mainFragment gives its child fragment manager to the sliding action and is
     * passed to every adapter. Each section builder runs eagerly while the array is evaluated, so
     * every resource lookup and date parse happens before the Body exists. An exception from any
     * one of them ends the whole compose call.
     */
    @Override
    public Fragment<SettingsFragment> compose(Context context, MenuViewModel viewModel, androidx.fragment.app.Fragment mainFragment) {

        new ComposerUtils(context);
        // The Account is read from the same SharedPreferences that later supply the sync and
        // first-launch timestamps. It fills the account rows (institution or pseudo, email,
        // subscription start and end). It also decides the second top block: that sign-in block is
        // hidden whenever hasNoAccount(context) returns false. For the end row, the stored end
        // date is parsed with the pattern yyyy-MM-dd in Locale.US from index 0.
        // SimpleDateFormat.parse with a ParsePosition returns null rather than throwing when the
        // text does not match. It stops after the matched part, so trailing text after the date is
        // ignored.
        Account account = Account.loadAccount(viewModel.getSharedPrefs());
        // The main language is used only through langToDisplay below. When it is non-null it
        // appears as is in the language row. When it is null it may be replaced by a pair built
        // from the app manager's other two language getters, depending on the resource flag read
        // further down. The AppManager is fetched again with the context for each getter in this
        // method rather than held in a local. Every lookup, including the Android ID, version and
        // language calls inside the array, goes through getAppManager separately.
        String lang = AppManager.getAppManager(context).getMainLang();
        // The freemium name is appended to the app-name row only when AppManager reports a
        // restricted freemium build and this value is non-null. It is joined with a single leading
        // space through String.format(" %s", …). For example, a display name "Alpha" with freemium
        // name "Lite" shows as "Alpha Lite" in a restricted build. A non-restricted build shows
        // just "Alpha", even when a freemium name is set. The app-name row calls the no-argument
        // getAppManager(), and that call runs after the context-taking calls made here and on the
        // lines above.
        String freemiumName = AppManager.getAppManager(context).getFreemiumName();
        // The pane layout is created in code, not inflated, and this single instance is given both
        // to the OpenSlidingFragment and to BodyBuilder.create at the end. Because both receive
        // the same object, anything the sliding action does to the pane applies to the layout the
        // body is bound to. A new layout is made on every compose, so no pane state carries over
        // from a previously composed settings screen. It must exist before the action is
        // constructed on the next lines, which is why it is created this early.
        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(context);

        // The flag comes from a string resource checked through Tools.isResourceTrue, so its value
        // follows whichever resource set the context resolves. Within this method it has exactly
        // one use: it allows langToDisplay to fall back to the app manager's language pair when
        // getMainLang returned null. With the flag false, a null main language stays null and is
        // passed to the language row unchanged. No other row, visibility or action depends on this
        // flag.
        boolean showSubscriptionInformations = Tools.isResourceTrue(context, R.string.show_subscription_informations);
        // One action instance serves all nine drill-down rows: settings info, our address, legal
        // notice, intellectual property, update, sign in, create account, and the individual and
        // professional entries under it. It is built over mainFragment's child fragment manager,
        // so the pages it opens are handled by the hosting fragment's own manager. It also
        // receives the view model and the shared pane layout. Every row that uses it shows the
        // forward-arrow right view and nests its own sections through withItemData.
        OpenSlidingFragment openSlidingFragment = new OpenSlidingFragment<>(mainFragment.getChildFragmentManager(), viewModel, slidingPaneLayout, context);

        // Chooses the text for the language row. A value is built only when the subscription flag
        // is true and getMainLang returned null. In that case it is getLang, followed by
        // getLangAlter in parentheses when the two differ. For example, lang "fr" with alter "en"
        // gives "fr (en)", and lang "fr" with alter "fr" gives "fr". In every other case the main
        // language is used as is, including null when the flag is false. The test uses equals, so
        // it is case-sensitive: lang "fr" with alter "FR" counts as different and gives "fr (FR)".
        String langToDisplay = (showSubscriptionInformations && lang == null)
                ? AppManager.getAppManager(context).getLang() + (AppManager.getAppManager(context).getLangAlter().equals(AppManager.getAppManager(context).getLang()) ? "" : " (" + AppManager.getAppManager(context).getLangAlter() + ")") : lang;

        // The identifier is a fixed literal, so every composed settings fragment gets the same id
        // "settings_fragment", whatever the account, language or resource flags. It is passed to
        // the FragmentBuilder constructor, so it is set before the app bar and the body are
        // attached.
        String managerID = "settings_fragment";
        // Runs on every compose with the tag "SettingsComposer" at error level. The message
        // repeats only the fixed id, so it carries no per-call data.
        Log.e("SettingsComposer", "ID settings fragment:" + managerID);
        // heading section
        FragmentBuilder<SettingsFragment> builder = new FragmentBuilder<>(managerID);
        // The app bar, titled with the settings tab string, is attached first; the body follows
        // only after the whole Section array is built; build() comes last. The array has two top
        // entries. The first is a settings block. Its first row drills into the full information
        // tree: account, troubleshooting, help, discover, coach tips, social and legal. This row
        // is followed by the update drill-down and the daily-reminder row, whose right view is set
        // from the reminder_notification layout. The second is the account-connection block,
        // tagged ACCOUNT_CONNEXION. It offers sign-in and account creation and is hidden when an
        // account exists.
        builder.withAppBar(
                AppBarBuilder.create(context.getString(com.teltano.stimart.papy.R.string.tab_title_settings)).build()
        );

        // settings
        Section[] body = new Section[] {
            SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings), TextSizeComposer.SMALL_SIZE_TEXT, new FirstItemAdapter(context, viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_info), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                        .withItemData(
                        // an account
                        SectionBuilder.create(SectionTag.ACCOUNT_DATA, context.getString(com.teltano.stimart.papy.R.string.settings_account), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // show account info
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_account_institution_name)+" ", account.getInstitutionOrPseudo()), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_account_email)+ " ", account.getEmail()), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_account_start_subscription)+ " ", Tools.formattedAsDate(account.getBeginSubscription())), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_account_end_subscription)+" ", Tools.formattedAsDate(account.getEndSubscription())+" ("+com.teltano.stimart.utils.Tools.getDateDifferenceWithContext(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH), new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(account.getEndSubscription(), new ParsePosition(0)), context)+")"), TextSizeComposer.DEFAULT_SIZE_TEXT).build()
                        ).build(),
                        // troubleshooting
                        SectionBuilder.create(SectionTag.ACCOUNT_TROUBLESHOOTING, context.getString(com.teltano.stimart.papy.R.string.settings_troubleshooting_info), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // copy device ID
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_serial_number)+" ", AppManager.getAppManager(context).getAndroidID()), TextSizeComposer.DEFAULT_SIZE_TEXT, new CopyToClipboard(context, AppManager.getAppManager(context).getAndroidID())).build(),
                                // show app name
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_app_name)+" ", AppManager.getAppManager().getAppFullDisplayName()+(AppManager.getAppManager().isRestrictedFreemium() && freemiumName != null ? String.format(" %s", freemiumName) : "")), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_language)+" ", langToDisplay), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show version name and code
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_app_version)+" ", AppManager.getAppManager(context).getVersionNameAndCode()), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show android version
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_android_version) + " ", Build.VERSION.RELEASE), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show last synchro date
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_data_sync)+" ", Tools.formattedAsDateTime(viewModel.getSharedPrefs().getString("synchroDate", ""))), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show last ressources update
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_game_update)+" ", Tools.formattedAsDateTime(viewModel.getSharedPrefs().getString("synchroResDate", ""))), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show first launch
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_first_launch)+" ", Tools.formattedAsDateTime(viewModel.getSharedPrefs().getString("firstLaunch", ""))), TextSizeComposer.DEFAULT_SIZE_TEXT).build(),
                                // show connectivity
                                SectionBuilder.create(StringUtils.makeBold(context.getString(com.teltano.stimart.papy.R.string.settings_connectivity), null), TextSizeComposer.DEFAULT_SIZE_TEXT).build()
                        ).build(),
                        // help
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // faq
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help_faq), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, String.format(context.getString(R.string.faq_link), context.getString(com.teltano.stimart.papy.R.string.app_name)))).withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build(),
                                // content suggestion
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help_content_suggestion), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenMail(context, context.getString(com.teltano.stimart.papy.R.string.suggestion_email), context.getString(com.teltano.stimart.papy.R.string.content_suggestion), context.getString(com.teltano.stimart.papy.R.string.content_suggestion_message))).withRightView(ComposeView.withBackground(context, R.drawable.ic_email)).build(),
                                // write to us
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help_contact_us), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenMail(context, context.getString(com.teltano.stimart.papy.R.string.suggestion_email), context.getString(com.teltano.stimart.papy.R.string.content_suggestion), context.getString(com.teltano.stimart.papy.R.string.contact_us))).withRightView(ComposeView.withBackground(context, R.drawable.ic_email)).build(),
                                // our address
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help_contact_us_address), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .withItemData(
                                        // contact info
                                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_help_contact_us_address), TextSizeComposer.SMALL_SIZE_TEXT, new CustomAdapter(viewModel, mainFragment, context, TypeOfRecycler.VERTICAL))
                                                .withCustomData(Collections.singletonList(context.getString(com.teltano.stimart.papy.R.string.contact_info_value_html)), null)
                                                .build()
                                ).build()
                        ).build(),
                        // discover
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_cn_papy), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.cnpapy"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverChinesePapy))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_zhiqu","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_cn_ehpad), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.ehpad.fr&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverChineseEhpad))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_yiqu","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_joe), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.ehpad.fr&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverJoe))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_joe","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_edith), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.ehpad.fr&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverEdith))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_edith","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_coco), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.coco.fr&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverCoco))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_coco","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_roberto), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.stimart.coco.fr&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverRoberto))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_roberto","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_sofia), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.esouvenirs&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverSofia))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_sofia","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_bille_qui_roule), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverBilleQuiRoule))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_bille_qui_roule","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_e_souvenirs), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.esouvenirs&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverESouvenirs))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_esouvenirs","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_mon_dico), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverMonDico))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_mon_dico","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_annelies), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverAnnelies))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("logo","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_carmen), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverCarmen))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_carmen","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_fernando), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverFernando))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_fernando","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_clint), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverClint))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_clint","drawable",context.getPackageName())))
                                        .build(),
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_discover_scarlett), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id=com.teltano.bille&hl=fr"))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link))
                                        .hide(!context.getResources().getBoolean(com.teltano.stimart.papy.R.bool.discoverScarlett))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("icon_scarlett","drawable",context.getPackageName())))
                                        .build()
                        ).build(),
                        // coach tips
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_coach_tips), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // coach toolkit
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_coach_toolkit), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, context.getResources().getString(R.string.sheets_link))).withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build()
                        ).build(),
                        // social
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_social), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // share app
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_social_share_app), TextSizeComposer.DEFAULT_SIZE_TEXT, new ShareApp(context, context.getString(com.teltano.stimart.papy.R.string.share_app_label))).withRightView(ComposeView.withBackground(context, R.drawable.ic_share)).build(),
                                // rate app
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_social_rate_app), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id="+context.getPackageName())).withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build(),
                                // facebook
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_social_facebook), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, context.getResources().getString(R.string.facebook_link)))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("ic_facebook","drawable",context.getPackageName())))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build(),
                                // instagram
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_social_instagram), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, context.getResources().getString(R.string.instagram_link)))
                                        .withLeftView(ComposeView.set(context, context.getResources().getIdentifier("ic_instagram","drawable",context.getPackageName())))
                                        .withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build()
                        ).build(),
                        // legal
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // terms of service
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_terms_of_service), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, context.getResources().getString(R.string.cgu_link))).withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build(),
                                // privacy policy
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_privacy_policy), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, context.getResources().getString(R.string.privacy_policy_link))).withRightView(ComposeView.withBackground(context, R.drawable.ic_link)).build(),
                                // legal notice
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_legal_notice), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .withItemData(
                                        // details notice
                                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_legal_notice), TextSizeComposer.SMALL_SIZE_TEXT, new CustomAdapter(viewModel, mainFragment, context, TypeOfRecycler.VERTICAL))
                                                .withCustomData(Collections.singletonList(context.getString(com.teltano.stimart.papy.R.string.legal_notice_value_html)))
                                                .build()
                                ).build(),
                                // intellectual property
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_intellectual_property), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .withItemData(
                                        // details intellectual property
                                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_intellectual_property), TextSizeComposer.SMALL_SIZE_TEXT, new CustomAdapter(viewModel, mainFragment, context, TypeOfRecycler.VERTICAL))
                                                .withCustomData(Collections.singletonList(context.getString(com.teltano.stimart.papy.R.string.intellectual_property_value_html)))
                                                .build()
                                ).build(),
                                // data deletion
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_legal_data_deletion), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenMail(context, context.getString(com.teltano.stimart.papy.R.string.data_deletion_email), context.getString(R.string.mail_subject_remove), context.getString(com.teltano.stimart.papy.R.string.mail_request))).withRightView(ComposeView.withBackground(context, R.drawable.ic_email)).build()
                        ).build()
                ).build(),
                // update and daily alert
                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_update), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                        .withItemData(
                        SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_update), TextSizeComposer.SMALL_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                // sync data
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_update_sync_data), TextSizeComposer.DEFAULT_SIZE_TEXT, new SyncApp(context, viewModel, SyncType.DATA))
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .build(),
                                // app content update
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_update_update_app_content), TextSizeComposer.DEFAULT_SIZE_TEXT, new SyncApp(context, viewModel, SyncType.RESOURCES))
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .build(),
                                // app update
                                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_update_update_app), TextSizeComposer.DEFAULT_SIZE_TEXT, new OpenURL(context, "market://details?id="+context.getPackageName()))
                                        .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                        .build()
                        ).build()
                ).build(),
                SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_daily_reminder), TextSizeComposer.DEFAULT_SIZE_TEXT)
                        .withRightView(ComposeView.setView(context, com.teltano.stimart.papy.R.layout.reminder_notification))
                        .build()
            ).build(),
            // account
            SectionBuilder.create(SectionTag.ACCOUNT_CONNEXION, context.getString(com.teltano.stimart.papy.R.string.settings_account), TextSizeComposer.SMALL_SIZE_TEXT, new FirstItemAdapter(context, viewModel, mainFragment, TypeOfRecycler.VERTICAL))
                    .hide(!account.hasNoAccount(context))
                    .withItemData(
                    // sign in
                    SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_account_connection), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                            .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                            .withItemData(
                                    SectionBuilder.create(new LoginAdapter(context, viewModel, mainFragment, TypeOfRecycler.VERTICAL))
                                            .withCustomData(Collections.singletonList("none"))
                                            .build()
                            ).build(),
                    // create account
                    SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_account_creation), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                            .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                            .withItemData(
                            // account types
                            SectionBuilder.create(new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL)).withItemData(
                                    // individual
                                    SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_account_individual), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                                            .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                            .withItemData(
                                                    SectionBuilder.create(new RegisterIndividualAdapter(context, viewModel, mainFragment, TypeOfRecycler.VERTICAL))
                                                            .withCustomData(Collections.singletonList("none"))
                                                            .build()
                                    ).build(),
                                    // professional
                                    SectionBuilder.create(context.getString(com.teltano.stimart.papy.R.string.settings_account_professional), TextSizeComposer.DEFAULT_SIZE_TEXT, new ItemAdapter(viewModel, mainFragment, TypeOfRecycler.VERTICAL), openSlidingFragment)
                                            .withRightView(ComposeView.set(context, com.teltano.stimart.papy.R.drawable.round_arrow_forward_ios_24))
                                            .withItemData(
                                                    SectionBuilder.create(new RegisterProAdapter(context, viewModel, mainFragment, TypeOfRecycler.VERTICAL))
                                                            .withCustomData(Collections.singletonList("none"))
                                                            .build()
                                    ).build()
                            ).build()
                    ).build()
            ).build()
        };

        // Every row value in the array is fixed as text at compose time. The troubleshooting rows
        // read the preference keys synchroDate, synchroResDate and firstLaunch, each defaulting to
        // an empty string when missing. The device-ID row both shows getAndroidID and copies that
        // same value on tap. The connectivity row passes null as its bold value. Each discover row
        // is hidden unless its own boolean resource is true. Their left icons are found by name
        // through getIdentifier, which returns 0 when no drawable of that name exists. The shared
        // pane layout, Sliding.SLIDING_ACTIVE and the sections are bound together here into one
        // Body.
        Body composeBody = BodyBuilder.create(slidingPaneLayout, Sliding.SLIDING_ACTIVE, body)
                .build();

        // The body joins the app bar on the same FragmentBuilder created with managerID. By now,
        // every action inside it is already bound to its arguments. The two sync rows pass
        // SyncType.DATA and SyncType.RESOURCES to separate SyncApp actions, and the rate and
        // update rows build a store link from the package name. The suggestion and contact rows
        // both mail the suggestion address with the content-suggestion subject and differ only in
        // their message text. The data-deletion row uses its own address, subject and request
        // text.
        builder.withBody(composeBody);

        // Returns the built fragment, typed to SettingsFragment. The composer keeps no reference
        // to anything created in this call: the pane layout, the sliding action, the adapters and
        // the section tree reach the caller only through the returned object. A caller that needs
        // updated account, language or timestamp text has to call compose again, because the row
        // strings inside this result were computed once while the array was being built.
        return builder.build();
    }
}
