package com.jalbevo.uspdhub.models;

import android.graphics.drawable.Drawable;

/**
 * One share target in the share list: its label, its icon (may be null) and its share type, one
 * of Constants.FACEBOOK to Constants.HANGOUTS.
 */
public class ShareItem {
    private String name;
    private Drawable icon;
    /**
     * Fixed when the item is made. There are no setters.
     */
    private int shareType;

    public ShareItem(String name, Drawable icon, int shareType) {
        this.name = name;
        this.icon = icon;
        this.shareType = shareType;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getShareType() {
        return shareType;
    }
}
