/*
 * Extends a tab entry with its tab bar view. Each page start, page info update, title change or
 * copy also rewrites the view's text, showing a url when there is no title. It colours the view
 * for the normal or selected state from the current TabTheme, falling back to resources. It also
 * tracks whether the page is loading or finished, and a pause that is applied again once page info
 * arrives.
 */
package ves.bkson.indianbrowser.tabs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import ves.bkson.indianbrowser.R;
import ves.bkson.indianbrowser.pattern.page.PageAttachment;
import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.webview.WebTab;

public class TabView extends TabEntry {

    private PageAttachment webView;
    private final View tabView;
    /**
     * True from page start until applyInfo runs.
     */
    private boolean pageLoading;
    /**
     * Set by resume and consumed by applyInfo.
     */
    private boolean paused;
    /**
     * Cleared on page start; only setFinished sets it.
     */
    private boolean finished;

    public TabView(WebTab tab, View view) {
        super(tab);
        tabView = view;
    }

    public TabView(WebTab tab, View view, TabData data) {
        super(tab, data);
        tabView = view;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        super.onPageStarted(url, favicon);
        // The superclass has just cleared the title, so the url is shown in the meantime.
        setTitleText(url);
        pageLoading = true;
        finished = false;
    }

    @Override
    public void applyInfo(WebTab tab, String originalUrl) {
        super.applyInfo(tab, originalUrl);
        // Falls back to the passed originalUrl when the WebTab gave no title.
        setTitleText(getTitle() != null ? getTitle() : originalUrl);
        pageLoading = false;

        // A tab resumed through resume() is paused again once its page info arrives, but only when
        // background tabs are to be paused; the flag is cleared either way.
        if (paused) {
            paused = false;
            if (BrowserSettings.PAUSE_BACKGROUND_TABS.get()) {
                webTab.onPause();
            }
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        setTitleText(getTitle());
    }

    @Override
    public void copyFrom(TabEntry source) {
        super.copyFrom(source);
        if (getTitle() != null) {
            setTitleText(getTitle());
        } else {
            setTitleText(getDisplayUrl());
        }
    }

    /**
     * Unset theme values (a null background or a zero colour) fall back to resources. Locked is
     * tested before pinned, so a tab that is both takes the locked branch.
     */
    public void applyNormalTheme(Resources resources, Resources.Theme theme) {
        TabTheme tabTheme = TabTheme.getCurrent();
        if (tabTheme != null && tabTheme.tabBackground != null) {
            tabView.setBackground(tabTheme.tabBackground);
        } else {
            tabView.setBackgroundResource(R.drawable.tab_background_normal);
        }
        TextView textView = tabView.findViewById(R.id.textView);

        if (isLocked()) {
            if (tabTheme != null && tabTheme.pinningTextColor != 0) {
                textView.setTextColor(tabTheme.pinningTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_pinning, theme));
            }
        } else if (isPinned()) {
            if (tabTheme != null && tabTheme.lockedTextColor != 0) {
                textView.setTextColor(tabTheme.lockedTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_locked, theme));
            }
        } else {
            if (tabTheme != null && tabTheme.tabTextColor != 0) {
                textView.setTextColor(tabTheme.tabTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_normal, theme));
            }
        }
    }

    public void applySelectedTheme(Resources resources, Resources.Theme theme) {
        TabTheme tabTheme = TabTheme.getCurrent();
        if (tabTheme != null && tabTheme.selectedTabBackground != null) {
            tabView.setBackground(tabTheme.selectedTabBackground);
        } else if (tabTheme != null && tabTheme.accentColor != 0) {
            // With an accent colour but no selected background, the accent layer is stroked in
            // that colour, 3 dp wide rounded to pixels: density 2.0 gives 6.5, cut to 6. The
            // drawable must be a LayerDrawable whose tabAccent layer is a GradientDrawable, or the
            // casts throw.
            LayerDrawable layers = (LayerDrawable) resources.getDrawable(R.drawable.tab_background_selected, theme);
            GradientDrawable shape = (GradientDrawable) layers.findDrawableByLayerId(R.id.tabAccent);
            shape.setStroke((int) (resources.getDisplayMetrics().density * 3f + 0.5f), tabTheme.accentColor);
            tabView.setBackground(layers);
        } else {
            tabView.setBackgroundResource(R.drawable.tab_background_selected);
        }

        TextView textView = tabView.findViewById(R.id.textView);

        // Same colour choice as applyNormalTheme, except that an unmarked tab uses the selected
        // text colour.
        if (isLocked()) {
            if (tabTheme != null && tabTheme.pinningTextColor != 0) {
                textView.setTextColor(tabTheme.pinningTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_pinning, theme));
            }
        } else if (isPinned()) {
            if (tabTheme != null && tabTheme.lockedTextColor != 0) {
                textView.setTextColor(tabTheme.lockedTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_locked, theme));
            }
        } else {
            if (tabTheme != null && tabTheme.selectedTextColor != 0) {
                textView.setTextColor(tabTheme.selectedTextColor);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_color_selected, theme));
            }
        }
    }

    public void applyTheme(boolean selected, Resources resources, Resources.Theme theme) {
        if (selected) {
            applySelectedTheme(resources, theme);
        } else {
            applyNormalTheme(resources, theme);
        }
    }

    private void setTitleText(String title) {
        ((TextView) tabView.findViewById(R.id.textView)).setText(title);
    }

    public PageAttachment getWebView() {
        return webView;
    }

    public void setWebView(PageAttachment webView) {
        this.webView = webView;
    }

    public boolean isPageLoading() {
        return pageLoading;
    }

    /**
     * Marks the tab so that applyInfo pauses it again after its page info arrives.
     */
    public void resume() {
        paused = true;
        webTab.onResume();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
