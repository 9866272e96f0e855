/*
 * Exercises the TabController obtained by reflection from a real activity. The TabController
 * covers ordering, lookups, closed and pending removals, cache eviction, saving and restoring,
 * page events and theming. Each test starts from a launched activity holding the blank tab at 0.
 * Tabs are added with open, which does not change the selection, and private state is read by
 * reflection where no getter exists. Settings are written into the default preferences before
 * start, so that BrowserSettings reads them.
 */
package ves.bkson.indianbrowser.tabs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import ves.bkson.indianbrowser.R;
import ves.bkson.indianbrowser.SmartBrowserActivity;
import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.webview.WebTab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the controller that the activity makes with TabControllerFactory, as the program does.
 * The activity opens a blank tab at 0 when nothing was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

    private ActivityController<SmartBrowserActivity> controller;
    private SmartBrowserActivity activity;
    private TabController tabs;

    /**
     * getDeclaredField looks only at the owner's own runtime class, not at its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void start() throws Exception {
        // setup runs create, start and resume, so the tabs are restored and the blank tab is open.
        controller = Robolectric.buildActivity(SmartBrowserActivity.class).setup();
        activity = controller.get();
        tabs = (TabController) field(activity, "tabController");
    }

    private void restart() throws Exception {
        // pause saves the state and destroy releases the web tabs, so start then restores from
        // what was saved.
        controller.pause().stop().destroy();
        start();
    }

    private void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        (value instanceof Integer ? editor.putInt(key, (Integer) value) : editor.putBoolean(key, (Boolean) value)).commit();
    }

    /** Opens a tab as the activity does, its web tab reporting page events. */
    private TabView open(String url) {
        // The shadow is told to report page callbacks before the load, so the load reaches the
        // tab's view. Idling the main looper delivers those callbacks before the tab is returned.
        WebTab webTab = activity.createWebTab();
        shadowOf(webTab).performSuccessfulPageLoadClientCallbacks();
        webTab.loadUrl(url);
        TabView tab = tabs.addTab(webTab, activity.getTabBar().createTabView());
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private TextView text(int position) {
        // Strip child at that position, which is the tab view label.
        return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabStrip)).getChildAt(0)).getChildAt(position);
    }

    @After
    public void clearTheme() {
        // The current theme is static and would otherwise leak into the next test.
        TabTheme.setCurrent(null);
    }

    @Test
    public void opensSelectsAndReordersWithTheSelection() throws Exception {
        start();
        TabView blank = tabs.getTab(0);
        TabView a = open("https://a/");
        TabView b = open("https://b/");
        // Tabs are [blank, a, b]; selecting 1 makes a current.
        tabs.selectTab(1);
        assertSame(a, tabs.getCurrentTab());
        // Each moveTab returns where the selected tab ends up. Moving a from 1 to 2 gives [blank,
        // b, a] and returns 2. Moving blank from 0 to 2 gives [b, a, blank], with a at 1. Moving
        // blank back to 0 gives [blank, b, a], with a at 2.
        assertEquals(2, tabs.moveTab(1, 2));
        assertEquals(1, tabs.moveTab(0, 2));
        assertEquals(2, tabs.moveTab(2, 0));
        assertSame(a, tabs.getCurrentTab());
        // Swapping 2 and 0 gives [a, b, blank], and the selection follows a.
        tabs.swapTabs(2, 0);
        assertSame(a, tabs.getCurrentTab());
        assertEquals(Arrays.asList(a, b, blank), Arrays.asList(tabs.getTab(0), tabs.getTab(1), tabs.getTab(2)));
    }

    @Test
    public void findsTabsAndClampsIndexes() throws Exception {
        start();
        TabView blank = tabs.getTab(0);
        open("https://a/");
        TabView b = open("https://b/");
        assertEquals(2, tabs.indexOfId(b.getId()));
        assertEquals(2, tabs.findPosition(b.getId()));
        assertEquals(-1, tabs.indexOfId(-7));
        assertSame(b, tabs.findTab(b.webTab));
        assertSame(b.getData(), tabs.findDataById(b.getId()));
        assertSame(b.getData(), tabs.getTabData(2));
        assertNull(tabs.findDataById(-7));
        assertEquals(3, tabs.getAllTabs().size());
        // open does not select, so blank at 0 is still current, which makes isFirst true and
        // isLast false.
        assertTrue(tabs.isFirst() && !tabs.isLast() && !tabs.isEmpty());
        assertTrue(tabs.isFirstIndex(0) && tabs.isLastIndex(2) && tabs.lastIndex() == 2 && tabs.tabCount() == 3);
        // An index past the end is clamped to the last tab, while a negative one gives null.
        assertSame(b, tabs.getTab(3));
        assertNull(tabs.getTab(-1));

        tabs.selectTab(2);
        // Removing a tab before the selected one lowers the selected index from 2 to 1, so b stays
        // current.
        tabs.removeTab(0);
        assertSame(b, tabs.getCurrentTab());
        assertEquals(1, tabs.getSelectedIndex());
        assertFalse(tabs.getAllTabs().contains(blank));
    }

    @Test
    public void closedTabsAndPendingRemoval() throws Exception {
        start();
        TabView a = open("https://a/");
        TabView b = open("https://b/");
        // b is pushed and then c is remembered, so the list reads newest first as [c, b].
        tabs.pushClosedTab(b);
        tabs.rememberUrl("https://c/");
        ClosedTabStore store = (ClosedTabStore) field(tabs, "closedTabs");
        assertEquals(Arrays.asList("https://c/", "https://b/"), store.urls);
        tabs.removeClosedTab(b);
        assertEquals(Arrays.asList("https://c/"), store.urls);

        // Marking tab 1 as pending removal takes it out of the count. A second mark is refused
        // while one is pending.
        assertTrue(tabs.markPendingRemoval(1));
        assertFalse(tabs.markPendingRemoval(0));
        assertEquals(2, tabs.tabCount());
        // Taking the pending removal gives back its data and puts a back at index 1.
        assertSame(a.getData(), tabs.takePendingRemoval());
        assertEquals(1, tabs.indexOfId(a.getId()));
        assertFalse(tabs.hasPendingRemoval());
        assertNull(tabs.takePendingRemoval());

        // With [blank, a, b], b is marked, then blank is removed, and b comes back at 1 of [a, b].
        // The index is adjusted for the tab removed before it.
        assertTrue(tabs.markPendingRemoval(2));
        tabs.removeTab(0);
        assertSame(b.getData(), tabs.takePendingRemoval());
        assertEquals(1, tabs.indexOfId(b.getId()));

        assertTrue(tabs.markPendingRemoval(1));
        // Saving commits the pending removal, so b is gone for good.
        tabs.saveState();
        assertFalse(tabs.hasPendingRemoval());
        assertEquals(-1, tabs.indexOfId(b.getId()));
        assertFalse(tabs.getAllTabs().contains(b));
        // releaseAll empties the closed-tab list and destroys the live web views.
        tabs.releaseAll();
        assertTrue(store.urls.isEmpty());
        assertTrue(shadowOf(a.webTab).wasDestroyCalled());
    }

    @Test
    public void evictsTheLeastUsedTabAndRebuildsIt() throws Exception {
        // With a cache size of 2, opening a third tab evicts the least recently used one.
        setting("tab_cache_size", 2);
        start();
        TabView blank = tabs.getTab(0);
        TabView a = open("https://a/");
        open("https://b/");
        // Only blank's web view is destroyed. Its data stays in the list with its URL, and
        // getAllTabs counts only the two live tab views.
        assertTrue(shadowOf(blank.webTab).wasDestroyCalled());
        assertEquals(2, tabs.getAllTabs().size());
        assertEquals("about:blank", tabs.getTabData(0).getUrl());

        // Selecting the evicted tab rebuilds a new TabView over the same data. Its page is
        // reloaded and its saved id is stamped on the new web tab, and a is now evicted instead.
        tabs.selectTab(0);
        TabView rebuilt = tabs.getCurrentTab();
        assertNotSame(blank, rebuilt);
        assertSame(blank.getData(), rebuilt.getData());
        assertEquals("about:blank", rebuilt.webTab.getUrl());
        assertEquals(blank.getId(), rebuilt.webTab.getIdentityId());
        assertTrue(shadowOf(a.webTab).wasDestroyCalled());

        setting("tab_cache_size", 3);
        // After the size is raised to 3, fetching the evicted tab a rebuilds it without evicting
        // another, leaving three live.
        tabs.resizeCache();
        tabs.getTab(1);
        assertEquals(3, tabs.getAllTabs().size());
    }

    @Test
    public void savesAndRestoresTabsTitlesAndSelection() throws Exception {
        start();
        TabView a = open("https://a/");
        open("https://b/");
        // A thumbnail is set before the restart, so its data is changed when saved.
        a.setThumbnail(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        tabs.selectTab(1);
        // The restart destroys the old web views and restores three tabs, with the selection at 1
        // and a's id and title kept.
        restart();
        assertTrue(shadowOf(a.webTab).wasDestroyCalled());
        assertEquals(3, tabs.tabCount());
        assertEquals(1, tabs.getSelectedIndex());
        assertEquals(a.getId(), tabs.getTabData(1).getId());
        assertEquals("https://a/", tabs.getTabData(1).getTitle());
        // The label of b's restored view shows its URL.
        assertEquals("https://b/", text(2).getText().toString());
        assertEquals("https://a/", tabs.getCurrentTab().webTab.getUrl());
        // A tab opened after the restore lands at the end, at 3.
        assertEquals(3, tabs.indexOfId(open("https://c/").getId()));

        // Selecting 7 out of four tabs clamps to 3, and that index is what the restart restores.
        tabs.selectTab(7);
        restart();
        assertEquals(3, tabs.getSelectedIndex());
        tabs.markPendingRemoval(0);
        tabs.saveState();
        // Saving drops the blank tab from the controller, but its strip view stays. b, now at
        // controller index 1, still owns strip child 2.
        assertSame(text(2), field(tabs.getTab(1), "tabView"));

        tabs.suspend();
        restart();
        // After suspend, the restart comes back with one tab only.
        assertEquals(1, tabs.tabCount());
    }

    @Test
    public void tabFollowsItsPage() throws Exception {
        // Pausing background tabs is switched on for the pause check further down.
        setting("pause_background_tabs", true);
        start();
        TabView a = open("https://a/");
        // Once the load finishes, the label and the title show the URL and loading is over.
        assertEquals("https://a/", text(1).getText().toString());
        assertEquals("https://a/", a.getTitle());
        assertFalse(a.isLoading());

        // A page start sets the loading state and clears the title, so the label falls back to the
        // new URL until a title arrives.
        a.onPageStarted("https://c/", null);
        assertTrue(a.isLoading());
        assertTrue(a.isPageLoading());
        assertNull(a.getTitle());
        assertEquals("https://c/", text(1).getText().toString());
        a.setTitle("C");
        assertEquals("C", text(1).getText().toString());

        TabView b = open("https://b/");
        // copyFrom carries a's title, URL and loading state over to b and to b's label.
        b.copyFrom(a);
        assertEquals("C", text(2).getText().toString());
        assertEquals("https://c/", b.getUrl());
        assertTrue(b.isLoading());

        // a is not the selected tab; after its resume, the next finished load pauses its web view
        // again and ends the page loading state.
        a.resume();
        assertTrue(shadowOf(a.webTab).wasOnResumeCalled());
        a.webTab.loadUrl("https://d/");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(a.webTab).wasOnPauseCalled());
        assertFalse(a.isPageLoading());
        assertEquals("https://d/", a.getUrl());

        a.setThumbnail(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertTrue(a.hasThumbnail() && a.getData().isThumbnailChanged());
        // Clearing a thumbnail still counts as a change to save.
        a.clearThumbnail();
        assertFalse(a.hasThumbnail());
        assertTrue(a.getData().isThumbnailChanged());
    }

    @Test
    public void themesFollowFlagsAndTheCurrentTheme() throws Exception {
        start();
        TabView a = open("https://a/");
        TextView text = text(1);
        android.content.res.Resources resources = activity.getResources();
        // The unselected look has a plain background and the normal text color. The selected look
        // has the layered background and the selected color.
        a.applyTheme(false, resources, activity.getTheme());
        assertFalse(text.getBackground() instanceof LayerDrawable);
        assertEquals(resources.getColor(R.color.tab_text_color_normal, null), text.getCurrentTextColor());
        a.applyTheme(true, resources, activity.getTheme());
        assertTrue(text.getBackground() instanceof LayerDrawable);
        assertEquals(resources.getColor(R.color.tab_text_color_selected, null), text.getCurrentTextColor());
        // A locked tab shows the pinning color when selected, and a pinned tab shows the locked
        // color when not selected.
        a.setLocked(true);
        a.applySelectedTheme(resources, activity.getTheme());
        assertEquals(resources.getColor(R.color.tab_text_color_pinning, null), text.getCurrentTextColor());
        a.setLocked(false);
        a.setPinned(true);
        a.applyNormalTheme(resources, activity.getTheme());
        assertEquals(resources.getColor(R.color.tab_text_color_locked, null), text.getCurrentTextColor());
        a.setPinned(false);

        // Only some fields are set, and the rest are left as 0 or null, meaning unset.
        TabTheme theme = new TabTheme();
        theme.accentColor = Color.RED;
        theme.selectedTextColor = Color.GREEN;
        theme.tabTextColor = Color.BLUE;
        theme.tabBackground = new ColorDrawable(Color.YELLOW);
        TabTheme.setCurrent(theme);
        assertTrue(TabTheme.isActive());
        a.applySelectedTheme(resources, activity.getTheme());
        // Reads the private stroke paint of the accent layer to check that the theme's accent
        // color was applied.
        GradientDrawable accent = (GradientDrawable) ((LayerDrawable) text.getBackground()).findDrawableByLayerId(R.id.tabAccent);
        assertEquals(Color.RED, ((Paint) field(accent, "mStrokePaint")).getColor());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        // A selected background in the theme replaces the layered drawable entirely.
        theme.selectedTabBackground = new ColorDrawable(Color.CYAN);
        a.applySelectedTheme(resources, activity.getTheme());
        assertSame(theme.selectedTabBackground, text.getBackground());

        // The theme is static, so the tab views rebuilt after the restart use its tabBackground
        // and tabTextColor.
        restart();
        assertSame(theme.tabBackground, text(1).getBackground());
        assertEquals(Color.BLUE, text(1).getCurrentTextColor());
    }
}
