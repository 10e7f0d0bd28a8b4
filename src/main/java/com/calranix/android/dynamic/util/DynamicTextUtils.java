package com.calranix.android.dynamic.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selvorix.base.common.SubstringAppender;

import java.util.Locale;

/**
 * Utility class to help with the text operations.
 */
public class DynamicTextUtils {

    /**
     * Capitalize the given string according to {@link Locale}.
     *
     * @param string The string to be capitalized.
     *
     * @param locale A {@link Locale} for the language.
     *
     * @return The capitalized string.
     */
    public static @Nullable String capitalize(
            @Nullable String string, @Nullable Locale locale) {
        // Null and empty input are returned as is, so the substring calls below always have at
        // least one character.
        if (string == null || TextUtils.isEmpty(string)) {
            return string;
        }

        if (locale != null) {
            return SubstringAppender.appendSubstring(string,
                    1, new StringBuilder(string.substring(0, 1).toUpperCase(locale)));
        } else {
            // A null locale falls back to the device default. Only the first character changes,
            // e.g. "hello" becomes "Hello".
            return string.substring(0, 1).toUpperCase(
                    Locale.getDefault()) + string.substring(1);
        }
    }

    /**
     * Capitalize the given {@link CharSequence} according to {@link Locale}.
     *
     * @param sequence The {@link CharSequence} to capitalize.
     * @param locale A {@link Locale} for the language.
     *
     * @return The capitalized {@link CharSequence}.
     *
     * @see #capitalize(String, Locale)
     */
    public static @Nullable String capitalize(
            @Nullable CharSequence sequence, @Nullable Locale locale) {
        if (sequence == null || TextUtils.isEmpty(sequence)) {
            return sequence == null ? null : String.valueOf(sequence);
        }

        // Delegates so both overloads share the same locale handling.
        return capitalize(sequence.toString(), locale);
    }
}
