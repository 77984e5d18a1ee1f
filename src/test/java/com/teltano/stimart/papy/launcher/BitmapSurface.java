package com.teltano.stimart.papy.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's surface: Robolectric's SurfaceView gives no canvas, so here a SurfaceView (the Snake
 * game's) draws on a picture in memory. Keeps the last frame and counts the frames drawn by a
 * game's own thread.
 */
@Implements(SurfaceView.class)
public class BitmapSurface extends ShadowSurfaceView {

    public static final AtomicInteger framesDrawn = new AtomicInteger();
    public static volatile Bitmap lastFrame;

    @RealObject
    private SurfaceView view;
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private Bitmap drawing;

        @Override
        public Surface getSurface() {
            return new Surface() {
                @Override
                public boolean isValid() {
                    return true;
                }
            };
        }

        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = drawing;
            if (Looper.myLooper() != Looper.getMainLooper()) framesDrawn.incrementAndGet();
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
