/*
 * Shows a non-cancelable list of three share targets and forwards the chosen one to the matching
 * callback method; the Cancel button closes the dialog without calling the callback.
 */
package com.velvalio.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velvalio.interfaces.ENKDialogShareCallback;

import nl.fenterex.versterkjeenkel.R;

public class ENKShareAlertDialog {

    public static void show(Context context, String message,
                            final ENKDialogShareCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share_this_app);

        // The array order must match the switch indices below (0 Facebook, 1 Twitter, 2 email);
        // reordering one without the other calls the wrong share method.
        String[] shareList = new String[]{
            context.getString(R.string.share_via_facebook),
            context.getString(R.string.share_via_twitter),
            context.getString(R.string.share_via_email)};

        builder.setItems(shareList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        callback.onFacebookShare();
                        break;
                    case 1:
                        callback.onTwitterShare();
                        break;
                    case 2:
                        callback.onEmailShare();
                        break;
                }
            }
        });
        // Cancel only closes the dialog and reports nothing to the callback.
        builder.setNegativeButton(context.getString(R.string.alert_reset_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //NOP
            }
        });
        AlertDialog alert = builder.create();
        // Since Back and outside taps are disabled, the user must either pick a target or press
        // Cancel.
        alert.setCancelable(false);
        alert.show();
    }

}
