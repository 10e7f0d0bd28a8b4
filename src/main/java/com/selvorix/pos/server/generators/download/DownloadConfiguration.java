/*
 * Downloads the server configuration list and copies it into local fpConfigData, except keys kept
 * under local control. applyConfigurations routes each entry: TRKR/LAST sets the last processed
 * tracker, excluded keys are skipped, and a few CLNT keys get derived values. It then defaults
 * BLOQUEO to N and forces several CLNT feature flags to S. processData applies a full download;
 * processTracker refetches the whole list on Insert or Edit and ignores Delete. Callbacks report
 * true unless the server request fails.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetConfiguration;
import com.selvorix.pos.commons.syncro.structs.Configuration;
import com.selvorix.pos.server.sync.ProcessTrackers;

public class DownloadConfiguration extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_CONFIGURATION";

    public static void processTracker (final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            // Traigo el valor del servidor
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // The full configuration list is fetched for any tracked change; the tracker's
                    // code is not sent.
                    new RestfulServerGetConfiguration()
                            .setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                                    if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                        // Parseo el resultado
                                        Configuration[] element = (Configuration[])returnValue;
                                        // Actualizo con el nuevo
                                        switch (tracker.getKindValue()) {
                                            case Insert:
                                            case Edit:
                                                // Null callback here so completion is reported only
                                                // once below.
                                                if (element != null) applyConfigurations(element, null);
                                                break;
                                        }
                                        // Devuelvo el callback
                                        if (callback != null) {
                                            callback.completed(true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.completed(false);
                                        }
                                    }
                                }
                                @Override
                                public void onStep(String newStep) {

                                }
                            })
                            .run();
                    break;
                // Local settings are not removed when the server deletes one; the callback just
                // completes.
                case Delete:
                    // Nada que hacer, solo proceso callbacks
                    if (callback != null) {
                        callback.completed(true);
                    }
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void clearAllData() {
        // No hay nada que borrar, solo actualizo lo que controlo
    }

    /**
     * Same behaviour as applyConfigurations.
     */
    public static void applyAll (Configuration[] items, IProcessDataCallback callback) {
        applyConfigurations(items, callback);
    }

    /**
     * Entries are applied in array order, and the ARTICULOCOMENSALES handling depends on that
     * order. items must not be null, since the loop iterates it directly.
     */
    public static void applyConfigurations (Configuration[] items, IProcessDataCallback callback) {
        // Set by a CLNT ARTICULOCOMENSALES entry and read by any later ARTICULOCOMENSALESC entry.
        boolean isArticuloComensalOverriden = false;
        for (Configuration i : items) {
            if ("TRKR".equals(i.configClass) && "LAST".equals(i.code)) {
                // The value must be a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise.
                ProcessTrackers.setLastProcessedTracker(Integer.parseInt(i.value));
            } else {
                // Entries of class CAJA are never copied, and the listed codes are skipped in any
                // class, so these settings keep their local values; BLOQUEO and the two
                // ARTICULOCOMENSALES keys are then handled below.
                if (!"CAJA".equals(i.configClass)
                        && !"COMENSALESSINO".equals(i.code)
                        && !"USUARIOSINO".equals(i.code)
                        && !"FORZARMESASINO".equals(i.code)
                        && !"BLOQUEO".equals(i.code)
                        && !"TARIFAPORDEFECTO".equals(i.code)
                        && !"ZONAPORDEFECTO".equals(i.code)
                        && !"ARTICULOCOMENSALES".equals(i.code)
                        && !"ARTICULOCOMENSALESC".equals(i.code)
                        && !"NUMCOCINAPRTICKET".equals(i.code)
                        && !"CODBARRIMPORTE".equals(i.code)
                        && !"KITCHEN_ONLY_TENDERED".equals(i.code)
                        && !"CODBARRCODIGO".equals(i.code)
                        && !"AUTOPARK".equals(i.code)
                        && !"TIPOCOBRORAPIDO".equals(i.code))
                    fpConfigData.setConfig(i.configClass, i.code, i.value);

                // CLNT/ZONASSINO is also mirrored into ZONASPUESTOSSINO.
                if ("CLNT".equals(i.configClass) && "ZONASSINO".equals(i.code))
                    fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", i.value);

                // ARTICULOCOMENSALES works as a switch: S leaves the stored value alone, anything
                // else clears it. The value stored under it comes from ARTICULOCOMENSALESC.
                if ("CLNT".equals(i.configClass) && "ARTICULOCOMENSALES".equals(i.code))
                    if (pBasics.isEquals("S", i.value)) {
                        isArticuloComensalOverriden=false;
                    }
                    else {
                        fpConfigData.setConfig("CLNT", "ARTICULOCOMENSALES", "");
                        isArticuloComensalOverriden=true;
                    }
                // [ARTICULOCOMENSALES=S, ARTICULOCOMENSALESC=123] stores 123;
                // [ARTICULOCOMENSALES=N, ARTICULOCOMENSALESC=123] stores an empty value. Reversed
                // order gives the same result: the C entry writes 123, then N clears it.
                if ("CLNT".equals(i.configClass) && "ARTICULOCOMENSALESC".equals(i.code)) {
                    if (!isArticuloComensalOverriden)
                        fpConfigData.setConfig("CLNT", "ARTICULOCOMENSALES", i.value);
                    else
                        fpConfigData.setConfig("CLNT", "ARTICULOCOMENSALES", "");
                }
            }
        }

        // Si no viene el BLOQUEO, por defecto no hay bloqueo
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "BLOQUEO")))
            fpConfigData.setConfig("CLNT", "BLOQUEO", "N");

        //diferenciaciones
        fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "S");
        //clasificaciones
        fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "S");
        //modificadores
        fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
        //packs
        fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
        //grupos de produccion
        fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
        //asistente finalizado
        fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");

        // Before this, BLOQUEO is set to N only when no value is stored, since the loop never
        // writes it, and six CLNT flags are forced to S. This includes CLASIFICACIONESSINO, so
        // whichever of this method and DownloadClassifications.insertFrom runs last decides that
        // flag.
        if(callback!=null)
            callback.completed(true);
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Hacer la llamada al servidor
        new RestfulServerGetConfiguration()
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            // Parseo el resultado
                            Configuration[] items = (Configuration[])returnValue;
                            // A null list changes nothing, so the BLOQUEO default and the forced
                            // flags are not applied either; only a failed request reports false.
                            if (items != null) {
                                // Aplico los valores
                                applyConfigurations(items, callback);
                            } else {
                                // No actualizo nada
                                if (callback != null) {
                                    callback.completed(true);
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.completed(false);
                            }
                        }
                    }

                    @Override
                    public void onStep(String newStep) {

                    }
                })
                .run();
    }

}
