/*
 * Asks the user to choose between onSetReminderWithAgenda and onSetReminderWithoutAgenda, and
 * reports the choice to the hosting activity through its listener. The order of items in the
 * reminder_targets array maps onto the listener: position 0 goes to the first method and position
 * 1 to the second. Back and outside taps cannot dismiss the dialog, and tapping an item does not
 * close it. After a pick, it stays open until the host removes it or the user presses cancel.
 */
package com.velvalio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import nl.fenterex.versterkjeenkel.R;

public class ENKReminderTargetAlertDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "com.velvalio.fragment.ENKReminderTargetAlertDialogFragment";

    private FragmentListener mFragmentListener;

    public interface FragmentListener {
        void onSetReminderWithAgenda();
        void onSetReminderWithoutAgenda();
    }

    public static ENKReminderTargetAlertDialogFragment newInstance() {
        return new ENKReminderTargetAlertDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, so attaching to any other context fails at once.
        if (context instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) context;
        } else {
            throw new IllegalStateException(context + " must implement " + FragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        mFragmentListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reminder_target_dialog_title);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mFragmentListener.onSetReminderWithAgenda();
                        break;
                    case 1:
                        mFragmentListener.onSetReminderWithoutAgenda();
                        break;
                    default:
                        // Any other position, for example a third entry added to the array, throws
                        // instead of being ignored.
                        throw new IllegalArgumentException("Unsupported 'which' for reminder dialog: " + which);
                }
            }
        };

        builder.setItems(R.array.reminder_targets, clickListener);
        // The empty listener still lets the AlertDialog close on cancel, which is the user's only
        // way out.
        builder.setNegativeButton(getString(R.string.alert_reset_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        // List dialog with click, but without popping dialog
        final AlertDialog dialog = builder.create();
        // Replacing the list's item listener drops the one the builder installed, which would
        // close the dialog after each tap.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListener.onClick(dialog, position);
            }
        });
        // Set on the fragment, which hands it to its dialog; a flag set on the dialog alone would
        // be reset by the fragment.
        setCancelable(false);

        return dialog;
    }
}
