/*
 * Binds a list of Person objects to rows showing an avatar and the full name, using the landscape
 * or portrait row layout chosen at construction. The adapter keeps one selected position,
 * highlights it on bind, moves it through selectItem and passes row taps to the listener. In
 * icon-picker mode, when the context leads to an Activity, each avatar opens the picker. The
 * chosen avatar is then written to the person, to currentPerson when the ids match and to the
 * local database. It is also sent to the server in the background, and the row is redrawn.
 */
package com.teltano.stimart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.server.UpdatePersonTask;
import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.server.UpdatePerson;

import java.util.ArrayList;

/**
 * Profiles of the profile sheet: one row per person (avatar and name). A tap on a row goes to the
 * listener. In icon-picker mode each avatar shows a pencil, and a tap on the avatar opens the
 * avatar picker for that person (saved locally and sent to the server).
 */
public class ProfileIconListNewAdapter extends RecyclerView.Adapter<ProfileIconListNewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<Person> people;
    private final OnItemClickListener listener;
    private final boolean landscape;
    /**
     * -1 means no row is selected; any other value is an index into people.
     */
    private int selectedItemPos = -1;
    private boolean showIconPicker = false;

    public ProfileIconListNewAdapter(Context context, ArrayList<Person> people, OnItemClickListener listener, boolean landscape) {
        this.context = context;
        this.people = people;
        this.listener = listener;
        this.landscape = landscape;
    }

    /** Finds the activity behind a (possibly wrapped) context, or null. */
    public static Activity unwrap(Context context) {
        // Walks down the base contexts until it meets an Activity; a plain application context
        // ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Selects the row at position; an invalid position clears the selection (-1). */
    public void selectItem(int position) {
        int previous = selectedItemPos;
        selectedItemPos = position >= 0 && position < people.size() ? position : -1;
        // Both the old and the new row are rebound so the old highlight goes away and the new one
        // appears; moving from 2 to 5 rebinds rows 2 and 5.
        if (previous != -1) notifyItemChanged(previous);
        if (selectedItemPos != -1) notifyItemChanged(selectedItemPos);
    }

    public int getSelectedItemPos() {
        return selectedItemPos;
    }

    public boolean isShowIconPicker() {
        return showIconPicker;
    }

    public void setShowIconPicker(boolean showIconPicker) {
        // Only affects rows bound afterwards; rows already on screen are not refreshed here.
        this.showIconPicker = showIconPicker;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                landscape ? R.layout.profile_icon_list_item_landscape : R.layout.profile_icon_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Person person = people.get(position);
        holder.name.setText(person.getNameAndFirstname(context));

        int drawableId = 0;
        if (person.hasIcon()) {
            drawableId = context.getResources().getIdentifier(person.getIconResourceName(), "drawable", context.getPackageName());
        }
        // getIdentifier returns 0 for an unknown name, so a missing or stale avatar name also
        // falls back to the default avatar.
        if (drawableId == 0) drawableId = R.drawable.avatar_default;

        Activity activity = unwrap(context);
        // The picker dialog needs the framework FragmentManager of an Activity; without one the
        // avatar shows without the pencil.
        if (showIconPicker && activity != null) {
            holder.icon.setProfileIconWithRoundBackground(drawableId,
                    iconResourceName -> saveIcon(person, iconResourceName), activity.getFragmentManager());
        } else {
            holder.icon.setProfileIconWithRoundBackground(drawableId);
        }

        holder.itemView.setSelected(position == selectedItemPos);
        // Both branches set the background, so a recycled row that was selected loses its
        // highlight; 0 is transparent.
        holder.itemView.setBackgroundColor(position == selectedItemPos
                ? ContextCompat.getColor(context, R.color.profile_list_selected) : 0);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than taken from the bound position, because rows may have
            // moved since binding. It can be RecyclerView.NO_POSITION (-1), which is passed on
            // unchanged.
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null) listener.onItemClick(v, adapterPosition);
        });
    }

    private void saveIcon(Person person, String iconResourceName) {
        person.setIconResourceName(iconResourceName);
        // currentPerson can be a different object for the same profile, so it is matched by id and
        // updated too.
        if (Person.currentPerson != null && Person.currentPerson.getId() == person.getId()) {
            Person.currentPerson.setIconResourceName(iconResourceName);
        }
        Extractor extractor = new Extractor(context);
        extractor.open();
        extractor.updateIcon(person);
        extractor.close();
        UpdatePerson updatePerson = new UpdatePerson(context, extractor, person, false);
        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new UpdatePersonTask(context, updatePerson).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Person does not override equals, so this finds the same object by identity; the result
        // is -1 when the person is no longer in the list.
        int position = people.indexOf(person);
        if (position != -1) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ProfileIcon icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.profile_item_icon);
            name = itemView.findViewById(R.id.profile_item_name);
        }
    }
}
