package com.brimevel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pictures of a screen: drawables by id, or picture files by name from a folder
 * (basePath, e.g. the downloaded images). Decoded pictures are kept by name and can be added by
 * the caller (addBitmap); recycleAllImages frees them when the screen closes. A name that is
 * neither kept nor a file of the folder is looked up as a drawable of the app.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private final Context context;
    private final String basePath;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public ImageLoader(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    /** A stretchable (nine-patch) drawable as the view's background. */
    public void loadNinePatchBackground(int resId, View view) {
        if (resId != 0 && view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /** The drawable shown in the image view with the scale type (a background for other views). */
    public void loadNinePatchBackground(int resId, View view, ImageView.ScaleType scaleType) {
        if (resId == 0 || view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(scaleType);
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public void loadImageBackground(int resId, View view) {
        if (resId != 0 && view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /** The picture of that name (kept, file of the folder, or drawable) as the view's background. */
    public void loadImageBackground(String name, View view) {
        if (view == null || name == null) {
            return;
        }
        Bitmap bitmap = bitmapByName(name);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            int id = drawableId(name);
            if (id != 0) {
                view.setBackgroundResource(id);
            }
        }
    }

    public void loadImageSource(int resId, ImageView imageView) {
        if (resId != 0 && imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** The picture of that name (kept, file of the folder, or drawable) in the image view. */
    public void loadImageSource(String name, ImageView imageView) {
        if (imageView == null || name == null) {
            return;
        }
        Bitmap bitmap = bitmapByName(name);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            int id = drawableId(name);
            if (id != 0) {
                imageView.setImageResource(id);
            } else {
                Log.w(TAG, "no picture " + name);
            }
        }
    }

    public void addBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public void addBitmap(int key, Bitmap bitmap) {
        addBitmap(String.valueOf(key), bitmap);
    }

    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public Bitmap getBitmap(int key) {
        return getBitmap(String.valueOf(key));
    }

    /** Frees every kept picture (when the screen closes). */
    public void recycleAllImages() {
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    private Bitmap bitmapByName(String name) {
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (basePath == null) {
            return null;
        }
        File file = new File(basePath, name);
        if (!file.isFile()) {
            return null;
        }
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            bitmaps.put(name, bitmap);
        }
        return bitmap;
    }

    private int drawableId(String name) {
        String resourceName = name;
        int dot = resourceName.lastIndexOf('.');
        if (dot > 0) {
            resourceName = resourceName.substring(0, dot);
        }
        int slash = resourceName.lastIndexOf('/');
        if (slash >= 0) {
            resourceName = resourceName.substring(slash + 1);
        }
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }
}
