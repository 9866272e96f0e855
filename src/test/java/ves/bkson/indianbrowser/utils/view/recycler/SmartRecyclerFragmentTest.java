/*
 * Robolectric tests for SmartRecyclerFragment and SelectableAdapter. A fragment subclass shows the
 * letters a to d and logs each callback it gets in words, while the tests drive it with clicks,
 * synthetic touches and direct adapter calls. Before each test, showFragment commits the fragment
 * at once and idles, so the rows exist. The tests then compare the shown row texts and the events
 * list with expected sequences. row indexes the list's child views, which the tests treat as
 * adapter positions.
 */
package ves.bkson.indianbrowser.utils.view.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ves.bkson.indianbrowser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartRecyclerFragmentTest{

	/**
	 * Width the list gets in the activity, which every divider is expected to span.
	 */
	private static final int LIST_WIDTH = 320;

	/**
	 * Shows the letters a to d and records its callbacks in words.
	 */
	public static class RecordingFragment extends SmartRecyclerFragment implements ItemClickListener{

		private final List<String> events = new ArrayList<>();
		/**
		 * Returned from onItemLongClick, so it decides whether a row's performLongClick reports
		 * the click as handled.
		 */
		private boolean consumeLongClicks;
		/**
		 * Set in onViewCreated, so null until the view exists.
		 */
		private LetterAdapter adapter;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState){
			// The adapter takes the fragment as its listener, so clicks and long clicks land in
			// the methods below.
			adapter = new LetterAdapter(this);
			setAdapter(adapter);
		}

		@Override
		protected void onFabClick(){
			events.add("FAB clicked");
		}

		@Override
		protected boolean onFabLongClick(){
			events.add("FAB long clicked");
			return true;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, int fromPosition, int toPosition){
			// Moves the item so the data follows the drag; returning true accepts the move.
			adapter.moveItem(fromPosition, toPosition);
			events.add("moved " + fromPosition + " to " + toPosition);
			return true;
		}

		@Override
		public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position){
			// removeItemAt returns the removed item, which the record names.
			events.add("swiped away " + adapter.removeItemAt(position) + " at " + position);
		}

		@Override
		public void onItemClick(View view, int position){
			events.add("clicked " + position);
		}

		@Override
		public boolean onItemLongClick(View view, int position){
			events.add("long clicked " + position);
			return consumeLongClicks;
		}
	}

	private static class LetterAdapter extends SelectableAdapter<String, TextHolder<String>>{

		LetterAdapter(RecordingFragment fragment){
			// A mutable copy, since moveItem and removeItemAt change the list and a list from
			// Arrays.asList has a fixed size.
			super(fragment.getContext(), new ArrayList<>(Arrays.asList("a", "b", "c", "d")), fragment);
		}

		@Override
		protected TextHolder<String> inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType){
			// The root of simple_list_item_1 is the text1 TextView, which is why rowTexts casts
			// rows straight to TextView.
			View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			return new TextHolder<>(row, android.R.id.text1, this);
		}

		@Override
		public void onBindItem(TextHolder<String> holder, String item, int position){
			holder.textView.setText(item);
		}
	}

	private RecordingFragment fragment;
	private RecyclerView recyclerView;

	@Before
	public void showFragment(){
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new RecordingFragment();
		// commitNow attaches the fragment at once, so its root view is ready on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		recyclerView = fragment.getRootView().findViewById(R.id.recyclerView);
		idle();
	}

	/**
	 * Runs what is due, then draws a frame: the touch helper ends a swipe only in a drawn frame.
	 */
	private void idle(){
		// Two seconds of virtual time also let long-press timeouts and item animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		recyclerView.draw(new Canvas());
	}

	private View row(int position){
		return recyclerView.getChildAt(position);
	}

	private List<String> rowTexts(){
		idle();
		List<String> texts = new ArrayList<>();
		for(int i = 0; i < recyclerView.getChildCount(); i++){
			texts.add(((TextView) row(i)).getText().toString());
		}
		return texts;
	}

	private void touch(int action, int x, int y, int elapsedMillis){
		long now = SystemClock.uptimeMillis();
		// Coordinates are in the list's own space; elapsedMillis puts the event time that far
		// after its down time, which sets the gesture's speed.
		recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + elapsedMillis, action, x, y, 0));
	}

	@Test
	public void fragmentShowsListFabAndDividers(){
		assertEquals(Arrays.asList("a", "b", "c", "d"), rowTexts());
		// Rows are 48 px high and each keeps the 1 px divider below it, so the dividers lie at 48,
		// 97, 146 and 195, across the list's width.
		assertEquals(147, row(3).getTop());
		List<Integer> dividerTops = new ArrayList<>();
		List<Integer> dividerRights = new ArrayList<>();
		// Only rectangle draws are caught, so the lists collect the dividers' bounds.
		recyclerView.draw(new Canvas(){
			@Override
			public void drawRect(RectF rect, Paint paint){
				dividerTops.add((int) rect.top);
				dividerRights.add((int) rect.right);
			}
		});
		assertEquals(Arrays.asList(48, 97, 146, 195), dividerTops);
		assertEquals(Collections.nCopies(4, LIST_WIDTH), dividerRights);
		View fab = fragment.getRootView().findViewById(R.id.fab);
		assertTrue(fab.isShown());
		fab.performClick();
		// onFabLongClick returns true, so the long click counts as handled.
		assertTrue(fab.performLongClick());
		assertEquals(Arrays.asList("FAB clicked", "FAB long clicked"), fragment.events);
	}

	@Test
	public void dragAndSwipeReachOnMoveAndOnItemSwiped(){
		// With 48 px rows and 1 px dividers, rowStep is 49 and firstRowMiddle 24.
		int rowStep = row(1).getTop();
		int firstRowMiddle = rowStep / 2;
		// a long press on the first row starts the drag
		touch(MotionEvent.ACTION_DOWN, 50, firstRowMiddle, 0);
		// Idling lets the long-press timeout pass; that also records long clicked 0, which the
		// fragment does not consume.
		idle();
		// It moves down by a third of a row at a time, as a finger does; the rows change places
		// once it is past the middle of the second row.
		for(int step = 1; step <= 5; step++){
			// With rowStep 49 the finger passes y 40, 56, 73, 89 and 105; 73 is the middle of the
			// second row.
			touch(MotionEvent.ACTION_MOVE, 50, firstRowMiddle + step * rowStep / 3, 10);
		}
		touch(MotionEvent.ACTION_UP, 50, firstRowMiddle + 5 * rowStep / 3, 20);
		assertEquals(Arrays.asList("b", "a", "c", "d"), rowTexts());
		// a swipe to the right across most of the list's width
		touch(MotionEvent.ACTION_DOWN, 10, firstRowMiddle, 0);
		for(int step = 1; step <= 5; step++){
			// x runs 70, 130, 190, 250 and 310 at 100 ms steps, 300 of the list's 320 px.
			touch(MotionEvent.ACTION_MOVE, 10 + step * 60, firstRowMiddle, step * 100);
		}
		touch(MotionEvent.ACTION_UP, 310, firstRowMiddle, 600);
		assertEquals(Arrays.asList("a", "c", "d"), rowTexts());
		assertEquals(Arrays.asList("long clicked 0", "moved 0 to 1", "swiped away b at 0"), fragment.events);
	}

	@Test
	public void adapterClicksSelectionMoveAndRemove(){
		LetterAdapter adapter = fragment.adapter;
		row(0).performClick();
		// The long click is not consumed, so performLongClick returns false.
		assertFalse(row(1).performLongClick());
		fragment.consumeLongClicks = true;
		assertTrue(row(2).performLongClick());
		// While the adapter is disabled, clicks and long clicks reach no listener, so nothing is
		// recorded.
		adapter.setDisabled(true);
		row(0).performClick();
		assertFalse(row(1).performLongClick());
		adapter.setDisabled(false);
		// in selection mode a click toggles the row and reaches no listener
		adapter.setSelectionMode(true);
		row(1).performClick();
		row(2).performClick();
		rowTexts();
		// Rows 1 and 2 were toggled on; this click toggles row 1 off, leaving only position 2.
		row(1).performClick();
		assertEquals(Arrays.asList(2), adapter.getSelectedPositions());
		adapter.setSelectionMode(false);
		// Leaving selection mode clears the selection.
		assertTrue(adapter.getSelectedPositions().isEmpty());
		assertEquals(Arrays.asList("clicked 0", "long clicked 1", "long clicked 2"), fragment.events);
		row(3).performClick();
		// The item leaves position 1 and is inserted at 3, so b goes to the end.
		adapter.moveItem(1, 3);
		assertEquals(Arrays.asList("a", "c", "d", "b"), rowTexts());
		adapter.moveItem(3, 0);
		assertEquals(Arrays.asList("b", "a", "c", "d"), rowTexts());
		// Moving an item onto its own position changes nothing.
		adapter.moveItem(2, 2);
		// The view is kept so its click can be tried after its item is gone.
		View removedRow = row(1);
		assertEquals("a", adapter.removeItemAt(1));
		// the removed row's item is found nowhere, so its click is dropped
		removedRow.performClick();
		assertEquals(Arrays.asList("b", "c", "d"), rowTexts());
		// Row 2 now holds d, and its click reports its current position 2.
		row(2).performClick();
		assertEquals(Arrays.asList("clicked 0", "long clicked 1", "long clicked 2", "clicked 3", "clicked 2"),
				fragment.events);
	}
}
