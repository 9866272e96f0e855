package ves.bkson.indianbrowser.utils.view.tabs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ves.bkson.indianbrowser.theme.TabTheme;
import ves.bkson.indianbrowser.utils.drawable.DividerDrawable;

/**
 * Tab Layout which places all views horizontally within a {@link HorizontalScrollView}.
 * The tab views are held by a single {@link LinearLayout} child.
 */
public class ScrollTabLayout extends HorizontalScrollView implements TabContainer{

	/**
	 * All tabs live in this strip. Controller positions index its children, never this scroll
	 * view's single child.
	 */
	private final LinearLayout tabStrip;

	private final TabController controller = new TabController(){

		@Override
		public void addTabView(View view, int position){
			tabStrip.addView(view, position);
		}

		@Override
		public void removeTabView(int position){
			tabStrip.removeViewAt(position);
		}

		@Override
		public DividerDrawable createDividerDrawable(){
			return new DividerDrawable(getContext());
		}
	};

	public ScrollTabLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(LinearLayout.HORIZONTAL);
		// Dividers go only between tabs. The drawable itself is set later by applyTheme.
		tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		addView(tabStrip);
	}

	public ScrollTabLayout(Context context){
		this(context, null);
	}

	@Override
	public void setOnTabClickListener(OnTabClickListener listener){
		controller.setListener(listener);
	}

	@Override
	public void addTab(View tab, LinearLayout.LayoutParams params){
		// The controller registers the tab at the end, matching the child index of the appended
		// view.
		controller.addTab(tab);

		// add the view
		tabStrip.addView(tab, params);
	}

	@Override
	public void setCurrentTab(int tabIndex){
		controller.selectTab(tabIndex);
	}

	@Override
	public void removeTab(int position){
		// store the scroll position
		int oldScrollPos = getScrollX();

		// delete the tab
		controller.removeTab(position);

		// restore the old scroll position
		scrollTo(oldScrollPos, 0);
	}

	@Override
	public void setSense(int sense){
		controller.setSense(sense);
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
		controller.applyTheme(tabStrip, theme);
	}

	// handlers

	private Handler handler = new Handler();
	private final Runnable scrollRightRunnable = new Runnable(){
		@Override
		public void run(){
			fullScroll(View.FOCUS_RIGHT);
		}
	};
	private final Runnable scrollLeftRunnable = new Runnable(){
		@Override
		public void run(){
			fullScroll(View.FOCUS_LEFT);
		}
	};

	@Override
	public void scrollToEnd(){
		// Posted so the scroll runs after pending layout, when a newly added tab already has its
		// width.
		handler.post(scrollRightRunnable);
	}

	@Override
	public void scrollToStart(){
		handler.post(scrollLeftRunnable);
	}

	@Override
	public void scrollToTab(final int tabIndex){
		// Posted so child bounds are laid out before they are measured.
		post(new Runnable(){
			@Override
			public void run(){
				int scrollPos = getScrollX();
				View tabToScrollTo = tabStrip.getChildAt(tabIndex);
				// if the tab does not exist, scroll to the last tab
				if(tabToScrollTo == null){
					// do not scroll if there are no tabs or just one tab
					if(tabStrip.getChildCount() <= 1){
						return;
					}else{
						tabToScrollTo = tabStrip.getChildAt(tabStrip.getChildCount() - 1);
					}
				}
				// get the left and right border x
				int leftBorder = tabToScrollTo.getLeft();
				int rightBorder = tabToScrollTo.getRight();
				// check whether to scroll the tab into view
				if(rightBorder <= scrollPos || leftBorder >= (scrollPos + ScrollTabLayout.this.getWidth())){
					smoothScrollTo(leftBorder, 0);
				}
			}
		});
	}

}
