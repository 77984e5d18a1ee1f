package presentation.menu.models;

/**
 * The subscription card of the games tab: its text and its icon.
 */
public class SubscriptionInfo {

    private final String description;
    private final int icon;

    public SubscriptionInfo(String description, int icon) {
        this.description = description;
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    /** Drawable resource of the icon. */
    public int getIcon() {
        return icon;
    }
}
