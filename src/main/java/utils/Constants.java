/*
 * Holds the string keys for the coach, statistics, games and settings fragments.
 */
package utils;

public class Constants {
    public final static String ID_COACH_FRAGMENT = "coach_fragment";
    public final static String ID_STATS_FRAGMENT = "stats_fragment";
    public final static String ID_GAMES_FRAGMENT = "games_fragment";
    public final static String ID_SETTINGS_FRAGMENT = "settings_fragment";
}
