/*
 * Non-scrolling tab strip whose tabs are direct children of this horizontal LinearLayout. A
 * TabController keeps the tab list, listeners, swipe sense and current index, and its callbacks
 * add or remove child views here and create the divider. Each TabContainer call is forwarded to
 * that controller, and the scroll methods do nothing.
 */
package ves.bkson.indianbrowser.utils.view.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.utils.drawable.DividerDrawable;

public class LinearTabLayout extends LinearLayout implements TabContainer{

	private final TabController controller = new TabController(){

		@Override
		public void addTabView(View view, int position){
			addView(view, position);
		}

		@Override
		public void removeTabView(int position){
			removeViewAt(position);
		}

		@Override
		public DividerDrawable createDividerDrawable(){
			return new DividerDrawable(getContext());
		}

	};

	public LinearTabLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Dividers go only between tabs, as in ScrollTabLayout. applyTheme sets the drawable.
		setShowDividers(SHOW_DIVIDER_MIDDLE);
	}

	public LinearTabLayout(Context context){
		this(context, null);
	}

	@Override
	public void setOnTabClickListener(OnTabClickListener listener){
		controller.setListener(listener);
	}

	@Override
	public void addTab(View tab, LayoutParams params){
		// The controller binds the tab's listeners to an index equal to its current tab count, so
		// the tab is appended at the end.
		controller.addTab(tab);
		// This overwrites any weight the caller set in the passed params, so spare width is split
		// equally among tabs.
		params.weight = 1;
		addView(tab, params);
	}

	@Override
	public void setCurrentTab(int tabIndex){
		controller.selectTab(tabIndex);
	}

	@Override
	public void removeTab(int position){
		controller.removeTab(position);
	}

	@Override
	public void setSense(int sense){
		controller.setSense(sense);
	}

	@Override
	public void scrollToEnd(){
		// nothing to do here
	}

	@Override
	public void scrollToStart(){
		// nothing to do here
	}

	@Override
	public void scrollToTab(int tabIndex){
		// nothing to do here
	}

	@Override
	public void swapTabs(int fromPosition, int toPosition){
		controller.swapTabs(fromPosition, toPosition);
	}

	@Override
	public void moveTab(int fromPosition, int toPosition, int currentTab){
		controller.moveTab(fromPosition, toPosition, currentTab);
	}

	@Override
	public void applyCurrentTheme(){
		applyTheme(TabTheme.getCurrent());
	}

	@Override
	public void applyTheme(TabTheme theme){
		// The divider is themed on this layout itself, since the tabs are its direct children.
		controller.applyTheme(this, theme);
	}

}
