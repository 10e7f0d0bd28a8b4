/*
 * Runs on the main looper after LicensePropertiesThread posts it. It replaces the stored license
 * properties with the properties in the fetched result, syncs them and re-initializes sequence
 * license properties, then passes the result to the acquired listener. thread.result is cast to
 * cLicenseProperties.
 */
package com.selvorix.pos.licensemgr;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicensePropertiesProperty;
import com.selvorix.pos.cSequence;

public class LicensePropertiesApplier implements Runnable {
    final LicensePropertiesThread thread;

    public LicensePropertiesApplier(final LicensePropertiesThread _thread) {
        thread = _thread;
    }

    @Override
    public void run() {
        // Clearing first drops any property absent from the new result; a null properties array
        // leaves the set empty.
        fpConfigData.clearAllLicenseProperties();
        if (((cLicenseProperties) thread.result).properties != null) {
            for (cLicensePropertiesProperty property : ((cLicenseProperties) thread.result).properties)
                fpConfigData.setLicenseProperty(property.property, property.value);
        }
        fpConfigData.syncLicenseProperties();

        // Called after the sync, so it runs against the newly stored values.
        cSequence.initializeLicensesProperties();

        if (thread.callback.requestCallback.acquired != null) thread.callback.requestCallback.acquired.acquiredEvent((cLicenseProperties) thread.result);
    }
}
