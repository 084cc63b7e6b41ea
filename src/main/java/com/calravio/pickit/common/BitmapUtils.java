package com.calravio.pickit.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {

    public enum RequestSizeOptions {
        /** The largest size inside the box that keeps the aspect ratio, up or down. */
        RESIZE_FIT,
        /** Exactly the box's size. */
        RESIZE_EXACT
    }

    /**
     * The result is always a new, mutable bitmap.
     */
    public static Bitmap getResizedImage(Bitmap bitmap, int width, int height, RequestSizeOptions options) {
        if (options == RequestSizeOptions.RESIZE_FIT) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            width = Math.round(bitmap.getWidth() * scale);
            height = Math.round(bitmap.getHeight() * scale);
        }
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resized;
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
