/*
 * Builds an AlertDialog around a GridView. The grid's adapter turns each name in a string array
 * into an ImageView by looking up that name as a drawable in the activity's package. Tapping an
 * avatar passes its name to the requester, if one was set, and then closes the dialog. The
 * negative button closes the dialog without reporting anything. The requester is a plain field, so
 * it must be set on this instance before the dialog is shown.
 */
package com.teltano.stimart.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.teltano.stimart.R;

/**
 * Avatar picker: a grid of the avatars listed in R.array.profile_icon_names (drawable names).
 * The name of the tapped avatar goes to the requester, then the picker closes.
 */
public class ProfileIconPickerFragment extends DialogFragment {

    /** Told which avatar (drawable resource name) was picked. */
    public interface ProfileIconPickerRequester {
        void onProfileIconPicked(String iconResourceName);
    }

    private ProfileIconPickerRequester requester;

    public ProfileIconPickerFragment() {
    }

    public void setRequester(ProfileIconPickerRequester requester) {
        this.requester = requester;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] iconNames = getResources().getStringArray(R.array.profile_icon_names);
        // One dimension drives the whole layout: it sets the column width and cell size, and a
        // quarter of it sets the vertical spacing and padding. For example, 80px gives 20px gaps.
        final int size = getResources().getDimensionPixelSize(R.dimen.profile_icon_picker_size);

        GridView grid = new GridView(getActivity());
        // With AUTO_FIT and a fixed column width, the number of columns follows the dialog's
        // width. Any leftover width is spread evenly between the columns.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(size);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setVerticalSpacing(size / 4);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return iconNames.length;
            }

            @Override
            public Object getItem(int position) {
                return iconNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when one is given; every property is then set again,
                // because that view still shows an earlier avatar.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getActivity());
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setContentDescription(iconNames[position]);
                // The name is resolved at run time, so each array entry must match a drawable name
                // in the package.
                imageView.setImageResource(getResources().getIdentifier(iconNames[position], "drawable", getActivity().getPackageName()));
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // When no requester is set, a tap only closes the picker.
            if (requester != null) requester.onProfileIconPicked(iconNames[position]);
            dismiss();
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_profile_icon)
                .setView(grid)
                .setNegativeButton(R.string.cancel_profile_icon, null)
                .create();
    }
}
