package com.jalbevo.uspdhub.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a phone field in the US form ddd-ddd-dddd: only digits are taken, at most ten, and a dash
 * goes in front of the 4th and the 7th digit, so a complete number is 12 characters long.
 */
public class PhoneNumberInputFilter implements InputFilter {

    private static final int MAX_DIGITS = 10;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text outside the edited range: the part before dstart and the part after dend. The
        // result of the edit is prefix + inserted + suffix.
        String prefix = dest.subSequence(0, dstart).toString();
        String suffix = dest.subSequence(dend, dest.length()).toString();
        String inserted = source.subSequence(start, end).toString();

        String formatted = format(prefix + inserted + suffix);
        // The filter can only replace the edited range, so the formatted text must keep the text
        // around it. Typing or pasting at the end, replacing everything and setText always do.
        if (formatted.length() >= prefix.length() + suffix.length()
                && formatted.startsWith(prefix) && formatted.endsWith(suffix)) {
            // Only the middle is returned, because it replaces the edited range. For example,
            // typing "4" after "123" formats to "123-4", and "-4" is returned.
            return formatted.substring(prefix.length(), formatted.length() - suffix.length());
        }
        // Other deletions are kept as they are; "123-4" minus the 4 leaves "123-".
        if (inserted.length() == 0) {
            return null;
        }
        // An insertion in the middle that would move the dashes keeps only its digits, within the
        // ten-digit limit.
        String digits = digitsOf(inserted, MAX_DIGITS);
        // Counts the digits already around the edit. With nine digits present, room is 1, so a
        // pasted "55" keeps only "5".
        int room = MAX_DIGITS - digitsOf(prefix + suffix, MAX_DIGITS).length();
        return digits.substring(0, Math.max(0, Math.min(room, digits.length())));
    }

    private static String digitsOf(String text, int max) {
        StringBuilder digits = new StringBuilder();
        // Stops at max, so "12345678901" yields only its first ten digits.
        for (int i = 0; i < text.length() && digits.length() < max; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * "1234567890" gives "123-456-7890", "1234" gives "123-4"; every other character is dropped.
     */
    static String format(String text) {
        String digits = digitsOf(text, MAX_DIGITS);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 6) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }
}
