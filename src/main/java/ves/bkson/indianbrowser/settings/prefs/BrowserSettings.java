package ves.bkson.indianbrowser.settings.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings in the app's default shared preferences. Each get reads the stored value again, so a
 * changed value takes effect; before the context is set, or while nothing is stored, the default
 * is given.
 */
public class BrowserSettings {

    private static Context context;

    /** How many tabs stay live before the least recently used one is stored and destroyed. */
    public static final IntSetting TAB_CACHE_SIZE = new IntSetting("tab_cache_size", 5);
    public static final BooleanSetting PAUSE_BACKGROUND_TABS = new BooleanSetting("pause_background_tabs", false);
    /** 0 shows the tab divider on bright themes, 1 always, any other value never. */
    public static final IntSetting tabDividerType = new IntSetting("tab_divider_type", 0);

    public static void setContext(Context context) {
        BrowserSettings.context = context.getApplicationContext();
    }

    public static class IntSetting {
        private final String key;
        private final int defaultValue;

        IntSetting(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public int get() {
            return context == null ? defaultValue
                    : PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        }
    }

    public static class BooleanSetting {
        private final String key;
        private final boolean defaultValue;

        BooleanSetting(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            return context == null ? defaultValue
                    : PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        }
    }
}
