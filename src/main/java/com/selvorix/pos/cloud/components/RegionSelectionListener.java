/*
 * Reports each pick in a region spinner to the owning cRegionsFiller's callback, passing the
 * picked region's id.
 */
package com.selvorix.pos.cloud.components;

import android.view.View;
import android.widget.AdapterView;

public class RegionSelectionListener implements AdapterView.OnItemSelectedListener {

    public final cRegionsFiller filler;

    public RegionSelectionListener(final cRegionsFiller filler) {
        this.filler = filler;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The adapter set in cRegionsFiller.populateSpinner holds only Region objects, so this
        // cast holds.
        cRegionsFiller.Region region = (cRegionsFiller.Region)parent.getSelectedItem();

        // The callback is read at every selection, so a null callback silences picks.
        if (filler.callback!=null)
            filler.callback.onValueSelected(region.getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
