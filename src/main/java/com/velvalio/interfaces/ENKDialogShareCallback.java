/*
 * Declares three no-argument share callbacks: Facebook, email and Twitter.
 */
package com.velvalio.interfaces;

public interface ENKDialogShareCallback {
    void onFacebookShare();
    void onEmailShare();
    void onTwitterShare();
}
