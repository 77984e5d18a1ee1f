/*
 * Handles a tap on a menu section and opens that section's sub-sections in a NestedFragment, but
 * only when the section has at least one sub-section. With an open sliding state on a landscape
 * tablet, the fragment replaces the side pane's container and the tapped row is highlighted;
 * otherwise it is shown on its own through show. A static list records the highlighted row so the
 * next pane tap can restore its default look before highlighting the new one. The overload without
 * a View skips the orientation check and never changes row highlighting.
 */
package com.teltano.games.presentation.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class OpenFragment<T> implements IAction<T> {
    private static final String TAG = OpenFragment.class.getSimpleName();
    private final FragmentManager fragmentManager;
    private final MenuViewModel menuViewModel;

    private final SlidingPaneLayout slidingPaneLayout;

    private final Context context;

    /**
     * Static, so it is shared by every OpenFragment instance: a tap handled by one instance
     * restores the row highlighted by another. After each pane tap it holds exactly one record.
     */
    private static final List<PersistenceItemClick> persistenceItemClicks = new ArrayList<>();

    public OpenFragment(
        FragmentManager fragmentManager,
        MenuViewModel menuViewModel,
        SlidingPaneLayout slidingPaneLayout, Context context) {
        this.fragmentManager = fragmentManager;
        this.menuViewModel = menuViewModel;
        this.slidingPaneLayout = slidingPaneLayout;
        this.context = context;
    }

    @Override
    public void action(TouchType touchType, T t, Sliding sliding, View v, int position, int itemCount) {
        // The cast throws ClassCastException if the item passed in is not a Section.
        final Section section = (Section) t;
        // Sections without sub-sections are ignored, so tapping a leaf does nothing here.
        if (section.getSubSections().size() > 0) {
            // Both conditions must hold for the side pane: a phone, or a tablet held in portrait,
            // gets the standalone fragment even when the sliding state is open.
            if (sliding.getState() && isTabletInLandscape(context)) {
                // The old row must be restored before the list is cleared; clearing first would
                // lose its View and leave it looking pressed.
                removeAllFocus();
                persistenceItemClicks.clear();
                persistenceItemClicks.add(new PersistenceItemClick(v, position, itemCount));
                setFocus(v, position, itemCount);
                slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
            } else {
                basicOpen(fragmentManager, menuViewModel, section, sliding);
            }
        }
    }

    @Override
    public void action(TouchType touchType, T t, Sliding sliding) {
        final Section section = (Section) t;
        if (section.getSubSections().size() > 0) {
            // Unlike the other overload, this one does not check orientation and leaves row
            // highlighting untouched.
            if (sliding.getState()) {
                slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
            } else {
                basicOpen(fragmentManager, menuViewModel, section, sliding);
            }
        }
    }

    private void setFocus(View v, int position, int itemCount) {
        Log.e(TAG, "setFocus");
        final TextView title = v.findViewById(R.id.title);
        title.setTextColor(context.getResources().getColor(R.color.white));
        // The pressed drawable depends on where the row sits so its corners match the list. With
        // itemCount 3: position 0 gets the first-row drawable, 2 the last-row one, and 1 the plain
        // one. A lone row uses the plain one. removeAllFocus mirrors these branches with the
        // default drawables.
        if (itemCount == 1) {
            v.setBackgroundResource(R.drawable.pressed_background_settings_item);
        } else {
            if (position == 0) {
                v.setBackgroundResource(R.drawable.pressed_first_background_settings_item);
            } else if (position == itemCount - 1) {
                v.setBackgroundResource(R.drawable.pressed_last_background_settings_item);
            } else {
                v.setBackgroundResource(R.drawable.pressed_background_settings_item);
            }
        }
    }

    /**
     * En utilisant la liste des items cliqués, on remet le fond par défaut.
     */
    private void removeAllFocus() {
        // Each record carries the position and count captured at tap time, so the same first, last
        // or middle drawable is chosen as when the row was highlighted.
        for (PersistenceItemClick persistenceItemClick : persistenceItemClicks) {
            final StimartTextView stimartTextView = persistenceItemClick.getItem()
                .findViewById(R.id.title);
            stimartTextView.setTextColor(context.getResources().getColor(R.color.black));
            if (persistenceItemClick.getItemCount() == 1) {
                persistenceItemClick.getItem()
                    .setBackgroundResource(R.drawable.default_background_settings_item);
            } else {
                if (persistenceItemClick.getPosition() == 0) {
                    persistenceItemClick.getItem()
                        .setBackgroundResource(R.drawable
                            .default_first_background_settings_item);
                } else if (persistenceItemClick.getPosition()
                    == persistenceItemClick.getItemCount() - 1) {
                    persistenceItemClick.getItem()
                        .setBackgroundResource(R.drawable
                            .default_last_background_settings_item);
                } else {
                    persistenceItemClick.getItem()
                        .setBackgroundResource(R.drawable.default_background_settings_item);
                }
            }
        }
    }

    /**
     * Ouverture du menu de sélection latéral.
     *
     * @param slidingPaneLayout widget de sélection.
     * @param fragmentManager   fragment.
     * @param menuViewModel     vue du menu.
     * @param section           section.
     * @param sliding           type de création.
     */
    private void slidingOpen(
        SlidingPaneLayout slidingPaneLayout,
        FragmentManager fragmentManager,
        MenuViewModel menuViewModel,
        Section section,
        Sliding sliding
    ) {
        Log.e(TAG, "slidingOpen");
        final NestedFragment nestedFragment = NestedFragment.newInstance();
        nestedFragment.setData(
            section.getTitle(),
            null,
            section.getSubSections(),
            menuViewModel,
            sliding
        );
        // Replacing the container's content means a second section tap swaps the pane's fragment
        // instead of stacking a new one.
        final FragmentTransaction fragmentTransaction
            = fragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.nested_fragment_container, nestedFragment);

        // The fade is used only when switching sections while the pane is already showing. The
        // first opening commits with no transition and then slides the pane open.
        if (slidingPaneLayout.isOpen()) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        fragmentTransaction.commit();
        // commit only schedules the transaction, so the pane starts opening while the fragment is
        // still being attached.
        slidingPaneLayout.open();
    }

    /**
     * Ouverture du menu de sélection en fenêtre.
     *
     * @param fragmentManager fragment.
     * @param menuViewModel   vue du menu.
     * @param section         section.
     * @param sliding         type de création.
     */
    private void basicOpen(
        FragmentManager fragmentManager,
        MenuViewModel menuViewModel,
        Section section,
        Sliding sliding
    ) {
        final NestedFragment nestedFragment = NestedFragment.newInstance();
        nestedFragment.setData(
            section.getTitle(),
            null,
            section.getSubSections(),
            menuViewModel,
            sliding
        );
        // Instead of being placed in a layout container, the fragment is shown under the tag
        // "NestedFragment".
        nestedFragment.show(fragmentManager, "NestedFragment");
    }

    /**
     * Vérifie si l'application est lancée sur une tablette en mode paysage.
     *
     * @param context contexte de l'application.
     * @return vrai ou faux.
     */
    private static boolean isTabletInLandscape(Context context) {
        final Configuration configuration = context.getResources()
            .getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so orientation is checked
        // separately. A device with a 700dp smallest width returns true in landscape and false in
        // portrait.
        return configuration.smallestScreenWidthDp >= 600 // Tablette
            && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE; // Mode Paysage
    }
}
