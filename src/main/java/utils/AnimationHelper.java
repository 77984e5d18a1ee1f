/*
 * Plays the long_press_games animation resource on any given view and reports its start, end and
 * repeat events to the caller's listener.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltano.stimart.papy.R;

public class AnimationHelper {

    private final Context context;


    public AnimationHelper(Context context) {
        this.context = context;
    }

    public void startLongPressAnimation(View view, Animation.AnimationListener animationListener){
        // Loaded anew on each call, so each view gets its own animation instance and listener.
        Animation longPressAnim = AnimationUtils.loadAnimation(context, R.anim.long_press_games);
        longPressAnim.setAnimationListener(animationListener);
        view.startAnimation(longPressAnim);
    }

}
