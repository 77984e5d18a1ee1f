package com.teltano.games.legacy.common.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.brimevel.tools.ImageLoader;

/**
 * Card turns of the memory game, in two halves: the card rotates edge-on (90 degrees) in the
 * first part, its face is swapped, and it rotates back flat in the second part.
 */
public final class FlipAnimation {

    private static int speedFirstPart = 200;
    private static int speedSecondPart = 200;

    private FlipAnimation() {
    }

    /** Duration of the first half of a turn, in milliseconds (used by every later turn). */
    public static void setSpeedFirstPart(int speed) {
        speedFirstPart = speed;
    }

    /** Duration of the second half of a turn, in milliseconds (used by every later turn). */
    public static void setSpeedSecondPart(int speed) {
        speedSecondPart = speed;
    }

    /** Turns the card over to show the drawable. */
    public static void flipCard(View view, ImageLoader imageLoader, int drawableId) {
        firstHalf(view, () -> halfFlipCardEnd((ImageView) view, imageLoader, drawableId));
    }

    /** Turns the card over to show the picture file (a name under the loader's folder). */
    public static void flipCard(View view, ImageLoader imageLoader, String fileName) {
        firstHalf(view, () -> halfFlipCardEnd((ImageView) view, imageLoader, fileName));
    }

    /** First half only: the card turns edge-on and disappears (a pair that has been found). */
    public static void halfFlipCard(View view, ImageLoader imageLoader) {
        firstHalf(view, () -> {
            view.setVisibility(View.INVISIBLE);
            view.setRotationY(0f);
        });
    }

    /** Second half only: the card shows the drawable and turns back flat. */
    public static void halfFlipCardEnd(ImageView imageView, ImageLoader imageLoader, int drawableId) {
        if (imageView == null) {
            return;
        }
        if (imageLoader != null) {
            imageLoader.loadImageSource(drawableId, imageView);
        } else {
            imageView.setImageResource(drawableId);
        }
        secondHalf(imageView);
    }

    /** Second half only: the card shows the picture file and turns back flat. */
    public static void halfFlipCardEnd(ImageView imageView, ImageLoader imageLoader, String fileName) {
        if (imageView == null) {
            return;
        }
        if (imageLoader != null && fileName != null) {
            imageLoader.loadImageSource(fileName, imageView);
        }
        secondHalf(imageView);
    }

    private static void firstHalf(View view, Runnable atEdge) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f);
        animator.setDuration(speedFirstPart);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                atEdge.run();
            }
        });
        animator.start();
    }

    private static void secondHalf(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
        animator.setDuration(speedSecondPart);
        animator.start();
    }
}
