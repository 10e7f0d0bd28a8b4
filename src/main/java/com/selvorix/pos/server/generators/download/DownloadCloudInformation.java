/*
 * Pulls the cloud account information from the server and applies it to process-wide state instead
 * of the database. applyCloudInfo sets the login flag, email, company, store and token in
 * cCloudCommon and stores three server addresses as license properties. processData runs it for a
 * full download; processTracker refetches the whole record for an Insert or Edit change and
 * ignores Delete. Every path reports true through the callback except a failed server request,
 * which reports false.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCloudInformation;
import com.selvorix.pos.commons.syncro.structs.CloudInfo;

public class DownloadCloudInformation extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_CLOUD_INFORMATION";

    public static void processTracker (final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            // Traigo el valor del servidor
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // The request takes no code, so the tracker's code is not used; any Insert or
                    // Edit refreshes the whole cloud record.
                    new RestfulServerGetCloudInformation()
                            .setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                                    if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                        // Parseo el resultado
                                        CloudInfo element = (CloudInfo)returnValue;
                                        // Actualizo con el nuevo
                                        switch (tracker.getKindValue()) {
                                            case Insert:
                                            case Edit:
                                                if (element != null) {
                                                    // A null callback is passed because completion is
                                                    // reported once below; passing the tracker's
                                                    // callback here would complete it twice.
                                                    applyCloudInfo(element, null);
                                                }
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
                // There is no local copy to remove, so a delete only completes the callback.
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

    /**
     * Same behaviour as applyCloudInfo.
     */
    public static void applyInfo (CloudInfo info, IProcessDataCallback callback) {
        applyCloudInfo(info, callback);
    }

    /**
     * The login flag follows the email check: when pBasics.isNotNullAndEmpty accepts values.email
     * the session is marked logged in, otherwise logged out, and the email is stored in both
     * cases. values itself must not be null, since its fields are read directly.
     */
    public static void applyCloudInfo (CloudInfo values, IProcessDataCallback callback) {
        if (pBasics.isNotNullAndEmpty(values.email)) {
        cCloudCommon.setIsLogged(true);
            cCloudCommon.setLoginEmail(values.email);
        } else {
            cCloudCommon.setIsLogged(false);
            cCloudCommon.setLoginEmail(values.email);
        }
        // Company, store, token and setup-link flag are copied straight from values with no
        // checks.
        cCloudCommon.setSelectedCompany(values.company);
        cCloudCommon.setSelectedStore(values.store);
        cCloudCommon.setLoginToken(values.loginToken);
        cCloudCommon.setSetupLinkEstablishedOnServer(values.setupLinkEstablishedOnServer);

        // The three server addresses are stored as license properties under server_login,
        // server_receipts and server_fiscalization.
        fpConfigData.setLicenseProperty("server_login", values.loginServer);
        fpConfigData.setLicenseProperty("server_receipts", values.ticketsServer);
        fpConfigData.setLicenseProperty("server_fiscalization", values.fiscalizationServer);

        // The callback fires only after every value has been written.
        if(callback!=null)
            callback.completed(true);
    }

    /**
     * No table is read or written, so no connection is opened.
     */
    @Override
    public void createDataConnection() {

    }

    @Override
    public void clearAllData() {
        // No uso la DB para guardar nada
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Hacer la llamada al servidor
        new RestfulServerGetCloudInformation()
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            // Parseo el resultado
                            CloudInfo items = (CloudInfo)returnValue;
                            // A null reply changes nothing and still reports true; only a failed
                            // request reports false.
                            if (items != null) {
                                // Aplico los valores llegados
                                applyCloudInfo(items, callback);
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
