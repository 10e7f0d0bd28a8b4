/*
 * Orders pButtonSimple objects through cRegionSelector.compareButtons. Arguments of any other type
 * fail the cast with a ClassCastException.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pButtonSimple;

import java.util.Comparator;

public final class ButtonComparator implements Comparator {
    public ButtonComparator() {}

    @Override public final int compare(Object a, Object b) {
        return cRegionSelector.compareButtons((pButtonSimple) a, (pButtonSimple) b);
    }
}
