/*
 * Lists a section's custom data as SubscriptionInfo rows, each showing a description and an icon
 * from one inflated layout. setData stores the section and redraws, and its three-argument form
 * also keeps the section's action. Each row forwards long and short taps to that one section-wide
 * action with only the tap kind, so the handler gets no row or position.
 */
package presentation.menu.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.brimevel.utils.StimartTextView;

import presentation.menu.models.SubscriptionInfo;

public class SubscriptionInfoAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<SubscriptionInfoAdapter<T, A>.ItemViewHolder> implements DataAdapter {

    private static final String TAG = SubscriptionInfoAdapter.class.getSimpleName();
    private final Fragment parentFragment;
    /**
     * Rows come from getCustomData(), not from sub-sections; the field is null until setData.
     */
    private Section itemList;
    private TypeOfRecycler typeOfRecycler;
    /**
     * One action shared by all rows; it is set only by the three-argument setData, and the
     * one-argument form keeps the earlier action.
     */
    private IAction action;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    /**
     * The view model argument is not stored.
     */
    public SubscriptionInfoAdapter(final ViewModel viewModel, final Fragment parentFragment, final TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @NonNull
    @Override
    public SubscriptionInfoAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_info_item, parent, false);
        return new SubscriptionInfoAdapter<T, A>.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SubscriptionInfoAdapter<T, A>.ItemViewHolder holder, final int position) {
        // The cast assumes every custom-data entry is a SubscriptionInfo.
        holder.bind((SubscriptionInfo) (itemList.getCustomData().get(position)));
    }


    @Override
    public int getItemCount() {
        // Logs the count on every call, and RecyclerView calls this often.
        Log.d(TAG, "ItemCount : " + itemList.getCustomData().size());
        return itemList.getCustomData().size();
    }


    @Override
    public void setData(final Section section, final MenuViewModel menuViewModel, final Sliding sliding) {
        this.itemList = section;
        this.action = section.getAction();
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section section) {
        this.itemList = section;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final StimartTextView description;
        private final ImageView icon;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            icon = itemView.findViewById(R.id.icon);
        }

        public void bind(final SubscriptionInfo subscriptionInfo) {
            description.setText(subscriptionInfo.getDescription());
            // getIcon is used as a drawable resource id.
            icon.setImageResource(subscriptionInfo.getIcon());
            itemView.setOnLongClickListener(view -> {
                if (action != null) {
                    action.action(IAction.TouchType.LONG);
                }
                // The long press is consumed, so SOFT does not follow LONG when the finger is lifted.
                return true;
            });
            // A short tap sends SOFT only when an action is set.
            itemView.setOnClickListener(view -> {
                if (action != null) {
                    action.action(IAction.TouchType.SOFT);
                }
            });
        }
    }
}
