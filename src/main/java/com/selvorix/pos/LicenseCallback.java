/*
 * Receives the unique-id lookup result and then tries to acquire a license from the serial, which
 * decides how the splash assistant continues. Success shows an information message, and a locked
 * result removes the license and shows an error box. Any other result continues at once. In all
 * three cases the assistant continues through executeAssistantContinue with the same callback, in
 * the first two only after the user dismisses the message.
 */
package com.selvorix.pos;

import androidx.annotation.Nullable;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.bundles.marketplaces.agora.cAgora;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class LicenseCallback implements cAgora.Companion.IGetUniqueIdCallback {
    public final pSplash splash;
    public final com.selvorix.pos.pSplash.AssistantCallback callback;

    public LicenseCallback(final pSplash splash, final com.selvorix.pos.pSplash.AssistantCallback callback) {
        this.splash = splash;
        this.callback = callback;
    }

    @Override
    public void completed(boolean code, @Nullable String s) {
        psCommon.INSTANCE.isExtendedLog();
        cLicenseManager.acquireLicenseFromSerial(retval -> {
            if (retval == cLicenseManager.LicenseAcquiredResult.Successful) {
                pMessage.ShowMessage(splash,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.SELVORIX_SERIAL_LICENSED),
                        pEnum.MessageKind.Information,
                        new AssistantContinueMessageCallback(LicenseCallback.this, callback));
            } else if (retval == cLicenseManager.LicenseAcquiredResult.Locked) {
                // The license is dropped before the error box is built, and the assistant
                // continues only after that box is dismissed.
                cLicenseManager.unLicense();
                (new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SELVORIX_MAINBOARD_LOCKED), splash, MessageBox.MessageBoxKind.Error, new ContinueDialogListener(LicenseCallback.this, callback))).RunNoModal();
            } else
                splash.executeAssistantContinue(callback);
        });
    }
}
