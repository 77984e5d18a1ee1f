/*
 * Opens a dialog that lists a whole collection of items. Each constructor stores the title, data,
 * adapter and item action. It also takes the host fragment from the adapter and picks a layout
 * manager from the adapter's recycler type. On a click, action wraps the data in one Section and
 * shows a NestedFragment on that fragment's child fragment manager. Only the first constructor
 * stores a subtitle and only the second stores a Sliding, so the field the chosen constructor
 * skips stays null and reaches the dialog as null.
 */
package presentation.menu.actions;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.NestedFragment;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.ArrayList;
import java.util.List;

import utils.LinearManagerUtils;

public class OpenMore<T> extends LinearManagerUtils implements IAction<T> {

    private static final String TAG = OpenMore.class.getSimpleName();

    private final List<T> data;
    private DataAdapter<T> adapter;
    private final String title;
    private String subTitle;
    private IAction action;
    private RecyclerView.LayoutManager layoutManager;
    private Fragment fragment;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    public OpenMore(String title, String subtitle, List data, DataAdapter adapter, IAction action, Context context, MenuViewModel menuViewModel) {
        this.title = title;
        this.subTitle = subtitle;
        this.data = data;
        this.adapter = adapter;
        this.action = action;
        // The adapter is read here and on the next line, so it must be non-null when the object is
        // built.
        this.layoutManager = recyclerMode(adapter.getRecyclerViewType(), context);
        this.fragment = adapter.getFragmentManager();
        this.menuViewModel = menuViewModel;
    }

    public OpenMore(String title, List data, DataAdapter adapter, IAction action, Context context, MenuViewModel menuViewModel, Sliding sliding) {
        this.title = title;
        this.data = data;
        this.adapter = adapter;
        this.action = action;
        this.layoutManager = recyclerMode(adapter.getRecyclerViewType(), context);
        // The host fragment comes from the adapter, so the dialog later attaches to whichever
        // fragment that adapter reports.
        this.fragment = adapter.getFragmentManager();
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }

    @Override
    public void action(TouchType touchType, T param) {
        Log.e(TAG, "OnClick : OpenMore");
        NestedFragment dialogFrag = NestedFragment.newInstance();
        // listToSection puts all the data into a single section with the same adapter and action,
        // so the dialog shows one list.
        dialogFrag.setData(title, subTitle, listToSection(data, adapter, action), menuViewModel, sliding);
        // Showing the dialog on the child fragment manager ties its lifetime to the adapter's
        // fragment rather than to the activity.
        dialogFrag.show(fragment.getChildFragmentManager(), "NestedFragment");
    }

    private List<Section> listToSection(List data, DataAdapter adapter, IAction action) {
        List<Section> sections = new ArrayList<>();
        Section<T, ?> section = new Section<>();
        section.setCustomData(data);
        section.setAdapter(adapter);
        section.setAction(action);
        sections.add(section);
        return sections;
    }

    /**
     * Maps each TypeOfRecycler to the matching LinearManagerUtils helper. Any value without its
     * own case falls to horizontalRecycler, and a null type throws NullPointerException at the
     * switch.
     */
    private RecyclerView.LayoutManager recyclerMode(TypeOfRecycler type, Context context) {
        switch (type) {
            case VERTICAL:
                return verticalRecycler(context);
            case GRID:
                return gridRecycler(context);
            case GRID_VERTICAL:
                return gridVerticalRecycler(context);
            case GRID_FREEMIUM:
                return gridFreemiumRecycler(context);
            case FLEX:
                return flexRecycler(context);
            case FLEX_COLUMN:
                return flexColumnRecycler(context);
            case CENTER:
                return centerRecycler(context);
            default:
                return horizontalRecycler(context);
        }
    }
}
