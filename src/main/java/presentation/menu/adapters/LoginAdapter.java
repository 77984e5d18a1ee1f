/*
 * Shows a single-row login form inside a menu RecyclerView. The adapter always reports one item,
 * and its ViewHolder does the work: bind finds the form views and makes the holder their click and
 * text listener. onClick sends the trimmed credentials to a new SubscribeAndAddAccount requester,
 * with the holder as its IConnect callback. A successful login that supplies a context starts a
 * data synchronization, and form errors go to a FormErrorComponent shown in the fragment's child
 * fragment manager.
 */
package presentation.menu.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.activities.SynchronizationLauncher;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.SubscribeAndAddAccount;
import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.utils.IConnect;
import com.brimevel.utils.StimartTextView;

import features.auth.FormErrorComponent;
import features.auth.HandlerFormError;

import utils.ComposeView;

public class LoginAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>>
        extends RecyclerView.Adapter<LoginAdapter<T, A>.ViewHolder>
        implements DataAdapter<T> {

    private static final String TAG = LoginAdapter.class.getSimpleName();
    private final Fragment parentFragment;
    private MenuViewModel menuViewModel;
    private final TypeOfRecycler typeOfRecycler;
    private final Context context;
    /**
     * Displays form errors from the requester; created once per adapter and shared by every
     * submit.
     */
    private final HandlerFormError handlerFormError;

    public LoginAdapter(
            Context context,
            MenuViewModel menuViewModel,
            Fragment fragment,
            TypeOfRecycler typeOfRecycler
    ) {
        this.menuViewModel = menuViewModel;
        this.parentFragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
        this.context = context;
        handlerFormError = new FormErrorComponent();
    }

    @NonNull
    @Override
    public LoginAdapter<T, A>.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.login_account_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginAdapter<T, A>.ViewHolder holder, int position) {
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
        // Always one row: the login form itself.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IConnect, TextWatcher {

        EditText inputEmailOrPseudo;
        EditText inputPassword;
        Button cancelButton;
        Button submitButton;
        FrameLayout showPasswordLayout;
        ImageView showPasswordImage;
        StimartTextView forgottenPassword;
        /**
         * Replaced on every submit, so each attempt reports to a fresh requester bound to this
         * holder.
         */
        protected SignUpOrConnectInterface requester;

        public ViewHolder(@NonNull View inflate) {
            super(inflate);
            // Only the root view gets this listener here; a click on the root matches none of the
            // branches in onClick and does nothing.
            inflate.setOnClickListener(this);
        }

        public void bind() {
            // Views are found on every bind rather than in the constructor, so these fields are
            // null until the first bind.
            inputEmailOrPseudo = itemView.findViewById(R.id.input_connect_email_or_pseudo);
            inputPassword = itemView.findViewById(R.id.input_connect_password);
            cancelButton = itemView.findViewById(R.id.button_cancel);
            submitButton = itemView.findViewById(R.id.button_confirm);
            showPasswordLayout = itemView.findViewById(R.id.layout_show_password);
            showPasswordImage = itemView.findViewById(R.id.iv_show_password);
            forgottenPassword = itemView.findViewById(R.id.tv_forgot_password);

            submitButton.setOnClickListener(this);
            showPasswordLayout.setOnClickListener(this);
            forgottenPassword.setOnClickListener(this);
            inputEmailOrPseudo.addTextChangedListener(this);
            inputPassword.addTextChangedListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == submitButton) {
                // Both inputs are trimmed first, so "  bob " is sent as "bob" and a password made
                // only of spaces counts as empty.
                String emailOrPseudo = inputEmailOrPseudo.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // This holder is passed as the IConnect callback, so onSuccess and
                // showFormErrorMsg below receive the outcome.
                requester = new SubscribeAndAddAccount(context, this);

                if (!emailOrPseudo.isEmpty() && !password.isEmpty()) {
                    requester.logIn(emailOrPseudo, password);
                } else {
                    // An empty field skips the login request and reports error code 1 through the
                    // requester instead.
                    requester.onError(1);
                }
            } else if (view == showPasswordLayout) {
                ComposeView.togglePasswordVisibility(inputPassword, showPasswordImage);
            } else if (view == forgottenPassword) {
                // The help page address carries the app language from menuViewModel as its lang
                // parameter and is opened with ACTION_VIEW in whichever app handles it.
                String url = "https://www.vendor.example/app?service=" +
                        "managePasswordForgotten" +
                        "&lang=" +
                        menuViewModel.getLangApp();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(browserIntent);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reset all errors to null
            inputEmailOrPseudo.setError(null);
            inputPassword.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void onSuccess(Context context) {
            // The interface default runs first, and synchronization starts only after it.
            IConnect.super.onSuccess(context);

            Log.e(TAG, "success");
            // The factory is a static setting on SynchronizationLauncher, installed before the
            // launcher is created and started.
            SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
            SynchronizationLauncher synchronizationLauncher = new SynchronizationLauncher(
                    context,
                    true,
                    true,
                    0,
                    "data",
                    null,
                    null,
                    menuViewModel
            );
            synchronizationLauncher.start();
        }

        @Override
        public void onSuccess() {
            // The success path without a context only logs after the default; no synchronization
            // starts here.
            IConnect.super.onSuccess();
            Log.e(TAG, "success");
        }

        @Override
        public void showFormErrorMsg(String error) {
            Log.e(TAG, "showFormErrorMsg : " + error);
            // getFragmentManager resolves to the adapter's method and returns the parent Fragment,
            // whose child fragment manager hosts the error display.
            handlerFormError.show(error, getFragmentManager().getChildFragmentManager());
        }

        @Override
        public void show(FragmentManager fragmentManager, String s) {
            // Only logs; the message is not displayed.
            Log.e(TAG, "show : " + s);
        }

        @Override
        public boolean isAdded() {
            Log.e(TAG, "isAdded");
            // Logs, then returns the interface default.
            return IConnect.super.isAdded();
        }

        @Override
        public void dismiss() {
            Log.e(TAG, "dismiss");
            IConnect.super.dismiss();
        }
    }
}
