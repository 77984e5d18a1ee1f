/*
 * Shows statistics cards, one per entry of a section's custom data, where each entry is a
 * StatsCard.StatsDataType. The constructor fixes the query values once: the game filter THINKS,
 * the LAST_7 day window turned into a start date, and the id of Person.currentPerson or -1.
 * onCreateViewHolder makes an empty FrameLayout sized from the screen width and orientation. On
 * each bind, a card is built through StatsCardFactory, loaded with those fixed values and placed
 * in that container.
 */
package presentation.menu.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.StatsCard;
import com.teltano.games.legacy.common.utils.StatsCardFactory;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StatsAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<StatsAdapter<T, A>.ItemViewHolder> implements DataAdapter {

    private static final String TAG = StatsAdapter.class.getSimpleName();
    private final Fragment fragment;
    /**
     * Game filter, day filter, start date and person id are package-private and set at
     * construction; every card loads with these values.
     */
    ScoreFragmentTabs.FilterGames filterGames = ScoreFragmentTabs.FilterGames.THINKS;
    ScoreFragmentTabs.FilterDays filterDays;
    String lastDate;
    int personId;
    private Section itemList;
    private TypeOfRecycler typeOfRecycler;
    private IAction action;
    private final Account account;
    private Sliding sliding;

    public StatsAdapter(final ViewModel viewModel, final Fragment fragment, final TypeOfRecycler typeOfRecycler) {
        this.fragment = fragment;
        this.typeOfRecycler = typeOfRecycler;
        filterDays = ScoreFragmentTabs.FilterDays.LAST_7;
        // The account is loaded from the default preferences once, when the adapter is built.
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(fragment.getContext()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar back by the filter's day count, so a count of 7 gives the date seven
        // days before today in yyyy-MM-dd form; a count of zero or less gives null instead of a
        // date.
        calendar.add(Calendar.DAY_OF_WEEK, -filterDays.getValue());
        lastDate = filterDays.getValue() > 0 ? simpleDateFormat.format(calendar.getTime()) : null;
        // -1 is used when there is no current person.
        personId = Person.currentPerson != null ? Person.currentPerson.getId() : -1;
    }

    @NonNull
    @Override
    public StatsAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Vector resources are enabled and the font scale is adjusted each time a holder is made.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Tools.adjustFontScale(fragment.requireContext(), fragment.requireContext().getResources().getConfiguration());
        final Context context = parent.getContext();

        // Each holder is an empty FrameLayout container, which bind fills with a card.
        final FrameLayout frameLayout = new FrameLayout(context);
        final DisplayMetrics metrics = frameLayout.getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        // check orientation
        int orientation = parent.getResources().getConfiguration().orientation;
        // Width is a share of the screen: a landscape screen 2000 px wide gives 2000 / 2.5 = 800
        // px, and a portrait screen 1080 px wide gives 1080 / 1.2 = 900 px; height matches the
        // parent.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (((double) screenWidth) / 2.5), FrameLayout.LayoutParams.MATCH_PARENT));
        else
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (((double) screenWidth) / 1.2), FrameLayout.LayoutParams.MATCH_PARENT));

        return new StatsAdapter<T, A>.ItemViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull final StatsAdapter<T, A>.ItemViewHolder holder, final int position) {
        // The cast assumes every custom-data entry is a StatsCard.StatsDataType.
        holder.bind((StatsCard.StatsDataType) itemList.getCustomData().get(position));
    }


    @Override
    public int getItemCount() {
        return itemList.getCustomData().size();
    }


    @Override
    public void setData(Section section, MenuViewModel menuViewModel, Sliding sliding) {
        // Keeps the section's action and the Sliding, but not the view model; only this form asks
        // the list to redraw.
        action = section.getAction();
        this.itemList = section;
        this.sliding = sliding;
        this.notifyDataSetChanged();
    }

    @Override
    public void setData(Section section) {
        // Only replaces the section; no redraw is requested here.
        this.itemList = section;
    }

    @Override
    public Fragment getFragmentManager() {
        return fragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return this.typeOfRecycler;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(StatsCard.StatsDataType type) {

            // A new card is built and loaded on every bind, including a rebind of the same
            // position.
            StatsCard card = StatsCardFactory.createCard(fragment.getContext(), type);
            Log.i(TAG, "PersonId : " + personId);
            card.loadData(personId, lastDate, filterGames);

            // a recycled holder still holds the card of its previous item
            ((ViewGroup) itemView).removeAllViews();
            ((ViewGroup) itemView).addView(card);
            Log.i(TAG, "bind: " + ((ViewGroup) itemView).getChildCount());
        }
    }
}
