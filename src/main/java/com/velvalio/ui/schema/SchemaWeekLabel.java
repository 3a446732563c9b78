/*
 * Text view that starts each row of the schedule table. fromXml inflates it against the row
 * without attaching it and fills the week into a format string.
 */
package com.velvalio.ui.schema;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import nl.fenterex.versterkjeenkel.R;

/**
 * The week label at the start of each row of the exercise schedule.
 */
public class SchemaWeekLabel extends AppCompatTextView {

    public SchemaWeekLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SchemaWeekLabel fromXml(Context context, ViewGroup row, int week) {
        SchemaWeekLabel label = (SchemaWeekLabel) LayoutInflater.from(context).inflate(R.layout.schema_week_label, row, false);
        // Example: week 8 shows as "Week 8" with the default strings.
        label.setText(context.getString(R.string.schema_week_label, week));
        return label;
    }
}
