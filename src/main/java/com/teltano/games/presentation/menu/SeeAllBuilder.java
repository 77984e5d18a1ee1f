/*
 * Holds the title, text size and action of a section's see-all link, plus an optional hidden flag.
 * build() passes all four to a new SeeAll in one call.
 */
package com.teltano.games.presentation.menu;

import com.teltano.games.legacy.common.utils.IAction;

/**
 * Builds a SeeAll link; it is shown unless hide(true) is called.
 */
public class SeeAllBuilder {

    private final String title;
    private final TextSizeComposer textSize;
    private final IAction action;
    /**
     * Starts false, so the link is visible by default; the last hide call before build wins.
     */
    private boolean hide;

    public SeeAllBuilder(String title, TextSizeComposer textSize, IAction action) {
        this.title = title;
        this.textSize = textSize;
        this.action = action;
    }

    public static SeeAllBuilder create(String title, TextSizeComposer textSize, IAction action) {
        return new SeeAllBuilder(title, textSize, action);
    }

    /**
     * Returns this, so calls chain: create(...).hide(true).build().
     */
    public SeeAllBuilder hide(boolean hide) {
        this.hide = hide;
        return this;
    }

    public SeeAll build() {
        return new SeeAll(title, textSize, action, hide);
    }
}
