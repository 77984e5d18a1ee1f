/*
 * Bottom sheet that shows one good-habit tip, with its title, message and category picture, chosen
 * by the caller through setData. setData stores the habit in the menu view model, fills the views
 * and registers this sheet as the model's current coach sheet. onStop clears the model's current
 * habit again. The exit button hides the sheet through its BottomSheetBehavior, so it slides away
 * rather than vanishing at once.
 */
package features.coach_tips;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.BottomSheetData;
import com.brimevel.utils.BottomSheetDisplayType;
import com.brimevel.utils.BottomSheetProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class CoachTipsBottomSheet extends BottomSheetProvider implements BottomSheetData {
    private static final String TAG = CoachTipsBottomSheet.class.getSimpleName();
    private final MenuViewModel menuViewModel;
    private GoodHabit goodHabit;

    public CoachTipsBottomSheet (Context context , MenuViewModel menuViewModel) {
        super(context ,
                R.layout.dialog_coach_tips , R.id.dialog_root ,
                BottomSheetDisplayType.DEFAULT_DISPLAYING);
        this.menuViewModel = menuViewModel;
        Log.d(TAG , "CoachTipsBottomSheetDialog: " + menuViewModel);
    }

    @Override
    public void setData (Object data) {
        // The model is updated before any null check, so passing null clears its current habit and
        // leaves the views unchanged.
        menuViewModel.setCurrentGoodHabit((GoodHabit)data);
        if (data != null) Log.d("TAGZZZZZZZZZ" , "setData: " + ((GoodHabit)data).getTitle());
        this.goodHabit = (GoodHabit)data;
        this.bind();
        menuViewModel.setCurrentCoachBottomSheet(this);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExitButton();
    }

    @Override
    protected void onStop () {
        Log.e(TAG , "onDetachedFromWindow: ");
        // Clearing the habit here means the model no longer points at a tip once the sheet stops.
        menuViewModel.setCurrentGoodHabit(null);
        super.onStop();
    }

    //@Note: set and dismiss bottomSheet
    private void setExitButton () {
        ImageTextButton exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(v -> dismissWithAnimation());
    }

    private void dismissWithAnimation () {
        // design_bottom_sheet is the Material container around the content. If it is not found,
        // the exit button does nothing.
        View bottomSheetView = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheetView != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetView);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public void bind () {

        TextView title = findViewById(R.id.tips_title);
        TextView desc = findViewById(R.id.tips_desc);
        ImageView image = findViewById(R.id.tips_image);

        // With no habit set, the views keep whatever they showed before.
        if (goodHabit != null) {
            title.setText(goodHabit.getTitle());
            desc.setText(goodHabit.getMessage());
            // The drawable name comes from the lower-cased category, e.g. category "Sleep" gives
            // goodhabits_cat_sleep. An unknown name gives id 0.
            int resourceId = getContext().getResources().getIdentifier("goodhabits_cat_" + goodHabit.getCategory().toLowerCase() , "drawable" , getContext().getPackageName());
            image.setImageResource(resourceId);
        }
    }
}
