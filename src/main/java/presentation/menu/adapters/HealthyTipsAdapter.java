/*
 * Renders GoodHabit cards from a Section's custom data, each showing a title, a message and an
 * image picked by the habit's category. Tapping a card passes its GoodHabit to the Section's
 * action. The three-argument setData is the only call that sets the action and sends a change
 * notification, so it has to run before cards are bound and tapped.
 */
package presentation.menu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;

public class HealthyTipsAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<HealthyTipsAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private static final String TAG = HealthyTipsAdapter.class.getSimpleName();
    /**
     * Set only by the three-argument setData.
     */
    private IAction action;
    private MenuViewModel viewModel;
    private final Fragment fragment;
    private Section itemList;
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;


    public HealthyTipsAdapter(MenuViewModel viewModel, Fragment fragment, TypeOfRecycler typeOfRecycler) {
        this.viewModel = viewModel;
        this.fragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public HealthyTipsAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Turns on vector drawable loading from resources for AppCompat. It is a process-wide
        // static switch, and it is set again each time a holder is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_tips_item, parent, false);
        // Adjusts the font scale on the fragment's context each time a holder is created;
        // requireContext throws if the fragment is detached.
        Tools.adjustFontScale(fragment.requireContext(), fragment.requireContext().getResources().getConfiguration());
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView healthyImg;
        private final TextView title;
        private final TextView description;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            healthyImg = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
            description = itemView.findViewById(R.id.item_description);
        }

        public void bind(GoodHabit goodHabit) {
            // Example: the category "Sleep" resolves to the drawable goodhabits_cat_sleep. If no
            // such drawable exists, getIdentifier returns 0.
            int id = itemView.getContext().getResources().getIdentifier("goodhabits_cat_" + goodHabit.getCategory().toLowerCase(), "drawable", itemView.getContext().getPackageName());
            this.title.setText(goodHabit.getTitle());
            this.description.setText(goodHabit.getMessage());
            Glide.with(itemView.getContext()).load(id).into(healthyImg);
            itemView.setOnClickListener(v -> {
                // Uses the action stored by the three-argument setData.
                action.action(IAction.TouchType.SOFT, goodHabit);
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull HealthyTipsAdapter<T, A>.ItemViewHolder holder, int position) {
        // Custom data is raw, so each entry is cast to GoodHabit.
        holder.bind((GoodHabit) this.itemList.getCustomData().get(position));
    }

    @Override
    public int getItemCount() {
        return this.itemList.getCustomData().size();
    }

    @Override
    public void setData(Section itemList, MenuViewModel viewModel, Sliding sliding) {
        this.action = itemList.getAction();
        this.itemList = itemList;
        this.sliding = sliding;
        notifyDataSetChanged();
    }


    @Override
    public void setData(Section itemList) {
        // Only replaces the section; no change notification is sent from here, and the action
        // keeps its earlier value.
        this.itemList = itemList;
    }

    @Override
    public Fragment getFragmentManager() {
        // Returns the fragment passed to the constructor.
        return this.fragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }
}
