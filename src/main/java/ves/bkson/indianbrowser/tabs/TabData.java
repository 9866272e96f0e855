/*
 * Holds the state of one tab that outlives its WebTab: url, title, list index, id, last access
 * time, pinned and locked flags, favicon and thumbnail status. It is serializable, but the favicon
 * bitmap is left out. TabEntry and TabView wrap one instance and write through to it. createEntry
 * and createTab stamp the WebTab with this id, so the tab can later be matched back to its data.
 */
package ves.bkson.indianbrowser.tabs;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

import ves.bkson.indianbrowser.webview.WebTab;

public class TabData implements Serializable {

    private String originalUrl;
    private boolean locked;
    private boolean pinned;
    private String title;
    private String url;
    /**
     * Transient, so the bitmap is not serialized and is null after deserialization.
     */
    private transient Bitmap icon;
    private int index;
    private long id;
    private long lastAccess;
    private boolean thumbnailLoaded;
    private boolean thumbnailChanged;

    public TabData() {
    }

    /**
     * A null url is stored as the empty string, so data built by this constructor never holds a
     * null url; the title may stay null.
     */
    public TabData(String url, String title, int index, long id, long lastAccess) {
        if (url != null) {
            this.url = url;
        } else {
            this.url = "";
        }
        this.title = title;
        this.index = index;
        this.id = id;
        this.lastAccess = lastAccess;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayUrl() {
        // The url the page was first requested with is preferred over the current url whenever it
        // has been set.
        return originalUrl != null ? originalUrl : url;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public long getId() {
        return id;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setId(long id) {
        this.id = id;
    }

    void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setUrl(String url) {
        if (url != null) {
            this.url = url;
        } else {
            this.url = "";
        }
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isThumbnailChanged() {
        return thumbnailChanged;
    }

    void setThumbnailChanged(boolean thumbnailChanged) {
        this.thumbnailChanged = thumbnailChanged;
    }

    public boolean isThumbnailLoaded() {
        return thumbnailLoaded;
    }

    /**
     * Loading a thumbnail also marks it as changed. Clearing the loaded flag leaves the changed
     * flag as it was, so only setThumbnailChanged resets a change.
     */
    public void setThumbnailLoaded(boolean thumbnailLoaded) {
        this.thumbnailLoaded = thumbnailLoaded;
        if (thumbnailLoaded) {
            thumbnailChanged = true;
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Copies this id onto the WebTab first, so a later lookup by the WebTab's identity id finds
     * this data.
     */
    public TabEntry createEntry(WebTab tab) {
        tab.setIdentityId(id);
        return new TabEntry(tab, this);
    }

    public TabView createTab(WebTab tab, View view) {
        tab.setIdentityId(id);
        return new TabView(tab, view, this);
    }
}
