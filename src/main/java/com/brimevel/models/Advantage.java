package com.brimevel.models;

/** One advantage of the subscription offer: its text, its icon, and whether it is for professionals. */
public class Advantage {

    private final int isProBoolRes;
    private final int iconDrawableRes;
    private final int textStringRes;

    /** Resource ids: a bool (0 = none, not for professionals only), a drawable and a string. */
    public Advantage(int isProBoolRes, int iconDrawableRes, int textStringRes) {
        this.isProBoolRes = isProBoolRes;
        this.iconDrawableRes = iconDrawableRes;
        this.textStringRes = textStringRes;
    }

    public int getIsProBoolRes() {
        return isProBoolRes;
    }

    public int getIconDrawableRes() {
        return iconDrawableRes;
    }

    public int getTextStringRes() {
        return textStringRes;
    }
}
