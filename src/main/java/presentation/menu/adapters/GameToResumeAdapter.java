/*
 * Shows games to resume as icons, each item being a mnemonic string from the Section's custom
 * data. The icon and title are looked up by name, as icon_ and title_game_ followed by the
 * lowercased mnemonic. A tap or long tap first resets the navigation class sequences of four Game
 * values and then calls the section's action with the mnemonic. Context and action are static, so
 * every instance shares them, and the latest constructor or three-argument setData call decides
 * what every holder uses.
 */
package presentation.menu.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.legacy.games.puzzleplus.ChooseImageActivity;
import com.teltano.games.legacy.games.puzzleplus.PuzzleActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleLineModeActivity;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

import features.game_parameters.GameParameters;

import java.util.ArrayList;
import java.util.List;

public class GameToResumeAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<GameToResumeAdapter.ItemViewHolder> implements DataAdapter{
    private static final String TAG = GameToResumeAdapter.class.getSimpleName();
    /**
     * Static so the static ItemViewHolder can reach it; it holds the context from the adapter
     * constructed most recently.
     */
    private static Context context;
    /**
     * Set only by the three-argument setData. The click handlers read it when a click happens, not
     * when the row is bound.
     */
    private static IAction action;
    private final MenuViewModel menuViewModel;
    private final Fragment parentFragment; // Add a parent Fragment reference
    private List<String> sectionList = new ArrayList<>();
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;


    public GameToResumeAdapter(Context context, MenuViewModel menuViewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.menuViewModel = menuViewModel;
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
        GameToResumeAdapter.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_to_resume_item, parent, false);
        return new ItemViewHolder(view);
    }


    /**
     * Being a static nested class, it cannot see instance fields, so it uses the static context
     * and action.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder{

        private final TextView titleGame;
        private final ImageView gameImg;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleGame = itemView.findViewById(R.id.title_game);
            gameImg = itemView.findViewById(R.id.game_img);
        }

        public void bind(String mnemo) {
            Log.e(TAG, "mnemo : " +mnemo);
            // getIdentifier returns 0 when no resource matches. Example: the mnemonic "SUDOKU"
            // looks up the drawable icon_sudoku and the string title_game_sudoku. A missing title
            // leaves the text empty.
            int idImg = itemView.getContext().getResources().getIdentifier("icon_"+mnemo.toLowerCase(), "drawable", itemView.getContext().getPackageName());
            int idString = GameToResumeAdapter.context.getResources().getIdentifier("title_game_"+mnemo.toLowerCase(), "string", GameToResumeAdapter.context.getPackageName());
            this.titleGame.setText(idString != 0 ? GameToResumeAdapter.context.getString(idString) : "");
            Glide.with(itemView.getContext()).load(idImg).into(gameImg);
            gameImg.setOnClickListener(v -> {
                // While no action has been set, a tap does nothing.
                if(action!= null) {
                    GameToResumeAdapter.addRetrieveGame();
                    action.action(IAction.TouchType.SOFT, mnemo, v, false);
                }
            });
            // Returning true marks the long press as handled, so the normal click listener does
            // not also fire for it.
            gameImg.setOnLongClickListener(v -> {
                if(action!= null){
                    GameToResumeAdapter.addRetrieveGame();
                    action.action(IAction.TouchType.LONG, mnemo, v, false);
                }
                return true;
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GameToResumeAdapter.ItemViewHolder holder, int position) {
        holder.bind(this.sectionList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.sectionList.size();
    }


    @Override
    public void setData(Section section, MenuViewModel menuViewModel, Sliding sliding) {
        GameToResumeAdapter.action = section.getAction();
        // The custom data list is raw; this adapter expects its entries to be strings.
        this.sectionList = section.getCustomData();
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section section) {
        Log.e(TAG, section.getCustomData().toString());
        this.sectionList = section.getCustomData();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return this.parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }

    /**
     * Called on every tap before the action runs, it overwrites the navigation class arrays of
     * SUDOKU, WALKER, PUZZLE and WORDLE. Each array begins with SavedOrNewActivity and ends with
     * that game's activity, apart from PUZZLE, which ends with ChooseImageActivity followed by
     * PuzzleActivity.
     */
    private static void addRetrieveGame() {
        Game.SUDOKU.setNavigationClasses(new Object[]{SavedOrNewActivity.class, GameParameters.class, OnlineModeActivity.class, SudokuActivity.class});
        Game.WALKER.setNavigationClasses(new Object[]{SavedOrNewActivity.class, NumberOfPlayerActivity.class, OnlineModeActivity.class, GameParameters.class, WalkerGameActivity.class});
        Game.PUZZLE.setNavigationClasses(new Object[]{SavedOrNewActivity.class, NumberOfPlayerActivity.class, OnlineModeActivity.class, QuizzleOrPuzzleResourcesActivity.class, GameParameters.class, ChooseImageActivity.class, PuzzleActivity.class});
        Game.WORDLE.setNavigationClasses(new Object[]{SavedOrNewActivity.class, GameParameters.class, WordleLineModeActivity.class});
    }
}
