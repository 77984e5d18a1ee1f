/*
 * Maps each mood score from 1 (TERRIBLE) to 6 (AWESOME) to a label string, an icon and a color
 * resource. ComposerUtils.getMood picks the entry whose id equals a result's score.
 */
package utils;

import com.teltano.stimart.papy.R;

public enum MoodEnum {
    AWESOME(6, R.string.mood_0, R.drawable.mood_awesome, com.teltano.games.R.color.mood_color1),
    GOOD(5, R.string.mood_1, R.drawable.mood_good, com.teltano.games.R.color.mood_color2),
    OK(4, R.string.mood_2, R.drawable.mood_ok, com.teltano.games.R.color.mood_color3),
    BORED(3, R.string.mood_3, R.drawable.mood_bored, com.teltano.games.R.color.mood_color4),
    BAD(2, R.string.mood_4, R.drawable.mood_bad, com.teltano.games.R.color.mood_color5),
    TERRIBLE(1, R.string.mood_5, R.drawable.mood_terrible, com.teltano.games.R.color.mood_color6);

    private final int mood;
    private final int drawable;
    private final int id;
    private final int color;

    /**
     * The parameter order is id, label, drawable, color, which differs from the field order, so
     * each constant lists its label before its icon.
     */
    MoodEnum(int id, int mood, int drawable, int color) {
        this.id = id;
        this.mood = mood;
        this.drawable = drawable;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getMood() {
        return mood;
    }

    public int getId() {
        return id;
    }

    public int getDrawable() {
        return drawable;
    }
}
