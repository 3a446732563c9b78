/*
 * Renders one row for each integer, labelled only from its position with the same format as the
 * week-set pager titles. A value of exactly 1 adds a check mark drawable at the end of the label.
 * Rows alternate darker and lighter backgrounds by position parity. The row equal to the public
 * selectedItem gets fixed selected colors instead of the selector drawable and color state list.
 * Recycling goes through a ViewHolder stored in the row's tag.
 */
package com.velvalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class WeekSetAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;
    private Context context;

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////
    public WeekSetAdapter(Context context, List<Integer> objects) {
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    //////////////////////////////////////////////////////////////
    // Accessors
    //////////////////////////////////////////////////////////////
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.week_set_list_item_layout, parent, false);
            convertView.setTag(new ViewHolder(convertView, context));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        TextView item = holder.getItem();
        // Position 7 gives 3 and 8: the first number counts groups of three, the second is
        // one-based.
        item.setText(context.getString(R.string.exercise_variant_detail_format, (position / 3) + 1, position + 1));

        // Any value other than 1, including 0, clears the compound drawables, so a recycled row
        // loses an earlier check mark.
        if (getItem(position) == 1) {
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_mark, 0);
        } else {
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The stripe color is set on the whole row view, while the selection colors below go on
        // the label only.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.t_week_set_list_item_backgroun_darker));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.t_week_set_list_item_backgroun_lighter));
        }

        if (selectedItem == position) {
            try {
                item.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_menu_item_background_selected));
                item.setTextColor(ContextCompat.getColor(context, R.color.week_set_item_text_selected_color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Unselected rows get the selector resources back, undoing fixed colors that a
            // recycled, previously selected row may carry.
            item.setBackgroundResource(R.drawable.week_set_item_background_selector);
            item.setTextColor(ContextCompat.getColorStateList(context, R.color.drawer_menu_item_text_selector));
        }

        return convertView;
    }

    static class ViewHolder {
        private View mainView;
        private Context context;

        private TextView item;

        public ViewHolder(View view, Context context) {
            mainView = view;
            this.context = context;
        }

        /**
         * Looks up the label on first request and caches it for later binds of this row.
         */
        public TextView getItem() {
            if (item == null) {
                item = mainView.findViewById(R.id.item);
            }
            return item;
        }
    }

    /**
     * -1 highlights no row; ENKWeekSetActivity sets it to the current pager page.
     */
    public int selectedItem = -1;
}
