/*
 * Lists a player's games in a RecyclerView, most played first, each row with a title, an icon and
 * a play count. The constructor sorts a private copy of the given pairs by descending count. Each
 * row is bound by building resource names from the lower-cased mnemonic and looking them up at
 * bind time, with fallbacks when a resource does not exist.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;

import java.util.ArrayList;

/**
 * Games of a player with how many times each was played, most played first. Each pair holds the
 * game mnemonic and its number of plays.
 */
public class FavoriteGamesAdapter extends RecyclerView.Adapter<FavoriteGamesAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Pair<String, Integer>> games;

    public FavoriteGamesAdapter(Context context, ArrayList<Pair<String, Integer>> games) {
        this.context = context;
        // The copy keeps the sort from reordering the caller's list. List.sort is stable, so games
        // with equal counts keep their input order; for example (a,3), (b,7), (c,3) becomes b, a,
        // c.
        this.games = new ArrayList<>(games);
        this.games.sort((a, b) -> Integer.compare(b.second, a.second));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_games_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pair<String, Integer> game = games.get(position);
        // Lower-casing makes a mnemonic such as "ABC" look up "title_game_abc" and "icon_abc".
        String mnemonic = game.first.toLowerCase();
        int titleId = context.getResources().getIdentifier("title_game_" + mnemonic, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists; the title then falls back to
        // the mnemonic as given, in its original case.
        holder.title.setText(titleId != 0 ? context.getString(titleId) : game.first);
        int iconId = context.getResources().getIdentifier("icon_" + mnemonic, "drawable", context.getPackageName());
        if (iconId != 0) {
            holder.icon.setImageResource(iconId);
        } else {
            // The image is cleared because holders are reused, and otherwise a recycled row would
            // keep the icon of the game it showed before.
            holder.icon.setImageDrawable(null);
        }
        // The count picks the plural form and also fills the string's placeholder, so 1 play and 5
        // plays get their own wording.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.stats_nb_plays, game.second, game.second));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.favorite_game_icon);
            title = itemView.findViewById(R.id.favorite_game_title);
            count = itemView.findViewById(R.id.favorite_game_count);
        }
    }
}
