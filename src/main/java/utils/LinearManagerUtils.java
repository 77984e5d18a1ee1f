/*
 * Gives subclasses factory methods for RecyclerView layout managers in linear, grid and flexbox
 * arrangements. Each call returns a new instance, because a layout manager can be attached to only
 * one RecyclerView at a time.
 */
package utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

public abstract class LinearManagerUtils {
    protected RecyclerView.LayoutManager verticalRecycler(Context context) {
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    protected RecyclerView.LayoutManager horizontalRecycler(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    protected RecyclerView.LayoutManager gridRecycler(Context context) {
        // Three spans in horizontal orientation means three rows that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        return gridLayoutManager;
    }

    protected RecyclerView.LayoutManager gridVerticalRecycler(Context context) {
        // Three columns that scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return gridLayoutManager;
    }

    protected RecyclerView.LayoutManager gridFreemiumRecycler(Context context) {
        // Two columns that scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return gridLayoutManager;
    }

    protected RecyclerView.LayoutManager flexRecycler(Context context) {
        FlexboxLayoutManager flexboxLayoutManager;
        flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Lays items left to right and wraps them onto a new line when the width runs out.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayoutManager;
    }

    protected RecyclerView.LayoutManager flexColumnRecycler(Context context) {
        FlexboxLayoutManager flexboxLayoutManager;
        flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Stacks items top to bottom and wraps them into a new column when the height runs out.
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayoutManager;
    }

    protected RecyclerView.LayoutManager centerRecycler(Context context) {
        FlexboxLayoutManager flexboxLayoutManager;
        flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Only centres items along the main axis; direction and wrap keep the library defaults.
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        return flexboxLayoutManager;
    }
}
