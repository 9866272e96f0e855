/*
 * Converts between Bitmap objects, encoded image bytes, drawables and files, and builds a
 * nine-patch chunk byte array from two rectangles. Encoding goes through Bitmap.compress into a
 * memory or file stream, and decoding goes through BitmapFactory. Drawables are rendered onto a
 * Canvas backed by a new ARGB_8888 bitmap of the drawable's intrinsic size. cropSquareScaled
 * produces a centred square whose side is capped at a maximum.
 */
package ves.bkson.indianbrowser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v7.widget.AppCompatDrawableManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapUtils {
    /**
     * A null bitmap gives null; otherwise the result is the whole PNG encoding. PNG is lossless,
     * so the quality value of 100 has no effect on the output.
     */
    public static byte[] toPngBytes(Bitmap image) {
        if (image == null) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * BitmapFactory also returns null when the bytes cannot be decoded, so callers must check for
     * null in both cases.
     */
    public static Bitmap decodeBitmap(byte[] imageBytes) {
        if (imageBytes == null) return null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    public static byte[] toCompressedBytes(Bitmap image, Bitmap.CompressFormat format, int quality) {
        if (image == null) {
            return null;
        }

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(format, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Renders any drawable resource, vector or bitmap, into a new bitmap at its intrinsic size.
     * setBounds must come before draw, or the drawable would paint into its default empty bounds.
     */
    public static Bitmap loadResourceBitmap(Context context, int bitmapId){
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, bitmapId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Missing parent directories are created first, and false is returned only when that fails.
     * The finally block closes the stream even if compress throws, and an IOException from opening
     * or closing reaches the caller.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) throws IOException {
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            if (!parentFile.mkdirs()){
                return false;
            }
        }

        OutputStream ostream = null;
        try {
            ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        } finally {
            if (ostream != null) {
                ostream.close();
            }
        }
        return true;
    }

    public static byte[] toNinePatchChunk(Rect chunk, Rect patch) {
        // 56 bytes: four single header bytes followed by thirteen 4-byte ints, written in native
        // byte order.
        ByteBuffer b = ByteBuffer.allocate(56);
        b = b.order(ByteOrder.nativeOrder());
        // 9 patch data header
        b.put((byte) 0x01);
        b.put((byte) 0x02);
        b.put((byte) 0x02);
        b.put((byte) 0x02);
        b.putInt(0);
        b.putInt(0);
        // apply padding
        b.putInt(patch.left);
        b.putInt(patch.right);
        b.putInt(patch.top);
        b.putInt(patch.bottom);
        // skip 4 bytes 'color'
        b.putInt(0);
        b.putInt(chunk.left); // X1
        b.putInt(chunk.right); // X2
        b.putInt(chunk.top); // Y1
        b.putInt(chunk.bottom); // Y2
        
        b.putInt(0);
        b.putInt(0);
        return b.array();
    }

    public static Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable hands back its own bitmap rather than a copy, and a vector drawable is
        // rendered into a new bitmap. Every other type throws, and callers such as
        // ResourceBitmapUtils let that exception through.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable){
            return vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    public static Bitmap cropSquareScaled(Bitmap source, int maxSize) {
        if (source == null) {
            return null;
        }

        final int actualWidth = source.getWidth();
        final int actualHeight = source.getHeight();
        if (actualWidth == actualHeight && actualWidth <= maxSize) {
            return source;
        }

        final float scale;
        // A non-square source whose sides both fit keeps scale 1 and is only cropped: 80x60 with
        // maxSize 100 gives a 60x60 crop starting at x=10.
        if (Math.max(actualWidth, actualHeight) <= maxSize) {
            scale = 1;
        } else{
            // The larger ratio maps the shorter side onto maxSize. For example, 400x200 with
            // maxSize 100 gives scale 0.5: a 200x200 centre crop at x=100, scaled to 100x100.
            scale = Math.max((float) maxSize / actualWidth, (float) maxSize / actualHeight);
        }
        final int size = Math.min(actualWidth, actualHeight);
        final Matrix cropScaleMatrix = new Matrix();
        cropScaleMatrix.postScale(scale, scale);

        // The crop square's side is the shorter side, centred by halving the leftover length.
        // Passing true filters the scaled result.
        return Bitmap.createBitmap(source, (actualWidth - size) / 2, (actualHeight - size) / 2,
                size, size, cropScaleMatrix, true);
    }
}
