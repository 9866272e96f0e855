package ves.bkson.indianbrowser.utils.view.tabs;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ves.bkson.indianbrowser.settings.prefs.BrowserSettings;
import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.utils.drawable.DividerDrawable;

/**
 * Controller for a row of tabs
 */
public abstract class TabController{

	// divider types
	private static final int DIVIDER_AUTOMATIC = 0;
	/**
	 * Compared with BrowserSettings.tabDividerType. Any value other than these two constants hides
	 * the divider.
	 */
	private static final int DIVIDER_ALWAYS_SHOW = 1;

	// swipe threshold
	private int sense;

	// current position
	private int currentTab = 0;

	// listener
	private TabContainer.OnTabClickListener listener = null;

	// tabs
	private final List<View> tabs = new ArrayList<>();

	/**
	 * Overwrite this method to create a fitting divider drawable for this controller
	 *
	 * @return a fitting divider drawable
	 */
	public abstract DividerDrawable createDividerDrawable();

	/**
	 * Overwrite this method to remove the tab view from your container layout
	 *
	 * @param position the position to remove at
	 */
	public abstract void removeTabView(int position);

	/**
	 * Overwrite this method to add the tab view from your container layout
	 * The view must be added exactly at the given position (pointing to a child index) of the container.
	 *
	 * @param view to add
	 * @param position the position to add at
	 */
	public abstract void addTabView(View view, int position);

	/**
	 * Defines the listener to receive tab events
	 *
	 * @param listener the listener to use
	 */
	public void setListener(TabContainer.OnTabClickListener listener){
		this.listener = listener;
	}

	/**
	 * Adds the tab to the controller
	 *
	 * @param tab the tab to add
	 */
	public void addTab(View tab){
		// tabs.size() before the add is the new tab's own index. Attaching after the add would
		// shift it by one.
		attachListeners(tab, tabs.size());
		tabs.add(tab);
	}

	/**
	 * Selects the current tab
	 *
	 * @param tabIndex the tab to show
	 */
	public void selectTab(int tabIndex){
		// The previous index is reported as -1 when the stored one no longer exists, for example
		// after the last tab was removed. A listener must be set first.
		listener.onTabSelected(currentTab < tabs.size() ? currentTab : -1, tabIndex);
		// set the position
		currentTab = tabIndex;
	}

	/**
	 * Removes the tab at the given position.
	 * Don't forget to update the selected tab if it was changed by calling selectTab.
	 *
	 * @param position the position to remove
	 */
	public void removeTab(int position){
		// clear some listeners
		View tab = tabs.get(position);
		// Drops handlers that capture the removed tab's now stale position.
		tab.setOnClickListener(null);
		tab.setOnLongClickListener(null);
		tab.setOnTouchListener(null);

		// remove from list
		tabs.remove(position);

		// reattach listeners
		int size = tabs.size();
		// Listeners capture a fixed index, so every remaining tab is rebound. For example,
		// removing tab 1 of 4 rebinds old tabs 2 and 3 as 1 and 2.
		for(int i = 0; i < size; i++){
			attachListeners(tabs.get(i), i);
		}

		// remove the view
		removeTabView(position);
	}

	/**
	 * Attaches the necessary listeners to the view which can call the methods provided by the
	 * click listener
	 *
	 * @param view the view to attach the listeners to
	 * @param position the position of the view in the list
	 */
	public void attachListeners(View view, final int position){
		// The position is captured as a constant, so listeners must be reattached whenever indices
		// change.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// currentTab is read at click time, so a click on the tab that is current then
				// counts as a reselect.
				if(currentTab == position){
					// call click listener
					listener.onTabReselected(position);
				}else{
					// call the change listener
					listener.onTabSwitched(currentTab, position);
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				listener.onTabLongClick(position);
				// Long clicks are always consumed, so no click follows them.
				return true;
			}
		});

		view.setOnTouchListener(new View.OnTouchListener(){

			// prevents the tab from triggering double swipe actions
			private boolean scrolling = false;
			private GestureDetector gestureDetector = new GestureDetector(
					view.getContext(),
					new GestureDetector.SimpleOnGestureListener(){
						@Override
						public boolean onScroll(MotionEvent motionEventDown, MotionEvent motionEventMove,
						                        float distanceX, float distanceY){
							// The flag limits each gesture to one swipe callback until up, cancel
							// or outside resets it.
							if(!scrolling){
								if(motionEventDown == null || motionEventMove == null){
									return true;
								}else{
									// Raw screen Y is used so that movement of the tab view itself
									// does not skew the distance. Positive means downward; with
									// sense 50, a 60 px drag down fires onTabSwipeDown once.
									int distance = (int) (motionEventMove.getRawY() - motionEventDown.getRawY());
									if(distance > sense){
										scrolling = true;
										// call the listener functions
										listener.onTabSwipeDown(position);
									}
									if(distance < -sense){
										scrolling = true;
										// call the listener functions
										listener.onTabSwipeUp(position);
									}
								}
							}
							// The detector's result is ignored in onTouch, so this value has no
							// effect.
							return false;
						}
					}
			);

			@Override
			public boolean onTouch(View v, MotionEvent event){
				// stop scrolling events as soon, as touch events up events occur
				switch(event.getActionMasked()){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						scrolling = false;
						break;
				}
				// handle event
				gestureDetector.onTouchEvent(event);
				// The listener alone decides whether the touch is consumed. The last argument is
				// true only for the current tab.
				return listener.onTabTouch(view, event, position, position == currentTab);
			}

		});
	}

	/**
	 * Sets the sense which is the number of pixels the finger must move
	 * until a swipe is detected
	 *
	 * @param sense the sense in pixels
	 */
	public void setSense(int sense){
		this.sense = sense;
	}

	/**
	 * Swaps the tabs and updates the current tab if necessary
	 *
	 * @param a the first tab position
	 * @param b the second tab position
	 */
	public void swapTabs(int a, int b){
		// make sure tab b comes before tab a
		if(a <= b){
			// After this block a >= b, so b is the lower index.
			int temp = a;
			a = b;
			b = temp;
		}

		// update the current tab position
		currentTab = b == currentTab ? a : (a == currentTab ? b : currentTab);

		// get the tabs, remove the listener events
		View tab1 = tabs.get(b);
		tab1.setOnClickListener(null);
		tab1.setOnLongClickListener(null);
		tab1.setOnTouchListener(null);

		View tab2 = tabs.get(a);
		tab2.setOnClickListener(null);
		tab2.setOnLongClickListener(null);
		tab2.setOnTouchListener(null);

		// swap in the list
		Collections.swap(tabs, b, a);

		// remove both tab view
		removeTabView(a);
		// The higher index is removed first so the lower child's index is not shifted.
		removeTabView(b);

		// add them again in the correct order
		addTabView(tab2, b);
		// Re-inserting the lower index first lets the higher insert land at a. For example, a=3
		// and b=1: remove 3, then 1, insert tab2 at 1, then tab1 at 3.
		addTabView(tab1, a);

		// reattach the listeners
		attachListeners(tab1, a);
		attachListeners(tab2, b);
	}

	/**
	 * Moves the given tab to the target position within the controller
	 *
	 * @param fromPosition the position of the tab to move
	 * @param toPosition the new position of the tab to move
	 * @param currentTab the position of the tab which should be selected when the move has finished
	 */
	public void moveTab(int fromPosition, int toPosition, int currentTab){
		// remove the tab view
		View view = tabs.remove(fromPosition);
		// toPosition is applied to the shortened list, so it becomes the tab's final index in both
		// the list and the container.
		tabs.add(toPosition, view);

		removeTabView(fromPosition);
		addTabView(view, toPosition);

		// set the correct tab
		this.currentTab = currentTab;

		// reattach listeners
		int size = tabs.size();
		for(int i = 0; i < size; i++){
			attachListeners(tabs.get(i), i);
		}
	}

	/**
	 * Applies the given theme to the layout
	 *
	 * @param layout the linear layout to apply the theme to
	 * @param theme the theme to apply
	 */
	public void applyTheme(LinearLayout layout, TabTheme theme){
		// only the divider is themed
		DividerDrawable drawable = (DividerDrawable) layout.getDividerDrawable();
		// A null theme counts as bright, so in automatic mode a reset shows the divider.
		if(shouldShowDivider(BrowserSettings.tabDividerType.get(), theme == null || theme.bright)){
			// show the divider
			if(drawable == null){
				// create it when necessary
				drawable = createDividerDrawable();
				layout.setDividerDrawable(drawable);
			}
			// An explicit divider color wins. Otherwise the color is derived from the tab color,
			// or from white when neither is set.
			if(theme != null && theme.dividerColor != 0){
				drawable.setColor(theme.dividerColor);
			}else if(theme != null && theme.tabColor != 0){
				drawable.setColorFromBackground(theme.tabColor);
			}else{
				drawable.setColorFromBackground(Color.WHITE);
			}
		}else{
			// hide the divider
			layout.setDividerDrawable(null);
		}
	}

	private boolean shouldShowDivider(int type, boolean isBrightTheme){
		return type == DIVIDER_ALWAYS_SHOW ||
				(type == DIVIDER_AUTOMATIC && isBrightTheme);
	}

}
