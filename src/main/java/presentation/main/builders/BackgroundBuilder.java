package presentation.main.builders;

import com.teltano.games.presentation.menu.Background;

/**
 * Builder class for creating and configuring a {@link Background} object.
 *
 * This class allows for the step-by-step configuration of a {@link Background} instance
 * by setting its properties such as top, bottom, left, and right radius, as well as
 * the background color. The {@link #build()} method constructs and returns the final
 * {@link Background} instance.
 */
public class BackgroundBuilder {

    /**
     * The radius applied to the top of the background.
     */
    private int topRadius;

    /**
     * The radius applied to the bottom of the background.
     */
    private int bottomRadius;

    /**
     * The radius applied to the left of the background.
     */
    private int leftRadius;

    /**
     * The radius applied to the right of the background.
     */
    private int rightRadius;

    /**
     * The color of the background.
     */
    private int backgroundColor;

    /**
     * Constructs a new {@link BackgroundBuilder} with the specified properties.
     *
     * @param topRadius Radius for the top of the background.
     * @param bottomRadius Radius for the bottom of the background.
     * @param leftRadius Radius for the left of the background.
     * @param rightRadius Radius for the right of the background.
     * @param backgroundColor Color of the background.
     */
    public BackgroundBuilder(int topRadius, int bottomRadius, int leftRadius, int rightRadius, int backgroundColor) {
        // Every value is fixed here; the builder has no setters, so all Backgrounds it builds
        // share these values.
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.leftRadius = leftRadius;
        this.rightRadius = rightRadius;
        // Stored as given; no range check is made on the color or on negative radii.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Static factory method to create a new {@link BackgroundBuilder} instance.
     *
     * @param topRadius Radius for the top of the background.
     * @param bottomRadius Radius for the bottom of the background.
     * @param leftRadius Radius for the left of the background.
     * @param rightRadius Radius for the right of the background.
     * @param backgroundColor Color of the background.
     * @return A new {@link BackgroundBuilder} instance.
     */
    public static BackgroundBuilder create(int topRadius, int bottomRadius, int leftRadius, int rightRadius, int backgroundColor) {
        // Same argument order as the constructor; all five are ints, so a swapped pair still
        // compiles and only shows up in the drawn shape.
        return new BackgroundBuilder(topRadius, bottomRadius, leftRadius, rightRadius, backgroundColor);
    }

    /**
     * Builds and returns a new {@link Background} instance with the configured properties.
     *
     * @return A new {@link Background} instance.
     */
    public Background build() {
        // Passed in the order top, bottom, left, right, color; a new Background is created on
        // every call.
        return new Background(this.topRadius, this.bottomRadius, this.leftRadius, this.rightRadius, this.backgroundColor);
    }
}
