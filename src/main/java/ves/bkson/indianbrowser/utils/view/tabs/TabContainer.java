package ves.bkson.indianbrowser.utils.view.tabs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ves.bkson.indianbrowser.theme.TabTheme;

/**
 * Interface for tab container view implementations
 */
public interface TabContainer{

	/**
	 * Indices passed to these callbacks are the positions captured when listeners were last
	 * attached. The controller rebinds them after remove, swap and move.
	 */
	interface OnTabClickListener{
		/**
		 * Slot which is called as soon as a tab has been selected
		 *
		 * @param previous the previous selected tab index
		 * @param currentTab the currently selected tab index
		 */
		void onTabSelected(int previous, int currentTab);

		/**
		 * Slot which is called when the already selected tab has been clicked again
		 *
		 * @param tabIndex the clicked tab
		 */
		void onTabReselected(int tabIndex);

		/**
		 * Slot which is called when another tab than the selected one has been clicked
		 *
		 * @param from the previous selected tab
		 * @param to the new selected tab
		 */
		void onTabSwitched(int from, int to);

		/**
		 * Slot which is called when a tab has been long clicked
		 *
		 * @param position the tab position
		 */
		void onTabLongClick(int position);

		/**
		 * Slot which is called for every touch event on the tab at the specified position
		 *
		 * @param tab the tab view
		 * @param event the touch event
		 * @param position the tabs position
		 * @param visible whether the corresponding tab view is currently selected by the user
		 *
		 * @return whether this event has been handled
		 */
		boolean onTabTouch(View tab, MotionEvent event, int position, boolean visible);
		/**
		 * Fires at most once per touch gesture, when the finger moves up by more than the sense in
		 * pixels.
		 */
		void onTabSwipeUp(int position);
		/**
		 * Fires at most once per touch gesture, when the finger moves down by more than the sense
		 * in pixels.
		 */
		void onTabSwipeDown(int position);
	}

	/**
	 * Defines the listener for tab click events
	 *
	 * @param listener the listener to use
	 */
	void setOnTabClickListener(OnTabClickListener listener);

	/**
	 * Adds the given tab view with the given layout parameters
	 *
	 * @param tab the tab to add
	 * @param params the parameters that should be set to the view
	 */
	void addTab(View tab, LinearLayout.LayoutParams params);

	/**
	 * Selects the tab at the given position
	 *
	 * @param tabIndex the tab to select
	 */
	void setCurrentTab(int tabIndex);

	/**
	 * Removes the tab at the given position.
	 *
	 * @param position the position to remove the tab at
	 */
	void removeTab(int position);

	/**
	 * Sets the sense value, which is the number of pixels a finger has to move before
	 * a swipe action is detected
	 *
	 * @param sense the sense to detect swipe events
	 */
	void setSense(int sense);

	/**
	 * Swaps the two tabs
	 *
	 * @param tab1 the index of the first tab
	 * @param tab2 the index of the second tab
	 */
	void swapTabs(int tab1, int tab2);

	/**
	 * Moves the tab from the old to the new position and updates the current
	 * selected tab for the container.
	 *
	 * @param oldPosition the old position of the tab
	 * @param newPosition the new position of the tab
	 * @param currentTab the new current tab
	 */
	void moveTab(int oldPosition, int newPosition, int currentTab);

	/**
	 * Applies the tab theme on this container view.
	 * applyTheme(null) will be used to reset the styling.
	 *
	 * @param theme the colors to use or null
	 */
	void applyTheme(TabTheme theme);

	/**
	 * Scrolls the view to the end (right side)
	 */
	void scrollToEnd();

	/**
	 * Scrolls the view to the start (left side)
	 */
	void scrollToStart();

	/**
	 * Scrolls to the given tab if it is out of view.
	 *
	 * Leave this method empty if the strip is not scrollable.
	 *
	 * @param tabIndex the tab position to scroll to
	 */
	void scrollToTab(int tabIndex);

	/**
	 * Applies the currently set tab theme to this view
	 */
	void applyCurrentTheme();

}
