package com.teltano.games.presentation.menu;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.List;

import utils.LinearManagerUtils;

/**
 * Builds the views of the sections of a menu page. Each section becomes a RecyclerView tagged with
 * the section's tag (so that ComposerController can hide, show and refill it) whose DefaultAdapter
 * shows the section's header and its items; the items are laid out after the section adapter's
 * TypeOfRecycler.
 */
public class SectionFactory extends LinearManagerUtils {

    private static final String TAG = SectionFactory.class.getSimpleName();

    private SectionFactory() {
    }

    /**
     * Adds one view per section to the section container of bodyView (R.id.recycler_view_container:
     * the plain container or the list pane of the sliding layout). A hidden section is added too,
     * gone, so that it can be shown later. Each section adapter gets its section before its list
     * is laid out.
     */
    public static void createSection(View rootView, LayoutInflater inflater, View bodyView, List<Section> sections,
                                     MenuViewModel menuViewModel, Sliding sliding) {
        ViewGroup container = bodyView.findViewById(R.id.recycler_view_container);
        if (container == null) {
            container = rootView.findViewById(R.id.recycler_view_container);
        }
        if (container == null) {
            Log.e(TAG, "no section container in " + bodyView);
            return;
        }
        Context context = inflater.getContext();
        for (Section section : sections) {
            DataAdapter adapter = section.getAdapter();
            if (adapter != null) {
                adapter.setData(section, menuViewModel, sliding);
            }

            RecyclerView sectionView = new RecyclerView(context);
            sectionView.setId(View.generateViewId());
            sectionView.setTag(section.getTag());
            sectionView.setNestedScrollingEnabled(false);
            sectionView.setLayoutManager(new LinearLayoutManager(context));
            sectionView.setAdapter(new DefaultAdapter(section, menuViewModel, sliding));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(context, section.getMarginLeft()), dp(context, section.getMarginTop()),
                    dp(context, section.getMarginRight()), dp(context, section.getMarginBottom()));
            if (section.getBackground() != 0) {
                sectionView.setBackgroundResource(section.getBackground());
            }
            sectionView.setVisibility(section.isHide() ? View.GONE : View.VISIBLE);
            container.addView(sectionView, params);
        }
    }

    /** A new layout manager for the given layout (a RecyclerView cannot share one). */
    public static RecyclerView.LayoutManager layoutManager(TypeOfRecycler type, Context context) {
        SectionFactory managers = new SectionFactory();
        if (type == null) {
            return managers.verticalRecycler(context);
        }
        switch (type) {
            case VERTICAL:
                return managers.verticalRecycler(context);
            case GRID:
                return managers.gridRecycler(context);
            case GRID_VERTICAL:
                return managers.gridVerticalRecycler(context);
            case GRID_FREEMIUM:
                return managers.gridFreemiumRecycler(context);
            case FLEX:
                return managers.flexRecycler(context);
            case FLEX_COLUMN:
                return managers.flexColumnRecycler(context);
            case CENTER:
                return managers.centerRecycler(context);
            case HORIZONTAL:
            default:
                return managers.horizontalRecycler(context);
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
