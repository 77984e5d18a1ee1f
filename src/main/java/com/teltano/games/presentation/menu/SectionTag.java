package com.teltano.games.presentation.menu;

/**
 * Names a menu section. SectionFactory puts it as the tag of the section's view, so that
 * ComposerController finds the section again (findViewWithTag) to hide, show or refill it.
 */
public enum SectionTag {
    // Games tab
    SUBSCRIPTION_SECTION,
    GAME_TO_RESUME,
    GAMES_BY_CATEGORY_SECTION,
    FAVORITE_SECTION,
    MOST_PLAYED_SECTION,
    ALL_GAMES_SECTION,
    // Coach tab
    RECOMMENDATION,
    COGNITIVE_FUNCTION,
    HEALTHY_TIPS_SECTION,
    // Stats tab
    NO_PROFILE_SECTION,
    MOOD_SECTION,
    SELECT_MOOD_SECTION,
    STATS_SECTION,
    // Settings tab
    ACCOUNT_DATA,
    ACCOUNT_TROUBLESHOOTING,
    ACCOUNT_CONNEXION
}
