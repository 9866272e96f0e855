/*
 * Gives typed access to a few settings stored in the default shared preferences. setContext must
 * run before the values matter, because each Setting reads through the static context and falls
 * back to its default while the context is null. Values are read fresh on every get, so a change
 * takes effect on the next read.
 */
package ves.bkson.indianbrowser.settings.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings in the app's default shared preferences. Each get reads the stored value again, so a
 * changed value takes effect; before the context is set, or while nothing is stored, the default
 * is given.
 */
public class BrowserSettings {

    /**
     * The application context, not the activity, so that this static field outlives no screen.
     */
    private static Context context;

    /** How many tabs stay live before the least recently used one is stored and destroyed. */
    public static final Setting<Integer> TAB_CACHE_SIZE = new Setting<>("tab_cache_size", 5);
    /**
     * When true, background tabs have their web views paused.
     */
    public static final Setting<Boolean> PAUSE_BACKGROUND_TABS = new Setting<>("pause_background_tabs", false);
    /** 0 shows the tab divider on bright themes, 1 always, any other value never. */
    public static final Setting<Integer> tabDividerType = new Setting<>("tab_divider_type", 0);

    public static void setContext(Context context) {
        // Only the application context is kept, whatever kind of context is passed in.
        BrowserSettings.context = context.getApplicationContext();
    }

    public static class Setting<T> {
        private final String key;
        private final T defaultValue;

        Setting(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // getAll gives the raw stored object, so a missing key gives the default. The object
            // is cast to T unchanged.
            Object value = context == null ? null
                    : PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
            return value != null ? (T) value : defaultValue;
        }
    }
}
