/*
 * Draws a solid rectangle, one device pixel per density unit wide, in a color set directly or
 * derived from a background. setColorFromBackground weighs red, green and blue as 299, 587 and
 * 114. Those weights sum to 1000, so the 128000 threshold means an average brightness of 128 out
 * of 255.
 */
package ves.bkson.indianbrowser.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A thin solid line between tabs. Its intrinsic width of 1dp is what a LinearLayout sizes the
 * divider by.
 */
public class DividerDrawable extends Drawable{

	private final Paint paint = new Paint();
	private final int width;

	public DividerDrawable(Context context){
		// Rounded to whole pixels and at least 1. A density of 2.625 gives 3, and any density that
		// rounds to 0 still gives 1.
		width = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	public void setColor(int color){
		paint.setColor(color);
		invalidateSelf();
	}

	/**
	 * Picks a color that shows on the given background: darker on a bright one, lighter on a dark
	 * one.
	 */
	public void setColorFromBackground(int background){
		int red = Color.red(background);
		int green = Color.green(background);
		int blue = Color.blue(background);
		// White (255, 255, 255) scores 255000, so it is bright and becomes (191, 191, 191). Black
		// scores 0 and becomes (85, 85, 85), a third of the way to white.
		if(red * 299 + green * 587 + blue * 114 >= 128000){
			setColor(Color.rgb(red * 3 / 4, green * 3 / 4, blue * 3 / 4));
		}else{
			setColor(Color.rgb(red + (255 - red) / 3, green + (255 - green) / 3, blue + (255 - blue) / 3));
		}
	}

	@Override
	public int getIntrinsicWidth(){
		return width;
	}

	@Override
	public void draw(Canvas canvas){
		// Fills the whole bounds, so the width drawn is whatever the layout gives, normally the
		// intrinsic width.
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha){
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter){
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity(){
		// Reported as translucent because the paint's color and alpha can be anything.
		return PixelFormat.TRANSLUCENT;
	}
}
