/*
 * Builds the tablet form of the schedule help without showing it: an alert dialog with the help
 * title, the help text and an OK button whose null listener only dismisses it.
 */
package com.velvalio.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import nl.fenterex.versterkjeenkel.R;

/**
 * Tablets: explains how to use the exercise schedule in a dialog.
 */
public class ENKUseExerciseScheduleDialog {

    public static AlertDialog newInstance(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.schema_help_title)
                .setMessage(R.string.schema_help_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
