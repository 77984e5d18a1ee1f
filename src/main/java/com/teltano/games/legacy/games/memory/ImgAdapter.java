/*
 * Builds the cells of the memory grid, one new ImageView per card, sized by dividing the usable
 * area into nbRows by nbCols cells. Each view first shows the shared card back.
 * FlipAnimation.halfFlipCardEnd then receives either the card's resource id or, when that id is 0,
 * its image name. A resource flag read once in the constructor switches between full rectangular
 * cells and smaller padded square cells with a button background.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.FlipAnimation;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class ImgAdapter extends BaseAdapter {
    private static final String TAG = "Memory-ImgAdapter";

    private ArrayList<Card> cards;
    private Context context;
    private int nbRows;
    private ImageLoader imageLoader;
    private int cellWidth;
    private int cellHeight;
    private boolean hasSquareImagesWithoutBackground;

    /**
     * The totals are the area left for cards, and integer division truncates: 1000 px over 3
     * columns gives cells 333 px wide. nbRows and nbCols must not be zero.
     */
    public ImgAdapter(Context c, ArrayList<Card> cards, int totalWidth, int totalHeight, int nbRows, int nbCols,
                      ImageLoader imageLoader) {
        this.context = c;
        this.cards = cards;
        this.nbRows = nbRows;
        this.imageLoader = imageLoader;
        cellWidth = totalWidth / nbCols;
        cellHeight = totalHeight / nbRows;
        this.hasSquareImagesWithoutBackground = Tools.isResourceTrue(c, R.string.memory_has_square_images_without_background);
    }

    public int getCount() {
        return cards.size();
    }

    public Object getItem(int position) {
        return cards.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell cards apart.
        return 0;
    }

    /**
     * convertView is ignored and a new ImageView is built on every call, so a recycled view never
     * carries another card's image or size.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        AbsListView.LayoutParams param;
        int resize = 0;
        ImageView imageView;
        imageView = new ImageView(context);
        // These generic params are replaced further down by AbsListView params sized for the grid
        // cell.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        if (this.hasSquareImagesWithoutBackground) {
            imageView.setPadding(15, 0, 15, 0);
            int cellSize = Math.min(cellWidth, cellHeight);
            // The square side is the smaller cell dimension minus 10 px for each gap between rows.
            // For example, a 300x250 cell with 3 rows gives 250 - 20 = 230.
            resize = (cellSize - ((nbRows-1)*10));
            param = new AbsListView.LayoutParams(resize, resize);
        } else {
            param = new AbsListView.LayoutParams(cellWidth, cellHeight);
        }

        imageView.setLayoutParams(param);

        if (this.hasSquareImagesWithoutBackground) {
            imageView.setBackgroundResource(R.drawable.grid_controller_button);
        }

        Card curCard = cards.get(position);
        imageView.setImageResource(Card.getImageBack());
        // An image id of 0 means the card is identified by its image name instead.
        if (curCard.getImageId() != 0) {
            FlipAnimation.halfFlipCardEnd(
                    imageView,
                    imageLoader, curCard.getImageId());
        } else {
            FlipAnimation.halfFlipCardEnd(imageView, imageLoader, curCard.getImage());
        }

        return imageView;
    }
}
