/*
 * Styles an AppCompat action bar with the app background color and a custom title view inflated
 * from a layout, keeping that view so setTitle can change the text later. setTitle works only
 * after an init method ran with a non-null action bar; before that the field is null.
 */
package com.velvalio.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import nl.fenterex.versterkjeenkel.R;

public class ENKActionBar {
  private TextView actionBarTitleView;

  public ENKActionBar() {
  }

  /**
   * Same as the four-argument form without the Up button.
   */
  public void init(Context context, ActionBar actionBar, CharSequence title) {
    init(context, actionBar, title, false);
  }

  public void init(Context context, ActionBar actionBar, CharSequence title, boolean hasNavigationButton) {
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(true);
      // Hides the built-in title so only the custom view's text appears.
      actionBar.setDisplayShowTitleEnabled(false);

      if (hasNavigationButton) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.action_bar_background_color)));

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with a null root, so layout parameters from the XML root are dropped; the bar's
      // default custom view parameters apply.
      actionBarTitleView = (TextView) inflater.inflate(R.layout.action_bar_title_layout, null);
      actionBarTitleView.setText(title);
      actionBar.setCustomView(actionBarTitleView);
    }
  }

  public void initCenterTitle(Context context, ActionBar actionBar, String text){
    if (actionBar != null){
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      // Also hides the home icon so nothing sits to the left of the centered title.
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.action_bar_background_color)));

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      actionBarTitleView = (TextView) inflater.inflate(R.layout.action_bar_title_layout, null);
      actionBarTitleView.setText(text);

      // Full width is needed for centered gravity to center the text across the whole bar rather
      // than within a wrapped view.
      ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
              ActionBar.LayoutParams.WRAP_CONTENT);
      actionBarTitleView.setLayoutParams(params);
      actionBarTitleView.setGravity(Gravity.CENTER);
      actionBar.setCustomView(actionBarTitleView);
    }
  }

  public void setTitle(CharSequence title) {
    actionBarTitleView.setText(title);
  }

}
