/*
 * Builds the content area of a menu screen. It inflates the body layout, fills the layout's frame
 * with either a sliding-pane layout or a plain vertical container, and then has SectionFactory
 * build the given sections into it. Only a tablet in landscape with sliding set to SLIDING_ACTIVE
 * gets the sliding layout, and the two temporary_solution views are shown or hidden to match.
 * Those views are looked up in rootView, the whole fragment layout passed in by
 * Fragment.composeView, because they sit outside the body's own layout.
 */
package presentation.main.components;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionFactory;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.utils.OrientationUtils;
import com.teltano.stimart.papy.R;

import java.util.List;

import utils.DebugSection;

public class Body<T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> implements IComponent {

    private static final String TAG = "Body";

    private Sliding sliding;
    private List<Section> sectionList;
    private SlidingPaneLayout slidingPaneLayout;

    /**
     * This constructor leaves sliding null, so setSliding always takes the plain container branch.
     */
    public Body(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    public Body(Sliding sliding, List<Section> sectionList, SlidingPaneLayout slidingPaneLayout) {
        this.sliding = sliding;
        this.sectionList = sectionList;
        this.slidingPaneLayout = slidingPaneLayout;
    }

    public Sliding getSliding() {
        return sliding;
    }

    public void setSliding(View rootView, LayoutInflater inflater, LinearLayout frame_container, Context context) {
        // For example, a phone in landscape or a tablet in portrait gives false even with
        // SLIDING_ACTIVE, and so does a null sliding value.
        boolean isSlidingPaneLayout = OrientationUtils.isTabletInLandscape(context) && (sliding != null && sliding.equals(Sliding.SLIDING_ACTIVE));
        Log.i(TAG, "is sliding pane layout : " + isSlidingPaneLayout + " - " + sliding + " - " + OrientationUtils.isTabletInLandscape(context));

        if (isSlidingPaneLayout) {
            rootView.findViewById(R.id.temporary_solution_slide_pane).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.temporary_solution_divider_slide_pane).setVisibility(View.VISIBLE);

            // inflate does not attach the sliding layout, so addView below is what puts it into
            // the frame.
            View sliding_layout = inflater.inflate(R.layout.sliding_layout, frame_container, false);
            FragmentContainerView detailContainer = sliding_layout.findViewById(R.id.detail_container);
            detailContainer.setId(R.id.detail_container);

            frame_container.addView(sliding_layout);
        } else {
            rootView.findViewById(R.id.temporary_solution_slide_pane).setVisibility(View.GONE);
            rootView.findViewById(R.id.temporary_solution_divider_slide_pane).setVisibility(View.GONE);

            // Without the sliding pane, an empty vertical container with the
            // recycler_view_container id fills the frame, matching the parent in both directions.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setId(R.id.recycler_view_container);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            frame_container.addView(linearLayout);
        }
    }

    @Override
    public View getView(View rootView, LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        View bodyView = inflater.inflate(R.layout.generic_body_view, container, false);
        LinearLayout frameLayoutBody = bodyView.findViewById(R.id.frame_container);

        Log.i("SlidingPaneLayout", String.valueOf(this.sliding));
        // setSliding runs before createSection, so the container it adds to the frame already
        // exists when the sections receive bodyView.
        setSliding(rootView, inflater, frameLayoutBody, inflater.getContext());

        Log.i("Body", "READY : " + rootView);

        SectionFactory.createSection(rootView, inflater, bodyView, sectionList, menuViewModel, this.sliding);

        DebugSection.iterate(sectionList, 1);

        return bodyView;
    }

}
