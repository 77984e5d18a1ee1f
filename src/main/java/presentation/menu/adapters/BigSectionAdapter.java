/*
 * Shows each game mnemonic of a section as a large card with an image, a title, a description and
 * a play button, and forwards presses to the section's action. setData copies the action and the
 * custom data list from a Section, and onBindViewHolder casts each entry to String, so the list
 * must hold mnemonics. Images and texts are looked up by resource name built from the lowercased
 * mnemonic. Short and long presses on the card or the button pass the mnemonic and the pressed
 * view to the action as SOFT or LONG touches.
 */
package presentation.menu.adapters;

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
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartButton;

import java.util.ArrayList;
import java.util.List;

/** Adapter showing the games of a section as big items with a play button */
public class BigSectionAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<BigSectionAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private static final String TAG = BigSectionAdapter.class.getSimpleName();
    /**
     * Starts empty so getItemCount is 0 before any setData.
     */
    private List sectionList = new ArrayList<>();
    private final Fragment parentFragment;
    /**
     * Set only by the three-argument setData; the one-argument overload replaces the list but
     * keeps this action.
     */
    private IAction action;
    private TypeOfRecycler typeOfRecycler;
    private Sliding sliding;


    public BigSectionAdapter(Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;

        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.big_section_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BigSectionAdapter<T, A>.ItemViewHolder holder, int position) {
            holder.bind((String) sectionList.get(position));
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    @Override
    public void setData(Section preloadedSection, MenuViewModel viewModel, Sliding enumSliding) {
        action = preloadedSection.getAction();
        sectionList = preloadedSection.getCustomData();
        sliding = enumSliding;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the list and logs it; the action and sliding values stay as they were.
     */
    @Override
    public void setData(Section preloadedSection) {
        Log.e(TAG, preloadedSection.getCustomData().toString());
        sectionList = preloadedSection.getCustomData();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return typeOfRecycler;
    }




    /**
     * Finds its views once when created; each bind installs new listeners, replacing those of the
     * item bound before.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView gameImg;
        private final TextView titleGame;
        private final TextView descriptionGame;
        private final StimartButton playBtn;

        public ItemViewHolder(View view) {
            super(view);
            gameImg = view.findViewById(R.id.game_img);
            titleGame = view.findViewById(R.id.title_game);
            descriptionGame = view.findViewById(R.id.description_game);
            playBtn = view.findViewById(R.id.play_game);
        }

        public void bind(String section) {
            // Looks up a drawable named big_icon_ plus the lowercased mnemonic; for example,
            // "Sudoku" gives big_icon_sudoku, and a missing name yields 0.
            int defaultImg = itemView.getContext().getResources().getIdentifier("big_icon_"+ section.toLowerCase(), "drawable", itemView.getContext().getPackageName());
            // The description is found through the shared helper from the lowercased mnemonic; 0
            // means no description exists.
            int descriptionGameId = Tools.getIdentifier(itemView.getContext(), "string","description_game", section.toLowerCase());
            int titlespeGame = parentFragment.getResources().getIdentifier("title_game_"+section.toLowerCase(),"string", parentFragment.getContext().getPackageName());

            // A missing title resource clears the text, so a recycled holder never keeps the
            // previous game's title.
            if (titlespeGame == 0) titleGame.setText(null);
            else titleGame.setText(parentFragment.getString(titlespeGame));

            // A missing description clears the text.
            if (descriptionGame != null && descriptionGameId != 0) descriptionGame.setText(descriptionGameId);
            else if (descriptionGame != null) descriptionGame.setText(null);

            Glide.with(itemView.getContext()).load(defaultImg).into(gameImg);

            // The card and its play button send the same mnemonic, so both start the same game.
            itemView.setOnClickListener(
                    view -> {
                        action.action(IAction.TouchType.SOFT, section, view);
                    });

            itemView.setOnLongClickListener(
                    view -> {
                        action.action(IAction.TouchType.LONG, section, view);
                        // Consumed, so no SOFT action follows the LONG one on release.
                        return true;
                    });

            // The play button gets its own copies of the card's handlers because a press on the
            // button is handled by the button rather than the card.
            playBtn.setOnClickListener(
                    view -> {
                        action.action(IAction.TouchType.SOFT, section, view);
                    });

            playBtn.setOnLongClickListener(
                    view -> {
                        action.action(IAction.TouchType.LONG, section, view);
                        return true;
                    });
        }
    }
}
