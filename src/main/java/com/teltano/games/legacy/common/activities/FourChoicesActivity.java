package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.ImageTextButton;

/**
 * Choice screen with up to four buttons (first_choice .. four_choice of the shared layout).
 * Subclasses set the texts, hide the buttons they don't need and implement setChoice.
 */
public abstract class FourChoicesActivity extends TwoChoicesActivity {
    private static final String TAG = "FourChoicesActivity";

    protected ImageTextButton three, four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        three = findViewById(R.id.third_choice);
        four = findViewById(R.id.four_choice);
        // TwoChoicesActivity hides the third and fourth buttons of the shared layout.
        three.setVisibility(View.VISIBLE);
        four.setVisibility(View.VISIBLE);

        int pressedColor = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int normalColor = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        three.colorize(pressedColor, normalColor);
        four.colorize(pressedColor, normalColor);
    }

    /**
     * Texts are parsed as HTML so tags such as <br/> and <small> render.
     */
    protected void setButtonsText(String firstChoice, String secondChoice, String thirdChoice, String fourthChoice) {
        setButtonsText(firstChoice, secondChoice);
        three.setText(Html.fromHtml(thirdChoice));
        four.setText(Html.fromHtml(fourthChoice));
    }

    @Override
    protected abstract void setChoice(int id);

    @Override
    public void onClick(View v) {
        setChoice(v.getId());
        Game.goToNextActivity(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
