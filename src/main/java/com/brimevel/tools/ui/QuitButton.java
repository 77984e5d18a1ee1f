package com.brimevel.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.example.brimevel.R;

/**
 * Round "quit" button of the game screens, in a corner of the screen: position 1 top left, 2 top
 * right. Its size and margin are the dimens quit_button_width, quit_button_height and
 * quit_button_margin.
 */
public class QuitButton extends ColorizableButton {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private final int position;

    public QuitButton(Context context, int colorRes, int position) {
        super(context);
        this.position = position;
        setId(R.id.platform_quit_button);
        setContentDescription(context.getString(R.string.platform_quit));
        if (colorRes != 0) {
            setNormalColor(ContextCompat.getColor(context, colorRes));
        }
        refreshPressedColor();
        configureButton(R.drawable.platform_ic_quit);
        setLayoutParams(new ViewGroup.MarginLayoutParams(width(), height()));
    }

    /**
     * Adds a quit button to the view parentId of the activity (inside the layout when parentId is
     * the content view) and returns it.
     */
    public static QuitButton add(Activity activity, int colorRes, int parentId, int position, View.OnClickListener listener) {
        QuitButton quitButton = new QuitButton(activity, colorRes, position);
        ViewGroup parent = activity.findViewById(parentId);
        if (parent != null) {
            if (parent.getId() == android.R.id.content && parent.getChildCount() > 0
                    && isPositionable(parent.getChildAt(0))) {
                parent = (ViewGroup) parent.getChildAt(0);
            }
            parent.addView(quitButton, quitButton.layoutParamsFor(parent));
        }
        quitButton.setOnClickListener(listener);
        return quitButton;
    }

    private static boolean isPositionable(View view) {
        return view instanceof FrameLayout || view instanceof RelativeLayout || view instanceof ConstraintLayout
                || view instanceof CoordinatorLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added by the caller without placing it: put it in its corner now that the parent is known.
        if (getParent() instanceof ViewGroup && !isPlaced(getLayoutParams())) {
            setLayoutParams(layoutParamsFor((ViewGroup) getParent()));
        }
    }

    private static boolean isPlaced(ViewGroup.LayoutParams params) {
        if (params instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) params).gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
        }
        if (params instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) params).getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0;
        }
        if (params instanceof ConstraintLayout.LayoutParams) {
            return ((ConstraintLayout.LayoutParams) params).topToTop != ConstraintLayout.LayoutParams.UNSET;
        }
        if (params instanceof CoordinatorLayout.LayoutParams) {
            return ((CoordinatorLayout.LayoutParams) params).gravity != Gravity.NO_GRAVITY;
        }
        if (params instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) params).gravity != -1;
        }
        return false;
    }

    private ViewGroup.LayoutParams layoutParamsFor(ViewGroup parent) {
        int margin = getResources().getDimensionPixelSize(R.dimen.quit_button_margin);
        boolean right = position == POSITION_TOP_RIGHT;
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width(), height());
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            params = p;
        } else if (parent instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(width(), height());
            p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            if (right) {
                p.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                p.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            params = p;
        } else if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams p = new CoordinatorLayout.LayoutParams(width(), height());
            p.gravity = Gravity.TOP | (right ? Gravity.END : Gravity.START);
            params = p;
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width(), height());
            p.gravity = right ? Gravity.END : Gravity.START;
            params = p;
        } else {
            params = new FrameLayout.LayoutParams(width(), height(), Gravity.TOP | (right ? Gravity.END : Gravity.START));
        }
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private int width() {
        return getResources().getDimensionPixelSize(R.dimen.quit_button_width);
    }

    private int height() {
        return getResources().getDimensionPixelSize(R.dimen.quit_button_height);
    }
}
