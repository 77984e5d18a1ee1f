package utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class StringUtils {
    /**
     * Returns the two parts joined, or textPart1 alone when textPart2 is null or empty.
     */
    public static String makeBold(String textPart1, String textPart2) {
        if (textPart2 == null || textPart2.isEmpty()) {
            return textPart1;
        }

        textPart1 = textPart1 + textPart2;
        SpannableStringBuilder ssb = new SpannableStringBuilder(textPart1);
        int startIndex = textPart1.indexOf(textPart2);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + textPart2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPart1 = ssb.toString();
        return textPart1;
    }
}
