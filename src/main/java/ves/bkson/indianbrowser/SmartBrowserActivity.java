/*
 * Runs the browser screen. onCreate connects the strip's click callbacks to this activity,
 * restores the saved tabs through the TabController, and then shows one of three things: the
 * launch intent's URL, the saved selection or a blank page. Every tab change goes through openTab,
 * selectTab and closeTab, which keep the controller's list and the strip's views at the same
 * positions. onTabSelected then swaps the frame's content to the chosen web tab. Page events reach
 * a tab's view by looking the web tab up in the controller when the event arrives; onPause saves
 * the tabs and onDestroy releases them.
 */
package ves.bkson.indianbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.tabs.TabController;
import ves.bkson.indianbrowser.tabs.TabControllerFactory;
import ves.bkson.indianbrowser.tabs.TabView;
import ves.bkson.indianbrowser.utils.PermissionUtils;
import ves.bkson.indianbrowser.utils.view.tabs.ScrollTabLayout;
import ves.bkson.indianbrowser.utils.view.tabs.TabContainer;
import ves.bkson.indianbrowser.webview.WebTab;

/**
 * The browser: a tab strip above a frame that shows the selected tab's page. A click on a tab
 * selects it, a long click closes it.
 */
public class SmartBrowserActivity extends Activity implements TabContainer.OnTabClickListener {

    /**
     * The URL opened when no tab was restored or the last tab is closed.
     */
    private static final String BLANK_PAGE = "about:blank";

    private final TabBar tabBar = new TabBar();
    private TabController tabController;
    private ScrollTabLayout tabStrip;
    private FrameLayout pageFrame;

    /**
     * Makes the strip's tab views.
     */
    public class TabBar {
        /**
         * Inflates one tab view and adds it at the end of the strip.
         */
        public View createTabView() {
            // Inflating with the strip as parent but attachToRoot false gives the view layout
            // params of the strip's kind without adding it. addTab then appends it, so a new view
            // always lands at the end, the same index that openTab selects through lastIndex.
            View view = getLayoutInflater().inflate(R.layout.tab_view, tabStrip, false);
            tabStrip.addTab(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        tabStrip = findViewById(R.id.tabStrip);
        pageFrame = findViewById(R.id.pageFrame);
        tabStrip.setOnTabClickListener(this);

        // Set before the theme and the controller are made, because any setting read earlier gives
        // only its default.
        BrowserSettings.setContext(this);
        tabStrip.applyCurrentTheme();
        PermissionUtils.requestInitialPermissions(this);
        tabController = TabControllerFactory.create(this);
        tabController.setRemovalListener();
        // The saved tabs come back before the launch intent is looked at, so an intent's URL is
        // added after them.
        tabController.restoreState();
        // A recreated activity keeps its tabs and does not open the intent's url again.
        if (savedInstanceState != null || !openIntentUrl(getIntent())) {
            // Reached when the activity is recreated or the intent has no URL to view. An empty
            // controller gets a blank tab; otherwise the saved selection is shown again.
            if (tabController.isEmpty()) {
                openTab(BLANK_PAGE);
            } else {
                // A selected index below 0 falls back to the first tab.
                selectTab(Math.max(0, tabController.getSelectedIndex()));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so that getIntent returns it. A VIEW intent with a URL opens
        // a new selected tab, and any other intent is ignored.
        setIntent(intent);
        openIntentUrl(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, because a stopped activity can be killed without onDestroy being
        // called.
        tabController.saveState();
    }

    @Override
    protected void onDestroy() {
        // Releases the web tabs; the next onCreate rebuilds them from what onPause saved.
        tabController.releaseAll();
        super.onDestroy();
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    /**
     * A web tab whose page events reach its TabView.
     */
    public WebTab createWebTab() {
        // Each callback looks the tab up when the event arrives instead of holding it. Events from
        // a web tab that the controller does not hold, such as one not yet added or already
        // removed, are dropped by the null check.
        final WebTab webTab = new WebTab(this);
        webTab.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TabView tab = tabController.findTab(webTab);
                if (tab != null) {
                    tab.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TabView tab = tabController.findTab(webTab);
                if (tab != null) {
                    // The finished page's details are read from the web tab itself, not only from
                    // the url argument.
                    tab.applyInfo(webTab, url);
                }
            }
        });
        webTab.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                TabView tab = tabController.findTab(webTab);
                if (tab != null) {
                    tab.setTitle(title);
                }
            }
        });
        return webTab;
    }

    private boolean openIntentUrl(Intent intent) {
        // Only a VIEW intent that carries data opens a tab. The return value tells onCreate
        // whether a tab was opened.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            openTab(intent.getDataString());
            return true;
        }
        return false;
    }

    private void openTab(String url) {
        WebTab webTab = createWebTab();
        // The load starts before the tab is registered. addTab then links the web tab to a new
        // strip view at the end, which lastIndex selects.
        webTab.loadUrl(url);
        tabController.addTab(webTab, tabBar.createTabView());
        selectTab(tabController.lastIndex());
    }

    private void selectTab(int position) {
        tabController.selectTab(position);
        tabStrip.setCurrentTab(position);
    }

    private void closeTab(int position) {
        // Read before the removal, because it is compared with the old positions below.
        int selected = tabController.getSelectedIndex();
        TabView tab = tabController.getTab(position);
        // Recorded while the tab is still held, so its URL is added to the closed tabs.
        tabController.pushClosedTab(tab);
        tabController.removeTab(position);
        tabStrip.removeTab(position);
        // Destroyed only after both the controller and the strip have dropped it.
        tab.webTab.destroy();
        // Closing the only tab opens a blank one. Otherwise, with tabs 0 to 3 and tab 2 selected:
        // closing 0 selects 1, which is the same tab; closing 2 selects 2, the tab that followed
        // it; closing 3 keeps 2.
        if (tabController.isEmpty()) {
            openTab(BLANK_PAGE);
        } else {
            // The neighbour is shown; a tab closed before the selected one shifts it down by one.
            selectTab(position < selected ? selected - 1 : Math.min(selected, tabController.lastIndex()));
        }
    }

    @Override
    public void onTabSelected(int previous, int currentTab) {
        // previous is negative when nothing was selected before. The old tab loses the selected
        // look only when it differs from the new one.
        if (previous >= 0 && previous != currentTab) {
            TabView previousTab = tabController.getTab(previous);
            if (previousTab != null) {
                previousTab.applyTheme(false, getResources(), getTheme());
            }
        }
        TabView tab = tabController.getTab(currentTab);
        tab.applyTheme(true, getResources(), getTheme());
        // The frame shows one web tab at a time. The old page is taken out first because a view
        // can have only one parent.
        pageFrame.removeAllViews();
        pageFrame.addView(tab.webTab);
        // Keeps the selected tab in view in the scrolling strip.
        tabStrip.scrollToTab(currentTab);
    }

    @Override
    public void onTabSwitched(int from, int to) {
        // Routed through selectTab so that the controller and the strip both change.
        selectTab(to);
    }

    @Override
    public void onTabReselected(int tabIndex) {
    }

    @Override
    public void onTabLongClick(int position) {
        // A long click closes the tab at once.
        closeTab(position);
    }

    @Override
    public boolean onTabTouch(View tab, MotionEvent event, int position, boolean visible) {
        return false;
    }

    @Override
    public void onTabSwipeUp(int position) {
    }

    @Override
    public void onTabSwipeDown(int position) {
    }
}
