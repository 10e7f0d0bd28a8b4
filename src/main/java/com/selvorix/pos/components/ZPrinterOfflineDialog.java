/*
 * Shows a non-modal question box with the master-language title and PRINTER_OFFLINE text. It
 * attaches a ZPrinterOfflineListener, which reads the data and calendar kept here and retries
 * PrintZ when the user agrees.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.structs.ZData;

import java.util.Calendar;

public class ZPrinterOfflineDialog implements Runnable {
    public final ZData data;
    public final Calendar calendar;

    public ZPrinterOfflineDialog(ZData data, Calendar calendar) {
        this.data = data;
        this.calendar = calendar;
    }

    @Override
    public void run() {
        inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.INSTANCE.getContext());
        msg.setKind(pEnum.MessageKind.Question);
        // The listener holds this object, so a retry uses exactly the data and calendar given to
        // the constructor.
        msg.setOnDialogResult(new ZPrinterOfflineListener(this));
        msg.RunNoModal();
    }

}
