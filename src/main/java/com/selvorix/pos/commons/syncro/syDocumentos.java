/*
 * Routes document save, lookup, delete and next-number requests to the static cDocument
 * persistence layer, but only when the core connection kind is local, android or windows. Each
 * method first calls cDocument.setConnectionId with the usar_servidor flag, so the cDocument call
 * that follows runs against the connection that flag selects.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.sdDocument;

public class syDocumentos {

    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }

    public static syResult saveDocumento(Boolean usar_servidor, String caja, sdDocument data) {

        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
            case android:
            case windows:
                cDocument.setConnectionId(usar_servidor);
                cDocument.AccionGuardar(caja, data);
                return syResult.syOK;
        }

        // Any other connection kind skips persistence and yields null rather than a syResult.
        return null;
    }

    public static Object getDocumento(Boolean usar_servidor, String numero, Integer tipo) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
            case android:
            case windows:
                cDocument.setConnectionId(usar_servidor);
                return cDocument.getDocumentByCode(numero, tipo);
        }
        return null;
    }

    public static Object deleteDocumento(Boolean usar_servidor, String caja, Integer tipo) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
            case android:
            case windows:
                cDocument.setConnectionId(usar_servidor);
                // The caja argument is passed as the document number to getDocumento, and the
                // fetched record is cast to sdDocument before being discarded.
                sdDocument data = (sdDocument) getDocumento(usar_servidor, caja, tipo);
                cDocument.AccionDescartar(caja, data, true);
                return syResult.syOK;
        }
        // Unlike the other methods, an unmatched connection kind still reports syOK here.
        return syResult.syOK;
    }

    public static String nextDocumento(Boolean usar_servidor, String caja) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
            case android:
            case windows:
                cDocument.setConnectionId(usar_servidor);
                return String.valueOf(cDocument.getNextDocumentNumber(caja));
        }
        return null;
    }

}
