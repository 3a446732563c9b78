/*
 * Declares a single click callback that receives the clicked item's position.
 */
package com.velvalio.interfaces;

public interface NavigationDrawerCallback {
    void onItemClick(int position);
}
