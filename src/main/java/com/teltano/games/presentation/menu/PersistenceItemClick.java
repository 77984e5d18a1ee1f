package com.teltano.games.presentation.menu;

import android.view.View;

/**
 * A settings row that was highlighted when it was tapped: its view, its position and the number
 * of rows of its list (the shape of its background depends on both).
 */
public class PersistenceItemClick {

    private final View item;
    private final int position;
    private final int itemCount;

    public PersistenceItemClick(View item, int position, int itemCount) {
        this.item = item;
        this.position = position;
        this.itemCount = itemCount;
    }

    public View getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public int getItemCount() {
        return itemCount;
    }
}
