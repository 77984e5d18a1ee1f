package presentation.main.builders;

import presentation.main.components.AppBar;
import presentation.main.components.Banner;
import presentation.main.components.Body;
import presentation.main.components.Fragment;

import utils.ViewBuilder;

/**
 * Builder class for creating instances of `Fragment`.
 * This follows the Builder design pattern, allowing for a fluent API to configure and construct a `Fragment`.
 *
 * @param <T> The type of `Fragment` being built.
 */
public class FragmentBuilder<T extends androidx.fragment.app.Fragment> implements ViewBuilder {

    /**
     * The identifier for the `Fragment`.
     */
    private final String id;

    /**
     * Optional `AppBar` for the fragment.
     */
    private AppBar appBar;

    /**
     * Optional header `Banner` for the fragment.
     */
    private Banner banner;

    /**
     * Optional `Body` for the fragment.
     */
    private Body body;

    /**
     * Constructor to initialize the `FragmentBuilder` with an ID.
     *
     * @param id The identifier for the `Fragment`.
     */
    public FragmentBuilder(String id) {
        // Only the id is required; app bar, banner and body stay null until their setters are
        // called and are passed on as null.
        this.id = id;
    }

    /**
     * Sets the `AppBar` for the `Fragment`.
     *
     * @param appBar The `AppBar` to set.
     * @return The builder instance for method chaining.
     */
    public FragmentBuilder<T> withAppBar(AppBar appBar) {
        this.appBar = appBar;
        return this;
    }

    /**
     * Sets the header banner for the `Fragment`.
     *
     * @param header The `Banner` to set.
     * @return The builder instance for method chaining.
     */
    public FragmentBuilder<T> withHeader(Banner header) {
        this.banner = header;
        return this;
    }

    /**
     * Sets the body for the `Fragment`.
     *
     * @param body The `Body` to set.
     * @return The builder instance for method chaining.
     */
    public FragmentBuilder<T> withBody(Body body) {
        this.body = body;
        return this;
    }

    /**
     * Overrides the build declared by ViewBuilder, so callers holding only a ViewBuilder reach
     * this method.
     */
    @Override
    public Fragment<T> build() {
        return new Fragment<>(this.id, this.appBar, this.banner, this.body);
    }
}
