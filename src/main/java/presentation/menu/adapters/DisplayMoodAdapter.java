/*
 * Shows mood entries as RecyclerView rows, each with an icon on a colored background, a label and
 * a date. setData stores the Section and refreshes the list; the three-argument form also stores
 * the view model and Sliding. onBindViewHolder casts each custom-data entry to MoodAttr and hands
 * it to ItemViewHolder.bind. A null entry switches the row to a placeholder instead of the mood
 * views. Dates go through formatToTodayAtTime, which uses isSameDay to choose between a short
 * today label and a full date.
 */
package presentation.menu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.utils.StimartTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import presentation.menu.models.MoodAttr;

public class DisplayMoodAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>>
        extends RecyclerView.Adapter<DisplayMoodAdapter<T, A>.ItemViewHolder> implements DataAdapter {
    private final Fragment parentFragment;
    private Section itemList;
    private MenuViewModel menuViewModel;
    private TypeOfRecycler typeOfRecycler;
    private Sliding sliding;

    private static final String TAG = DisplayMoodAdapter.class.getSimpleName();

    public DisplayMoodAdapter(ViewModel viewModel, Fragment parentFragment, TypeOfRecycler typeOfRecycler) {
        this.parentFragment = parentFragment;
        this.typeOfRecycler = typeOfRecycler;
    }

    @Override
    public DisplayMoodAdapter<T, A>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mood_item_section, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DisplayMoodAdapter<T, A>.ItemViewHolder holder, int position) {
        // A null entry casts without error and reaches bind, which shows the placeholder. Any
        // entry that is not a MoodAttr throws ClassCastException.
        MoodAttr item = (MoodAttr) itemList.getCustomData().get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return this.itemList.getCustomData().size();
    }

    @Override
    public void setData(Section itemList, MenuViewModel menuViewModel, Sliding sliding) {
        this.itemList = itemList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setData(Section itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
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
        private ConstraintLayout contentConstraint;
        private ConstraintLayout iconMoodBackgroundColor;
        private final StimartTextView noMood;
        private final StimartTextView mood;
        private final StimartTextView dateMode;
        private final ImageView imgMood;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contentConstraint = itemView.findViewById(R.id.content_constraint);
            iconMoodBackgroundColor = itemView.findViewById(R.id.icon_mood_background_color);
            noMood = itemView.findViewById(R.id.no_mood_selected);
            mood = itemView.findViewById(R.id.text_mood);
            dateMode = itemView.findViewById(R.id.date_mood);
            imgMood = itemView.findViewById(R.id.icon_mood);
        }

        public void bind(MoodAttr item) {
            // Both branches set the visibility of every view because holders are recycled. A row
            // bound to null and later to a mood must have its mood views shown again.
            if (item != null) {
                noMood.setVisibility(View.GONE);
                contentConstraint.setVisibility(View.VISIBLE);
                iconMoodBackgroundColor.setVisibility(View.VISIBLE);
                dateMode.setVisibility(View.VISIBLE);
                imgMood.setVisibility(View.VISIBLE);
                mood.setVisibility(View.VISIBLE);
                Log.e("SetIcon", String.valueOf(item.getColor()));
                mood.setText(item.getText());

                imgMood.setImageResource(item.getImage());
                // getColor holds a color resource id, which is turned into an ARGB value here;
                // getImage is likewise a drawable resource id.
                iconMoodBackgroundColor.setBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), item.getColor()));
                dateMode.setText(formatToTodayAtTime(itemView.getContext(), item.getCreationDate()));
            } else {
                noMood.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the space of the hidden views in the layout while
                // the placeholder shows.
                contentConstraint.setVisibility(View.INVISIBLE);
                iconMoodBackgroundColor.setVisibility(View.INVISIBLE);
                dateMode.setVisibility(View.INVISIBLE);
                imgMood.setVisibility(View.INVISIBLE);
                mood.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * For a date on the current day, returns the R.string.today text, " - " and the HH:mm time.
     * Otherwise returns a two-digit day, the abbreviated month, the year, a literal dash and the
     * time, all in the configuration locale; the quoted dash in the pattern is printed as is.
     */
    private static String formatToTodayAtTime(Context context, Date date) {
        Date today = new Date();
        Locale locale = context.getResources().getConfiguration().locale;
        String hour = context.getString(R.string.today);
        if (isSameDay(date, today)) {
            return hour + " - " + new SimpleDateFormat("HH:mm", locale).format(date);
        } else {
            return new SimpleDateFormat("dd MMM yyy '-' HH:mm", locale).format(date);
        }
    }

    private static boolean isSameDay(Date date1, Date date2) {
        // Compares calendar days by formatting both dates as year, month and day digits in the
        // default time zone. For example, 09:15 and 22:40 on the same day give equal strings,
        // while 23:59 and 00:01 the next day differ. With "yyy", a four-digit year still prints in
        // full.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd", Locale.getDefault());
        return fmt.format(date1).equals(fmt.format(date2));
    }
}
