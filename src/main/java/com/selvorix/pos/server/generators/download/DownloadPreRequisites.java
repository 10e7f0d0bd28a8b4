/*
 * Runs the prerequisite checks for a download as a chain of asynchronous calls, where each step
 * starts the next one from inside its own completion callback. processData starts the chain, and
 * only checkCoreEdition can report completed(true). If the server-version request fails, or
 * returns no data, completed(false) is reported without any message. If the license, version or
 * core-edition check fails, an error message is shown first, and completed(false) is sent from
 * that message's callback. Every step accepts a null callback and then simply drops the result.
 * clearAllData and createDataConnection are empty because this step stores no rows.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetVersion;
import com.selvorix.pos.commons.syncro.syCli;
import com.selvorix.pos.commons.syncro.syVersion;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class DownloadPreRequisites extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_LANGUAGES";

    // Checks run in sequence: server version reachable, CLI license, version match, core edition
    public final void checkServerVersion(final IProcessDataCallback callback) {
        RestfulServerGetVersion rt=new RestfulServerGetVersion();
        rt.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object data, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                // The request has to succeed and also return a non-null result before the chain
                // moves on. A successful request with no data counts as a failure here.
                if (resultStatus== cRestfulBase.RequestResultStatus.Successful) {
                    if (resultData!=null) {
                        checkCliLicense(callback);
                    } else if (callback!=null)
                        callback.completed(false);
                } else if (callback!=null)
                    callback.completed(false);
            }

            @Override
            public void onStep(String information) {

            }
        });
        // run starts the request. The result comes back later through onFinished, so this method
        // returns before the outcome is known.
        rt.run();
    }

    public final void checkCliLicense(final IProcessDataCallback callback) {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            syCli.isValidCli(cMainObject.INSTANCE.getCurrentPragma().getPragmaId(), new pUniqueID(psCommon.INSTANCE.getContext()).getHardwareId(), new syCli.ICli() {
                @Override
                public void completed(boolean success) {
                    if (success)
                        checkVersionMatched(callback);
                    else {
                        // The failure result is delivered only from the message callback, not
                        // right away. The caller therefore hears of the failure only when that
                        // callback fires.
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CLI_NOT_LICENSED), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (callback!=null)
                                    callback.completed(false);
                            }
                        });
                    }
                }
            });
        } else
            checkVersionMatched(callback);
    }

    public final void checkVersionMatched(final IProcessDataCallback callback) {
        // A match moves on to the core-edition check. A mismatch ends the chain with an
        // incompatible-version message.
        syVersion.areVersionsMatched(new syVersion.IAreVersionsMatched() {
            @Override
            public void completed(boolean success) {
                if (success)
                    checkCoreEdition(callback);
                else {
                    pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Version_servidor_incompatible), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            if (callback!=null)
                                callback.completed(false);
                        }
                    });
                }
            }
        });
    }

    public final void checkCoreEdition(final IProcessDataCallback callback) {
        // The server's edition must agree with the local license. A core license needs a core
        // server whose upgrade flags match. A non-core license needs a server that is not core.
        if (cLicenseManager.isLicenseCore()) {
            syVersion.isCore(null, new syVersion.IIsCore() {
                @Override
                public void completed(boolean success) {
                    if (success) {
                        syVersion.getCoreProperties(null, new syVersion.IGetCoreProperties() {
                            @Override
                            public void completed(String coreProperties) {
                                // All three upgrade flags must be equal between the local license
                                // and the server's core properties, whether true or false. For
                                // example, local database upgrade true with server false shows the
                                // mismatch message and reports false. All three false on both
                                // sides passes.
                                if ((cLicenseManager.isCoreDatabaseUpgrade() == syVersion.isCoreDatabaseUpgrade(coreProperties)) && (cLicenseManager.isCoreAdvancedUpgrade() == syVersion.isCoreAdvancesUpgrade(coreProperties)) && (cLicenseManager.isCoreStocksUpgrade() == syVersion.isCoreStocksUpgrade(coreProperties))) {
                                    if (callback != null)
                                        callback.completed(true);
                                } else {
                                    pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVER_CORE_PROPERTIES_MISMATCH), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            if (callback != null)
                                                callback.completed(false);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVER_NO_CORE), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        });
                    }
                }
            });
        } else {
            // A non-core license connected to a core server is rejected. A non-core server passes
            // without any property comparison.
            syVersion.isCore(null, new syVersion.IIsCore() {
                @Override
                public void completed(boolean success) {
                    if (success) {
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVER_IS_CORE), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        });
                    } else {
                        if (callback != null)
                            callback.completed(true);
                    }
                }
            });
        }
    }

    @Override
    public void clearAllData() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // This is the entry point. The first check runs here, and the final result reaches
        // callback through whichever step ends the chain.
        checkServerVersion(callback);
    }
}
