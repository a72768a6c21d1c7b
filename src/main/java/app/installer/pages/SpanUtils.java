package app.installer.pages;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class SpanUtils {
    /**
     * Sets the relative size of the first occurrence of word in text.
     * @param text spannable text
     * @param word word
     * @param size size
     */
    public static void setRelativeSize(Spannable text, String word, float size) {
        // Precondition: word occurs in text, else indexOf returns -1. Only the first match is
        // styled: "cat" in "a cat cat" spans 2 to 5.
        int start = text.toString().indexOf(word);
        text.setSpan(new RelativeSizeSpan(size), start, start + word.length(), 0);
    }

    /**
     * Follows the same first-match rule and precondition as setRelativeSize.
     */
    public static void setBold(Spannable text, String word) {
        int start = text.toString().indexOf(word);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), 0);
    }
}
