/*
 * Base screen showing two colored choice buttons over a game-specific background; the shared
 * four-button layout has its third and fourth buttons hidden. Subclasses implement setChoice to
 * store the picked option on Game.currentGame, and onClick calls it before Game.goToNextActivity.
 * Sizes, colors and images are read from the static Game.currentGame and ScreenSize, so both must
 * be set before onCreate runs. setAdditionalInfo can add an optional help link that opens a
 * dialog. Images loaded here are recycled in onDestroy.
 */
package com.teltano.games.legacy.common.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.ScreenSize;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.tools.ui.QuitButton;

public abstract class TwoChoicesActivity extends GameUtilitiesActivity {
    private static final String TAG = "TwoChoicesActivity";

    protected TextView title;
    protected ImageView text_image;
    protected TextView text_description;
    protected TextView text_second_description;

    protected TextView text_title;
    protected ImageView imageBackground;

    protected ImageLoader imageLoader;

    protected ImageTextButton one, two;

    protected AlertDialog moreAboutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        //prepare screen layout to be used
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // setContentView comes after requestWindowFeature because Android rejects window features
        // requested once content has been added.
        setContentView(R.layout.multiple_choices_activity_layout);

        // On affiche le bouton quitter
        addQuitButton(1);

        // onDestroy uses this loader without a check, so it must be created on every path through
        // onCreate.
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());

        // Each pixel size is a screen fraction times the screen size, e.g. a fraction of 0.3 on a
        // 1280-pixel-wide screen gives 384.
        RelativeLayout.LayoutParams paramsLevelButtons = new RelativeLayout.LayoutParams((int) (ScreenSize.buttonSize[0] * ScreenSize.screenSizeW),
                (int) (ScreenSize.buttonSize[1] * ScreenSize.screenSizeH));
        paramsLevelButtons.setMargins((int) (Game.currentGame.levelButtonsMargin[0] * ScreenSize.screenSizeW),
                (int) (Game.currentGame.levelButtonsMargin[1] * ScreenSize.screenSizeH), 0, 0);

        imageBackground = findViewById(R.id.two_choice_background_image);
        one = findViewById(R.id.first_choice);
        two = findViewById(R.id.second_choice);
        // The layout is shared with the four-choice screen, so the two extra buttons are hidden
        // here.
        findViewById(R.id.third_choice).setVisibility(View.GONE);
        findViewById(R.id.four_choice).setVisibility(View.GONE);

        Log.d(TAG, "onCreate: Mnemo used : " + Game.currentGame.mnemonic);

        int pressedColor = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int normalColor = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        one.colorize(pressedColor, normalColor);
        two.colorize(pressedColor, normalColor);

        title = findViewById(R.id.two_choice_title);

        //charge l'image de fond selon la configuration et la langue
        if (Game.currentGame.levelBackgroundImageId != 0 && Game.currentGame.splashImageId != 0) {
            // The background is only loaded when the game has both a level background and a splash
            // image.
            int workingImageId;
            String workingImageName;
            // A string resource chooses between the splash image and the level background.
            if (Tools.isResourceTrue(this, R.string.choose_mode_with_splash_background)) {
                workingImageId = Game.currentGame.splashImageId;
                workingImageName = Game.currentGame.splashImageName;
            } else {
                workingImageId = Game.currentGame.levelBackgroundImageId;
                workingImageName = Game.currentGame.levelBackgroundImageName;
            }
            // Looks for a language-specific variant named as the image name plus "_" plus the
            // language suffix; getIdentifier returns 0 when no such drawable exists, and the base
            // image is then kept.
            if(workingImageName != null){
                workingImageName += "_" + AppManager.getAppManager().getLangAlter();
                int identifier = getResources().getIdentifier(workingImageName, "drawable", getPackageName());
                if (identifier != 0)
                    workingImageId = identifier;
            }

            // When the flag is true the loader's default scaling is used; otherwise the image is
            // centered with FIT_CENTER.
            if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy))
                imageLoader.loadNinePatchBackground(workingImageId, imageBackground);
            else
                imageLoader.loadNinePatchBackground(workingImageId, imageBackground, ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * The texts are parsed as HTML so subclasses can pass markup such as line breaks and italics.
     */
    protected void setButtonsText(String firstChoice, String secondChoice){
        one.setText(Html.fromHtml(firstChoice));
        two.setText(Html.fromHtml(secondChoice));
    }

    // Permet d'ajouter les textes d'aide pour les deux choix
    protected void setAdditionalInfo(int titleId, int descriptionId, int secondDescriptionId, int imageId){
        // Nothing is set up when the layout has no hint view, and moreAboutDialog then stays null.
        TextView additionalInfo = findViewById(R.id.four_choice_hint);
        if (additionalInfo != null) {
            // The hint shows the dialog title, underlined and in italics, as a clickable link.
            String questionMark = "<i><u>" + getString(titleId) + "</u></i>";
            additionalInfo.setText(Html.fromHtml(questionMark));
            additionalInfo.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.more_about_online_layout, null);
            AlertDialog.Builder moreAboutBuilder = new AlertDialog.Builder(this);
            moreAboutBuilder.setView(dialogView);
            moreAboutDialog = moreAboutBuilder.create();
            // The dialog can only be closed with its quit button, not by tapping outside it.
            moreAboutDialog.setCanceledOnTouchOutside(false);
            moreAboutDialog.getWindow().getAttributes().windowAnimations = R.style.animated_dialog;

            text_description = dialogView.findViewById(R.id.dialog_description);
            text_second_description = dialogView.findViewById(R.id.dialog_second_description);
            text_image = dialogView.findViewById(R.id.dialog_image);
            text_title = dialogView.findViewById(R.id.dialog_title);
            ColorizableButton quitButton = dialogView.findViewById(R.id.quit_button);
            quitButton.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId),
                    getResources().getColor(Game.currentGame.colorGameButtonNormalId));

            // All four parameters are resource ids: three strings and one drawable.
            text_description.setText(descriptionId);
            text_second_description.setText(secondDescriptionId);
            text_image.setImageResource(imageId);
            text_title.setText(titleId);
            additionalInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dismiss listener is attached each time the dialog is shown and replaces
                    // the previous one.
                    moreAboutDialog.show();
                    ((ColorizableButton)moreAboutDialog.findViewById(R.id.quit_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moreAboutDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    //Ajoute le bouton de retour
    public void addQuitButton(){

        // The quit button uses the game's dark background color when it is set, otherwise the
        // light one.
        QuitButton quitButton;
        if(Game.currentGame.colorGameBackgroundDarkId != 0)
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundDarkId, 1);
        else
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundLightId, 1);

        // When the content root has a child (the inflated layout), the button is added inside that
        // child; otherwise it is added to the root itself. The click handler is only attached on
        // this path.
        if (findViewById(android.R.id.content) instanceof ViewGroup) {
            ViewGroup rootView = findViewById(android.R.id.content);

            if (rootView.getChildCount()!=0) {
                ViewGroup rootGroup = (ViewGroup) rootView.getChildAt(0);
                rootGroup.addView(quitButton);
            }
            else {
                rootView.addView(quitButton);
            }
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Focus is requested even when the button was not attached.
        quitButton.requestFocus();
    }

    /**
     * Receives the id of the clicked button so the subclass can map it to a level or mode.
     */
    protected abstract void setChoice(int id);
    /**
     * setChoice must run before goToNextActivity so the next screen sees the updated
     * Game.currentGame.
     */
    public void onClick(View v) {
        int id = v.getId();
        Log.e(TAG, "COCO first choice (2) " + id);
        //On définit les paramètres de jeu en fonction du niveau
        setChoice(id);
        Log.e(TAG, "COCO first choice (3) " + id);
        // On va vers l'activité suivante
        Game.goToNextActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Frees the images this loader has loaded, including the background.
        imageLoader.recycleAllImages();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling and closes the screen with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
