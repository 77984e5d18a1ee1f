/*
 * Models one memory card as a small state machine: a card starts RECTO, flip toggles it between
 * RECTO and VERSO, and setGone retires it. Once a card is GONE, flip, setOnVerso and setOnRecto
 * leave both its status and nbFlips unchanged. The back image is chosen from static state shared
 * by the whole class, so setting the orientation changes the back shown for every card at once.
 */
package com.teltano.games.legacy.games.memory;

import com.teltano.games.R;

public class Card {
    private int imageId;
    private String image;
    private int cardId;

    private Status status;
    private int nbFlips;
    private static int backImagePortrait = R.drawable.memory_back;
    private static int backImageLandscape = R.drawable.memory_back2;
    /**
     * Shared by all cards and PORTRAIT until one of the static setters runs.
     */
    private static Orientation orientation = Orientation.PORTRAIT;

    public Card(String image, int imageId, int cardId) {
        this.image = image;
        this.imageId = imageId;
        this.cardId = cardId;
        this.status = Status.RECTO;
        this.nbFlips = 0;
    }

    public static int getImageBack() {
        if (orientation == Orientation.LANDSCAPE) {
            return backImageLandscape;
        } else {
            return backImagePortrait;
        }
    }

    /**
     * GONE matches no case, so a retired card keeps its status and its nbFlips is not incremented.
     */
    public void flip() {
        switch (status) {
            case RECTO:
                status = Status.VERSO;
                nbFlips++;
                break;
            case VERSO:
                status = Status.RECTO;
                nbFlips++;
                break;
        }
    }

    /**
     * Unlike flip, this increments nbFlips even when the card is already VERSO, so the count
     * follows calls rather than real changes.
     */
    public void setOnVerso() {
        if (status != Status.GONE) {
            status = Status.VERSO;
            nbFlips++;
        }
    }

    public void setOnRecto() {
        if (status != Status.GONE) {
            status = Status.RECTO;
            nbFlips++;
        }
    }

    /**
     * No method here moves a card out of GONE, and this transition does not add to nbFlips.
     */
    public void setGone() {
        status = Status.GONE;
    }

    public final String getImage() {
        return image;
    }

    public int getImageId() {
        return imageId;
    }

    public int getCardId() {
        return cardId;
    }

    public boolean isOnRecto() {
        return (status == Status.RECTO);
    }

    public boolean isOnVerso() {
        return (status == Status.VERSO);
    }

    public Status getStatus() {
        return status;
    }

    public int getNbFlips() {
        return nbFlips;
    }

    public static void setOrientationLandscape() {
        orientation = Orientation.LANDSCAPE;
    }

    public static void setOrientationPortrait() {
        orientation = Orientation.PORTRAIT;
    }

    public enum Status {
        RECTO,
        VERSO,
        GONE,
    }

    private enum Orientation {
        PORTRAIT,
        LANDSCAPE,
    }

    /**
     * Two cards with equal cardId form a pair; MemoryActivity compares these ids to detect a
     * match.
     */
    public void setCardId(int id) {
        cardId = id;
    }
}
