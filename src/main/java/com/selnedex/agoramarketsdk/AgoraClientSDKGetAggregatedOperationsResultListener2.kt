/*
 * Relays aggregated operations through a constructor that also takes a String; sendResult copies
 * the received list into a new ArrayList and hands it to the GetAggregatedOperationsListener.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetAggregatedOperationsListener
import com.selnedex.agoramarketsdk.model.AggregatedApplicationOperation
import com.selnedex.agoramarketsdk.model.OperationQueryParameters

import java.util.ArrayList

class AgoraClientSDKGetAggregatedOperationsResultListener2(param: String,
                                                           parameters: OperationQueryParameters?,

        private val listener: GetAggregatedOperationsListener
): IServiceGetAgregatedOperationsListener.Stub() {
    override fun sendResult(list: List<AggregatedApplicationOperation>?) {
        listener.getAggregatedOperations(ArrayList(list!!))
    }
}
