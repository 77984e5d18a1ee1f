/*
 * STAND-IN for the BlurView library (eightbitlab.com.blurview), which is not served.
 * It is a plain FrameLayout: its children are shown as they are and nothing is blurred.
 * setupWith only records the view whose content would have been blurred.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in: a FrameLayout that shows its content unblurred. */
public class BlurView extends FrameLayout {

    private ViewGroup rootView;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Records the view behind this one (the real library blurs it; this stand-in does not). */
    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        return this;
    }
}
