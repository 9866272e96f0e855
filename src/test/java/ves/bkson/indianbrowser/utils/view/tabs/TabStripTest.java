/*
 * Robolectric tests for the two TabContainer strips. ScrollTabLayout keeps its tabs in a child
 * LinearLayout and scrolls it, while LinearTabLayout is itself the row; tabRow hides that
 * difference. Most tests run once for each kind, clearing the shared events list between runs.
 * showStrip fills a strip with text tabs named by their first position, wires a RecordingListener
 * to events and lays the strip out at a fixed size. The tests then select, click, remove, swap,
 * move, swipe, theme and scroll tabs, and compare tab texts, events, dividers and scroll offsets.
 */
package ves.bkson.indianbrowser.utils.view.tabs;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.theme.TabTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabStripTest{

	/**
	 * The scrolling strip runs first, then the linear one.
	 */
	private static final boolean[] SCROLLABLE_AND_LINEAR = { true, false };

	private static final int TAB_WIDTH = 60;
	private static final int TAB_HEIGHT = 40;
	/**
	 * 100 px is less than the 240 px that four tabs take, so the scrolling strip can scroll.
	 */
	private static final int SCROLL_STRIP_WIDTH = 100;
	/**
	 * The linear strip shares its 300 px among its tabs.
	 */
	private static final int LINEAR_STRIP_WIDTH = 300;

	// values of the tab_divider_type setting
	private static final int DIVIDER_AUTOMATIC = 0;
	private static final int DIVIDER_ALWAYS = 1;
	private static final int DIVIDER_HIDDEN = 2;
	/**
	 * Expected color when no divider is drawn; assertDivider then also expects no gap.
	 */
	private static final int NO_DIVIDER_COLOR = 0;

	/**
	 * Passed to setSense; a vertical move of more than this many pixels counts as a swipe.
	 */
	private static final int SWIPE_SENSE = 50;
	private static final int TOUCH_X = 10;
	/**
	 * Milliseconds between the events of one synthetic gesture.
	 */
	private static final int EVENT_INTERVAL = 20;

	/**
	 * One activity serves the whole test; each showStrip replaces its content view.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	/**
	 * Returned by onTabTouch; when true, a tap reaches the listener as a touch but not as a click.
	 */
	private boolean consumeTouches;

	/**
	 * Records every tab event in words; touches only on down, with whether the tab was selected.
	 */
	private class RecordingListener implements TabContainer.OnTabClickListener{

		@Override
		public void onTabSelected(int previous, int currentTab){
			events.add("selected " + previous + " to " + currentTab);
		}

		@Override
		public void onTabReselected(int tabIndex){
			events.add("reselected " + tabIndex);
		}

		@Override
		public void onTabSwitched(int from, int to){
			events.add("switched " + from + " to " + to);
		}

		@Override
		public void onTabLongClick(int position){
			events.add("long clicked " + position);
		}

		@Override
		public boolean onTabTouch(View tab, MotionEvent event, int position, boolean visible){
			// Only the down is logged, so each gesture leaves one touched entry.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				events.add("touched " + position + (visible ? " selected" : " unselected"));
			}
			return consumeTouches;
		}

		@Override
		public void onTabSwipeUp(int position){
			events.add("swiped up " + position);
		}

		@Override
		public void onTabSwipeDown(int position){
			events.add("swiped down " + position);
		}
	}

	/**
	 * Shows a strip whose tabs are text views named by their first position.
	 */
	private TabContainer showStrip(boolean scrollable, int tabCount){
		TabContainer strip = scrollable ? new ScrollTabLayout(activity) : new LinearTabLayout(activity);
		strip.setOnTabClickListener(new RecordingListener());
		for(int i = 0; i < tabCount; i++){
			TextView tab = new TextView(activity);
			tab.setText(String.valueOf(i));
			// Every tab asks for 60 × 40 px; the linear strip overrides the width, as the first
			// test checks.
			strip.addTab(tab, new LinearLayout.LayoutParams(TAB_WIDTH, TAB_HEIGHT));
		}
		int width = scrollable ? SCROLL_STRIP_WIDTH : LINEAR_STRIP_WIDTH;
		activity.setContentView((View) strip, new ViewGroup.LayoutParams(width, TAB_HEIGHT));
		// Idling runs the layout, so tab bounds are known before the tests read them.
		idle();
		return strip;
	}

	private void idle(){
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static LinearLayout tabRow(TabContainer strip){
		if(strip instanceof ScrollTabLayout){
			// The scrolling strip's only child is the tab row.
			return (LinearLayout) ((ViewGroup) strip).getChildAt(0);
		}
		return (LinearLayout) strip;
	}

	private static View tab(TabContainer strip, int position){
		return tabRow(strip).getChildAt(position);
	}

	private static List<String> tabTexts(TabContainer strip){
		List<String> texts = new ArrayList<>();
		for(int i = 0; i < tabRow(strip).getChildCount(); i++){
			texts.add(((TextView) tab(strip, i)).getText().toString());
		}
		return texts;
	}

	private static void click(TabContainer strip, int... positions){
		for(int position : positions){
			tab(strip, position).performClick();
		}
	}

	@Test
	public void stripsAddSelectClickAndRemoveTabs(){
		for(boolean scrollable : SCROLLABLE_AND_LINEAR){
			events.clear();
			TabContainer strip = showStrip(scrollable, 3);
			// the linear strip shares its width out evenly
			assertEquals(scrollable ? TAB_WIDTH : LINEAR_STRIP_WIDTH / 3, tab(strip, 2).getWidth());
			// The strip starts on tab 0, so this reports selected 0 to 1.
			strip.setCurrentTab(1);
			// Tab 1 is current, so its click is a reselect and tab 2's a switch; a click does not
			// change the current tab, which stays at 1.
			click(strip, 1, 2);
			assertTrue(tab(strip, 0).performLongClick());
			View removed = tab(strip, 0);
			strip.removeTab(0);
			// The removed tab has no click listener left, so performClick returns false and
			// nothing is recorded.
			assertFalse(removed.performClick());
			assertEquals(Arrays.asList("1", "2"), tabTexts(strip));
			// Position 1, still current, now holds tab 2: clicking 0 switches from 1 and clicking
			// 1 reselects.
			click(strip, 0, 1);
			strip.removeTab(1);
			// the selected position 1 is gone now, so it is reported as -1
			strip.setCurrentTab(0);
			assertEquals(Arrays.asList("selected 0 to 1", "reselected 1", "switched 1 to 2", "long clicked 0",
					"switched 1 to 0", "reselected 1", "selected -1 to 0"), events);
		}
	}

	@Test
	public void swapAndMoveReorderTabsAndSelection(){
		for(boolean scrollable : SCROLLABLE_AND_LINEAR){
			events.clear();
			TabContainer strip = showStrip(scrollable, 4);
			strip.setCurrentTab(1);
			// The selection follows its tab to position 3, as the next clicks show: 3 reselects
			// and 1 switches from 3.
			strip.swapTabs(1, 3);
			assertEquals(Arrays.asList("0", "3", "2", "1"), tabTexts(strip));
			click(strip, 3, 1);
			// Swapping two unselected tabs leaves the current position 3 alone.
			strip.swapTabs(2, 0);
			assertEquals(Arrays.asList("2", "3", "0", "1"), tabTexts(strip));
			click(strip, 0, 3);
			// Tab 1 at position 3 moves to the front and the rest shift right; the selection goes
			// with it to 0.
			strip.moveTab(3, 0, 0);
			assertEquals(Arrays.asList("1", "2", "3", "0"), tabTexts(strip));
			click(strip, 0, 3);
			assertEquals(Arrays.asList("selected 0 to 1", "reselected 3", "switched 3 to 1", "switched 3 to 0",
					"reselected 3", "reselected 0", "switched 0 to 3"), events);
		}
	}

	/**
	 * Puts the finger down at the first y, moves it through each y in turn and lifts it at the
	 * last one.
	 */
	private static void touchGesture(View tab, int... yPositions){
		// Event times step by EVENT_INTERVAL from the down, and x stays at TOUCH_X.
		int last = yPositions.length - 1;
		tab.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_DOWN, 0, yPositions[0]));
		for(int i = 1; i <= last; i++){
			tab.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, i, yPositions[i]));
		}
		tab.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_UP, last + 1, yPositions[last]));
	}

	private static MotionEvent touchEvent(int action, int step, int y){
		return MotionEvent.obtain(0, step * EVENT_INTERVAL, action, TOUCH_X, y, 0);
	}

	@Test
	public void swipesPastSenseFireOncePerGestureAndTouchDecidesClick(){
		TabContainer strip = showStrip(true, 2);
		strip.setSense(SWIPE_SENSE);
		strip.setCurrentTab(1);
		consumeTouches = true;
		// 50 down is not past the sense, 70 up is; the later 270 down is the same gesture
		touchGesture(tab(strip, 1), 100, 150, 30, 300);
		// Tab 0 is not current, so its touch is unselected; going from 100 to 40 moves 60 up, one
		// swipe, and the later 200 adds nothing.
		touchGesture(tab(strip, 0), 100, 40, 0, 200);
		// a new gesture may swipe again
		touchGesture(tab(strip, 0), 100, 160);
		// a consumed tap is no click
		touchGesture(tab(strip, 1), 5);
		consumeTouches = false;
		// An unconsumed tap becomes a click on the current tab. Android posts that click, so
		// reselected 1 appears only after idle.
		touchGesture(tab(strip, 1), 5);
		idle();
		assertEquals(Arrays.asList("selected 0 to 1", "touched 1 selected", "swiped up 1",
				"touched 0 unselected", "swiped up 0", "touched 0 unselected", "swiped down 0",
				"touched 1 selected", "touched 1 selected", "reselected 1"), events);
	}

	private static TabTheme theme(boolean bright, int dividerColor, int tabColor){
		TabTheme theme = new TabTheme();
		theme.bright = bright;
		theme.dividerColor = dividerColor;
		theme.tabColor = tabColor;
		return theme;
	}

	private void applyTheme(TabContainer strip, int dividerType, TabTheme theme){
		// BrowserSettings is pointed at the activity so that it reads the preference written next.
		BrowserSettings.setContext(activity);
		// commit writes synchronously, so applyTheme sees the new divider type.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("tab_divider_type", dividerType).commit();
		strip.applyTheme(theme);
		idle();
	}

	/**
	 * A shown divider is 1 px wide at this density and sits between the two tabs; its color is
	 * the one its drawable paints with.
	 */
	private static void assertDivider(TabContainer strip, int expectedColor){
		// A shown divider widens the gap between the tabs to 1 px; with none, the tabs touch.
		int gap = tab(strip, 1).getLeft() - tab(strip, 0).getRight();
		assertEquals("gap", expectedColor == NO_DIVIDER_COLOR ? 0 : 1, gap);
		// A one-element array, so the anonymous Canvas can write the color back.
		int[] drawnColor = { NO_DIVIDER_COLOR };
		Drawable divider = tabRow(strip).getDividerDrawable();
		if(divider != null){
			divider.draw(new Canvas(){
				@Override
				public void drawRect(Rect rect, Paint paint){
					drawnColor[0] = paint.getColor();
				}
			});
		}
		assertEquals(expectedColor, drawnColor[0]);
	}

	@Test
	public void dividerFollowsSettingAndTheme(){
		for(boolean scrollable : SCROLLABLE_AND_LINEAR){
			TabContainer strip = showStrip(scrollable, 2);
			// a reset counts as bright: white darkened by a quarter
			applyTheme(strip, DIVIDER_AUTOMATIC, null);
			// 0xFF × 3 / 4 = 0xBF in each channel.
			assertDivider(strip, 0xffbfbfbf);
			applyTheme(strip, DIVIDER_AUTOMATIC, theme(true, Color.RED, Color.BLACK));
			assertDivider(strip, Color.RED);
			// In automatic mode this dark theme with tab color 0 gets no divider, although it
			// names red.
			applyTheme(strip, DIVIDER_AUTOMATIC, theme(false, Color.RED, 0));
			assertDivider(strip, NO_DIVIDER_COLOR);
			// black lightened by a third
			applyTheme(strip, DIVIDER_ALWAYS, theme(false, 0, Color.BLACK));
			// 0xFF / 3 = 0x55 in each channel.
			assertDivider(strip, 0xff555555);
			// The hidden setting wins over a bright theme's divider color.
			applyTheme(strip, DIVIDER_HIDDEN, theme(true, Color.RED, 0));
			assertDivider(strip, NO_DIVIDER_COLOR);
		}
	}

	/**
	 * The scrolls are posted and smooth: idling runs them, and computeScroll applies where the
	 * scroller ended.
	 */
	private int settledScrollX(ScrollTabLayout strip){
		idle();
		strip.computeScroll();
		return strip.getScrollX();
	}

	@Test
	public void scrollStripScrollsToTabsStartAndEnd(){
		ScrollTabLayout strip = (ScrollTabLayout) showStrip(true, 4);
		// 4 × 60 − 100 = 140, the farthest the strip scrolls.
		int endScrollX = 4 * TAB_WIDTH - SCROLL_STRIP_WIDTH;
		strip.scrollToEnd();
		assertEquals(endScrollX, settledScrollX(strip));
		strip.scrollToTab(0);
		assertEquals(0, settledScrollX(strip));
		// tab 1 is in view already
		strip.scrollToTab(1);
		assertEquals(0, settledScrollX(strip));
		strip.scrollToTab(2);
		// Tab 2 starts at 120, and the scroll brings that left edge to the strip's start.
		assertEquals(2 * TAB_WIDTH, settledScrollX(strip));
		strip.scrollToStart();
		assertEquals(0, settledScrollX(strip));
		// a missing tab scrolls to the last one
		strip.scrollToTab(9);
		assertEquals(endScrollX, settledScrollX(strip));
		// With no tabs there is nothing to scroll to, so the offset stays 0.
		ScrollTabLayout emptyStrip = (ScrollTabLayout) showStrip(true, 0);
		emptyStrip.scrollToTab(3);
		assertEquals(0, settledScrollX(emptyStrip));
	}
}
