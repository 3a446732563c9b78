/*
 * Text view for one set in the schedule table. fromXml inflates it from its own layout without
 * attaching it, stores the set number for getSetNumber, shows that number as its text and adds a
 * check mark when the set is done.
 */
package com.velvalio.ui.schema;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import nl.fenterex.versterkjeenkel.R;

/**
 * One set in the exercise schedule: its number, with a check mark once it is done.
 */
public class SchemaCell extends AppCompatTextView {

    private int setNumber;

    public SchemaCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflated with the row as parent, so the cell gets its TableRow weight from the layout.
     */
    public static SchemaCell fromXml(Context context, ViewGroup row, int setNumber, boolean isDone) {
        SchemaCell cell = (SchemaCell) LayoutInflater.from(context).inflate(R.layout.schema_cell, row, false);
        cell.setNumber = setNumber;
        cell.setText(String.valueOf(setNumber));
        // A resource id of 0 leaves that side empty; the mark sits on the right, which is index 2
        // of getCompoundDrawables.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, isDone ? R.drawable.check_mark : 0, 0);
        return cell;
    }

    public int getSetNumber() {
        return setNumber;
    }
}
