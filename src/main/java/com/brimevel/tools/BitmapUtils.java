package com.brimevel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Scaling and decoding of pictures. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The picture scaled to newWidth x newHeight. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The picture file decoded at the given size (decoded at the nearest smaller power-of-two
     * sample first, to spare memory); null when the file is missing or not a picture.
     */
    public static Bitmap createBitmapFromFile(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null || width <= 0 || height <= 0) {
            return decoded;
        }
        return getResizedBitmap(decoded, width, height);
    }
}
