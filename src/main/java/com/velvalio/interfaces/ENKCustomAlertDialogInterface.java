/*
 * Declares two no-argument callbacks, onDismiss and onAccept, for implementers.
 */
package com.velvalio.interfaces;

public interface ENKCustomAlertDialogInterface {
    void onDismiss();
    void onAccept();
}
