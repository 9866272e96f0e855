/*
 * Draws the theme's listDivider drawable under each visible RecyclerView child, spanning the
 * parent's width inside its padding. getItemOffsets reserves the drawable's intrinsic height below
 * every item, and onDraw paints the divider into that gap.
 */
package ves.bkson.indianbrowser.utils.view.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provides drawings for Dividers in the RecyclerView
 */
public class DividerDecoration extends RecyclerView.ItemDecoration{

	private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

	private Drawable divider;

	public DividerDecoration(Context context){
		TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		// The attribute array is recycled once the drawable has been read; the drawable itself
		// stays in use.
		styledAttributes.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state){
		drawDividers(c, parent);
	}

	public void drawDividers(Canvas c, RecyclerView parent){
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for(int i = 0; i < childCount; i++){
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// A child ending at 300 with bottom margin 8 gets a divider from 308 to 308 plus the
			// intrinsic height.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
	}

}
