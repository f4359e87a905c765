package com.jalbevo.uspdhub.utils;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Form checks for the contact and custom-message screens.
 */
public class Validation {

    /**
     * Same pattern as the email check on the phone-number screen.
     */
    private static final String EMAIL_REGEX =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private static final String EMAIL_MSG = "invalid email";

    public static boolean isValidEmail(String email) {
        return email != null && Pattern.matches(EMAIL_REGEX, email.trim());
    }

    /**
     * True when the name holds anything other than letters, digits and spaces, so "First Last"
     * passes and "First@Last" does not.
     */
    public static boolean containsNonAlphaNumeric(String name) {
        // A null name counts as holding nothing but letters, digits and spaces.
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only the plain space is let through: tabs, '-', '_' and '.' all count.
            // Character.isLetterOrDigit also accepts non-ASCII letters such as 'é'.
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the trimmed text of the field. The previous error is cleared first; an empty field
     * fails only when required, and a text that is not an email address sets the field's error.
     */
    public static boolean isEmailAddress(EditText editText, boolean required) {
        // Trimmed first, so a field with only spaces is treated as empty, and spaces around an
        // address do not fail it.
        String text = editText.getText().toString().trim();
        // Cleared before the empty check, so an error from earlier input does not stay on a field
        // that is now empty or valid.
        editText.setError(null);
        if (text.length() == 0) {
            return !required;
        }
        if (!Pattern.matches(EMAIL_REGEX, text)) {
            editText.setError(EMAIL_MSG);
            return false;
        }
        return true;
    }
}
