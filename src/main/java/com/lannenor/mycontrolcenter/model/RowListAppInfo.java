/*
 * Holds the label, icon and package name of one app through plain getters and setters, with no
 * checks; each field stays null until its setter runs.
 */
package com.lannenor.mycontrolcenter.model;

import android.graphics.drawable.Drawable;

/** One launchable app in the favourite-apps lists. */
public class RowListAppInfo {
    private String label;
    private Drawable icon;
    private String pakageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPakageName() {
        return pakageName;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }
}
