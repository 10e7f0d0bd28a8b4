/*
 * Handles a fiscalization status reported to cPrintParser.OnFiscalizeStatus. OK or WARNING makes
 * the bound vista create a new documento of documentClass; any other status shows a not-connected
 * alert. Either result runs on the Android main thread: inline when the caller is already on the
 * main looper, otherwise posted through a Handler on the main looper. When the alert is dismissed,
 * the vista's documento and new-documento listeners, where set, are each called with null.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusListener implements cPrintParser.OnFiscalizeStatus {
    public final cDocumentoVista vista;
    public final String documentClass;

    public FiscalStatusListener(final cDocumentoVista _vista, final String _documentClass) {
        vista = _vista;
        documentClass = _documentClass;
    }

    private void notifyListenersAfterMessage() {
        if (vista.documentoListener != null) vista.documentoListener.onDocumentoReaded(null);
        if (vista.internalNewDocumentoListener != null) vista.internalNewDocumentoListener.onNewDocumentoCreated(null);
    }

    private void notifyListenersDone() {
        if (vista.documentoListener != null) vista.documentoListener.onDocumentoReaded(null);
        if (vista.internalNewDocumentoListener != null) vista.internalNewDocumentoListener.onNewDocumentoCreated(null);
    }

    /**
     * Off-main-thread version of the alert; it is posted to the main looper and ends in
     * notifyListenersDone.
     */
    private void showDisconnectedMessage() {
        pMessage.ShowMessage(vista.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert,
                () -> notifyListenersDone());
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // OK and WARNING both count as success; every other status takes the alert path.
        if ((status == Transmission.Status.OK) || ((status == Transmission.Status.WARNING))) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                vista.CreateNewDocumento_Internal(documentClass);
            } else {
                new Handler(Looper.getMainLooper()).post(new CreateDocumentoRunnable(this));
            }
        } else {
            // Before the alert, the vista's cMV, when present, is set to page "*".
            if (vista.cMV != null)
                vista.cMV.setPage("*");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(vista.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert,
                        () -> notifyListenersAfterMessage());
            } else {
                new Handler(Looper.getMainLooper()).post(() -> showDisconnectedMessage());
            }
        }
    }
}
