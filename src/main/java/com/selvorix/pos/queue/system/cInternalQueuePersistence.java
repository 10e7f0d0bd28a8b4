/*
 * Stores queue tasks as rows of the t0_InternalTasks table on the "main" connection and converts
 * them to and from cInternalQueueManager.cQueueElement. Each table access opens its own
 * fpGenericDataSource inside a block locked on SYNC_ACCESS_OBJECT, then closes and destroys it.
 * Rows carry one-letter status codes (P pending, A running, F finished, E error, R retrying) and
 * four-letter class codes; rows in P or R whose run time has come form the work list. Two static
 * caches hold the next due element and a pending flag to save queries, and the methods that change
 * rows clear them. Inserting, rescheduling and deleting a single task by code also call
 * cInternalQueueManager.InitializeInternalQueue.
 */
package com.selvorix.pos.queue.system;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.queue.pInternalTasksActivity;

import com.selvorix.base.common.DateAdder;

import java.util.Calendar;
import java.util.Date;

public class cInternalQueuePersistence {

    /**
     * Guards every table access in this class; insertElement calls InitializeInternalQueue while
     * still holding it, so any code reached from there that takes this lock re-enters it on the
     * same thread.
     */
    protected static Object SYNC_ACCESS_OBJECT = new Object();

    /**
     * Last element built by GetNextPendingElement and returned unchanged until ResetCachedElement
     * clears it, which SetQueueElementStatus does after each status change.
     */
    public static cInternalQueueManager.cQueueElement cachedNextElement = null;
    /**
     * Cleared whenever this class changes the task table, so HasPendingElements recomputes it on
     * the next call.
     */
    public static Boolean cachedHasPending = null;

    public static void ResetCachedElement() {
        cachedNextElement = null;
    }

    /**
     * Inserts first, then clears the pending flag and refreshes the count, so both reflect the new
     * row.
     */
    public static void AddElement(final cInternalQueueManager.cQueueElement item) {
        cInternalQueuePersistence.insertElement(item);
        cachedHasPending = null;
        cInternalQueuePersistence.UpdateNotification();
    }

    /**
     * Counts P and R rows whatever their NextExecutionDate, so a task waiting for a later retry
     * still counts; unlike HasPendingElements it queries every time and ignores the cache.
     */
    public static boolean ArePendingElements() {
        boolean result = false;
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.setQuery("SELECT count(*) FROM t0_InternalTasks where (Status = 'P' or Status = 'R')");
            adapter.activateDataConnection(true);
            // count(*) returns one row even on an empty table; the null and greater-than-zero
            // checks make a missing or zero count read as false.
            if (adapter.getCursor().getCount() > 0) {
                adapter.getCursor().moveToFirst();
                if (!adapter.getCursor().isNull(0) && adapter.getCursor().getInt(0) > 0)
                    result = true;
            }
            adapter.closeDataConnection();
            adapter.destroy();
        }
        return result;
    }

    public static void ClearQueuePersistenceElements() {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.activateDataConnection(true);
            // An empty where clause removes every row, whatever its status or class.
            adapter.delete("t0_InternalTasks","", new String[0]);
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
    }

    public static void ClearQueuePersistenceSalesElements() {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.activateDataConnection(true);
            // Removes both fiscalization classes, PERF and PERA, in every status, finished rows
            // included.
            adapter.delete("t0_InternalTasks","Class=?", new String[]{itemKindToCode(cInternalQueueManager.ItemKind.DocumentPeruFiscalization)});
            adapter.delete("t0_InternalTasks","Class=?", new String[]{itemKindToCode(cInternalQueueManager.ItemKind.AbonoPeruFiscalization)});
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
    }

    /**
     * Returns the cached element whenever one is set; otherwise it reads the single next due row
     * and copies each column. When no row is due it returns null and caches nothing, so the next
     * call queries again.
     */
    public static cInternalQueueManager.cQueueElement GetNextPendingElement() {
        cInternalQueueManager.cQueueElement retCET = null;

        if (cachedNextElement != null) return cachedNextElement;

        ContentValues record = queryNextPendingRow();
        if (record != null) {

            retCET = new cInternalQueueManager.cQueueElement();

            retCET.mCode = record.getAsInteger("Code");
            retCET.mItemKind = codeToItemKind(record.getAsString("Class"));
            retCET.mItemStatus = GetItemStatusFromStatus(record.getAsString("Status"));
            retCET.mPriority = record.getAsInteger("Priority");

            // Empty or null date columns leave the element's date fields as they were instead of
            // being parsed.
            if (pBasics.isNotNullAndEmpty(record.getAsString("CreationDate")))
                retCET.mCreationDate = pBasics.getDateFromField(record.getAsString("CreationDate"));

            if (pBasics.isNotNullAndEmpty(record.getAsString("FinalizationDate")))
                retCET.mFinalizationDate = pBasics.getDateFromField(record.getAsString("FinalizationDate"));

            if (pBasics.isNotNullAndEmpty(record.getAsString("NextExecutionDate")))
                retCET.mNextExecutionDate = pBasics.getDateFromField(record.getAsString("NextExecutionDate"));

            retCET.mOriginID = record.getAsString("OriginID");
            retCET.mDestinationNode = record.getAsString("DestinationNode");
            retCET.mDescription = record.getAsString("Description");
            retCET.mNumRetries = record.getAsInteger("NumRetries");
            retCET.mLastError = record.getAsString("LastError");
            retCET.mItemData = record.getAsString("Data");

            cachedNextElement = retCET;
        }

        return retCET;
    }

    /**
     * Runs hasPendingRows only on the first call after the flag has been cleared, then answers
     * from the cache.
     */
    public static boolean HasPendingElements() {
        if (cachedHasPending != null) return cachedHasPending;
        cachedHasPending = hasPendingRows();
        return cachedHasPending;
    }

    /**
     * Writes the status first and then clears both caches, so the next GetNextPendingElement and
     * HasPendingElements read the updated table before the count is refreshed.
     */
    public static void SetQueueElementStatus(final cInternalQueueManager.cQueueElement item, final cInternalQueueManager.ItemStatus Status,final String NewError,final Throwable e) {
        updateElementStatus(item,Status,NewError,e);
        cInternalQueuePersistence.ResetCachedElement();
        cachedHasPending = null;
        cInternalQueuePersistence.UpdateNotification();
    }
    public static void RetryNow(final int Code) {
        rescheduleTask(Code);
    }
    public static void RetryAllNow() {
        rescheduleAllPending();
    }

    public static void DeleteTask(final int Code) {
        deleteTaskByCode(Code);
    }

    /**
     * Tasks of class PERF or PERA can never be deleted by hand, and every other class can;
     * task.Class must be non-null because equals is called on it.
     */
    public static boolean CanDeleteManually(final pInternalTasksActivity.TaskData task) {
        boolean retValue=true;

        if (task.Class.equals("PERF")) retValue = false;
        if (task.Class.equals("PERA")) retValue = false;

        return retValue;
    }

    public static void DeleteAllClassTasks(final String Class) {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            // Rows in status A are not matched, so a task that is currently running survives a
            // class-wide delete.
            adapter.delete("t0_InternalTasks","(Status = 'P' or Status = 'R' or Status = 'E' or Status = 'F') and Class = ?",new String[]{Class});
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
    }

    /**
     * Same count as ArePendingElements; any nonzero count means true.
     */
    public static boolean hasPendingRows() {
        int count = 0;
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.setQuery("SELECT count(*) FROM t0_InternalTasks where Status = 'P' or Status = 'R'");
            adapter.activateDataConnection(true);
            // Get the count of rows
            if (adapter.getCursor().getCount() > 0) {
                adapter.getCursor().moveToFirst();
                if (!adapter.getCursor().isNull(0))
                    count = adapter.getCursor().getInt(0);
            }
            adapter.closeDataConnection();
            adapter.destroy();
        }
        return count != 0;
    }

    /**
     * Picks one P or R row whose NextExecutionDate is empty, null or not later than now; among
     * those the earliest date wins, then the highest Priority. The <= test compares text, so it
     * depends on getFieldFromDate writing dates that sort in time order.
     */
    public static ContentValues queryNextPendingRow() {
        Date CurrentDate = new Date();
        String SqlDate = pBasics.getFieldFromDate(CurrentDate);
        ContentValues retRecord = null;

        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.setQuery("SELECT * FROM t0_InternalTasks where (Status = 'P' or Status = 'R') and (NextExecutionDate = '' or NextExecutionDate is null or NextExecutionDate <= '"+SqlDate+"') order by NextExecutionDate ASC, Priority DESC LIMIT 1");
            adapter.activateDataConnection(true);
            if (adapter.getCursor() != null) {
                if (adapter.getCursor().getCount() > 0) {
                    adapter.getCursor().moveToFirst();
                    // Copies the current row into ContentValues before the cursor is closed just
                    // below.
                    retRecord = pBasics.getRecordWithoutImages(adapter.getCursor().getCursor());
                }
            }
            adapter.closeDataConnection();
            adapter.destroy();
        }

        return retRecord;
    }
    /**
     * Error rows are kept for one month after FinalizationDate and finished rows for three days.
     * For example, a task finished at 10:00 on the 10th is removed by the first insert at or after
     * 10:00 on the 13th. Rows with a null FinalizationDate never satisfy the <= test and stay.
     */
    public static void purgeOldTasks() {
        Date ExactDateError = subtractOneMonth(new Date());
        Date ExactDateOkPeru = subtractThreeDays(new Date());

        String sqlDateNowError = pBasics.getFieldFromDate(ExactDateError);
        String sqlDateNowPeruOKPeru = pBasics.getFieldFromDate(ExactDateOkPeru);

        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.activateDataConnection(true);
            adapter.delete("t0_InternalTasks","(Status = 'E') and (FinalizationDate  <= '"+sqlDateNowError+"')", new String[0]);
            adapter.closeDataConnection();
            adapter.destroy();

            adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.activateDataConnection(true);
            adapter.delete("t0_InternalTasks", "(Status = 'F') and (FinalizationDate  <= '" + sqlDateNowPeruOKPeru + "')", new String[0]);
            adapter.closeDataConnection();
            adapter.destroy();
        }
    }

    /**
     * Deletes the row whatever its status, then reinitializes the queue manager after releasing
     * the lock.
     */
    public static void deleteTaskByCode(final int Code) {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.delete("t0_InternalTasks","Code = "+ Code, new String[0]);
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
        cInternalQueueManager.InitializeInternalQueue();
    }
    /**
     * Sets NextExecutionDate to one minute ago on every P and R row so queryNextPendingRow treats
     * them as due at once; their statuses stay unchanged.
     */
    public static void rescheduleAllPending() {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            ContentValues vals = new ContentValues();
            vals.put("NextExecutionDate", pBasics.getFieldFromDate(subtractOneMinute(new Date())));
            adapter.modify("t0_InternalTasks",vals,"Status = 'P' or Status = 'R'", new String[0]);
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
        cInternalQueueManager.InitializeInternalQueue();
    }

    /**
     * Unlike rescheduleAllPending, this also forces the status to R, so a row that was E, F or A
     * becomes due again as well.
     */
    public static void rescheduleTask(final int Code) {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            ContentValues vals = new ContentValues();
            vals.put("NextExecutionDate", pBasics.getFieldFromDate(subtractOneMinute(new Date())));
            vals.put("Status", "R");
            adapter.modify("t0_InternalTasks",vals,"Code = "+ Code, new String[0]);
            cachedHasPending = null;
            adapter.closeDataConnection();
            adapter.destroy();
        }
        cInternalQueueManager.InitializeInternalQueue();
    }
    public static void updateElementStatus(final cInternalQueueManager.cQueueElement item, final cInternalQueueManager.ItemStatus Status, final String NewError, final Throwable e) {
        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            ContentValues vals = new ContentValues();

            // Setting the status on the item before the switch keeps the in-memory element
            // matching the row written below.
            item.mItemStatus = Status;

            vals.put("Status",GetStatusFromItemStatus(Status));

            switch (item.mItemStatus) {
                case Pending:
                    vals.putNull("FinalizationDate");
                    vals.putNull("LastError");
                    break;
                case Running:
                    vals.putNull("FinalizationDate");
                    vals.putNull("LastError");
                    break;
                // Error is final: the retry count still rises, FinalizationDate comes from
                // item.mFinalizationDate as the caller left it, and the row drops out of the due
                // query because its status is E.
                case Error:
                    item.mNumRetries+=1;
                    vals.put("NumRetries",item.mNumRetries);
                    vals.put("FinalizationDate",pBasics.getFieldFromDate(item.mFinalizationDate));
                    vals.putNull("NextExecutionDate");
                    vals.put("LastError",NewError);
                    // Logging failures are swallowed so the status row is still written.
                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_ERROR",NewError,e);
                    } catch (Exception ignore) {}
                    break;
                case Retriying:
                    item.mNumRetries+=1;
                    vals.put("NumRetries",item.mNumRetries);
                    vals.putNull("FinalizationDate");
                    // Backoff after counting this failure: with mNumRetries at 4 it becomes 5 and
                    // the next run is one hour away; at 5 it becomes 6 and the wait grows to four
                    // hours, where it stays for every later retry.
                    if (item.mNumRetries<=5) {
                        item.mNextExecutionDate = AddHours(new Date(), 1);
                    } else {
                        item.mNextExecutionDate = AddHours(new Date(), 4);
                    }
                    vals.put("NextExecutionDate", pBasics.getFieldFromDate(item.mNextExecutionDate));
                    vals.put("LastError",NewError);
                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_RETRYING",NewError,e);
                    } catch (Exception ignore) {}
                    break;
                case Finished:
                    // This timestamp is what purgeOldTasks measures its three-day limit from.
                    item.mFinalizationDate = new Date();
                    vals.put("FinalizationDate",pBasics.getFieldFromDate(item.mFinalizationDate));
                    vals.putNull("NextExecutionDate");
                    vals.putNull("LastError");
                    break;
            }

            String[] prms = new String[1];
            prms[0] = String.valueOf(item.mCode);
            // The code is bound as a parameter; if no row has that code, nothing changes.
            adapter.modify("t0_InternalTasks",vals,"Code = ?",prms);
            adapter.closeDataConnection();
            adapter.destroy();
        }
    }

    /**
     * Each insert first trims old E and F rows, then optionally removes rows of the same class,
     * assigns a code and writes the row, filling any missing dates on the caller's item as it
     * goes.
     */
    public static void insertElement(final cInternalQueueManager.cQueueElement item) {
        // First thing... purgeOldTasks
        cInternalQueuePersistence.purgeOldTasks();

        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            // With mOnlyOne, rows of the same class in E, P, R or A are dropped so only the new
            // one remains; finished rows survive.
            if (item.mOnlyOne) {
                fpGenericDataSource adapter = new fpGenericDataSource(null);
                adapter.setConnectionId("main");
                adapter.activateDataConnection(true);
                adapter.delete("t0_InternalTasks", "(Class = '" + itemKindToCode(item.mItemKind) + "') and (Status = 'E' or Status = 'P' or Status = 'R' or Status = 'A')", new String[0]);
                adapter.closeDataConnection();
                adapter.destroy();
            }
            // A null or zero code becomes MAX(Code)+1, so with 41 as the highest existing code the
            // new row gets 42. On an empty table MAX is null and the code stays 0. The chosen code
            // is written back to the item.
            if ((item.mCode == null) || (pBasics.isEquals(0,item.mCode)))  {
                int HigherCode = 0;
                fpGenericDataSource adapter = new fpGenericDataSource(null);
                adapter.setConnectionId("main");
                adapter.setQuery("SELECT MAX (Code) from t0_InternalTasks");
                adapter.activateDataConnection(true);
                if (adapter.getCursor().getCount() > 0) {
                    adapter.getCursor().moveToFirst();
                    if (!adapter.getCursor().isNull(0))
                        HigherCode = adapter.getCursor().getInt(0) + 1;
                }
                item.mCode = HigherCode;
                adapter.closeDataConnection();
                adapter.destroy();
            }
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");

            ContentValues values = new ContentValues();

            values.put("Code", item.mCode);
            values.put("Class", itemKindToCode(item.mItemKind));
            values.put("Status", GetStatusFromItemStatus(item.mItemStatus));
            values.put("Priority", item.mPriority);

            if (item.mCreationDate == null) item.mCreationDate = new Date();
            values.put("CreationDate", pBasics.getFieldFromDate(item.mCreationDate));

            if (item.mFinalizationDate == null)
                values.putNull("FinalizationDate");
            else
                values.put("FinalizationDate", pBasics.getFieldFromDate(item.mFinalizationDate));

            // A missing run time becomes one minute ago, which makes the new task due on the very
            // next query.
            if (item.mNextExecutionDate == null) item.mNextExecutionDate = subtractOneMinute(new Date());
            values.put("NextExecutionDate", pBasics.getFieldFromDate(item.mNextExecutionDate));

            values.put("OriginID", item.mOriginID);
            values.put("DestinationNode", item.mDestinationNode);
            values.put("Description", item.mDescription);
            values.put("NumRetries", item.mNumRetries);
            values.put("LastError", item.mLastError);
            values.put("Data", item.mItemData);

            adapter.insert("t0_InternalTasks",values);
            adapter.closeDataConnection();
            adapter.destroy();

            // Runs while the lock is still held, after the insert.
            cInternalQueueManager.InitializeInternalQueue();
        }
    }
    /**
     * Statuses not listed, such as Unknown, map to an empty string, which none of the status
     * filters in this class match.
     */
    public static String GetStatusFromItemStatus(final cInternalQueueManager.ItemStatus Status) {
        switch (Status) {
            default:
                return "";
            case Pending:
                return "P";
            case Running:
                return "A";
            case Finished:
                return "F";
            case Error:
                return "E";
            case Retriying:
                return "R";
        }
    }
    /**
     * Inverse of GetStatusFromItemStatus; any code other than the five letters gives Unknown.
     */
    public static cInternalQueueManager.ItemStatus GetItemStatusFromStatus(final String Status) {
        if (pBasics.isEquals("P",Status))
            return cInternalQueueManager.ItemStatus.Pending;
        else if (pBasics.isEquals("A",Status))
            return cInternalQueueManager.ItemStatus.Running;
        else if (pBasics.isEquals("F",Status))
            return cInternalQueueManager.ItemStatus.Finished;
        else if (pBasics.isEquals("R",Status))
            return cInternalQueueManager.ItemStatus.Retriying;
        else if (pBasics.isEquals("E",Status))
            return cInternalQueueManager.ItemStatus.Error;
        else
            return cInternalQueueManager.ItemStatus.Unknown;
    }
    /**
     * Other kinds map to an empty string, which codeToItemKind turns back into Unknown.
     */
    public static String itemKindToCode(final cInternalQueueManager.ItemKind kind) {
        switch (kind) {
            default:
                return "";
            case DocumentPeruFiscalization:
                return "PERF";
            case AbonoPeruFiscalization:
                return "PERA";
        }
    }

    public static cInternalQueueManager.ItemKind codeToItemKind(final String code) {
        if (pBasics.isEquals("PERF", code))
            return cInternalQueueManager.ItemKind.DocumentPeruFiscalization;
        else if (pBasics.isEquals("PERA", code))
            return cInternalQueueManager.ItemKind.AbonoPeruFiscalization;
        else
            return cInternalQueueManager.ItemKind.Unknown;
    }

    public static void UpdateNotification() {
        cInternalQueuePersistence.refreshPendingNotification();
    }

    public static void UpdateNotification(CharSequence mm) {
    }

    public static void notifyStatus(CharSequence text) {
    }

    /**
     * Counts P and R rows the same way hasPendingRows does and fills the count into the
     * QUEUE_STATUS format string before passing the result to UpdateNotification(CharSequence);
     * three pending rows put 3 into that text.
     */
    public static void refreshPendingNotification() {
        int count = 0;

        synchronized (cInternalQueuePersistence.SYNC_ACCESS_OBJECT) {
            fpGenericDataSource adapter = new fpGenericDataSource(null);
            adapter.setConnectionId("main");
            adapter.setQuery("SELECT count(*) FROM t0_InternalTasks where (Status = 'P' or Status = 'R')");
            adapter.activateDataConnection(true);

            // Get the count of rows
            if (adapter.getCursor().getCount() > 0) {
                adapter.getCursor().moveToFirst();
                if (!adapter.getCursor().isNull(0))
                    count = adapter.getCursor().getInt(0);

            }

            adapter.closeDataConnection();
            adapter.destroy();
        }

        UpdateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("QUEUE_STATUS"), count));
    }

    /**
     * A null date returns null instead of reaching DateAdder; AddHours behaves the same way.
     */
    public static Date AddMinutes(Date fecha,int Minutos) {
        Date retValue=null;
        if (fecha!=null) retValue = DateAdder.add(fecha,Calendar.MINUTE,Minutos);
        return retValue;
    }
    public static Date AddHours(Date fecha,int Horas) {
        Date retValue=null;
        if (fecha!=null) retValue = DateAdder.add(fecha,Calendar.HOUR_OF_DAY,Horas);
        return retValue;
    }

    /**
     * Unlike AddMinutes there is no null check, so the date goes to DateAdder as it is.
     */
    public static Date subtractOneMinute(final Date oldDate)
    {
        return DateAdder.add(oldDate, Calendar.MINUTE, -1);
    }

    public static Date subtractOneMonth(final Date oldDate)
    {
        return DateAdder.add(oldDate, Calendar.MONTH, -1);
    }

    public static Date subtractThreeDays(final Date oldDate)
    {
        return DateAdder.add(oldDate, Calendar.DAY_OF_MONTH, -3);
    }
}
