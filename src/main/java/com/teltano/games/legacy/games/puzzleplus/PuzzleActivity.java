/*
 * Runs a swap puzzle in which a picture is cut into a grid of tiles and shuffled, and the player
 * drags tiles until every tile is back in its place. initialize reads any saved game or builds a
 * new shuffled order on a worker thread, fetching an online game from the server when needed, then
 * returns to the UI thread to build the views. initViews gets the picture from a local file or
 * through Glide, and resizeAndShuffleImages scales it to the screen, cuts it and places the tiles
 * according to currentImageOrder. onTouch swaps the dragged tile with the one under the drop point
 * in both the imageViews grid and currentImageOrder. When the order is sorted, a wait animation
 * leads to the description screen. The play button switches between the whole picture and the
 * grid, and each look back at the picture is counted as a score and a clue.
 */
package com.teltano.games.legacy.games.puzzleplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GlideApp;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.BitmapUtils;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleActivity extends GameImageActivity implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {

    private static final String TAG = PuzzleActivity.class.getSimpleName();

    ViewGroup _root;
    /**
     * Offset from the touch point to the dragged tile's left and top margins, taken at ACTION_DOWN
     * so the tile keeps the same grip while it is moved.
     */
    private int _xDelta;
    private int _yDelta;

    Bitmap resources;
    /**
     * Slot grid indexed [column j][row i], with row 0 at the bottom of the screen. After
     * blendPiecesPuzzle each entry is the tile currently sitting in that slot, not the tile whose
     * picture belongs there.
     */
    private ImageView[][] imageViews;
    private int btnDimensionX, btnDimensionY, btnMargin;

    /**
     * Tiles in the order they were cut, column by column. Index k = j * NB_ROWS + i is the tile
     * whose piece of picture belongs in slot (j, i), so a slot holds its own tile when
     * currentImageOrder[k] == k.
     */
    private ArrayList<ImageView> puzzleTiles = new ArrayList<>();

    /**
     * Number of times the player switched from the grid back to the whole picture. calculScore
     * reports it as the third score and as clues.
     */
    int nbReviewPuzzle;
    private int caseWidth;
    private int caseHeight;
    private int width;
    private int height;
    private int NB_ROWS;
    private int NB_COLS;
    ColorizableButton play;
    TranslateAnimation anim_2;

    private int prevX = -1;
    private int prevY = -1;

    /**
     * Touch point at ACTION_DOWN in the parent's coordinates. anim1 uses it to start the dropped
     * tile where the finger released it.
     */
    private int X0;
    private int Y0;
    /**
     * Slot where the current drag started, as column j0 and row i0.
     */
    private int i0;
    private int j0;
    /**
     * Slot under the finger, updated on every ACTION_MOVE and again at ACTION_UP.
     */
    private int i1;
    private int j1;
    private TranslateAnimation anim1;
    private int durationAnim;
    private int durationWait;
    /**
     * True while the tile grid is shown and the picture is hidden. The play button flips it.
     */
    private boolean puzzleActif;
    /**
     * Permutation of 0..n-1 with n = NB_COLS * NB_ROWS. Entry k is the tile shown in slot k = j *
     * NB_ROWS + i, so the puzzle is solved when entry k equals k for every k.
     */
    private int[] currentImageOrder;
    /**
     * Row edges measured from the top of the screen: positionI[i] is the bottom edge of row i and
     * positionI[i + 1] is its top edge, ending with positionI[NB_ROWS] = 0.
     */
    private int[] positionI;
    /**
     * Column left edges, ending with positionJ[NB_COLS] = width, so column j spans positionJ[j] to
     * positionJ[j + 1].
     */
    private int[] positionJ;

    private Animation.AnimationListener listenerAnimation;
    Animation wait;
    /**
     * While true, onTouch leaves the tiles untouched and only invalidates the root.
     */
    boolean verrou;
    boolean isGameStarted = false;
    RelativeLayout puzzleLayout, buttons;
    ImageView allumage, peinture;
    Animation animTranslate;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Abort if previous activity has asked to finish.
        if(doFinish)
            return;

        Tools.hideButtonBar(getWindow());

        Log.d(TAG, "onCreate()");
        // The layout has to be set before initialize, because the UI step that initialize posts
        // looks up these views by id.
        setContentView(R.layout.game_puzzle_layout);
        RelativeLayout rootLayout = findViewById(R.id.root);
        imageLoader.loadImageBackground(R.drawable.puzzle_background, rootLayout);
        initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already read the saved data for this game synchronously inside initialize
        // before this runs.
        removeSavedGame();
    }

    @Override
    public void initialize() {
        Intent intent = getIntent();
        // This must come before the worker thread starts, because the saved-game branch sizes
        // currentImageOrder from NB_COLS * NB_ROWS.
        initDimensions();

        // get saved puzzle if any
        final PuzzleActivity ctx = this;
        // Read on the calling thread before the worker starts, so the worker only parses the
        // result.
        final GamePersonInfo savedPuzzleInfo = GameActivity.getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this);
        // Running this on its own thread keeps the network query in getOnlinePuzzle off the main
        // thread, where Android refuses network access. The views are built on the UI thread once
        // it has finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (!Game.currentGame.isNewGame && savedPuzzleInfo != null) {
                    Log.d(TAG, savedPuzzleInfo.getInfo1());

                    // Expected fields are the tile order as comma-separated ints, the image JSON,
                    // the result id, and optionally the online game id.
                    String[] infos = splitSavedInfo(savedPuzzleInfo.getInfo1());
                    int nbImages = NB_COLS * NB_ROWS;
                    currentImageOrder = new int[nbImages];
                    String[] info1 = infos[0].split(",");
                    for (int n = 0; n < info1.length; n++) {
                        currentImageOrder[n] = Integer.parseInt(info1[n]);
                    }

                    try {
                        JSONObject jsonImage = new JSONObject(infos[1]);
                        currentGameImage = new GameImage(jsonImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // trim removes spaces around the id so Integer.valueOf does not throw on them.
                    gameResultId = Integer.valueOf(infos[2].trim());
                    Log.d(TAG, "Get result id from GPI : " + gameResultId);

                    if (infos.length == 4) {
                        Game.currentGame.onlineGameId = Integer.valueOf(infos[3].trim());
                        Game.currentGame.onlineMode = true;
                    }

                    // info2 holds the elapsed time, so a resumed game continues counting from
                    // where it stopped.
                    time = Long.valueOf(savedPuzzleInfo.getInfo2());
                    puzzleActif = true;
                }
                else {
                    if(savedPuzzleInfo != null) {
                        String[] infos = splitSavedInfo(savedPuzzleInfo.getInfo1());
                        // A saved game exists but a new one was asked for, so the old result is
                        // marked as interrupted using its stored result id.
                        setResultInterrupted(Integer.valueOf(infos[2].trim()));
                    }

                    // The order has to exist before getOnlinePuzzle, because the request URL
                    // carries it and the server may replace it.
                    generatePiecesOrder();
                    if (Game.currentGame.onlineMode) {
                        getOnlinePuzzle();
                    } else {
                        // Offline, the picture comes from one of two static arrays:
                        // ChooseImageActivity by "rank", or AllImagesActivity by "rankV" when
                        // "rank" is missing (-1).
                        int rank = intent.getIntExtra("rank", -1);
                        int rankV = intent.getIntExtra("rankV", -1);
                        if (rank == -1)
                            currentGameImage = AllImagesActivity.puzzlesArray[rankV];
                        else
                            currentGameImage = ChooseImageActivity.puzzlesByLevel[rank];
                    }
                    // onError has already been reported when no image could be obtained.
                    if (currentGameImage == null)
                        return;
                    // The flag is chosen from the app's main language. onStop sets it again along
                    // with the bilingual description.
                    currentGameImage.flagName = "flag_"+ AppManager.getAppManager().getMainLang();
                    Log.e(TAG, "run: "+currentGameImage.flagName);
                    if (Game.getBilingualManager() != null) {
                        Game.getBilingualManager().setBilingualDescription(currentGameImage, ctx, AppManager.getAppManager(ctx).getMainLang());
                    }
                    time = 0;
                }
                // The following calls need the infos read above, so they run on the UI thread
                // once this thread has them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        durationAnim = getResources().getInteger(R.integer.duration_puzzle_anim);
                        durationWait = getResources().getInteger(R.integer.duration_puzzle_quizzle_wait_anim);

                        // initViews reads currentGameImage, so it must run after the worker has
                        // set the image. The parent's initialize follows it.
                        initViews();
                        PuzzleActivity.super.initialize();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Splits saved text as "order#json#id[#id]" while allowing '#' inside the JSON. The JSON is
     * taken as everything from just after the first '#' up to the last '}'. For example,
     * "2,0,1#{\"t\":\"a#b\"}#15#42" gives ["2,0,1", the JSON, "15", "42"]. If there is no '#', or
     * no '}' after it, the text is simply split on every '#'.
     */
    private static String[] splitSavedInfo(String info) {
        int first = info.indexOf('#');
        int last = info.lastIndexOf('}');
        if (first < 0 || last < first)
            return info.split("#");
        // ids[0] is the empty text before the first id separator.
        String[] ids = info.substring(last + 1).split("#");
        String[] infos = new String[ids.length + 1];
        infos[0] = info.substring(0, first);
        infos[1] = info.substring(first + 1, last + 1);
        // Element 0 of ids is skipped, so the ids start at infos[2].
        System.arraycopy(ids, 1, infos, 2, ids.length - 1);
        return infos;
    }

    /**
     * Runs on the worker thread because it blocks on Http.queryServer. Any exception during the
     * request leaves content null and reports error 18. Otherwise it may replace currentImageOrder
     * with the server's order, sets currentGameImage, and posts onSuccess to the UI thread.
     */
    private void getOnlinePuzzle() {
        String content = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Account account = Account.loadAccount(sharedPref);
            String url = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, Person.currentPerson.getServerId(), account.getUserId(), 0, Game.currentGame.mode, Tools.arrayToString(",", currentImageOrder));
            Log.d(TAG, "URL -> " + url);
            content = Http.queryServer(url);
            Log.d(TAG, content);
            Log.d(TAG, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null) {
            try {
                int returnCode = 0;
                final JSONObject reader = new JSONObject(content);

                String err = reader.optString("error");
                // A non-empty "error" field ends the setup with code 99, and currentGameImage is
                // left as it was.
                if (!err.equals("")) {
                    onError(99);
                    returnCode = 99;
                } else {
                    // A missing game id falls back to -1, which is reported as error 18.
                    Game.currentGame.onlineGameId = reader.getJSONObject("game").optInt("id", -1);
                    if (Game.currentGame.onlineGameId == -1) {
                        onError(18);
                    } else {
                        String gameContent = reader.optString("gameContent", "");
                        // When the server sends an order, its first '#' field overwrites the local
                        // shuffle in place. It must hold no more than NB_COLS * NB_ROWS values.
                        if (!gameContent.isEmpty()) {
                            String[] infos = gameContent.split("#");
                            String[] info1 = infos[0].split(",");
                            for (int n = 0; n < info1.length; n++) {
                                currentImageOrder[n] = Integer.parseInt(info1[n]);
                            }
                        }
                            try {
                                JSONObject jsonImage = reader.getJSONObject("gameImage");
                                this.currentGameImage = new GameImage(jsonImage);
                                Log.d(TAG, "getOnlinePuzzle : image is " + this.currentGameImage.title);

                                // onSuccess receives the whole server reply and runs on the UI
                                // thread, separately from the views that initialize posts.
                                PuzzleActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess(reader);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onError(18);
                            }
                    }
                }
                Log.d(TAG, content);
                Log.d(TAG, " returnCode : " + returnCode);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(18);
            }
        } else {
            onError(18);
        }
    }

    private void initDimensions() {
        // Level is 1-based, so level 2 takes the second entry of each comma-separated resource.
        NB_COLS = Tools.intResourceArray(this, R.string.puzzle_nb_columns)[Game.currentGame.level - 1];
        NB_ROWS = Tools.intResourceArray(this, R.string.puzzle_nb_rows)[Game.currentGame.level - 1];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Integer division, for example 1080 / 4 = 270. Any leftover pixels at the right or bottom
        // are never part of a tile.
        caseWidth = width / NB_COLS;
        caseHeight = height / NB_ROWS;
        btnDimensionX = (int) (getResources().getDimension(R.dimen.quit_button_width));
        btnDimensionY = (int) (getResources().getDimension(R.dimen.quit_button_height));
        btnMargin = (int) (getResources().getDimension(R.dimen.quit_button_margin));
    }


    /**
     * Stretches the image to exactly the screen size, so its aspect ratio can change. For example,
     * a 1000x500 image on a 2000x1200 screen gets scaleX = 2 and scaleY = 2.4.
     */
    public android.graphics.Bitmap  scaleImage (android.graphics.Bitmap image) {
        float scaleX=(float) width/ image.getWidth();
        float scaleY=(float) height/ image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX,scaleY);
        android.graphics.Bitmap scaledBitmap = android.graphics.Bitmap.createBitmap(image,0,0, image.getWidth(), image.getHeight(), matrix, true);
        return scaledBitmap;

    }

    /**
     * Binds the views and starts getting the picture. Both branches end in resizeAndShuffleImages,
     * which builds the grid. If the picture cannot be fetched from its URL, the activity quits
     * with a sync message instead.
     */
    public void initViews() {
        _root = findViewById(R.id.root);
        allumage = findViewById(R.id.allumage);
        play = findViewById(R.id.play);
        play.configureNextButton();
        peinture = findViewById(R.id.peinture);
        puzzleLayout = findViewById(R.id.puzzle);
        buttons = findViewById(R.id.buttons);

        // With no path, the picture is a file in the app's image folder. It is decoded
        // synchronously at screen size.
        if (currentGameImage.path == null || currentGameImage.path.isEmpty()) {
            Log.d(TAG, "initViews from resources");
            // get bitmap of image resource currentGameImage.image
            resources = BitmapUtils.createBitmapFromFile( AppResourcesManager.getAppResourcesManager().getPathImages() + currentGameImage.image, width, height);
            resizeAndShuffleImages();
        } else {
            // Initialize images from URL
            // Build image url
            String path = "";
            // A new game's path is relative to the server. A resumed game's path was saved as the
            // full URL that onResourceReady stores, so it is used unchanged.
            if(Game.currentGame.isNewGame) {
                path = ConnectionConstants.STIMART_URL + currentGameImage.path;
            } else {
                path = currentGameImage.path;
            }
            // Try loading image
            Log.d(TAG, "initViews from url " + path);
            final String finalPath = path;
            try {
                GlideApp.with(this)
                        .asBitmap()
                        .load(path)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // If we cannot get the image from Url, quit game
                                Log.d(TAG, "initViews failed...");
                                quitCurrentActivity(PuzzleActivity.this.getString(R.string.passynchro_res));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                resources = resource;
                                Log.d(TAG, "initViews with resource " + resources);
                                // Storing the full URL means gameDescriptionToSave writes a path
                                // that a resumed game can load without adding the prefix again.
                                currentGameImage.path = finalPath;
                                resizeAndShuffleImages();
                                return false;
                            }
                        })
                        .submit();
            } catch (Exception e) {
                e.printStackTrace();
                quitCurrentActivity(PuzzleActivity.this.getString(R.string.passynchro_res));
            }
        }
    }

    /**
     * Needs resources set and the case sizes from initDimensions. It cuts the scaled picture into
     * tiles, places them by currentImageOrder, and resets the grid to hidden with the play button
     * showing.
     */
    private void resizeAndShuffleImages() {
        Log.d(TAG, "initViews : resize puzzle image " + resources);
        // resize to right proportions
        android.graphics.Bitmap scaledImage = scaleImage(resources);
        // Recycle original bitmap only if different from scaledBitmap and not in online mode
        if(resources != scaledImage && !Game.currentGame.onlineMode)
            resources.recycle();
        resources = null;
        // Keep scaled image in imageLoader
        imageLoader.addBitmap(currentGameImage.image, scaledImage);

        // The sizes come from NB_COLS * NB_ROWS.
        imageViews = new ImageView[NB_COLS][NB_ROWS];

        // cut in NB_COLS * NB_ROWS bitmaps, add them in imageLoader
        for (int j = 0; j < NB_COLS; j++) {
            for (int i = 0; i < NB_ROWS ; i++) {
                imageViews[j][i] = new ImageView(this);
                puzzleLayout.addView(imageViews[j][i]);
                // Rows count from the bottom, so with 3 rows of 100 px, row i = 0 is cut from y =
                // 200. This matches the slot position that setCasesPosition gives (j, i).
                android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(scaledImage, j * caseWidth, (NB_ROWS - 1 - i) * caseHeight, caseWidth, caseHeight);
                imageLoader.addBitmap(currentGameImage.image + j + "_" + i, image);
                imageViews[j][i].setImageBitmap(image);
                imageViews[j][i].setOnTouchListener(this);
                puzzleTiles.add(imageViews[j][i]);
            }
        }

        // Until this runs, imageViews[j][i] holds tile j * NB_ROWS + i. After it, each slot holds
        // the tile named by currentImageOrder.
        blendPiecesPuzzle();

        imageLoader.loadImageBackground(R.drawable.puzzle_allumage, allumage);
        imageLoader.loadImageBackground(currentGameImage.image, peinture);

        play.setOnClickListener(this);

        // One extra entry per array stores the far edge that givePositionJ and givePositionI
        // compare against. The inner edges are filled by setCasesPosition.
        positionI = new int[NB_ROWS + 1];
        positionJ = new int[NB_COLS + 1];
        positionJ[NB_COLS] = width;
        positionI[NB_ROWS] = 0;
        // The grid starts hidden, and the first tap on play shows it.
        puzzleActif = false;
        setCasesPosition();
        buttonPlayChangeIcon();
        animTranslate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.movep);
        puzzleLayout.setVisibility(View.INVISIBLE);
        buttons.bringToFront();
    }

    /**
     * Draws a random order and draws again while it comes out sorted, so a new puzzle never starts
     * solved.
     */
    public void generatePiecesOrder() {
        final int nbPieces = NB_COLS * NB_ROWS;
        currentImageOrder = MathRandom.randomArray(0, nbPieces - 1, nbPieces);
        // check that generated array is not in order
        while (checkPuzzleFinished()) {
            // reshuffle
            currentImageOrder = MathRandom.randomArray(0, nbPieces - 1, nbPieces);
        }
    }

    /**
     * Puts tile currentImageOrder[k] into slot k, taking the column as k / NB_ROWS and the row as
     * k % NB_ROWS. For example, with NB_ROWS = 2, k = 3 goes to column 1, row 1. Each value must
     * appear once, or a tile would be placed twice.
     */
    public void blendPiecesPuzzle() {
        int rank;
        final int nbimages = NB_COLS * NB_ROWS;
        for (int i = 0; i < nbimages; i++) {
            rank = i / NB_ROWS;
            int reste = i % NB_ROWS;
            imageViews[rank][reste] = puzzleTiles.get(currentImageOrder[i]);
        }
    }

    /**
     * A drag runs in three phases. DOWN records the grip and the starting slot, MOVE follows the
     * finger and highlights the target slot, and UP swaps the two slots and animates both tiles
     * into place. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.e(TAG, "onTouch");
        // get coordinate of the view on screen
        int[] loc = new int[2];
        // Get the x, y location, which is the top left corner of the view
        view.getLocationOnScreen(loc);
        // The view's getX, getY return the relative position within its parent
        final int deltax = loc[0] - (int) (view.getX());
        final int deltay = loc[1] - (int) (view.getY());

        // Raw screen coordinates are turned into the parent's coordinates, the same space as the
        // margins and the position arrays.
        final int x = (int) event.getRawX() - deltax;
        final int y = (int) event.getRawY() - deltay;
        Log.e(TAG, "X = " + x + ", Y = " + y);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "onTouch - ACTION_DOWN");
                if (!verrou) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The grip offset is taken from the layout margins, which ACTION_MOVE changes.
                    _xDelta = x - lParams.leftMargin;
                    _yDelta = y - lParams.topMargin;

                    Log.e(TAG, "_xDelta = " + _xDelta + ", _yDelta = " + _yDelta);
                    // X0,Y0 current pos. container
                    X0 = x;
                    Y0 = y;
                    Log.e(TAG, "X0 = " + X0 + ", Y0 = " + Y0);
                    // find position of i0,j0 for runtime
                    j0 = givePositionJ(X0);
                    i0 = givePositionI(Y0);
                    Log.e(TAG, "user start touch screen -> j0 = " + j0 + ", i0 = " + i0);
                    view.bringToFront();
                }

                break;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "onTouch - ACTION_UP");
                if (!verrou) {
                    // These keep the target slot from the last ACTION_MOVE, which is raised to the
                    // top again when the animation ends.
                    final int j1Last = j1;
                    final int i1Last = i1;

                    j1 = givePositionJ(x);
                    i1 = givePositionI(y);

                    final int j1Final = j1;
                    final int i1Final = i1;
                    final int j0L = j0;
                    final int i0L = i0;

                    Log.e(TAG, "user stop touching the screen -> j1 = " + j1 + ", i1 = " + i1);

                    // Starts the displaced tile at its old slot, shifted relative to its new one.
                    // For example, with 200 px columns, moving from column 2 to column 0 gives
                    // fromX = 400.
                    anim_2 = new TranslateAnimation(-(positionJ[j0] - positionJ[j1]), 0, -(positionI[i0] - positionI[i1]), 0);
                    anim_2.setDuration(durationAnim);

                    // The tile from the target slot takes the origin slot. The dragged view goes
                    // into the target slot further down, after the order swap.
                    imageViews[j0][i0] = imageViews[j1][i1];

                    // The order entries use the same index j * NB_ROWS + i as the grid, so the
                    // grid and currentImageOrder stay in step.
                    final int temporary = currentImageOrder[j0 * NB_ROWS + i0];
                    currentImageOrder[j0 * NB_ROWS + i0] = currentImageOrder[j1 * NB_ROWS + i1];
                    currentImageOrder[j1 * NB_ROWS + i1] = temporary;

                    // Starts the dropped tile at the drop point relative to its new slot. For
                    // example, with 200 px columns, X0 = 50, x = 470, j0 = 0 and j1 = 2, fromX =
                    // 470 - 50 + 0 - 400 = 20, so the tile slides 20 px left.
                    anim1 = new TranslateAnimation(-(positionJ[j1] - x + X0 - positionJ[j0]), 0, -(positionI[i1] - y + Y0 - positionI[i0]), 0);
                    anim1.setDuration(durationAnim);

                    imageViews[j1][i1] = (ImageView) view;
                    // Both swapped tiles stay hidden until onAnimationEnd makes them visible
                    // again.
                    imageViews[j0][i0].setVisibility(View.INVISIBLE);
                    imageViews[j1][i1].setVisibility(View.INVISIBLE);

                    // Moves every slot's tile to its final margins, so the animations run toward
                    // the new positions.
                    setCasesPosition();

                    listenerAnimation = new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            imageViews[j1Final][i1Final].setVisibility(View.VISIBLE);
                            imageViews[j0L][i0L].setVisibility(View.VISIBLE);
                            // The tiles stay disabled once the puzzle is solved. The wait
                            // animation below then leads to the description.
                            if (!checkPuzzleFinished())
                                enableButtonsClick(imageViews);
                            imageViews[j1Last][i1Last].bringToFront();
                            imageViews[j1Final][i1Final].bringToFront();
                            imageViews[j0L][i0L].bringToFront();
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                            disableButtonsClick(imageViews);
                        }
                    };

                    anim1.setAnimationListener(listenerAnimation);
                    view.startAnimation(anim1);
                    // Dropped on its own slot, the swap changes nothing and only the dragged tile
                    // slides back.
                    if (j1 != j0 || i1 != i0)
                        imageViews[j0][i0].startAnimation(anim_2);

                    // A solved order starts the wait animation on the play button. The activity's
                    // onAnimationEnd then shows the description.
                    if (checkPuzzleFinished()) {
                        wait = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
                        wait.setAnimationListener(this);
                        wait.setDuration(durationWait);
                        play.startAnimation(wait);
                        disableButtonsClick(imageViews);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e(TAG, "onTouch - ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.e(TAG, "onTouch - ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "onTouch - ACTION_MOVE");
                if (!verrou) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The tile follows the finger by shifting its margins by the grip offset
                    // recorded at ACTION_DOWN.
                    layoutParams.leftMargin = x - _xDelta;
                    layoutParams.topMargin = y - _yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);

                    j1 = givePositionJ(x);
                    i1 = givePositionI(y);
                    Log.e(TAG, "j1 = " + j1 + ", i1 = " + i1);
                    // The allumage highlight is shown only over a slot other than the origin.
                    if ((j1 == j0) && (i1 == i0))
                        allumage.setVisibility(View.INVISIBLE);
                    else {
                        allumage.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams allumageLayout = new RelativeLayout.LayoutParams(caseWidth, caseHeight);
                        allumageLayout.leftMargin = j1 * caseWidth;
                        // Same bottom-up row rule as the tile positions.
                        allumageLayout.topMargin = (NB_ROWS - 1 - i1) * caseHeight;
                        allumage.setLayoutParams(allumageLayout);
                        allumage.bringToFront();
                        view.bringToFront();
                    }
                }
                break;
        }
        _root.invalidate();
        return true;
    }

    /**
     * Gives each tile the margins of the slot it now occupies and refreshes the inner entries of
     * positionJ and positionI. It needs both arrays to be allocated, which resizeAndShuffleImages
     * does.
     */
    public void setCasesPosition() {
        allumage.setVisibility(View.INVISIBLE);
        int j = 0;
        for (ImageView[] data : imageViews) {
            int i = 0;
            for (ImageView container : data) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(caseWidth, caseHeight);
                positionJ[j] = (j * caseWidth);
                // This is the bottom edge of row i. With 3 rows of 100 px, row 1 gets 200, and
                // positionI[2] = 100 is its top edge.
                positionI[i] = (NB_ROWS - i) * caseHeight;
                layoutParams.leftMargin = (j * caseWidth);
                layoutParams.topMargin = (NB_ROWS - 1 - i) * caseHeight;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                container.setLayoutParams(layoutParams);
                i++;
            }
            j++;
        }
    }

    /**
     * Android delivers onTouch only to enabled views, so this blocks drags while tiles are
     * animating or after the puzzle is solved.
     */
    public void disableButtonsClick(ImageView[][] viewContainer) {
        for (ImageView[] aViewContainer : viewContainer)
            for (ImageView anAViewContainer : aViewContainer)
                anAViewContainer.setEnabled(false);
    }

    public void enableButtonsClick(ImageView[][] viewContainer) {
        for (ImageView[] view_Container : viewContainer)
            for (ImageView container : view_Container)
                container.setEnabled(true);
    }

    /**
     * Returns the column whose span holds x. For example, with 270 px columns, x = 300 gives 1. A
     * point on a shared edge goes to the left column, and a point outside every column gives 0.
     */
    public int givePositionJ(float x) {
        for (int j = 0; j < NB_COLS; j++) {
            if (positionJ[j] <= x && x <= positionJ[j + 1]) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Returns the row whose span holds y, where rows count up from the bottom. With 3 rows of 100
     * px, y = 150 gives 1. A point outside every row gives 0.
     */
    public int givePositionI(float y) {
        for (int i = 0; i < NB_ROWS; i++) {
            if (positionI[i] >= y && y >= positionI[i + 1]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == play) {
            // The first tap of a new game resets time to 0; a resumed game keeps the time loaded
            // from its save. Later toggles keep the clock running.
            if(!isGameStarted && Game.currentGame.isNewGame)
                time= 0;
            isGameStarted = true;
            final RelativeLayout.LayoutParams layoutParams;
            // Each tap switches views. Leaving the grid to look at the whole picture counts one
            // review.
            if (puzzleActif) {
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                peinture.setLayoutParams(layoutParams);
                peinture.setVisibility(View.VISIBLE);
                puzzleLayout.setVisibility(View.INVISIBLE);
                buttons.bringToFront();
                puzzleActif = false;
                Log.d("puzzleActif", "puzzle Actif");
                nbReviewPuzzle++;
            } else {
                peinture.setVisibility(View.INVISIBLE);
                puzzleLayout.setVisibility(View.VISIBLE);
                puzzleActif = true;
                Log.d("puzzleActif", "puzzle Non Actif");
            }
            // change the background of the puzzle
            imageLoader.loadImageBackground(R.drawable.puzzle_background, puzzleLayout);
            // On levels flagged in this per-level resource, the button is removed after the first
            // tap, so the picture can't be viewed again.
            final boolean[] hideModelByLevel = Tools.booleanResourceArray(this, R.string.puzzle_hide_model_by_level);
            if (hideModelByLevel[Game.currentGame.level - 1])
                play.setVisibility(View.GONE);
            else
                buttonPlayChangeIcon();
        }
    }

    /**
     * While the grid is shown, the button becomes a top-right thumbnail of the picture sized at
     * 15% of the screen, for example 288x162 on 1920x1080. Otherwise it is the standard next
     * button.
     */
    public void buttonPlayChangeIcon() {
        if (puzzleActif) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width * 15) / 100, (height * 15) / 100);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, btnMargin, btnMargin, 0);
            play.setLayoutParams(layoutParams);
            play.setBackgroundResource(R.color.puzzle_background_light);
            play.setPadding(5, 5, 5, 5);
            imageLoader.loadImageSource(currentGameImage.image, play);
            play.invalidate();
            play.bringToFront();
        } else {
            final RelativeLayout.LayoutParams layoutParamsNext = new RelativeLayout.LayoutParams(btnDimensionX, btnDimensionY);
            layoutParamsNext.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsNext.setMargins(0, btnMargin, btnMargin, 0);
            play.setLayoutParams(layoutParamsNext);
            play.setPadding(0, 0, 0, 0);
            play.configureNextButton();
        }
    }

    /**
     * Solved means every slot k holds tile k. An empty order also counts as solved.
     */
    public boolean checkPuzzleFinished() {
        for (int i = 0; i < currentImageOrder.length; i++) {
            if (currentImageOrder[i] != i)
                return false;
        }
        return true;
    }

    /**
     * Writes "order#imageJSON" followed by the ids. initialize reads the fields after the JSON as
     * the result id and an optional online game id.
     */
    protected String gameDescriptionToSave() {
        String description = Tools.arrayToString(",", currentImageOrder) + "#" + currentGameImage.toJson();
        description += addIdsToDescription("#");
        Log.d(TAG, "gameDescriptionToSave\n" + description);
        return description;
    }

    @Override
    public void onBackPressed() {
        // handle back button pressed
        Log.d(TAG, "onBackPressed()");
        // Before the first tap on play, an offline game is left without sending any result.
        // Otherwise the result is sent with code 1.
        if((!isGameStarted && !Game.currentGame.onlineMode))
            Game.goToPreviousActivity(this);
        else showDialogsAndSendResult(1);
    }

    @Override
    public void quitGame() {
        // Quit puzzle activity
        if(checkPuzzleFinished())
            showDialogsAndSendResult(0);
        else
            showDialogsAndSendResult(3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The worker thread may not have set the image yet, or may have stopped without one.
        if (currentGameImage == null)
            return;
        currentGameImage.flagName = "flag_"+ AppManager.getAppManager().getMainLang();
        Log.e(TAG, "run: "+currentGameImage.flagName);
        if (Game.getBilingualManager() != null) {
            Game.getBilingualManager().setBilingualDescription(currentGameImage, getApplicationContext(), AppManager.getAppManager(getApplicationContext()).getMainLang());
        }
    }


    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only the wait animation started after a solving move uses the activity as its listener, so
     * this runs once the puzzle is solved.
     */
    public void onAnimationEnd(Animation animation) {
        showDescription(R.drawable.puzzle_play_sound_description, R.drawable.puzzle_zoom_in, R.drawable.puzzle_zoom_out);
    }

    @Override
    public void calculScore() {
        // The review count is used twice, as the third score and as the clue count.
        super.calculScore();

        // set 3rd score
        gameScore.setScore3(nbReviewPuzzle);
        // put image name as extra data
        gameScore.setExtraData(currentGameImage.image);
        Log.d(TAG, "calculScore : " + gameScore.toString());

        // set game params
        gameParams.setClues(nbReviewPuzzle);
    }

    @Override
    protected int calcPerformance() {
        // The elapsed time is narrowed to int.
        return (int) time;
    }
}
