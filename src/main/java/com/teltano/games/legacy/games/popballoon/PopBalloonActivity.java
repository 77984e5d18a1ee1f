package com.teltano.games.legacy.games.popballoon;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * POPBALLOON: waves of sprites fly across the screen from the four edges. The target sprite is shown
 * at the top; tap (pop) only the sprites that show it. Right = a target popped, wrong = another
 * sprite tapped or a target that flew away. A game is a few waves, each with a new target.
 */
public class PopBalloonActivity extends GameActivity {

    private RelativeLayout sky;
    private ImageView targetImageView;
    private String[] allFileNames;
    private Drawable[] allImages;
    private String[] fileNames;
    private Drawable[] images;
    private int nbKinds, nbElements, flightDuration, launchInterval;
    private String targetFileName;
    private ArrayList<Element> elements = new ArrayList<>();
    private static final int FRAME_MS = 30;
    private final ArrayList<Flight> flights = new ArrayList<>();
    // time of the flights (ms), which does not run while the game is paused
    private long flightClock, lastFrame;
    private int nbElementsDone;
    private int nbMissed, nbBadPops;
    private final Random random = new Random();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;
        setContentView(R.layout.game_popballoon_layout);

        sky = findViewById(R.id.popballoon_sky);
        targetImageView = findViewById(R.id.popballoon_target);

        initialize();
    }

    @Override
    protected void initialize() {
        gameMode = Game.currentGame.mode;
        int level = Game.currentGame.level - 1;
        nbKinds = Tools.intResourceArray(this, R.string.popballoon_nb_kinds)[level];
        nbElements = Tools.intResourceArray(this, R.string.popballoon_nb_elements)[level];
        flightDuration = Tools.intResourceArray(this, R.string.popballoon_flight_duration)[level];
        launchInterval = Tools.intResourceArray(this, R.string.popballoon_launch_interval)[level];
        nbChallenges = getResources().getInteger(R.integer.popballoon_nb_rounds);

        // the sprite images and their names
        TypedArray array = getResources().obtainTypedArray(R.array.popballoon_images);
        allFileNames = new String[array.length()];
        allImages = new Drawable[array.length()];
        for (int i = 0; i < array.length(); i++) {
            int id = array.getResourceId(i, 0);
            allFileNames[i] = getResources().getResourceEntryName(id);
            allImages[i] = ContextCompat.getDrawable(this, id);
        }
        array.recycle();
        nbKinds = Math.max(1, Math.min(nbKinds, allImages.length));

        startGame();
        sky.post(this::newWave);
    }

    private void newWave() {
        if (isGameOver || isFinishing()) return;
        for (Element e : elements) sky.removeView(e.getImage());
        flights.clear();
        nbElementsDone = 0;

        // the kinds of this wave, the last one is the target
        ArrayList<Integer> kinds = new ArrayList<>();
        for (int i = 0; i < allImages.length; i++) kinds.add(i);
        Collections.shuffle(kinds, random);
        fileNames = new String[nbKinds];
        images = new Drawable[nbKinds];
        for (int i = 0; i < nbKinds; i++) {
            fileNames[i] = allFileNames[kinds.get(i)];
            images[i] = allImages[kinds.get(i)];
        }
        // Element draws the other sprites among the kinds 0..nbKinds-2: the target is the last kind
        // (the kinds are shuffled above, so its picture still changes)
        int target = nbKinds - 1;
        targetFileName = fileNames[target];
        targetImageView.setImageDrawable(allImages[kinds.get(target)]);

        elements = Element.createElementsNbColors(nbKinds, nbElements, fileNames, images, sky, this, target);
        int skyWidth = sky.getWidth();
        int skyHeight = sky.getHeight();
        for (int i = 0; i < elements.size(); i++) {
            launch(elements.get(i), i * launchInterval, skyWidth, skyHeight);
        }
        startFrames();
    }

    /** Puts the element beyond one edge; it will fly to the opposite one after its delay. */
    private void launch(Element element, int delay, int skyWidth, int skyHeight) {
        int entry = random.nextInt(4);
        RelativeLayout.LayoutParams params = Element.setParams(this, entry < 2, entry);
        // keeps the sprite inside the sky on the axis it does not fly along
        if (entry < 2) {
            params.topMargin = Math.max(0, Math.min(params.topMargin, skyHeight - params.height));
        } else {
            params.leftMargin = Math.max(0, Math.min(params.leftMargin, skyWidth - params.width));
        }
        ImageView image = element.getImage();
        image.setLayoutParams(params);
        // a drawable of its own: sprites of the same kind have different sizes
        Drawable.ConstantState state = image.getBackground() != null ? image.getBackground().getConstantState() : null;
        if (state != null) image.setBackground(state.newDrawable(getResources()).mutate());

        Flight flight = new Flight();
        flight.element = element;
        flight.horizontal = entry < 2;
        flight.startAt = flightClock + delay;
        switch (entry) {
            case 0: // from the right edge to the left
                flight.from = params.width;
                flight.to = -(skyWidth + params.width);
                break;
            case 1: // from the left edge to the right
                flight.from = -params.width;
                flight.to = skyWidth + params.width;
                break;
            case 2: // from the bottom up
                flight.from = params.height;
                flight.to = -(skyHeight + params.height);
                break;
            default: // from the top down
                flight.from = -params.height;
                flight.to = skyHeight + params.height;
                break;
        }
        flight.apply(0);
        image.setOnClickListener(v -> onElementTapped(flight));
        flights.add(flight);
    }

    /** Moves every flying sprite; runs every FRAME_MS while the game is not paused. */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (lastFrame > 0) flightClock += now - lastFrame;
            lastFrame = now;
            for (Flight flight : new ArrayList<>(flights)) {
                if (flight.done || flightClock < flight.startAt) continue;
                ImageView image = flight.element.getImage();
                float progress = (flightClock - flight.startAt) / (float) flightDuration;
                if (progress >= 1f) {
                    flight.done = true;
                    image.setVisibility(View.INVISIBLE);
                    if (!flight.element.isPopped() && flight.element.isEqual(targetFileName)) {
                        nbMissed++;
                    }
                    elementDone();
                } else {
                    if (image.getVisibility() != View.VISIBLE) image.setVisibility(View.VISIBLE);
                    flight.apply(progress);
                }
            }
            if (!isGameOver && !isFinishing()) handler.postDelayed(this, FRAME_MS);
        }
    };

    private void startFrames() {
        handler.removeCallbacks(frame);
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    private void onElementTapped(Flight flight) {
        Element element = flight.element;
        if (element.isPopped() || flight.done || isGameOver) return;
        ImageView image = element.getImage();
        if (element.isEqual(targetFileName)) {
            element.setPopped(true);
            flight.done = true;
            nbRightAnswers++;
            image.setOnClickListener(null);
            image.animate().scaleX(1.6f).scaleY(1.6f).alpha(0f).setDuration(250)
                    .withEndAction(() -> image.setVisibility(View.INVISIBLE)).start();
            elementDone();
        } else {
            nbBadPops++;
            image.animate().rotationBy(20).setDuration(80).withEndAction(() ->
                    image.animate().rotationBy(-20).setDuration(80).start()).start();
        }
    }

    /** Starts the next wave, or ends the game, once every sprite of the wave is done. */
    private final Runnable nextWave = () -> {
        if (isGameOver || isFinishing()) return;
        if (currentChallengeRound >= nbChallenges) {
            endGame();
        } else {
            nextRoundGame();
            newWave();
        }
    };

    private void elementDone() {
        nbElementsDone++;
        if (nbElementsDone < elements.size()) return;
        handler.postDelayed(nextWave, 800);
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        handler.removeCallbacks(frame);
        handler.removeCallbacks(nextWave);
        lastFrame = 0;
    }

    @Override
    public void resumeGame() {
        super.resumeGame();
        if (isGameOver || sky == null || elements.isEmpty()) return;
        if (nbElementsDone >= elements.size()) {
            handler.removeCallbacks(nextWave);
            handler.postDelayed(nextWave, 800);
        }
        startFrames();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        nbWrongAnswers = nbBadPops + nbMissed;
        super.calculScore();
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbBadPops, nbMissed);
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        return nbRightAnswers;
    }

    /** One sprite crossing the sky along one axis, from "from" to "to" (translation in pixels). */
    private static class Flight {
        Element element;
        boolean horizontal;
        float from, to;
        long startAt;
        boolean done;

        void apply(float progress) {
            float value = from + (to - from) * progress;
            if (horizontal) element.getImage().setTranslationX(value);
            else element.getImage().setTranslationY(value);
        }
    }
}
