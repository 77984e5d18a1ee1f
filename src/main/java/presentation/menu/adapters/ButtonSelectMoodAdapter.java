/*
 * Lists the sub-sections of one Section as titled buttons, each sending its presses to that
 * sub-section's own action. itemList starts null and getItemCount reads its sub-sections, so
 * setData has to run before the list is laid out. The three-argument setData also stores the view
 * model and the Sliding value, and each press passes that Sliding value on as the action's third
 * argument.
 */
package presentation.menu.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

public class ButtonSelectMoodAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<ButtonSelectMoodAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private static final String TAG = ButtonSelectMoodAdapter.class.getSimpleName();
    /**
     * The parent section; its sub-sections, not the section itself, are the rows.
     */
    private Section itemList;
    private final Fragment parentFragment;
    private MenuViewModel menuViewModel;
    private TypeOfRecycler typeOfRecycler;
    private Sliding sliding;


    public ButtonSelectMoodAdapter(ViewModel messageViewModel, Fragment parentFragment, TypeOfRecycler type) {
        this.parentFragment = parentFragment;

        this.typeOfRecycler = type;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_selected_mood_item_section, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonSelectMoodAdapter<T, A>.ItemViewHolder holder, int position) {
            // Entries are cast to Section, so every sub-section must be a Section.
            holder.bind((Section) itemList.getSubSections().get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.getSubSections().size();
    }

    @Override
    public void setData(Section buttonSectionList, MenuViewModel viewModel, Sliding sliding) {
        this.itemList = buttonSectionList;
        this.menuViewModel = viewModel;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    /**
     * Replaces the sub-sections but keeps the view model and the sliding value from the last
     * three-argument call.
     */
    @Override
    public void setData(Section buttonSectionList) {
        this.itemList = buttonSectionList;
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
        private final TextView title;

        public ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }

        /**
         * A sub-section without an action still shows its title but ignores touches.
         */
        public void bind(Section section) {
            Log.e(TAG, "ButtonSelectedSection : "+ section.getTitle());
            title.setText(section.getTitle());

            // Both handlers pass the sub-section itself as the data and the stored sliding value
            // as the extra argument.
            itemView.setOnLongClickListener(
                    view -> {
                        if (section.getAction() != null)
                            section.getAction().action(IAction.TouchType.LONG, section, sliding);
                        // Consumed, so no SOFT action follows on release.
                        return true;
                    });
            itemView.setOnClickListener(
                    view -> {
                        if (section.getAction() != null)
                            section.getAction().action(IAction.TouchType.SOFT, section, sliding);
                    });
        }


    }


}
