/*
 * Binds the visible sub-sections of a menu Section into RecyclerView rows, one
 * settings_item_section layout per row. setData stores the Section and refreshes the list; its
 * three-argument form also stores the view model and Sliding. getItemCount and onBindViewHolder
 * both filter the sub-sections through shownRows on every call, so the hidden flag is read live.
 * Each ItemViewHolder.bind fills the title, the optional side views and the bottom text, and
 * re-links the title to whichever side views are shown. It then picks a rounded background from
 * the row's place in the list and wires click and long-press to the row's own action with the
 * shared Sliding.
 */
package presentation.menu.adapters;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.Tools;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per sub-section not hidden of the Section passed to setData. Each row can carry an optional
 * left view, right view and bottom text. setData must run before the RecyclerView asks for the
 * count, because getItemCount reads itemList directly.
 */
public class ItemAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<ItemAdapter<T, A>.ItemViewHolder>
        implements DataAdapter {

    private static final String TAG = "ItemAdapter";
    /**
     * Section whose sub-sections become rows; it stays null until a setData call, and the row
     * filter reads it on every count and bind.
     */
    private Section itemList;
    private final Fragment parentFragment;
    private SwitchMaterial switchMaterial;
    private MenuViewModel menuViewModel;
    private SharedPreferences preferences;
    /**
     * Passed unchanged to every row action; only the three-argument setData sets it, so after the
     * one-argument form the earlier value stays.
     */
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;
    /**
     * Belongs to the adapter rather than to a row, so once set every later bind of any row skips
     * the permission check.
     */
    private boolean notificationPromptShown;

    /**
     * Keeps the fragment and the recycler type for getFragmentManager, getRecyclerViewType and the
     * permission check in bind; no data is set here.
     */
    public ItemAdapter(
            ViewModel viewModel,
            Fragment fragment,
            TypeOfRecycler typeOfRecycler
    ) {
        this.parentFragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_section, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ItemViewHolder holder,
            int position
    ) {
        // Each shown sub-section is cast to Section. The position is always below the size returned by
        // getItemCount.
        holder.bind(
                shownRows().get(position),
                position
        );
    }

    @Override
    public int getItemCount() {
        // The filtered list is rebuilt on each call. Example: sub-sections A (shown), B (hidden)
        // and C (shown) give a count of 2, and position 1 binds C.
        return shownRows().size();
    }

    /** The sub-sections shown as rows: those not hidden (e.g. other apps whose bool is off). */
    private List<Section> shownRows() {
        List<Section> rows = new ArrayList<>();
        // Every sub-section is cast to Section, so any other element type throws
        // ClassCastException here.
        for (Object row : itemList.getSubSections()) {
            if (!((Section) row).isHide()) rows.add((Section) row);
        }
        return rows;
    }

    @Override
    public void setData(
            Section itemList,
            MenuViewModel menuViewModel,
            Sliding sliding
    ) {
        this.itemList = itemList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;

        // A full refresh, since both the row set and its size may change with the new Section.
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section itemList) {
        // Only the Section is replaced; menuViewModel and sliding keep whatever the three-argument
        // form stored.
        this.itemList = itemList;

        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        // Returns the Fragment itself, not a FragmentManager.
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }

    /**
     * bind passes the current shown-row count as listSize. Example: with 3 rows, position 0 gets
     * the top-rounded drawable, 1 the plain one and 2 the bottom-rounded one.
     */
    private void setRoundedBorders(View itemView, int position, int listSize) {
        if (listSize == 1) {
            // Only one element, apply a rounded border to all sides
            itemView.setBackgroundResource(R.drawable.default_item_rounded_border);
        } else if (position == 0) {
            // First element, apply a rounded border to the top
            itemView.setBackgroundResource(R.drawable.default_first_background_settings_item);
        } else if (position == listSize - 1) {
            // Last element, apply a rounded border to the bottom
            itemView.setBackgroundResource(R.drawable.default_last_background_settings_item);
        } else {
            // Middle element, no border
            itemView.setBackgroundResource(R.drawable.default_background_settings_item);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout right_view;
        private final TextView subtitle;
        private final FrameLayout left_view;
        private final TextView bottomText;
        private ConstraintLayout background_view;
        private Guideline guideline;
        /**
         * Background of background_view as inflated, captured before any bind so that rows without
         * their own background can return to it.
         */
        private final Drawable defaultBackground;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.title);
            bottomText = itemView.findViewById(R.id.bottom_text);
            left_view = itemView.findViewById(R.id.left_view);
            right_view = itemView.findViewById(R.id.right_view);
            background_view = itemView.findViewById(R.id.background_view);
            guideline = itemView.findViewById(R.id.end_guideline);
            defaultBackground = background_view.getBackground();
        }

        public void bind(
                Section<T, A> section,
                int position
        ) {
            // The count comes from the live filtered list, the same list the row positions index
            // into.
            setRoundedBorders(itemView, position, getItemCount());
            subtitle.setText(section.getTitle());

            if (section.getLeftView() != null) {
                // Cleared first because holders are recycled and would otherwise keep the previous
                // row's view next to the new one.
                left_view.removeAllViews();
                View view = section.getLeftView();
                // A view can only have one parent, detach it before adding it here
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                left_view.addView(view);
                left_view.setVisibility(View.VISIBLE);
            } else {
                left_view.removeAllViews();
                // GONE rather than INVISIBLE so the empty container takes no space; the constraint
                // step below reads this visibility.
                left_view.setVisibility(View.GONE);
            }

            // Same detach-and-attach steps as the left view, applied to the right container.
            if (section.getRightView() != null) {
                right_view.removeAllViews();
                View view = section.getRightView();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                right_view.addView(view);
                right_view.setVisibility(View.VISIBLE);
            } else {
                right_view.removeAllViews();
                right_view.setVisibility(View.GONE);
            }

            // Hidden when absent so that a recycled holder does not show the previous row's bottom
            // text.
            if (section.getBottomText() != null) {
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText(section.getBottomText());
            } else {
                bottomText.setVisibility(View.GONE);
            }
            // These lookups find the same views already held in the holder fields; the constraint
            // work below uses their ids.
            ConstraintLayout constraintLayout = itemView.findViewById(R.id.background_view);
            View leftView = itemView.findViewById(R.id.left_view);
            View title = itemView.findViewById(R.id.title);
            View rightView = itemView.findViewById(R.id.right_view);

            // Cloned from the current layout so that only the title's start and end links change
            // and every other constraint stays as inflated.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            // Check if leftView is visible and update title constraints accordingly
            if (leftView.getVisibility() == View.GONE) {
                // Clearing before connecting drops the old start link, so a recycled holder never
                // stays linked to a side view that is now GONE.
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.START);
                constraintSet.connect(R.id.title, ConstraintSet.START, R.id.left_view, ConstraintSet.END);
            }

            // Check if rightView is visible and update title constraints accordingly
            if (rightView.getVisibility() == View.GONE) {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            } else {
                constraintSet.clear(R.id.title, ConstraintSet.END);
                constraintSet.connect(R.id.title, ConstraintSet.END, R.id.right_view, ConstraintSet.START);
            }

            // Writes the changed links back to the layout; without this call the set has no
            // effect.
            constraintSet.applyTo(constraintLayout);

            // A value of 0 means the section has no background resource of its own. The captured
            // default is then restored, so a recycled holder drops the previous row's custom
            // background.
            if (section.getBackground() != 0) {
                background_view.setBackgroundResource(section.getBackground());
            } else {
                background_view.setBackground(defaultBackground);
            }

            // POST_NOTIFICATIONS is a runtime permission only from API 33. The dialog is shown
            // at most once per adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPromptShown) {
                // The flag is set only when notifications are off, so while they stay on every
                // later bind repeats this check.
                if (!NotificationManagerCompat.from(parentFragment.requireContext()).areNotificationsEnabled()) {
                    notificationPromptShown = true;
                    Tools.showRequestPermissionDialog(parentFragment.getContext(), false, Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            // The long press is consumed, so no SOFT action follows on release. Position and count
            // are passed as they were at bind time.
            itemView.setOnLongClickListener(view -> {
                // Rows without an action still consume the long press, since true is returned
                // either way.
                if (section.getAction() != null) {
                    section.getAction().action(
                            IAction.TouchType.LONG,
                            section,
                            sliding,
                            itemView,
                            position,
                            getItemCount()
                    );
                }
                return true;
            });

            // A tap sends SOFT with the same arguments; with no action set, nothing happens.
            itemView.setOnClickListener(view -> {
                if (section.getAction() != null) {
                    section.getAction().action(
                            IAction.TouchType.SOFT,
                            section,
                            sliding,
                            itemView,
                            position,
                            getItemCount()
                    );
                }
            });

        }

    }
}
