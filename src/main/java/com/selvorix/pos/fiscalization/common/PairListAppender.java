package com.selvorix.pos.fiscalization.common;

import android.util.Pair;

import java.util.List;

/**
 * Appends one (first, second) pair to a list of string pairs, such as a command's result list.
 */
public final class PairListAppender {

    private PairListAppender() {
    }

    /**
     * A null list throws NullPointerException; null first or second values go into the pair as
     * given.
     */
    public static void append(String first, String second, List<Pair<String, String>> list) {
        list.add(new Pair<String, String>(first, second));
    }
}
