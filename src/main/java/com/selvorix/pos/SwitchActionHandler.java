/*
 * Switch-action listener whose onSwitch only calls pConfigurationLauncher.doNothingTwo, passing
 * nothing and returning nothing.
 */
package com.selvorix.pos;

import com.selvorix.pos.assist.aDevicesSimple;

public final class SwitchActionHandler implements aDevicesSimple.OnSwitchAction {
    public SwitchActionHandler() {
    }

    @Override
    public final void onSwitch() {
        pConfigurationLauncher.doNothingTwo();
    }
}
