/*
 * Shows a full-screen bottom sheet with a subscription offer: it fills the title, message, button
 * texts and coach image, lists advantages in a RecyclerView that scrolls itself every two seconds,
 * and passes the subscribe choice to a SubscriptionInterface. Only accounts whose email is neither
 * empty nor the freemium email get a "have a code" button, which opens a dialog whose code goes
 * through consumeCode to a ConsumeCodeTask. The ConsumeCodeInterface callbacks implemented here
 * show error toasts or a result dialog, or save the returned account data and close the sheet. The
 * auto-scroll chain is a Handler runnable gated by isAutoScrolling: setupRecyclerView and regained
 * focus start it, while stop, detach, back press and lost focus cancel it.
 */
package com.brimevel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.brimevel.models.Advantage;
import com.brimevel.models.ViewTextContent;
import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.advantages.AdvantageAdapter;
import com.brimevel.utils.advantages.AdvantageLoader;
import com.example.dynseolibrary.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionBottomSheet extends BottomSheetProvider implements ConsumeCodeInterface
{

    private static final String TAG = "SubscriptionBottomSheet";
    private final Context context;

    /**
     * Receives the subscribe choice from goToPayment.
     */
    SubscriptionInterface requester;
    /**
     * Set to this in the constructor, so the code dialog's submit button calls this class's own
     * consumeCode.
     */
    ConsumeCodeInterface consumeCodeInterface;
    TextView appName;
    TextView subscriptionMessage;
    Button callToAction;
    Button haveCode;
    ImageView coachImage;
    ImageView closeView;
    private final int iconRes; // Resource pour l'image du coach (R.drawable.)
    /**
     * Assigned in onCreate; consumeCode and onConsumeCodeSuccess read it, so they depend on
     * onCreate having run.
     */
    SharedPreferences sp;
    Account account;
    private RecyclerView recyclerView;
    private AdvantageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the advantage the last auto-scroll targeted; it starts at 0 and wraps back to 0
     * after the last item.
     */
    private int scrollPosition = 0;
    /**
     * Checked inside the runnable, so a run already taken from the queue does nothing once this is
     * false.
     */
    private boolean isAutoScrolling = false;
    private final long AUTO_SCROLL_DELAY = 2000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the sheet, so the
     * runnable runs on that thread.
     */
    private final Handler autoScrollHandler = new Handler();
    private final Runnable autoScrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Stepping forward by one item, three advantages give targets 1, 2, 0, 1 and so on.
            // Each step is a smooth scroll, and the runnable then reposts itself, which keeps the
            // chain alive until isAutoScrolling is cleared or the callbacks are removed.
            if (layoutManager != null && isAutoScrolling)
            {
                if (scrollPosition < adapter.getItemCount() - 1)
                {
                    scrollPosition++;
                } else
                {
                    scrollPosition = 0;
                }
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
                {
                    @Override
                    protected int calculateTimeForScrolling(int dx)
                    {
                        // A constant return gives every scroll chunk the same duration whatever
                        // its pixel distance dx.
                        return 500; // La durée du défilement en millisecondes (ajuste si nécessaire)
                    }
                };
                smoothScroller.setTargetPosition(scrollPosition);
                layoutManager.startSmoothScroll(smoothScroller);

                // Planifier le prochain défilement après 2 secondes
                autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    };
    /**
     * Kept so that onSuccessOrFailure can close the code-entry dialog once a result arrives.
     */
    AlertDialog alertDialogCode;

    public SubscriptionBottomSheet(Context context, SubscriptionInterface requester, int iconRes)
    {
        super(context, R.layout.dialog_subscribe_advantage, R.id.dialog_root, BottomSheetDisplayType.FULL_SCREEN_DISPLAYING);
        this.context = context;
        this.requester = requester;
        // The sheet uses itself as the code consumer, so the dialog and the network task both call
        // back into this instance.
        this.consumeCodeInterface = this;
        this.iconRes = iconRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //retrieve views widgets
        appName = findViewById(R.id.application_name_text_view);
        subscriptionMessage = findViewById(R.id.subscription_message_text_view);
        coachImage = findViewById(R.id.coach_image_view);
        recyclerView = findViewById(R.id.advantages_recycler_view);
        callToAction = findViewById(R.id.confirm_button);
        haveCode = findViewById(R.id.cancel_button);
        closeView = findViewById(R.id.close_view);
        closeView.setOnClickListener(v ->
        {
            Log.e(TAG, "CLOSE THIS");
            this.dismiss();// Close the SubscriptionBottomSheet
        });

        // The adapter must exist before setupRecyclerView, because that call reads its item count
        // and starts the auto-scroll chain.
        List<Advantage> advantages = loadAdvantages(context);
        adapter = new AdvantageAdapter(context, advantages);

        setupRecyclerView(recyclerView, adapter);

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The account is loaded only when it is not already set, and it must be non-null before
        // getEmail is read below.
        if (account == null)
        {
            account = Account.loadAccount(sp);
        }

        ViewTextContent viewTextContent = getViewText();

        coachImage.setImageResource(iconRes);
        appName.setText(viewTextContent.getTitle());
        subscriptionMessage.setText(viewTextContent.getMessage());
        callToAction.setText(viewTextContent.getSubmit());
        callToAction.setOnClickListener(v ->
        {
            goToPayment(context);
        });

        sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (account == null)
        {
            account = Account.loadAccount(sp);
        }

        String email = account.getEmail();
        // For an empty email or the freemium email the code button is hidden; any other email
        // shows it with the cancel text and opens the code dialog.
        if (email.equals("") || email.equals(context.getResources().getString(R.string.freemium_email)))
        {
            haveCode.setVisibility(View.GONE);
        } else
        {
            haveCode.setVisibility(View.VISIBLE);
            haveCode.setText(viewTextContent.getCancel());
            haveCode.setOnClickListener(v ->
            {
                showDialogCode(context);
            });
        }

    }

    /**
     * Builds and shows the code-entry dialog, and keeps it in alertDialogCode. The submit button's
     * visibility follows the text: onTextChanged shows it on any change, then afterTextChanged
     * hides it again when the field is empty, so deleting the last character leaves it hidden.
     */
    private void showDialogCode(Context context)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.CustomMaterialDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.custom_input_code, null);

        final EditText codeEditText = dialogLayout.findViewById(R.id.edit_text_code);
        final ImageButton submitCode = dialogLayout.findViewById(R.id.submit_button);

        // Déclaration de l'écouteur de texte
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                submitCode.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null && !s.toString().equals(""))
                {
                    submitCode.setVisibility(View.VISIBLE);
                } else
                {
                    submitCode.setVisibility(View.GONE);
                }
            }

        };


        codeEditText.addTextChangedListener(textWatcher);

        // The code is trimmed and sent with an empty parent email, so consumeCode takes the branch
        // without a parent email.
        submitCode.setOnClickListener(v ->
        {
            String code = codeEditText.getText().toString().trim();
            consumeCodeInterface.consumeCode(code, "");
        });

        alert.setView(dialogLayout);
        alertDialogCode = alert.show();

    }

    /**
     * Returns the four texts from string resources; being protected, it lets a subclass supply
     * other texts, which onCreate then applies.
     */
    protected ViewTextContent getViewText()
    {
        ViewTextContent viewTextContent = new ViewTextContent();
        viewTextContent.setTitle(this.getContext().getResources().getString(R.string.app_name));
        viewTextContent.setMessage(this.getContext().getResources().getString(R.string.inapp_title));
        viewTextContent.setSubmit(this.getContext().getResources().getString(R.string.subscribe));
        viewTextContent.setCancel(this.getContext().getResources().getString(R.string.code_hint));
        return viewTextContent;
    }

    /**
     * Installs a ShrinkLayoutManager in vertical orientation, attaches the adapter and starts the
     * first auto-scroll after AUTO_SCROLL_DELAY.
     */
    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter)
    {
        layoutManager = new ShrinkLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollToPosition(adapter.getItemCount() + 1);// Scroll to the last advantage
        isAutoScrolling = true;
        autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Each teardown path clears the flag and removes the pending runnable, so no scroll step
        // runs after the sheet has gone.
        isAutoScrolling = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isAutoScrolling = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        isAutoScrolling = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus gain restarts the chain from the current scrollPosition; focus loss pauses it
        // without resetting the position.
        if (hasFocus)
        {
            isAutoScrolling = true;
            // Keep a single pending auto-scroll chain
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        } else
        {
            isAutoScrolling = false;
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    private List<Advantage> loadAdvantages(Context context)
    {
        return AdvantageLoader.loadAdvantages(context);
    }


    /**
     * Passes 2 when the needsCode resource is true and 0 otherwise, both with a null second
     * argument.
     */
    public void goToPayment(Context context)
    {
        if (Tools.isResourceTrue(context, R.string.needsCode))
        {
            requester.onSubscriptionAccepted(2, null);
            return;
        }

        requester.onSubscriptionAccepted(0, null);
    }

    @Override
    public void showConsumeCodeFragment()
    {

    }

    @Override
    public void retrieveCode(String message, String title)
    {

    }

    @Override
    public void doRetrieveCode()
    {

    }

    /**
     * Shows the message in a new Material dialog, then dismisses the code dialog if one was
     * opened.
     */
    @Override
    public void onSuccessOrFailure(String displayMessage)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ShapeAppearanceOverlay_MaterialAlertDialog_Material3);
        builder.setMessage(displayMessage);
        builder.create().show();
        if (alertDialogCode != null)
        {
            alertDialogCode.dismiss();
        }
    }

    @Override
    public void onError(int errorCode)
    {

        // Only codes 13, 14, 15, 18 and 99 produce a toast; any other code shows nothing.
        switch (errorCode)
        {

            case 18:
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_server_down));
                break;
            case 13:
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_invalid_code));
                break;
            case 14:
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_already_used_code));
                break;
            case 15:
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_already_used_code_by_me));
                break;
            case 99:
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_undefined));
                break;
        }
    }

    /**
     * The account is loaded from sp if needed, and the user id goes with the code. A non-empty
     * parent email selects the four-argument ConsumeCodeTask, and an empty one selects the
     * three-argument form. Running the task on THREAD_POOL_EXECUTOR lets it run in parallel with
     * other AsyncTasks instead of waiting in the serial default executor.
     */
    @Override
    public void consumeCode(String code, String parentEmail)
    {
        if (account == null)
        {
            account = Account.loadAccount(sp);
        }

        int accountId = account.getUserId();
        ConsumeCodeTask consumeCodeTask;
        if (!parentEmail.equals(""))
        {
            consumeCodeTask = new ConsumeCodeTask(this, code, parentEmail, accountId);
        } else
        {

            consumeCodeTask = new ConsumeCodeTask(this, code, accountId);
        }

        consumeCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    @Override
    public void onConsumeCodeSuccess(JSONObject userData)
    {
        // A JSONException is only printed; the sheet still closes and the success toast still
        // shows even if the account data was not saved.
        try
        {
            ConnectionConstants.setAccountData(userData, sp);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.dismiss();
        Tools.showToastBackgroundWhite(this.getContext(), this.getContext().getString(R.string.subscription_activated));
    }
}
