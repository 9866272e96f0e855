/*
 * Declares the operations that the tab bar code uses to manage browser tabs: adding, selecting,
 * moving and removing tabs by position, finding them by id or WebTab, saving and restoring state,
 * keeping closed tabs, and setting one tab aside for a removal that can be undone.
 * TabControllerFactory returns TabManager as its implementation.
 */
package ves.bkson.indianbrowser.tabs;

import android.view.View;

import java.util.List;

import ves.bkson.indianbrowser.webview.WebTab;

public interface TabController {

    TabView addTab(WebTab tab, View view);

    void selectTab(int position);

    void removeTab(int position);

    int moveTab(int from, int to);

    int indexOfId(long id);

    int tabCount();

    boolean isEmpty();

    boolean isFirst();

    boolean isLast();

    boolean isFirstIndex(int index);

    boolean isLastIndex(int index);

    int lastIndex();

    int getSelectedIndex();

    void swapTabs(int first, int second);

    TabView getCurrentTab();

    TabView getTab(int position);

    TabView findTab(WebTab webTab);

    TabData getTabData(int position);

    TabData findDataById(long id);

    int findPosition(long id);

    void releaseAll();

    void saveState();

    void restoreState();

    void suspend();

    void setRemovalListener();

    void resizeCache();

    List<TabView> getAllTabs();

    void pushClosedTab(TabView tab);

    void rememberUrl(String url);

    void removeClosedTab(TabView tab);

    boolean markPendingRemoval(int position);

    TabData takePendingRemoval();

    boolean hasPendingRemoval();
}
