/*
 * Keeps at most one dialog at a time in the field dialog, together with its title view and the
 * settings that outlive a single dialog (button text colour, coach visibility). Every buildDialog
 * overload funnels into build, which closes any shown dialog, inflates a fresh layout and wires
 * the buttons through configureButton. The end-of-game overloads then add side tabs or a single
 * content, post the content's animation and, when asked, set up the favourite toggle. Callers must
 * build before showDialog. endDialog only dismisses, so the same built dialog can be shown again.
 * setTitle, setCoachVisible and setButtonTextColor act on the current dialog.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;

import java.util.ArrayList;

import domain.use_case.favorite.add.AddGameToFavoriteUseCaseImpl;
import domain.use_case.favorite.remove.RemoveGameToFavoriteUseCaseImpl;

/**
 * Builds and shows the dialogs of the games (quit, save, end of game, descriptions, ...) in the
 * colour of the current game: a title, a message or a content view (or several contents behind
 * side tabs), and one or two buttons. A dialog is built by one of the buildDialog methods, then
 * shown with showDialog and closed with endDialog; building again replaces it.
 */
public class DialogManager {

    /** One side tab of a dialog: its icon, its label and the view it shows. */
    public static class SideButtonParameters {
        /**
         * Layout resource id of the tab icon; 0 keeps the icon the layout declares, since
         * addSideButtons only sets a resource when the id is non-zero.
         */
        public final int drawable;
        public final String label;
        /**
         * View put into the content area when the tab is selected; it is detached from any
         * previous parent first, so the same view can move between tabs or dialogs.
         */
        public final View content;

        public SideButtonParameters(int drawable, String label, View content) {
            this.drawable = drawable;
            this.label = label;
            this.content = content;
        }
    }

    private final Context context;
    /**
     * Colour of the current game, used for the title, the button backgrounds, and the tab icons
     * and labels.
     */
    private final int color;
    /**
     * Read by configureButton at each build, so a colour set by setButtonTextColor also holds for
     * dialogs built later.
     */
    private int buttonTextColor = Color.WHITE;

    /**
     * The last built dialog; each build replaces it and endDialog never clears it.
     */
    private Dialog dialog;
    private TextView titleView;
    private String title;
    /**
     * Kept across builds: build reads it when laying out each new dialog.
     */
    private boolean coachVisible = true;

    public DialogManager(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    /* ---------------------------------------------------------------- building */

    /** Message and two buttons, no title. */
    public void buildDialog(String message, String positive, View.OnClickListener positiveListener,
                            String negative, View.OnClickListener negativeListener) {
        build(null, message, null, positive, positiveListener, negative, negativeListener, false, false);
    }

    /** Title, message and two buttons. */
    public void buildDialog(String title, String message, String positive, View.OnClickListener positiveListener,
                            String negative, View.OnClickListener negativeListener) {
        build(title, message, null, positive, positiveListener, negative, negativeListener, false, false);
    }

    /** Title, content view and two buttons. */
    public void buildDialog(String title, View content, String positive, View.OnClickListener positiveListener,
                            String negative, View.OnClickListener negativeListener) {
        build(title, null, content, positive, positiveListener, negative, negativeListener, false, false);
    }

    /** Title, message and one button. */
    public void buildDialog(String title, String message, String button, View.OnClickListener listener) {
        build(title, message, null, button, listener, null, null, false, false);
    }

    /** Title, content view and one button. */
    public void buildDialog(String title, View content, String button, View.OnClickListener listener) {
        build(title, null, content, button, listener, null, null, false, false);
    }

    /**
     * End-of-game dialog: each side tab shows its content, the first one at the start. With
     * favoriteFeature the title bar has a toggle adding the game to the player's favourites.
     */
    public void buildDialog(boolean favoriteFeature, String title, ArrayList<SideButtonParameters> sideButtons,
                            String positive, View.OnClickListener positiveListener,
                            String negative, View.OnClickListener negativeListener) {
        // Built with no content and no message, then addSideButtons fills the content area with
        // the first tab. The score view for the favourite toggle is searched among the tabs, so a
        // tab list without a ScoreView starts the toggle as not favourite.
        build(title, null, null, positive, positiveListener, negative, negativeListener, favoriteFeature, false);
        addSideButtons(sideButtons);
        if (favoriteFeature) {
            configureFavorite(findScoreView(sideButtons));
        }
    }

    /** End-of-game dialog with a single content. */
    public void buildDialog(boolean favoriteFeature, String title, View content,
                            String positive, View.OnClickListener positiveListener,
                            String negative, View.OnClickListener negativeListener) {
        build(title, null, content, positive, positiveListener, negative, negativeListener, favoriteFeature, false);
        if (favoriteFeature) {
            configureFavorite(content instanceof ScoreView ? (ScoreView) content : null);
        }
        // Runs after build, so the content is already attached to the dialog when its animation is
        // posted.
        animate(content);
    }

    /**
     * Dialog whose positive action takes a while (e.g. saving): a tap on it shows a progress bar
     * and disables both buttons before running the action.
     */
    public void buildLoadingActionDialog(String title, String message, String positive, View.OnClickListener positiveListener,
                                         String negative, View.OnClickListener negativeListener) {
        build(title, message, null, positive, positiveListener, negative, negativeListener, false, true);
    }

    private void build(String title, String message, View content,
                       String positive, View.OnClickListener positiveListener,
                       String negative, View.OnClickListener negativeListener,
                       boolean favoriteFeature, boolean loadingAction) {
        // Closes the previous dialog, if shown, before the field is overwritten; otherwise it
        // would stay on screen with no reference left to dismiss it.
        endDialog();
        this.title = title;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: the back key and a touch outside do not close it, so only the buttons or
        // endDialog do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View root = LayoutInflater.from(context).inflate(R.layout.fw_dialog_manager, null);
        dialog.setContentView(root);

        View header = root.findViewById(R.id.fw_dialog_header);
        titleView = root.findViewById(R.id.fw_dialog_title);
        titleView.setTextColor(color);
        // The header also holds the favourite toggle, so it is kept for end-of-game dialogs even
        // without a title.
        header.setVisibility(title != null || favoriteFeature ? View.VISIBLE : View.GONE);
        titleView.setText(title);

        TextView messageView = root.findViewById(R.id.fw_dialog_message);
        FrameLayout contentLayout = root.findViewById(R.id.fw_dialog_content);
        // A content view takes precedence: when one is given, the message view is left as the
        // layout declares it, even if a message was passed.
        if (content != null) {
            setContent(contentLayout, content);
        } else {
            messageView.setText(message);
            messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
        }

        root.findViewById(R.id.fw_dialog_coach).setVisibility(coachVisible ? View.VISIBLE : View.GONE);

        Button positiveButton = root.findViewById(R.id.fw_dialog_positive);
        Button negativeButton = root.findViewById(R.id.fw_dialog_negative);
        ProgressBar progressBar = root.findViewById(R.id.fw_dialog_progress);
        configureButton(positiveButton, positive, positiveListener);
        configureButton(negativeButton, negative, negativeListener);
        // Must come after configureButton, which sets the plain listener. This replaces it with
        // one that first shows the progress bar and disables both buttons, so a second tap cannot
        // run the action twice. Without a positive listener, the default close-on-tap stays.
        if (loadingAction && positiveListener != null) {
            positiveButton.setOnClickListener(v -> {
                progressBar.setVisibility(View.VISIBLE);
                positiveButton.setEnabled(false);
                negativeButton.setEnabled(false);
                positiveListener.onClick(v);
            });
        }

        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width is fixed at 85% of the screen and height fits the content; e.g. 1080 px wide
            // gives (int) (1080 × 0.85) = 918 px.
            window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void configureButton(Button button, String text, View.OnClickListener listener) {
        // A null label hides the button, which is how the one-button overloads drop the negative
        // button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTextColor(buttonTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(12));
        button.setBackground(background);
        // Without a listener the button just closes the dialog.
        button.setOnClickListener(listener != null ? listener : v -> endDialog());
    }

    /** Content views get a fixed part of the screen height so that their own layouts can fill it. */
    private void setContent(FrameLayout contentLayout, View content) {
        // A view can have only one parent, so it is removed from the previous one (an earlier tab
        // or dialog) before being added here.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        contentLayout.removeAllViews();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // The height depends only on the screen, not on the content; e.g. a 2000 px tall screen
        // gives (int) (2000 × 0.55) = 1100 px.
        params.height = (int) (metrics.heightPixels * 0.55f);
        contentLayout.setLayoutParams(params);
        contentLayout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addSideButtons(ArrayList<SideButtonParameters> sideButtons) {
        if (sideButtons == null || sideButtons.isEmpty()) {
            return;
        }
        LinearLayout sideLayout = dialog.findViewById(R.id.fw_dialog_side_buttons);
        FrameLayout contentLayout = dialog.findViewById(R.id.fw_dialog_content);
        dialog.findViewById(R.id.fw_dialog_message).setVisibility(View.GONE);
        sideLayout.removeAllViews();
        // A single tab needs no switching, so the column is hidden and only its content shows.
        sideLayout.setVisibility(sideButtons.size() > 1 ? View.VISIBLE : View.GONE);
        // The click listeners read this list, which is complete before any tap can happen, so each
        // tap sees every tab.
        ArrayList<View> tabs = new ArrayList<>();
        for (SideButtonParameters parameters : sideButtons) {
            View tab = LayoutInflater.from(context).inflate(R.layout.fw_dialog_side_button, sideLayout, false);
            ImageView icon = tab.findViewById(R.id.fw_side_button_icon);
            TextView label = tab.findViewById(R.id.fw_side_button_label);
            if (parameters.drawable != 0) {
                icon.setImageResource(parameters.drawable);
            }
            icon.setColorFilter(color);
            label.setText(parameters.label);
            label.setTextColor(color);
            tab.setOnClickListener(v -> {
                selectTab(tabs, tab);
                setContent(contentLayout, parameters.content);
                animate(parameters.content);
            });
            tabs.add(tab);
            sideLayout.addView(tab);
        }
        // The first tab starts selected; an empty or null list has already returned, so get(0)
        // exists.
        selectTab(tabs, tabs.get(0));
        setContent(contentLayout, sideButtons.get(0).content);
        animate(sideButtons.get(0).content);
    }

    private void selectTab(ArrayList<View> tabs, View selected) {
        for (View tab : tabs) {
            boolean isSelected = tab == selected;
            tab.setSelected(isSelected);
            // Unselected tabs are dimmed to half opacity.
            tab.setAlpha(isSelected ? 1f : 0.5f);
        }
    }

    private void animate(View content) {
        if (content instanceof AnimatedView) {
            // Posted so the animation starts after the view has been laid out in its new parent.
            content.post(((AnimatedView) content)::animateView);
        }
    }

    /**
     * Returns the first ScoreView among the tab contents, or null when none is found or the list
     * is null.
     */
    private ScoreView findScoreView(ArrayList<SideButtonParameters> sideButtons) {
        if (sideButtons != null) {
            for (SideButtonParameters parameters : sideButtons) {
                if (parameters.content instanceof ScoreView) {
                    return (ScoreView) parameters.content;
                }
            }
        }
        return null;
    }

    /** The favourite toggle: its state comes from the person's favourites (through the score view). */
    private void configureFavorite(ScoreView scoreView) {
        ImageView favorite = dialog.findViewById(R.id.fw_dialog_favorite);
        // Without a current person or game there is nothing to store, so the toggle is hidden.
        if (Person.currentPerson == null || Game.currentGame == null) {
            favorite.setVisibility(View.GONE);
            return;
        }
        favorite.setVisibility(View.VISIBLE);
        // One-element array, so the click listener can flip the state it captured. The initial
        // state comes from the score view, or is false when there is none.
        final boolean[] isFavorite = {scoreView != null && scoreView.isGameAddedToFavorite()};
        favorite.setImageResource(isFavorite[0] ? R.drawable.icon_favorite : R.drawable.icon_unfavorite);
        favorite.setOnClickListener(v -> {
            if (isFavorite[0]) {
                new RemoveGameToFavoriteUseCaseImpl(context).remove(Game.currentGame.mnemonic, Person.currentPerson);
            } else {
                new AddGameToFavoriteUseCaseImpl(context).add(Game.currentGame.mnemonic, Person.currentPerson);
            }
            // After the use case has run, the current person is written back through the
            // Extractor, which is opened and closed around this single update.
            Extractor extractor = new Extractor(context);
            extractor.open();
            extractor.updatePerson(Person.currentPerson);
            extractor.close();
            // The icon flips from the local state, without reading the stored favourites back.
            isFavorite[0] = !isFavorite[0];
            favorite.setImageResource(isFavorite[0] ? R.drawable.icon_favorite : R.drawable.icon_unfavorite);
        });
    }

    /* ---------------------------------------------------------------- showing */

    /** Shows the built dialog (nothing when none is built or the activity is finishing). */
    public void showDialog() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        // A dialog shown on an activity that is finishing or destroyed would attach to a window
        // that is going away, so showing is skipped.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /** Closes the dialog if it is shown; it can be shown again with showDialog. */
    public void endDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of the activity is already gone
            }
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
        // Before any build, only the stored value changes, and the next build replaces it with its
        // own title argument. With a view, the header (the title's parent) is made visible, even
        // if the build had hidden it.
        if (titleView != null) {
            titleView.setText(title);
            ((View) titleView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    public String getTitle() {
        return title;
    }

    /** Shows or hides the coach beside the content (shown by default). */
    public void setCoachVisible(boolean visible) {
        coachVisible = visible;
        // Stored for later builds and applied at once to the current dialog, if there is one.
        if (dialog != null) {
            View coach = dialog.findViewById(R.id.fw_dialog_coach);
            if (coach != null) {
                coach.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setButtonTextColor(int textColor) {
        buttonTextColor = textColor;
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.fw_dialog_positive)).setTextColor(textColor);
            ((TextView) dialog.findViewById(R.id.fw_dialog_negative)).setTextColor(textColor);
        }
    }

    /**
     * Converts density-independent pixels to pixels; e.g. 12 dp at density 2.0 gives 24 px for the
     * button corner radius.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
