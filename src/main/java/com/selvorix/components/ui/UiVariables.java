/*
 * Exposes one eagerly created shared instance through INSTANCE; the class has no fields or
 * methods.
 */
package com.selvorix.components.ui;

import org.jetbrains.annotations.NotNull;

public final class UiVariables {
    @NotNull
    public static final UiVariables INSTANCE;

    public UiVariables() {
    }

    static {
        INSTANCE = new UiVariables();
    }
}
