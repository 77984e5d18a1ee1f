/*
 * Renders a Section's sub-sections as settings rows, each with a title and optional left and right
 * views that are moved into frame containers before the title's constraints are re-anchored to
 * match. The row whose title equals the daily-reminder string becomes a reminder control: a switch
 * and a time label read and write the notification flag, hour and minute in default
 * SharedPreferences, and call Tools to stop and start the alert. setData must run before the
 * RecyclerView asks for items, because the row count comes from the stored Section. The Sliding
 * passed to setData is handed to each section action together with the row view and position.
 */
package presentation.menu.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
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
import com.teltano.games.utils.OrientationUtils;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.Tools;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FirstItemAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<FirstItemAdapter<T, A>.ItemViewHolder> implements DataAdapter{
    private static final String TAG = FirstItemAdapter.class.getSimpleName();
    private final android.content.Context context;
    /**
     * Section whose getSubSections list supplies one row per entry; it stays null until setData
     * runs, so getItemCount cannot be called before then.
     */
    private Section itemList;
    private MenuViewModel menuViewModel;
    private final Fragment parentFragment; // Add a parent Fragment reference
    /**
     * Assigned while the reminder row is bound, then read later by that row's switch and
     * time-picker listeners.
     */
    private SharedPreferences preferences;
    /**
     * Holds the switch of the reminder row bound most recently.
     */
    private SwitchMaterial switchMaterial;
    /**
     * Forwarded to every section action; it stays null until the three-argument setData is called.
     */
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;
    /**
     * Latch that limits the notification-permission request to one dialog for the lifetime of this
     * adapter.
     */
    private boolean permissionDialogShown;


    /**
     * The context drives orientation checks and string lookups; the parent fragment's context is
     * used for preferences, dialogs and alerts.
     */
    public FirstItemAdapter(android.content.Context context, ViewModel viewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
        this.context = context;
    }

    @NonNull
    @Override
    public FirstItemAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_section, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Inner (non-static) so bind can reach the adapter's context, sliding, parent fragment and
     * item count.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private final TextView title;
        private final FrameLayout leftView;
        private final FrameLayout rightView;
        private final ConstraintLayout background_view;
        private final Guideline guideline;
        /**
         * The right container's ratio and the guideline's percent are captured from the inflated
         * layout here, so the reminder row's overrides can be undone when a recycled holder is
         * bound to another section.
         */
        private final String defaultRatio;
        private final float defaultGuidePercent;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            leftView = itemView.findViewById(R.id.left_view);
            rightView = itemView.findViewById(R.id.right_view);
            background_view = itemView.findViewById(R.id.background_view);
            guideline = itemView.findViewById(R.id.end_guideline);
            defaultRatio = ((ConstraintLayout.LayoutParams) rightView.getLayoutParams()).dimensionRatio;
            defaultGuidePercent = ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
        }
        public void bind(Section<T, A> section, int position) {
            // On a tablet in landscape, every bind of the first row runs its action with a SOFT
            // touch, without waiting for a tap.
            if(position == 0 && OrientationUtils.isTabletInLandscape(context)) {
                section.getAction().action(IAction.TouchType.SOFT, section, sliding, itemView, position, FirstItemAdapter.this.getItemCount());
            }
            setRoundedBorders(itemView, position, getItemCount(), context);
            title.setText(section.getTitle());
            if(section.getLeftView() != null){
                // A section returns the same view instance each time, and after recycling it may
                // still sit in another holder's container. ViewGroup.addView throws
                // IllegalStateException for a child that already has a parent, so the view is
                // detached first.
                leftView.removeAllViews();
                View left_view = section.getLeftView();
                if (left_view.getParent() != null) {
                    ((ViewGroup) left_view.getParent()).removeView(left_view);
                }
                leftView.addView(left_view);
                leftView.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the empty container, and the constraint step below then pins the
                // title to the parent edge instead.
                leftView.removeAllViews();
                leftView.setVisibility(View.GONE);
            }
            if(section.getRightView() != null){
                rightView.removeAllViews();
                View right_view = section.getRightView();
                if (right_view.getParent() != null) {
                    ((ViewGroup) right_view.getParent()).removeView(right_view);
                }
                rightView.addView(right_view);
                rightView.setVisibility(View.VISIBLE);
            } else {
                rightView.removeAllViews();
                rightView.setVisibility(View.GONE);
            }
            // Finds the same view as background_view. The clone copies its current constraints, so
            // only the title's start and end links change before applyTo.
            ConstraintLayout layout = itemView.findViewById(R.id.background_view);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            // Example: with no left view, the title's start is tied to the parent's start. With a
            // left view, it is tied to left_view's end, so the title text begins right after the
            // icon.
            if(leftView.getVisibility() == View.GONE){
                set.clear(R.id.title, ConstraintSet.START);
                set.connect(R.id.title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            }
            else{
                set.clear(R.id.title, ConstraintSet.START);
                set.connect(R.id.title, ConstraintSet.START, R.id.left_view, ConstraintSet.END);
            }
            if(rightView.getVisibility() == View.GONE){
                set.clear(R.id.title, ConstraintSet.END);
                set.connect(R.id.title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            }
            else{
                set.clear(R.id.title, ConstraintSet.END);
                set.connect(R.id.title, ConstraintSet.END, R.id.right_view, ConstraintSet.START);
            }

            set.applyTo(layout);
            // Zero means no background resource, and the row keeps whatever background it already
            // has.
            if(section.getBackground() != 0){
                background_view.setBackgroundResource(section.getBackground());
            }
            // The reminder row is recognised by comparing its title, case-insensitively, with the
            // localized daily-reminder string. String.valueOf turns a null title into "null"
            // rather than throwing.
            if(String.valueOf(section.getTitle()).equalsIgnoreCase(itemView.getContext().getString(R.string.settings_daily_reminder))) {
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rightView.getLayoutParams();
                // With no ratio, the right container is sized by its constraints alone, which
                // leaves room for the switch and the time text. The guideline moves to 40% of the
                // width.
                params.dimensionRatio = null; // Remplacez le ratio par null
                rightView.setLayoutParams(params);
                guideline.setGuidelinePercent(0.4f);
                preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.getContext());
                // AtomicInteger serves as a mutable holder that the lambdas below can capture and
                // update. When nothing is stored, the time defaults to 10:00.
                final AtomicInteger hour = new AtomicInteger(preferences.getInt("notification_hour", 10));
                final AtomicInteger minute = new AtomicInteger(preferences.getInt("notification_minute", 0));
                final boolean isNotificationEnabled = preferences.getBoolean("notification_isActivated", false);
                boolean is24HourFormat = context.getResources().getConfiguration().locale.getLanguage().equals("en");


                // The section's right view must contain views with the ids switch1 and
                // select_time_text.
                switchMaterial = rightView.findViewById(R.id.switch1);
                final TextView time = rightView.findViewById(R.id.select_time_text);

                switchMaterial.setChecked(isNotificationEnabled);
                Log.e(TAG, "isNotificationEnabled : " + isNotificationEnabled);
                if (isNotificationEnabled){
                    time.setVisibility(View.VISIBLE);
                    if(is24HourFormat) {
                        // Example: hour 9 and minute 5 give "09:05".
                        time.setText(String.format(Locale.getDefault(), "%02d:%02d", hour.get(), minute.get()));
                    } else {
                        // Only the time fields of this Date matter. Example: hour 14 and minute 30
                        // format as "2:30 PM", with the AM/PM marker taken from the default
                        // locale.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                        Date date = new Date(0, 0, 0, hour.get(), minute.get());
                        String formattedTime = inputFormat.format(date);
                        // The text is posted, so it lands after the pending layout pass.
                        rightView.post(() -> time.setText(formattedTime));
                    }
                }else{
                    time.setVisibility(View.GONE);
                }
                // Toggling shows or hides the time, saves the flag and sets the alarm at the stored
                // time or cancels it. The stored hour and minute are not changed here.
                switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The time is set immediately and again through a post, so the text is still
                    // right after the layout pass that the visibility change triggers.
                    if(isChecked){
                        time.setVisibility(View.VISIBLE);
                        if(is24HourFormat) {
                            Log.e(TAG, "is24HourFormat : "+String.format(Locale.getDefault(), "%02d:%02d", hour.get(), minute.get()));
                            String formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hour.get(), minute.get());
                            time.setText(formattedTime);
                            rightView.post(() -> time.setText(formattedTime));
                        } else {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                            Date date = new Date(0, 0, 0, hour.get(), minute.get());
                            String formattedTime = inputFormat.format(date);
                            Log.e(TAG, "formattedTime : "+formattedTime);
                            time.setText(formattedTime);
                            rightView.post(() -> time.setText(formattedTime));
                        }
                    }else{
                        time.setVisibility(View.GONE);
                    }
                    // apply stores the flag in memory at once and writes it to disk
                    // asynchronously.
                    preferences.edit().putBoolean("notification_isActivated", isChecked).apply();
                    // The alert is always stopped first. Turning the switch on then starts it
                    // again, and turning it off leaves it stopped.
                    Tools.stopAlert(parentFragment.getContext());
                    if (isChecked) Tools.startAlert(parentFragment.getContext());
                });
                // The picker opens at the hour and minute currently held, and uses the same
                // 24-hour flag as the label.
                time.setOnClickListener(v -> {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(parentFragment.getContext(), TimePickerDialog.THEME_HOLO_LIGHT,
                            (view, hourOfDay, minuteOfHour) -> {
                                // Updating the holders means later toggles and later pickers start
                                // from the newly chosen time.
                                hour.set(hourOfDay);
                                minute.set(minuteOfHour);
                                String formattedTime;
                                if(is24HourFormat) {
                                    formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minuteOfHour);
                                } else {
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                                    Date date = new Date(0, 0, 0, hourOfDay, minuteOfHour);
                                    formattedTime = inputFormat.format(date);
                                }

                                time.setText(formattedTime);
                                rightView.post(() -> time.setText(formattedTime));
                                // The hour and minute are saved before the alert is stopped and
                                // started again.
                                preferences.edit().putInt("notification_hour", hour.get()).apply();
                                preferences.edit().putInt("notification_minute", minute.get()).apply();
                                Tools.stopAlert(parentFragment.getContext());
                                Tools.startAlert(parentFragment.getContext());
                            }, hour.get(), minute.get(), is24HourFormat);
                    timePickerDialog.show();
                });
            } else {
                // Any other row gets back the ratio and guideline position captured when the
                // holder was created.
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rightView.getLayoutParams();
                params.dimensionRatio = defaultRatio;
                rightView.setLayoutParams(params);
                guideline.setGuidelinePercent(defaultGuidePercent);
            }

            // From API 33 (TIRAMISU), posting notifications needs the POST_NOTIFICATIONS runtime
            // permission. While notifications are off, the request dialog is shown once per
            // adapter.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached.
                if (!permissionDialogShown && !NotificationManagerCompat.from(parentFragment.requireContext()).areNotificationsEnabled()) {
                    permissionDialogShown = true;
                    Tools.showRequestPermissionDialog(parentFragment.getContext(), false, "android.permission.POST_NOTIFICATIONS");
                }
            }

            // A new listener is set on every bind, so it captures the section and position of the
            // latest bind.
            itemView.setOnClickListener(v -> {
                if(section.getAction()!= null){
                    section.getAction().action(IAction.TouchType.SOFT, section, sliding, itemView, position, FirstItemAdapter.this.getItemCount());
                }
            });
        }
    }
    @Override
    public void onBindViewHolder(@NonNull FirstItemAdapter<T,A>.ItemViewHolder holder, int position) {
        // The sub-section list is raw, so each entry is cast to Section.
        holder.bind((Section) this.itemList.getSubSections().get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.itemList.getSubSections().size();
    }

    @Override
    public void setData(Section itemList, MenuViewModel menuViewModel, Sliding sliding) {
        this.itemList = itemList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        notifyDataSetChanged();
    }
    @Override
    public void setData(Section itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return this.parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }
    /**
     * Example with three rows: position 0 gets the first-item drawable, 1 the middle one and 2 the
     * last one. A single row gets the fully rounded border. On a tablet in landscape, the first
     * row uses the pressed variant instead.
     */
    private void setRoundedBorders(View itemView, int position, int itemCount, Context context) {
        if (itemCount == 1) {
            itemView.setBackgroundResource(R.drawable.default_item_rounded_border); // Single item
        } else if (position == 0) {
            itemView.setBackgroundResource(OrientationUtils.isTabletInLandscape(context) ? R.drawable.pressed_first_background_settings_item : R.drawable.default_first_background_settings_item); // First item
        } else if (position == itemCount - 1) {
            itemView.setBackgroundResource(R.drawable.default_last_background_settings_item); // Last item
        } else {
            itemView.setBackgroundResource(R.drawable.default_background_settings_item); // Middle items
        }

    }
}
