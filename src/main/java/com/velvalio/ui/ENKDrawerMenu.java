/*
 * Builds a navigation drawer by appending views to a LinearLayout in call order: section headers,
 * clickable items, and a divider after any item flagged as one. Items are recorded with their
 * views so setSelection can mark the one whose position matches, and a click reports the item's
 * position to the callback.
 */
package com.velvalio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.velvalio.interfaces.NavigationDrawerCallback;
import com.velvalio.model.ENKNavigationDrawerItem;
import com.velvalio.model.ENKNavigationDrawerItemView;

import java.util.ArrayList;
import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKDrawerMenu {
  private final LayoutInflater layoutInflater;
  private final LinearLayout parentView;
  private final NavigationDrawerCallback navDrawerCallback;
  /**
   * Holds only items, not sections or dividers, so setSelection never touches those.
   */
  private final List<ENKNavigationDrawerItemView> items = new ArrayList<>();
  private final Context context;

  public ENKDrawerMenu(LinearLayout parentView, NavigationDrawerCallback navDrawerCallback) {
    this.context = parentView.getContext();
    this.layoutInflater = LayoutInflater.from(context);
    this.parentView = parentView;
    this.navDrawerCallback = navDrawerCallback;
  }

  public void addSection(String text, @DrawableRes int rightDrawableRes) {
    TextView sectionView = (TextView) layoutInflater.inflate(R.layout.drawer_menu_section_layout, parentView, false);
    sectionView.setText(text);

    // A resource id of 0 means no icon; otherwise the drawable goes on the right edge.
    if (rightDrawableRes != 0) {
      sectionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawableRes, 0);
    }

    parentView.addView(sectionView);
  }

  public void addItem(final ENKNavigationDrawerItem item) {
    TextView itemView = (TextView) layoutInflater.inflate(R.layout.drawer_menu_item_layout, parentView, false);
    itemView.setText(item.getText());
    // The callback may be null, in which case clicks do nothing.
    itemView.setOnClickListener(v -> {
      if (navDrawerCallback != null) {
        navDrawerCallback.onItemClick(item.getPosition());
      }
    });

    addItem(item, itemView);
  }

  /**
   * Lets callers supply their own item view; no click listener is attached here, so the caller
   * must add one if needed.
   */
  public void addItem(ENKNavigationDrawerItem item, View itemView) {
    parentView.addView(itemView);
    items.add(new ENKNavigationDrawerItemView(itemView, item));

    // The divider is added after the item view, so it appears below that item.
    if (item.isDivider()) {
      View view = new View(context);
      view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.drawer_menu_item_divider_height)));
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_menu_item_divider_color));
      parentView.addView(view);
    }
  }

  /**
   * Every item is updated: matching positions are selected and all others cleared, so an unknown
   * position clears the selection and duplicate positions are all selected.
   */
  public void setSelection(int position) {
    for (ENKNavigationDrawerItemView item : items) {
      item.getView().setSelected(item.getItem().getPosition() == position);
    }
  }
}
