/*
 * Shows a full-screen purchase dialog with up to three product cards and drives in-app billing
 * through a BillingManager. The card titles, prices and SKUs come from resource arrays, picked by
 * whether the loaded account is a home account. Once the first card is laid out, SKU details are
 * queried; the reply fills a SKU-to-details map and is posted to a LiveData whose observer writes
 * prices onto the cards. Tapping a card whose details are known selects it, and the subscribe
 * button confirms a Google account before buying the selected SKU. Purchases matching a listed SKU
 * are sent to the server for confirmation, whose reply updates the stored account, notifies the
 * requester and closes the dialog.
 */
package com.brimevel.billing;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brimevel.account.Account;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.GenericServerRequestAsyncTask;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import java.util.Objects;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that is itself the listener for billing, SKU-detail, device-check and
 * server-request callbacks. setParams must run before the dialog is built: the requester is called
 * on payment confirmation, and the colors and background are applied to cards and buttons.
 */
public class InAppPurchaseFragment extends DialogFragment implements CheckOrSetDeviceInterface, GenericServerRequestAsyncTaskInterface,
        SkuDetailsResponseListener, BillingUpdateListener {

    protected static final String TAG = "InAppPurchaseFragment";
    private Context context;

    Button subscribeButton;
    Button shopButton;
    Dialog dialog;
    /**
     * Passed straight to setCardBackgroundColor, so it holds a color value rather than a resource
     * to resolve.
     */
    private int lightColorId;
    private int defaultColorId;
    private Drawable buttonBackgroundRes;
    /**
     * Request code for the account picker; onActivityResult reacts only to this value.
     */
    int REQUEST_CODE_PICK_ACCOUNT = 23;
    AlertDialog explanationDialog;
    /**
     * Card titles are filled lazily from productList when still null, so a title set earlier (such
     * as the already-subscriber text) survives a rebuild of the dialog.
     */
    String oneMonthText;
    String threeMonthsText;
    String oneYearText;
    TextView oneMonthTitle;
    TextView threeMonthsTitle;
    TextView oneYearTitle;
    TextView oneMonthPrice;
    TextView threeMonthsPrice;
    TextView oneYearPrice;
    TextView cgu;
    CardView oneMonthCard;
    CardView threeMonthsCard;
    CardView oneYearCard;
    Account account;
    /**
     * Card labels, index-aligned with productSkus; an empty label makes a card show its price
     * alone.
     */
    List<String> productList;
    List<String> priceList;
    /**
     * The order of these SKUs fixes card indexes 0 to 2, and their count decides how many cards
     * are visible.
     */
    List<String> productSkus;
    /**
     * Index into productSkus of the highlighted card; it stays -1 until productHandler accepts a
     * card.
     */
    int selectedProduct = -1;
    /**
     * Cleared whenever an external activity is opened and set again in onActivityResult.
     */
    private boolean isForeground = true;
    /**
     * Set when a matching subscription purchase is reported; onCreateDialog reads it so a rebuilt
     * dialog keeps the subscriber state.
     */
    boolean hasSubscription = false;
    BillingManager billingManager;
    String productType;
    SubscriptionInterface requester;
    private String prefixButtonText;
    /**
     * Device token appended to the shop URL, taken from the stored account or from a
     * device-verification reply.
     */
    private String random;
    /**
     * Filled by both onSkuDetailsResponse and updateCardPrice; productHandler refuses to select a
     * card whose SKU has no entry here.
     */
    private final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private Observer skuObserver;
    /**
     * Billing results arrive through postValue, so the observer runs on the main thread, where the
     * card views can be changed.
     */
    private final MutableLiveData<List<SkuDetails>> mutableLiveDataSku = new MutableLiveData<>();

    /**
     * Stores the caller and styling values; nothing is applied until onCreateDialog builds the
     * views.
     */
    public void setParams(SubscriptionInterface requester, String prefixButtonText, int lightColorId, int defaultColorId, Drawable buttonBackgroundRes) {
        this.requester = requester;
        this.prefixButtonText = prefixButtonText;
        this.lightColorId = lightColorId;
        this.defaultColorId = defaultColorId;
        this.buttonBackgroundRes = buttonBackgroundRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for toasts and color lookups made later from callbacks.
        context = getActivity().getApplicationContext();

        // Check if internet connection is available on user's device
        if (!isNetworkAvailable()) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
            // With showsDialog off, dismissing leaves no dialog on screen; account and skuObserver
            // stay unset on this early-return path.
            setShowsDialog(false);
            dismiss();
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        account = Account.loadAccount(preferences);
        // Marks a purchase as pending while the dialog is open; it is cleared by a server success,
        // an integer error or dismissal.
        account.setPendingPurchase(true);

        // observeForever is not tied to a lifecycle, so the observer has to be removed by hand,
        // which onDestroy and onDetach both do.
        skuObserver = (Observer<List<SkuDetails>>) list -> updateCardPrice(list);
        mutableLiveDataSku.observeForever(skuObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mutableLiveDataSku.removeObserver(skuObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mutableLiveDataSku.removeObserver(skuObserver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The three arrays for each account kind must share one order, because index i of each
        // describes the same card.
        if (account.isHome()) {
            productList = Arrays.asList(getResources().getStringArray(R.array.product_list_home));
            priceList = Arrays.asList(getResources().getStringArray(R.array.price_list_home));
            productSkus = Arrays.asList(getResources().getStringArray(R.array.product_skus_home));
        } else {
            productList = Arrays.asList(getResources().getStringArray(R.array.product_list_institution));
            priceList = Arrays.asList(getResources().getStringArray(R.array.price_list_institution));
            productSkus = Arrays.asList(getResources().getStringArray(R.array.product_skus_institution));
        }

        // Full-screen translucent theme without a title bar; every view below is looked up inside
        // this dialog's content.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_inapp_purchase);

        // XML ID link
        oneMonthCard = dialog.findViewById(R.id.one_month);
        threeMonthsCard = dialog.findViewById(R.id.three_months);
        oneYearCard = dialog.findViewById(R.id.one_year);
        oneMonthTitle = dialog.findViewById(R.id.one_month_title);
        threeMonthsTitle = dialog.findViewById(R.id.three_months_title);
        oneYearTitle = dialog.findViewById(R.id.one_year_title);
        oneMonthPrice = dialog.findViewById(R.id.one_month_price);
        threeMonthsPrice = dialog.findViewById(R.id.three_months_price);
        oneYearPrice = dialog.findViewById(R.id.one_year_price);

        subscribeButton = dialog.findViewById(R.id.subscribe_button);
        shopButton = dialog.findViewById(R.id.shop_button);
        subscribeButton.setBackground(buttonBackgroundRes);
        shopButton.setBackground(buttonBackgroundRes);

        cgu = dialog.findViewById(R.id.cgu);
        // The terms label is shown as italic underlined text so it reads as a link; tapping it
        // opens the terms page.
        cgu.setText(Html.fromHtml("<i><u>" + getString(R.string.cgu) + "</u></i>"));

        cgu.setOnClickListener(view -> showCguWebpage());

        // Only the exact value "subscription" selects subscription SKUs; any other value is
        // treated as an in-app product.
        productType = getString(R.string.product_type);

        // Setup billing manager and  refresh products prices
        billingManager = BillingManager.getBillingManager(getActivity(), this);

        // A known subscriber gets the disabled subscriber view at once, and no price query is set
        // up.
        if (hasSubscription) {
            hideButtonsForSubscriber();
        } else {
            if (oneMonthText == null && productList != null && productList.size() >= 1) {
                oneMonthText = productList.get(0);
            }
            oneMonthTitle.setText(oneMonthText);
            oneMonthCard.setOnClickListener(view -> productHandler(0));
            // Card count follows productSkus size: with 1 SKU only the first card shows, with 2
            // the one-year card is hidden, with 3 all show.
            if (productSkus.size() >= 2) {
                if (threeMonthsText == null) {
                    threeMonthsText = productList.get(1);
                }
                threeMonthsTitle.setText(threeMonthsText);
                threeMonthsCard.setOnClickListener(view -> productHandler(1));
            } else {
                threeMonthsCard.setVisibility(View.GONE);
            }
            if (productSkus.size() >= 3) {
                Log.d(TAG, "1 year");
                if (oneYearText == null) {
                    oneYearText = productList.get(2);
                }
                oneYearTitle.setText(oneYearText);
                oneYearCard.setOnClickListener(view -> productHandler(2));
            } else {
                oneYearCard.setVisibility(View.GONE);
            }

            // Query prices and purchases, once the cards are laid out
            oneMonthCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                // onGlobalLayout fires on every layout pass, so removing the listener first issues
                // the price query only once per dialog build.
                oneMonthCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "List of items: " + productSkus.toString());
                // Uses the same subscription-or-in-app choice as onQueryPurchasesSuccess, and this
                // fragment receives the reply in onSkuDetailsResponse.
                if (productType.equals("subscription"))
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productSkus, InAppPurchaseFragment.this);
                else
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productSkus, InAppPurchaseFragment.this);
                }
            });
        }

        // SUBSCRIBE : Start or reset google payment procedure
        subscribeButton.setOnClickListener(view -> verifyGoogleAccount());

        // GO TO SHOP
        shopButton.setOnClickListener(view -> {
            // Preferences are read again on each tap so the shop uses the latest stored account.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Check if the device is connected to a WIFI or 4G network
            if (!Http.isOnline(getActivity())) {
                Log.d(TAG, "activateSubscription: not connect to wifi");
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
            } else {
                Account account = Account.loadAccount(preferences);
                random = account.getRandom();

                // A null random, the text "null" or an empty string all count as missing and start
                // a device check first; any other value opens the shop at once.
                if (random != null) {
                    if (random.equals("null") || random.equals(""))
                    {
                        Log.i(TAG, "launchCheckOrSetDeviceBecauseStringNull");
                        launchCheckOrSetDevice(preferences);
                    }
                    else
                    {
                        Log.i(TAG, "goToWebPageWithoutCheckOrSet");
                        goToWebPage();
                    }
                }
                else
                {
                    Log.i(TAG, "launchCheckOrSetDeviceBecauseNull");
                    launchCheckOrSetDevice(preferences);
                }
            }
        });

        initializeExplanationDialog();

        return dialog;
    }

    private void launchCheckOrSetDevice(SharedPreferences preferences) {
        try {
            // The task reports to the onDeviceVerification callbacks, and only the success
            // callback goes on to open the shop.
            CheckOrSetDeviceTask task = new CheckOrSetDeviceTask(this, ConnectionConstants.urlCheckAndSetDevice(preferences));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsupportedEncodingException e) {
            // When the URL cannot be encoded the error is only logged and the shop does not open.
            e.printStackTrace();
        }
    }

    // Connect price from Google database to each subscription card.
    private void updateCardPrice(List<SkuDetails> list) {

        // Matches each SKU to its card index and writes "price / label", so a price of "$4.99"
        // with label "month" shows "$4.99 / month"; an empty label shows just "$4.99". Each detail
        // is also stored in mSkuDetailsMap.
        Log.d(TAG, "updateCardPrice " + productSkus.size());
        for (SkuDetails skuDetails : list) {
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();

            mSkuDetailsMap.put(sku, skuDetails);
            Log.d(TAG, "observeForever -> skuDetails = " + skuDetails);
            if (sku.equals(productSkus.get(0))) {
                oneMonthPrice.setText(
                        productList.get(0).equals("") ? price : String.format("%s / %s", price, productList.get(0))
                );
            } else if (productSkus.size() >= 2 && sku.equals(productSkus.get(1))) {
                threeMonthsPrice.setText(
                        productList.get(1).equals("") ? price : String.format("%s / %s", price, productList.get(1))
                );
                // The detail for this SKU is already in the map, so this call succeeds and
                // preselects the second card as soon as its price is shown.
                productHandler(1);
            } else if (productSkus.size() >= 3 && sku.equals(productSkus.get(2))) {
                oneYearPrice.setText(
                        productList.get(2).equals("") ? price : String.format("%s / %s", price, productList.get(2))
                );
            // adapt to price list if there is only 1 product
            } else if (sku.equals(productSkus.get(0)) && !hasSubscription) {
                oneYearPrice.setText(
                        productList.get(0).equals("") ? price : String.format("%s / %s", price, productList.get(0))
                );
            }
        }
    }

    /**
     * Selection needs the card's SKU details in the map; before they arrive, a "please wait" toast
     * is shown and selectedProduct keeps its old value.
     */
    private void productHandler(int productHandlerPosition) {

        Log.e(TAG, "productHandler : " + productHandlerPosition);

        // Verify that we have a SKU ID
        if (productSkus.get(productHandlerPosition) == null || mSkuDetailsMap.get(productSkus.get(productHandlerPosition)) == null) {
            Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        } else {

            selectedProduct = productHandlerPosition;
            // requireNonNull only guards the lookup already checked above; the value is used for
            // logging alone.
            Log.d(TAG, "price : " + String.format("%s / %s", Objects.requireNonNull(mSkuDetailsMap.get(productSkus.get(productHandlerPosition))).getPrice(), productList.get(productHandlerPosition)));

            // Modify product card color
            selectedCardHandler(productHandlerPosition);
        }
    }

    // Open CGU webpage
    private void showCguWebpage() {
        // Marks the fragment as backgrounded while the browser shows the terms page.
        isForeground = false;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link))));
    }

    // Open shop webpage
    private void goToWebPage() {
        // The shop URL is built from the current random, which may have just been set by device
        // verification.
        isForeground = false;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectionConstants.urlTeltanoShop(
                this.random
        ))));
    }

    // If active subscription, hide all buttons (then the user should go back to home page)
    private void hideButtonsForSubscriber() {
        // The first card is reused to show the already-subscriber text and disabled; the other
        // cards are hidden and the subscribe button disabled, while the shop button keeps working.
        Log.e(TAG, "hideButtonsForSubscriber");

        oneMonthText = getString(R.string.already_subscriber);
        oneMonthTitle.setText(oneMonthText);
        oneMonthCard.setEnabled(false);
        threeMonthsCard.setVisibility(View.GONE);
        oneYearCard.setVisibility(View.GONE);
        subscribeButton.setEnabled(false);
    }

    // Check if internet access is available
    private boolean isNetworkAvailable() {
        // Counts as online only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //------------------ CALLBACK Get invite code success
    @Override
    public void onAsyncTaskSuccess(String taskName, JSONObject result) {
        // Dispatches on the task name; a promo reply starts a purchase of the SKU named in its
        // "name" field, and a payment confirmation saves the returned account data.
        Log.d(TAG, "test");

        // End search for pending purchase
        account.setPendingPurchase(false);

        switch (taskName) {
            case "getInAppPromo":
                String skuId;
                skuId = result.optString("name");
                billingManager.purchase(skuId);
                break;
            case "inAppPaymentConfirmation":
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Receiving update info from server
                try {
                    Log.d(TAG, "Server has answered to google payment confirmation");
                    // A JSON failure here is only logged; the requester is still notified and the
                    // dialog still closed.
                    ConnectionConstants.setAccountData(result, preferences);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Send back to fragment the new account subscription date
                requester.onSubscriptionAccepted(4, null);

                // Dismiss subscription fragment
                if (dialog != null) {
                    // Null check covers confirmations that complete when no dialog was built.
                    dialog.dismiss();
                }
                break;
        }
    }


    //------------------ CALLBACK Get invite code failure
    @Override
    public void onError(int response) {
        // End search of pending purchase
        account.setPendingPurchase(false);
    }

    // Callback used when there are failure for server connection
    @Override
    public void onFailure(JSONObject result, int responseCode) {

    }

    //------------------ CALLBACK Get invite code string failure
    @Override
    public void onError(String errorString) {

        // Two known server codes get their own messages; any other string shows a generic error
        // toast.
        Log.d(TAG, "onError " + errorString);

        if (errorString.equals("invalidCode")) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_invalid_code));

        } else if (errorString.equals("alreadyUsedCode")) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code));

        } else {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_undefined));
        }
    }

    // CALLBACK Failure of device verification
    @Override
    public void onDeviceVerificationFailure(JSONObject errorResultsJsonObject) {

    }

    // CALLBACK Warning during device verification
    @Override
    public void onDeviceVerificationWarning(JSONObject warningResultsJsonObject) {

    }

    // CALLBACK Success of device verification: open the shop with the received random
    @Override
    public void onDeviceVerificationSuccess(JSONObject connectionResult, boolean newUser) {

        // Keeps the previous random when the reply has no "random" field, then opens the shop.
        random = connectionResult.optString("random", random);
        goToWebPage();
    }

    /**
     * On API 26 and up the user picks an account and the purchase continues in onActivityResult;
     * on older versions the accounts are read directly and the selected SKU is bought at once.
     */
    private void verifyGoogleAccount() {
        // Verify that device is connected to the internet
        if (!Http.isOnline(getActivity())) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
        } else {
            // For Android 8.0 and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "Android >= 8.0 : Display account picker");
                Intent intent = AccountManager.newChooseAccountIntent(null, null,
                        new String[] {"com.google"}, null, null, null, null);
                if (isForeground) {
                    isForeground = false;
                }
                // The picker is limited to accounts of type "com.google".
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            }
            // Before android 8.0 : verify existence of a google account
            else {
                if (deviceHasGoogleAccount()) {
                    Log.d(TAG, "For Android < 8.0 : Google account exists");
                    billingManager.purchase(productSkus.get(selectedProduct));
                } else {
                    Log.d(TAG, "For Android < 8.0 : No Google account");
                    Tools.showToastLong(getActivity(), getString(R.string.no_google_account));
                }
            }
        }
    }

    private boolean deviceHasGoogleAccount() {
        // The permission request does not wait for the user's answer; the account query below runs
        // right away.
        if (!Tools.hasPermissions(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            String[] permissions = new String[] {Manifest.permission.GET_ACCOUNTS};
            ActivityCompat.requestPermissions(getActivity(), permissions, 200);
        }
        AccountManager accountManager = AccountManager.get(getActivity());
        android.accounts.Account[] accounts = accountManager.getAccountsByType("com.google");
        // True when at least one account of type "com.google" is found.
        return accounts.length >= 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Any returning activity marks the fragment as foreground again, whatever the request
        // code.
        isForeground = true;
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // A missing chosen account name or an empty SKU list shows the choose-account toast;
            // otherwise the selected product is bought.
            if (data == null || data.getExtras() == null
                    || data.getExtras().get(AccountManager.KEY_ACCOUNT_NAME) == null
                    || productSkus == null || productSkus.size() < 1) {
                Tools.showToastLong(getActivity(), getString(R.string.choose_google_account));
            } else {
                billingManager.purchase(productSkus.get(selectedProduct));
            }
        }
    }

    private void selectedCardHandler(int cardNumber) {
        // The chosen card gets lightColorId with white text and the others white with black text;
        // any index other than 0 or 1 highlights the third card.
        if (cardNumber == 0) {
            oneMonthCard.setCardBackgroundColor(lightColorId);
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.white));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.white));
            threeMonthsCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.black));
            oneYearCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.black));
        } else if (cardNumber == 1) {
            oneMonthCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsCard.setCardBackgroundColor(lightColorId);
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.white));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.white));
            oneYearCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            oneMonthCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.black));
            oneYearCard.setCardBackgroundColor(lightColorId);
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.white));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    //                   ------ BILLING OBSERVER CALLBACK METHODS -----

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Posting the list hands it to updateCardPrice on the main thread, while filling the map
        // here lets productHandler accept a card before the observer has run.
        Log.d(TAG, "onSkuDetailsResponse -> skuDetailsList = " + skuDetailsList.size());
        mutableLiveDataSku.postValue(skuDetailsList);

        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            mSkuDetailsMap.put(sku, skuDetails);

        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // After setup the purchases are queried; onQueryPurchasesSuccess then asks for SKU details
        // again, so details can also come from this path as well as the layout listener.
        billingManager.queryPurchases();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Only logs; consuming an item changes no state in this fragment.
        Log.d(TAG, "Item consumed !");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + purchases);

        // isAdded keeps resource and view access from running while the fragment is detached; null
        // or empty lists are ignored.
        if (isAdded() && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "purchase:" + purchase.toString());
                // A purchase counts only if it shares at least one SKU with this dialog's list.
                if (!Collections.disjoint(productSkus, purchase.getSkus())) {
                    // If it is a subscription product
                    if(productType.equals("subscription")) {
                        Log.d(TAG, "onPurchasesUpdated SUBS : Check if user has already subscribed or if it is a new subscription") ;
                        hasSubscription = true;
                        hideButtonsForSubscriber();

                        String purchaseToken = purchase.getPurchaseToken();

                        // A token equal to the stored one means this subscription was already
                        // handled, so no server call is made; a new token is saved before
                        // confirmation starts.
                        if (account.getSubsPurchaseToken().equals(purchaseToken)) {
                            // User has already subscribed
                            Log.d(TAG, "user has already subscribed");
                        } else {
                            Log.d(TAG, "user has purchased a new subscription");
                            account.setSubsPurchaseToken(purchaseToken);
                            try {
                                account.saveInSP(PreferenceManager.getDefaultSharedPreferences(context));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            launchGooglePaymentConfirmationTask(purchase);
                        }
                        // If it is an in-app product
                    } else {
                        // In-app purchases have no stored-token check, so each matching purchase
                        // reported here is sent for confirmation.
                        launchGooglePaymentConfirmationTask(purchase);
                    }
                }
            }
        }
    }

    @Override
    public void onQueryPurchasesSuccess() {
        // Runs after a purchase query succeeds and re-requests prices with the same
        // subscription-or-in-app choice.
        if (productType.equals("subscription")) {
            Log.i(TAG, "case subscription");
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productSkus, this);
        } else {
            Log.i(TAG, "case not subscription");
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productSkus, this);
        }
    }

    /**
     * Builds the confirmation URL from the purchase SKUs and token; the reply comes back to
     * onAsyncTaskSuccess under "inAppPaymentConfirmation".
     */
    public void launchGooglePaymentConfirmationTask(Purchase purchase) {
        Log.d(TAG, "launchGooglePaymentConfirmationTask" + purchase.getSkus());
        String url = ConnectionConstants.urlInAppPaymentConfirmation(
                purchase.getSkus(),
                purchase.getPurchaseToken()
        );
        GenericServerRequestAsyncTask task = new GenericServerRequestAsyncTask(
                this,
                "inAppPaymentConfirmation",
                url
        );
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // End the pending purchase when the dialog is dismissed
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clears the pending-purchase flag however the dialog is closed, including after a
        // confirmed payment.
        account.setPendingPurchase(false);
        super.onDismiss(dialog);
    }

    /**
     * Wires the difference link to an explanation dialog that is built once here and reused on
     * every tap.
     */
    private void initializeExplanationDialog() {
        TextView explanationText = dialog.findViewById(R.id.explanation);
        explanationText.setText(Html.fromHtml("<i><u>" + getString(R.string.what_is_the_difference) + "</u></i>"));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View explanationView = inflater.inflate(R.layout.more_about_layout, null);

        AlertDialog.Builder explanationBuilder = new AlertDialog.Builder(getActivity());
        explanationBuilder.setView(explanationView);
        explanationDialog = explanationBuilder.create();
        explanationDialog.setCanceledOnTouchOutside(false);
        // The animation style is set through the window attributes of the created dialog before it
        // is first shown.
        explanationDialog.getWindow().getAttributes().windowAnimations = R.style.animated_dialog;

        explanationText.setOnClickListener(view -> {
            explanationDialog.show();

            // The quit button is looked up after show(), once the dialog's content is in place,
            // and its listener is set again on every tap.
            Button buttonQuit = explanationDialog.findViewById(R.id.button_quit);
            buttonQuit.setOnClickListener(view1 -> explanationDialog.dismiss());
        });
    }

}
