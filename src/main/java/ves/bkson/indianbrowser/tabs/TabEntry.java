/*
 * Pairs a WebTab with its TabData and forwards url, title, index, pin, lock and thumbnail state to
 * that data. Changes therefore land in the same object that the tab list holds. A bit field
 * records loading; page start sets it and applyInfo clears it. TabView extends this class with the
 * on-screen tab.
 */
package ves.bkson.indianbrowser.tabs;

import android.graphics.Bitmap;

import ves.bkson.indianbrowser.webview.WebTab;

public class TabEntry {

    /**
     * Bit 1 marks the page as loading; no other bit is used here.
     */
    protected int flags;
    /**
     * Starts at -1. Page start sets it to 0, and copyFrom copies it from the source.
     */
    public int position = -1;

    public final WebTab webTab;
    private TabData data;

    public TabEntry(WebTab tab, TabData tabData) {
        this.webTab = tab;
        data = tabData;
    }

    /**
     * Creates empty data whose id is taken from the WebTab's identity id, so the entry stays
     * linked to that WebTab.
     */
    public TabEntry(WebTab tab) {
        this(tab, new TabData());
        data.setId(tab.getIdentityId());
    }

    public int getIndex() {
        return data.getIndex();
    }

    public void setIndex(int index) {
        data.setIndex(index);
    }

    public long getLastAccess() {
        return data.getLastAccess();
    }

    public void setLastAccess(long lastAccess) {
        data.setLastAccess(lastAccess);
    }

    public String getDisplayUrl() {
        return data.getDisplayUrl();
    }

    public String getUrl() {
        return data.getUrl();
    }

    public String getTitle() {
        return data.getTitle();
    }

    public TabData getData() {
        return data;
    }

    public long getId() {
        return data.getId();
    }

    public boolean isLoading() {
        return (flags & 1) != 0;
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    public boolean isPinned() {
        return data.isPinned();
    }

    public void setPinned(boolean pinned) {
        data.setPinned(pinned);
    }

    /**
     * Sets the loading bit and stores the new url as both the current and the original url. The
     * title is cleared until page info arrives.
     */
    public void onPageStarted(String url, Bitmap favicon) {
        flags |= 1;
        position = 0;
        data.setUrl(url);
        data.setOriginalUrl(url);
        data.setTitle(null);
    }

    /**
     * Clears the loading bit and takes the url, original url and title from the WebTab itself.
     */
    public void applyInfo(WebTab tab, String originalUrl) {
        flags &= ~1;
        data.setUrl(tab.getUrl());
        data.setOriginalUrl(tab.getOriginalUrl());
        data.setTitle(tab.getTitle());
    }

    public void setTitle(String title) {
        data.setTitle(title);
    }

    /**
     * The source's display url becomes this entry's original url, so getDisplayUrl shows the same
     * text as it does on the source.
     */
    public void copyFrom(TabEntry source) {
        position = source.position;
        data.setTitle(source.getTitle());
        data.setUrl(source.getUrl());
        data.setOriginalUrl(source.getDisplayUrl());
        setLoading(source.isLoading());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void clearThumbnail() {
        data.setThumbnailLoaded(false);
    }

    public boolean hasThumbnail() {
        return data.isThumbnailLoaded();
    }

    /**
     * Marking the thumbnail as loaded also flags it as changed in the data.
     */
    public void setThumbnail(Bitmap icon) {
        data.setIcon(icon);
        data.setThumbnailLoaded(true);
    }

    public boolean isLocked() {
        return data.isLocked();
    }

    public void setLocked(boolean locked) {
        data.setLocked(locked);
    }
}
