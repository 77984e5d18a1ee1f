/*
 * Immutable value holding a mood's color and image resource ids, its text and its creation date;
 * the constructor stores each argument as given and each getter returns it unchanged.
 */
package presentation.menu.models;

import java.util.Date;

public class MoodAttr {

    private final int color;
    private final int image;
    private final String text;
    private final Date creationDate;

    public MoodAttr(int color, int image, String text, Date creationDate) {
        this.color = color;
        this.image = image;
        this.text = text;
        this.creationDate = creationDate;
    }

    //Getter

    public Date getCreationDate() {
        return creationDate;
    }

    public int getColor() {
        return color;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
