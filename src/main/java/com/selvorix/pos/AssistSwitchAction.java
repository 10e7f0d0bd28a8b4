/*
 * Switch action for aDevicesSimple that only calls pAssist.touch on each switch.
 */
package com.selvorix.pos;

import com.selvorix.pos.assist.aDevicesSimple;

public final class AssistSwitchAction implements aDevicesSimple.OnSwitchAction {
    public AssistSwitchAction() {}

    @Override
    public final void onSwitch() {
        pAssist.touch();
    }
}
