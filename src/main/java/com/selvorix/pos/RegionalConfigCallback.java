/*
 * Answers psCommon's regional-configuration queries by asking cCommon.isRegionEnabled about the
 * given key.
 */
package com.selvorix.pos;

import com.selvorix.base.common.psCommon;

public final class RegionalConfigCallback implements psCommon.iRegionalConfigurationCallback {
    public RegionalConfigCallback() {}

    @Override public final boolean isEnabled(String key) {
        return cCommon.isRegionEnabled(key);
    }
}
