/*
 * Builds a snapshot of the cloud session and server settings, and turns queue annotations into
 * entries for cQueueManager. getCloudInfo reads the selected company and store, the login email
 * and token, and the setup-link state from cCloudCommon, plus three server settings from
 * fpConfigData. queueAnnotate copies an AnnotateQueue field by field into a new cQueueElement and
 * adds it to the queue.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.data.fpConfigData
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.sync.cQueueManager
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.receipts.AnnotateQueue

class CloudInfo {

    companion object {

        /**
         * The result type is written with its full package because this class is also named
         * CloudInfo.
         */
        fun getCloudInfo(): com.selvorix.pos.commons.syncro.structs.CloudInfo {
            val cInfo = com.selvorix.pos.commons.syncro.structs.CloudInfo()
            cInfo.company = cCloudCommon.getSelectedCompany()
            cInfo.store = cCloudCommon.getSelectedStore()
            cInfo.email = cCloudCommon.getLoginEmail()
            cInfo.loginToken = cCloudCommon.getLoginToken()
            cInfo.loginServer = fpConfigData.getCloudServerLoginU()
            cInfo.ticketsServer = fpConfigData.getCloudServerReceiptsU()
            cInfo.fiscalizationServer = fpConfigData.getCloudServerFiscalizationU()
            cInfo.setupLinkEstablishedOnServer = cCloudCommon.isSetupLinkAlive()

            return cInfo
        }
        fun queueAnnotate(queueAnnotation: AnnotateQueue): SimpleResult {

            val element = cQueueManager.cQueueElement()

            element.mItemKind = queueAnnotation.mItemKind
            element.mOriginID = queueAnnotation.mOriginID
            element.mPriority = queueAnnotation.mPriority
            element.mNextExecutionDate = queueAnnotation.mNextExecutionDate
            element.mDescription = queueAnnotation.mDescription
            element.mItemData = queueAnnotation.mItemData
            element.mOnlyOne = queueAnnotation.mOnlyOne

            cQueueManager.addElement(element,true);

            // The result is true whatever addElement does, since its outcome is not checked here.
            return SimpleResult(true)
        }
    }
}
