package utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class StringUtils {
    /**
     * Returns the two parts joined with textPart2 in bold, or textPart1 alone when textPart2 is
     * null or empty.
     */
    public static CharSequence makeBold(String textPart1, String textPart2) {
        if (textPart2 == null || textPart2.isEmpty()) {
            return textPart1;
        }

        textPart1 = textPart1 + textPart2;
        SpannableStringBuilder ssb = new SpannableStringBuilder(textPart1);
        int startIndex = textPart1.length() - textPart2.length();
        ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + textPart2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
