/*
 * Shows a one-item account-creation form and handles its submission. The adapter reports a fixed
 * count of one, inflates a single layout and binds one ViewHolder, which wires its own click
 * handling. Pressing confirm trims the inputs and checks them in a fixed order. The first failure
 * scrolls to the field concerned and passes a numeric code to a SubscribeAndAddAccount requester;
 * if every check passes, the requester receives a new Account. After a success callback,
 * isFinished is set, so the next confirm calls onCreateAccountSuccess instead of validating again,
 * and data synchronization is started.
 */
package presentation.menu.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.activities.SynchronizationLauncher;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.SubscribeAndAddAccount;
import com.brimevel.account.Account;
import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.brimevel.utils.IConnect;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import features.auth.FormErrorComponent;
import features.auth.HandlerFormError;

import utils.ComposeView;

/**
 * DataAdapter is implemented by handing back the parent fragment and recycler type given to the
 * constructor; the bounded type parameter A is not referenced in the methods shown.
 */
public class RegisterIndividualAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<RegisterIndividualAdapter<T, A>.ViewHolder> implements DataAdapter<T> {
    private static final String TAG = RegisterIndividualAdapter.class.getSimpleName();
    private final Context context;
    private final MenuViewModel menuViewModel;
    private final Fragment parentFragment;
    private final TypeOfRecycler typeOfRecycler;
    /**
     * Created once per adapter and shared by every holder, so all form errors go through the same
     * component.
     */
    private final HandlerFormError handlerFormError = new FormErrorComponent();


    public RegisterIndividualAdapter(Context context, MenuViewModel menuViewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.menuViewModel = menuViewModel;
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
        this.context = context;
    }

    @NonNull
    @Override
    public RegisterIndividualAdapter<T, A>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_account_individual_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RegisterIndividualAdapter<T, A>.ViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return typeOfRecycler;
    }

    @Override
    public int getItemCount() {
        // Always one row, so the RecyclerView holds exactly one form and onBindViewHolder always
        // receives position 0.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IConnect {

        private final NestedScrollView scrollView;
        private final StimartTextView titleFormular;
        private final StimartTextView pseudo;
        private final EditText inputConnectPseudo;
        private final StimartTextView email;
        private final EditText inputConnectEmail;
        private final StimartTextView password;
        private final EditText inputConnectPassword;
        private final StimartTextView confirmPassword;
        private final EditText inputConnectConfirmPassword;
        private final StimartTextView partnerCode;
        private final EditText inputConnectPartnerCode;
        private final StimartTextView titleNewsletter;
        private final StimartTextView weeklyStats;
        private final SwitchMaterial switchWeeklyStats;
        private StimartTextView newsletters;
        private final SwitchMaterial switchNewsletters;
        private final StimartTextView titleTerms;
        private final StimartTextView dataSave;
        private final SwitchMaterial switchDataSave;
        private final StimartTextView terms;
        private final SwitchMaterial switchTerms;
        private final Button confirmButton;
        private final FrameLayout showPassword;
        private final FrameLayout showConfirmPassword;
        private final ImageView imageButtonShowPassword;
        private final ImageView imageButtonShowConfirmPassword;

        /**
         * Compared against the trimmed password, so surrounding spaces do not count toward the six
         * characters.
         */
        public static final int PASSWORD_MIN_LENGTH = 6;

        private final View content;
        private final LinearLayout successTvs;
        /**
         * Cleared on every bind and set by either onSuccess overload; while true,
         * processConnection skips validation.
         */
        private boolean isFinished;
        /**
         * Replaced with a new SubscribeAndAddAccount on every confirm press, so no requester state
         * carries over between attempts.
         */
        SignUpOrConnectInterface requester;

        public ViewHolder(View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.scroll_view);
            titleFormular = (StimartTextView) itemView.findViewById(R.id.tv_title_formular);
            pseudo = (StimartTextView) itemView.findViewById(R.id.tv_pseudo);
            inputConnectPseudo = itemView.findViewById(R.id.input_connect_pseudo);
            email = (StimartTextView) itemView.findViewById(R.id.tv_email);
            inputConnectEmail = itemView.findViewById(R.id.input_connect_email);
            password = (StimartTextView) itemView.findViewById(R.id.tv_password);
            inputConnectPassword = itemView.findViewById(R.id.input_connect_password);
            confirmPassword = (StimartTextView) itemView.findViewById(R.id.tv_confirm_password);
            inputConnectConfirmPassword = itemView.findViewById(R.id.input_connect_confirm_password);
            partnerCode = (StimartTextView) itemView.findViewById(R.id.tv_partner_code);
            inputConnectPartnerCode = itemView.findViewById(R.id.input_partner_code);
            titleNewsletter = (StimartTextView) itemView.findViewById(R.id.tv_title_newsletter);
            weeklyStats = (StimartTextView) itemView.findViewById(R.id.tv_weekly_stats);
            switchWeeklyStats = (SwitchMaterial) itemView.findViewById(R.id.switch_weekly_stats);
            newsletters = (StimartTextView) itemView.findViewById(R.id.tv_newsletters);
            switchNewsletters = (SwitchMaterial) itemView.findViewById(R.id.switch_newsletters);
            titleTerms = (StimartTextView) itemView.findViewById(R.id.tv_title_terms);
            dataSave = (StimartTextView) itemView.findViewById(R.id.tv_data_save);
            switchDataSave = (SwitchMaterial) itemView.findViewById(R.id.switch_data_save);
            terms = (StimartTextView) itemView.findViewById(R.id.tv_terms);
            switchTerms = (SwitchMaterial) itemView.findViewById(R.id.switch_terms);
            confirmButton = itemView.findViewById(R.id.button_confirm);
            showPassword = itemView.findViewById(R.id.layout_show_password);
            showConfirmPassword = itemView.findViewById(R.id.layout_show_confirm_password);
            imageButtonShowPassword = itemView.findViewById(R.id.iv_show_password);
            imageButtonShowConfirmPassword = itemView.findViewById(R.id.iv_show_confirm_password);

            // Vues spécifiques à la mise en page pour les succès
            content = itemView.findViewById(com.example.brimevel.R.id.content);
            successTvs = itemView.findViewById(com.example.brimevel.R.id.success_tvs);
        }

        /**
         * Rebinding clears isFinished, so a recycled holder validates its input again.
         */
        public void bind() {
            isFinished = false;
            // Both password fields start masked; ComposeView.togglePasswordVisibility later
            // switches each one independently.
            inputConnectPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputConnectConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Typeface.DEFAULT is set explicitly on both password fields, so they use the standard
            // typeface whatever the layout declares.
            inputConnectPassword.setTypeface(Typeface.DEFAULT);
            inputConnectConfirmPassword.setTypeface(Typeface.DEFAULT);

            // One listener serves the holder's three clickable views, and onClick tells them apart
            // by identity.
            confirmButton.setOnClickListener(this);

            showPassword.setOnClickListener(this);
            showConfirmPassword.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.e(TAG, String.valueOf(v));

            // The clicked view is compared with each stored view in turn; a click from any other
            // view does nothing.
            if (v.equals(confirmButton)) {
                processConnection();
            } else if (v.equals(showPassword)) {
                ComposeView.togglePasswordVisibility(inputConnectPassword, imageButtonShowPassword);
            } else if (v.equals(showConfirmPassword)) {
                ComposeView.togglePasswordVisibility(inputConnectConfirmPassword, imageButtonShowConfirmPassword);
            }
        }

        @Override
        public void onSuccess(Context context) {
            // The interface default runs first, then the holder marks the form finished before
            // synchronizing.
            IConnect.super.onSuccess(context);
            isFinished = true;

            // The factory is installed before the launcher is constructed, so the factory is
            // already set when start() runs.
            SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());

            // synchronize data
            (new SynchronizationLauncher(
                    context,
                    true,
                    true,
                    0,
                    "data",
                    null,
                    null,
                    menuViewModel)
            ).start();
        }

        @Override
        public void onSuccess() {
            // Same steps as the Context overload, except that the launcher uses the context given
            // to the adapter constructor.
            IConnect.super.onSuccess();
            isFinished = true;

            SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());

            // synchronize data
            (new SynchronizationLauncher(
                    context,
                    true,
                    true,
                    0,
                    "data",
                    null,
                    null,
                    menuViewModel)
            ).start();
        }

        @Override
        public void showFormErrorMsg(String errorMsg) {
            Log.e(TAG, "showFormErrorMsg : " + errorMsg);
            // The message goes to the shared HandlerFormError, shown through the parent fragment's
            // child fragment manager.
            handlerFormError.show(errorMsg, getFragmentManager().getChildFragmentManager());
        }

        @Override
        public void show(FragmentManager fragmentManager, String msgError) {
            // Only logs the message; nothing is displayed from here.
            Log.e(TAG, "show : " + msgError);
        }

        @Override
        public boolean isAdded() {
            Log.e(TAG, "isAdded");
            return IConnect.super.isAdded();
        }

        @Override
        public void dismiss() {
            Log.e(TAG, "dismiss");
            IConnect.super.dismiss();
        }

        private void processConnection() {
            requester = new SubscribeAndAddAccount(context, this);
            // A press after success does not resubmit the form; it reports creation success to the
            // new requester with code 1 and no second argument.
            if (isFinished) {
                requester.onCreateAccountSuccess(1, null);
            } else {
                String pseudoString = inputConnectPseudo.getText().toString().trim();
                String emailString = inputConnectEmail.getText().toString().trim();
                String passwordString = inputConnectPassword.getText().toString().trim();
                String confirmPasswordString = inputConnectConfirmPassword.getText().toString().trim();
                // If the layout has no partner-code field, the Account receives null for the
                // partner code instead of an empty string.
                String partnerCodeString = (inputConnectPartnerCode != null) ? inputConnectPartnerCode.getText().toString().trim() : null;

                // Any empty required field gives code 1. Whichever field is empty, the scroll
                // target is always the pseudo field, and this is the only branch that scrolls
                // smoothly.
                if (pseudoString.equals("") || emailString.equals("") || passwordString.equals("") || confirmPasswordString.equals("")) {
                    // Posted to the scroll view so the location is read after pending layout.
                    // offsetDescendantRectToMyCoords gives the field's position within the scroll content.
                    scrollView.post(() -> {
                        final Rect location = new Rect();
                        scrollView.offsetDescendantRectToMyCoords(inputConnectPseudo, location);

                        final int x = location.left;
                        final int y = location.top;

                        Log.e(TAG, "Input empty : " + x + " " + y);
                        scrollView.smoothScrollTo(x, y);
                    });
                    requester.onError(1);
                } else {
                    // Checks run in order and stop at the first failure, so only one code is sent
                    // per press. For example, "abcdef" and "abcdeg" give code 2 before length is
                    // checked, while matching "abc" gives code 5.
                    if (!passwordString.equals(confirmPasswordString)) {
                        scrollToField(inputConnectConfirmPassword);
                        requester.onError(2);
                    } else if (passwordString.length() < PASSWORD_MIN_LENGTH) {
                        scrollToField(inputConnectPassword);
                        requester.onError(5);
                    } else if (!Tools.isEmailValid(emailString)) {
                        scrollToField(inputConnectEmail);
                        requester.onError(3);
                    } else if (!switchDataSave.isChecked()) {
                        scrollToField(switchDataSave);
                        requester.onError(7);
                    } else if (!switchTerms.isChecked()) {
                        scrollToField(switchTerms);
                        requester.onError(4);
                    } else if (!Tools.isPseudoValid(pseudoString)) {
                        scrollToField(inputConnectPseudo);
                        requester.onError(8);
                    } else {
                        // A missing switch counts as unchecked, so its flag is false rather than
                        // causing an error.
                        boolean recevoirNewsletters = switchNewsletters != null && switchNewsletters.isChecked();
                        boolean weeklyStats = switchWeeklyStats != null && switchWeeklyStats.isChecked();
                        // Email, password and pseudo are passed as trimmed strings, along with the
                        // partner code and the three boolean flags.
                        requester.createAccount(new Account(emailString, passwordString, pseudoString, partnerCodeString, true, recevoirNewsletters, weeklyStats));
                    }
                }
            }
        }

        /**
         * Uses the same coordinate mapping as the empty-field branch, but jumps straight to the
         * field without animating. It runs synchronously, so it assumes layout has already
         * happened.
         */
        private void scrollToField(View field) {
            final Rect rect = new Rect();
            // Starting from an empty Rect, the offset leaves its left and top at the field's
            // position within the scroll view's content.
            scrollView.offsetDescendantRectToMyCoords(field, rect);
            scrollView.scrollTo(rect.left, rect.top);
        }
    }
}
