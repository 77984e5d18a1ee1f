/*
 * Handles taps and long presses on a game entry in the menu. A soft touch resolves the game from
 * its mnemonic and starts that game's first activity. A long press highlights the view, plays an
 * animation and then opens a popup menu over a dimmed screen. When no person is selected, action
 * opens the profiles bottom sheet and replays the touch once a person is chosen; the popup's item
 * handler repeats that check. Game.currentGame and Person.currentPerson are static and shared:
 * each launch or popup sets the game first, and the popup handlers read both. highlightedView and
 * dimmingOverlay hold the long-press decoration until the popup's dismiss callback clears them.
 */
package presentation.menu.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.games.puzzleplus.AllImagesActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleLineModeActivity;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import domain.use_case.favorite.FavoriteGameUseCases;
import domain.use_case.favorite.add.AddGameToFavoriteUseCaseImpl;
import domain.use_case.favorite.remove.RemoveGameToFavoriteUseCaseImpl;

import features.favorite.PopupMenuComponent;
import features.favorite.PopupMenuComponentImpl;
import features.game_parameters.GameParameters;
import features.profiles.ProfilesBottomSheet;

import utils.AnimationHelper;
import utils.GameParamsProvider;

public class openGame<T> implements IAction<T> {
    private static final String TAG = openGame.class.getSimpleName();
    private final Context context;
    private final FragmentManager fragmentManager;
    private final MenuViewModel menuViewModel;
    /**
     * Fixed game mnemonic; when null, the game is taken from the data of each call, which must
     * then be a String mnemonic.
     */
    private final String mnemo;
    /**
     * Restores the navigation chains of the resumable games before a launch; only a launch from
     * the saved games section keeps their resume chains.
     */
    private boolean resetOnResumeGame = true;
    private final AnimationHelper animationHelper;
    private PopupMenuComponent popupMenuComponent;
    /**
     * The view whitened by the last long press, or null when none is highlighted, which lets
     * removeHighlight run any number of times.
     */
    private View highlightedView;
    /**
     * The full-screen overlay shown behind the popup; it is reset to null on removal, so a second
     * removal does nothing.
     */
    private View dimmingOverlay;
    private FavoriteGameUseCases favoriteGameUseCases;

    /**
     * Builds the action without a fixed mnemonic, so each touch names its game through the data
     * argument.
     */
    public openGame(MenuViewModel menuViewModel,
                    Context context,
                    FragmentManager fragmentManager) {
        this(menuViewModel, context, fragmentManager, null);

        AddGameToFavoriteUseCaseImpl addGameToFavoriteUseCase = new AddGameToFavoriteUseCaseImpl(context);
        RemoveGameToFavoriteUseCaseImpl removeGameToFavoriteUseCase = new RemoveGameToFavoriteUseCaseImpl(context);

        favoriteGameUseCases = new FavoriteGameUseCases(addGameToFavoriteUseCase , removeGameToFavoriteUseCase);

        popupMenuComponent = new PopupMenuComponentImpl(context);
    }

    /**
     * Creates the animation helper, the favorite add and remove use cases and the popup component
     * from the given context; that context must also be an Activity for difficulty launches,
     * because handleDifficultyMenuItemClick casts it.
     */
    public openGame(MenuViewModel menuViewModel,
                    Context context,
                    FragmentManager fragmentManager,
                    String mnemo) {
        this.menuViewModel = menuViewModel;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mnemo = mnemo;

        this.animationHelper = new AnimationHelper(context);

        AddGameToFavoriteUseCaseImpl addGameToFavoriteUseCase = new AddGameToFavoriteUseCaseImpl(context);
        RemoveGameToFavoriteUseCaseImpl removeGameToFavoriteUseCase = new RemoveGameToFavoriteUseCaseImpl(context);
        favoriteGameUseCases = new FavoriteGameUseCases(addGameToFavoriteUseCase, removeGameToFavoriteUseCase);

        popupMenuComponent = new PopupMenuComponentImpl(context);
    }


    /**
     * Runs when the long-press animation ends: it resolves the game again, dims the screen and
     * shows the popup whose listener routes items to favorites or to difficulty; the dismiss
     * callback undoes both the dimming and the highlight.
     */
    private void launchGame(View view, T data) {

        Game.currentGame = Game.getGameByMnemo(mnemo == null ? (String) data : mnemo);
        // An unknown mnemonic shows no popup.
        if (Game.currentGame == null) {
            // No popup opens, so no dismiss callback will clear the long-press highlight; it is
            // cleared here instead.
            removeHighlight();
            return;
        }
        // Kept in the field so the dismiss callback can find and remove it.
        dimmingOverlay = addDimmingOverlay(view);
        popupMenuComponent.showPopupMenu(
                view,
                new PopupMenuComponentImpl.PopupMenuListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Without a profile no item is acted on; the profiles sheet opens and the
                        // click still counts as handled.
                        if (Person.currentPerson == null) {
                            OpenDialog<ProfilesBottomSheet> dialog = new OpenDialog<>(new ProfilesBottomSheet(menuViewModel, context, fragmentManager));
                            dialog.action(TouchType.SOFT, null);
                            return true;
                        }
                        int itemId = item.getItemId();
                        // Runs for every item once a person exists, before the item is dispatched.
                        GameParamsProvider.setup(Game.currentGame, Person.currentPerson, context);
                        if (Person.currentPerson != null && itemId == R.id.add_to_favorites) {
                            // The component's current favorite state picks the direction: already
                            // added means remove, not added means add.
                            onFavoriteMenuItemClick(popupMenuComponent.isGameAddedToFavorite());
                            return true;
                        } else if (Game.currentGame.hasLevel) {
                            if (itemId == R.id.easy) {
                                onDifficultyMenuItemClick(1);
                                return true ;
                            } else if (itemId == R.id.medium) {
                                onDifficultyMenuItemClick(2);
                            } else if (itemId == R.id.hard) {
                                onDifficultyMenuItemClick(3);
                            } else {
                                return false;
                            }
                            return true;
                        }
                       return false;
                    }

                    @Override
                    public void onFavoriteMenuItemClick(boolean addedToFavorite) {
                        Log.e(TAG,"addedToFavorite : "+ addedToFavorite);
                        if (addedToFavorite)
                            favoriteGameUseCases.getRemoveGameToFavoriteUseCase().remove(Game.currentGame.mnemonic, Person.currentPerson);
                        else
                            favoriteGameUseCases.getAddGameToFavoriteUseCase().add(Game.currentGame.mnemonic, Person.currentPerson);

                        // The person is written back through the view model after either change.
                        menuViewModel.updatePersonInDB(Person.currentPerson);
                    }

                    @Override
                    public void onDifficultyMenuItemClick(int level) {
                        handleDifficultyMenuItemClick(level);
                    }
                },
                (popupMenu) -> {
                    popupMenu.dismiss();
                    removeDimmingOverlay();
                }
        );

    }

    /**
     * Adds a full-size view to the activity's content frame and returns it; the overlay is added
     * last, so it sits over the existing content.
     */
    private View addDimmingOverlay(View view) {
        ViewGroup rootView = view.getRootView().findViewById(android.R.id.content);
        View dimmingOverlay = new View(view.getContext());
        dimmingOverlay.setBackgroundColor(Color.parseColor("#80000000")); // Semi-transparent black
        rootView.addView(dimmingOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Both sides use screen coordinates: getLocationOnScreen for the view and getRawX and
        // getRawY for the touch. For example, a view at (100, 400) sized 200 by 80 covers x 100 to
        // 300 and y 400 to 480, edges included; a touch at (150, 450) returns false, while one at
        // (50, 450) is consumed.
        dimmingOverlay.setOnTouchListener((v, event) -> {
            // Allow touch events to pass through the dimming overlay to the highlighted view
            if (highlightedView != null) {
                int[] location = new int[2];
                highlightedView.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + highlightedView.getWidth();
                int bottom = top + highlightedView.getHeight();

                float x = event.getRawX();
                float y = event.getRawY();

                if (x >= left && x <= right && y >= top && y <= bottom) {
                    // Touch event is within the highlighted view's bounds, so pass it on
                    return false;
                }
            }
            return true; // Consume touch event within the dimmed area
        });

        return dimmingOverlay;
    }

    /**
     * Clears the highlight first, then detaches the overlay from the content frame it was added
     * to.
     */
    private void removeDimmingOverlay() {
        if (highlightedView != null) {
            removeHighlight();
        }
        if (dimmingOverlay != null) {
            ViewGroup rootView = dimmingOverlay.getRootView().findViewById(android.R.id.content);
            rootView.removeView(dimmingOverlay);
            dimmingOverlay = null;
        }
    }

    /**
     * Remembers the view so removeHighlight can clear this background later.
     */
    private void highlightView(View view) {
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.white)); // Highlight color
        highlightedView = view;
    }

    private void removeHighlight() {
        if (highlightedView != null) {
            // Resource id 0 removes the background altogether.
            highlightedView.setBackgroundResource(0);
            highlightedView = null;
        }
    }
    /**
     * Stores the chosen level on the static current game, then passes GameParameters.class to the
     * game's skipFirstActivity with the context cast to an Activity.
     */
    private void handleDifficultyMenuItemClick(int level) {
        Game.currentGame.level = level;
        Game.currentGame.skipFirstActivity((Activity) context, GameParameters.class);
    }


    /**
     * The flag stays in the field, so it governs this call and every later one until it is set
     * again.
     */
    @Override
    public void action(TouchType touchType, T data, View view, boolean resetOnResumeGame) {
        this.resetOnResumeGame = resetOnResumeGame;
        action(touchType, data, view);
    }

    @Override
    public void action(TouchType touchType, T data, final View view) {
        // Each chain starts at GameParameters and lists the later screens of that game; for
        // example, the walker's chain passes the saved-or-new and online-mode screens before its
        // game activity.
        if (resetOnResumeGame) {
            Game.WALKER.setNavigationClasses(new Object[]{GameParameters.class, SavedOrNewActivity.class, OnlineModeActivity.class, WalkerGameActivity.class});
            Game.PUZZLE.setNavigationClasses(new Object[]{GameParameters.class, AllImagesActivity.class});
            Game.SUDOKU.setNavigationClasses(new Object[]{GameParameters.class, OnlineModeActivity.class, SudokuActivity.class});
            Game.WORDLE.setNavigationClasses(new Object[]{GameParameters.class, WordleLineModeActivity.class});
        }
        // Data is cast to String here even when mnemo is set, so callers must pass a String or
        // null.
        MainActivity.currentGameClicked = (String) data;
        if (Person.currentPerson == null) {
            ProfilesBottomSheet profilesBs = new ProfilesBottomSheet(menuViewModel, context, fragmentManager);
            // Once a person is chosen, the same touch type, view and data are replayed.
            profilesBs.setActionEventListener((person -> touchTypeHandler(view, touchType, data)));
            OpenDialog<ProfilesBottomSheet> dialog = new OpenDialog<>(profilesBs);
            dialog.action(TouchType.SOFT, null);
            return;
        }
        touchTypeHandler(view, touchType, data);
    }

    /**
     * Soft touches launch at once, while long touches go through highlight, animation and popup;
     * any other touch type does nothing.
     */
    private void touchTypeHandler(View view , TouchType touchType, T data) {
        if (touchType.equals(TouchType.SOFT)) {
            Game.currentGame = Game.getGameByMnemo(mnemo == null ? (String) data : mnemo);
            // An unknown mnemonic starts nothing.
            if (Game.currentGame != null) {
                // A game that needs no connection always starts; one that needs it starts only
                // when online, and otherwise a toast shows the network error.
                if (!Game.currentGame.needsConnection || Http.isOnline(context)) {
                    Intent gameIntent;
                    try {
                        // Parameters are reset before the first activity class is looked up; a
                        // missing class is rethrown as an unchecked exception.
                        Game.currentGame.resetParameters();
                        gameIntent = new Intent(context, Game.currentGame.getFirstActivity());
                        context.startActivity(gameIntent );
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Tools.showToastBackgroundWhite(context, context.getString(com.teltano.games.R.string.network_error));
                }
            }
        } else if (touchType.equals(TouchType.LONG)){
            // Any earlier highlight is cleared so only one view stays white.
            if (highlightedView != null) {
                removeHighlight();
            }
            highlightView(view);
            // The popup opens only after the animation finishes, which is why launchGame is called
            // from onAnimationEnd.
            animationHelper.startLongPressAnimation(view, new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    launchGame(view, data);
                }
            });
        }
    }
}
