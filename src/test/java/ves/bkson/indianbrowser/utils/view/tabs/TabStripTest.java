package ves.bkson.indianbrowser.utils.view.tabs;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.theme.TabTheme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabStripTest{
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	List<String> log = new ArrayList<>();
	boolean eat;
	boolean[] BOTH = { true, false };
	TabContainer strip(boolean scroll, int n){
		TabContainer c = scroll ? new ScrollTabLayout(act) : new LinearTabLayout(act);
		c.setOnTabClickListener(new TabContainer.OnTabClickListener(){
			public void onTabSelected(int p, int t){ log.add("sel" + p + t); }
			public void onTabReselected(int t){ log.add("re" + t); }
			public void onTabSwitched(int f, int t){ log.add("sw" + f + t); }
			public void onTabLongClick(int p){ log.add("long" + p); }
			public boolean onTabTouch(View v, MotionEvent e, int p, boolean vis){
				if(e.getAction() == 0) log.add("t" + p + vis);
				return eat;
			}
			public void onTabSwipeUp(int p){ log.add("up" + p); }
			public void onTabSwipeDown(int p){ log.add("down" + p); }
		});
		for(int i = 0; i < n; i++){
			TextView t = new TextView(act);
			t.setText("" + i);
			c.addTab(t, new LinearLayout.LayoutParams(60, 40));
		}
		act.setContentView((View) c, new ViewGroup.LayoutParams(scroll ? 100 : 300, 40));
		idle();
		return c;
	}
	void idle(){ shadowOf(act.getMainLooper()).idleFor(Duration.ofSeconds(2)); }
	static LinearLayout tabs(TabContainer c){
		return (LinearLayout) (c instanceof ScrollTabLayout ? ((ViewGroup) c).getChildAt(0) : c);
	}
	static View tab(TabContainer c, int i){ return tabs(c).getChildAt(i); }
	static String order(TabContainer c){
		String s = "";
		for(int i = 0; i < tabs(c).getChildCount(); i++) s += ((TextView) tab(c, i)).getText();
		return s;
	}
	void click(TabContainer c, int... is){ for(int i : is) tab(c, i).performClick(); }
	@Test
	public void stripsAddSelectClickAndRemoveTabs(){
		for(boolean s : BOTH){
			log.clear();
			TabContainer c = strip(s, 3);
			assertEquals(s ? 60 : 100, tab(c, 2).getWidth());
			c.setCurrentTab(1);
			click(c, 1, 2);
			assertTrue(tab(c, 0).performLongClick());
			View gone = tab(c, 0);
			c.removeTab(0);
			assertFalse(gone.performClick());
			log.add(order(c));
			click(c, 0, 1);
			c.removeTab(1);
			c.setCurrentTab(0);
			assertEquals("[sel01, re1, sw12, long0, 12, sw10, re1, sel-10]", log.toString());
		}
	}
	@Test
	public void swapAndMoveReorderTabsAndSelection(){
		for(boolean s : BOTH){
			log.clear();
			TabContainer c = strip(s, 4);
			c.setCurrentTab(1);
			c.swapTabs(1, 3);
			log.add(order(c));
			click(c, 3, 1);
			c.swapTabs(2, 0);
			log.add(order(c));
			click(c, 0, 3);
			c.moveTab(3, 0, 0);
			log.add(order(c));
			click(c, 0, 3);
			assertEquals("[sel01, 0321, re3, sw31, 2301, sw30, re3, 1230, re0, sw03]", log.toString());
		}
	}
	static void gesture(View v, int... ys){
		for(int i = 0; i <= ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? 0 : i == ys.length ? 1 : 2, 10, ys[Math.min(i, ys.length - 1)], 0));
	}
	@Test
	public void swipesPastSenseFireOncePerGestureAndTouchDecidesClick(){
		TabContainer c = strip(true, 2);
		c.setSense(50);
		c.setCurrentTab(1);
		eat = true;
		gesture(tab(c, 1), 100, 150, 30, 300);
		gesture(tab(c, 0), 100, 40, 0, 200);
		gesture(tab(c, 0), 100, 160);
		gesture(tab(c, 1), 5);
		eat = false;
		gesture(tab(c, 1), 5);
		idle();
		assertEquals("[sel01, t1true, up1, t0false, up0, t0false, down0, t1true, t1true, re1]", log.toString());
	}
	void divider(TabContainer c, int type, boolean bright, int div, int tab, int color){
		TabTheme th = new TabTheme();
		th.bright = bright;
		th.dividerColor = div;
		th.tabColor = tab;
		BrowserSettings.setContext(act);
		PreferenceManager.getDefaultSharedPreferences(act).edit().putInt("tab_divider_type", type).commit();
		c.applyTheme(bright || div != 0 || tab != 0 ? th : null);
		idle();
		assertEquals("gap", color == 0 ? 0 : 1, tab(c, 1).getLeft() - tab(c, 0).getRight());
		int[] drawn = { 0 };
		Drawable d = tabs(c).getDividerDrawable();
		if(d != null) d.draw(new Canvas(){
			public void drawRect(Rect r, Paint p){ drawn[0] = p.getColor(); }
		});
		assertEquals(color, drawn[0]);
	}
	@Test
	public void dividerFollowsSettingAndTheme(){
		for(boolean s : BOTH){
			TabContainer c = strip(s, 2);
			divider(c, 0, false, 0, 0, 0xffbfbfbf);
			divider(c, 0, true, Color.RED, Color.BLACK, Color.RED);
			divider(c, 0, false, Color.RED, 0, 0);
			divider(c, 1, false, 0, Color.BLACK, 0xff555555);
			divider(c, 2, true, Color.RED, 0, 0);
		}
	}
	int sc(ScrollTabLayout c, int tab){
		if(tab == -1) c.scrollToEnd();
		else if(tab == -2) c.scrollToStart();
		else c.scrollToTab(tab);
		idle();
		c.computeScroll();
		return c.getScrollX();
	}
	@Test
	public void scrollStripScrollsToTabsStartAndEnd(){
		ScrollTabLayout c = (ScrollTabLayout) strip(true, 4);
		int[] got = { sc(c, -1), sc(c, 0), sc(c, 1), sc(c, 2), sc(c, -2), sc(c, 9), sc((ScrollTabLayout) strip(true, 0), 3) };
		assertEquals("[140, 0, 0, 120, 0, 140, 0]", Arrays.toString(got));
	}
}
