/*
 * Feeds a RecyclerView with one tile per item of a section's custom data, each item turned into a
 * string. setData replaces that list and redraws everything; onBindViewHolder hands the string at
 * a position to GameViewHolder.bind, which finds the resources by name and sets the tap and
 * long-press handlers. Only the three-argument setData sets the action; the one-argument form
 * replaces the games but keeps any action set before, so tiles ignore touches until the first form
 * has run.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Game tiles of a menu section: the section's custom data holds game mnemonics; each tile shows
 * the game's icon (drawable icon_&lt;mnemo&gt;) and title (string title_game_&lt;mnemo&gt;). A tap or a long
 * press runs the section's action (openGame) with the mnemonic. In a vertical list or a two-column
 * grid the tiles take the whole width.
 */
public class GamesAdapter<T> extends RecyclerView.Adapter<GamesAdapter<T>.GameViewHolder> implements DataAdapter<T> {

    private final Context context;
    private final Fragment parentFragment;
    private final TypeOfRecycler typeOfRecycler;
    /**
     * Replaced by a new list on each setData, never changed in place.
     */
    private List<String> games = new ArrayList<>();
    /**
     * Null until the three-argument setData runs; the tile handlers check it on each touch.
     */
    private IAction action;

    public GamesAdapter(Context context, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.context = context;
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @Override
    public void setData(Section section, MenuViewModel menuViewModel, Sliding sliding) {
        action = section.getAction();
        setGames(section.getCustomData());
    }

    @Override
    public void setData(Section section) {
        setGames(section.getCustomData());
    }

    /**
     * Takes a raw List, so each element is turned into text with String.valueOf (a null element
     * becomes "null"); a null list leaves no tiles.
     */
    private void setGames(List data) {
        games = new ArrayList<>();
        if (data != null) {
            for (Object game : data) {
                games.add(String.valueOf(game));
            }
        }
        // The whole list is redrawn because old and new lists are not compared.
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

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the view layout params, which the next
        // lines may widen.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_game_tile, parent, false);
        if (typeOfRecycler == TypeOfRecycler.VERTICAL || typeOfRecycler == TypeOfRecycler.GRID_FREEMIUM) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        holder.bind(games.get(position));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;

        GameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_tile_icon);
            title = itemView.findViewById(R.id.game_tile_title);
        }

        void bind(String mnemo) {
            // Lower-cased with the default locale to match resource names, so "CARS" looks up
            // icon_cars and title_game_cars.
            String name = mnemo.toLowerCase();
            int iconId = context.getResources().getIdentifier("icon_" + name, "drawable", context.getPackageName());
            int titleId = context.getResources().getIdentifier("title_game_" + name, "string", context.getPackageName());
            icon.setImageResource(iconId);
            // getIdentifier returns 0 for a missing resource; the title then falls back to the
            // mnemonic as given.
            title.setText(titleId != 0 ? context.getString(titleId) : mnemo);
            // The content description is the title shown, so accessibility reads the same name.
            itemView.setContentDescription(title.getText());

            // Handlers are set again on each bind because holders are reused for other games;
            // action is read at touch time, so a later setData takes effect.
            itemView.setOnClickListener(v -> {
                if (action != null) {
                    action.action(IAction.TouchType.SOFT, mnemo, v);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (action != null) {
                    action.action(IAction.TouchType.LONG, mnemo, v);
                }
                // Returning true consumes the long press so no tap follows it.
                return true;
            });
        }
    }
}
