/*
 * Drives the statistics side list, where rows are tab names and a single selected position is
 * highlighted. The adapter keeps the caller's list itself rather than a copy, and setData swaps it
 * for another. Selection is an index that starts at 0 and is changed only through selectItem,
 * which refreshes just the rows whose highlight changes. A row click is reported as an adapter
 * position to the one registered listener.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;

import java.util.ArrayList;

/**
 * Side list of the statistics screen: one row per tab (the general statistics, then each game and
 * break-time category, as lower-case names). A row shows the icon "icon_&lt;tab&gt;" and the title
 * "title_game_&lt;tab&gt;"; the selected row is highlighted.
 */
public class ScoreGameListAdapter extends RecyclerView.Adapter<ScoreGameListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private ArrayList<String> tabs;
    /**
     * Row 0 is highlighted until selectItem is called.
     */
    private int selectedPosition = 0;
    private OnItemClickListener onItemClickListener;

    public ScoreGameListAdapter(Context context, ArrayList<String> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    /**
     * Both the old and the new row are rebound: the old one to drop its highlight, the new one to
     * gain it. Selecting the row already selected just rebinds it twice.
     */
    public void selectItem(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /**
     * The whole list is redrawn, but selectedPosition is kept, so the same index stays highlighted
     * in the new data.
     */
    public void setData(ArrayList<String> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.score_game_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tab = tabs.get(position);
        // The tab name is used exactly as stored, so it must already match the lower-case resource
        // names.
        int titleId = context.getResources().getIdentifier("title_game_" + tab, "string", context.getPackageName());
        holder.title.setText(titleId != 0 ? context.getString(titleId) : tab);
        int iconId = context.getResources().getIdentifier("icon_" + tab, "drawable", context.getPackageName());
        if (iconId != 0) {
            holder.icon.setImageResource(iconId);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay lined up with rows
            // that have an icon.
            holder.icon.setVisibility(View.INVISIBLE);
        }
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        // A colour of 0 is fully transparent, which removes the highlight from a recycled row that
        // was selected before.
        holder.itemView.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.score_list_selected) : 0);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens rather than captured at bind time,
            // because rows can move afterwards. NO_POSITION means the holder is no longer bound,
            // so the click is dropped, as it is when no listener is set.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return tabs == null ? 0 : tabs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.score_game_icon);
            title = itemView.findViewById(R.id.score_game_title);
        }
    }
}
