/*
 * A selectable mood tile placed inside a MoodBottomSheet, built from the mood layout with color,
 * image and text resources applied when they are nonzero. On click it hides its sibling tiles with
 * a 300 ms transition, tints the sheet background with its color and changes the sheet title. It
 * also records its mood number through the view model when a current person exists, then hides the
 * sheet after 2.5 seconds. When the sheet is dismissed it opens a tips dialog and restores every
 * tile and the untinted background.
 */
package presentation.menu.models;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import features.coach_tips.TipsBottomSheetDialog;
import features.moods.MoodBottomSheet;

public class Mood extends LinearLayout implements View.OnClickListener {

    /**
     * color, image and text are resource ids; 0 means "not set", and init then keeps the layout's
     * own default.
     */
    private int color, image, text;
    /**
     * Mood number passed to the view model on click; a value above 3 makes the tips dialog opened
     * on dismiss receive true.
     */
    private int moodNb;
    private final MoodBottomSheet bottomSheetDialog;
    private MenuViewModel menuViewModel;

    /**
     * Delay in milliseconds between a click and hiding the bottom sheet.
     */
    private static final long DISMISS_TIMER = 2500L;

    public Mood(MoodBottomSheet bottomSheet, int color, int image, int text, int moodNo, MenuViewModel menuViewModel) {
        // The tile takes its context from the sheet it belongs to.
        super(bottomSheet.getContext());
        this.bottomSheetDialog = bottomSheet;
        this.color = color;
        this.image = image;
        this.text = text;
        this.moodNb = moodNo;
        this.menuViewModel = menuViewModel;
        init();
    }

    /**
     * With this constructor and the next, color, image, text and moodNb stay 0 and menuViewModel
     * stays null, so only the layout defaults show.
     */
    public Mood(MoodBottomSheet context, AttributeSet attrs) {
        super(context.getContext(), attrs);
        this.bottomSheetDialog = context;
        init();
    }

    public Mood(MoodBottomSheet context, AttributeSet attrs, int defStyle) {
        super(context.getContext(), attrs, defStyle);
        this.bottomSheetDialog = context;
        init();
    }




    private void init() {
        // attachToRoot is true, so the layout's views become children of this tile and the lookups
        // below search only this tile.
        LayoutInflater.from(getContext()).inflate(R.layout.mood, this, true);

        LinearLayout root = (LinearLayout) findViewById(R.id.mood_root);
        ImageView iconImage = (ImageView) findViewById(R.id.mood_image);
        StimartTextView text = (StimartTextView) findViewById(R.id.mood_text);

        // getResources().getColor expects a color resource id, not an ARGB value.
        if (color != 0)
            root.setBackgroundColor(getResources().getColor(color));
        if (image != 0)
            iconImage.setImageResource(image);
        if (this.text != 0)
            text.setText(this.text);
        text.setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tile must sit directly in a LinearLayout whose other children are the other moods.
        LinearLayout parent = (LinearLayout) getParent();

        //Creation d'une transition
        AutoTransition autoTransition;
        autoTransition = new AutoTransition();
        autoTransition.setDuration(300); // 300ms

        //verouille la layout
        TransitionManager.beginDelayedTransition(parent,autoTransition);
        //Mise en invisible des autres moods
        for(int i = 0; i < parent.getChildCount();i++){
            // Visibility changes made after beginDelayedTransition are animated; every child
            // except this tile becomes GONE.
            View neighbour = parent.getChildAt(i);
            if(!neighbour.equals(this))
                neighbour.setVisibility(GONE);
        }

        // The title and dialog root belong to the sheet's layout, so they are looked up in the
        // sheet rather than in this tile.
        StimartTextView text = bottomSheetDialog.findViewById(R.id.mood_title);

        View backGround_Layout = bottomSheetDialog.findViewById(R.id.dialog_root);
        // mutate() gives this view its own drawable state, so the tint below does not spread to
        // other drawables loaded from the same resource.
        Drawable drawableBackGround = backGround_Layout.getBackground().mutate();
        // MULTIPLY blends the mood color with the background, e.g. a white background becomes
        // exactly the mood color.
        drawableBackGround.setColorFilter(getResources().getColor(this.color), PorterDuff.Mode.MULTIPLY);

        text.setText(getResources().getString(R.string.moodtitle2));
        // The mood is stored only while Person.currentPerson is set.
        if(Person.currentPerson != null)
            menuViewModel.setMood(this.moodNb);
        if(bottomSheetDialog != null){
            // After DISMISS_TIMER ms the sheet's standard design_bottom_sheet container is set to
            // STATE_HIDDEN, sliding the sheet out of view.
            new Handler().postDelayed(() ->{
                // This local shadows the field, which is reached through this.
                View bottomSheetDialog = this.bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheetDialog != null)
                    BottomSheetBehavior.from(bottomSheetDialog).setState(BottomSheetBehavior.STATE_HIDDEN);
            }, DISMISS_TIMER);
        }
        // Registered again on each click; it runs whenever the sheet is dismissed, not only after
        // the timer.
        bottomSheetDialog.setOnDismissListener(v2 -> {
            // moodNb > 3 chooses the dialog's boolean, e.g. mood 4 passes true and mood 3 passes
            // false.
            new TipsBottomSheetDialog(getContext(), moodNb > 3, menuViewModel).show();

            //Creation d'une transition
            AutoTransition autoTransition2;
            autoTransition2 = new AutoTransition();
            autoTransition2.setDuration(300); // 300ms

            //verouille la layout
            TransitionManager.beginDelayedTransition(parent,autoTransition2);
            //Remise en visible de tous les moods
            for(int i = 0; i < parent.getChildCount();i++){
                View neighbour = parent.getChildAt(i);
                neighbour.setVisibility(VISIBLE);

                // Removes the tint set on click, so the sheet returns to its plain background.
                drawableBackGround.clearColorFilter();
            }
        });
    }
}
