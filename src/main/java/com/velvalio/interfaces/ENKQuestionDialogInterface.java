/*
 * Declares onDismiss and onAccept callbacks with no arguments, like ENKCustomAlertDialogInterface.
 */
package com.velvalio.interfaces;

public interface ENKQuestionDialogInterface {
    void onDismiss();
    void onAccept();
}
