package ves.bkson.indianbrowser.utils.view.recycler;

import android.graphics.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import ves.bkson.indianbrowser.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartRecyclerFragmentTest{
	public static class F extends SmartRecyclerFragment implements ItemClickListener{
		final List<String> log = new ArrayList<>();
		boolean eat;
		A adapter;
		public void onViewCreated(View v, Bundle b){ setAdapter(adapter = new A(this)); }
		protected void onFabClick(){ log.add("fab"); }
		protected boolean onFabLongClick(){ return log.add("fabLong"); }
		public boolean onMove(RecyclerView r, int f, int t){ adapter.moveItem(f, t); return log.add("move" + f + t); }
		public void onItemSwiped(RecyclerView.ViewHolder h, int p){ log.add("swiped" + p + adapter.removeItemAt(p)); }
		public void onItemClick(View v, int p){ log.add("click" + p); }
		public boolean onItemLongClick(View v, int p){ return log.add("long" + p) && eat; }
	}

	static class A extends SelectableAdapter<String, TextHolder<String>>{
		A(F f){ super(f.getContext(), new ArrayList<>(Arrays.asList("a", "b", "c", "d")), f); }
		protected TextHolder<String> inflateViewHolder(LayoutInflater i, ViewGroup p, int t){
			return new TextHolder<>(i.inflate(android.R.layout.simple_list_item_1, p, false), android.R.id.text1, this);
		}
		public void onBindItem(TextHolder<String> h, String s, int p){ h.textView.setText(s); }
	}

	F f;
	RecyclerView rv;

	@Before
	public void show(){
		Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
				.beginTransaction().add(android.R.id.content, f = new F()).commitNow();
		rv = f.getRootView().findViewById(R.id.recyclerView);
		idle();
	}

	void idle(){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		rv.draw(new Canvas());
	}

	View row(int i){ return rv.getChildAt(i); }

	String rows(){
		idle();
		String s = "";
		for(int i = 0; i < rv.getChildCount(); i++) s += ((TextView) row(i)).getText();
		return s;
	}

	void touch(int a, int x, int y, int t){
		long n = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(n, n + t, a, x, y, 0));
	}
	@Test
	public void fragmentShowsListFabAndDividers(){
		assertEquals("abcd", rows());
		String[] d = { "" + row(3).getTop() };
		rv.draw(new Canvas(){ public void drawRect(RectF r, Paint p){ d[0] += " " + (int) r.top + "," + (int) r.right; } });
		assertEquals("147 48,320 97,320 146,320 195,320", d[0]);
		View fab = f.getRootView().findViewById(R.id.fab);
		assertTrue(fab.isShown());
		fab.performClick();
		assertTrue(fab.performLongClick());
		assertEquals("[fab, fabLong]", f.log.toString());
	}
	@Test
	public void dragAndSwipeReachOnMoveAndOnItemSwiped(){
		int h = row(1).getTop(), y = h / 2;
		touch(0, 50, y, 0);
		idle();
		for(int i = 1; i <= 5; i++) touch(2, 50, y + i * h / 3, 10);
		touch(1, 50, y + 5 * h / 3, 20);
		assertEquals("bacd", rows());
		touch(0, 10, y, 0);
		for(int i = 1; i <= 5; i++) touch(2, 10 + i * 60, y, i * 100);
		touch(1, 310, y, 600);
		assertEquals("acd", rows());
		assertEquals("[long0, move01, swiped0b]", f.log.toString());
	}
	@Test
	public void adapterClicksSelectionMoveAndRemove(){
		A a = f.adapter;
		row(0).performClick();
		assertFalse(row(1).performLongClick());
		f.eat = true;
		assertTrue(row(2).performLongClick());
		a.setDisabled(true);
		row(0).performClick();
		assertFalse(row(1).performLongClick());
		a.setDisabled(false);
		a.setSelectionMode(true);
		row(1).performClick();
		row(2).performClick();
		rows();
		row(1).performClick();
		f.log.add("" + a.getSelectedPositions());
		a.setSelectionMode(false);
		f.log.add("" + a.getSelectedPositions());
		row(3).performClick();
		a.moveItem(1, 3);
		assertEquals("acdb", rows());
		a.moveItem(3, 0);
		assertEquals("bacd", rows());
		a.moveItem(2, 2);
		View gone = row(1);
		assertEquals("a", a.removeItemAt(1));
		gone.performClick();
		assertEquals("bcd", rows());
		row(2).performClick();
		assertEquals("[click0, long1, long2, [2], [], click3, click2]", f.log.toString());
	}
}

