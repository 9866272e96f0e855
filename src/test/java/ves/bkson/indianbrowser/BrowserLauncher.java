/*
 * Launches the browser once for each URL given in the urls system property and prints the tab
 * labels and the selected index after each start. Each round builds the activity from a VIEW
 * intent, replays the shown page's load so that the tab label picks up the page, reads the strip,
 * and then pauses and destroys the activity. Because onPause saves the tabs, each later start
 * restores the earlier ones before opening its own URL.
 */
package ves.bkson.indianbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ves.bkson.indianbrowser.tabs.TabController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the browser under Robolectric, which stands in for the device (its WebView draws no
 * page): once for each URL in -Durls, each start with a VIEW intent for its URL, pausing and
 * destroying the activity between, and prints the tab strip each time. Kept out of the default
 * test run by its name; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLauncher {

    @Test
    public void launch() throws Exception {
        // trim stops leading spaces from producing an empty first URL. When urls is not set, one
        // round runs with about:blank.
        for (String url : System.getProperty("urls", "about:blank").trim().split("\\s+")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ActivityController<SmartBrowserActivity> controller =
                    Robolectric.buildActivity(SmartBrowserActivity.class, intent).create().start().resume();
            SmartBrowserActivity activity = controller.get();
            // Robolectric's WebView reports page events only for loads made after it is asked to,
            // so the shown page is loaded again, as a device's WebView reports its first load.
            WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.pageFrame)).getChildAt(0);
            // Asks the shadow to report page callbacks for later loads, which the reload just
            // below then triggers.
            shadowOf(page).performSuccessfulPageLoadClientCallbacks();
            page.loadUrl(page.getUrl());
            // Runs the callbacks posted to the main thread, so the tab's label is set before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();

            // The strip's first child is the row that holds one tab view per tab.
            ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabStrip)).getChildAt(0);
            List<CharSequence> texts = new ArrayList<>();
            for (int i = 0; i < strip.getChildCount(); i++) {
                texts.add(((TextView) strip.getChildAt(i)).getText());
            }
            // tabController is private, so it is read by reflection.
            Field field = SmartBrowserActivity.class.getDeclaredField("tabController");
            field.setAccessible(true);
            int selected = ((TabController) field.get(activity)).getSelectedIndex();
            System.out.println("Started with " + url + ": tabs " + texts + ", selected " + selected);
            // Pausing saves the tabs that the next round restores.
            controller.pause().stop().destroy();
        }
    }
}
