package presentation.main.builders;

import com.teltano.games.legacy.common.utils.IAction;

import presentation.main.components.AppBar;
import presentation.main.components.BadgeAppBar;

/**
 * Builder class to construct and customize `AppBar` instances with optional attributes.
 *
 * This class provides a structured and fluent approach to configure an `AppBar`, allowing the inclusion
 * of an optional `BadgeAppBar`. An `IAction` can also be stored, but it is not passed to the built
 * `AppBar`. The final `AppBar` object can be built using the `build` method.
 */
public class AppBarBuilder {

    /**
     * Instance of `BadgeAppBar` displayed within the `AppBar`.
     */
    private BadgeAppBar badgeAppBar;

    /**
     * Optional action stored by the builder; not used by `build`.
     */
    private IAction action;

    /**
     * Required title of the `AppBar`.
     */
    private final String title;

    /**
     * Constructs a new `AppBarBuilder` with the mandatory title.
     *
     * @param title Title of the `AppBar`
     */
    public AppBarBuilder(String title) {
        // The title is stored as given; a null title is not rejected here and is passed on to the
        // AppBar.
        this.title = title;
        // Stays null unless withBadge is called, so build then creates an AppBar with no badge.
        this.badgeAppBar = null;
    }

    /**
     * Static factory method to create an instance of `AppBarBuilder`.
     *
     * @param title Title of the `AppBar`
     * @return New instance of `AppBarBuilder`
     */
    public static AppBarBuilder create(String title) {
        return new AppBarBuilder(title);
    }

    /**
     * Adds a `BadgeAppBar` to the `AppBar`.
     *
     * @param badge Instance of `BadgeAppBar` to display
     * @return Current instance of `AppBarBuilder` for method chaining
     */
    public AppBarBuilder withBadge(BadgeAppBar badge) {
        // A later call replaces the earlier badge; passing null removes it again.
        this.badgeAppBar = badge;
        return this;
    }

    /**
     * Stores an `IAction` in the builder.
     *
     * @param action Action to store
     * @return Current instance of `AppBarBuilder` for method chaining
     */
    public AppBarBuilder withAction(IAction action) {
        this.action = action;
        return this;
    }

    /**
     * Builds and returns the configured `AppBar` instance.
     *
     * @return New instance of `AppBar` with the title and badge
     */
    public AppBar build() {
        // Each call creates a new AppBar, so one builder can produce several bars with the same
        // title and badge.
        return new AppBar(this.title, this.badgeAppBar);
    }
}
