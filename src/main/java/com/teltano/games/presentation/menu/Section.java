package com.teltano.games.presentation.menu;

import android.view.View;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a menu screen, or one row of a section: a title with its text size, an optional
 * subtitle, left and right views, bottom text and top divider, the sub-sections (rows) or the
 * custom data (items) it shows through its adapter, the action its items run, a "see all" link,
 * a background, margins and a hide flag. Built by SectionBuilder; SectionFactory turns it into
 * views.
 *
 * @param <T> the type of the items of the section
 * @param <A> the type of the adapter of the section
 */
public class Section<T, A> {

    private SectionTag tag;
    private CharSequence title;
    private TextSizeComposer textSize;
    private String subTitle;
    private View leftView;
    private View rightView;
    private String bottomText;
    private List<Section> subSections;
    private IAction action;
    private View topDivider;
    private DataAdapter adapter;
    private List customData;
    private SeeAll seeAll;
    private int background;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private boolean hide;

    /** An empty section: no title, no rows, no data. */
    public Section() {
        this.subSections = new ArrayList<>();
    }

    public Section(SectionTag tag, CharSequence title, TextSizeComposer textSize, String subTitle, View leftView, View rightView,
                   String bottomText, List<Section> subSections, IAction action, View topDivider, DataAdapter adapter,
                   List customData, SeeAll seeAll, int customBackground, int marginLeft, int marginTop, int marginRight,
                   int marginBottom, boolean hide) {
        this.tag = tag;
        this.title = title;
        this.textSize = textSize;
        this.subTitle = subTitle;
        this.leftView = leftView;
        this.rightView = rightView;
        this.bottomText = bottomText;
        this.subSections = subSections;
        this.action = action;
        this.topDivider = topDivider;
        this.adapter = adapter;
        this.customData = customData;
        this.seeAll = seeAll;
        this.background = customBackground;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.hide = hide;
    }

    public SectionTag getTag() {
        return tag;
    }

    /** The title; it may hold styles (e.g. a bold value, see utils.StringUtils.makeBold). */
    public CharSequence getTitle() {
        return title;
    }

    public TextSizeComposer getTextSize() {
        return textSize;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public String getBottomText() {
        return bottomText;
    }

    public List<Section> getSubSections() {
        return subSections;
    }

    public void setSubSections(List<Section> subSections) {
        this.subSections = subSections;
    }

    public IAction getAction() {
        return action;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    public View getTopDivider() {
        return topDivider;
    }

    public DataAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
    }

    public List getCustomData() {
        return customData;
    }

    public void setCustomData(List customData) {
        this.customData = customData;
    }

    public SeeAll getSeeAll() {
        return seeAll;
    }

    /** Drawable resource of the section's background; 0 keeps the layout's background. */
    public int getBackground() {
        return background;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
