/*
 * A WebView for one tab that carries a long identity id and can host one extra view as a title
 * bar. Ids come from a counter stored in a private preferences file named web_tab. The counter
 * starts at 1 and rises by one for each WebTab made. setIdentityId overwrites the id afterwards,
 * for a tab rebuilt from saved data.
 */
package ves.bkson.indianbrowser.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

/**
 * The web view of one tab. Its identity id is the tab's id: a new web tab takes the next id from
 * a counter kept in the app's preferences, so ids stay unique across restarts, and a restored tab
 * gets its saved id stamped on through setIdentityId.
 */
public class WebTab extends WebView {

    private long identityId;
    private View titleBar;

    public WebTab(Context context) {
        super(context);
        // Every construction consumes a counter value, even when the id is overwritten later.
        identityId = nextId(context);
    }

    /**
     * Synchronized so that two callers in the process cannot read the same value. apply updates
     * the in-memory value at once, so the next call already sees id + 1.
     */
    private static synchronized long nextId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("web_tab", Context.MODE_PRIVATE);
        long id = preferences.getLong("next_id", 1);
        preferences.edit().putLong("next_id", id + 1).apply();
        return id;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
    }

    /**
     * Holds the bar view shown above the page. Null detaches the bar held before.
     */
    public void setTitleBar(View titleBar) {
        if (this.titleBar != null) {
            // The previous bar is removed first, so at most one bar set through this method is
            // attached at a time.
            removeView(this.titleBar);
        }
        this.titleBar = titleBar;
        if (titleBar != null) {
            addView(titleBar);
        }
    }
}
