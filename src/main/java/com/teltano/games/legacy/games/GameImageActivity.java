/*
 * Shows a description dialog for the current picture (currentGameImage) at the end of a picture
 * game built on GameActivity. initialize hides the continue and read-text buttons and creates the
 * image loader. showDescription opens the dialog through initDialog when the picture has a
 * description, or sends the result at once when it has none. In both cases it then marks the game
 * finished and over. The dialog shows the HTML description, can read it aloud by text-to-speech,
 * resize it in three steps and, when the picture has alternate-language data, switch title, text
 * and speech language. onDestroy stops speech and restores the main language.
 */
package com.teltano.games.legacy.games;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.TextToSpeechManager;

public abstract class GameImageActivity extends GameActivity {
    //Typed Array : An int[] storing the wanted sizes for the description text: small, medium and large
    private static final int[] textSize = {R.dimen.description_text_size_small, R.dimen.description_text_size_medium, R.dimen.description_text_size_large};

    /**
     * Must be set before showDescription: initDialog reads its description, title, alternate
     * fields and flag names.
     */
    public GameImage currentGameImage;
    /**
     * Index into textSize, starting at 0 (small); the zoom listeners keep it within 0..2 and it
     * keeps its value across dialogs.
     */
    int currentSize; //[0;2]
    /**
     * Kept in a field so the speaker listener reads whichever language's text is on screen when it
     * is tapped, not the text set when the listener was created.
     */
    private Spanned explanationSpanned;
    /**
     * True while the main-language title and text are shown; flipped by the language button on
     * each tap.
     */
    private boolean isMainLang;

    //buttons
    protected ImageTextButton continueBtn;
    protected ImageTextButton showDescDialogBtn;

    /**************************
     *        GENERAL         *
     **************************/

    /**
     * Hides the description buttons and sets up the image loader
     */
    @Override
    public void initialize() {
        //Modify the basic implementation of initialize of GameActivity
        continueBtn = (ImageTextButton) findViewById(R.id.buttonContinue2);
        // Stays hidden until the player dismisses the dialog with its review button.
        continueBtn.setVisibility(View.INVISIBLE);

        showDescDialogBtn = (ImageTextButton) findViewById(R.id.buttonReadText);
        showDescDialogBtn.setVisibility(View.INVISIBLE);
        // imageLoader comes from the parent activity; pictures are read from the image directory
        // given by AppResourcesManager.
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());
    }


    @Override
    public void onDestroy() {
        // The language button may have left the engine on the extra language, so speech is
        // stopped, its listener removed and the main language restored before the parent cleanup
        // runs.
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
        super.onDestroy();
    }

    /**************************
     *       DIALOGS          *
     * ************************/

    /**
     * Builds and shows the dialog describing the current picture.
     * The review button hides the dialog so the picture can be seen again.
     */
    private void initDialog(int sideIdSpeaker, int sideIdPlus, int sideIdMinus) {
        // Both buttons take the current game's normal and pressed colours; colorize receives the
        // pressed colour first.
        int color = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        int pressedColor = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        showDescDialogBtn.colorize(pressedColor, color);
        continueBtn.colorize(pressedColor, color);

        // The app_sub_name string picks the button style: "EHPAD" converts both buttons,
        // "COMPETITION" makes their text white, and any other value keeps the colorized look.
        if(getResources().getString(R.string.app_sub_name).equals("EHPAD")){
            showDescDialogBtn.convertToEhpad();
            continueBtn.convertToEhpad();
        }
        else if (getResources().getString(R.string.app_sub_name).equals("COMPETITION")) {
            showDescDialogBtn.setTextColor(getResources().getColor(com.example.brimevel.R.color.white));
            continueBtn.setTextColor(getResources().getColor(com.example.brimevel.R.color.white));
        }

        int color1 = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
        final DialogManager dm = new DialogManager(this, color1);

        // Review closes the dialog and reveals the two buttons, so the player can look at the
        // picture and then reopen the text or continue.
        View.OnClickListener buttonReview = v -> {
            Log.d("ButtonListener", "buttonReview");
            dm.endDialog();
            continueBtn.setVisibility(View.VISIBLE);
            showDescDialogBtn.setVisibility(View.VISIBLE);
        };

        // Mirror of the review action: it reopens the same dialog and hides the two buttons again.
        View.OnClickListener buttonOpenDescription = v -> {
            Log.d("ButtonListener", "buttonReview");
            dm.showDialog();
            continueBtn.setVisibility(View.INVISIBLE);
            showDescDialogBtn.setVisibility(View.INVISIBLE);

        };

        // Shared by the dialog's continue button and continueBtn; either one closes the dialog and
        // sends the result with 0.
        View.OnClickListener buttonContinue = v -> {
            Log.d("ButtonListener", "buttonContinue1 & buttonContinue2");
            dm.endDialog();
            showDialogsAndSendResult(0);
        };

        showDescDialogBtn.setOnClickListener(buttonOpenDescription);
        continueBtn.setOnClickListener(buttonContinue);

        //content of the dialog
        View contentView = View.inflate(this, R.layout.game_image_description, null);
        TextView textView = contentView.findViewById(R.id.text);
        ImageView sideSpeaker = contentView.findViewById(R.id.audio_explanation);
        ImageView sidePlus = contentView.findViewById(R.id.zoom);
        ImageView sideMinus = contentView.findViewById(R.id.dezoom);

        // The speaker is hidden when the engine is off, but it still gets its listener below.
        if (!TextToSpeechManager.engineIsOn())
            sideSpeaker.setVisibility(View.INVISIBLE);

        sideSpeaker.setBackgroundResource(sideIdSpeaker);
        sidePlus.setBackgroundResource(sideIdPlus);
        sideMinus.setBackgroundResource(sideIdMinus);

        // The description is HTML; fromHtml turns its tags into spans, and toString later gives
        // plain text for speech.
        explanationSpanned = Html.fromHtml(currentGameImage.description);
        textView.setText(explanationSpanned);

        // Set a listener on the speaker image
        sideSpeaker.setOnClickListener(v -> {
            // The speaker toggles: a tap while speech is playing stops it, and a tap while silent
            // starts it.
            if (TextToSpeechManager.isSpeaking()) {
                TextToSpeechManager.stop();
            } else {
                TextToSpeechManager.speak(explanationSpanned.toString());
            }
        });

        // Set a listener on the zoom image
        sidePlus.setOnClickListener(v -> {
            // Zoom steps up one size, e.g. 0 to 1 to 2; at 2 the plus image hides. Minus becomes
            // visible after any tap because a smaller size now exists.
            if (currentSize < 2) {
                currentSize++;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));
            }
            sideMinus.setVisibility(View.VISIBLE);
            if (currentSize == 2)
                sidePlus.setVisibility(View.INVISIBLE);
        });

        // Set a listener on the dezoom image
        sideMinus.setOnClickListener(v -> {
            // Mirror of zoom: it steps down to 0, hides minus there and always shows plus again.
            if (currentSize > 0) {
                currentSize--;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));
            }
            sidePlus.setVisibility(View.VISIBLE);
            if (currentSize == 0)
                sideMinus.setVisibility(View.INVISIBLE);
        });

        // getIdentifier returns 0 when no id named "otherLang" exists; language switching is then
        // left out, as it is when either flag name is missing.
        int otherLang = getResources().getIdentifier("otherLang", "id", getPackageName());
        if ((currentGameImage.flagName != null) && (currentGameImage.alternateFlagName != null) && (otherLang != 0)) {
            Log.d("ButtonListener", "checkExistence :" + otherLang);


            ImageButton otherLangButton = contentView.findViewById(otherLang);
            // The dialog opens on the main language, and the button shows the extra flag, i.e. the
            // language a tap switches to.
            isMainLang = true;

            // Drawable ids are looked up by the flag names. frIconResId is shown while the
            // alternate text is on screen, so the button shows the flag of the language a tap
            // leads to.
            int frIconResId = getResources().getIdentifier(currentGameImage.flagName, "drawable", getPackageName());
            int extraIconResId = getResources().getIdentifier(currentGameImage.alternateFlagName, "drawable", getPackageName());

            otherLangButton.setBackgroundResource(extraIconResId);
            otherLangButton.setOnClickListener(v -> {
                // Each tap flips the language and resets the button flag, speech language, dialog
                // title and text together, so all four stay on the same language.
                isMainLang = !isMainLang;

                if (isMainLang) {
                    otherLangButton.setBackgroundResource(extraIconResId);
                    TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
                    dm.setTitle(currentGameImage.title);
                    explanationSpanned = Html.fromHtml(currentGameImage.description);
                    textView.setText(explanationSpanned);

                } else {
                    otherLangButton.setBackgroundResource(frIconResId);
                    TextToSpeechManager.switchLanguage(AppManager.getAppManager().getLangExtra());
                    dm.setTitle(currentGameImage.alternateTitle);
                    explanationSpanned = Html.fromHtml(currentGameImage.alternateDescription);
                    textView.setText(explanationSpanned);


                }
            });
        }
        // The dialog is built only after the content view is fully set up; its own two buttons
        // reuse the review and continue listeners.
        dm.buildDialog(currentGameImage.title, contentView, getString(R.string.review_picture), buttonReview, getString(R.string.continuer), buttonContinue);
        dm.setCoachVisible(false);
        dm.showDialog();
    }

    /*
     * Shows the description of the current picture if it has one, then ends the game
     */
    public void showDescription(int sideIdSpeaker, int sideIdPlus, int sideIdMinus) {
        //build the dialog if the GameImage has a description
        if (currentGameImage.description != null && !currentGameImage.description.isEmpty()) {
            // With a description, the result is sent only when the player presses continue.
            initDialog(sideIdSpeaker, sideIdPlus, sideIdMinus);
        } else {
            // Without a description there is nothing to show, so the result is sent immediately.
            showDialogsAndSendResult(0);
        }
        // These steps run as soon as the dialog is shown, not when it closes, so the game is
        // already finished and paused while the description is on screen.
        isGameOver = true;
        gameScore.setGameFinished();
        pauseGame();
        gameOver();
    }

}
