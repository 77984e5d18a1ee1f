/*
 * Shows one menu section as a single RecyclerView row. The section is fixed at construction, and
 * getSection and getSectionAdapter let callers reach it through the adapter. Each bind rebuilds
 * the divider, the header texts and the see-all listener. The nested adapter and its layout
 * manager are replaced only when the section's adapter differs from the one already attached.
 */
package com.teltano.games.presentation.menu;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

/**
 * Adapter of the view of one menu section: a single item holding the section's header (top
 * divider, title, subtitle, "see all" link) and the list of its items, shown by the section's own
 * adapter. SectionFactory sets it on the RecyclerView tagged with the section's tag, where
 * ComposerController finds the section's adapter again.
 */
public class DefaultAdapter extends RecyclerView.Adapter<DefaultAdapter.SectionViewHolder> {

    private final Section section;
    private final MenuViewModel menuViewModel;
    private final Sliding sliding;

    public DefaultAdapter(Section section, MenuViewModel menuViewModel, Sliding sliding) {
        this.section = section;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }

    /** The adapter of the section's items; null for a section without items. */
    public DataAdapter getSectionAdapter() {
        return section.getAdapter();
    }

    public Section getSection() {
        return section;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_section_view, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        holder.bind(section);
    }

    @Override
    public int getItemCount() {
        // Always one row: the section's own items live in the nested list, not in this adapter.
        return 1;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout topDivider;
        private final View header;
        private final TextView title;
        private final TextView subTitle;
        private final TextView seeAll;
        private final RecyclerView items;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.section_top_divider);
            header = itemView.findViewById(R.id.section_header);
            title = itemView.findViewById(R.id.section_title);
            subTitle = itemView.findViewById(R.id.section_subtitle);
            seeAll = itemView.findViewById(R.id.section_see_all);
            items = itemView.findViewById(R.id.section_items);
            // The nested list does not take part in nested scrolling, so the outer scrolling view
            // keeps handling the scroll gestures.
            items.setNestedScrollingEnabled(false);
        }

        void bind(Section section) {
            // top divider: the section gives a plain View, drawn here as a thin line
            topDivider.removeAllViews();
            View divider = section.getTopDivider();
            if (divider != null) {
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise; this detaches it from an earlier holder.
                if (divider.getParent() != null) {
                    ((ViewGroup) divider.getParent()).removeView(divider);
                }
                divider.setBackgroundResource(R.color.menu_divider);
                topDivider.addView(divider, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        itemView.getResources().getDimensionPixelSize(R.dimen.menu_divider_height)));
                topDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
            }

            // The length check works on the CharSequence, so a styled title counts like plain
            // text.
            boolean hasTitle = section.getTitle() != null && section.getTitle().length() > 0;
            title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            if (hasTitle) {
                title.setText(section.getTitle());
                TextSizeComposer size = section.getTextSize() != null ? section.getTextSize() : TextSizeComposer.DEFAULT_SIZE_TEXT;
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.getTextSize());
            }

            boolean hasSubTitle = section.getSubTitle() != null && !section.getSubTitle().isEmpty();
            subTitle.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
            if (hasSubTitle) {
                subTitle.setText(section.getSubTitle());
            }

            SeeAll link = section.getSeeAll();
            boolean hasSeeAll = link != null && !link.isHide();
            seeAll.setVisibility(hasSeeAll ? View.VISIBLE : View.GONE);
            if (hasSeeAll) {
                seeAll.setText(link.getTitle());
                // When the link gives no size, the view keeps whatever size it already had.
                if (link.getTextSize() != null) {
                    seeAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, link.getTextSize().getTextSize());
                }
                seeAll.setOnClickListener(v -> {
                    // The action is looked up at click time, and a link without one does nothing.
                    if (link.getAction() != null) {
                        link.getAction().action(IAction.TouchType.SOFT, null);
                    }
                });
            } else {
                // Cleared so that a hidden link cannot still run an earlier action.
                seeAll.setOnClickListener(null);
            }
            // The header is hidden only when title, subtitle and link are all absent; the divider
            // is handled separately above.
            header.setVisibility(hasTitle || hasSubTitle || hasSeeAll ? View.VISIBLE : View.GONE);

            DataAdapter adapter = section.getAdapter();
            // A null adapter, or a DataAdapter that is not a RecyclerView.Adapter, is treated as
            // no items.
            if (adapter instanceof RecyclerView.Adapter) {
                items.setVisibility(View.VISIBLE);
                // Rebinding with the same adapter skips this step, which keeps the nested list's
                // layout manager and avoids re-attaching its items.
                if (items.getAdapter() != adapter) {
                    items.setLayoutManager(SectionFactory.layoutManager(adapter.getRecyclerViewType(), itemView.getContext()));
                    items.setAdapter((RecyclerView.Adapter) adapter);
                }
            } else {
                // Detaching the adapter means a hidden list holds on to no items from a previous
                // bind.
                items.setAdapter(null);
                items.setVisibility(View.GONE);
            }
        }
    }
}
