/*
 * Renders a section's custom data as a list of HTML-formatted text rows. The three-argument
 * setData stores the Section and Sliding and calls notifyDataSetChanged. getItemCount and
 * onBindViewHolder read that same list. Each entry is cast to String and passed to
 * CustomViewHolder.bind, which parses it with Html.fromHtml into a single TextView. The
 * single-argument setData replaces the list without notifying, so the change appears only when
 * something else triggers a rebind.
 */
package presentation.menu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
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
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

public class CustomAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<CustomAdapter<T, A>.CustomViewHolder> implements DataAdapter {
    private static final String TAG = CustomAdapter.class.getSimpleName();
    private final Fragment parentFragment;
    private final TypeOfRecycler typeOfRecycler;
    private final Context context;
    private Section<?, ?> itemList;
    private Sliding sliding;

    /**
     * The ViewModel argument is not kept; the context is stored alongside the fragment.
     */
    public CustomAdapter(ViewModel viewModel, Fragment parentFragment, Context context, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
        this.context = context;
    }
    @NonNull
    @Override
    public CustomAdapter<T, A>.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.custom_settings_info_section, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomAdapter<T, A>.CustomViewHolder holder, int position) {

        // Entries must be Strings. The log reports the list size on every bind.
        String item = (String) itemList.getCustomData().get(position);
        Log.e(TAG, "TRACK TEXT : "+itemList.getCustomData().size());
            holder.bind(item);

    }

    @Override
    public int getItemCount() {
        // Requires itemList to have been set by a setData call before the RecyclerView first
        // queries the adapter.
        return itemList.getCustomData().size();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setData(Section itemList, MenuViewModel menuViewModel, Sliding sliding) {
        this.itemList = itemList;
        this.sliding =sliding;
        notifyDataSetChanged();
    }
    @Override
    public void setData(Section itemList){
        this.itemList = itemList;
    }
    @Override
    public Fragment getFragmentManager() {
        return this.parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView infoTextView;
        public CustomViewHolder(View itemView) {
            super(itemView);
            infoTextView = itemView.findViewById(R.id.infoTextView);
        }

        public void bind(String item) {
            Log.e(TAG, "TRACK bind : "+item);
        // Html.fromHtml turns markup in the string into styled text, so tags such as bold show as
        // formatting rather than as literal characters.
        infoTextView.setText(Html.fromHtml(item));

        }
    }
}
