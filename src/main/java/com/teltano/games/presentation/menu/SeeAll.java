package com.teltano.games.presentation.menu;

import com.teltano.games.legacy.common.utils.IAction;

/**
 * The "see all" link in the header of a section: its text, text size, the action it runs and
 * whether it is hidden.
 */
public class SeeAll {

    private final String title;
    private final TextSizeComposer textSize;
    private final IAction action;
    private final boolean hide;

    public SeeAll(String title, TextSizeComposer textSize, IAction action, boolean hide) {
        this.title = title;
        this.textSize = textSize;
        this.action = action;
        this.hide = hide;
    }

    public String getTitle() {
        return title;
    }

    public TextSizeComposer getTextSize() {
        return textSize;
    }

    public IAction getAction() {
        return action;
    }

    public boolean isHide() {
        return hide;
    }
}
