package com.selvorix.pos.components;

import com.selvorix.base.common.pBatteryStatus;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;

import java.util.Date;

public class cCheckBattery {
    public static Date lastBatteryCheck = null;

    public static void Run(iCheckBatteryCallback callback) {
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_market:
            case selvorix_cashr_market:
            case selvorix_cli_market:
                if (psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia) {
                    Date now = new Date();
                    // The value is in milliseconds: 60 * 1000 * 15 = 900000 ms, which is 15
                    // minutes.
                    long minutesFromLastBatt = 0;
                    if (lastBatteryCheck == null) {
                        // On the first call the elapsed time is set to exactly the threshold, so
                        // the check below passes and the battery is read at once.
                        minutesFromLastBatt = 60 * 1000 * 15;
                        lastBatteryCheck = new Date();
                    } else {
                        minutesFromLastBatt = now.getTime() - lastBatteryCheck.getTime();
                    }
                    if (minutesFromLastBatt >= (60 * 1000 * 15)) {
                        lastBatteryCheck = new Date();
                        int batteryValue = pBatteryStatus.GetBatteryLevesIfUnplugged(psCommon.INSTANCE.getContext());
                        // At 20 or below (for example 15), the alert text is formatted with the
                        // level and finished is deferred to the message callback. Above 20,
                        // finished is called directly.
                        if (batteryValue <= 20) {
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.format(cCore.INSTANCE.getMasterLanguageString("LOW_BATTERY"), batteryValue), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (callback != null)
                                        callback.finished();
                                }
                            });
                        } else {
                            if (callback != null)
                                callback.finished();
                        }
                    } else {
                        if (callback != null)
                            callback.finished();
                    }
                } else {
                    if (callback != null)
                        callback.finished();
                }
                break;
            default:
                if (callback != null)
                    callback.finished();
                break;
        }
    }

    public interface iCheckBatteryCallback {
        void finished();
    }
}
