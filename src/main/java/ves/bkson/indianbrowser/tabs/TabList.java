/*
 * Holds the ordered TabData list behind the tabs. save writes a copy of the list to a file named
 * tabs with Java serialization, and load reads it back and replaces the list. The selected index
 * lives separately in a preferences file, with -1 when none is stored. remove tells the
 * RemovalListener the old index and the id, while detach takes a tab out silently. store copies
 * the live page's URL and title into the data, so it must run before save for the saved state to
 * be current.
 */
package ves.bkson.indianbrowser.tabs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ves.bkson.indianbrowser.SmartBrowserActivity;
import ves.bkson.indianbrowser.utils.ExceptionLogger;
import ves.bkson.indianbrowser.utils.ListUtils;
import ves.bkson.indianbrowser.webview.WebTab;

/**
 * The ordered list of tab data. It is saved to the app's files folder, and the selected index to
 * the app's preferences.
 */
class TabList {

    interface RemovalListener {
        /**
         * Gets the index the tab had before removal and its id.
         */
        void onRemoved(int removed, long removedId);
    }

    private static final String SELECTED_INDEX = "selected_index";

    private final File file;
    private final SharedPreferences preferences;
    /**
     * Replaced by load, so a reference to the old list is not updated afterwards.
     */
    private List<TabData> tabs = new ArrayList<>();
    private RemovalListener removalListener;

    TabList(Context context) {
        file = new File(context.getFilesDir(), "tabs");
        preferences = context.getSharedPreferences("tabs", Context.MODE_PRIVATE);
    }

    void add(TabData data) {
        tabs.add(data);
    }

    void add(int index, TabData data) {
        tabs.add(index, data);
    }

    TabData get(int index) {
        return tabs.get(index);
    }

    int size() {
        return tabs.size();
    }

    /**
     * -1 when no tab has that id.
     */
    int indexOf(long id) {
        // A linear scan; the first tab with that id wins.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells the removal listener.
     */
    TabData remove(int index) {
        TabData data = tabs.remove(index);
        if (removalListener != null) {
            removalListener.onRemoved(index, data.getId());
        }
        return data;
    }

    /**
     * Takes the tab out without telling the removal listener.
     */
    TabData detach(int index) {
        // Used where a tab leaves the list without counting as a removal for the listener.
        return tabs.remove(index);
    }

    void move(int from, int to) {
        // to indexes the list after the removal, as in ListUtils.move.
        ListUtils.move(tabs, from, to);
    }

    void swap(int first, int second) {
        Collections.swap(tabs, first, second);
    }

    /**
     * Copies the live web tab's url and title into the tab's data.
     */
    void store(TabView tab) {
        tab.getData().setUrl(tab.webTab.getUrl());
        tab.getData().setTitle(tab.webTab.getTitle());
    }

    void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A copy is written so the stream holds a plain ArrayList snapshot. A TabData that
            // cannot be serialized fails as an IOException and is only logged.
            out.writeObject(new ArrayList<>(tabs));
        } catch (IOException e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Replaces the list with the saved one, which is empty when nothing was saved.
     */
    @SuppressWarnings("unchecked")
    List<TabData> load() {
        // Reset first, so a missing file or a failed read leaves an empty list rather than the old
        // one.
        tabs = new ArrayList<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tabs = (List<TabData>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                ExceptionLogger.log(e);
            }
        }
        return tabs;
    }

    void saveSelectedIndex(int index) {
        preferences.edit().putInt(SELECTED_INDEX, index).apply();
    }

    int getSavedSelectedIndex() {
        // -1 when no index has been saved or after clearSaved.
        return preferences.getInt(SELECTED_INDEX, -1);
    }

    void clearSaved() {
        file.delete();
        preferences.edit().remove(SELECTED_INDEX).apply();
    }

    void setRemovalListener(RemovalListener removalListener) {
        this.removalListener = removalListener;
    }

    /**
     * A web tab set up like every tab the browser opens, loading the data's url.
     */
    WebTab createWebTab(SmartBrowserActivity activity, TabData data) {
        // The new web tab takes a fresh id from the WebTab counter. The data's saved id is not
        // stamped on here.
        WebTab webTab = activity.createWebTab();
        webTab.loadUrl(data.getUrl());
        return webTab;
    }
}
