/*
 * Keeps tab entries by id in access order. Once the size goes past a limit, it drops the least
 * recently used entry and tells a listener which entry left.
 */
package ves.bkson.indianbrowser.tabs;

import java.util.LinkedHashMap;
import java.util.Map;

public class TabLruMap<T extends TabEntry> extends LinkedHashMap<Long, T> {

    public interface EvictionListener<T> {
        void onEvicted(T entry);
    }

    private final EvictionListener<T> listener;
    private int maxSize;

    @Override
    public T put(Long key, T value) {
        return putEntry(key, value);
    }

    public TabLruMap(int maxSize, EvictionListener<T> listener) {
        // Access order: every get or put moves the key to the end, so the eldest entry is the
        // least recently used one.
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, T> eldest) {
        boolean shouldRemove = size() > maxSize;
        if (shouldRemove) {

            listener.onEvicted(eldest.getValue());

        }
        return shouldRemove;
    }

    // Null values are never stored.
    public T putEntry(Long key, T value) {
        if (value != null) {
            return super.put(key, value);
        }
        return null;
    }

    /**
     * Takes effect on the next insert, which removes at most one entry.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
