package com.brimevel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.example.dynseolibrary.R;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.server.AppServices;
import com.teltano.stimart.server.StandInServer;
import com.teltano.stimart.sync.AppOnStandIn;
import com.teltano.stimart.utils.SubscribeAndAddAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Subscription offer, codes and in-app purchase against the stand-in server, which
 * answers every code, payment and subscription unpaid / refused; under Robolectric the billing
 * library finds no store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SubscriptionTest {

    /**
     * Gives each test its own directory, deleted after the test; setUp hands the harness a
     * subfolder of it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppOnStandIn app;
    private Context context;

    @Before
    public void setUp() throws Exception {
        app = new AppOnStandIn(folder.newFolder("shots"), null);
        context = app.context;
    }

    @After
    public void tearDown() {
        // Stops the harness built in setUp, so the next test starts with a new one.
        app.stop();
    }

    /**
     * Formats today shifted by fromToday days as yyyy-MM-dd. Calendar.add rolls over months and
     * years, so day(-1) on the first of a month gives the previous month's last day; Locale.US
     * keeps the digits ASCII whatever the default locale.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Builds the day-count text the card's format strings are filled with: days(5) gives "5 "
     * followed by the plural form that R.plurals.day picks for 5 in the current locale.
     */
    private String days(int n) {
        return n + " " + context.getResources().getQuantityString(R.plurals.day, n);
    }

    /** A signed-in account of the stand-in whose trial ends in endInDays days. */
    private AppServices.AccountRecord signedIn(int endInDays) throws Exception {
        // The end date is set on the server record before sign-in, so the signed-in account
        // carries that date.
        AppServices.AccountRecord jeanne = app.server.services().addAccount("jeanne@exemple.fr", "Jeanne", "soleil42");
        jeanne.endSubscription = day(endInDays);
        app.signIn(jeanne);
        return jeanne;
    }

    /** Games tab › the subscription card (visit mode) › the offer sheet. */
    private String openOffer() {
        // The visit-mode title is a format string; the text before its first '%' does not depend
        // on the day count, so clicking by that prefix finds the card for any end date.
        String visit = context.getString(R.string.title_visit_mode);
        return app.run("click " + visit.substring(0, visit.indexOf('%')));
    }

    /** The text of a shown view (id name). */
    private String text(String id) {
        // The cast requires the id to name a text view; any other view fails the test with a
        // ClassCastException.
        return ((TextView) app.driver.find(id, false)).getText().toString();
    }

    @Test
    public void subscriptionCard_showsTheState_andOpensTheOfferWithItsAdvantages() throws Exception {
        app.offline();
        // Each row is mode, end date and expected card title: visit mode with 5 days left shows
        // the visit title with "5 days", subscription mode with 10 left shows the expiring-soon
        // title, and visit mode ended yesterday shows the expired title with no count.
        String[][] states = {
                {"visit", day(5), String.format(context.getString(R.string.title_visit_mode), days(5))},
                {"subscription", day(10), String.format(context.getString(R.string.title_subscription_expired_soon), days(10))},
                {"visit", day(-1), context.getString(R.string.title_subscription_expired_mode)}};
        for (String[] state : states) {
            // commit writes synchronously, so the start that follows reads this account.
            app.preferences.edit().putString(Account.SHARED_PREFS_ACCOUNT, new JSONObject().put("mode", state[0])
                    .put("endSubscription", state[1]).put("userId", -1).toString()).commit();
            // Restarting for each state rebuilds the games tab from the account just stored.
            app.start();
            String games = app.screen();
            assertTrue(games, games.contains(state[2]));
        }
        // The last state is still on screen, so the expired card is clicked by its full title to
        // open the offer.
        String offer = app.run("click " + states[2][2]);
        assertTrue(offer, offer.contains(context.getString(R.string.inapp_title)));
        assertTrue(offer, offer.contains(context.getString(R.string.subscribe)));
        assertTrue(offer, offer.contains(context.getString(R.string.info_subscription_games)));
    }

    @Test
    public void code_isRefusedByTheServer_andShowsInvalidCode_anEmptyCodeShowsTheFormError() throws Exception {
        AppServices.AccountRecord jeanne = signedIn(7);
        app.start();
        String invalid = context.getString(R.string.error_invalid_code);

        // the offer sheet › "I have a code"
        openOffer();
        app.run("click " + context.getString(R.string.code_hint), "type edit_text_code ABCD-1234", "click submit_button");
        assertEquals("ABCD-1234", app.server.requests("consumeCode").get(0).get("code"));
        assertTrue(app.toasts().toString(), app.toasts().contains(invalid));

        // the code form of the account dialogs
        SubscribeAndAddAccount.getInstance(app.driver.current()).showConsumeCodeFragment();
        app.settle();
        app.run("click button_confirm");
        // Confirming with an empty field shows the required-field error and sends nothing, so the
        // count stays at 1.
        assertEquals(context.getString(R.string.error_field_required), text("form_error_msg"));
        assertEquals(1, app.server.requests("consumeCode").size());
        app.run("type input_sign_up_code WXYZ-9876", "click button_confirm");
        // Here the refusal appears in the form's error text rather than as a toast; the typed code
        // went out as the second request.
        assertEquals(invalid, text("form_error_msg"));
        assertEquals("WXYZ-9876", app.server.requests("consumeCode").get(1).get("code"));

        // nothing was unlocked
        JSONObject stored = app.storedAccount();
        assertEquals("visit", stored.getString("mode"));
        assertEquals(jeanne.endSubscription, stored.getString("endSubscription"));
        assertEquals("KO", stored.optString("subscriptionState"));
    }

    @Test
    public void lostCode_isAskedByEmail_andTheRequestIsSaidRecorded() throws Exception {
        signedIn(7);
        app.start();
        SubscribeAndAddAccount.getInstance(app.driver.current()).showConsumeCodeFragment();
        app.settle();
        // Opens the lost-code form, enters the address and confirms; exactly one retrieveCode
        // request must carry that address.
        app.run("click lost_code", "type input_sign_up_email jeanne@exemple.fr", "click button_confirm");
        List<StandInServer.Request> requests = app.server.requests("retrieveCode");
        assertEquals(1, requests.size());
        assertEquals("jeanne@exemple.fr", requests.get(0).get("email"));
        assertTrue(app.toasts().toString(), app.toasts().contains(context.getString(R.string.request_recorded)));
    }

    @Test
    public void inAppPurchase_withoutStoreStaysUnpaid_andAHandedInPurchaseIsRefusedByTheServer() throws Exception {
        AppServices.AccountRecord jeanne = signedIn(7);
        Activity menu = app.start();
        openOffer();
        // Subscribe on the offer sheet opens the purchase screen.
        app.run("click " + context.getString(R.string.subscribe));
        // the purchase screen: the store gave no offer, so there is no price and nothing to buy
        assertEquals(context.getResources().getStringArray(R.array.product_list_home)[0], text("one_month_title"));
        assertEquals("", text("one_month_price"));
        // Clicking the product with no store offer only shows the wait toast; no confirmation
        // reaches the server.
        app.run("click one_month");
        assertTrue(ShadowToast.showedToast(context.getString(R.string.please_wait)));
        assertTrue(app.server.requests("inAppPaymentConfirmation").isEmpty());

        // a purchase the store would report (the test's own call) goes to the server, which refuses it
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.1").put("packageName", context.getPackageName())
                .put("productId", "stimart_home_1_month").put("purchaseState", 1).put("purchaseToken", "token-1")
                .put("acknowledged", true).put("autoRenewing", true).toString(), "signature");
        // The manager is bound to the menu and to the purchase fragment found by its tag, the one
        // the subscribe click opened.
        BillingManager manager = BillingManager.getBillingManager(menu, (InAppPurchaseFragment)
                menu.getFragmentManager().findFragmentByTag("inAppPurchase"));
        // Delivers the purchase as an OK update, as the store would; settle lets the server call
        // finish before the request list is read.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        app.settle();
        StandInServer.Request confirmation = app.server.requests("inAppPaymentConfirmation").get(0);
        // The product id is sent as skus together with the purchase token; the refusal then shows
        // the generic error toast.
        assertEquals("stimart_home_1_month", confirmation.get("skus"));
        assertEquals("token-1", confirmation.get("purchaseToken"));
        assertTrue(app.toasts().contains(context.getString(R.string.error_undefined)));

        // the refusal unlocks nothing
        JSONObject stored = app.storedAccount();
        assertEquals("visit", stored.getString("mode"));
        assertEquals(jeanne.endSubscription, stored.getString("endSubscription"));
        assertNotEquals("OK", stored.optString("subscriptionState"));
        // The view model scoped to the menu activity must still report no valid subscription.
        assertFalse(new ViewModelProvider((FragmentActivity) menu).get(MenuViewModel.class)
                .getSubscribeValidly().getValue());
    }

    @Test
    public void subscriptionCheckAtStart_asksTheServer_andAnExpiredAccountStaysExpired() throws Exception {
        // The end date is yesterday, so the trial has already run out at start.
        AppServices.AccountRecord jeanne = signedIn(-1);
        app.start();
        // Starting sends exactly one activateSubscription request, carrying the account's user id.
        List<StandInServer.Request> checks = app.server.requests("activateSubscription");
        assertEquals(1, checks.size());
        assertEquals(String.valueOf(jeanne.userId), checks.get(0).get("userId"));
        // The check's answer is stored as KO, AppManager reports invalid, and the expired card is
        // shown.
        assertEquals("KO", app.storedAccount().getString("subscriptionState"));
        assertFalse(AppManager.getAppManager().isSubscriptionValid());
        String games = app.screen();
        assertTrue(games, games.contains(context.getString(R.string.title_subscription_expired_mode)));

        // with a purchase token the store is asked instead (it has none: still expired)
        app.preferences.edit().putString(Account.SHARED_PREFS_ACCOUNT,
                app.storedAccount().put("subsPurchaseToken", "token-1").toString()).commit();
        app.start();
        assertEquals(1, app.server.requests("activateSubscription").size());
        assertFalse(AppManager.getAppManager().isSubscriptionValid());
    }
}
