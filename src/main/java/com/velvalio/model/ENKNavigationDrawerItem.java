/*
 * Immutable entry for a navigation drawer: its text, a divider flag and its position, all fixed in
 * the constructor.
 */
package com.velvalio.model;

public class ENKNavigationDrawerItem {
    private final String text;
    private final boolean divider;
    private final int position;

    public ENKNavigationDrawerItem(final String text, final boolean divider, final int position) {
        this.text = text;
        this.divider = divider;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public boolean isDivider() {
        return divider;
    }

    public int getPosition() {
        return position;
    }
}
