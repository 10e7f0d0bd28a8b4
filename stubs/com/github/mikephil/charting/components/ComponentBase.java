// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched on and off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
