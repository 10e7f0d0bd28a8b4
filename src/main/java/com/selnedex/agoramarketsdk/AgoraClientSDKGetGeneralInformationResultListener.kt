/*
 * Checks a GeneralInformationResponse received from the service for in-band error markers and
 * passes it to the GeneralInformationListener either as data or as a failure.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.exceptions.UnauthorizedAgoraException
import com.selnedex.agoramarketsdk.interfaces.GeneralInformationListener
import com.selnedex.agoramarketsdk.model.GeneralInformationResponse

class AgoraClientSDKGetGeneralInformationResultListener(
        private val listener: GeneralInformationListener): IServiceGetGeneralInformationListener.Stub() {
    override fun sendResult(response: GeneralInformationResponse?) {
        if (response != null) {
            // terminalNumber doubles as an error tag: matching the qualified name of
            // UnauthorizedAgoraException or AgoraException selects that exception type, with
            // terminalAlias as its message; any other value means real terminal data.
            if (response!!.terminalInformation.terminalNumber!! == UnauthorizedAgoraException::class.qualifiedName) {
                listener.onGeneralInformationFailed(UnauthorizedAgoraException(response!!.terminalInformation.terminalAlias!!))
            } else if (response!!.terminalInformation.terminalNumber!! == AgoraException::class.qualifiedName) {
                listener.onGeneralInformationFailed(AgoraException(response!!.terminalInformation.terminalAlias!!))
            } else {
                listener.onGeneralInformation(response!!)
            }
        } else {
            listener.onGeneralInformationFailed(AgoraException("General Information not found"))
        }
    }
}
