/*
 * Base for requests that ask the user to retry when the server fails. run() does the HTTP work on
 * a new thread through the base's doInBackground and sorts the outcome. An exception, something
 * thrown in the worker, or a 500 response opens a retry dialog on the main looper; other outcomes
 * go to afterRun, which is posted to the main looper when mReturnInMainThread is set. The dialog's
 * listener either reruns the request or, after a second confirmation dialog, reports the failure
 * value to the callback with an Error status.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class RestfulServerRetryOnFailure extends cRestfulBase {
    // The decription for the message box for retry
    protected String mRETRYMESSAGE = "fallo_acceso_servidor_auto_reintentar";
    // The description for the message box for cancel
    protected String mCANCELMESSAGE = "fallo_acceso_servidor_cancelar";

    public RestfulServerRetryOnFailure() {
        super();

        // Set before the subclass constructor body runs, so a subclass can still replace this
        // connect timeout.
        CONNECT_TIMEOUT = 10000;
    }

    // Lets the dialog listeners of this package reach the protected base state
    boolean returnsInMainThread() {
        return mReturnInMainThread;
    }

    RequestCallback requestCallback() {
        return mRequestCallback;
    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (!httpResponse.isValid()) {
                    this.generateErrorPassThrough(httpResponse);
                    return;
                }

                JSONObject jsonRoot = new JSONObject(httpResponse.getResponse());

                Gson gson = new GsonBuilder().create();
                SimpleResult result = gson.fromJson(jsonRoot.toString(), SimpleResult.class);

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }

    private void showRetryDialog(final Object value) {
        psCommon cm = psCommon.INSTANCE;

        // The listener keeps this request and the failure value, so a later cancel reports exactly
        // the value that opened the dialog.
        RetryDialogListener dialogListener = new RetryDialogListener(this, value);

        pQuestion.RunNoModal(cm.getMasterLanguageString("Informacion_al_usuario"),
                cm.getMasterLanguageString(mRETRYMESSAGE), cm.getContext(),
                cm.getMasterLanguageString("Reintentar"), cm.getMasterLanguageString("Cancelar"),
                "*HIDE*", 10, MessageBox.MessageBoxKind.AlertCustom, dialogListener);
    }

    @Override
    public Thread run() {
        try {
            // beforeRun runs synchronously on the caller's thread, before the worker thread
            // exists.
            this.beforeRun();

            Thread runner = new Thread() {
                @Override
                public void run() {
                    try {
                        Object result = RestfulServerRetryOnFailure.this.doInBackground(new Void[]{null});

                        // Three result shapes are handled here: an Exception, a Boolean flag, or
                        // otherwise a cHttpResponse. Any other type fails the cast below, and a
                        // null result fails at getCode. Both cases land in the catch, which also
                        // opens the retry dialog.
                        if (result instanceof Exception) {
                            // Error. Wait and retry or cancel
                            RestfulServerRetryOnFailure.this.showMessageAndRetry((Exception) result);
                        } else if (result instanceof Boolean) {
                            // The sync was successful. Quit normally
                            if ((Boolean) result) {
                                final cHttpResponse httpResponse = new cHttpResponse(HttpURLConnection.HTTP_OK);

                                if (RestfulServerRetryOnFailure.this.mReturnInMainThread) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                        }
                                    });
                                } else {
                                    RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                }
                            } else {
                                // The request failed.
                                final cHttpResponse httpResponse = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

                                // A false flag reaches afterRun as a built 500 response and does
                                // not open the retry dialog, unlike a real 500 reply.
                                if (RestfulServerRetryOnFailure.this.mReturnInMainThread) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                        }
                                    });
                                } else {
                                    RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                }
                            }
                        } else {
                            final cHttpResponse httpResponse = (cHttpResponse) result;

                            // Only status 500 triggers the retry dialog; every other code, such as
                            // 404 or 503, goes straight to afterRun.
                            if (httpResponse.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                // Error code is 500. Wait and retry or cancel
                                RestfulServerRetryOnFailure.this.showMessageAndRetry(httpResponse);
                            } else {
                                if (RestfulServerRetryOnFailure.this.mReturnInMainThread) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                        }
                                    });
                                } else {
                                    RestfulServerRetryOnFailure.this.afterRun(httpResponse);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Anything thrown inside the worker is logged and reported, then handled
                        // like a failed request: the user is offered a retry instead of the
                        // callback getting an error.
                        ex.printStackTrace();
                        pSentryEvents.reportEvent(ex);

                        RestfulServerRetryOnFailure.this.showMessageAndRetry(ex);
                    }
                }
            };

            // The started thread is returned so a caller can wait on it; a retry started from the
            // dialog runs on another thread that the caller does not receive.
            runner.start();

            return runner;
        } catch (Exception ex) {
            ex.printStackTrace();
            pSentryEvents.reportEvent(ex);

            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, ex);
            }

            return null;
        }
    }

    /**
     * Posts to the main looper because Android dialogs are shown from the UI thread, while the
     * callers in run() are on the worker thread.
     */
    public void showMessageAndRetry(final Object value) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> RestfulServerRetryOnFailure.this.showRetryDialog(value));
    }

}
