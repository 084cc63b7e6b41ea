package com.calravio.pickit.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * The file path of the MediaStore image with this id, or null when there is none.
     */
    public static String getUriFromImageID(Context context, long id) {
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /**
     * Turns the source image by rotation degrees, brings it to width x height, sharpens it by
     * sharpenMethod (see Constants) and writes it to destination as a JPEG. Source and destination
     * may be the same file.
     */
    public static void preparePrint(String source, String destination, int width, int height, int rotation, int sharpenMethod) throws IOException {
        Bitmap turned = BitmapUtils.rotateImage(BitmapFactory.decodeFile(source), rotation);
        Bitmap print = BitmapUtils.getResizedImage(turned, width, height, BitmapUtils.RequestSizeOptions.RESIZE_EXACT);
        if (sharpenMethod == Constants.SHARPEN_KERNEL) {
            sharpen(print);
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            print.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Applies the 3x3 kernel 0 -1 0 / -1 5 -1 / 0 -1 0 to each colour channel; edge pixels
     * repeat outwards.
     */
    static void sharpen(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int left = in[y * w + Math.max(x - 1, 0)];
                int right = in[y * w + Math.min(x + 1, w - 1)];
                int up = in[Math.max(y - 1, 0) * w + x];
                int down = in[Math.min(y + 1, h - 1) * w + x];
                int color = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int sum = 5 * (in[y * w + x] >> shift & 0xFF) - (left >> shift & 0xFF) - (right >> shift & 0xFF)
                            - (up >> shift & 0xFF) - (down >> shift & 0xFF);
                    color |= Math.max(0, Math.min(255, sum)) << shift;
                }
                out[y * w + x] = color;
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }
}
