/*
 * Handles general information delivered as a JSON string: it parses the string with Gson into a
 * GeneralInformationResponse only to detect error markers, and on success forwards the original
 * string rather than the parsed object.
 */
package com.selnedex.agoramarketsdk

import android.util.Log
import com.google.gson.Gson
import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.exceptions.UnauthorizedAgoraException
import com.selnedex.agoramarketsdk.interfaces.GeneralInformationCompleteListener
import com.selnedex.agoramarketsdk.model.GeneralInformationResponse

class AgoraClientSDKGetGeneralInformationCompleteResultListener(
    private val listener: GeneralInformationCompleteListener): IServiceGetGeneralInformationCompleteListener.Stub() {
    override fun sendResult(str: String?) {
        // Null and empty strings both lead to the not-found failure.
        if (str != null && str.isNotEmpty()) {
            // Any exception thrown inside this block, including from the listener callbacks, is
            // logged under AgoraClientSDK.TAG and reported as a generic failure.
            try {
                val response = Gson().fromJson(str, GeneralInformationResponse::class.java)
                if (response != null) {
                    // Errors arrive in-band: when terminalNumber equals the qualified name of
                    // UnauthorizedAgoraException or AgoraException, terminalAlias becomes the
                    // message of that exception type sent to the listener.
                    if (response!!.terminalInformation.terminalNumber!! == UnauthorizedAgoraException::class.qualifiedName) {
                        listener.onGeneralInformationFailed(UnauthorizedAgoraException(response!!.terminalInformation.terminalAlias!!))
                    } else if (response!!.terminalInformation.terminalNumber!! == AgoraException::class.qualifiedName) {
                        listener.onGeneralInformationFailed(AgoraException(response!!.terminalInformation.terminalAlias!!))
                    } else {
                        listener.onGeneralInformationComplete(str)
                    }
                } else {
                    listener.onGeneralInformationFailed(AgoraException("General Information error"))
                }
            } catch (e: Exception) {
                Log.e(AgoraClientSDK.TAG, "getAsyncGeneralInformationComplete", e)
                listener.onGeneralInformationFailed(AgoraException("General Information Exception"))
            }
        } else {
            listener.onGeneralInformationFailed(AgoraException("General Information not found"))
        }
    }
}
