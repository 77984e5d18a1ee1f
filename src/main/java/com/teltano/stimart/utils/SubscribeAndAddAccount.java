/*
 * Drives the account and subscription dialogs: it shows sign-up, log-in, code and subscription
 * fragments on the activity held in the shared static mContext, starts the matching server tasks
 * on AsyncTask's thread pool, and receives results through the callback methods it implements.
 * Successful results are saved to the default SharedPreferences through
 * ConnectionConstants.setAccountData. The open forms are then dismissed, MainActivity.currentStep
 * is set, and manageDialogs is called so the activity picks its next screen. Errors arrive as
 * integer codes in onError and are shown on whichever form currentFragment last pointed to. Each
 * dialog fragment is created lazily on first use and reused afterwards.
 */
package com.teltano.stimart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.common.activities.MainActivity;
import com.brimevel.account.Account;
import com.brimevel.account.ConnectFragment;
import com.brimevel.account.ConsumeCodeFragment;
import com.brimevel.account.RetrieveCodeFragment;
import com.brimevel.account.SignUpIndividualFragment;
import com.brimevel.account.SignUpModeFragment;
import com.brimevel.account.SignUpOrConnectFragment;
import com.brimevel.account.SignUpProfessionalFragment;
import com.brimevel.account.SubscriptionFragment;
import com.brimevel.billing.InAppPurchaseFragment;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.ErrorCodeInterface;
import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.AttachToInstitutionTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.platform.server.CreateAccountTask;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.LogInTask;
import com.brimevel.platform.server.RenewCodeTask;
import com.brimevel.platform.server.RetrieveCodeTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.IConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so that one object can be handed to every fragment and
 * server task created here and receive their sign-up, log-in, code, subscription and error events.
 */
public class SubscribeAndAddAccount implements SubscriptionInterface, SignUpOrConnectInterface, ErrorCodeInterface, ConsumeCodeInterface {

    private static final String TAG = "Subscribe&AddAcc";

    /**
     * Single instance built and returned by getInstance; the public constructors do not set it, so
     * objects made directly with new exist beside it.
     */
    private static SubscribeAndAddAccount subscribeAndAddAccount;
    /**
     * Static, so every instance shares one context; getInstance and both constructors overwrite
     * it, and every show call casts it to Activity (some to MainActivity), so it must be an
     * activity for dialogs to appear.
     */
    protected static Context mContext;
    public IConnect iConnect;
    public IConnect dialogConnect; // fragment

    public SignUpOrConnectFragment dialogConnectOrSignUp;
    public ConsumeCodeInterface dialogSubscribe;
    public IConnect dialogSignUpMode;  // fragment
    public IConnect dialogSignUpIndividual;  // fragment
    public IConnect dialogSignUpProfessional; // fragment
    /**
     * Created eagerly, unlike the other dialogs, so launchInAppFragment can call isAdded on it
     * without a null check.
     */
    public InAppPurchaseFragment dialogInAppPurchase = new InAppPurchaseFragment();

    /**
     * Loaded once in the constructor; getInstance replaces only sp and keeps this object.
     */
    protected Account account;
    public SharedPreferences sp;

    /**
     * Decides in onCreateAccountSuccess whether the professional or the individual form receives
     * the result; changed through setAccountType.
     */
    protected AccountType accountType = AccountType.INDIVIDUAL;

    public Typeface theAppStyle = null;

    /**
     * Target of form error messages in onError; each method that opens a form points it at that
     * form first.
     */
    public IConnect currentFragment;
    ConsumeCodeFragment consumeCodeFragment;
    RetrieveCodeFragment retrieveCodeFragment;

    /**
     * Set by doSelectTypeForSignUp; if still true once account creation finishes,
     * onCreateAccountSuccess continues into the subscription flow instead of returning to the
     * menu.
     */
    protected boolean gotoSubscribe;
    protected boolean closeAppOnSubscribe;

    public SubscribeAndAddAccount(Context context) {

        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        account = Account.loadAccount(sp);
        closeAppOnSubscribe = true;
    }

    /**
     * Every form slot is filled with the host, so the lazy getters and show methods reuse the host
     * instead of building their own fragments, and errors reach it even before any form is opened.
     */
    public SubscribeAndAddAccount(Context context, IConnect host) {

        iConnect = host;
        currentFragment = host;
        dialogConnect = host;
        dialogSignUpMode = host;
        dialogSignUpIndividual = host;
        dialogSignUpProfessional = host;

        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        account = Account.loadAccount(sp);
        closeAppOnSubscribe = true;
    }

    /**
     * The first call creates the instance with the context argument. Later calls switch the stored
     * mContext to the given context and re-read the preferences from it, so dialogs are shown on
     * the caller's activity.
     */
    public static SubscribeAndAddAccount getInstance(Context context) {

        Log.e(TAG, "INSTANCE SUBSCRIBE : " + subscribeAndAddAccount);

        if (subscribeAndAddAccount == null) {
            subscribeAndAddAccount = new SubscribeAndAddAccount(context);
        } else {
            mContext = context;
            subscribeAndAddAccount.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return subscribeAndAddAccount;
    }

    /**
     * forCodeAccount only matters on the first call; afterwards the cached fragment is returned
     * whatever the flag is. onSubscriptionAccepted relies on this call filling
     * dialogConnectOrSignUp before it shows it.
     */
    public IConnect getDialogConnectOrSignUp(boolean forCodeAccount) {

        Log.d(TAG, "is dialogConnectOrSignup not null ? " + dialogConnectOrSignUp);

        if (dialogConnectOrSignUp == null) {
            dialogConnectOrSignUp = new SignUpOrConnectFragment(this, theAppStyle, forCodeAccount);
        }
        return dialogConnectOrSignUp;
    }


    /**
     * Same lazy pattern: forCode is used only when the fragment is first built, and with the host
     * constructor the host is returned.
     */
    public IConnect getDialogSignUpIndividual(boolean forCode) {
        if (dialogSignUpIndividual == null) {
            dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, forCode);
        }
        return dialogSignUpIndividual;
    }

    /**
     * Same lazy pattern as the individual form; onCreateAccountSuccess calls this with true to
     * reach the professional form.
     */
    public IConnect getDialogSignUpProfessional(boolean forCode) {
        Log.e("TRACK", "1" + dialogSignUpProfessional);
        if (dialogSignUpProfessional == null) {
            dialogSignUpProfessional = new SignUpProfessionalFragment(this, theAppStyle, forCode);
        }
        Log.e("TRACK", "2" + dialogSignUpProfessional);

        return dialogSignUpProfessional;
    }


    public void showDialogSubscribe(String title, String msg, String textSubscribe, String textIgnore, boolean quitMenu) {

        // quitMenu is stored even when the dialog is already open and nothing else changes.
        closeAppOnSubscribe = quitMenu;

        if (dialogSubscribe == null) {
            dialogSubscribe = new SubscriptionFragment(this);
        }

        // Texts are applied only when the dialog is not yet added, so a second call while it is
        // open keeps the first title and message.
        if (!dialogSubscribe.isAdded()) {
            dialogSubscribe.show(((Activity) mContext).getFragmentManager(), "subscribe");
            dialogSubscribe.setTexts(title, msg, textSubscribe, textIgnore);
        }
    }

    public void showDialogSignUpIndividual() {

        if (dialogSignUpIndividual == null) {
            dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, true);
        }
        currentFragment = dialogSignUpIndividual;
        // Unlike doSignUp, this shows the form without checking isAdded first.
        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");

    }

    @Override
    public void showConsumeCodeFragment() {

        if (consumeCodeFragment == null) {
            consumeCodeFragment = new ConsumeCodeFragment(this, theAppStyle, true);
        }
        currentFragment = consumeCodeFragment;
        // currentFragment is switched before the isAdded check, so even when the open fragment is
        // not shown again, errors still target it.
        if (currentFragment.isAdded()) {
            return;
        }
        currentFragment.show(((Activity) mContext).getFragmentManager(), "ConsumeCode");
    }

    @Override
    public void doConnect(int connectionType) {
        // With the host constructor this slot is already the host, so no ConnectFragment is built.
        if (dialogConnect == null) {
            dialogConnect = new ConnectFragment(this, theAppStyle, true);
        }
        currentFragment = dialogConnect;

        if (currentFragment.isAdded()) {
            return;
        }

        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");
    }

    @Override
    public void doSignUp(int connectionType) {
        Log.d("SubscribeAndAddAccount", "STIMART doSignUp");
        // PARTICULAR maps to the individual form and PROFESSIONAL to the professional form; both
        // are created on first use with forCode true.
        if (connectionType == ConnectionConstants.PARTICULAR) {

            if (dialogSignUpIndividual == null) {
                dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, true);
            }
            currentFragment = dialogSignUpIndividual;

        } else if (connectionType == ConnectionConstants.PROFESSIONAL) {

            if (dialogSignUpProfessional == null) {
                dialogSignUpProfessional = new SignUpProfessionalFragment(this, theAppStyle, true);
            }
            currentFragment = dialogSignUpProfessional;
        }

        if (currentFragment.isAdded()) {
            return;
        }
        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");
    }

    @Override
    public void doVisit() {

        Log.d("Visit Mode", "Visit Mode");
        try {
            // If mContext is not a MainActivity the cast throws and the catch swallows it, so only
            // the dismiss below runs.
            MainActivity mainActivity = (MainActivity) mContext;
            MainActivity.currentStep = MainActivity.STEP_VISIT;
            mainActivity.manageDialogs();
        } catch (Exception e) {
            // do nothing
        }
        dialogConnectOrSignUp.dismiss();
    }

    @Override
    public void doSelectTypeForSignUp(boolean gotoSubscribe) {

        // Stored before any branch so the flag is still available when onCreateAccountSuccess
        // runs.
        this.gotoSubscribe = gotoSubscribe;

        // only_individual is checked first, so if both resource flags are true the individual form
        // wins; either flag skips the sign-up mode dialog.
        if (Tools.isResourceTrue(mContext, R.string.only_individual)) {
            doSignUp(ConnectionConstants.PARTICULAR);
            return;
        } else if (Tools.isResourceTrue(mContext, R.string.only_institution)) {
            doSignUp(ConnectionConstants.INSTITUTION);
            return;
        }

        if (dialogSignUpMode == null) {
            dialogSignUpMode = new SignUpModeFragment(this, theAppStyle, true);
        }
        if (!dialogSignUpMode.isAdded()) {
            dialogSignUpMode.show(((Activity) mContext).getFragmentManager(), "connexion");
        }
    }

    /*
     * ===============
     * Task for server
     * ===============
     */

    @Override
    public void createAccount(Account account) {
        Log.d(TAG, "Account :" + account + " - " + this);

        // The task receives the preferences as well as the account, next to this object as
        // callback holder.
        new CreateAccountTask(this, account, sp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void logIn(String identifier, String password) {

        new LogInTask(this, identifier, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void attachToInstitution(String login, String password, String gender, String role) {

        new AttachToInstitutionTask(this, login, password, gender, role).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public void onCreateAccountSuccess(int step, JSONObject jsonObject) {


        Log.e("TRACK", "3 " + accountType.equals(AccountType.PROFESSIONAL) + " step 0");
        // Step 0 saves the returned account data and tells the active form; any other step closes
        // all sign-up dialogs and chooses the next screen.
        if (step == 0) {
            try {
                ConnectionConstants.setAccountData(jsonObject, sp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                // accountType picks the form, so setAccountType must be called before a
                // professional sign-up for the right fragment to be notified.
                if (accountType == AccountType.PROFESSIONAL) {
                    getDialogSignUpProfessional(true).onSuccess(mContext);
                } else {
                    getDialogSignUpIndividual(true).onSuccess(mContext);
                }

            // When the fresh account already holds a valid subscription, the subscription detour
            // is cancelled and its dialog closed.
            if (AppManager.getAppManager(mContext).isSubscriptionValid()) {
                gotoSubscribe = false;

                if (dialogSubscribe != null) {
                    dialogSubscribe.dismiss();
                }
            }

        } else {
            if (accountType == AccountType.PROFESSIONAL) {
                getDialogSignUpProfessional(true).dismiss();
            } else {
                getDialogSignUpIndividual(true).dismiss();
            }

            if (dialogSignUpMode != null) {
                dialogSignUpMode.dismiss();
            }

            if (dialogConnectOrSignUp != null) {
                dialogConnectOrSignUp.dismiss();
            }

            // With gotoSubscribe the guest person and results are removed, then
            // onSubscriptionAccepted(1, null) runs; with a null object step 1 only returns, so
            // that call shows no message.
            if (gotoSubscribe) {
                ((MainActivity) mContext).deleteGuestPersonAndResults(mContext.getString(R.string.app_name), mContext.getString(R.string.guest));
                ((MainActivity) mContext).clearPerson();
                onSubscriptionAccepted(1, null);
            } else {
                // Guarded with instanceof, so for a non-MainActivity context no step change is
                // made.
                if (mContext instanceof MainActivity) {
                    goBackToMenuAppliActivity(MainActivity.STEP_CREATE_ACCOUNT_SUCCESS);
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(JSONObject jsonObject) {
        try {
            // Account data is saved first: the form's onSuccess starts a data synchronisation,
            // which needs the account, and manageDialogs below sees the logged-in state.
            ConnectionConstants.setAccountData(jsonObject, sp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called without a null check, so a log-in must come through doConnect or the host
        // constructor, which fill dialogConnect.
        dialogConnect.onSuccess(mContext);

        if (dialogSignUpMode != null) {
            dialogSignUpMode.dismiss();
        }

        if (dialogConnectOrSignUp != null) {
            dialogConnectOrSignUp.dismiss();
        }

        if (dialogConnect != null) {
            dialogConnect.dismiss();
        }

        Log.d("onLoginSuccess", "onLoginSuccess" + jsonObject.toString());
        goBackToMenuAppliActivity(MainActivity.STEP_LOGIN_SUCCESS);
    }

    /**
     * Runs in order: guest data deleted, person cleared, step set, then manageDialogs reads the
     * new step. Any exception, including the ClassCastException when mContext is not a
     * MainActivity, silently stops the sequence where it occurs.
     */
    private void goBackToMenuAppliActivity(int currentStep) {

        try {
            ((MainActivity) mContext).deleteGuestPersonAndResults(mContext.getString(R.string.app_name), mContext.getString(R.string.guest));
            ((MainActivity) mContext).clearPerson();
            MainActivity.currentStep = currentStep;
            ((MainActivity) mContext).manageDialogs();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onReturn() {
        // Resets MainActivity's step to 0 when the user backs out of a form.
        MainActivity.currentStep = 0;
    }

    /*
     *===============
     * Subscription
     * ===============
     */

    @Override
    public void onSubscriptionAccepted(int step, JSONObject jsonObject) {
        Log.d("onSubscriptionAccepted", "step " + step + "\nemail : " + account.getEmail());
        Log.i("onSubscriptionAccepted", account.toString());

        // step 0 starts a subscription, 1 handles a subscription reply, 2 renews the account's
        // code, 3 stores renewed account data and reports the end date, and 4 returns to the menu;
        // other values do nothing.
        if (step == 0) {

            if (! account.hasNoAccount(mContext)   ) {


                // With an account, the enable_various_payment_methods resource chooses between the
                // in-app purchase dialog and the shop e-mail form.
                if (Tools.isResourceTrue(mContext, R.string.enable_various_payment_methods)) {
                    launchInAppFragment(mContext);
                } else {
                    onSubscriptionByShop();
                }
            } else {
                // No account : create one for be able to subscribe
                if (!getDialogConnectOrSignUp(true).isAdded()) {
                    // Offline, only a network-error toast is shown and no dialog opens.
                    if (Http.isOnline(mContext)) {

                            dialogConnectOrSignUp.show(((Activity) mContext).getFragmentManager(), "Connexion");

                    } else {
                        Tools.showToastBackgroundWhite(mContext, mContext.getString(R.string.network_error));
                    }
                }

            }

        } else if (step == 1) {

            if (jsonObject != null) {
                // optString returns an empty string for a missing key, so a reply without status
                // shows nothing; only "OK" produces the success message.
                if (jsonObject.optString("status").equals("OK")) {

                    if (dialogSubscribe.isAdded()) {
                        dialogSubscribe.onSuccessOrFailure(mContext.getString(R.string.subscription_success_no_parameter));
                    }

                }
            }
            return;
        } else if (step == 2) {

            // Renews with the code of the account loaded at construction.
            new RenewCodeTask(this, account.getCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (step == 3) {

            try {
                ConnectionConstants.setAccountData(jsonObject, sp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (dialogSubscribe.isAdded()) {
                // The end date is read back from the preferences that setAccountData just wrote,
                // with an empty default when the key is absent, and formatted into the success
                // message.
                dialogSubscribe.onSuccessOrFailure(String.format(mContext.getString(R.string.subscription_success), Tools.formattedAsDate(sp.getString(Account.JSON_END_SUBSCRIPTION, ""))));
            }
        } else if (step == 4) {
            // Passes the literal step 3 to MainActivity, not a named constant.
            goBackToMenuAppliActivity(3);
        }
    }


    @Override
    public void onSubscriptionByShop() {

        if (dialogSubscribe == null) {
            dialogSubscribe = new SubscriptionFragment(this);
        }
        if (!dialogSubscribe.isAdded()) {
            dialogSubscribe.show(((Activity) mContext).getFragmentManager(), "subscribe");
        }
        // The e-mail form is displayed on every call, even when the dialog was already open,
        // prefilled with the stored account's e-mail.
        dialogSubscribe.displayInputEmail(this, mContext.getString(R.string.subscription_instruction), account.getEmail());
    }

    @Override
    public void onSubscriptionIgnored() {

        if (dialogSubscribe != null) {
            dialogSubscribe.dismiss();

        }
        Log.e(TAG, "FINISH");
    }

    @Override
    public void consumeCode(String code, String pseudo) {
        int idAccount;
        ConsumeCodeTask consumeCodeTask;
        idAccount = account.getUserId();
        // An empty pseudo selects the task constructor without a pseudo; pseudo must not be null
        // since equals is called on it.
        if (!pseudo.equals("")) {
            consumeCodeTask = new ConsumeCodeTask(this, code, pseudo, idAccount);
        } else {
            consumeCodeTask = new ConsumeCodeTask(this, code, idAccount);
        }
        consumeCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConsumeCodeSuccess(JSONObject jsonObject) {
        Log.d("onConsumeCodeSuccess", "Good Code Acme");
        // The code form closes before the data is saved and the menu step is applied.
        if (consumeCodeFragment != null) {
            consumeCodeFragment.dismiss();
        }
        try {
            ConnectionConstants.setAccountData(jsonObject, sp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        goBackToMenuAppliActivity(MainActivity.STEP_LOGIN_SUCCESS);
    }

    @Override
    public void doRetrieveCode() {
        if (retrieveCodeFragment == null) {
            retrieveCodeFragment = new RetrieveCodeFragment(this, theAppStyle, true);
        }
        currentFragment = retrieveCodeFragment;
        if (currentFragment.isAdded()) {
            return;
        }
        currentFragment.show(((Activity) mContext).getFragmentManager(), "RetrieveCode");
    }

    @Override
    public void retrieveCode(String email, String pseudo) {
        new RetrieveCodeTask(this, email, pseudo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The toast appears as soon as the task starts, before any reply.
        Tools.showToastBackgroundWhite(mContext, mContext.getString(R.string.request_recorded));

        // Points error routing back at the code form, so later error codes are shown there instead
        // of on the retrieve form.
        if (consumeCodeFragment != null) {
            currentFragment = consumeCodeFragment;
        }
    }

    /*
     * ===============
     * Errors
     * ===============
     */


    @Override
    public void onError(int errorCode) {

        // Without a form to show messages on, every error code is only logged.
        if (currentFragment == null) {
            Log.e("SubscribeAndAddAccount", "currentFragment is null");
            return;
        }
        // Codes 1 to 8 are form validation, 11 to 24 and 34 are server replies; unlisted codes are
        // ignored.
        switch (errorCode) {

            case 1:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_field_required));
                break;
            case 2:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_not_identical_password));
                break;
            case 3:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_email_format));
                break;
            case 4:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_accept_cgu));
                break;
            case 5:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_password_week));
                break;
            case 6:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_institution_type));
                break;
            case 7:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_accept_save_data));
                break;
            case 8:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_pseudo_format));
                break;
            case 11:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_email));
                break;
            case 12:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_pseudo));
                break;
            case 13:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_invalid_code));
                break;
            case 14:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_already_used_code));
                break;
            case 15:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_already_used_code_by_me));
                break;
            case 16:
                // Code 16 goes to the subscription dialog's terminal message rather than to the
                // form.
                dialogSubscribe.onTerminal(mContext.getString(R.string.subcription_terminal));
                break;
            case 17:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_account_creation_failed));
                break;
            case 18:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_server_down));
                break;
            case 34:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_institution_name));
                break;
            case 21:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_user_not_found));
                break;
            case 22:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_wrong_password));
                break;
            case 23:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_not_stimart_account));
                break;
            case 24:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_serial));
                break;
            case 98:
                currentFragment.showFormErrorMsg(mContext.getString(R.string.error_invalid_user));
                break;

            // Code 99 prefers the subscription dialog, adding the support contact line, and falls
            // back to the form when that dialog was never created.
            case 99:
                if (dialogSubscribe != null) {
                    dialogSubscribe.onSuccessOrFailure(mContext.getString(R.string.error_undefined) + "\n\n" + mContext.getString(R.string.support_mail_teltano));
                } else {
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_undefined));
                }
                break;
        }
    }

    public void launchInAppFragment(Context context) {


        if (!dialogInAppPurchase.isAdded()) { // Avoid showing two times

            // Text, colours and drawable come from mContext, while the fragment manager comes from
            // the context argument cast to MainActivity.
            dialogInAppPurchase.setParams(
                    this,
                    mContext.getString(R.string.subscribe_for),
                    mContext.getResources().getColor(R.color.menu_background),
                    mContext.getResources().getColor(R.color.menu_background),
                    mContext.getResources().getDrawable(R.drawable.background_button_subscripted_at));
            dialogInAppPurchase.show(((MainActivity) context).getFragmentManager(), "inAppPurchase");
        }

        // After 300 ms onSubscriptionIgnored closes the subscription dialog so the in-app screen
        // replaces it; this runs whether or not the in-app dialog was shown now. The no-argument
        // Handler binds to the calling thread's looper, so this must be called on a looper thread
        // such as the main thread.
        new Handler().postDelayed(() -> {
            onSubscriptionIgnored();
            Log.d(TAG, "DISMISS");
        }, 300);
    }
}
