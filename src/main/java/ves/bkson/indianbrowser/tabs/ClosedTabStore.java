/*
 * Keeps a newest-first list of closed tabs' URLs in memory only, so the list is lost when the
 * process ends.
 */
package ves.bkson.indianbrowser.tabs;

import android.content.Context;

import java.util.LinkedList;

/**
 * The urls of the closed tabs, newest first, kept in memory.
 */
class ClosedTabStore {

    final LinkedList<String> urls = new LinkedList<>();

    ClosedTabStore(Context context) {
    }

    void push(TabView tab) {
        addUrl(tab.getUrl());
    }

    void addUrl(String url) {
        // Added at the front, so pushing b and then c gives [c, b].
        urls.addFirst(url);
    }

    void remove(TabView tab) {
        // Removes the first equal URL, which for duplicates is the newest one.
        urls.remove(tab.getUrl());
    }

    void clear() {
        urls.clear();
    }
}
