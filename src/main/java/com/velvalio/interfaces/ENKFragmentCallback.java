/*
 * Declares next and back callbacks carrying the current fragment and a new state.
 */
package com.velvalio.interfaces;

import androidx.fragment.app.Fragment;

public interface ENKFragmentCallback {
    void onNext(Fragment currentFragment, Object keysValues, int newState);
    void onBack(Fragment currentFragment, int newState);
}
