/*
 * Holds one process-wide TabTheme that tab views read when they style themselves. A null current
 * theme means the default resources apply. The public fields are set directly, and a 0 color or a
 * null drawable counts as unset.
 */
package ves.bkson.indianbrowser.theme;

import android.graphics.drawable.Drawable;

/**
 * The colors of the tab strip. A color of 0 or a null drawable counts as unset, and the default
 * resource is used.
 */
public class TabTheme {

    /**
     * Static, so a theme set once stays in force for every later activity in the process until it
     * is set to null.
     */
    private static TabTheme current;

    public Drawable tabBackground;
    public Drawable selectedTabBackground;
    public int tabTextColor;
    public int selectedTextColor;
    public int pinningTextColor;
    public int lockedTextColor;
    public int accentColor;
    public int dividerColor;
    public int tabColor;
    public boolean bright;

    /**
     * Null when no theme is set.
     */
    public static TabTheme getCurrent() {
        return current;
    }

    public static void setCurrent(TabTheme theme) {
        current = theme;
    }

    public static boolean isActive() {
        return current != null;
    }
}
