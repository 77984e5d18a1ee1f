package com.teltano.games.legacy.common.models;

/**
 * One row of a score list: the date ("d MMM"), the player (name and icon, null when the list
 * shows one person only), the points, the duration in milliseconds and the level.
 */
public class ResultElement {

    private final String date;
    private final String personName;
    private final String iconResName;
    private final int nbPoints;
    private final int duration;
    private final int level;

    public ResultElement(String date, String personName, String iconResName, int nbPoints, int duration, int level) {
        this.date = date;
        this.personName = personName;
        this.iconResName = iconResName;
        this.nbPoints = nbPoints;
        this.duration = duration;
        this.level = level;
    }

    public String getDate() {
        return date;
    }

    public String getPersonName() {
        return personName;
    }

    public String getIconResName() {
        return iconResName;
    }

    public int getNbPoints() {
        return nbPoints;
    }

    public int getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }
}
