/*
 * Mutable holder of queue-entry values with no methods; mOnlyOne starts false while the boxed
 * Integer, Date and enum fields start null, so readers must check them before unboxing.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

import com.selvorix.cloud.commons.sync.cQueueManager;

import java.util.Date;

public class AnnotateQueue {
    public boolean mOnlyOne = false;
    public Integer mCode;
    public String mOriginID;
    public String mDescription;
    public String mItemData;
    public String mDestinationNode;
    public Date mCreationDate;
    public Date mFinalizationDate;
    public Date mNextExecutionDate;
    public cQueueManager.ItemKind mItemKind;
    public cQueueManager.ItemStatus mItemStatus;
    public Integer mPriority;
    public Integer mNumRetries;
    public String mLastError;
}
