/*
 * Receives aggregated operation results from the service callback and hands them to the
 * GetAggregatedOperationsListener as a new ArrayList built from the received list.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetAggregatedOperationsListener
import com.selnedex.agoramarketsdk.model.AggregatedApplicationOperation
import com.selnedex.agoramarketsdk.model.OperationQueryParameters

import java.util.ArrayList

class AgoraClientSDKGetAggregatedOperationsResultListener(parameters: OperationQueryParameters?,
                                                          private val listener: GetAggregatedOperationsListener): IServiceGetAgregatedOperationsListener.Stub() {
    override fun sendResult(list: MutableList<AggregatedApplicationOperation>?) {
        // The listener receives a separate ArrayList, not the callback's list object.
        listener.getAggregatedOperations(ArrayList<AggregatedApplicationOperation>(list!!))
    }
}
