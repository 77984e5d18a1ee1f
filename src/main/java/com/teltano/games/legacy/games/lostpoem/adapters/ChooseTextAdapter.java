/*
 * Supplies an AdapterView with one card per poem of the given list, where position is the index in
 * that list. Each card is a vertical LinearLayout with three TextViews, built once and reused when
 * a recycled card is handed back. getView refills the three texts on every call, so no field is
 * left over from another poem.
 */
package com.teltano.games.legacy.games.lostpoem.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.games.lostpoem.models.LostText;

import java.util.List;

/**
 * Cards of the poem chooser: title, author and first line of each poem.
 */
public class ChooseTextAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept, not copied, so changes to it appear at the next getCount
     * or getView.
     */
    private final List<LostText> texts;
    private final Activity activity;

    public ChooseTextAdapter(List<LostText> texts, Activity activity) {
        this.texts = texts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout card;
        // A recycled LinearLayout is taken to be a card already holding its three TextViews.
        if (convertView instanceof LinearLayout) {
            card = (LinearLayout) convertView;
        } else {
            card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            // 12 dp of padding converted to pixels for this screen's density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
            card.setPadding(padding, padding, padding, padding);
            card.setBackgroundColor(ContextCompat.getColor(activity, R.color.lost_poem_background_light));
            // Child 0 is the bold 22 sp title, child 1 the 16 sp author and child 2 the italic 16
            // sp first line; the getChildAt indexes below rely on this order.
            for (int i = 0; i < 3; i++) {
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 0 ? 22 : 16);
                if (i == 0) tv.setTypeface(Typeface.DEFAULT_BOLD);
                if (i == 2) tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                card.addView(tv);
            }
        }
        // The texts are set on every call, even for a reused card; the first line has its brackets
        // removed and is followed by an ellipsis.
        LostText text = texts.get(position);
        ((TextView) card.getChildAt(0)).setText(text.getTitle());
        ((TextView) card.getChildAt(1)).setText(text.getAuthor());
        ((TextView) card.getChildAt(2)).setText(text.getFirstLine() + " …");
        return card;
    }
}
