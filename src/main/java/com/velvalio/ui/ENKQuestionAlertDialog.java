/*
 * Shows a non-cancelable two-button dialog in which the negative button calls onDismiss and the
 * positive button calls onAccept, so the user can close it only through one of the callbacks. A
 * null title or message is left out, but the callback must be non-null because both listeners call
 * it without checking.
 */
package com.velvalio.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velvalio.interfaces.ENKQuestionDialogInterface;

public class ENKQuestionAlertDialog {

    public static void show(Context context, String title, String message,
                            String negativeButtonText, String positiveButtonText,
                            final ENKQuestionDialogInterface callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onDismiss();
            }
        });
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onAccept();
            }
        });

        AlertDialog alert = builder.create();
        // Disables Back and outside taps, so one of the two callbacks always runs when the user
        // closes it.
        alert.setCancelable(false);
        alert.show();
    }

}
