/*
 * Sends one notification email with a session token for the NOTIFICATIONS login kind, and keeps
 * that token and its expiry in the "CLOUD" shared preferences. Run checks the stored token: if it
 * is empty or within two minutes of expiring, it logs in first, stores the new session and expiry,
 * and then calls sendWithToken; otherwise it sends at once with the stored token. sendWithToken
 * runs a cRestfulSendNotification and maps its outcome to the callback set through
 * setRequestCallback.
 */
package com.selvorix.cloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.structs.cLoginV2;
import com.selvorix.cloud.commons.structs.cStoreWithFavorite;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class cRestfulSendNotificationBatch {
    public String email;
    public String title;
    public String bodyHtml;
    public List<File> attachmentFiles;
    /**
     * Passed on to each notification request through setTAG.
     */
    public int tag;
    public iRestfulSendNotificationBatchCallback callback;
    public ArrayList<cStoreWithFavorite> stores;

    public cRestfulSendNotificationBatch(String email, String title, String bodyHtml, List<File> attachmentFiles) {
        this.email = email;
        this.title = title;
        this.bodyHtml = bodyHtml;
        this.attachmentFiles = attachmentFiles;
    }

    public void Run() {
        final String currentToken = getSessionToken();
        // The stored expiry is in seconds; multiplying by 1000 gives milliseconds, comparable with
        // Date.getTime.
        final long currentTokenExp = getSessionTokenExp() * 1000;

        boolean needUpdateToken = false;
        boolean hasToken = pBasics.isNotNullAndEmpty(currentToken);
        long timeToExpires = currentTokenExp - (new Date().getTime());
        // Refreshes when less than 120000 ms remain; for example, a token with 90 s left gives
        // 90000 and is renewed. A never-stored expiry reads 0, so timeToExpires is negative and a
        // refresh happens too.
        if (timeToExpires < 2 * 60L * 1000L) {
            //caducado
            needUpdateToken = true;
        } else if (!hasToken) {
            needUpdateToken = true;
        }

        if (needUpdateToken) {
            // Both login values pass through pSecureVault.decrypt before the login request is
            // built.
            String u = pSecureVault.decrypt("cHJMRDJvNlh2djdwZGhsUlo0Y1BwL2ZZaFpTM0FscVdOYUloSzlQNXhnTEgxd0g3UGZrZGtwWEl4QT09Cg==");
            String p = pSecureVault.decrypt("OFo3eWdkbTRtZO7sY4tSX7bvVgm4WuyHN6RtjP5DFrtjQUz1SkWGnT9RMID1A5T0NJUQWnDPwR8GTrGDuvR6PQm5PW3lzfg8O1r1ivvfJCXfRmGbbZoVGix2B0p2K8C7OmH7xfTlRaAuh3s6aHjTlJzWGPAFDkLrKZnFXCWpUoYOD93eZNjqW9BKqHY9R8cipYL4F7QVutMdTsPoULs6k8T5VLvnMtjDHyogkacVrNScWqSePXa5W1ZuXD3CqYSXRflW");
            cRestfulBase rest = new cRestfulLoginV2(u, p);
            rest.mLOGIN_KIND = "NOTIFICATIONS";
            rest.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                    switch (status) {
                        case Successful:
                            cLoginV2 loginResult = (cLoginV2) result;
                            setSessionToken((loginResult.session));
                            setSessionTokenExp(loginResult.sessionExp);
                            sendWithToken(loginResult.session);
                            break;
                        default:
                            if (callback != null) {
                                callback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                            }
                            break;
                    }
                }
            });
            rest.run();
        } else {
            sendWithToken(currentToken);
        }
    }

    /**
     * The given token replaces the one the notification request read in its constructor.
     */
    public final void sendWithToken(String sessionToken) {
        cRestfulBase rest = new cRestfulSendNotification(email, title, bodyHtml, attachmentFiles);
        rest.setTOKEN(sessionToken);
        rest.setTAG(getTAG());
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                // Only Successful and Error are forwarded, always with a null result; any other
                // status is ignored.
                switch (status) {
                    case Successful:
                        if (callback != null) {
                            callback.onFinished(cRestfulSendNotificationBatch.this, cRestfulBase.RequestResultStatus.Successful, null);
                        }
                        break;
                    case Error:
                        if (callback != null) {
                            callback.onFinished(cRestfulSendNotificationBatch.this, cRestfulBase.RequestResultStatus.Error, null);
                        }
                        break;
                    default:
                }
            }
        });
        rest.run();
    }

    public void setRequestCallback(iRestfulSendNotificationBatchCallback callback) {
        this.callback = callback;
    }
    public interface iRestfulSendNotificationBatchCallback {
        void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result);
        void onStep(String step);
    }
    public int getTAG() {
        return tag;
    }

    public void setTAG(int value) {
        this.tag = value;
    }


    /**
     * Reads the same preferences file and key that setSessionToken writes, with "" as the default
     * when nothing is stored.
     */
    public String getSessionToken() {
        return PreferenceReader.getPreference(psCommon.INSTANCE, "CLOUD", Context.MODE_PRIVATE, "NOTITICATION_SESSIONTOKEN", "");
    }
    /**
     * Returns 0 when no expiry has been stored, which makes Run refresh the token.
     */
    public long getSessionTokenExp() {
        Context c = psCommon.INSTANCE.getContext();
        SharedPreferences pc = c.getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        return pc.getLong("NOTITICATION_SESSIONTOKEN_EXP",0);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a read right
     * after this sees the new token.
     */
    public void setSessionToken(String sessionToken) {
        Context c = psCommon.INSTANCE.getContext();
        SharedPreferences pc = c.getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pc.edit();
        editor.putString("NOTITICATION_SESSIONTOKEN", sessionToken);
        editor.apply();
    }
    public void setSessionTokenExp(long sessionTokenExp) {
        Context c = psCommon.INSTANCE.getContext();
        SharedPreferences pc = c.getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pc.edit();
        editor.putLong("NOTITICATION_SESSIONTOKEN_EXP", sessionTokenExp);
        editor.apply();
    }
}
