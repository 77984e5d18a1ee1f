/*
 * Shows one fixed row, a text and an image from choose_profil_layout, and forwards a tap on either
 * to the action of the Section given to setData. Only the three-argument setData stores that
 * action, so it must run before the row can be tapped. The one-argument form replaces the Section
 * alone and does not refresh the list.
 */
package presentation.menu.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

public class NoProfileAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>>
        extends RecyclerView.Adapter<NoProfileAdapter<T, A>.ItemViewHolder>
        implements DataAdapter {

    /**
     * Called on a tap; null until the three-argument setData runs.
     */
    private IAction action;
    private final Fragment fragment;
    private Section itemList;
    private Sliding sliding;
    private TypeOfRecycler typeOfRecycler;

    public NoProfileAdapter(
            ViewModel model,
            Fragment fragment,
            TypeOfRecycler typeOfRecycler
    ) {
        this.fragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Vector resource compatibility and the fragment's font scale are applied before
        // inflating, so the inflated layout follows them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Tools.adjustFontScale(fragment.requireContext(), fragment.requireContext().getResources().getConfiguration());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_profil_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ItemViewHolder holder,
            int position
    ) {
        holder.bind();
    }

    @Override
    public void setData(
            Section itemList,
            MenuViewModel menuViewModel,
            Sliding sliding
    ) {
        this.action = itemList.getAction();
        this.itemList = itemList;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section itemList) {
        this.itemList = itemList;
    }

    @Override
    public Fragment getFragmentManager() {
        return fragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever Section was given.
        return 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        StimartTextView textView;
        ImageView imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_choose_profile);
            imageView = itemView.findViewById(R.id.iv_choose_profile);
        }

        public void bind() {
            // The text size is set in sp from BIG_SIZE_TEXT on every bind.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeComposer.BIG_SIZE_TEXT.getTextSize());
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // No section or view is passed; the action receives only the SOFT touch type and null.
            action.action(IAction.TouchType.SOFT, null);
        }
    }
}
