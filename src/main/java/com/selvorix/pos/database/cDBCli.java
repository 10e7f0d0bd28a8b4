package com.selvorix.pos.database;

import android.app.Dialog;
import android.view.View;

import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.syncro.syCli;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.commons.syncro.syVersion;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class cDBCli {

    /**
     * CoreParametersMismatch means both sides are core but an upgrade flag differs; IsCore means
     * the license is not core yet the server is; Error means the license is core but the server is
     * not.
     */
    public static enum FinishStatus {
        Success, NoCore, CoreParametersMismatch, IsCore, Error
    }

    public static interface CoreValidationCallback {
        void onFinished(FinishStatus pFinishStatus);
    }

    /**
     * running starts true and is changed only by stopListener; callers read it through isRunning.
     */
    public static class CoreValidationListener {
        private Dialog dialog;
        private View view;
        private String name = "CoreListener";
        private boolean running = true;
        private CoreValidationCallback callback;

        /**
         * Only windows and android connections contact the server; any other kind reports Success
         * at once on the calling thread. On the server paths the callback is read when the reply
         * arrives, so one set after execute but before the reply is still used.
         */
        public void execute() {
            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android:
                    // A core license expects the server to be a core too: yes leads to the
                    // property comparison, no gives Error.
                    if (cLicenseManager.isLicenseCore()) {
                        syVersion.isCore(null, new syVersion.IIsCore() {
                            @Override
                            public void completed(boolean retval) {
                                if (retval) {
                                    syVersion.getCoreProperties(null, new syVersion.IGetCoreProperties() {
                                        @Override
                                        public void completed(String vCoreProperties) {
                                            // All three upgrade flags (database, advanced, stocks)
                                            // must be equal on both sides; for example, a license
                                            // with stocks against a server without it gives
                                            // CoreParametersMismatch even when the other two
                                            // agree.
                                            if ((cLicenseManager.isCoreDatabaseUpgrade() == syVersion.isCoreDatabaseUpgrade(vCoreProperties)) &&
                                                    (cLicenseManager.isCoreAdvancedUpgrade() == syVersion.isCoreAdvancesUpgrade(vCoreProperties)) &&
                                                    (cLicenseManager.isCoreStocksUpgrade() == syVersion.isCoreStocksUpgrade(vCoreProperties))) {
                                                if (getCallback() != null) {
                                                    getCallback().onFinished(FinishStatus.Success);
                                                }
                                            } else {
                                                if (getCallback() != null) {
                                                    getCallback().onFinished(FinishStatus.CoreParametersMismatch);
                                                }
                                            }
                                        }

                                    });
                                } else {
                                    if (getCallback() != null) {
                                        getCallback().onFinished(FinishStatus.Error);
                                    }
                                }
                            }
                        });
                    } else {
                        // A non-core license expects a non-core server: no gives Success, yes
                        // gives IsCore.
                        syVersion.isCore(null, new syVersion.IIsCore() {
                            @Override
                            public void completed(boolean retval) {
                                if (!retval) {
                                    if (getCallback() != null) {
                                        getCallback().onFinished(FinishStatus.Success);
                                    }
                                } else {
                                    if (getCallback() != null) {
                                        getCallback().onFinished(FinishStatus.IsCore);
                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
                    if (getCallback() != null) {
                        getCallback().onFinished(FinishStatus.Success);
                    }
                    break;
            }

        }

        public void onPreExecute() {
        }

        public boolean isRunning() {
            return running;
        }

        private CoreValidationCallback getCallback() {
            return callback;
        }

        public void setOnCoreValidationCallback(CoreValidationCallback callback) {
            this.callback = callback;
        }

        public void stopListener() {
            running = false;
        }

    }

    public static class cCommPragmaSuitable {
        private OnListener listener = null;
        private syClientes.syResult result;

        public void execute() {
            syCli.isPragmaSuitable(cMainObject.INSTANCE.getCurrentPragma().getPragmaId(), new syCli.ICli() {
                @Override
                public void completed(boolean retval) {
                    if (retval) {
                        if (listener != null) listener.onResult(syClientes.syResult.syOK, retval);
                    } else {
                        if (listener != null) listener.onResult(syClientes.syResult.syERROR, retval);
                    }
                }
            });
        }

        /**
         * In every cComm class ret is syOK exactly when retval is true, so either one may be
         * tested.
         */
        public static interface OnListener {
            void onResult(syClientes.syResult ret, boolean retval);
        }

        /**
         * Set this before the reply arrives; with no listener the answer is dropped.
         */
        public void setOnListener(OnListener listener) {
            this.listener = listener;
        }
    }

    public static class cCommIsValid {
        private OnListener listener = null;
        private syClientes.syResult result;
        private String cliCode;

        public void execute(String cliCode) {
            // The code is stored in cliCode before the request is sent, so it holds the value of
            // the latest execute call.
            this.cliCode = cliCode;
            syCli.isValidCli(cMainObject.INSTANCE.getCurrentPragma().getPragmaId(), cliCode, new syCli.ICli() {
                @Override
                public void completed(boolean retval) {
                    if (retval) {
                        if (listener != null) listener.onResult(syClientes.syResult.syOK, retval);
                    } else {
                        if (listener != null) listener.onResult(syClientes.syResult.syERROR, retval);
                    }
                }
            });
        }

        public static interface OnListener {
            void onResult(syClientes.syResult ret, boolean retval);
        }

        public void setOnListener(OnListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Only windows and android connections compare versions through syVersion; any other kind
     * answers syOK with true at once, on the calling thread.
     */
    public static class cCommIsVersionOK {
        private OnListener listener = null;
        private syClientes.syResult result;

        public void execute() {

            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android:
                    syVersion.areVersionsMatched(new syVersion.IAreVersionsMatched() {
                        @Override
                        public void completed(boolean retval) {
                            if (retval) {
                                if (listener != null) listener.onResult(syClientes.syResult.syOK, retval);
                            } else {
                                if (listener != null) listener.onResult(syClientes.syResult.syERROR, retval);
                            }
                        }
                    });
                    break;
                default:
                    if (listener != null) listener.onResult(syClientes.syResult.syOK, true);
                    break;
            }
        }

        public static interface OnListener {
            void onResult(syClientes.syResult ret, boolean retval);
        }

        public void setOnListener(OnListener listener) {
            this.listener = listener;
        }
    }

    public static class cCommIsFree {
        private OnListener listener = null;
        private syClientes.syResult result;

        public void execute() {
            syCli.isFreeCli(cMainObject.INSTANCE.getCurrentPragma().getPragmaId(), new syCli.ICli() {
                @Override
                public void completed(boolean retval) {
                    if (retval) {
                        if (listener != null) listener.onResult(syClientes.syResult.syOK, retval);
                    } else {
                        if (listener != null) listener.onResult(syClientes.syResult.syERROR, retval);
                    }
                }
            });
        }

        public static interface OnListener {
            void onResult(syClientes.syResult ret, boolean retval);
        }

        public void setOnListener(OnListener listener) {
            this.listener = listener;
        }
    }

    public static class cCommAddCli {
        private OnListener listener = null;
        private String cliCode;
        private syClientes.syResult result;

        public void execute(String cliCode) {
            this.cliCode = cliCode;
            syCli.addCli(cMainObject.INSTANCE.getCurrentPragma().getPragmaId(), cliCode, new syCli.ICli() {
                @Override
                public void completed(boolean retval) {
                    if (retval) {
                        if (listener != null) listener.onResult(syClientes.syResult.syOK, retval);
                    } else {
                        if (listener != null) listener.onResult(syClientes.syResult.syERROR, retval);
                    }
                }
            });
        }

        public static interface OnListener {
            void onResult(syClientes.syResult ret, boolean retval);
        }

        public void setOnListener(OnListener listener) {
            this.listener = listener;
        }
    }
}
