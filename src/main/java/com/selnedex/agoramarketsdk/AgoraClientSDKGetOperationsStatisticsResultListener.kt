/*
 * Relays question statistics from the service callback to the GetOperationsStatisticsListener,
 * copying them into a new ArrayList so the listener holds its own list instance.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetOperationsStatisticsListener
import com.selnedex.agoramarketsdk.model.OperationQueryStatistics
import com.selnedex.agoramarketsdk.model.QuestionStatistic

import java.util.ArrayList

class AgoraClientSDKGetOperationsStatisticsResultListener(statistics: OperationQueryStatistics?,
                                                          private val listener: GetOperationsStatisticsListener): IServiceGetOperationsStatisticsListener.Stub() {
    override fun sendResult(results: MutableList<QuestionStatistic>) {
        listener.getOperationsStatistics(ArrayList<QuestionStatistic>(results))
    }
}
