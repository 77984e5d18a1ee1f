/*
 * Shows the sub-sections of a Section as a list of settings rows. Each row has a title, optional
 * left and right views, optional bottom text, and a background shape chosen by its position.
 * setData supplies the Section (and, in one overload, the view model and the Sliding passed to
 * actions) and refreshes the list. getItemCount and onBindViewHolder read the sub-sections from
 * it, so setData must be called before the list is laid out. For the row whose title matches a
 * fixed label, bind connects a switch and a time label to SharedPreferences keys for a daily
 * notification and restarts the alert through Tools when a new time is picked. Click and
 * long-click are forwarded to the item's IAction.
 */
package presentation.menu.adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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

public class ReminderAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<ReminderAdapter<T, A>.ItemViewHolder> implements DataAdapter{

    private static final String TAG =ReminderAdapter.class.getSimpleName() ;
    private SharedPreferences preferences;
    private TypeOfRecycler typeOfRecycler;
    private MenuViewModel menuViewModel;
    private final Fragment parentFragment;
    /**
     * Null until setData is called; getItemCount and onBindViewHolder both read it.
     */
    private Section itemList;
    /**
     * Overwritten each time the matching reminder row is bound.
     */
    private SwitchMaterial switchMaterial;
    private Sliding sliding;
    /**
     * Stores only the fragment and recycler type; the menuViewModel field is assigned only by the
     * three-argument setData.
     */
    public ReminderAdapter(ViewModel menuViewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler){
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public ReminderAdapter<T,A>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item_section, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderAdapter<T,A>.ItemViewHolder holder, int position) {
        // Bind data to the item view here
        holder.bind((Section) itemList.getSubSections().get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.getSubSections().size(); // Number of items in the list
    }


    @Override
    public void setData(Section datas, MenuViewModel menuViewModel, Sliding sliding) {
        this.itemList = datas;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section datas) {
        this.itemList = datas;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return typeOfRecycler;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView subtitle;
        private final TextView bottomText;
        private final FrameLayout left_view;
        private final FrameLayout right_view;
        private ConstraintLayout background_view;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.title);
            bottomText = itemView.findViewById(R.id.bottom_text);
            left_view = itemView.findViewById(R.id.left_view);
            right_view = itemView.findViewById(R.id.right_view);
            background_view = itemView.findViewById(R.id.background_view);
        }

        public void bind(Section<T,A> item, int position) {
            // getItemCount() here is the outer adapter's count, so the background shape depends on
            // this row's place in the whole list.
            setRoundedBorders(itemView, position, getItemCount());
            subtitle.setText(item.getTitle());

            // The item supplies its own View instance. That view is detached from any previous
            // parent before being added, because a View can have only one parent and addView
            // throws IllegalStateException otherwise.
            if (item.getLeftView() != null) {
                // Clears views left in this recycled holder by whatever item it showed before.
                left_view.removeAllViews();
                View leftView = item.getLeftView();
                if (leftView.getParent() != null)
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                left_view.addView(leftView);
                left_view.setVisibility(View.VISIBLE);
            } else {
                left_view.removeAllViews();
                left_view.setVisibility(View.GONE);
            }

            if(item.getRightView() != null) {
                right_view.removeAllViews();
                View rightView = item.getRightView();
                if (rightView.getParent() != null)
                    ((ViewGroup) rightView.getParent()).removeView(rightView);
                right_view.addView(rightView);
                right_view.setVisibility(View.VISIBLE);
            } else {
                right_view.removeAllViews();
                right_view.setVisibility(View.GONE);
            }

            if(item.getBottomText()!= null){
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText(item.getBottomText());
            } else {
                bottomText.setVisibility(View.GONE);
            }

            // Looks up the same views as the fields above, then clones the current constraints so
            // only the title's start and end anchors change.
            ConstraintLayout constraintLayout = itemView.findViewById(R.id.background_view);
            View leftView = itemView.findViewById(R.id.left_view);
            TextView title = itemView.findViewById(R.id.title);
            View rightView = itemView.findViewById(R.id.right_view);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            // Relies on the visibility set just above. A hidden left view makes the title start at
            // the parent edge; otherwise the title starts at left_view's end. The end side below
            // follows the same rule.
            if (leftView.getVisibility() == View.GONE) {
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, R.id.left_view, ConstraintSet.END);
            }

            if (rightView.getVisibility() == View.GONE) {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, R.id.right_view, ConstraintSet.START);
            }

            constraintSet.applyTo(constraintLayout);

            // A background of 0 leaves background_view as it is, including any background set by
            // an earlier bind of this recycled holder.
            if(item.getBackground() != 0){
                background_view.setBackgroundResource(item.getBackground());
            }

            // String.valueOf turns a null title into "null" instead of throwing. Only a title
            // matching this label, ignoring case, gets the reminder wiring.
            if(String.valueOf(item.getTitle()).equalsIgnoreCase("Rappel journalier")){
                    preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.getContext());
                    // The time defaults to 10:00 when nothing is stored. AtomicInteger serves as a
                    // mutable holder, because the lambdas below may only capture effectively final
                    // locals.
                    AtomicInteger currentHour = new AtomicInteger(preferences.getInt("notification_hour", 10)); // Stocke l'heure actuelle
                    AtomicInteger currentMinute = new AtomicInteger(preferences.getInt("notification_minute", 0)); // Stocke les minutes actuelles

                    boolean isSwitchOn = preferences.getBoolean("notification_isActivated", false);

                    // True only when the locale language is "en". It selects both the text format
                    // and the TimePickerDialog's 24-hour flag.
                    boolean is24Hour = parentFragment.getResources().getConfiguration().locale.getLanguage().equals("en");

                    // Both views are looked up inside right_view, so this row's right view must
                    // contain the switch1 and select_time_text ids.
                    switchMaterial = right_view.findViewById(R.id.switch1);
                    final StimartTextView selectTimeText = right_view.findViewById(R.id.select_time_text);

                    switchMaterial.setChecked(isSwitchOn);

                    if (isSwitchOn) {
                        selectTimeText.setVisibility(View.VISIBLE);
                        if (is24Hour) {
                            selectTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", currentHour.get(), currentMinute.get()));
                        } else {
                            // The Date carries only the hour and minute that the "h:mm a" pattern
                            // prints; for example, 14 and 5 give "2:05 PM", with the AM/PM marker
                            // set by the locale. The 24-hour branch prints 9 and 5 as "09:05".
                            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
                            selectTimeText.setText(sdf.format(new Date(0, 0, 0, currentHour.get(), currentMinute.get())));
                        }
                    } else {
                        selectTimeText.setVisibility(View.GONE);
                    }

                    // Turning the switch off hides the label with INVISIBLE, which keeps its
                    // space, while the initial off state above uses GONE. Every toggle saves the
                    // flag, but a toggle does not start or stop the alert.
                    switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            selectTimeText.setVisibility(View.VISIBLE);
                            if (is24Hour) {
                                selectTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", currentHour.get(), currentMinute.get()));
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
                                selectTimeText.setText(sdf.format(new Date(0, 0, 0, currentHour.get(), currentMinute.get())));
                            }
                        } else {
                            selectTimeText.setVisibility(View.INVISIBLE);
                        }
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        preferencesEditor.putBoolean("notification_isActivated", isChecked).apply();

                    });

                    // The dialog opens at the current held time. Its callback updates the holders
                    // and the label, saves hour and minute, and then stops and restarts the alert
                    // after both values are written.
                    selectTimeText.setOnClickListener(v -> {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(parentFragment.getContext(),
                                AlertDialog.THEME_HOLO_LIGHT,
                                (view, hourOfDay, minute) -> {
                                    currentHour.set(hourOfDay);
                                    currentMinute.set(minute);
                                    String formattedTime;
                                    if (is24Hour) {
                                        formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
                                    } else {
                                        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
                                        formattedTime = sdf.format(new Date(0, 0, 0, hourOfDay, minute));
                                    }
                                    selectTimeText.setText(formattedTime);
                                    preferences.edit().putInt("notification_hour", currentHour.get()).apply();
                                    preferences.edit().putInt("notification_minute", currentMinute.get()).apply();
                                    Tools.stopAlert(parentFragment.getContext());
                                    Tools.startAlert(parentFragment.getContext());
                                }, currentHour.get(), currentMinute.get(), is24Hour);
                        timePickerDialog.show();
                    });
            }
            // This sits outside the title check, so on API 33 (TIRAMISU) and above every row bind
            // checks whether notifications are enabled and may show the permission dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!NotificationManagerCompat.from(parentFragment.requireContext()).areNotificationsEnabled())
                    Tools.showRequestPermissionDialog(parentFragment.getContext(), false, Manifest.permission.POST_NOTIFICATIONS);
            }
            // Consumed once acted on, so no SOFT click action follows on release.
            itemView.setOnLongClickListener(v -> {
                // Returning false when there is no action leaves the long press unconsumed.
                if (item.getAction() == null) return false;
                item.getAction().action(IAction.TouchType.LONG, item, sliding);
                return true;
            });
            itemView.setOnClickListener(v -> {
                // A row without an action ignores taps; otherwise the tap is sent as SOFT with the
                // shared Sliding.
                if (item.getAction() == null) return;
                item.getAction().action(IAction.TouchType.SOFT, item, sliding);
            });
        }
    }
    /**
     * A single row gets a fully rounded border; otherwise the first, last and middle rows each get
     * their own drawable. For example, with itemCount 3, position 0 is first, 1 is middle and 2 is
     * last.
     */
    private void setRoundedBorders(View itemView, int position, int itemCount) {

        if (itemCount == 1) {
            itemView.setBackgroundResource(R.drawable.default_item_rounded_border);
        } else if (position == 0) {
            // First item
            itemView.setBackgroundResource(R.drawable.default_first_background_settings_item);
        } else if (position == itemCount - 1) {
            // Last item
            itemView.setBackgroundResource(R.drawable.default_last_background_settings_item);
        } else {
            // Middle item
            itemView.setBackgroundResource(R.drawable.default_background_settings_item);
        }
    }
}
