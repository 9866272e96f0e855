/*
 * Builds the tab controller for an activity, always as a TabManager.
 */
package ves.bkson.indianbrowser.tabs;

import ves.bkson.indianbrowser.SmartBrowserActivity;

public class TabControllerFactory {

    public static TabController create(SmartBrowserActivity activity) {
        return new TabManager(activity);
    }
}
