/*
 * Shows a professional sign-up form as the single item of a RecyclerView, checks what the user
 * entered when the confirm button is pressed, and passes a built Account to a
 * SubscribeAndAddAccount requester. The adapter holds the context, view model, hosting fragment
 * and error handler, and its inner ViewHolder reads all of them. bind() masks the password fields,
 * fills the institution-type picker from resources and registers the holder as click listener for
 * three views. processConnection runs the field checks in a fixed order and reports only the first
 * failure, after scrolling to that field. When the requester calls back onSuccess, the holder
 * marks itself finished and starts a SynchronizationLauncher; from then on a confirm press skips
 * validation.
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
import android.widget.NumberPicker;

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
import com.google.android.material.switchmaterial.SwitchMaterial;

import features.auth.FormErrorComponent;
import features.auth.HandlerFormError;

import utils.ComposeView;

/**
 * As a DataAdapter, callers can read back the hosting fragment and recycler type given at
 * construction; the form's content comes from the layout and array resources, not from item data.
 */
public class RegisterProAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<RegisterProAdapter<T, A>.ViewHolder> implements DataAdapter<T> {
    private static final String TAG = RegisterProAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Used only by showFormErrorMsg, which shows messages inside the hosting fragment's child
     * fragment manager.
     */
    private final HandlerFormError handlerFormError;
    private final Fragment parentFragment;
    /**
     * Kept so that the SynchronizationLauncher started after a successful sign-up receives it.
     */
    private final MenuViewModel menuViewModel;
    private final TypeOfRecycler typeOfRecycler;


    public RegisterProAdapter(Context context, MenuViewModel menuViewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.menuViewModel = menuViewModel;
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
        this.context = context;
        this.handlerFormError = new FormErrorComponent();
    }

    @NonNull
    @Override
    public RegisterProAdapter<T, A>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_account_professional_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RegisterProAdapter<T, A>.ViewHolder holder, int position) {
        // Bind data to the item view here
        holder.bind();
    }

    @Override
    public int getItemCount() {
        // Fixed at one, so the whole form is one item and onBindViewHolder always gets position 0.
        return 1; // Number of items in the list
    }

    @Override
    public Fragment getFragmentManager() {
        // Returns the hosting Fragment itself, not a manager; showFormErrorMsg calls
        // getChildFragmentManager on the result.
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return typeOfRecycler;
    }

    /**
     * Listens for clicks on its own buttons and is also the IConnect callback handed to
     * SubscribeAndAddAccount, so account-creation results and form errors come back to this
     * object.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IConnect {

        NestedScrollView scrollView;
        EditText editTextInstitutionName;
        NumberPicker pickerInstitutionType;
        EditText editTextCity;
        EditText editTextZip;
        EditText editTextPhoneNumber;
        EditText editTextEmail;
        EditText editTextPassword;
        EditText editTextConfirmPassword;
        EditText editTextPartnerCode;
        FrameLayout showPassword;
        FrameLayout showConfirmPassword;
        ImageView imageButtonShowPassword;
        ImageView imageButtonShowConfirmPassword;
        SwitchMaterial checkBoxEndSubscriptionLetter;
        SwitchMaterial checkBoxWeeklyStatistical;
        SwitchMaterial checkBoxNewsletter;
        SwitchMaterial checkBoxPersonalData;
        SwitchMaterial checkBoxCGU;
        Button confirmButton;

        /**
         * Set to true by either onSuccess overload. Once true, processConnection calls
         * requester.onCreateAccountSuccess(1, null) directly instead of validating the fields
         * again.
         */
        boolean isFinished;
        /**
         * Replaced by a new SubscribeAndAddAccount on every confirm press, so no requester state
         * carries over between attempts.
         */
        protected SignUpOrConnectInterface requester;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.scroll_view);
            editTextInstitutionName = itemView.findViewById(R.id.input_institution_name);
            pickerInstitutionType = itemView.findViewById(R.id.input_institution_type);
            editTextCity = itemView.findViewById(R.id.input_sign_up_city);
            editTextZip = itemView.findViewById(R.id.input_sign_up_zip);
            editTextPhoneNumber = itemView.findViewById(R.id.input_sign_up_phone_number);
            editTextEmail = itemView.findViewById(R.id.input_sign_up_email);
            editTextPassword = itemView.findViewById(R.id.input_sign_up_password);
            editTextConfirmPassword = itemView.findViewById(R.id.input_sign_up_password_confirm);
            editTextPartnerCode = itemView.findViewById(R.id.input_partner_code);
            showPassword = itemView.findViewById(R.id.layout_show_password);
            showConfirmPassword = itemView.findViewById(R.id.layout_show_confirm_password);
            imageButtonShowPassword = itemView.findViewById(R.id.iv_show_password);
            imageButtonShowConfirmPassword = itemView.findViewById(R.id.iv_show_confirm_password);
            checkBoxEndSubscriptionLetter = itemView.findViewById(R.id.input_end_subscription_letter);
            checkBoxWeeklyStatistical = itemView.findViewById(R.id.input_stats_letter);
            checkBoxNewsletter = itemView.findViewById(R.id.input_newsletter);
            checkBoxPersonalData = itemView.findViewById(R.id.switch_data_save);
            checkBoxCGU = itemView.findViewById(R.id.switch_terms);
            confirmButton = itemView.findViewById(R.id.button_confirm);
        }

        public void bind() {
            editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextPassword.setTypeface(Typeface.DEFAULT);
            editTextConfirmPassword.setTypeface(Typeface.DEFAULT);

            // Builds the picker labels with a prompt string at index 0 and the resource types
            // shifted up by one. For example, with 3 types, typesDisplayed has 4 entries, the
            // picker range is 0..3, and value 2 shows types[1].
            String[] types = context.getResources().getStringArray(com.example.brimevel.R.array.institution_type_pro_table);
            String[] typesDisplayed = new String[types.length + 1];
            typesDisplayed[0] = context.getResources().getString(com.example.brimevel.R.string.institution_type);
            for (int i = 0; i < types.length; i++) {
                typesDisplayed[i + 1] = types[i];
            }
            pickerInstitutionType.setMinValue(0);
            // The maximum equals types.length, the last index of typesDisplayed. NumberPicker
            // needs the displayed array to hold max - min + 1 entries.
            pickerInstitutionType.setMaxValue(types.length);
            pickerInstitutionType.setDisplayedValues(typesDisplayed);
            // Without wrapping, the prompt at index 0 stays at the top end of the wheel and cannot
            // be reached by scrolling past the last type.
            pickerInstitutionType.setWrapSelectorWheel(false);


            // Used only for logging. processConnection indexes the same server-side array with the
            // picker value minus one.
            String[] typesInDB = context.getResources().getStringArray(com.example.brimevel.R.array.institution_type_pro_server_table);
            Log.e(TAG, "Institution picked => " + pickerInstitutionType.getValue() +  " : " + typesInDB[pickerInstitutionType.getValue()]);

            // All three listeners point to this holder; onClick tells the views apart by comparing
            // against the stored references.
            confirmButton.setOnClickListener(this);
            showPassword.setOnClickListener(this);
            showConfirmPassword.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.equals(confirmButton)) {
                processConnection();
            } else if (v.equals(showPassword)) {
                ComposeView.togglePasswordVisibility(editTextPassword, imageButtonShowPassword);
            } else if (v.equals(showConfirmPassword)) {
                ComposeView.togglePasswordVisibility(editTextConfirmPassword, imageButtonShowConfirmPassword);
            }
        }

        @Override
        public void onSuccess(Context context) {
            // In this overload, context is the callback's parameter, which hides the adapter's
            // context field. The steps are: mark finished, install the factory through a static
            // call, then build and start the launcher, then run the IConnect default.
            Log.e(TAG, "success");
            isFinished = true;
            // The factory is installed on the SynchronizationLauncher class before an instance is
            // constructed, so the launcher built on the next line is created after it is set.
            SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
            SynchronizationLauncher syncLauncher = new SynchronizationLauncher(context, true, true, 0, "data", null, null, menuViewModel);
            syncLauncher.start();
            IConnect.super.onSuccess(context);
        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "success");
            isFinished = true;
            SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
            SynchronizationLauncher syncLauncher = new SynchronizationLauncher(context, true, true, 0, "data", null, null, menuViewModel);
            syncLauncher.start();
            IConnect.super.onSuccess();
        }

        @Override
        public void showFormErrorMsg(String errorMsg) {
            Log.e(TAG, "showFormErrorMsg : " + errorMsg);
            // getFragmentManager() returns parentFragment, so the error is shown in that
            // fragment's child fragment manager.
            handlerFormError.show(errorMsg, getFragmentManager().getChildFragmentManager());
        }

        @Override
        public void show(FragmentManager fragmentManager, String tag) {
            // Only logs the tag; nothing is displayed from here.
            Log.e(TAG, "show : " + tag);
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

        /**
         * Gets the field's bounds in its own coordinates, converts them into scrollView
         * coordinates, then scrolls so the field's top-left corner is at the viewport origin. For
         * example, a field 40px down inside a child placed at 600px gives rect.top 640. The field
         * must be a descendant of scrollView, or offsetDescendantRectToMyCoords throws
         * IllegalArgumentException.
         */
        private void scrollToField(View field) {
            Rect rect = new Rect();
            field.getDrawingRect(rect);
            scrollView.offsetDescendantRectToMyCoords(field, rect);
            scrollView.scrollTo(rect.left, rect.top);
        }

        private void processConnection(){
            // This holder is passed as the IConnect callback, and the account type is set before
            // the requester does anything.
            requester = new SubscribeAndAddAccount(context, this);
            requester.setAccountType(SignUpOrConnectInterface.AccountType.PROFESSIONAL);
            // After a success, pressing confirm again skips reading the fields and reports account
            // creation as succeeded.
            if (isFinished) requester.onCreateAccountSuccess(1, null);
            else {
                // Every value is trimmed, passwords included. Leading and trailing spaces are
                // therefore ignored by the match and length checks; for example, "  abc123 "
                // becomes "abc123", length 6.
                String institutionName = editTextInstitutionName.getText().toString().trim();
                String city = editTextCity.getText().toString().trim();
                String zipCode = editTextZip.getText().toString().trim();
                String phoneNumber = editTextPhoneNumber.getText().toString().trim();
                String mail = editTextEmail.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                String confirmPassword = editTextConfirmPassword.getText().toString().trim();

                // The partner code and phone number are not in the required-field check below, so
                // they may be empty.
                String partnerCode = editTextPartnerCode.getText().toString().trim();

                // Numeric codes below are the form error codes handled by the requester
                if (institutionName.equals("") ||
                        city.equals("") ||
                        zipCode.equals("") ||
                        mail.equals("") ||
                        password.equals("") ||
                        confirmPassword.equals("")) {
                    // Whichever required field is empty, the view scrolls to the institution name
                    // at the top. Only the first failing check in this chain is reported: for
                    // example, an empty email plus unticked terms gives only code 1.
                    scrollToField(editTextInstitutionName);
                    requester.onError(1);
                }
                else if (!password.equals(confirmPassword)) {
                    scrollToField(editTextConfirmPassword);
                    requester.onError(2);
                }
                else if (password.length() < 6) {
                    scrollToField(editTextPassword);
                    requester.onError(5);
                }
                else if (!Tools.isEmailValid(mail)) {
                    scrollToField(editTextEmail);
                    requester.onError(3);
                }
                else if (!checkBoxCGU.isChecked()) {
                    scrollToField(checkBoxCGU);
                    requester.onError(4);
                }
                else if (!checkBoxPersonalData.isChecked()) {
                    scrollToField(checkBoxPersonalData);
                    requester.onError(7);
                }
                else if (pickerInstitutionType.getValue() == 0){
                    scrollToField(pickerInstitutionType);
                    requester.onError(6);
                }
                else {
                    // The picker value minus one undoes the prompt offset: value 1 maps to
                    // typesInDB[0]. The server array must be in the same order as the displayed
                    // array.
                    String[] typesInDB = context.getResources().getStringArray(com.example.brimevel.R.array.institution_type_pro_server_table);
                    // The three switch flags are passed in this order: end-subscription letter,
                    // newsletter, then weekly statistics.
                    requester.createAccount(new Account(
                            institutionName,
                            typesInDB[pickerInstitutionType.getValue() - 1],
                            city, zipCode,
                            phoneNumber,
                            mail, password,
                            partnerCode,
                            checkBoxEndSubscriptionLetter.isChecked(),
                            checkBoxNewsletter.isChecked(),
                            checkBoxWeeklyStatistical.isChecked()));
                }
            }
        }
    }
}
