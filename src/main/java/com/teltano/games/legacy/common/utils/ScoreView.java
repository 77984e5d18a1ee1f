/*
 * Builds the end-of-game score panel. The constructor inflates two layouts into this view, picks
 * one of three display modes from the ScoreInformation, and fills labelled rows into up to three
 * lists. Each filled row is recorded so that animateView can reveal the rows one after another
 * with a flip, using a Handler that chains delayed posts. Tapping the score message swaps the
 * normal panel for a full-screen copy of the message, and tapping that copy swaps back.
 */
package com.teltano.games.legacy.common.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;
import com.teltano.stimart.utils.ProfileIcon;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends ConstraintLayout implements AnimatedView {
    private static final String TAG = "ScoreView";
    /**
     * Source of every text shown in the panel; it is read only while the constructor runs init and
     * configureTexts.
     */
    private GameActivity.ScoreInformation scoreInformation;
    /**
     * Both this field and fullScreenLayout end up as this view itself, because inflate with a root
     * and attachToRoot true returns the root, so lookups through either one search the whole
     * panel.
     */
    private View gradeLayout;
    private View fullScreenLayout;
    private Context context;
    /**
     * Used both as the length of each flip and as the delay before the next row starts, so each
     * flip begins as the previous one ends.
     */
    private final int DURATION_ANIMATION = 500;
    /**
     * Label views of every row that fillInfo added, later sized together; the value views are not
     * collected here.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Rows in the order fillInfo added them, which is the order in which animateView reveals them.
     */
    private ArrayList<View> viewsToAnimate = new ArrayList<>();

    /**
     * Created without a looper argument, so it posts to the thread that built this view; every
     * post comes from animateView(int).
     */
    Handler animationHandler = new Handler();

    public ScoreView(Context context, GameActivity.ScoreInformation scoreInformation) {
        super(context);
        this.scoreInformation = scoreInformation;
        init(context);
    }

    /**
     * Returns true only when a current person exists, the stored copy of that person has a
     * non-null favorites list, and that list contains the current game's mnemonic. The Extractor
     * is opened and closed around this single lookup, and the context must already have been set
     * by init.
     */
    public boolean isGameAddedToFavorite() {
        if (Person.currentPerson != null) {
            Extractor extractor = new Extractor(context);
            extractor.open();
            List<String> favoritesList = extractor.getPersonById(Person.currentPerson.getId()).getFavoriteGamesList();
            extractor.close();
            if (favoritesList != null)
                return favoritesList.contains(Game.currentGame.mnemonic);
        }
        return false;
    }

    private void init(Context context){
        this.context = context;
        // Both layouts are attached to this view in turn, so all their views coexist and are found
        // by id through this view.
        this.gradeLayout = LayoutInflater.from(context).inflate(R.layout.include_only_grade, this, true);
        this.fullScreenLayout = LayoutInflater.from(context).inflate(R.layout.activity_full_screen_text, this, true);

        // The full-screen copy starts hidden; the two title listeners below swap it with
        // grade_layout.
        findViewById(R.id.fullscreen_grade_layout).setVisibility(INVISIBLE);
        // Picks the mode, for example: a scoreString of "12/20" with both performance strings null
        // gives ONLY_GRADE, while a null scoreString gives NO_GRADE whatever the other strings
        // hold.
        if (scoreInformation.scoreString == null){
            configureTexts(ScoreType.NO_GRADE);
        } else if (scoreInformation.bestPerformanceString != null || scoreInformation.currentPerformanceString != null){
            configureTexts(ScoreType.PERFORMANCE);
        } else {
            configureTexts(ScoreType.ONLY_GRADE);
        }

        final TextView title = findViewById(R.id.TextView);
        title.setText(scoreInformation.scoreMessage);
        title.setOnClickListener(v -> {
            findViewById(R.id.grade_layout).setVisibility(INVISIBLE);
            findViewById(R.id.fullscreen_grade_layout).setVisibility(VISIBLE);

        });
        final TextView fullScreenTitle = findViewById(R.id.fullscreen_text);
        // Copies the text already set on the title, so this must run after title.setText.
        fullScreenTitle.setText(title.getText().toString());
        fullScreenTitle.setOnClickListener(v -> {
            findViewById(R.id.fullscreen_grade_layout).setVisibility(INVISIBLE);
            findViewById(R.id.grade_layout).setVisibility(VISIBLE);
        });

        configureProfilePicture();
        this.invalidate();
        this.requestLayout();
    }

    private void configureProfilePicture(){
        ContextWrapper contextWrapper = new ContextWrapper(context);
        ProfileIcon avatarImageView = (ProfileIcon) gradeLayout.findViewById(R.id.profile_picture);
        avatarImageView.setProfileIconForPerson(contextWrapper.getPackageName());
        avatarImageView.showMedal();

    }

    /**
     * NO_GRADE shows only the message, ONLY_GRADE shows the grade with optional lists, and
     * PERFORMANCE adds a performance list on top of that.
     */
    private enum ScoreType {
        NO_GRADE, ONLY_GRADE, PERFORMANCE
    }

    /**
     * Fills the grade area for the chosen mode. Each list that gets shown clears
     * isScoreMessageLong; if none was shown, the lists, the underline and text_grade are hidden
     * and the single large text is auto-sized instead.
     */
    private void configureTexts(ScoreType type) {
        // Stays true while no detail list is shown below the grade
        boolean isScoreMessageLong = true;

        /** grade layout elements : top score **/
        AppCompatTextView gradeTextView = (AppCompatTextView) this.gradeLayout.findViewById(R.id.grade);
        AppCompatTextView textGrade = (AppCompatTextView) this.gradeLayout.findViewById(R.id.text_grade);
        LinearLayout performanceContainer = this.gradeLayout.findViewById(R.id.performances_linear_layout);
        LinearLayout gradeContainer = this.gradeLayout.findViewById(R.id.grade_linear_layout);
        LinearLayout moreContainer = this.gradeLayout.findViewById(R.id.optional_linear_layout);

        switch(type){
            case NO_GRADE:
                gradeTextView.setText(scoreInformation.scoreMessage);
                break;
            case PERFORMANCE:
                // The first row pairs the best performance with a time or score label chosen by
                // isTimeBased; a second row is added only for a non-empty current performance, so
                // the list has one or two rows.
                ArrayList<Pair<String, String>> performances = new ArrayList<>();
                performances.add(new Pair<>(this.context.getString(
                        scoreInformation.isTimeBased ? R.string.your_time : R.string.your_score
                ), scoreInformation.bestPerformanceString));

                if (scoreInformation.currentPerformanceString != null && !scoreInformation.currentPerformanceString.isEmpty()) {
                    Pair<String, String> pairOldRecord = new Pair<>(this.context.getString(
                            scoreInformation.isTimeBased ? R.string.old_record_time : R.string.old_record
                    ), scoreInformation.currentPerformanceString);
                    Log.e("MAYBE HERE", scoreInformation.currentPerformanceString);
                    performances.add(pairOldRecord);
                }

                fillInfo(performanceContainer, performances);

                gradeLayout.findViewById(R.id.performances_layout).setVisibility(VISIBLE);
                performanceContainer.setVisibility(VISIBLE);
                isScoreMessageLong = false;
                // falls through: the grade is shown as well
            case ONLY_GRADE:
                gradeTextView.setText(scoreInformation.scoreString);
                // Each extra list is shown only when it has entries; an empty one leaves its
                // layout's visibility untouched.
                if (scoreInformation.gradeInformation.size() > 0){
                    gradeLayout.findViewById(R.id.grade_list_layout).setVisibility(VISIBLE);
                    gradeLayout.findViewById(R.id.grade_linear_layout).setVisibility(VISIBLE);
                    fillInfo(gradeContainer, scoreInformation.gradeInformation);
                    isScoreMessageLong = false;
                }
                if (scoreInformation.moreInformation.size() > 0){
                    gradeLayout.findViewById(R.id.optional_list_layout).setVisibility(VISIBLE);
                    gradeLayout.findViewById(R.id.optional_linear_layout).setVisibility(VISIBLE);
                    fillInfo(moreContainer, scoreInformation.moreInformation);
                    isScoreMessageLong = false;
                }
                // Runs after every list of this call has been filled, so all labels collected so
                // far are sized together.
                if (textViews.size() > 0){
                    com.brimevel.tools.Tools.uniformTextSize(textViews);
                }
                break;
        }

        // Reached, for example, for NO_GRADE, or for ONLY_GRADE when both extra lists are empty.
        if(isScoreMessageLong){
            this.gradeLayout.findViewById(R.id.scroll_view).setVisibility(GONE);

            this.gradeLayout.findViewById(R.id.grade_underline).setVisibility(GONE);

            // The text is resized in steps of the sp1 dimension, between the sp5 and sp45
            // dimensions, all given in pixels.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    gradeTextView,
                    this.context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp5),
                    this.context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp45),
                    this.context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp1),
                    TypedValue.COMPLEX_UNIT_PX);
            textGrade.setVisibility(GONE);
        }
    }

    /**
     * Inflates one score_infos_layout row per pair and sets its label to the key followed by the
     * separator string. Rows are read back with getChildAt(i), so the container must have no
     * children beforehand. Each row is also queued for animation and its label for uniform sizing;
     * an empty list adds nothing.
     */
    private void fillInfo(LinearLayout container, ArrayList<Pair<String, String>> infos){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < infos.size(); i++){
            mInflater.inflate(R.layout.score_infos_layout, container, true);
            String key = infos.get(i).first;
            String value = infos.get(i).second;

            View scoreInfoView = container.getChildAt(i);
            TextView keyTextView = scoreInfoView.findViewById(R.id.label_text_view);
            TextView valueTextView =  scoreInfoView.findViewById(R.id.value_text_view);
            keyTextView.setText(key + context.getString(R.string.two_points));
            valueTextView.setText(value);
            textViews.add(keyTextView);
            viewsToAnimate.add(scoreInfoView);
        }
    }

    @Override
    public void animateView() {
        // With no rows, nothing happens, not even the scroll reset.
        if (viewsToAnimate.size() > 0){
            // Cancels any chain still pending from an earlier call, so that two chains don't
            // reveal rows at the same time.
            animationHandler.removeCallbacksAndMessages(null);
            for (View v: viewsToAnimate){
                v.setVisibility(INVISIBLE);
            }
            animateView(0);
            ((ScrollView) gradeLayout.findViewById(R.id.scroll_view)).scrollTo(0,0);
        }
    }

    /**
     * Shows row index and flips it from 90 to 0 degrees around the x axis, then schedules the next
     * row after DURATION_ANIMATION. With three rows, the flips start at 0, 500 and 1000 ms, and
     * the chain stops once index reaches the list size.
     */
    private void animateView(int index){
        if (index < viewsToAnimate.size()){
            viewsToAnimate.get(index).setVisibility(VISIBLE);
            ObjectAnimator flip = ObjectAnimator.ofFloat(viewsToAnimate.get(index), "rotationX",
                    90, 0f);
            flip.setDuration(DURATION_ANIMATION);
            flip.setInterpolator(new AccelerateDecelerateInterpolator());
            this.animationHandler.postDelayed(() -> animateView(index + 1), DURATION_ANIMATION);
            flip.start();
        }
    }
}
