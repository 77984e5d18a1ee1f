package legacy;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.UIPositioner;
import com.teltano.games.legacy.games.syllabus.activities.SyllabusActivity;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.utils.TextToSpeechManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Drag-and-drop variant of the syllable game. Syllables start in a source grid and are moved into
 * a row of target slots. Whenever the filled slots, read left to right, spell a remaining word,
 * that word is accepted and the slots are cleared.
 */
public class DragAndDropSyllabusActivity extends SyllabusActivity implements View.OnTouchListener {
    private final static String TAG = "DragAndDropSyllabusActivity";
    Random rand = new Random();

    private UIPositioner uiPositioner;
    //The zone listing the words already found
    LinearLayout answerZone;

    //The zone in which we will drag the syllables from
    GridLayout sourceZone;

    //The zone in which we drop the syllables
    LinearLayout targetZone;

    //Keeping track of current hints
    TextView previousHintGiven;

    //Contains the TextViews in the targetZone
    private ArrayList<TextView> targetZoneTvs;
    /**
     * Invariant: every non-empty slot holds the tag of the grid view it came from, and that grid
     * view stays INVISIBLE while it is placed. Put back to -1 whenever a slot is emptied.
     */
    private int[] indexInSourceZone; //For each target slot, the index of its syllable in the source grid, -1 if empty

    //This will be used to count the number of active syllable which is useful when the grid size is reduced
    private int nbMaxSyllables;

    private ExtendedTextView[] syllablesSourceList;

    //We will populate a list with all the answersId 0, 1, 2 ... to remove from this array when one correct answerId is found
    private ArrayList<Short> answersId = new ArrayList<>();

    TextView movableTextView;
    ExtendedTextView movableExtendedTV;

    private float previousPositionX;
    private float previousPositionY;
    private int originCol;

    /**
     * Counts ACTION_MOVE events during one drag, not elapsed time. Five or fewer moves means the
     * gesture is handled as a tap.
     */
    private int timeHeld;

    //Class level variable to avoid starting touch again
    private boolean holding = false;
    /**
     * Set once all words are found. From then on onTouch ignores every event.
     */
    private boolean lock = false;

    private int textFilledBackgroundResourceId;
    private int textEmptyColorId;
    private int goodAnswerColorId;
    private int badAnswerColorId;

    //Number of slots in the target zone
    private int nbMaxSyllablesAnswer;
    /**
     * Between 5 and 9 when addFake is set, otherwise 0. Score1 subtracts it from nbMaxSyllables.
     */
    private int fakeSyllables;
    private boolean addFake;
    /**
     * Reported as score3 and passed to setIndications.
     */
    private int nbHints;

    @Override
    protected void initialize() {
        super.initialize();
        gameMode = "draganddrop";
        //We append the category name to the label
        if (category != null)
            category = category.toUpperCase() + " : ";
        else
            category = "";

        answerZone = findViewById(R.id.answer_layout);

        //Resource id will be used to show the result of the answer
        textFilledBackgroundResourceId = R.drawable.syllable_background;
        textEmptyColorId = getResources().getColor(R.color.syllabus_background_answer_tv);
        goodAnswerColorId = getResources().getColor(R.color.buttons_right);
        badAnswerColorId = getResources().getColor(R.color.buttons_wrong);

        targetZone = findViewById(R.id.target_zone);
        sourceZone = findViewById(R.id.syllable_grid);
        final ScrollView gameContainer = findViewById(R.id.game_container);

        //nbMaxSyllables correspond to all the available syllable to move around
        nbMaxSyllables = 0;
        timeHeld = 0;
        previousHintGiven = null;

        gameScore = new Score();


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int syllablesLayoutWidth = (int) (0.7 * metrics.widthPixels);
        final int syllablesLayoutHeight = (int) ((0.5 * metrics.heightPixels));
        final int syllablesLayoutTopBottomMarginHeight = (int) ((0.05 * metrics.heightPixels));

        final int answerLayoutWidth = (int) (0.25 * metrics.widthPixels);
        final int answerLayoutHeight = (int) ((0.3 * metrics.heightPixels));

        RelativeLayout.LayoutParams syllablesMainLayoutParams = (RelativeLayout.LayoutParams) gameContainer.getLayoutParams();
        syllablesMainLayoutParams.width = syllablesLayoutWidth;
        syllablesMainLayoutParams.height = syllablesLayoutHeight;
        syllablesMainLayoutParams.topMargin = syllablesLayoutTopBottomMarginHeight;
        gameContainer.setLayoutParams(syllablesMainLayoutParams);

        RelativeLayout.LayoutParams answerMainLayoutParams = (RelativeLayout.LayoutParams) targetZone.getLayoutParams();
        answerMainLayoutParams.width = syllablesLayoutWidth;
        answerMainLayoutParams.height = answerLayoutHeight;
        answerMainLayoutParams.topMargin = syllablesLayoutTopBottomMarginHeight;
        answerMainLayoutParams.bottomMargin = answerMainLayoutParams.topMargin;
        targetZone.setLayoutParams(answerMainLayoutParams);
        targetZone.bringToFront();

        ScrollView answerScrollView = findViewById(R.id.answer_scroll_view);
        ViewGroup.LayoutParams answerScrollParams = answerScrollView.getLayoutParams();
        answerScrollParams.width = answerLayoutWidth;
        answerScrollView.setLayoutParams(answerScrollParams);

        FrameLayout.LayoutParams answerLayoutParams = (FrameLayout.LayoutParams) answerZone.getLayoutParams();
        answerLayoutParams.width = answerLayoutWidth;
        answerZone.setLayoutParams(answerLayoutParams);

        RelativeLayout.LayoutParams categoryTvParams = (RelativeLayout.LayoutParams) categoryTv.getLayoutParams();
        categoryTvParams.height = (int)(0.15 * metrics.heightPixels);
        categoryTv.setLayoutParams(categoryTvParams);

        ArrayList<String> syllablesArrayList = syllabusModel.getAllRandomSyllables();
        categoryTv.setVisibility(View.VISIBLE);
        // The boolean array is indexed by level - 1, so level is 1-based and must not exceed the
        // array length.
        addFake = Tools.booleanResourceArray(this,R.string.syllabus_add_fake)[(Game.currentGame.level) - 1];

        //If we want to make it difficult, we add some fake syllables in there
        if (!addFake) {
            String label = getResources().getString(R.string.syllabus_theme_left, category, nbWords);
            categoryTv.setText(label);
        }
        else {
            categoryTv.setVisibility(View.VISIBLE);
            // Each fake is a duplicate of a syllable already in the list, so it looks the same as
            // a real one on screen. Shuffling afterwards spreads the duplicates through the grid.
            fakeSyllables = rand.nextInt(5) + 5;
            Log.d(TAG+"FakeSyllable" , "initialize: Added "+fakeSyllables+"fake syllables.");
            for (int i = 0; i < fakeSyllables; i++) {
                syllablesArrayList.add(syllablesArrayList.get(rand.nextInt(syllablesArrayList.size())));
                Log.d(TAG+"FakeSyllable" , "Added "+syllablesArrayList.get(syllablesArrayList.size()-1));
            }
            Collections.shuffle(syllablesArrayList);
            String label = getResources().getString(R.string.syllabus_instruction_traps, nbWords, fakeSyllables);
            categoryTv.setText(label);
        }
        //This number will be useful if the grid is reduced to less that the original max number of syllables
        nbMaxSyllables = syllablesArrayList.size();

        syllablesSourceList = new ExtendedTextView[nbMaxSyllables];
        for (int i = 0; i < syllablesArrayList.size(); i++) {

            final String syllable = syllablesArrayList.get(i);

            //Initialize the ExtendedTextView and add it to the grid, and our array containing the ETV
            ExtendedTextView etv = initializeSyllableTv(syllable);
            etv.setRow(UIPositioner.IN_MODEL);
            //We assign the id to the tag so we will have only the id when referencing its tag (not keeping the text)
            etv.getTextView().setTag(i);
            etv.getTextView().setOnTouchListener(this);
            syllablesSourceList[i] = etv;

            sourceZone.addView(etv.getTextView());
        }


        //We populate the arraylist ids array to what we will need
        for (short i = 0; i < syllabusModel.getCorrectWords().size(); i++) {
            answersId.add(i);
        }

        Button button = findViewById(R.id.buttonHint);
        Colorize.colorizeBackground(button, getResources().getColor(R.color.syllabus_background_dark));
        button.setOnClickListener(view -> hint());

        //We set the params, then we will modify left margin and top margin as we need to move the text view with the mouse
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(5, 5);
        ExtendedTextView.settextParams(layoutParams);

        ViewTreeObserver vto = root.getViewTreeObserver();
        final DragAndDropSyllabusActivity callonGLobal = this;
        // Widths and screen positions are only known after layout. The listener removes itself at
        // the end, so this sizing runs a single time.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //Get answer zone coordinates
                int[] answerZoneCoordinates = new int[2];
                targetZone.getLocationOnScreen(answerZoneCoordinates);
                //Start by resetting the targetZone
                targetZone.removeAllViewsInLayout();
                //Get model zone coordinates
                int[] modelZoneCoordinates = new int[2];
                gameContainer.getLocationOnScreen(modelZoneCoordinates);

                //UI Positioner uses absolute values
                float answerZoneMinX = (float) answerZoneCoordinates[0];
                float answerZoneMinY = (float) answerZoneCoordinates[1];
                float answerZoneMaxX = (float) answerZoneCoordinates[0] + targetZone.getWidth();
                float answerZoneMaxY = (float) answerZoneCoordinates[1] + targetZone.getHeight();

                float modelZoneMinX = (float) modelZoneCoordinates[0];
                float modelZoneMinY = (float) modelZoneCoordinates[1];
                float modelZoneMaxX = (float) modelZoneCoordinates[0] + sourceZone.getWidth();
                float modelZoneMaxY = (float) modelZoneCoordinates[1] + sourceZone.getHeight();

                Log.d("DragAndDropSyllabus", "answerZoneMinX : " + answerZoneMinX + ", answerZoneMaxX : " + answerZoneMaxX);
                Log.d("DragAndDropSyllabus", "answerZoneMinY : " + answerZoneMinY + ", answerZoneMaxY : " + answerZoneMaxY);

                Log.d("DragAndDropSyllabus", "modelZoneMinX : " + modelZoneMinX + ", modelZoneMaxX : " + modelZoneMaxX);
                Log.d("DragAndDropSyllabus", "modelZoneMinY : " + modelZoneMinY + ", modelZoneMaxY : " + modelZoneMaxY);

                //Each item margin (left and right)
                final int marginAnswer = 3;
                final int marginModel = 10;

                //We get the largest TextView size in width
                int maxTextViewWidth = 0;
                // Measures the widest syllable so that every slot and grid cell can use that
                // single width.
                for (int i = 0; i < sourceZone.getChildCount(); i++) {
                    TextView tv = (TextView) sourceZone.getChildAt(i);
                    int w = tv.getWidth();
                    tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    if (w > maxTextViewWidth)
                        maxTextViewWidth = w;
                }

                //The number of slots is the number of the widest syllables fitting in the target zone
                Log.d(TAG, "nbColuumn: maxTextViewWidth " + maxTextViewWidth);
                Log.d(TAG, "nbColuumn: syllablesLayoutWidth " + syllablesLayoutWidth);
                // For example, a 1050 px target zone with a widest syllable of 97 px gives 1050 /
                // 100 = 10 slots.
                nbMaxSyllablesAnswer = (int) ((answerZoneMaxX - answerZoneMinX) / (maxTextViewWidth + marginAnswer));


                int col = 0;
                int row = 0;
                // Sets the grid column count to match the number of slots. The children are then
                // detached, and fillGrid re-adds them with final params.
                for(int i = 0; i < sourceZone.getChildCount(); i++) {
                    View child = sourceZone.getChildAt(i);
                    GridLayout.LayoutParams params = (GridLayout.LayoutParams) child.getLayoutParams();
                    params.rowSpec = GridLayout.spec(row);
                    params.columnSpec = GridLayout.spec(col++);
                    child.setLayoutParams(params);
                    if(col >= nbMaxSyllablesAnswer){
                        row++;
                        col = 0;
                    }
                }
                sourceZone.setColumnCount(nbMaxSyllablesAnswer);
                sourceZone.requestLayout();

                //We have to clear each child since we recreated the UI positions
                sourceZone.removeAllViewsInLayout();

                Log.d("DragAndDropSyllabus", "nbMaxSyllablesAnswer : " + nbMaxSyllablesAnswer);
                Log.d("DragAndDropSyllabus", "nbMaxSyllablesAnswer+marginAnswer : " + (nbMaxSyllablesAnswer + marginAnswer));
                Log.d("DragAndDropSyllabus", "nbMaxSyllablesAnswer+marginModel : " + (nbMaxSyllablesAnswer + marginModel));

                //UI Positioner is initialized with the max parameters parameters to detect when in zones
                int usedAnswerZoneWidth = nbMaxSyllablesAnswer * (maxTextViewWidth + marginAnswer);
                // Continuing the example, 10 slots of 100 px use 1000 px, which leaves 25 px on
                // each side. That margin centres the slots and the grid rows.
                int sideSpace = (int)((answerZoneMaxX - answerZoneMinX) - usedAnswerZoneWidth) / 2;

                //Then fill the grid
                fillGrid(maxTextViewWidth, sideSpace);

                // At stage 0 the slot count becomes the model's maximum syllables per word. This
                // happens after fillGrid, so the grid keeps its width-based column count while the
                // slots, the positioner and indexInSourceZone use the model count.
                if(difficultyStage == 0){
                    usedAnswerZoneWidth = syllabusModel.getNbMaxSyllables() * (maxTextViewWidth + marginAnswer);
                    sideSpace = (int)((answerZoneMaxX - answerZoneMinX) - usedAnswerZoneWidth) / 2;
                    nbMaxSyllablesAnswer = syllabusModel.getNbMaxSyllables();
                }

                // The answer bounds are narrowed by sideSpace, so a drop in the side margins
                // counts as outside the answer zone.
                uiPositioner = new UIPositioner(nbMaxSyllables, nbMaxSyllablesAnswer, maxTextViewWidth + marginModel, maxTextViewWidth + marginAnswer,
                        answerZoneMinX + sideSpace, answerZoneMaxX - sideSpace, answerZoneMinY, answerZoneMaxY,
                        modelZoneMinX, modelZoneMaxX, modelZoneMinY, modelZoneMaxY);

                indexInSourceZone = new int[nbMaxSyllablesAnswer];
                targetZoneTvs = new ArrayList<>();
                for (int i=0 ; i < nbMaxSyllablesAnswer ; i ++) {
                    //Create an empty slot of the target zone
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxTextViewWidth-2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView originalTextView = new TextView(callonGLobal);
                    params.setMargins(2,0,2,0);
                    originalTextView.setLayoutParams(params);
                    // A slot's tag is its slot index. toSourceZone reads it back as the index into
                    // indexInSourceZone.
                    originalTextView.setTag(i);
                    originalTextView.setOnTouchListener(DragAndDropSyllabusActivity.this::onTouch);
                    originalTextView.setGravity(Gravity.CENTER);
                    originalTextView.setBackgroundColor(textEmptyColorId);
                    originalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp40));
                    originalTextView.setTextColor(getResources().getColor(com.teltano.games.R.color.black));
                    originalTextView.setVisibility(View.VISIBLE);
                    targetZone.addView(originalTextView,i);
                    targetZoneTvs.add(originalTextView);
                    Log.d("DragAndDropSyllabus", "onGlobalLayout -1");
                    indexInSourceZone[i] = -1;
                }

                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        Colorize.colorizeBackground(findViewById(R.id.buttonContinue), getResources().getColor(R.color.syllabus_background_dark));
        findViewById(R.id.buttonContinue).bringToFront();
    }

    /**
     * Handles a drop in the source grid. row is the row where the drag started, so IN_MODEL means
     * the syllable came from the grid.
     */
    private void toSourceZone(TextView originalTextView, int row, int col) {
        //Case : We come from the source grid
        if (row == UIPositioner.IN_MODEL){
            Log.d(TAG, "onTouch: We come from the gridZone");
            Log.d(TAG + "currSyllabus", "onTouch: current originalTextView is: " + originalTextView.getText());
            //If the user didn't hold long enough, the drag is treated as a click and the syllable goes to the first free slot
            if (timeHeld <= 5) {
                Log.d(TAG+"ClickToDrop", "onTouch: Drag and Drop converted to Click to move");
                //We copy the originalTextView to the first free slots
                int index = -1;
                for (int i = 0; i < indexInSourceZone.length; i++) {
                    if (indexInSourceZone[i] == -1) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    final TextView dest = targetZoneTvs.get(index);
                    Log.d(TAG, "onTouch: Current copyTextView text is: " + movableTextView.getText());
                    dest.setText(movableTextView.getText().toString());
                    indexInSourceZone[index] = Integer.parseInt(movableTextView.getTag().toString());
                    dest.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                    originalTextView.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                    originalTextView.setVisibility(View.INVISIBLE);
                }
                else {
                    Log.d(TAG+"ClickToDrop", "onTouch: No available space in answer. ABORT.");
                    originalTextView.setVisibility(View.VISIBLE);
                    originalTextView.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                    // Cancels the nbClick++ onTouch makes after this call, so a tap with no free
                    // slot is not counted as a move.
                    nbClick--;
                }
            }
            else {
                originalTextView.setX(previousPositionX);
                originalTextView.setY(previousPositionY);
                originalTextView.setVisibility(View.VISIBLE);
                originalTextView.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                // A drag that goes from the grid back into the grid only restores the view and is
                // not counted as a move.
                nbClick--;
            }
        }
        //Case : We come from the answer zone
        else {
            Log.d(TAG, "onTouch: We are from TargetZone , Col " + col + " originalTag " + originalTextView.getTag().toString() + " copyTag " + movableTextView.getTag().toString());

            // The slot tag is the slot index, so this finds the grid view the slot was holding.
            int posInModel = (int) originalTextView.getTag();
            int idOnGrid = indexInSourceZone[posInModel];
            Log.d(TAG, " idOnGrid " + idOnGrid);

            if (idOnGrid != -1) {
                TextView view = (TextView) sourceZone.getChildAt(idOnGrid);
                view.setVisibility(View.VISIBLE);
                view.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                originalTextView.setText("");
                originalTextView.setBackgroundColor(textEmptyColorId);
                indexInSourceZone[posInModel] = -1;
            }
        }
    }

    /**
     * Handles a drop on target slot col, which the positioner guarantees is within the slot count.
     * row is the row where the drag started.
     */
    private void toTargetZone(TextView originalTextView, int row, int col){
        TextView dest = targetZoneTvs.get(col);
        //We come from the grid and arrive into the answer zone
        if (row == UIPositioner.IN_MODEL) {
            Log.d(TAG, "onTouch: We come from the SourceZone. We arrive at col :" + col);
            // Dropping onto an occupied slot replaces it. The syllable that was displaced becomes
            // visible in the grid again.
            if (!dest.getText().equals("")) {
                int index = indexInSourceZone[col];
                if (index != -1)
                    ((TextView) sourceZone.getChildAt(index)).setVisibility(View.VISIBLE); //We show the previous selected number

            }
            Log.d(TAG, "onTouch: Current copyTextView text is: " + movableTextView.getText());
            dest.setText(movableTextView.getText().toString());
            indexInSourceZone[col] = Integer.parseInt(movableTextView.getTag().toString());
            dest.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
        }
        //We come from the answer zone
        else {
            Log.d(TAG, "onTouch: We come from the answerZone. We arrive at col :" + col);
            //We replace the syllable at the current col OR put an empty one
            //Case: destination cell is empty
            if (dest.getText().equals("")) {
                Log.d(TAG+"answerZone", "onTouch: Arriving in an empty cell");
                Log.d(TAG+"pos", "onTouch: Old pos is: "+originCol);
                //Since the destination cell is empty we just inherit from the source position on the index array
                indexInSourceZone[col] = indexInSourceZone[originCol];
                indexInSourceZone[originCol] = -1;
                originalTextView.setBackgroundColor(textEmptyColorId);
                originalTextView.setText("");
            } else {
                Log.d(TAG+"targetZone", "onTouch: Swapping with an other syllable");
                Log.d(TAG+"pos", "onTouch: Old pos is: "+originCol);
                // Dropping onto a filled slot swaps the two slots' grid indices and texts.
                int tempRow = indexInSourceZone[col];
                indexInSourceZone[col] = indexInSourceZone[originCol];
                indexInSourceZone[originCol] = tempRow;
                originalTextView.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                originalTextView.setText(dest.getText().toString());
            }
            Log.d(TAG+"answerZone", "onTouch: Copying text to the arrival cell");
            dest.setText(movableTextView.getText().toString());
            dest.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));

            //When the time the user held on the textview is rather low, we assume that he actually wanted to click on the view
            if (timeHeld <= 5 && originCol == col && indexInSourceZone[col] != -1) {
                Log.d(TAG+"ClickToDrop", "onTouch: Drag and Drop converted to Click to move");
                int posInModel = (int) originalTextView.getTag();
                int idOnGrid = indexInSourceZone[posInModel];
                Log.d(TAG, " idOnGrid " + idOnGrid);

                if (idOnGrid != -1) {
                    TextView view = (TextView) sourceZone.getChildAt(idOnGrid);
                    view.setVisibility(View.VISIBLE);
                    originalTextView.setText("");
                    originalTextView.setBackgroundColor(textEmptyColorId);
                    indexInSourceZone[posInModel] = -1;
                }
            }
            else if (originCol == col)
                nbClick--;
        }
    }

    //onTouch will let us get the action of our syllablesSourceList...
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (lock)
            return true;
        // Stops the enclosing ScrollView from taking over the gesture while a syllable is dragged.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        TextView originalTextView = (TextView) view;

        // Empty slots cannot be dragged.
        if (originalTextView.getText().equals(""))
            return true;

        int[] locationCoord = {0, 0};
        root.getLocationOnScreen(locationCoord);
        int X = (int) motionEvent.getRawX();
        int Y = (int) motionEvent.getRawY();
        int[] colRow = uiPositioner.getColumnRow((float) X, (float) Y);

        int copyPosXTV = view.getWidth() / 2;
        int copyPosYTV = view.getHeight() / 2;
        if (movableTextView != null) {
            copyPosXTV = movableTextView.getWidth() / 2;
        }

        Log.d(TAG, "onTouch: current pos : " + X + " " + Y + "\nPosXTV : " + copyPosXTV);

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (previousHintGiven != null) {
                    previousHintGiven.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                    previousHintGiven = null;
                }
                // Only one drag at a time. The floating copy has this same listener, so its events
                // also arrive here and must not start a second drag.
                if (holding == false) {
                    holding = true;
                    timeHeld = 0;

                    //We initialize the movable syllable
                    movableExtendedTV = initializeSyllableTv(originalTextView.getText().toString());
                    movableExtendedTV.setColumnRow(colRow[0], colRow[1]);
                    movableExtendedTV.getTextView().setOnTouchListener(this);
                    movableTextView = movableExtendedTV.getTextView();
                    movableTextView.setTag(originalTextView.getTag());

                    Log.d("DragAndDropSyllabus", "ACTION_DOWN");
                    Log.d(TAG + "currSyllabus", "onTouch: Current copyTextView text is: " + movableTextView.getText());
                    Log.d(TAG + "currSyllabus", "onTouch: Current copyExtendedTV text is: " + movableExtendedTV.getTextView().getText());
                    Log.d(TAG + "currSyllabus", "onTouch: current originalTextView is: " + originalTextView.getText());

                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(movableTextView.getWidth(), movableTextView.getHeight());
                    layoutParams.leftMargin = X;
                    layoutParams.topMargin = Y;

                    root.addView(movableTextView);
                    // A grid syllable is hidden while it is dragged. A slot keeps showing its text
                    // until the drop.
                    if (colRow[1] == UIPositioner.IN_MODEL) {
                        //Making the original text invisible to make the text appears
                        originalTextView.setVisibility(View.INVISIBLE);
                    }
                    // Remembered so the view can be put back if the drop is cancelled or lands
                    // outside both zones.
                    previousPositionX = originalTextView.getX();
                    previousPositionY = originalTextView.getY();
                    originCol = colRow[0];

                    Log.d(TAG+"pos", "onTouch: Old pos is: "+colRow[0]+" "+colRow[1]);

                    movableTextView.setX(X - copyPosXTV);
                    movableTextView.setY(Y - copyPosYTV);

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (holding && movableTextView != null) {

                    // setX and setY are relative to root, so root's screen offset is removed from
                    // the raw coordinates.
                    movableTextView.setX(X - copyPosXTV - locationCoord[0]);
                    movableTextView.setY(Y - copyPosYTV - locationCoord[1]);
                    timeHeld++;
                    // The break is inside the if. Without an active drag the case falls through to
                    // ACTION_UP, which also does nothing unless holding is set.
                    break;
                }
            case MotionEvent.ACTION_UP:
                if (holding) {
                    Log.d(TAG+"TimeHeld", "onTouch: TimeHeld : "+timeHeld);
                    Log.d("DragAndDropSyllabus", "ACTION_UP");
                    Log.d(TAG + "currSyllabus", "onTouch: Current copyTextView text is: " + movableTextView.getText());
                    Log.d(TAG + "currSyllabus", "onTouch: Current copyExtendedTV text is: " + movableExtendedTV.getTextView().getText());
                    Log.d(TAG + "currSyllabus", "onTouch: current originalTextView is: " + originalTextView.getText());
                    //If the text has changed in the original tv (which is moved by the src code we do not want to be called)
                    //Only useful to avoid ACTION_UP to call when it shouldn't
                    if (originalTextView.getText() != movableTextView.getText()) {
                        Log.d(TAG, "onTouch: originalTextView is different from copyTextView\nABORT.");
                        break;
                    }

                    colRow = uiPositioner.getColumnRow((float) X, (float) Y);
                    Log.d("setColumnRow",
                            "copyExtendedTV Col : " + movableExtendedTV.getCol() + ", copyExtendedTV Row : " + movableExtendedTV.getRow() + ", oldPos " + originCol + ", CurrentPos : " + colRow[0] + " "+ colRow[1]);

                    //We let the origin TextView at its correct position if we release out of the two zones
                    if (colRow[1] == UIPositioner.OUT_OF_ZONE || colRow[0] == UIPositioner.OUT_OF_ZONE) {
                        originalTextView.setX(previousPositionX);
                        originalTextView.setY(previousPositionY);
                        originalTextView.setVisibility(View.VISIBLE);
                    } else {
                        //The row where the view was previously, and the col and row where it is released
                        int oldRow = movableExtendedTV.getRow();
                        int finalCol = colRow[0];
                        int finalRow = colRow[1];

                        //We suppose we only want to drag and drop, so we increment nbClick
                        if (finalRow == UIPositioner.IN_ANSWER) {
                            toTargetZone(originalTextView, oldRow, finalCol);
                            // Every drop counts as a move. toTargetZone and toSourceZone decrement
                            // nbClick again for gestures that should not count.
                            nbClick++;
                        }
                        //Case where we drag out of the answer zone
                        else {
                            toSourceZone(originalTextView, oldRow, finalCol);
                            nbClick++;
                        }
                    }
                    //We also need to hide the clone syllable
                    root.removeView(movableTextView);
                    movableTextView = null;
                    movableExtendedTV = null;

                    //We make sure a valid position or a word can be accepted
                    checkAnswer();
                    holding = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (holding) {
                    originalTextView.setX(previousPositionX);
                    originalTextView.setY(previousPositionY);
                    originalTextView.setVisibility(View.VISIBLE);
                    root.removeView(movableTextView);
                    movableTextView = null;
                    movableExtendedTV = null;
                    holding = false;
                }
                break;
        }
        return true;
    }

    private TextView initializeCorrectWordTv(String str, float textHeight) {
        TextView wordTv = new TextView(this);
        wordTv.setGravity(Gravity.CENTER);
        wordTv.setText(str);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(params);
        gridParams.setMargins(0, 0, 0, 5);

        wordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        wordTv.setTextColor(getResources().getColor(com.teltano.games.R.color.black));
        wordTv.setLayoutParams(gridParams);

        return wordTv;
    }

    //Inserting all the modifiable syllables into the grid, always from left to right, each row starting with a left margin of x
    private void fillGrid(int maxTextViewSize, int x) {
        //Starting at the end of a row so that the first syllable opens the first row
        int actualX = nbMaxSyllablesAnswer;
        int actualY = -1;
        int col = nbMaxSyllablesAnswer;

        //We add all the syllablesSourceList as a grid
        for (int i = 0; i < syllablesSourceList.length; i++) {
            //create the layouts params
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = maxTextViewSize;
            params.setGravity(Gravity.CENTER);
            params.topMargin = 5;
            params.leftMargin = 3;

            //if true, means that we need define new rows and cols
            if (actualX == col) {
                actualX = x;
                params.leftMargin = actualX;
                actualY++;
                actualX = 0;
            }

            params.columnSpec = GridLayout.spec(actualX);
            params.rowSpec = GridLayout.spec(actualY);

            TextView view = syllablesSourceList[i].getTextView();
            view.setLayoutParams(params);

            sourceZone.addView(view);
            actualX++;
        }
    }


    /**
     * textFilledBackgroundResourceId must already be set. initialize sets it before creating any
     * syllable.
     */
    private ExtendedTextView initializeSyllableTv(String syllable) {

        ExtendedTextView etv = new ExtendedTextView(this);

        etv.getTextView().setGravity(Gravity.CENTER);
        etv.getTextView().setText(syllable);
        etv.getTextView().setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(params);
        gridParams.setMargins(5, 5, 5, 5);
        etv.getTextView().setPadding(5, 0, 5, 0);

        etv.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp40));
        etv.getTextView().setTextColor(getResources().getColor(com.teltano.games.R.color.black));
        etv.getTextView().setLayoutParams(gridParams);

        return etv;
    }

    /**
     * Colorize the slots in the response zone to indicate which syllable belongs to the word the player seems to build
     *
     * @return the id of the word best matched by the placed syllables (-1 if no slot is filled),
     * and true if every placed syllable belongs to that word
     */
    private Pair<Short, Boolean> colorAnswers() {

        //We get a copy that we will modify when matching words
        String[][] possibleAnswers = syllabusModel.getSyllablesList();
        // Each word array is cloned, so blanking matched syllables does not change the model's
        // lists.
        String[][] answers = new String[possibleAnswers.length][];
        for (int i = 0; i < possibleAnswers.length; i++) {
            answers[i] = possibleAnswers[i].clone();
        }
        //Here we create one int pair per remaining word, initialized at (0,-1). Those pairs will contain the number
        //of correct syllables, representing the word at the this index (0 for first word, 1 for second ...)
        //The second value represents the column of the last matched syllable
        int[][] nbCorrectSyllables = new int[answersId.size()][2];
        for (int i = 0; i < nbCorrectSyllables.length; i++) {
            int[] pair = {0, -1};
            nbCorrectSyllables[i] = pair;
        }


        boolean filledSlot = false;

        //We retrieve in reverse so we favor rightest slots syllables when "removing" them per word
        for (int i = targetZoneTvs.size() - 1; i >= 0; i--) {
            String text = targetZoneTvs.get(i).getText().toString();

            if (text.isEmpty())
                continue;

            filledSlot = true;
            //We then go through all the words entry, we only what is in the answer list
            for (int j = 0; j < answersId.size(); j++) {

                for (int k = 0; k < answers[answersId.get(j)].length; k++) {
                    //The text is not in the correct word, continue
                    if (!text.equals(answers[answersId.get(j)][k]))
                        continue;

                    //Otherwise, increase the correct word letter (both nb and col)
                    nbCorrectSyllables[j][0]++;
                    nbCorrectSyllables[j][1] = i;

                    //Remove this syllable from the word copy so it is not matched twice
                    answers[answersId.get(j)][k] = "";
                    break;

                }
            }

        }

        //If no actual entry made, the pair of boolean is incorrect position = false
        if (filledSlot == false)
            return new Pair<>((short) -1, true);

        //We than go through the arrayList and retrieve the array with most correct letters &
        //with the word to the end (greatest most right col number).
        //If nbCorrectSyllables.length = 1, we avoid to call the below loop
        int bestWordIndex = 0;

        // The most matched syllables wins. On a tie, the word whose leftmost match is further left
        // wins. With a single remaining word, index 0 is kept.
        for (int i = 1; i < nbCorrectSyllables.length; i++) {
            //We found a better ranked word, we switch
            if (nbCorrectSyllables[bestWordIndex][0] < nbCorrectSyllables[i][0])
                bestWordIndex = i;

                //If we the nb of correct are equals, but a poorer col value, we favor the word at the column the most right
            else if (nbCorrectSyllables[bestWordIndex][0] == nbCorrectSyllables[i][0]) {
                if (nbCorrectSyllables[bestWordIndex][1] > nbCorrectSyllables[i][1])
                    bestWordIndex = i;
            }
        }

        short bestAnswerId = answersId.get(bestWordIndex);

        //Finally, we perform the actual coloring of the slots
        //To avoid counting a syllable twice later, we remove them
        ArrayList<Integer> syllablesAdded = new ArrayList<>();

        boolean incorrectPosition = false;

        for (TextView tv : targetZoneTvs) {
            String text = tv.getText().toString();

            if (text.isEmpty())
                continue;

            //Set by default a bad color
            tv.setBackgroundColor(badAnswerColorId);
            boolean syllableFound = false;
            // This checks the unmodified list. syllablesAdded makes each syllable of the word
            // accept only one slot.
            for (int k = 0; k < possibleAnswers[bestAnswerId].length; k++) {
                String syllable = possibleAnswers[bestAnswerId][k];
                //A syllable of the word already matched by another slot is not counted twice
                if (text.equals(syllable) && !syllablesAdded.contains(k)) {
                    tv.setBackgroundColor(goodAnswerColorId);
                    syllablesAdded.add(k);
                    syllableFound = true;
                    break;
                }
            }

            if (!syllableFound)
                incorrectPosition = true;
        }

        return new Pair<>(bestAnswerId, !incorrectPosition);
    }


    /**
     * Returns true when a grid syllable of the word was highlighted. It also fills slot 0 when the
     * word has no syllable placed yet.
     */
    private boolean highlightFirstSyllable(String[] correctSyllables) {
        ArrayList<Boolean> isCorrectSyllables = new ArrayList<>();
        for (int i = 0; i < correctSyllables.length; i++)
            isCorrectSyllables.add(false);

        //We go through the syllabus and check if the text in all the target child is contained in the correctSyllable
        for (int i = 0; i < nbMaxSyllablesAnswer; i++) {
            String text = targetZoneTvs.get(i).getText().toString();
            for (int j = 0; j < correctSyllables.length; j++) {
                if (text.equals(correctSyllables[j])) {
                    isCorrectSyllables.set(j, true);
                    break;
                }
            }
        }

        //We then look for the first syllable not placed yet
        int indexNextSyllable = 0;
        // The "next" syllable is the first one, in word order, that no slot holds. It does not
        // depend on which slot holds what.
        while (indexNextSyllable < correctSyllables.length && isCorrectSyllables.get(indexNextSyllable))
            indexNextSyllable++;

        //If all the syllables are correct, return false
        if (indexNextSyllable == correctSyllables.length)
            return false;

        //Then we find the correct TextView position in the grid
        for (int i = 0; i < nbMaxSyllables; i++) {

            TextView tvFromGrid = (TextView) sourceZone.getChildAt(i);
            previousHintGiven = tvFromGrid;
            String text = tvFromGrid.getText().toString();

            //If we tame the same text, and the tv is still here (not picked in the target zone)
            if (text.equals(correctSyllables[indexNextSyllable]) && tvFromGrid.getVisibility() == View.VISIBLE) {
                Log.d(TAG+"Hint", "insertFirstSyllable: Found the matching syllable in the grid");

                //Once match is found, we color it in green and insert it only if no syllable of the word is placed yet
                tvFromGrid.setBackgroundColor(goodAnswerColorId);
                // hint() calls this only after colorAnswers found no misplaced syllable. So when
                // no syllable of the word is placed, the target zone is empty and slot 0 is free.
                if(indexNextSyllable == 0 && !isCorrectSyllables.contains(true)) {

                    TextView destinationTextView = targetZoneTvs.get(0);
                    destinationTextView.setText(text);
                    indexInSourceZone[0] = Integer.parseInt(tvFromGrid.getTag().toString());
                    destinationTextView.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
                    tvFromGrid.setVisibility(View.INVISIBLE);
                    // The automatic insertion counts as a move.
                    nbClick++;
                }
                return true;
            }

        }
        return false;
    }
    /**
     * This function will colorize the slots in the response zone to indicate which syllable is at the right position,
     * then highlight the next syllable to place
     */
    public void hint() {
        //If moving a letter, can't do anything
        if (holding || answersId.isEmpty())
            return;

        nbHints++;
        //We remove the green background if necessary
        if (previousHintGiven != null) {
            previousHintGiven.setBackgroundDrawable(getResources().getDrawable(textFilledBackgroundResourceId));
            previousHintGiven = null;
        }
        //Fetch the different answers nearest positions and checking the correct syllables
        Pair<Short, Boolean> answer = colorAnswers();

        //If no placed syllable is wrong, we put a highlight on a new syllable position
        if (answer.second == true) {
            short answerId;
            if (answer.first == -1)
                answerId = answersId.get(rand.nextInt(answersId.size()));
            else
                answerId = answer.first;
            if (highlightFirstSyllable(syllabusModel.getSyllablesList()[answerId])) {
                Log.d(TAG+"Hint", "hint: Highlighted a syllable");
            }
            else Log.d(TAG+"Hint", "hint: Failed to give highlight a syllable");
        }
    }

    /**
     * Will check if the user answer is correct
     */
    public void checkAnswer() {
        //We build the word from the filled slots, empty slots between syllables become a space
        StringBuilder wordBuilder = new StringBuilder();
        boolean spaceFound = false;
        for (int i = 0; i < nbMaxSyllablesAnswer; i++) {
            TextView targetChild = targetZoneTvs.get(i);
            String text = targetChild.getText().toString();

            // Whether a slot is filled is read from indexInSourceZone, not from the slot text.
            if (indexInSourceZone[i] != -1) {
                //Here we just add a breaking space
                if (spaceFound) {
                    spaceFound = false;
                    wordBuilder.append(' ');
                }
                wordBuilder.append(text);
            } else if (wordBuilder.length() > 0)
                spaceFound = true;
        }
        String word = wordBuilder.toString();

        int answer = syllabusModel.checkAnswerInt(word);

        //We check if the new input matches an actual word of the list
        if (answer != -1) {
            answersId.remove(Short.valueOf((short) answer));

            String label;
            if(addFake)
                label = getResources().getString(R.string.syllabus_instruction_traps, answersId.size(), fakeSyllables);
            else
               label = getResources().getString(R.string.syllabus_theme_left, category, answersId.size());

            categoryTv.setText(label);

            //We create a textview that we insert a the right corner
            TextView correctWordTv = initializeCorrectWordTv(word, getResources().getDimension(R.dimen.dp40));

            //We first load the spin and rotate animation.
            Animation spinAndRotateAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.spin_and_rotate);
            //We first add the label so is doesn't get in the center of the screen
            answerZone.addView(correctWordTv, 0);
            //We start the animation
            correctWordTv.startAnimation(spinAndRotateAnimation);

            //Finally, we empty the answer slots
            for (int i = 0; i < nbMaxSyllablesAnswer; i++) {
                TextView tv = targetZoneTvs.get(i);
                if (tv.getTag().toString().equals("-1")) {
                    continue;
                } else {
                    tv.setText("");
                    tv.setBackgroundColor(textEmptyColorId);
                }
            }

            //And clear the source id's
            for (int i = 0; i < indexInSourceZone.length; i++) {
                indexInSourceZone[i] = -1;
            }

            TextToSpeechManager.speak(word);
            nbRightAnswers++;

        }
        // Checked after every drop, even when no word was found by this drop.
        if (syllabusModel.isAllWordsFound()) {
            targetZone.setVisibility(View.INVISIBLE);
            // Blocks any further touches while the result dialogs are shown.
            lock = true;

            showDialogsAndSendResult(2);
        }
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Score1 counts only the real syllables. For example, 27 grid views minus 7 fakes gives
        // 20.
        gameScore.setScore1(nbMaxSyllables - fakeSyllables);
        gameScore.setScore2(nbClick);
        gameScore.setScore3(nbHints);

        Log.d(TAG, "calculScore: "+ gameScore.toString());
        // The second value is moves beyond score1. For example, 26 moves with 20 real syllables
        // gives 6.
        gameParams.setAnswers(gameScore.getScore1(), (gameScore.getScore2() - gameScore.getScore1()));
        gameParams.setIndications(nbHints, nbMaxSyllables);

        Log.d(TAG, "calculScore: "+ gameParams.toString());
    }
}
