package com.teltano.games.presentation.menu;

/**
 * The game of the day shown in the banner of the games tab: its icon, its name and its mnemonic.
 */
public class DailyGame {

    private final int iconOfGame;
    private final String nameOfGame;
    private final String mnemo;

    public DailyGame(int iconOfGame, String nameOfGame, String mnemo) {
        this.iconOfGame = iconOfGame;
        this.nameOfGame = nameOfGame;
        this.mnemo = mnemo;
    }

    /** Drawable resource of the icon; 0 when there is none. */
    public int getIconOfGame() {
        return iconOfGame;
    }

    public String getNameOfGame() {
        return nameOfGame;
    }

    public String getMnemo() {
        return mnemo;
    }
}
