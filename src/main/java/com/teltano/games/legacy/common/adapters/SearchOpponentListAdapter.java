/*
 * Shows one list row per opponent player, with the pseudo, a house icon tinted in the current
 * game's color for intern players, and a check mark on the selected row. setSelection and
 * setOpponent write the selected player and index, and getView reads both when rows are drawn.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Player;

public class SearchOpponentListAdapter extends ArrayAdapter {

    private static String TAG = "SearchOpponentListAdapter";



    /**
     * getCount and getView read this array rather than the pseudo list given to the superclass.
     */
    private Player[] players;
    private Player opponentSelected;
    private int opponentSelectedIndex;


    public SearchOpponentListAdapter(Context context, Player[] players) {
        super(context, R.layout.row_search_opponent_list, Player.getPlayersPseudos(players));
        this.players = players;
    }

    /**
     * Toggles the selection: -1, or an index whose player has the selected server id, clears the
     * player, and any other index selects players[index]. The index is always stored, so tapping
     * row 2 twice selects it and then clears it.
     */
    public void setSelection(int index) {
        Player opponently = null;

        if (index!=-1 && (opponentSelected == null || opponentSelected.getServerId() != players[index].getServerId())) {
            opponently = players[index];
        }

        opponentSelected = opponently;
        opponentSelectedIndex = index;
    }

    /**
     * Leaves the stored index as it was, so the check mark shows only if that index matches a row.
     */
    public void setOpponent(Player opponently) {

        this.opponentSelected = opponently;
    }

    public Player getOpponentSelected() {
        return opponentSelected;
    }


    public void updateData(Player[] playersa) {
        players = playersa;
    }

    @Override
    public int getCount() {
        return players.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        ViewHolderItem viewHolder;

        // Inflates a fresh row and caches its child views in a tag holder, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // cache view fields into the holder
            viewHolder = new ViewHolderItem();
            view = inflater.inflate(R.layout.row_search_opponent_list, parent, false);

            viewHolder.labelTv = (TextView) view.findViewById(R.id.labelTv);

            viewHolder.iconIv = (ImageView) view.findViewById(R.id.iconIv);
            viewHolder.internHouse = (ImageView) view.findViewById(R.id.houseIm);

            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolderItem) view.getTag();
        }

        Player player = players[position];
        String label = player != null ? player.getPseudo() : null;

        viewHolder.labelTv.setText(label);


        if (players[position].isIntern()){
            // mutate() keeps the color filter from spreading to other views that share this
            // drawable.
            viewHolder.internHouse.getBackground().mutate()
                    .setColorFilter(getContext().getResources().getColor(Game.currentGame.colorGameBackgroundId),
                    PorterDuff.Mode.SRC_ATOP);
            viewHolder.internHouse.setVisibility(View.VISIBLE);

        }else{
            viewHolder.internHouse.setVisibility(View.GONE);
        }
        if (opponentSelected != null && opponentSelectedIndex == position) {
            viewHolder.iconIv.setImageResource(R.drawable.right_answer);
        } else {
            // Resource 0 clears the icon, so a recycled row loses a stale check mark.
            viewHolder.iconIv.setImageResource(0);
        }

        return view;
    }

    private static class ViewHolderItem {
        private TextView labelTv;
        private ImageView iconIv;
        private ImageView internHouse;
    }
}
