/*
 * Runs the activity under Robolectric through its real entry points, which are launch, new intent,
 * clicks and recreate. It checks the strip's children, the page in the frame and the selected look
 * together. A tab counts as selected when its view's background is a LayerDrawable, the background
 * the selected theme sets.
 */
package ves.bkson.indianbrowser;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ves.bkson.indianbrowser.utils.IntentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartBrowserActivityTest {

    private static ViewGroup strip(SmartBrowserActivity activity) {
        // The tab strip's first child is the row that holds one view per tab.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabStrip)).getChildAt(0);
    }

    private static WebView page(SmartBrowserActivity activity) {
        // The frame holds only the selected tab's web view, so its first child is the page shown.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.pageFrame)).getChildAt(0);
    }

    private static boolean looksSelected(SmartBrowserActivity activity, int position) {
        return strip(activity).getChildAt(position).getBackground() instanceof LayerDrawable;
    }

    @Test
    public void startsWithABlankTab() {
        // With no intent URL and nothing saved, onCreate opens one blank tab and selects it.
        SmartBrowserActivity activity = Robolectric.buildActivity(SmartBrowserActivity.class).setup().get();
        assertEquals(1, strip(activity).getChildCount());
        assertEquals("about:blank", page(activity).getUrl());
        assertTrue(looksSelected(activity, 0));
    }

    @Test
    public void shortcutOpensTabsThatSwitchCloseAndRestore() {
        // The shortcut's inner launch intent is what a home-screen icon would start, so the
        // browser is launched with it as if from the icon.
        Intent shortcut = IntentUtils.createShortcutIntent(RuntimeEnvironment.getApplication(), "A",
                "https://a.example/", null).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ActivityController<SmartBrowserActivity> controller =
                Robolectric.buildActivity(SmartBrowserActivity.class, shortcut).setup();
        SmartBrowserActivity activity = controller.get();
        WebView first = page(activity);
        assertEquals("https://a.example/", first.getUrl());

        // A VIEW intent arriving at a running activity adds a second tab at index 1 and shows it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b.example/")));
        WebView second = page(activity);
        assertEquals("https://b.example/", second.getUrl());
        assertTrue(looksSelected(activity, 1));

        // A click on tab 0 selects it and moves the selected look off tab 1.
        strip(activity).getChildAt(0).performClick();
        assertEquals(first, page(activity));
        assertTrue(looksSelected(activity, 0));
        assertFalse(looksSelected(activity, 1));

        // Closing the selected tab 0 selects position 0 again, which is now the second page, and
        // destroys the closed web view.
        strip(activity).getChildAt(0).performLongClick();
        assertEquals(1, strip(activity).getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(second, page(activity));

        // On recreate, savedInstanceState is not null, so the shortcut URL is not opened again.
        // Only the saved tab comes back.
        controller.recreate();
        activity = controller.get();
        assertEquals(1, strip(activity).getChildCount());
        // The label shows the page URL.
        assertEquals("https://b.example/", ((TextView) strip(activity).getChildAt(0)).getText().toString());
        assertEquals("https://b.example/", page(activity).getUrl());

        // Closing the only tab leaves a fresh blank tab in its place.
        strip(activity).getChildAt(0).performLongClick();
        assertEquals(1, strip(activity).getChildCount());
        assertEquals("about:blank", page(activity).getUrl());
    }
}
