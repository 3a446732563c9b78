/*
 * Immutable pair of an Android View and the drawer item it shows, both fixed in the constructor.
 */
package com.velvalio.model;

import android.view.View;

public class ENKNavigationDrawerItemView {
    private final View view;
    private final ENKNavigationDrawerItem item;

    public ENKNavigationDrawerItemView(View view, ENKNavigationDrawerItem item) {
        this.view = view;
        this.item = item;
    }

    public View getView() {
        return view;
    }

    public ENKNavigationDrawerItem getItem() {
        return item;
    }
}
