/*
 * Loads a drawable resource as a bitmap; drawable types other than bitmap or vector throw
 * IllegalArgumentException.
 */
package ves.bkson.indianbrowser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

public class ResourceBitmapUtils {
    public static Bitmap loadResourceBitmap(Context context, int bitmapId) {
        return BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(context, bitmapId));
    }
}
