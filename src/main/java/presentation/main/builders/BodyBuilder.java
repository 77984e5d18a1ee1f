package presentation.main.builders;

import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;

import java.util.Arrays;
import java.util.List;

import presentation.main.components.Body;

/**
 * Builder class for creating instances of `Body`.
 *
 * This class uses the Builder design pattern to allow a step-by-step construction
 * of `Body` objects. It supports an optional sliding behavior.
 *
 * @param <T> The type of data the `Body` will display.
 * @param <A> The type of adapter used, extending `RecyclerView.Adapter` and implementing `DataAdapter`.
 */
public class BodyBuilder<T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> {

    /**
     * The list of sections that will be displayed in the body.
     */
    private final List<Section> sectionList;

    /**
     * Optional sliding behavior for the body.
     */
    private Sliding sliding;

    /**
     * The sliding pane layout that contains the body and other components.
     */
    private SlidingPaneLayout slidingPaneLayout;

    /**
     * Constructs a builder with a list of sections and a sliding pane layout.
     *
     * @param sectionList         The list of sections to include in the body.
     * @param slidingPaneLayout   The layout managing sliding behavior of panels.
     */
    public BodyBuilder(List<Section> sectionList, SlidingPaneLayout slidingPaneLayout) {
        // This constructor leaves sliding null, so the built Body receives no sliding behavior.
        this.sectionList = sectionList;
        // The pane layout is stored as given and handed to every Body this builder creates.
        this.slidingPaneLayout = slidingPaneLayout;
    }

    /**
     * Constructs a builder with custom sliding behavior, a list of sections, and a sliding pane layout.
     *
     * @param sliding            Custom sliding behavior for the body.
     * @param sectionList        The list of sections to include in the body.
     * @param slidingPaneLayout  The layout managing sliding behavior of panels.
     */
    public BodyBuilder(Sliding sliding, List<Section> sectionList, SlidingPaneLayout slidingPaneLayout) {
        // The list is kept as given, without a copy.
        this.sliding = sliding;
        this.sectionList = sectionList;
        this.slidingPaneLayout = slidingPaneLayout;
    }

    /**
     * Creates a new `BodyBuilder` without sliding behavior.
     *
     * @param slidingPaneLayout   The layout managing sliding behavior of panels.
     * @param items               The sections to include in the body.
     * @param <T>                 The type of data the `Body` will display.
     * @param <A>                 The type of adapter used, extending `RecyclerView.Adapter` and implementing `DataAdapter`.
     * @return A new `BodyBuilder` instance.
     */
    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> BodyBuilder<T, A> create(SlidingPaneLayout slidingPaneLayout, Section<T, A>... items) {
        // Arrays.asList wraps the varargs array in a fixed-size list: calling with no sections
        // gives an empty list, and adding to or removing from it later throws
        // UnsupportedOperationException.
        return new BodyBuilder<>(Arrays.asList(items), slidingPaneLayout);
    }

    /**
     * Creates a new `BodyBuilder` with custom sliding behavior.
     *
     * @param slidingPaneLayout   The layout managing sliding behavior of panels.
     * @param sliding             Custom sliding behavior for the body.
     * @param items               The sections to include in the body.
     * @param <T>                 The type of data the `Body` will display.
     * @param <A>                 The type of adapter used, extending `RecyclerView.Adapter` and implementing `DataAdapter`.
     * @return A new `BodyBuilder` instance.
     */
    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> BodyBuilder<T, A> create(SlidingPaneLayout slidingPaneLayout, Sliding sliding, Section<T, A>... items) {
        // Sliding comes before the sections because the sections are varargs and must be the last
        // parameter.
        return new BodyBuilder<>(sliding, Arrays.asList(items), slidingPaneLayout);
    }

    /**
     * Builds and returns a configured instance of `Body`.
     *
     * @return A new `Body` instance with the configured attributes.
     */
    public Body<T, A> build() {
        // Passed as sliding, sections, pane layout; sliding is null when the builder was made
        // without it. A new Body is created on each call.
        return new Body<>(sliding, sectionList, slidingPaneLayout);
    }
}
