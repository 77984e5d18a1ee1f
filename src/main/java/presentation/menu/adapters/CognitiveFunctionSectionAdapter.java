/*
 * Shows a section's list of cognitive-function codes as RecyclerView rows, each with an image and
 * a display name. The three-argument setData stores the Section, its IAction and the Sliding, then
 * refreshes the list. onBindViewHolder casts each entry of the section's custom data to String and
 * hands it to ItemViewHolder.bind. bind finds the image from a drawable name built from the code,
 * looks up the display name through CognitiveFunctionManager, and sets a click that sends the code
 * to the stored action. itemList must be set before the RecyclerView asks for a count or a bind.
 */
package presentation.menu.adapters;

import android.annotation.SuppressLint;
import android.util.Log;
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
import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

public class CognitiveFunctionSectionAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<CognitiveFunctionSectionAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private static final String TAG = CognitiveFunctionSectionAdapter.class.getSimpleName();
    private final Fragment parentFragment;
    private Section itemList;
    private TypeOfRecycler typeOfRecycler;
    /**
     * Taken from the Section in the three-argument setData. The click handler reads it when the
     * click happens, not when the row is bound.
     */
    private IAction action;
    private Sliding sliding;


    public CognitiveFunctionSectionAdapter(ViewModel viewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;

    }
    @NonNull
    @Override
    public CognitiveFunctionSectionAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_cognitives_functions_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull CognitiveFunctionSectionAdapter<T, A>.ItemViewHolder holder, int position) {
        // Each entry must be a String code; any other type throws ClassCastException here.
        String item = (String) itemList.getCustomData().get(position);
        Log.d(TAG,"onBindViewHolder (functions) : "+item);
            holder.bind(item);

    }

    @Override
    public int getItemCount() {
        return itemList.getCustomData().size();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setData(Section itemList, MenuViewModel menuViewModel, Sliding sliding) {
        action = itemList.getAction();
        this.itemList = itemList;
        this.sliding=sliding;
        notifyDataSetChanged();
    }
    @Override
    public void setData(Section itemList){
        this.itemList = itemList;
        Log.d(TAG, "SETDATA (CustomData) : "+itemList.getCustomData().size());
    }
    @Override
    public Fragment getFragmentManager() {
        return this.parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final  ImageView gameCategoryImg;
        private final  TextView title;


        public ItemViewHolder(View itemView) {
            super(itemView);

             gameCategoryImg = itemView.findViewById(R.id.game_category_img);
            title = itemView.findViewById(R.id.title_category);

        }

        public void bind(String item) {
            // Lower-cases the code for the resource name, so "Abc" becomes "brain_abc".
            // getIdentifier returns 0 when no drawable has that name.
            String drawableName = "brain_" + item.toLowerCase();
            Log.d(TAG, "ItemViewHolder (functions) : "+item);

             int drawableId = itemView.getContext().getResources().getIdentifier(drawableName, "drawable", itemView.getContext().getPackageName());
            // The mnemonic match is case-sensitive and stops at the first hit. With no match the
            // title is never set and keeps its earlier text.
            for (CognitiveFunction cognitiveFunction : CognitiveFunctionManager.getCognitiveFunction()) {
                if (cognitiveFunction.getMnemonic().equals(item)) {
                    title.setText(cognitiveFunction.getName());
                    break;
                }
            }
            Glide.with(itemView.getContext()).load(drawableId).into(gameCategoryImg);
            // Passes the original code, not the lower-cased one, with a SOFT touch type.
            itemView.setOnClickListener(v -> action.action(IAction.TouchType.SOFT, item));
        }
    }
}
