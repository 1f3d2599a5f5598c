// Stand-in for the side-navigation library's ISideNavigationCallback: the listener a
// SideNavigationView tells which menu item was clicked.
package com.devspark.sidenavigation;

/**
 * Receives clicks on the items of a {@link SideNavigationView}.
 */
public interface ISideNavigationCallback {

    /**
     * Called with the android:id of the clicked menu item.
     */
    void onSideNavigationItemClick(int itemId);
}
