/*
 * Binds ENKExercise objects to list rows showing a thumbnail and a name. When a per-position list
 * of variation indices is given, each row also gets a subtitle of duration plus the chosen
 * variation text. Rows are recycled through a ViewHolder kept in the view's tag. The row whose
 * position equals the public selectedItem gets a highlight color, and every other row is reset to
 * transparent. Callers move the highlight by changing selectedItem and calling
 * notifyDataSetChanged.
 */
package com.velvalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvalio.model.ENKExercise;
import com.velvalio.utils.ENKTimeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ExercisesAdapter extends ArrayAdapter<ENKExercise> {

    private LayoutInflater inflater;
    /**
     * Variation index per row position; when null, the subtitle view is never touched.
     */
    private ArrayList<Integer> variants;
    private Context context;

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////
    public ExercisesAdapter(Context context, List<ENKExercise> objects, ArrayList<Integer> variants) {
        super(context, 0, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.variants = variants;
        this.context = context;
    }

    /**
     * Without variants the subtitle keeps whatever the layout gives it.
     */
    public ExercisesAdapter(Context context, List<ENKExercise> objects) {
        this(context, objects, null);
    }

    //////////////////////////////////////////////////////////////
    // Accessors
    //////////////////////////////////////////////////////////////
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Only freshly inflated rows get a holder, so every recycled convertView already
            // carries one for the cast below.
            convertView = inflater.inflate(R.layout.exercises_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView, context));
        }

        if (selectedItem == position) {
            try {
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.exercise_list_item_bacground_selected));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        ImageView image = holder.getImage();
        String imageName = getItem(position).getThumb_image();
        if (imageName != null) {
            try {
                // Finds a drawable by resource name in a fixed package; a failing lookup or load
                // is caught and printed.
                int id = context.getResources().getIdentifier(imageName, "drawable", "nl.fenterex.versterkjeenkel");
                Picasso.get().load(id).into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView title = holder.getTitle();
        // The literal text "null", in any letter case, is treated like a missing name and clears
        // the title.
        if (getItem(position).getName() != null && !getItem(position).getName().equalsIgnoreCase("null")) {
            title.setText(getItem(position).getName());
        } else {
            title.setText(null);
        }

        if (variants != null) {

            TextView subTitle = holder.getSubTitle();
            subTitle.setVisibility(View.VISIBLE);

            // idx stays -1 when variants has no entry for this position, and then the subtitle
            // text is cleared.
            int idx = -1;
            // With variants [2, 0], position 1 gives idx 0 and position 3 gives -1.
            if (variants.size() > position) {
                idx = variants.get(position);
            }

            ArrayList<String> set = getItem(position).getVariation();
            // idx must be set and inside the variation list: a list of size 3 with idx 2 shows the
            // duration, " | " and the third entry, while size 2 clears the text.
            if (set != null && set.size() > idx && idx != -1) {
                String subTitleString = set.get(idx);
                subTitle.setText(ENKTimeUtil.formatDuration(getItem(position).getDuration_seconds()));
                subTitle.append(" | ");
                subTitle.append(subTitleString);
            } else {
                subTitle.setText(null);
            }
        }

        return convertView;
    }

    /**
     * Looks up each child view on first request and caches it, so findViewById runs at most once
     * per view for each inflated row.
     */
    static class ViewHolder {
        private View mainView;
        private Context context;

        private ImageView image;
        private TextView title;
        private TextView subTitle;

        public ViewHolder(View view, Context context) {
            mainView = view;
            this.context = context;
        }

        public ImageView getImage() {
            if (image == null) {
                image = mainView.findViewById(R.id.itemIcon);
            }
            return image;
        }

        public TextView getTitle() {
            if (title == null) {
                title = mainView.findViewById(R.id.itemTitle);
            }
            return title;
        }

        public TextView getSubTitle() {
            if (subTitle == null) {
                subTitle = mainView.findViewById(R.id.itemSubtitle);
            }
            return subTitle;
        }
    }

    /**
     * -1 highlights no row; callers set it and then refresh the adapter.
     */
    public int selectedItem = -1;
}
