/*
 * Uploads a list of files over SFTP on a background thread, using host, port, user and password
 * read from the CLNT configuration section. The steps run strictly in order: connect, upload under
 * a license folder name, close. The first step that fails shows a localized error toast and
 * reports false. All user feedback is posted to the main looper: toasts through ShowErrorMessage,
 * and the final result through SendCompletedCallback. SendFiles only starts work when it is called
 * on the main thread.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSFTPSender;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.io.File;
import java.util.List;

public class cSFTPHelper {

    public interface iSFTPCallback {
        public void completed(boolean success);
    }

    /**
     * Toasts must be shown on the UI thread, so the message is posted to the main looper. _text is
     * a language key that is resolved when the runnable runs.
     */
    public static void ShowErrorMessage(String _text) {
        Handler mainHandler = new Handler(psCommon.INSTANCE.getContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                inoutToast.ShowErrorToast(cCommon.getLanguageString(_text));
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void SendFiles(final List<File> files, final iSFTPCallback completionCallback) {

        // Called from any other thread, SendFiles does nothing at all: nothing is uploaded and the
        // callback is never invoked.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            Thread t = new Thread() {

                public void run() {
                    // Gives the worker thread its own Looper, so that code run here which expects
                    // one on the current thread can find it. Looper.loop is not called.
                    Looper.prepare();

                    String host = fpConfigData.getConfig("CLNT","EXP_SFTP_HOST");
                    String port_str = fpConfigData.getConfig("CLNT","EXP_SFTP_PORT");
                    String user_str = fpConfigData.getConfig("CLNT","EXP_SFTP_USER");
                    String pass_str = fpConfigData.getConfig("CLNT","EXP_SFTP_PASS");
                    // A missing or non-numeric port leaves 0. For example, "22" gives 22, while
                    // "abc" throws, the exception is swallowed, and port stays 0.
                    int port = 0;
                    try {
                        port = Integer.valueOf(port_str);
                    } catch (Exception e) {}

                    cSFTPSender sender = new cSFTPSender(host,port);
                    sender.setUserName(user_str);
                    sender.setPassword(pass_str);

                    // Each failing step shows its own message, reports false, and returns, so
                    // later steps are skipped.
                    if (!sender.Connect()) {
                        ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                        SendCompletedCallback(completionCallback,false);
                        return;
                    }
                    String license = cLicenseManager.getLicense8digit();
                    // When no license is available, this fixed fallback is used instead. It
                    // becomes the first argument of UploadFiles.
                    if (license==null) license = "9999-9999";
                    if (!sender.UploadFiles(license,files)) {
                        ShowErrorMessage("SFTP_UNABLE_SEND_FILES");
                        SendCompletedCallback(completionCallback,false);
                        return;
                    }
                    if (!sender.CloseConnection()) {
                        ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                        SendCompletedCallback(completionCallback,false);
                        return;
                    }
                    SendCompletedCallback(completionCallback,true);
                }

            };

            t.start();

        }
    }

    /**
     * The callback is posted to the main looper, so completion handlers may touch the UI. A null
     * callback is simply skipped.
     */
    public static void SendCompletedCallback(final iSFTPCallback completionCallback,final boolean completed) {
        Handler mainHandler = new Handler(psCommon.INSTANCE.getContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (completionCallback!=null) completionCallback.completed(completed);
            }
        };
        mainHandler.post(myRunnable);
    }
}
