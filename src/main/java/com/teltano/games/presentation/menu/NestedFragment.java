package com.teltano.games.presentation.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.R;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.List;

/**
 * A sub-page of the menu ("see all" lists, the games of a category, settings pages): a title, an
 * optional subtitle and sections built by SectionFactory. Shown as a full-screen dialog
 * (show(fragmentManager, tag)), or placed in a container such as the detail pane of the sliding
 * layout (FragmentTransaction.replace), where it has no back button.
 */
public class NestedFragment extends DialogFragment {

    private CharSequence title;
    private String subTitle;
    private List<Section> sections;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    public NestedFragment() {
    }

    public static NestedFragment newInstance() {
        return new NestedFragment();
    }

    /** What the page shows; called before the page is shown. */
    public void setData(CharSequence title, String subTitle, List<Section> sections, MenuViewModel menuViewModel, Sliding sliding) {
        this.title = title;
        this.subTitle = subTitle;
        this.sections = sections;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MenuNestedPageTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_nested_fragment, container, false);
        if (sections == null) {
            // Recreated by the system without its content (the sections are not kept in the
            // saved state): there is nothing to show, the page closes.
            view.post(this::close);
            return view;
        }
        if (menuViewModel == null) {
            menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);
        }

        TextView titleView = view.findViewById(R.id.nested_title);
        TextView subTitleView = view.findViewById(R.id.nested_subtitle);
        View backView = view.findViewById(R.id.nested_back);

        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);

        // In the detail pane the page stays until another row replaces it.
        backView.setVisibility(getShowsDialog() ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(v -> close());

        SectionFactory.createSection(view, inflater, view, sections, menuViewModel, sliding);
        return view;
    }

    private void close() {
        if (!isAdded()) {
            return;
        }
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
