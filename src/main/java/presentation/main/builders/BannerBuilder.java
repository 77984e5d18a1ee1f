package presentation.main.builders;

import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;

import presentation.main.components.Banner;

/**
 * Builder class for creating instances of `Banner`.
 *
 * This class follows the Builder design pattern, allowing for a fluent API
 * to configure and construct a `Banner` object with customizable properties,
 * such as text, views, and actions.
 */
public class BannerBuilder {

    /**
     * Required integer value representing the coach of the banner.
     */
    private final int coach;

    /**
     * Optional text displayed at the top of the banner.
     */
    private String topText;

    /**
     * Optional text displayed at the bottom of the banner.
     */
    private String bottomText;

    /**
     * Optional custom view added to the banner.
     */
    private View customView;

    /**
     * Optional {@link IAction} executed when interacting with the banner.
     */
    private IAction action;

    /**
     * Constructor for initializing a `BannerBuilder`.
     *
     * @param coach The coach value required for the `Banner`.
     */
    public BannerBuilder(int coach) {
        // The coach value is the only required input and cannot be changed after construction.
        this.coach = coach;
        // The optional parts start as null and reach Banner as null when their setter is never
        // called.
        this.topText = null;
        this.bottomText = null;
        this.customView = null;
        this.action = null;
    }

    /**
     * Static factory method to create a new instance of `BannerBuilder`.
     *
     * @param coach The coach value required for the `Banner`.
     * @return A new `BannerBuilder` instance.
     */
    public static BannerBuilder create(int coach) {
        // Each call gives an independent builder; nothing is shared between builders.
        return new BannerBuilder(coach);
    }

    /**
     * Sets the text to display at the top of the banner.
     *
     * @param topText The text for the top section of the banner.
     * @return The builder instance for chaining.
     */
    public BannerBuilder withTopText(String topText) {
        // Calling a setter again replaces the earlier value; passing null restores the unset
        // state.
        this.topText = topText;
        return this;
    }

    /**
     * Sets the text to display at the bottom of the banner.
     *
     * @param bottomText The text for the bottom section of the banner.
     * @return The builder instance for chaining.
     */
    public BannerBuilder withBottomText(String bottomText) {
        this.bottomText = bottomText;
        return this;
    }

    /**
     * Sets a custom view to add to the banner.
     *
     * @param customView The custom view to display within the banner.
     * @return The builder instance for chaining.
     */
    public BannerBuilder withCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    /**
     * Sets an action to associate with the banner.
     *
     * @param action The {@link IAction} to execute when the banner is interacted with.
     * @return The builder instance for chaining.
     */
    public BannerBuilder withAction(IAction action) {
        this.action = action;
        return this;
    }

    /**
     * Builds and returns the configured `Banner` instance.
     *
     * @return A new `Banner` instance with the specified configuration.
     */
    public Banner build() {
        // Arguments go in the order coach, top text, bottom text, custom view, action; the two
        // strings share a type, so swapping them still compiles. A new Banner is created on each
        // call.
        return new Banner(coach, topText, bottomText, customView, action);
    }
}
