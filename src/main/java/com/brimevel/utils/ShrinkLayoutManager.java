package com.brimevel.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear list whose rows shrink and fade as they move away from the middle of the list (the row in
 * the middle is at full size).
 */
public class ShrinkLayoutManager extends LinearLayoutManager {

    private static final float SHRINK_AMOUNT = 0.25f;
    private static final float FADE_AMOUNT = 0.5f;

    public ShrinkLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float middle = (vertical ? getHeight() : getWidth()) / 2f;
        if (middle <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float childMiddle = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = Math.min(1f, Math.abs(middle - childMiddle) / middle);
            float scale = 1f - SHRINK_AMOUNT * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(1f - FADE_AMOUNT * distance);
        }
    }
}
