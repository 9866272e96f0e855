/*
 * Keeps every tab as TabData in an ordered TabList, with a parallel list of tab bar views at the
 * same indexes. Only recently used tabs stay live as TabView objects, in an LRU cache keyed by tab
 * id. A tab pushed out of the cache is stored, saved and destroyed, and asking for a tab that is
 * not cached rebuilds it from its data and view. Selection is kept as an index plus the id of the
 * last tab selected in range. One tab at a time can be detached for removal and later restored or
 * finally removed; saveState completes the removal first.
 */
package ves.bkson.indianbrowser.tabs;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ves.bkson.indianbrowser.R;
import ves.bkson.indianbrowser.SmartBrowserActivity;
import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.utils.ListUtils;
import ves.bkson.indianbrowser.webview.WebTab;

class TabManager implements TabLruMap.EvictionListener<TabView>, TabController {

    /**
     * Ordered data of all tabs, including those that are not cached; every position used here
     * indexes into it.
     */
    private final TabList tabList;
    private SmartBrowserActivity activity;
    /**
     * Holds one tab bar view per tab, at the same index as tabList. createTab reads a view by
     * position, so both lists must change in step.
     */
    private List<View> views;

    /**
     * Live tabs keyed by id. Every access here is wrapped in synchronized(cache), and eviction
     * calls onEvicted while that lock is held.
     */
    private final TabLruMap<TabView> cache;

    private final ClosedTabStore closedTabs;

    /**
     * -1 means no selection. The value can also lie out of range; getCurrentTab and getTab handle
     * that case.
     */
    private int selectedIndex = -1;
    /**
     * Id of the last tab selected within range. It is used to find the index again when
     * selectedIndex has gone past the end.
     */
    private long selectedId = 0;

    private PendingRemoval pendingRemoval;
    /**
     * Set by suspend and never cleared in this class, so every later saveState call does nothing.
     */
    private boolean suspended = false;

    TabManager(SmartBrowserActivity activity) {
        this.activity = activity;
        this.cache = new TabLruMap<TabView>(BrowserSettings.TAB_CACHE_SIZE.get(), this);
        this.tabList = new TabList(activity);
        this.views = new ArrayList<>();
        this.closedTabs = new ClosedTabStore(activity);
    }

    /**
     * Runs during the putEntry that pushed the tab out, while the cache lock is still held.
     */
    @Override
    public void onEvicted(TabView entry) {
        discardTab(entry);
    }

    @Override
    public TabView addTab(WebTab tab, View view) {
        // The new entry gets fresh data whose id comes from the WebTab. That same data object is
        // appended to tabList, so later updates through the entry show up in the list.
        TabView entry = new TabView(tab, view);
        views.add(view);
        tabList.add(entry.getData());
        synchronized (cache) {
            cache.putEntry(entry.getId(), entry);
        }
        return entry;
    }

    @Override
    public void selectTab(int position) {
        // The index is kept even when it is out of range. Only an in-range position updates
        // selectedId and makes sure the tab is live.
        selectedIndex = position;
        if (position >= 0 && position < tabList.size()) {
            TabData data = tabList.get(position);
            TabView entry;
            synchronized (cache) {
                entry = cache.get(data.getId());
            }
            if (entry == null) {
                // Recreate the tab.
                createTab(data,position);
            }
            selectedId = data.getId();
        }
    }

    @Override
    public void removeTab(int position) {
        // The view at the same position is removed too. The cached tab is dropped without the
        // eviction callback, so it is neither stored nor destroyed here.
        TabData data = tabList.remove(position);

        views.remove(position);

        synchronized (cache) {
            if (cache.containsKey(data.getId())) {
                cache.remove(data.getId());
            }
        }

    }

    @Override
    public int moveTab(int from, int to) {
        tabList.move(from, to);
        ListUtils.move(views, from, to);

        // Shifts the selection as the other tabs shift. Example: with tab 2 selected, moving 0 to
        // 3 slides tabs 1 to 3 left, so the selection becomes 1; moving 4 to 1 slides tabs 1 to 3
        // right, so it becomes 3.
        if (from == selectedIndex) {
            selectedIndex = to;
        } else if (from <= selectedIndex && to >= selectedIndex) {
            selectedIndex--;
        } else if (from >= selectedIndex && to <= selectedIndex) {
            selectedIndex++;
        }
        return selectedIndex;
    }

    @Override
    public int indexOfId(long id) {
        return tabList.indexOf(id);
    }

    @Override
    public int tabCount() {
        return tabList.size();
    }

    @Override
    public boolean isEmpty() {
        return tabList.size() == 0;
    }

    @Override
    public boolean isFirst() {
        return selectedIndex == 0;
    }

    @Override
    public boolean isLast() {
        // With an empty list and selectedIndex -1, this returns true.
        return selectedIndex == tabList.size() - 1;
    }

    @Override
    public boolean isFirstIndex(int index) {
        return index == 0;
    }

    @Override
    public boolean isLastIndex(int index) {
        return index == tabList.size() - 1;
    }

    @Override
    public int lastIndex() {
        return tabList.size() - 1;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void swapTabs(int first, int second) {
        tabList.swap(first, second);
        Collections.swap(views, first, second);
        // The selection follows the selected tab, as in moveTab.
        if (selectedIndex == first) {
            selectedIndex = second;
        } else if (selectedIndex == second) {
            selectedIndex = first;
        }
    }

    @Override
    public TabView getCurrentTab() {
        // After removals the index can point past the end. The saved id then finds where the
        // selected tab now sits, and a negative result makes getTab return null.
        if (selectedIndex >= tabList.size()) {
            selectedIndex = tabList.indexOf(selectedId);
        }
        return getTab(selectedIndex);
    }

    @Override
    public TabView getTab(int position) {
        // One past the end is taken as the last tab: with 3 tabs, position 3 gives tab 2; with no
        // tabs it becomes -1 and null is returned.
        if (position == tabList.size()) {
            position--;
        }
        TabView tab = null;
        if (position >= 0 && position < tabList.size()) {
            TabData data = tabList.get(position);
            synchronized (cache) {
                tab = cache.get(data.getId());
            }
            if (tab == null) {
                // Create a tab that was not in the cache from the tab data
                tab = createTab(data, position);
            }
        }
        return tab;
    }

    @Override
    public TabView findTab(WebTab webTab) {
        // Cached tabs are matched by WebTab reference. Failing that, the identity id locates the
        // data, and a new TabView is built with a WebTab made by tabList, not the one passed in.
        synchronized (cache) {
            for (TabView tab : cache.values()) {
                if (tab.webTab == webTab) {
                    return tab;
                }
            }
        }
        int idx = tabList.indexOf(webTab.getIdentityId());
        if (idx < 0) {
            return null;
        }
        return createTab(tabList.get(idx), idx);
    }

    @Override
    public TabData getTabData(int position) {
        return tabList.get(position);
    }

    @Override
    public TabData findDataById(long id) {
        int index = tabList.indexOf(id);
        return index > -1 ? tabList.get(index) : null;
    }

    @Override
    public int findPosition(long id) {
        return tabList.indexOf(id);
    }

    @Override
    public void releaseAll() {
        // Destroys every live WebTab but leaves the entries in the cache.
        synchronized (cache) {
            for (TabView tab : cache.values()) {
                tab.webTab.setTitleBar(null);
                tab.webTab.destroy();
            }
        }
        flushPendingRemoval();
        closedTabs.clear();
    }

    @Override
    public void saveState() {
        // The pending removal is completed first, so the detached tab is out of both list and
        // cache before anything is written. Each cached tab is then stored into its data before
        // the list and the selected index are saved.
        if (!suspended) {
            flushPendingRemoval();
            synchronized (cache) {
                for (TabView tab : cache.values()) {
                    tabList.store(tab);
                }
            }
            tabList.save();
            tabList.saveSelectedIndex(selectedIndex);
        }
    }

    @Override
    public void restoreState() {
        // Only views are built here. WebTabs are made lazily by createTab when a tab is first
        // selected or fetched.
        List<TabData> data = tabList.load();

        for (TabData d : data) {
            View view = activity.getTabBar().createTabView();
            applyTabTheme(view, activity.getResources(), activity.getTheme());
            views.add(view);

            bindTitle(view, d);
        }
        // The saved index is clamped to the last tab; with no tabs, any saved index of 0 or more
        // becomes -1.
        selectedIndex = tabList.getSavedSelectedIndex();
        if (selectedIndex >= data.size()) {
            selectedIndex = data.size() - 1;
        }
    }

    private void applyTabTheme(View tabView, Resources resources, Resources.Theme theme) {
        // A theme background or a non-zero theme text colour overrides the resource defaults; a
        // colour of zero counts as unset.
        TabTheme tabTheme = TabTheme.getCurrent();
        if (tabTheme != null && tabTheme.tabBackground != null) {
            tabView.setBackground(tabTheme.tabBackground);
        } else {
            tabView.setBackgroundResource(R.drawable.tab_background_normal);
        }
        TextView textView = tabView.findViewById(R.id.textView);
        if (tabTheme != null && tabTheme.tabTextColor != 0) {
            textView.setTextColor(tabTheme.tabTextColor);
        } else {
            textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_normal, theme));
        }
    }

    @Override
    public void suspend() {
        // Saved tabs are cleared, and saveState stops writing from now on.
        tabList.clearSaved();
        suspended = true;
    }

    @Override
    public void setRemovalListener() {
        // When TabList reports a removed id, that tab leaves the cache without the eviction
        // callback.
        tabList.setRemovalListener(new TabList.RemovalListener() {
            @Override
            public void onRemoved(int removed, long removedId) {
                synchronized (cache) {
                    if (cache.containsKey(removedId)) {
                        cache.remove(removedId);
                    }
                }
            }
        });
    }

    @Override
    public void resizeCache() {
        synchronized (cache) {
            // A smaller limit evicts nothing now. Tabs are pushed out one per insert as tabs are
            // added or recreated.
            cache.setMaxSize(BrowserSettings.TAB_CACHE_SIZE.get());
        }
    }

    @Override
    public List<TabView> getAllTabs() {
        synchronized (cache) {
            // A copy taken under the lock, ordered from least to most recently used.
            return new ArrayList<TabView>(cache.values());
        }
    }

    @Override
    public void pushClosedTab(TabView tab) {
        closedTabs.push(tab);
    }

    @Override
    public void rememberUrl(String url) {
        closedTabs.addUrl(url);
    }

    @Override
    public void removeClosedTab(TabView tab) {
        closedTabs.remove(tab);
    }

    @Override
    public boolean markPendingRemoval(int position) {
        // Only one removal can be pending; a second call changes nothing and returns false. The
        // view at that position stays in views.
        if (pendingRemoval == null) {
            pendingRemoval = new PendingRemoval(position, tabList.detach(position));
            return true;
        }
        return false;
    }

    @Override
    public TabData takePendingRemoval() {
        if (pendingRemoval != null) {
            // The tab goes back to its old index, or to the end if the list has since shrunk below
            // it: index 5 with 3 tabs appends it at 3.
            if (pendingRemoval.index > tabList.size()) {
                tabList.add(pendingRemoval.tab);
            } else {
                tabList.add(pendingRemoval.index, pendingRemoval.tab);
            }
            TabData entry = pendingRemoval.tab;
            pendingRemoval = null;
            return entry;
        }
        return null;
    }

    @Override
    public boolean hasPendingRemoval() {
        return pendingRemoval != null;
    }

    private void flushPendingRemoval() {
        if (pendingRemoval != null) {
            // The tab is put back at its old place, or at the end, and then removed from that same
            // place, together with its view. It is also taken out of the cache without being
            // stored.
            if (pendingRemoval.index > tabList.size()) {
                tabList.add(pendingRemoval.tab);
                tabList.remove(tabList.size() - 1);
                views.remove(views.size() - 1);
            } else {
                tabList.add(pendingRemoval.index, pendingRemoval.tab);
                tabList.remove(pendingRemoval.index);
                views.remove(pendingRemoval.index);
            }
            synchronized (cache) {
                cache.remove(pendingRemoval.tab.getId());
            }
            // Cleared so that a new removal can be marked.
            pendingRemoval = null;
        }
    }

    // A tab taken out of the list until its removal is either undone or completed.
    private static class PendingRemoval {
        /**
         * The position before detaching; it may exceed the list size by the time it is used.
         */
        final int index;
        final TabData tab;

        PendingRemoval(int index, TabData tab) {
            this.index = index;
            this.tab = tab;
        }
    }

    private void bindTitle(View view, TabData data) {
        // Tabs without a title show their url instead.
        String title = data.getTitle() != null ? data.getTitle() : data.getUrl();
        ((TextView) view.findViewById(R.id.textView)).setText(title);
    }

    private TabView createTab(TabData data, int position) {
        // Needs a view at this position, so views must already hold one per tab. The new WebTab
        // comes from tabList and is stamped with the data's id.
        TabView tab = data.createTab(tabList.createWebTab(activity, data),views.get(position));

        synchronized (cache) {
            // Caching may evict another tab, which is then stored and destroyed.
            cache.putEntry(data.getId(), tab);
        }

        // Theme colours are applied only while a tab theme is active.
        if (TabTheme.isActive()) {
            tab.applyNormalTheme(activity.getResources(), activity.getTheme());
        }
        return tab;
    }

    /**
     * The tab's state is stored and the list saved before the WebTab is detached from its title
     * bar and destroyed.
     */
    public void discardTab(TabView tab) {
        tabList.store(tab);
        tabList.save();
        tab.webTab.setTitleBar(null);
        tab.webTab.destroy();
    }
}
