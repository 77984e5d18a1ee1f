package utils;

/**
 * What a synchronisation brings up to date: the user's data or the games' resources. The type is
 * the value type given to SynchronizationLauncher.
 */
public enum SyncType {
    DATA("data"),
    RESOURCES("resources");

    private final String type;

    SyncType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
