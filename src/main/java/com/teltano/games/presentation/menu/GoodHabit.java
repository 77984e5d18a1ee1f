package com.teltano.games.presentation.menu;

/**
 * A good habit (daily tip) of the coach: its category (which names its icon goodhabits_cat_&lt;category&gt;),
 * its title and its message.
 */
public class GoodHabit {

    private final String category;
    private final String title;
    private final String message;

    public GoodHabit(String category, String title, String message) {
        this.category = category;
        this.title = title;
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "GoodHabit{" + category + ", " + title + "}";
    }
}
