/*
 * Binds one row per result of a game: date, an optional person, level, points and duration.
 * refreshListResults swaps the result list and the game together, since the game decides which
 * columns show. Whether the person columns appear depends only on each result having a person
 * name. The level and duration texts are produced by the two helpers below.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.ResultElement;

import java.util.List;
import java.util.Locale;

/**
 * Results of one game, newest as given: date, player (when the list holds several players),
 * level, points and duration. Break-time results have neither level nor points.
 */
public class ScoreListAdapter extends RecyclerView.Adapter<ScoreListAdapter.ViewHolder> {

    private final Context context;
    private List<ResultElement> results;
    private Game game;

    public ScoreListAdapter(Context context, List<ResultElement> results, Game game) {
        this.context = context;
        this.results = results;
        this.game = game;
    }

    /**
     * Replaces both values, then redraws every row.
     */
    public void refreshListResults(List<ResultElement> results, Game game) {
        this.results = results;
        this.game = game;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.score_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResultElement result = results.get(position);
        holder.date.setText(result.getDate());

        // A null name hides both the name and the avatar, which suits lists of a single player.
        if (result.getPersonName() != null) {
            holder.personName.setVisibility(View.VISIBLE);
            holder.personName.setText(result.getPersonName());
            // A missing icon name or an unknown drawable both give 0, so the row shows the default
            // avatar.
            int iconId = result.getIconResName() != null
                    ? context.getResources().getIdentifier(result.getIconResName(), "drawable", context.getPackageName()) : 0;
            holder.personIcon.setVisibility(View.VISIBLE);
            holder.personIcon.setImageResource(iconId != 0 ? iconId : R.drawable.avatar_default);
        } else {
            holder.personName.setVisibility(View.GONE);
            holder.personIcon.setVisibility(View.GONE);
        }

        // Only the BREAK_TIME constant hides the level and points. Their texts are still set, so a
        // recycled row never shows stale values.
        boolean breakTime = game == Game.BREAK_TIME;
        holder.level.setVisibility(breakTime ? View.GONE : View.VISIBLE);
        holder.points.setVisibility(breakTime ? View.GONE : View.VISIBLE);
        holder.level.setText(levelText(result.getLevel()));
        holder.points.setText(String.valueOf(result.getNbPoints()));
        holder.duration.setText(formatDuration(result.getDuration()));
    }

    /**
     * Levels 1, 2 and 3 map to the easy, medium and hard strings; any other value, such as 0,
     * shows "-".
     */
    private String levelText(int level) {
        switch (level) {
            case 1:
                return context.getString(R.string.easy);
            case 2:
                return context.getString(R.string.medium);
            case 3:
                return context.getString(R.string.hard);
            default:
                return "-";
        }
    }

    /** Milliseconds as "m:ss", e.g. 83000 gives "1:23". */
    static String formatDuration(int durationMs) {
        // Integer division drops the milliseconds: 83999 gives 83 seconds, so "1:23". Negative
        // values show "0:00", and minutes are not capped, so 3600000 gives "60:00".
        int seconds = Math.max(0, durationMs / 1000);
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return results == null ? 0 : results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final ImageView personIcon;
        final TextView personName;
        final TextView level;
        final TextView points;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.score_item_date);
            personIcon = itemView.findViewById(R.id.score_item_person_icon);
            personName = itemView.findViewById(R.id.score_item_person_name);
            level = itemView.findViewById(R.id.score_item_level);
            points = itemView.findViewById(R.id.score_item_points);
            duration = itemView.findViewById(R.id.score_item_duration);
        }
    }
}
