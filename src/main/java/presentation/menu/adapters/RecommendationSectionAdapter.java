/*
 * Shows game recommendations, one big_section_recommendation_item row each, taken from a Section's
 * custom data. setData replaces the list and refreshes it. Each row builds resource names from the
 * lowercased game name to find its image, title and description, and loads the image with Glide.
 * Taps and long presses on the row or on its play button go to the Section's action together with
 * the game name.
 */
package presentation.menu.adapters;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;

import presentation.menu.models.Recommendation;

public class RecommendationSectionAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<RecommendationSectionAdapter<T, A>.ItemViewHolder>
        implements DataAdapter {

    private static final String TAG = RecommendationSectionAdapter.class.getSimpleName();
    /**
     * Raw list of the section's custom data; it starts empty, so the count is 0 before setData,
     * and every element must be a Recommendation when bound.
     */
    private List sectionList = new ArrayList<>();
    private final Fragment parentFragment;
    /**
     * Set only by the three-argument setData; the one-argument form keeps the previous action.
     */
    private IAction action;
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;

    public RecommendationSectionAdapter(
            Fragment fragment,
            TypeOfRecycler typeOfRecycler
    ) {
        this.parentFragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public RecommendationSectionAdapter<T, A>.ItemViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.big_section_recommendation_item, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(
            @NonNull RecommendationSectionAdapter<T, A>.ItemViewHolder holder,
            int position
    ) {
        // The element is cast to Recommendation; any other element type throws ClassCastException
        // here.
        holder.bind((Recommendation) sectionList.get(position));
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    @Override
    public void setData(
            Section section,
            MenuViewModel menuViewModel,
            Sliding sliding
    ) {
        action = section.getAction();
        sectionList = section.getCustomData();
        this.sliding = sliding;

        notifyDataSetChanged();
    }

    @Override
    public void setData(Section section) {
        // Logs the incoming data, then replaces the list; action and sliding are left as they
        // were.
        Log.e(TAG, section.getCustomData().toString());
        sectionList = section.getCustomData();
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

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final Button playGame;
        private final ImageView gameImg;
        private final TextView workCognitiveFunc;
        private final TextView titleGame;
        private final TextView descriptionGame;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            playGame = itemView.findViewById(R.id.play_game);
            gameImg = itemView.findViewById(R.id.game_img);
            workCognitiveFunc = itemView.findViewById(R.id.work_cognitives_functions);
            titleGame = itemView.findViewById(R.id.title_game);
            descriptionGame = itemView.findViewById(R.id.description_game);
        }

        public void bind(Recommendation recommendation) {
            // Joins the localized prefix and the cognitive function with one space.
            workCognitiveFunc.setText(String.format("%s %s",
                    itemView.getContext().getString(R.string.work_on_your),
                    recommendation.getCognitiveFunction()));
            // The drawable is found by name: a game "Memory" gives "big_icon_memory", and a name
            // with no matching resource gives 0.
            int drawableId = itemView.getContext().getResources().getIdentifier("big_icon_" + recommendation.getGame().toLowerCase(),
                    "drawable", itemView.getContext().getPackageName());
            int id = Tools.getIdentifier(
                    itemView.getContext(),
                    "string",
                    "description_game",
                    recommendation.getGame().toLowerCase()
            );
            // Same lookup for the title, for example "title_game_memory"; getIdentifier returns 0
            // when no such string exists.
            @SuppressLint("DiscouragedApi") int resId = parentFragment.getResources().getIdentifier(
                    "title_game_" + recommendation.getGame().toLowerCase(),
                    "string",
                    parentFragment.getContext().getPackageName()
            );
            // A missing title clears the text rather than leaving a recycled holder's previous
            // title.
            if (resId == 0) {
                titleGame.setText(null);
            } else {
                titleGame.setText(parentFragment.getString(resId));
            }
            // descriptionGame is null when the layout has no description_game view, and the
            // description is then skipped.
            if (descriptionGame != null) {
                if (id == 0) {
                    descriptionGame.setText(null);
                } else {
                    descriptionGame.setText(id);
                }
            }

            // Glide loads the resolved drawable id into the image view.
            Glide.with(itemView.getContext()).load(drawableId).into(gameImg);

            // The row and the play button share the same handlers. A tap sends SOFT with the game
            // name and the view; a long press sends LONG with an extra true and is consumed.
            itemView.setOnClickListener(v -> action.action(IAction.TouchType.SOFT, recommendation.getGame(), v));
            itemView.setOnLongClickListener(v -> {
                action.action(IAction.TouchType.LONG, recommendation.getGame(), v, true);
                return true;
            });
            playGame.setOnClickListener(v -> action.action(IAction.TouchType.SOFT, recommendation.getGame(), v));
            playGame.setOnLongClickListener(v -> {
                action.action(IAction.TouchType.LONG, recommendation.getGame(), v, true);
                return true;
            });
        }
    }
}
