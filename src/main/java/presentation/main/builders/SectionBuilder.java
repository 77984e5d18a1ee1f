package presentation.main.builders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.SeeAll;
import com.teltano.games.presentation.menu.TextSizeComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder class for constructing a `Section` object with configurable attributes.
 *
 * This class uses the Builder design pattern to allow step-by-step construction
 * of a `Section`. Attributes such as title, subtitle, actions, custom views,
 * and adapters can be configured before building the `Section`.
 *
 * @param <T> The type of data associated with the section.
 * @param <A> The type of adapter used in the section.
 */
public class SectionBuilder<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> {

    /** Title of the section. */
    private CharSequence title;

    /** Optional subtitle of the section. */
    private String subTitle;

    /** Optional bottom text of the section. */
    private String bottomText;

    /** Action to be performed when the section is interacted with. */
    private IAction action;

    /** Tag identifying the section. */
    private SectionTag sectionTag;

    /** Text size composer for managing text sizes in the section. */
    private TextSizeComposer textSizeComposer;

    /** Optional custom view displayed at the left of the section. */
    private View leftView;

    /** Optional custom view displayed at the right of the section. */
    private View rightView;

    /** Adapter for managing the data in the section. */
    private DataAdapter adapter;

    /** List of sub-sections contained within the section. */
    private List<Section> subSections;

    /** Custom data for the section. */
    private List customData;

    /** Top divider custom view. */
    private View topDivider;

    /** Optional SeeAll for showing the entire item list. */
    private SeeAll seeAll;

    /** Boolean to determine if this Section must be hidden. */
    private boolean hideCondition;

    /** Margins of the section; never set by this builder, so they stay 0. */
    private int marginTop, marginBottom, marginLeft, marginRight;

    /** Custom method of the section; not used by this builder. */
    private Object customMethod;
    /** Custom class of the section; not used by this builder. */
    private T customClass;
    /** Custom background of the section; never set by this builder, so it stays 0. */
    private int customBackground;

    /**
     * Constructor to initialize the builder with an adapter.
     *
     * @param adapter The adapter managing the section's data.
     */
    public SectionBuilder(DataAdapter adapter) {
        // With this constructor title, composer, tag and action stay null; only the adapter is
        // set.
        this.adapter = adapter;
        // Every constructor starts sub-sections as an empty list, and withItemData either replaces
        // it with a non-null list or throws, so build never passes null sub-sections.
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with a title.
     *
     * @param title           The title of the section.
     * @param composer        The text size composer for layout adjustments.
     */
    public SectionBuilder(CharSequence title, TextSizeComposer composer) {
        // No adapter is set here, so the section is built with a null adapter; title and composer
        // are kept as given.
        this.title = title;
        this.textSizeComposer = composer;
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with an adapter and an action.
     *
     * @param adapter The adapter managing the section's data.
     * @param action  The action to perform.
     */
    public SectionBuilder(DataAdapter adapter,IAction action) {
        // Title, composer and tag stay null with this constructor.
        this.adapter = adapter;
        this.action = action;
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with a title, composer, and action.
     *
     * @param title    The title of the section.
     * @param composer The text size composer for layout adjustments.
     * @param action   The action to perform when the section is interacted with.
     */
    public SectionBuilder(CharSequence title, TextSizeComposer composer, IAction action) {
        // Adapter and tag stay null with this constructor.
        this.action = action;
        this.title = title;
        this.textSizeComposer = composer;
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with a title, composer, adapter, and action.
     *
     * @param title    The title of the section.
     * @param composer The text size composer for layout adjustments.
     * @param adapter  The adapter managing the section's data.
     * @param action   The action to perform.
     */
    public SectionBuilder(CharSequence title, TextSizeComposer composer, DataAdapter adapter, IAction action) {
        // Only the tag stays null with this constructor.
        this.action = action;
        this.title = title;
        this.textSizeComposer = composer;
        this.subSections = new ArrayList<>();
        this.adapter = adapter;
    }


    /**
     * Constructor to initialize the builder with a title, composer, and adapter.
     *
     * @param title    The title of the section.
     * @param composer The text size composer for layout adjustments.
     * @param adapter  The adapter managing the section's data.
     */
    public SectionBuilder(CharSequence title, TextSizeComposer composer, DataAdapter adapter) {
        // Tag and action stay null with this constructor.
        this.title = title;
        this.textSizeComposer = composer;
        this.subSections = new ArrayList<>();
        this.adapter = adapter;
    }

    /**
     * Constructor to initialize the builder with a section tag, title, composer, adapter, and action.
     *
     * @param tag      The tag identifying the section.
     * @param title    The title of the section.
     * @param composer The text size composer for layout adjustments.
     * @param adapter  The adapter managing the section's data.
     * @param action   The action to perform.
     */
    public SectionBuilder(SectionTag tag, CharSequence title, TextSizeComposer composer, DataAdapter adapter, IAction action) {
        // The only constructor that sets tag, title, composer, adapter and action together.
        this.action = action;
        this.sectionTag = tag;
        this.title = title;
        this.textSizeComposer = composer;
        this.adapter = adapter;
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with a section tag, title, composer, and adapter.
     *
     * @param tag      The tag identifying the section.
     * @param title    The title of the section.
     * @param composer The text size composer for layout adjustments.
     * @param adapter  The adapter managing the section's data.
     */
    public SectionBuilder(SectionTag tag, CharSequence title, TextSizeComposer composer, DataAdapter adapter) {
        // Like the five-argument constructor but without an action, which stays null.
        this.sectionTag = tag;
        this.title = title;
        this.textSizeComposer = composer;
        this.adapter = adapter;
        this.subSections = new ArrayList<>();
    }

    /**
     * Constructor to initialize the builder with a section tag and adapter.
     *
     * @param tag     The tag identifying the section.
     * @param adapter The adapter managing the section's data.
     */
    public SectionBuilder(SectionTag tag, DataAdapter adapter) {
        // Title and composer stay null, so the section carries a tag and adapter with a null
        // title.
        this.sectionTag = tag;
        this.adapter = adapter;
        this.subSections = new ArrayList<>();
    }

    /**
     * Each create mirrors one constructor with the same arguments. T and A are inferred from the
     * call site and are not checked against the raw adapter passed in.
     */
    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(SectionTag sectionTag, CharSequence title, TextSizeComposer composer, DataAdapter adapter, IAction action) {
        return new SectionBuilder<>(sectionTag, title, composer, adapter, action);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(SectionTag sectionTag, CharSequence title, TextSizeComposer composer, DataAdapter adapter) {
        return new SectionBuilder<>(sectionTag, title, composer, adapter);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(SectionTag sectionTag, DataAdapter adapter) {
        return new SectionBuilder<>(sectionTag, adapter);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(CharSequence title, TextSizeComposer composer, DataAdapter adapter, IAction action) {
        return new SectionBuilder<>(title, composer, adapter, action);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(CharSequence title, TextSizeComposer composer, IAction action) {
        return new SectionBuilder<>(title, composer, action);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(CharSequence title, TextSizeComposer composer) {
        return new SectionBuilder<>(title, composer);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(DataAdapter adapter) {
        return new SectionBuilder<>(adapter);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(DataAdapter adapter, IAction action) {
        return new SectionBuilder<>(adapter, action);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> SectionBuilder<T, A> create(CharSequence title, TextSizeComposer composer, DataAdapter adapter) {
        return new SectionBuilder<>(title, composer, adapter);
    }

    /**
     * Sets the subtitle for the section.
     *
     * @param subTitle The subtitle to set.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withSubTitle(String subTitle) {
        // Setters can be called in any order, and each replaces the previous value.
        this.subTitle = subTitle;
        return this;
    }

    /**
     * Sets a right-aligned view for the section.
     *
     * @param view The view to display on the right of the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withRightView(View view) {
        // A null view is stored as is, leaving that side without a view.
        this.rightView = view;
        return this;
    }

    /**
     * Sets a left-aligned view for the section.
     *
     * @param view The view to display on the left of the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withLeftView(View view) {
        this.leftView = view;
        return this;
    }

    /**
     * Sets the bottom text for the section.
     *
     * @param bottomText The bottom text to set.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withBottomText(String bottomText) {
        this.bottomText = bottomText;
        return this;
    }

    /**
     * Sets whether the section must be hidden.
     *
     * @param hide True to hide the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> hide(boolean hide) {
        // Only the flag is stored; it is passed to Section as its last argument, and nothing here
        // removes the section.
        this.hideCondition = hide;
        return this;
    }

    /**
     * Sets the sub-sections of the section.
     *
     * @param items The sub-sections to associate with the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withItemData(Section<T, A>... items) {
        // Replaces the sub-sections with a fixed-size list backed by the varargs array: no
        // arguments give an empty list, adding to it later throws UnsupportedOperationException,
        // and an explicit null array throws NullPointerException.
        this.subSections = Arrays.asList(items);
        return this;
    }

    /**
     * Sets a top divider custom view for the section.
     *
     * @param view The top divider custom view to set.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T,A> withTopDivider(View view) {
        this.topDivider = view;
        return this;
    }

    /**
     * Adds custom data to the section.
     *
     * @param customData The custom data to associate with the section.
     * @param action The action to perform when the section is interacted with.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withCustomData(List customData,IAction action) {
        // Overwrites any action given to the constructor or create, so the last one set wins.
        this.customData = customData;
        this.action = action;
        return this;
    }

    /**
     * Adds custom data to the section.
     *
     * @param customData The custom data to associate with the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withCustomData(List customData) {
        // Leaves the action unchanged, unlike the two-argument form.
        this.customData = customData;
        return this;
    }

    /**
     * Adds a SeeAll to display the entire item list.
     *
     * @param seeAll The SeeAll to add to the section.
     * @return The current builder instance for method chaining.
     */
    public SectionBuilder<T, A> withSeeAll(SeeAll seeAll) {
        // Stays null unless set here.
        this.seeAll = seeAll;
        return this;
    }

    /**
     * Builds the `Section` object with the configured attributes.
     *
     * @return The constructed `Section` instance.
     */
    public Section<T, A> build() {

        // Positional order must match the Section constructor: tag first, hide flag last, and
        // margins as left, top, right, bottom, unlike their declared order. Fields no setter
        // touched reach Section as null.
        return new Section<T, A>(
                this.sectionTag,
                this.title,
                this.textSizeComposer,
                this.subTitle,
                this.leftView,
                this.rightView,
                this.bottomText,
                this.subSections,
                this.action,
                this.topDivider,
                this.adapter,
                this.customData,
                this.seeAll, customBackground, marginLeft, marginTop, marginRight, marginBottom, hideCondition);
    }
}
