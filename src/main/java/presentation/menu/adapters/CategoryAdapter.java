/*
 * Shows each category name from a section's custom data as an image tile with a title, and sends a
 * SOFT touch carrying that name to the section's action when a tile is tapped. Images and titles
 * are found by resource name built from the lowercased category, except for the Multiplayer
 * category, which uses a fixed title string. The three-argument setData stores the action and
 * refreshes the list; itemList stays null until some setData runs.
 */
package presentation.menu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

public class CategoryAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<CategoryAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private static final String TAG = CategoryAdapter.class.getSimpleName();
    private Section itemList;
    private final Fragment parentFragment;
    /**
     * Taken from the section in the three-argument setData and shared by every tile.
     */
    private IAction action;
    private final TypeOfRecycler typeOfRecycler;
    private Sliding sliding;


    public CategoryAdapter(ViewModel messageViewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;

        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_category_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter<T, A>.ItemViewHolder holder, int position) {
            // Entries are cast to String, so the custom data must hold category names.
            holder.bind((String) itemList.getCustomData().get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.getCustomData().size();
    }

    @Override
    public void setData(Section categorySelectList, MenuViewModel viewModel, Sliding sliding) {
        this.action = categorySelectList.getAction();
        this.itemList = categorySelectList;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the list; it requests no refresh and keeps the earlier action and sliding
     * value.
     */
    @Override
    public void setData(Section buttonSectionList) {
        this.itemList = buttonSectionList;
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
        private final ImageView gameCategoryImg;
        private final TextView title;

        public ItemViewHolder(View view) {
            super(view);
            gameCategoryImg = view.findViewById(R.id.game_category_img);
            title = view.findViewById(R.id.title_category);
        }

        public void bind(String section) {
            // Builds both names from the lowercased category; for example, "Puzzle" gives the
            // drawable menu_categorie_puzzle and the string menu_categorie_puzzle_title.
            int defaultImg = itemView.getContext().getResources().getIdentifier("menu_categorie_"+section.toLowerCase(), "drawable", itemView.getContext().getPackageName());
            // Multiplayer in any letter case uses the fixed menu_multiplayer string instead of a
            // name-built one.
            if (!section.equalsIgnoreCase("Multiplayer")) {
                int mTitle = itemView.getContext().getResources().getIdentifier("menu_categorie_"+section.toLowerCase()+"_title", "string", itemView.getContext().getPackageName());
                title.setText(itemView.getContext().getString(mTitle)); }
            else
                title.setText(itemView.getContext().getString(R.string.menu_multiplayer));

            Glide.with(itemView.getContext()).load(defaultImg).into(gameCategoryImg);

            // Only taps are handled; there is no long-press listener, and unlike the big section
            // cards the call sends the category name without the view.
            itemView.setOnClickListener(
                    view -> {
                        action.action(IAction.TouchType.SOFT, section);
                    });
        }
    }


}
