package presentation.main.builders;

import com.teltano.games.legacy.common.utils.IAction;

import presentation.main.components.BadgeAppBar;

/**
 * Builder class for constructing a `BadgeAppBar` instance.
 *
 * This class provides a fluent API for creating and configuring a `BadgeAppBar`
 * with optional attributes such as an associated action.
 *
 * @param <T> Type of the data associated with the `BadgeAppBar`.
 */
public class BadgeAppBarBuilder<T> {

    /**
     * Optional action associated with the `BadgeAppBar`.
     */
    private IAction action;

    /**
     * Constructor for initializing a `BadgeAppBarBuilder`.
     */
    public BadgeAppBarBuilder() {
        // Without withAction the badge is built with a null action.
        this.action = null;
    }

    /**
     * Creates a new instance of `BadgeAppBarBuilder`.
     *
     * @param <T> The type of data associated with the `BadgeAppBar`.
     * @return A new `BadgeAppBarBuilder` instance.
     */
    public static <T> BadgeAppBarBuilder<T> create() {
        // T is inferred from the call site; the builder itself holds no value of type T.
        return new BadgeAppBarBuilder<>();
    }

    /**
     * Sets an action to be associated with the `BadgeAppBar`.
     *
     * @param action The {@link IAction} to associate with the `BadgeAppBar`.
     * @return The current `BadgeAppBarBuilder` instance for method chaining.
     */
    public BadgeAppBarBuilder<T> withAction(IAction action) {
        // A later call replaces the earlier action; null clears it.
        this.action = action;
        return this;
    }

    /**
     * Builds and returns a configured `BadgeAppBar` instance.
     *
     * @return The constructed `BadgeAppBar` with the provided attributes.
     */
    public BadgeAppBar<T> build() {
        // A new BadgeAppBar is created on each call.
        return new BadgeAppBar<>(this.action);
    }
}
