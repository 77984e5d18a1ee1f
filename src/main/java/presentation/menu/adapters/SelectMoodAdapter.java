/*
 * Shows the sub-sections of one Section as settings rows, each inflated from one layout and filled
 * by ItemViewHolder.bind. setData stores the section, plus the view model and Sliding in its
 * three-argument form, then redraws the list. onBindViewHolder casts the sub-section at each
 * position, and bind sets the title, the optional left and right views, the bottom text, the
 * corner background and the tap handlers. The row whose title matches a fixed text also becomes a
 * daily reminder control: its switch state and chosen time are kept in the default
 * SharedPreferences, and a new time stops and restarts the alert through Tools. The DataAdapter
 * queries return the fragment and recycler type given to the constructor.
 */
package presentation.menu.adapters;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.Tools;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * T and A are only carried into Section<T, A> in bind; DataAdapter is implemented raw, so setData
 * takes raw Sections.
 */
public class SelectMoodAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<SelectMoodAdapter<T, A>.ItemViewHolder> implements DataAdapter {

    private static final String TAG = SelectMoodAdapter.class.getSimpleName();
    /**
     * Supplies the Context and Resources used by the reminder row, and is returned by
     * getFragmentManager.
     */
    private final Fragment parentFragment;
    /**
     * Section whose sub-sections are the rows; it is null until setData, and getItemCount reads
     * it, so setData is expected before the first layout pass.
     */
    private Section itemList;
    /**
     * Switch of the reminder row, looked up inside that row's right view each time the row binds.
     */
    private SwitchMaterial switchMaterial;
    private TypeOfRecycler typeOfRecycler;
    private MenuViewModel menuViewModel;

    /**
     * Passed to each row's action on tap; it stays null if only the one-argument setData is used.
     */
    private Sliding sliding;
    /**
     * Default SharedPreferences, loaded when the reminder row binds and shared by its switch and
     * time listeners.
     */
    private SharedPreferences preferences;

    /**
     * The view model argument is not stored; menuViewModel is set only by setData.
     */
    public SelectMoodAdapter(final ViewModel viewModel, final Fragment parentFragment, final TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public SelectMoodAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_section, parent, false);
        return new SelectMoodAdapter<T, A>.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectMoodAdapter<T, A>.ItemViewHolder holder, final int position) {
        // The cast assumes every entry of getSubSections() is a Section.
        holder.bind((Section) itemList.getSubSections().get(position), position);
    }


    /**
     * method that setup the round border according to the position of the item
     *
     * @param view     the view
     * @param position the position
     * @param max      the max size
     */
    private void setRoundedBorders(final View view, final int position, final int max) {
        // A lone row gets the fully rounded drawable, and otherwise the first and last rows get
        // their own drawables while the rest get the plain one; with four rows, positions 0, 1, 2
        // and 3 get first, plain, plain and last.
        if (max == 1)
            view.setBackgroundResource(R.drawable.default_item_rounded_border);
        else if (position == 0)
            view.setBackgroundResource(R.drawable.default_first_background_settings_item);
        else if (position == max - 1)
            view.setBackgroundResource(R.drawable.default_last_background_settings_item);
        else
            view.setBackgroundResource(R.drawable.default_background_settings_item);
    }

    @Override
    public int getItemCount() {
        return itemList.getSubSections().size();
    }

    @Override
    public void setData(final Section menuBinding, final MenuViewModel menuViewModel, final Sliding sliding) {
        this.itemList = menuBinding;

        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        // Every row is redrawn, because no finer-grained change is known.
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section menuBinding) {
        this.itemList = menuBinding;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }


    /**
     * Binds one settings row, which holds a title, a bottom text and two slots for views supplied
     * by the section.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView subtitle, bottomText;
        private ConstraintLayout background_view;
        private final FrameLayout left_view, right_view;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.title);
            bottomText = itemView.findViewById(R.id.bottom_text);
            left_view = itemView.findViewById(R.id.left_view);
            right_view = itemView.findViewById(R.id.right_view);
            background_view = itemView.findViewById(R.id.background_view);
        }

        public void bind(final Section<T, A> menuBinding, final int position) {
            // Uses the current item count, so the corners follow the present list size.
            setRoundedBorders(itemView, position, getItemCount());

            subtitle.setText(menuBinding.getTitle());

            if (menuBinding.getLeftView() != null) {
                // The slot is cleared first, so a recycled row does not keep the view of its
                // earlier item.
                left_view.removeAllViews(); // (re)init the view
                final View leftView = menuBinding.getLeftView();
                // A View can have only one parent, and the supplied view may still sit in another
                // row's slot after recycling; addView throws if the view is still attached
                // elsewhere.
                if (leftView.getParent() != null) { // check if leftView is deja enregistree dans un autre parent
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                }
                left_view.addView(leftView);
                left_view.setVisibility(View.VISIBLE);
            } else {
                left_view.setVisibility(View.GONE);
            }

            // The right slot follows the same clear, detach and add steps as the left one.
            if (menuBinding.getRightView() != null) {
                right_view.removeAllViews();
                final View rightView = menuBinding.getRightView();
                if (rightView.getParent() != null) { // check if rightView is deja enregistree dans un autre parent
                    ((ViewGroup) rightView.getParent()).removeView(rightView);
                }
                right_view.addView(rightView);
                right_view.setVisibility(View.VISIBLE);
            } else {
                right_view.setVisibility(View.GONE);
            }

            // Without bottom text the line is set to GONE, so it takes no space.
            if (menuBinding.getBottomText() != null) {
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText(menuBinding.getBottomText());
            } else {
                bottomText.setVisibility(View.GONE);
            }

            // Gestion de la taille de la partie gauche.
            final ConstraintLayout layout = itemView.findViewById(R.id.background_view);
            // The slots are read again by id; the visibility set just above decides the title's
            // anchors below.
            final View leftView1 = itemView.findViewById(R.id.left_view);
            final View title = itemView.findViewById(R.id.title);
            final View rightView1 = itemView.findViewById(R.id.right_view);

            final ConstraintSet constraintSet = new ConstraintSet();
            // Copies the layout's current constraints, so only the title's start and end anchors
            // change.
            constraintSet.clone(layout);
            // The title starts at the parent edge when the left slot is GONE, and otherwise right
            // after the left slot.
            if (leftView1.getVisibility() == View.GONE) {
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, R.id.left_view, ConstraintSet.END);
            }

            // The title ends at the parent edge when the right slot is GONE, and otherwise at the
            // start of the right slot.
            if (rightView1.getVisibility() == View.GONE) {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, R.id.right_view, ConstraintSet.START);
            }

            constraintSet.applyTo(layout);
            // Zero keeps the layout's own background; any other value is used as a drawable
            // resource.
            if (menuBinding.getBackground() != 0) {
                background_view.setBackgroundResource(menuBinding.getBackground());
            }
            // Only the row with this title, compared without regard to case, gets the reminder
            // behaviour; String.valueOf turns a null title into text instead of failing.
            if (String.valueOf(menuBinding.getTitle()).equalsIgnoreCase("Rappel journalier")) {
                preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.getContext());
                // Hour and minute default to 10 and 0 when never saved; AtomicInteger gives the
                // listeners below mutable holders, because lambdas can only capture effectively
                // final locals.
                final AtomicInteger hour = new AtomicInteger(preferences.getInt("notification_hour", 10));
                final AtomicInteger minute = new AtomicInteger(preferences.getInt("notification_minute", 0));
                // The reminder counts as off until the switch has stored true.
                boolean isActivated = preferences.getBoolean("notification_isActivated", false);

                final Configuration configuration = parentFragment.getResources().getConfiguration();
                Locale locale = configuration.locale;
                // English locales show zero-padded 24-hour text and others use the h:mm a pattern,
                // so hour 9 and minute 5 give 09:05 in English and 9:05 followed by the locale's
                // AM marker otherwise.
                Boolean isEn = locale.getLanguage().equals("en");


                // These ids are looked up inside the right view supplied for this row.
                switchMaterial = right_view.findViewById(R.id.switch1);
                final StimartTextView selectTime = right_view.findViewById(R.id.select_time_text);
                // Restores the saved switch state; when the reminder is on, the saved time is also
                // shown, and otherwise the time text is hidden.
                switchMaterial.setChecked(isActivated);
                if (isActivated) { //(re)appliquer le texte en fonction de la preference
                    selectTime.setVisibility(View.VISIBLE);
                    if (isEn)
                        selectTime.setText(String.format(Locale.getDefault(), "%02d:%02d", hour.get(), minute.get()));
                    else
                        selectTime.setText(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(0, 0, 0, hour.get(), minute.get())));
                } else selectTime.setVisibility(View.GONE);

                // Switching on shows the stored time and, on Android 13 or newer with
                // notifications disabled, shows the POST_NOTIFICATIONS request dialog; the new
                // flag is stored whether the switch turns on or off.
                switchMaterial.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        //ask permission if not granted
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                && !NotificationManagerCompat.from(parentFragment.requireContext()).areNotificationsEnabled()) {
                            Tools.showRequestPermissionDialog(parentFragment.getContext(), false, Manifest.permission.POST_NOTIFICATIONS);
                        }
                        selectTime.setVisibility(View.VISIBLE);
                        if (isEn)
                            selectTime.setText(String.format(Locale.getDefault(), "%02d:%02d", hour.get(), minute.get()));
                        else
                            selectTime.setText(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(0, 0, 0, hour.get(), minute.get())));
                    } else {
                        selectTime.setVisibility(View.INVISIBLE);
                    }
                    // apply writes asynchronously, so the listener does not wait on disk.
                    preferences.edit().putBoolean("notification_isActivated", isChecked).apply();
                });


                // Tapping the time opens a picker seeded with the current hour and minute, in
                // 24-hour mode for English locales.
                selectTime.setOnClickListener(view -> new TimePickerDialog(parentFragment.getContext(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        // Updates the shared holders, so later switch toggles and dialogs show the
                        // newly chosen time.
                        hour.set(i);
                        minute.set(i1);
                        String res;
                        if (isEn)
                            res = String.format(Locale.getDefault(), "%02d:%02d", i, i1);
                        else
                            res = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(0, 0, 0, i, i1));
                        selectTime.setText(res);
                        // Hour and minute are stored by two separate apply calls.
                        preferences.edit().putInt("notification_hour", hour.get()).apply();
                        preferences.edit().putInt("notification_minute", minute.get()).apply();
                        // Once both values are saved, the alert is stopped and then started again,
                        // in that order.
                        Tools.stopAlert(parentFragment.getContext());
                        Tools.startAlert(parentFragment.getContext());
                    }
                }, hour.get(), minute.get(), isEn).show());

            }
            // Long and short taps pass the tap kind, the bound section and the Sliding to the
            // section's action; rows without an action ignore taps.
            itemView.setOnLongClickListener(view -> {
                if (menuBinding.getAction() != null) {
                    menuBinding.getAction().action(IAction.TouchType.LONG, menuBinding, sliding);
                }
                // Consumed, so the click listener does not also fire on release.
                return true;
            });
            itemView.setOnClickListener(view -> {
                if (menuBinding.getAction() != null) {
                    menuBinding.getAction().action(IAction.TouchType.SOFT, menuBinding, sliding);
                }
            });
        }
    }
}
