/*
 * Displays a layout as a bottom sheet dialog that opens fully expanded, with a minimum height set
 * as a fraction of the screen. The constructor inflates the layout and finds the root group.
 * onCreate then goes fullscreen, narrows the window on large screens, registers the listener that
 * expands the sheet, and sizes and rounds the root group.
 */
package com.brimevel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.example.dynseolibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

public class BottomSheetProvider extends BottomSheetDialog implements BottomSheetData {

    /**
     * Found by the id given to the constructor; onCreate sets its minimum height and background,
     * so that id must be in the inflated layout.
     */
    protected ViewGroup rootViewGroup;
    private final BottomSheetDisplayType sheetDisplayType;

    public BottomSheetProvider(@NonNull Context context, int layoutResourceId, int viewgroubId, BottomSheetDisplayType sheetDisplayType) {
        super(context, R.style.BottomSheetDialog);
        setContentView(layoutResourceId);
        rootViewGroup = findViewById(viewgroubId);
        this.sheetDisplayType = sheetDisplayType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getWindow() != null) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(isDeviceATablet()) configureTabletLayout();
        setupBottomSheetBehavior();
        final int deviceHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The height value scales the screen height: with 2000 px and 0.8, the root group is at
        // least 1600 px tall.
        rootViewGroup.setMinimumHeight((int) (deviceHeight * sheetDisplayType.getHeightValue()));
        rootViewGroup.setBackgroundResource(R.drawable.rounded_background_bottomsheet);
    }

    private void configureTabletLayout(){
        final int deviceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Width is the screen width divided by the width value, so 1200 px / 2 gives a 600 px
        // window at full height.
        Objects.requireNonNull(getWindow()).setLayout((int) (deviceWidth / sheetDisplayType.getWidthValue()), ViewGroup.LayoutParams.MATCH_PARENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }else {
            // Below API 30, the older system UI flags hide the status bar in place of the insets
            // controller.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void setupBottomSheetBehavior(){
        // Runs on each show, once the Material sheet container exists. Skipping the collapsed
        // state sends a swipe down straight to hidden; on tablets dragging is turned off entirely.
        setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheet != null){
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setSkipCollapsed(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if(isDeviceATablet()) bottomSheetBehavior.setDraggable(false);

            }
        });
    }

    protected boolean isDeviceATablet(){
        // True for the large and xlarge screen size buckets.
        return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
