/*
 * Keeps a persistent queue of background tasks in the t0_Tasks table of the "main" connection. It
 * handles adding rows, picking the next due task, moving tasks through their statuses with
 * per-kind retry delays, pruning old rows, and pulling scheduled tasks forward so they run now.
 * Each database operation builds its own fpGenericDataSource, destroys it when done, and runs
 * inside a synchronized block on SYNC_ACCESS_OBJECT. Rows and cQueueElement objects are converted
 * through one-letter status codes and four-letter class codes. A worker fetches tasks with
 * getNextPendingElement, which caches its answer until setQueueElementStatus clears it, and most
 * changes end by refreshing the notification or calling cQueueManager.initializeCloudQueue.
 */
package com.selvorix.cloud.commons.sync;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.selvorix.base.common.DateAdder;

public class cQueuePersistence {
    /**
     * Shared lock for every read and write of t0_Tasks in this class. Java monitors are reentrant,
     * so a method that already holds it can call another method that locks it again, as
     * updateElementStatusInDb does through retryChannelNow.
     */
    protected static final Object SYNC_ACCESS_OBJECT = new Object();
    /**
     * Element returned by the last getNextPendingElement call. While it is non-null that method
     * returns it without querying. It is cleared by resetCachedElement, which
     * setQueueElementStatus calls, and set to null when the query finds no row.
     */
    public static cQueueManager.cQueueElement cachedElement = null;
    /**
     * Tri-state cache: null means not yet computed. Once hasPendingElements fills it, later calls
     * return the stored value without querying, and nothing in this class sets it back to null.
     */
    public static Boolean pendingElementsCache=null;

    /**
     * Runs a count query under the lock and reports whether any row is waiting to run. Unlike
     * arePendingElements, it does not catch exceptions and does not check the cursor for null.
     */
    public static boolean computeHasPendingElements() {
        int count = 0;
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsTasks = new fpGenericDataSource(null);
            dsTasks.setConnectionId("main");
            dsTasks.setSilenced(true);

            // Only Pending ('P') and Retrying ('R') rows are counted. A task that is currently
            // running ('A') does not make this return true.
            String sql="SELECT count(*) FROM t0_Tasks where Status = 'P' or Status = 'R'";


            dsTasks.setQuery(sql);
            dsTasks.activateDataConnection(true);

            // A count(*) query always returns one row. The null check on column 0 leaves count at
            // 0 if that value is missing.
            if (dsTasks.getCursor().getCount() > 0) {
                dsTasks.getCursor().moveToFirst();
                if (!dsTasks.getCursor().isNull(0))
                    count = dsTasks.getCursor().getInt(0);
            }
            dsTasks.closeDataConnection();
            dsTasks.destroy();
        }

        return (count != 0);
    }

    /**
     * Writes the task, then refreshes the notification so the pending count shown includes the new
     * row.
     */
    public static void addElement(cQueueManager.cQueueElement taskElement) {
        insertElement(taskElement);
        updateNotification();
    }

    /**
     * Passes the date straight to DateAdder with no null check, unlike addMinutes, addSeconds and
     * addHours.
     */
    public static Date withinOneMinute(Date date) {
        return DateAdder.add(date, Calendar.MINUTE, 1);
    }

    public static Date oneMinuteAgo(Date date) {
        return DateAdder.add(date, Calendar.MINUTE, -1);
    }

    /**
     * Null-safe wrapper: a null date gives back null instead of reaching DateAdder. A negative
     * amount moves backwards, as retryAllExpiredActiveElements does with -10.
     */
    public static Date addMinutes(Date date, int amount) {
        if (date != null)
            return DateAdder.add(date, Calendar.MINUTE, amount);
        else
            return null;
    }

    public static Date addSeconds(Date date, int amount) {
        if (date != null)
            return DateAdder.add(date, Calendar.SECOND, amount);
        else
            return null;
    }

    public static Date addHours(Date date, int amount) {
        if (date != null)
            return DateAdder.add(date, Calendar.HOUR_OF_DAY, amount);
        else
            return null;
    }

    /**
     * Computes the one-month cutoff used by cleanupOldFinishedElements for errored rows. Like
     * subtractThreeDays, it has no null guard.
     */
    public static Date subtractOneMonth(Date date) {
        return DateAdder.add(date, Calendar.MONTH, -1);
    }
    public static Date subtractThreeDays(Date date) {
        return DateAdder.add(date, Calendar.DATE, -3);
    }

    /**
     * Lazy form of computeHasPendingElements. The first call queries and stores the result, and
     * every later call returns that stored answer even if rows have changed since.
     */
    public static boolean hasPendingElements() {
        if (pendingElementsCache!=null) return pendingElementsCache;
        pendingElementsCache = computeHasPendingElements();
        return pendingElementsCache;
    }

    /**
     * Broader check than computeHasPendingElements: running ('A') rows count too, so this is true
     * while a task is being executed. Any exception is swallowed and the method returns false.
     */
    public static boolean arePendingElements() {

        synchronized (SYNC_ACCESS_OBJECT) {

            boolean retorno=false;
            // Everything from creating the data source to destroying it sits in this try, so a
            // failure part way through still ends in a false result, not a thrown exception.
            try {
                fpGenericDataSource dsTasks = new fpGenericDataSource(null);
                dsTasks.setConnectionId("main");
                dsTasks.setSilenced(true);
                // Status 'A' is the code getStatusFromItemStatus gives for Running.
                String sql="SELECT count(*) FROM t0_Tasks where (Status = 'P' or Status = 'A' or Status = 'R')";

                dsTasks.setQuery(sql);
                dsTasks.activateDataConnection(true);

                if (dsTasks.getCursor() != null) {
                    if (dsTasks.getCursor().getCount() > 0) {
                        dsTasks.getCursor().moveToFirst();
                        if (!dsTasks.getCursor().isNull(0)) {
                            int count = dsTasks.getCursor().getInt(0);
                            if (count>0) retorno=true;
                        }
                    }
                }
                dsTasks.closeDataConnection();
                dsTasks.destroy();
            } catch (Exception e) {

            }
            return retorno;

        }

    }

    /**
     * Maps an in-memory status to the single-letter code stored in the Status column.
     * getItemStatusFromStatus reverses it, so the two tables must stay in step. A null argument
     * throws NullPointerException from the switch.
     */
    public static String getStatusFromItemStatus(cQueueManager.ItemStatus itemStatus) {
        switch (itemStatus) {
            case Pending:
                return "P";
            case Running:
                return "A";
            case Finished:
                return "F";
            case Error:
                return "E";
            case Retrying:
                return "R";
            // Unknown, and any other value without a case, is stored as an empty string. No query
            // in this class selects rows with that status.
            default:
                return "";
        }
    }

    /**
     * Reverse of getStatusFromItemStatus. Any string outside the five codes, including null or "",
     * becomes Unknown, so for example "X" yields Unknown.
     */
    public static cQueueManager.ItemStatus getItemStatusFromStatus(String status) {
        if (pBasics.isEquals("P", status)) {
            return cQueueManager.ItemStatus.Pending;
        } else if (pBasics.isEquals("A", status)) {
            return cQueueManager.ItemStatus.Running;
        } else if (pBasics.isEquals("F", status)) {
            return cQueueManager.ItemStatus.Finished;
        } else if (pBasics.isEquals("R", status)) {
            return cQueueManager.ItemStatus.Retrying;
        } else if (pBasics.isEquals("E", status)) {
            return cQueueManager.ItemStatus.Error;
        } else {
            return cQueueManager.ItemStatus.Unknown;
        }
    }

    /**
     * Maps a task kind to the four-letter code stored in the Class column. insertElement,
     * retryChannelElements and the mOnlyOne delete all rely on this code, and getItemKindFromClass
     * must list the same pairs.
     */
    public static String getClassFromItemKind(cQueueManager.ItemKind itemKind) {
        switch (itemKind) {
            case ReceiptV2:
                return "RCP2";
            case ReceiptPDF:
                return "RCPD";
            case DeliveryNote:
                return "DVNT";
            case FiscalReceipt:
                return "FRCP";
            case ExternalOrderStatus:
                return "ORDS";
            case CardPayment:
                return "CPAY";
            case zReport:
                return "ZRPT";
            case DailyCash:
                return "DCAS";
            case ClockInOut:
                return "WIWO";
            case Currencies:
                return "CRRY";
            case DailySale:
                return "DSLE";
            case xReport:
                return "XRPT";
            case Scoreboard:
                return "SCBD";
            default:
                return "";
        }
    }

    /**
     * Reverse of getClassFromItemKind. A code that is not listed, such as an empty Class column,
     * yields Unknown.
     */
    public static cQueueManager.ItemKind getItemKindFromClass(String itemClass) {
        if (pBasics.isEquals("ZRPT", itemClass)) {
            return cQueueManager.ItemKind.zReport;
        } else if (pBasics.isEquals("XRPT", itemClass)) {
            return cQueueManager.ItemKind.xReport;
        } else if (pBasics.isEquals("SCBD", itemClass)) {
            return cQueueManager.ItemKind.Scoreboard;
        } else if (pBasics.isEquals("CRRY", itemClass)) {
            return cQueueManager.ItemKind.Currencies;
        } else if (pBasics.isEquals("RCP2", itemClass)) {
            return cQueueManager.ItemKind.ReceiptV2;
        } else if (pBasics.isEquals("RCPD", itemClass)) {
            return cQueueManager.ItemKind.ReceiptPDF;
        } else if (pBasics.isEquals("FRCP", itemClass)) {
            return cQueueManager.ItemKind.FiscalReceipt;
        } else if (pBasics.isEquals("DCAS", itemClass)) {
            return cQueueManager.ItemKind.DailyCash;
        } else if (pBasics.isEquals("DVNT", itemClass)) {
            return cQueueManager.ItemKind.DeliveryNote;
        } else if (pBasics.isEquals("ORDS", itemClass)) {
            return cQueueManager.ItemKind.ExternalOrderStatus;
        } else if (pBasics.isEquals("WIWO", itemClass)) {
            return cQueueManager.ItemKind.ClockInOut;
        } else if (pBasics.isEquals("DSLE", itemClass)) {
            return cQueueManager.ItemKind.DailySale;
        } else if (pBasics.isEquals("CPAY", itemClass)) {
            return cQueueManager.ItemKind.CardPayment;
        } else {
            return cQueueManager.ItemKind.Unknown;
        }
    }

    /**
     * Persists one element and fills in defaults on the object itself: mCode, mCreationDate and
     * mNextExecutionDate may be set here, so the caller's element reflects what was stored.
     */
    public static void insertElement(cQueueManager.cQueueElement taskElement) {
        // Pruning runs before the lock is taken. cleanupOldFinishedElements takes the same lock on
        // its own, so stale rows are removed before the new row and the MAX(Code) lookup.
        cleanupOldFinishedElements();
        ContentValues taskContentValues = new ContentValues();
        synchronized (SYNC_ACCESS_OBJECT) {
            // Single-instance kinds replace any earlier unfinished copy. Only Finished rows of the
            // same class survive, so at most one non-finished row per class exists after this
            // insert.
            if (taskElement.mOnlyOne) {
                fpGenericDataSource dsDelete = new fpGenericDataSource(null);
                dsDelete.setConnectionId("main");
                dsDelete.activateDataConnection(true);
                dsDelete.setSilenced(true);
                // The class code is built into the SQL text, and the statuses removed are Error,
                // Pending, Retrying and Running.
                dsDelete.delete("t0_Tasks", "(Class = '" + getClassFromItemKind(taskElement.mItemKind) + "') and (Status = 'E' or Status = 'P' or Status = 'R' or Status = 'A')", new String[0]);
                dsDelete.closeDataConnection();
                dsDelete.destroy();
            }

            // A null or zero code means "assign one". The next code is MAX(Code)+1: with codes 3
            // and 7 already present the new row gets 8. An empty table gives MAX null, so the code
            // stays 0.
            if (taskElement.mCode == null || pBasics.isEquals(0, taskElement.mCode)) {
                fpGenericDataSource dsCode = new fpGenericDataSource(null);
                dsCode.setConnectionId("main");
                dsCode.setSilenced(true);
                dsCode.setQuery("SELECT MAX (Code) from t0_Tasks");
                dsCode.activateDataConnection(true);
                int code = 0;
                // An aggregate query returns one row even on an empty table, so the isNull check
                // is what tells an empty table from a real maximum.
                if (dsCode.getCursor().getCount() > 0) {
                    dsCode.getCursor().moveToFirst();
                    if (!dsCode.getCursor().isNull(0))
                        code = dsCode.getCursor().getInt(0) + 1;
                }
                taskElement.mCode = code;
                dsCode.closeDataConnection();
                dsCode.destroy();
            }

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            taskContentValues.put("Code", taskElement.mCode);
            taskContentValues.put("Class", getClassFromItemKind(taskElement.mItemKind));
            taskContentValues.put("Status", getStatusFromItemStatus(taskElement.mItemStatus));
            taskContentValues.put("Priority", taskElement.mPriority);
            // A missing creation date becomes the current time, and the object keeps this value
            // after the call.
            if (taskElement.mCreationDate==null)
                taskElement.mCreationDate=new Date();
            taskContentValues.put("CreationDate", pBasics.getFieldFromDate(taskElement.mCreationDate));
            if (taskElement.mStartDate == null) {
                taskContentValues.putNull("StartDate");
            } else {
                taskContentValues.put("StartDate", pBasics.getFieldFromDate(taskElement.mStartDate));
            }

            if (taskElement.mFinalizationDate == null) {
                taskContentValues.putNull("FinalizationDate");
            } else {
                taskContentValues.put("FinalizationDate", pBasics.getFieldFromDate(taskElement.mFinalizationDate));
            }

            // With no explicit schedule the task is due from its creation time, so
            // getNextPendingRecord can pick it up at once if its status is Pending or Retrying.
            if (taskElement.mNextExecutionDate==null)
                taskElement.mNextExecutionDate=taskElement.mCreationDate;
            taskContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(taskElement.mNextExecutionDate));

            taskContentValues.put("OriginID", taskElement.mOriginID);
            taskContentValues.put("DestinationNode", taskElement.mDestinationNode);
            taskContentValues.put("Description", taskElement.mDescription);
            taskContentValues.put("NumRetries", taskElement.mNumRetries);
            taskContentValues.put("LastError", taskElement.mLastError);
            taskContentValues.put("Data", taskElement.mItemData);

            // Dates are stored as strings from pBasics.getFieldFromDate. The queries here compare
            // them with <= and ORDER BY, so ordering relies on that text sorting in time order.
            ds.insert("t0_Tasks", taskContentValues);
            ds.closeDataConnection();
            ds.destroy();

            // Called while the lock is still held, after the row exists, so the queue manager sees
            // the new task.
            cQueueManager.initializeCloudQueue();

        }
    }

    // Removes errored tasks older than a month and finished tasks older than three days
    public static void cleanupOldFinishedElements() {
        // Both cutoffs are computed before the lock is taken. For example, if the current time is
        // the 10th at 09:00, finished rows with FinalizationDate on or before the 7th at 09:00 go,
        // and errored rows on or before one month earlier at 09:00 go.
        String deleteErrorElements=pBasics.getFieldFromDate(cQueuePersistence.subtractOneMonth(new Date()));
        String deleteArchiveFinalized=pBasics.getFieldFromDate(cQueuePersistence.subtractThreeDays(new Date()));

        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsDelete = new fpGenericDataSource(null);
            dsDelete.setConnectionId("main");
            dsDelete.activateDataConnection(true);
            dsDelete.setSilenced(true);
            // Only rows with a FinalizationDate can match. In SQL a NULL compared with <= is not
            // true, so errored rows without a finalization date are kept.
            dsDelete.delete("t0_Tasks", "(Status = 'E') and (FinalizationDate  <= '"+deleteErrorElements+"')", new String[0]);
            dsDelete.closeDataConnection();
            dsDelete.destroy();

            fpGenericDataSource dsDeleteF = new fpGenericDataSource(null);
            dsDeleteF.setConnectionId("main");
            dsDeleteF.activateDataConnection(true);
            dsDeleteF.setSilenced(true);
            // Uses the same rule for finished rows, with the three-day cutoff.
            dsDeleteF.delete("t0_Tasks", "(Status = 'F') and (FinalizationDate  <= '"+deleteArchiveFinalized+"')", new String[0]);
            dsDeleteF.closeDataConnection();
            dsDeleteF.destroy();
        }
    }

    /**
     * Returns the raw columns of the single task that should run next, or null when nothing is due
     * or reading the cursor fails.
     */
    public static ContentValues getNextPendingRecord() {
        ContentValues resValues = null;
        String minDateStr=pBasics.getFieldFromDate(new Date());
        // A row is due when it is Pending or Retrying and its NextExecutionDate is empty, null or
        // not later than now. The earliest schedule wins, then the higher Priority, then the older
        // CreationDate. For example, two rows both due at 10:00 with priorities 1 and 5 return the
        // priority-5 row. In SQLite, NULL sorts before any value in ascending order, so
        // unscheduled rows come first.
        String sql = "SELECT * FROM t0_Tasks where "+
                "(Status = 'P' or Status = 'R') and "+
                "(NextExecutionDate = '' or NextExecutionDate is null or NextExecutionDate <= '" + minDateStr+"') "+
                "order by NextExecutionDate ASC, Priority DESC, CreationDate ASC "+
                "LIMIT 1";


        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsTasks = new fpGenericDataSource(null);
            dsTasks.setSilenced(true);
            dsTasks.setConnectionId("main");
            dsTasks.setSilenced(true);

            dsTasks.setQuery(sql);
            dsTasks.activateDataConnection(true);

            // Exceptions while reading the row are swallowed and leave resValues null. The
            // close/destroy step below has its own try, so a failure there does not lose a row
            // already read.
            if (dsTasks.getCursor() != null) {
                try {
                    if (dsTasks.getCursor().getCount() > 0) {
                        dsTasks.getCursor().moveToFirst();
                        resValues = pBasics.getRecordWithoutImages(dsTasks.getCursor().getCursor());
                    }
                } catch (Exception e) {

                }
            }

            try {
                dsTasks.closeDataConnection();
                dsTasks.destroy();
            } catch (Exception e) {
            }
        }
        return resValues;
    }

    /**
     * Finds the newest still-open task of the given classes created strictly before date, so a
     * caller can find the closest earlier task of the same group. Unlike getNextPendingRecord,
     * running ('A') rows qualify and NextExecutionDate is ignored.
     */
    public static ContentValues getPreviousPendingRecord(Date date, ArrayList<String> pendingPreviousArray) {
        ContentValues resValues = null;
        String minDateStr=pBasics.getFieldFromDate(date);
        String pendingPreviousList="";
        // Builds a quoted, comma-separated list for the IN clause. For example, ["RCP2","DVNT"]
        // becomes 'RCP2','DVNT'.
        for (int i=0;i<pendingPreviousArray.size();i++) {
            if (i>0) pendingPreviousList+=",";
            pendingPreviousList+=("'"+pendingPreviousArray.get(i)+"'");
        }
        // CreationDate DESC with LIMIT 1 returns the latest row before the cutoff. Priority only
        // breaks ties between rows with the same creation time.
        String sql = "SELECT * FROM t0_Tasks where "+
                "(Status = 'P' or Status = 'R' or Status = 'A') and "+
                "CreationDate  < '" + minDateStr+"' and "+
                "Class in ("+pendingPreviousList+") "+
                "order by CreationDate DESC, Priority DESC "+
                "LIMIT 1";


        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsTasks = new fpGenericDataSource(null);
            dsTasks.setSilenced(true);
            dsTasks.setConnectionId("main");
            dsTasks.setSilenced(true);

            dsTasks.setQuery(sql);
            dsTasks.activateDataConnection(true);

            if (dsTasks.getCursor() != null) {
                try {
                    if (dsTasks.getCursor().getCount() > 0) {
                        dsTasks.getCursor().moveToFirst();
                        resValues = pBasics.getRecordWithoutImages(dsTasks.getCursor().getCursor());
                    }
                } catch (Exception e) {

                }
            }

            try {
                dsTasks.closeDataConnection();
                dsTasks.destroy();
            } catch (Exception e) {
            }
        }
        return resValues;
    }

    /**
     * Loads one row by its Code, or null if no row has that code or reading fails. The code is an
     * int built directly into the SQL text.
     */
    public static ContentValues getRecordByCode(int taskCode) {
        ContentValues resValues = null;
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsTasks = new fpGenericDataSource(null);
            dsTasks.setSilenced(true);
            dsTasks.setConnectionId("main");
            dsTasks.setSilenced(true);
            dsTasks.setQuery("SELECT * FROM t0_Tasks where Code = " +taskCode);
            dsTasks.activateDataConnection(true);

            if (dsTasks.getCursor() != null) {
                try {
                    if (dsTasks.getCursor().getCount() > 0) {
                        dsTasks.getCursor().moveToFirst();
                        resValues = pBasics.getRecordWithoutImages(dsTasks.getCursor().getCursor());
                    }

                } catch (Exception e) {
                    // nothing to do
                }
            }

            try {

                dsTasks.closeDataConnection();
                dsTasks.destroy();
            } catch (Exception e) {
            }
        }

        return resValues;
    }



    /**
     * Turns the next due row into a cQueueElement. While cachedElement is set, the same element is
     * returned with no query, even if it has since been run or deleted, until
     * setQueueElementStatus or resetCachedElement clears it.
     */
    public static cQueueManager.cQueueElement getNextPendingElement() {
        if (cachedElement != null) {
            return cachedElement;
        }

        ContentValues taskRecord = getNextPendingRecord();

        if (taskRecord != null) {
            cQueueManager.cQueueElement taskElement = new cQueueManager.cQueueElement();
            taskElement.mCode = taskRecord.getAsInteger("Code");
            taskElement.mItemKind = getItemKindFromClass(taskRecord.getAsString("Class"));
            taskElement.mItemStatus = getItemStatusFromStatus(taskRecord.getAsString("Status"));
            taskElement.mPriority = taskRecord.getAsInteger("Priority");
            // Date columns that are null or empty are skipped, so the matching fields keep
            // whatever value a new cQueueElement has by default.
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("CreationDate")))
                taskElement.mCreationDate = pBasics.getDateFromField(taskRecord.getAsString("CreationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("StartDate")))
                taskElement.mStartDate = pBasics.getDateFromField(taskRecord.getAsString("StartDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("FinalizationDate")))
                taskElement.mFinalizationDate = pBasics.getDateFromField(taskRecord.getAsString("FinalizationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("NextExecutionDate")))
                taskElement.mNextExecutionDate = pBasics.getDateFromField(taskRecord.getAsString("NextExecutionDate"));
            taskElement.mOriginID = taskRecord.getAsString("OriginID");
            taskElement.mDestinationNode = taskRecord.getAsString("DestinationNode");
            taskElement.mDescription = taskRecord.getAsString("Description");
            taskElement.mNumRetries = taskRecord.getAsInteger("NumRetries");
            taskElement.mLastError = taskRecord.getAsString("LastError");
            taskElement.mItemData = taskRecord.getAsString("Data");
            // Caching the element means repeated polling does not hit the database until the
            // element's status is changed.
            cachedElement = taskElement;
            return taskElement;
        } else {
            // An empty result also clears the cache, so the next call queries again.
            cachedElement = null;
            return null;
        }
    }

    /**
     * Same column-to-field mapping as getNextPendingElement, but the result is never cached and
     * does not affect cachedElement.
     */
    public static cQueueManager.cQueueElement getPreviousClosestPendingElement(Date date, ArrayList<String> pendingPreviousArray){
        ContentValues taskRecord = getPreviousPendingRecord(date, pendingPreviousArray);
        if (taskRecord != null) {
            cQueueManager.cQueueElement taskElement = new cQueueManager.cQueueElement();
            taskElement.mCode = taskRecord.getAsInteger("Code");
            taskElement.mItemKind = getItemKindFromClass(taskRecord.getAsString("Class"));
            taskElement.mItemStatus = getItemStatusFromStatus(taskRecord.getAsString("Status"));
            taskElement.mPriority = taskRecord.getAsInteger("Priority");
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("CreationDate")))
                taskElement.mCreationDate = pBasics.getDateFromField(taskRecord.getAsString("CreationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("StartDate")))
                taskElement.mStartDate = pBasics.getDateFromField(taskRecord.getAsString("StartDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("FinalizationDate")))
                taskElement.mFinalizationDate = pBasics.getDateFromField(taskRecord.getAsString("FinalizationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("NextExecutionDate")))
                taskElement.mNextExecutionDate = pBasics.getDateFromField(taskRecord.getAsString("NextExecutionDate"));
            taskElement.mOriginID = taskRecord.getAsString("OriginID");
            taskElement.mDestinationNode = taskRecord.getAsString("DestinationNode");
            taskElement.mDescription = taskRecord.getAsString("Description");
            taskElement.mNumRetries = taskRecord.getAsInteger("NumRetries");
            taskElement.mLastError = taskRecord.getAsString("LastError");
            taskElement.mItemData = taskRecord.getAsString("Data");
            return taskElement;
        } else {
            return null;
        }

    }

    /**
     * Forces the next getNextPendingElement call to query the table again.
     */
    public static void resetCachedElement() {
        cachedElement = null;
    }

    /**
     * Standard way to change a task's status: write the row, drop the cached element so the next
     * fetch re-reads the table, then refresh the pending count shown in the notification.
     */
    public static void setQueueElementStatus(cQueueManager.cQueueElement taskElement, cQueueManager.ItemStatus itemStatus, String errorDescription, Throwable e) {
        updateElementStatusInDb(taskElement, itemStatus, errorDescription, e);
        // Without this reset, getNextPendingElement would keep returning this element even after
        // it finished or was rescheduled.
        resetCachedElement();
        updateNotification();
    }

    /**
     * Writes the new status and the fields tied to it to the row whose Code matches, and changes
     * the same fields on the in-memory element. Columns not named in a case keep their stored
     * values.
     */
    public static void updateElementStatusInDb(cQueueManager.cQueueElement taskElement, cQueueManager.ItemStatus itemStatus, String errorDescription, Throwable e) {
        // The in-memory status is changed first. The switch below reads it, and an Unknown status
        // falls through every case, so only Status (as "") is written.
        taskElement.mItemStatus = itemStatus;

        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setSilenced(true);
            ContentValues updateContentValues = new ContentValues();
            updateContentValues.put("Status", getStatusFromItemStatus(taskElement.mItemStatus));

            switch (taskElement.mItemStatus) {
                // Back to Pending clears the start, finalization and error columns.
                // NextExecutionDate and NumRetries are left as they were.
                case Pending:
                    taskElement.mStartDate = null;
                    updateContentValues.putNull("StartDate");
                    updateContentValues.putNull("FinalizationDate");
                    updateContentValues.putNull("LastError");
                    break;
                // The start time is set in memory and in the row. retryAllExpiredActiveElements
                // later compares it with a ten-minute cutoff to find stuck tasks.
                case Running:
                    taskElement.mStartDate = new Date();
                    updateContentValues.put("StartDate", pBasics.getFieldFromDate(taskElement.mStartDate));
                    updateContentValues.putNull("FinalizationDate");
                    updateContentValues.putNull("LastError");
                    break;
                // Finishing clears NextExecutionDate and stamps FinalizationDate. The row then
                // matches the three-day cleanup and no longer matches any pending query.
                case Finished:
                    taskElement.mFinalizationDate = new Date();
                    taskElement.mStartDate = null;
                    updateContentValues.putNull("StartDate");
                    updateContentValues.put("FinalizationDate", pBasics.getFieldFromDate(taskElement.mFinalizationDate));
                    updateContentValues.putNull("NextExecutionDate");
                    updateContentValues.putNull("LastError");
                    // On success, the other queued tasks on the same channel are made due now, but
                    // retryChannelNow only acts on Sequential channels. This runs while the lock
                    // is held, and the reentrant monitor lets retryChannelElements take it again.
                    String channelId = cQueueManager.getChannelIdForElementKind(taskElement.mItemKind);
                    retryChannelNow(channelId);
                    break;
                // Error is final: the row leaves the P/R set that getNextPendingRecord reads, and
                // is deleted by cleanup one month after FinalizationDate. It can only come back
                // through retryElementByCode or a caller that resets it.
                case Error:
                    // The failed attempt is counted here as well, so NumRetries covers every
                    // failure whether it ends in Error or Retrying.
                    taskElement.mNumRetries++;
                    taskElement.mFinalizationDate = new Date();
                    taskElement.mStartDate = null;
                    updateContentValues.putNull("StartDate");
                    updateContentValues.put("NumRetries", taskElement.mNumRetries);
                    updateContentValues.put("FinalizationDate", pBasics.getFieldFromDate(taskElement.mFinalizationDate));
                    updateContentValues.putNull("NextExecutionDate");
                    updateContentValues.put("LastError", errorDescription);
                    // A failure while logging is ignored so the status update below still runs.
                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_ERROR", errorDescription, e);
                    } catch (Exception e2) {

                    }
                    break;
                // The delay is chosen from the already incremented retry count and the task kind,
                // and the row stays selectable once NextExecutionDate is reached.
                case Retrying:
                    taskElement.mNumRetries++;
                    taskElement.mStartDate = null;
                    updateContentValues.putNull("StartDate");
                    updateContentValues.put("NumRetries", taskElement.mNumRetries);
                    updateContentValues.putNull("FinalizationDate");
                    // Document kinds: a 1-minute delay up to 60 retries, 2 minutes up to 100, 5 up
                    // to 200, then 10. For example, a row with 60 stored retries becomes 61 here
                    // and waits 2 minutes.
                    if ((taskElement.mItemKind == cQueueManager.ItemKind.ReceiptV2) ||
                        (taskElement.mItemKind == cQueueManager.ItemKind.ReceiptPDF) ||
                        (taskElement.mItemKind == cQueueManager.ItemKind.DeliveryNote) ||
                        (taskElement.mItemKind == cQueueManager.ItemKind.FiscalReceipt) ||
                        (taskElement.mItemKind == cQueueManager.ItemKind.ExternalOrderStatus)) {
                        if (taskElement.mNumRetries <= 60) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 1);
                        } else if (taskElement.mNumRetries <= 100) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 2);
                        } else if (taskElement.mNumRetries <= 200) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 5);
                        } else {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 10);
                        }
                    } else if (taskElement.mItemKind == cQueueManager.ItemKind.CardPayment) {
                        // Card payments back off faster: 1 minute up to 5 retries, then 5 up to
                        // 50, 10 up to 100, then 15. With 6 retries the next attempt is 5 minutes
                        // away.
                        if (taskElement.mNumRetries <= 5) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 1);
                        } else if (taskElement.mNumRetries <= 50) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 5);
                        } else if (taskElement.mNumRetries <= 100) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 10);
                        } else {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 15);
                        }
                    } else if ( (taskElement.mItemKind == cQueueManager.ItemKind.zReport) ||
                                (taskElement.mItemKind == cQueueManager.ItemKind.DailyCash) ||
                                (taskElement.mItemKind == cQueueManager.ItemKind.ClockInOut) ||
                                (taskElement.mItemKind == cQueueManager.ItemKind.DailySale)) {
                        // Report and cash kinds: 1 minute up to 5 retries, 5 up to 20, 30 up to
                        // 40, then 240 minutes. For example, a 41st retry waits four hours.
                        if (taskElement.mNumRetries <= 5) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 1);
                        } else if (taskElement.mNumRetries <= 20) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 5);
                        } else if (taskElement.mNumRetries <= 40) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 30);
                        } else {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 240);
                        }
                    } else if (taskElement.mItemKind == cQueueManager.ItemKind.Currencies) {
                        // Currencies: 2 minutes for the first five retries, then 30 minutes.
                        if (taskElement.mNumRetries <= 5) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 2);
                        } else {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 30);
                        }

                    } else {
                        // All other kinds, including xReport, Scoreboard and Unknown: 1 minute for
                        // the first five retries, then 4 minutes.
                        if (taskElement.mNumRetries <= 5) {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 1);
                        } else {
                            taskElement.mNextExecutionDate = addMinutes(new Date(), 4);
                        }
                    }
                    // The new schedule is stored so getNextPendingRecord skips the row until that
                    // time.
                    updateContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(taskElement.mNextExecutionDate));
                    updateContentValues.put("LastError", errorDescription);
                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_RETRYING", errorDescription + "\n" + taskElement.mItemKind + "\n" + taskElement.mDescription, e);
                    } catch (Exception e2) {

                    }
                    break;
            }

            // The row is found by the element's code through a bound argument. If no row has that
            // code, the update changes nothing.
            String[] whereClauseArgs = new String[1];
            whereClauseArgs[0] = String.valueOf(taskElement.mCode);
            ds.modify("t0_Tasks", updateContentValues, "Code = ?", whereClauseArgs);
            ds.closeDataConnection();
            ds.destroy();
        }
    }

    /**
     * Deletes the row with this code, then calls initializeCloudQueue after releasing the lock.
     * cachedElement is not touched here.
     */
    public static void deleteElementByCode(int taskCode) {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsDelete = new fpGenericDataSource(null);
            dsDelete.setConnectionId("main");
            dsDelete.setSilenced(true);
            dsDelete.delete("t0_Tasks", "Code = " + taskCode, new String[0]);
            dsDelete.closeDataConnection();
            dsDelete.destroy();
        }
        // Runs outside the synchronized block, unlike in insertElement.
        cQueueManager.initializeCloudQueue();
    }

    /**
     * Alias of deleteElementByCode.
     */
    public static void deleteTask(int taskCode) {
        deleteElementByCode(taskCode);
    }

    /**
     * Removes rows with no status or class filter, unlike the other clear methods.
     */
    public static void clearQueuePersistenceElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsDelete = new fpGenericDataSource(null);
            dsDelete.setConnectionId("main");
            dsDelete.activateDataConnection(true);
            dsDelete.setSilenced(true);
            // The empty string is passed as the whole where condition for the delete.
            dsDelete.delete("t0_Tasks", "", new String[0]);
            dsDelete.closeDataConnection();
            dsDelete.destroy();
        }
    }

    /**
     * Removes every Finished row at once, whatever its age, unlike the three-day rule in
     * cleanupOldFinishedElements.
     */
    public static void clearQueuePersistenceFinishedElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsDelete = new fpGenericDataSource(null);
            dsDelete.setConnectionId("main");
            dsDelete.activateDataConnection(true);
            dsDelete.setSilenced(true);
            dsDelete.delete("t0_Tasks", "(Status = 'F')", new String[0]);
            dsDelete.closeDataConnection();
            dsDelete.destroy();
        }
    }

    /**
     * Deletes every finished and errored row, then moves rows marked running back to Pending so
     * the worker can pick them up again. Both steps run under one lock.
     */
    public static void clearQueuePersistenceOldElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsDelete = new fpGenericDataSource(null);
            dsDelete.setConnectionId("main");
            dsDelete.activateDataConnection(true);
            dsDelete.setSilenced(true);
            dsDelete.delete("t0_Tasks", "(Status = 'F' or Status = 'E')", new String[0]);
            dsDelete.closeDataConnection();
            dsDelete.destroy();

            // Only Status changes. StartDate, NumRetries and NextExecutionDate keep their stored
            // values.
            ContentValues updateStatus=new ContentValues();
            updateStatus.put("Status",getStatusFromItemStatus(cQueueManager.ItemStatus.Pending));
            fpGenericDataSource dsUpdate = new fpGenericDataSource(null);
            dsUpdate.setConnectionId("main");
            dsUpdate.activateDataConnection(true);
            dsUpdate.setSilenced(true);
            // Status 'A' is Running. After this update those rows match the Pending filter used by
            // getNextPendingRecord.
            dsUpdate.modify("t0_Tasks", updateStatus, "(Status = 'A')", new String[0]);
            dsUpdate.closeDataConnection();
            dsUpdate.destroy();
        }
    }

    /**
     * Alias of retryElementByCode.
     */
    public static void retryNow(int taskCode) {
        retryElementByCode(taskCode);
    }

    /**
     * Makes one task due now and marks it Retrying, whatever its current status. A Finished or
     * Error row therefore becomes selectable again. NumRetries is not changed.
     */
    public static void retryElementByCode(int taskCode) {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            String whereClause = "Code = " + taskCode;
            ds.setSilenced(true);
            ContentValues updateContentValues = new ContentValues();
            // Setting the schedule to the current time meets the <= now test in
            // getNextPendingRecord on the next poll.
            updateContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(new Date()));
            updateContentValues.put("Status", getStatusFromItemStatus(cQueueManager.ItemStatus.Retrying));
            ds.modify("t0_Tasks", updateContentValues, whereClause, new String[0]);
            ds.closeDataConnection();
            ds.destroy();
        }
        cQueueManager.initializeCloudQueue();
    }

    /**
     * Alias of retryAllPendingElements.
     */
    public static void retryAllNow() {
        retryAllPendingElements();
    }

    /**
     * Alias of retryAllExpiredActiveElements.
     */
    public static void retryAllExpiredActive() {
        retryAllExpiredActiveElements();
    }

    /**
     * Recovers tasks stuck as running for ten minutes or more: they become Retrying, due one
     * minute from now, with StartDate cleared. NumRetries is not increased.
     */
    public static void retryAllExpiredActiveElements() {

        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            // For example, at 12:00 the cutoff is 11:50, so a task started at 11:45 is reset and
            // one started at 11:55 is left alone. Rows with a null StartDate never match.
            String whereClause = "Status = 'A' " +
                    " and (StartDate <= '" + pBasics.getFieldFromDate(addMinutes(new Date(),-10)) + "' and StartDate is not null)";
            ds.setSilenced(true);
            ContentValues updateContentValues = new ContentValues();
            updateContentValues.put("Status", getStatusFromItemStatus(cQueueManager.ItemStatus.Retrying));
            // The one-minute delay puts the task back in line shortly, not at once.
            updateContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(addMinutes(new Date(),1)));
            updateContentValues.putNull("StartDate");
            ds.modify("t0_Tasks", updateContentValues, whereClause, new String[0]);
            ds.closeDataConnection();
            ds.destroy();
        }
        cQueueManager.initializeCloudQueue();
    }

    /**
     * Makes every waiting task due now without changing its status, priority or retry count.
     */
    public static void retryAllPendingElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            // Only Pending and Retrying rows are touched. Running, Finished and Error rows keep
            // their schedule.
            String whereClause = "Status = 'P' or Status = 'R'";
            ds.setSilenced(true);
            ContentValues updateContentValues = new ContentValues();
            updateContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(new Date()));
            ds.modify("t0_Tasks", updateContentValues, whereClause, new String[0]);
            ds.closeDataConnection();
            ds.destroy();
        }
        cQueueManager.initializeCloudQueue();
    }

    /**
     * Looks up the channel by id. Nothing happens for an unknown id or for a channel whose kind is
     * not Sequential.
     */
    public static void retryChannelNow(String channelId) {
        cQueueManager.cChannel queueChannel = cQueueManager.getChannelById(channelId);
        if (queueChannel==null) return;
        // Only Sequential channels are pulled forward.
        if (queueChannel.mChannelKind!=cQueueManager.ChannelKind.Sequential)
            return;

        retryChannelElements(queueChannel);
    }

    /**
     * Makes every waiting task of the channel's kinds due now. The channel's class codes are found
     * by asking cQueueManager which channel each ItemKind belongs to.
     */
    public static void retryChannelElements(cQueueManager.cChannel queueChannel) {
        synchronized (SYNC_ACCESS_OBJECT) {
            ArrayList<String> pendingPreviousArray = new ArrayList<>();
            // Every ItemKind is checked, so a kind added later joins this list as soon as
            // getChannelIdForElementKind maps it to the channel.
            for (cQueueManager.ItemKind itemKind : cQueueManager.ItemKind.values()) {
                if (pBasics.isEquals(cQueueManager.getChannelIdForElementKind(itemKind), queueChannel.mChannelId)) {
                    pendingPreviousArray.add(getClassFromItemKind(itemKind));
                }
            }
            // Same quoting as getPreviousPendingRecord: each class code is wrapped in single
            // quotes and joined with commas for the IN clause.
            String pendingPreviousList="";
            for (int i=0;i<pendingPreviousArray.size();i++) {
                if (i>0) pendingPreviousList+=",";
                pendingPreviousList+=("'"+pendingPreviousArray.get(i)+"'");
            }

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            // Only Pending and Retrying rows of those classes are rescheduled. Their status and
            // retry count stay unchanged.
            String whereClause = "(Status = 'P' or Status = 'R') and Class in ("+pendingPreviousList+") ";
            ds.setSilenced(true);
            ContentValues updateContentValues = new ContentValues();
            updateContentValues.put("NextExecutionDate", pBasics.getFieldFromDate(new Date()));
            ds.modify("t0_Tasks", updateContentValues, whereClause, new String[0]);
            ds.closeDataConnection();
            ds.destroy();
        }
        // Runs after this method's lock is released. When reached from updateElementStatusInDb,
        // the caller still holds SYNC_ACCESS_OBJECT, so in that path this call runs under the
        // lock.
        cQueueManager.initializeCloudQueue();
    }

    /**
     * Loads one task as an element with the same mapping as getNextPendingElement, without
     * touching cachedElement. Returns null when no row has this code.
     */
    public static cQueueManager.cQueueElement getElementByCode(int code) {
        ContentValues taskRecord = getRecordByCode(code);

        if (taskRecord != null) {
            cQueueManager.cQueueElement taskElement = new cQueueManager.cQueueElement();
            taskElement.mCode = taskRecord.getAsInteger("Code");
            taskElement.mItemKind = getItemKindFromClass(taskRecord.getAsString("Class"));
            taskElement.mItemStatus = getItemStatusFromStatus(taskRecord.getAsString("Status"));
            taskElement.mPriority = taskRecord.getAsInteger("Priority");
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("CreationDate")))
                taskElement.mCreationDate = pBasics.getDateFromField(taskRecord.getAsString("CreationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("StartDate")))
                taskElement.mStartDate = pBasics.getDateFromField(taskRecord.getAsString("StartDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("FinalizationDate")))
                taskElement.mFinalizationDate = pBasics.getDateFromField(taskRecord.getAsString("FinalizationDate"));
            if (pBasics.isNotNullAndEmpty(taskRecord.getAsString("NextExecutionDate")))
                taskElement.mNextExecutionDate = pBasics.getDateFromField(taskRecord.getAsString("NextExecutionDate"));
            taskElement.mOriginID = taskRecord.getAsString("OriginID");
            taskElement.mDestinationNode = taskRecord.getAsString("DestinationNode");
            taskElement.mDescription = taskRecord.getAsString("Description");
            taskElement.mNumRetries = taskRecord.getAsInteger("NumRetries");
            taskElement.mLastError = taskRecord.getAsString("LastError");
            taskElement.mItemData = taskRecord.getAsString("Data");
            return taskElement;
        } else {
            return null;
        }
    }

    /**
     * Passes the text to cQueueNotifier with null as the first argument.
     * updateNotification(CharSequence) does the same.
     */
    public static void showNotificationText(CharSequence notificationText) {
        cQueueNotifier.updateNotification(null, notificationText);
    }

    /**
     * Same effect as showNotificationText.
     */
    public static void updateNotification(CharSequence notificationText) {
        cQueueNotifier.updateNotification(null, notificationText);
    }

    /**
     * The no-argument form always shows the current pending count.
     */
    public static void updateNotification() {
        updateNotificationWithPendingCount();
    }

    /**
     * Counts waiting tasks under the lock and shows them with the localized "QUEUE_STATUS"
     * template. Formatting and display happen after the lock is released.
     */
    public static void updateNotificationWithPendingCount() {
        int count = 0;
        synchronized (SYNC_ACCESS_OBJECT) {
            fpGenericDataSource dsTasks = new fpGenericDataSource(null);
            dsTasks.setConnectionId("main");
            dsTasks.setSilenced(true);

            String sql="";
            // Running ('A') tasks are left out, so a task being executed is not counted as
            // pending.
            sql="SELECT count(*) FROM t0_Tasks where (Status = 'P' or Status = 'R')";

            dsTasks.setQuery(sql);
            dsTasks.activateDataConnection(true);

            if (dsTasks.getCursor().getCount() > 0) {
                dsTasks.getCursor().moveToFirst();
                if (!dsTasks.getCursor().isNull(0))
                    count = dsTasks.getCursor().getInt(0);
            }
            dsTasks.closeDataConnection();
            dsTasks.destroy();
        }
        // String.format fills the template with the count, so the template must contain a
        // specifier that accepts an int.
        String tpl=psCommon.INSTANCE.getMasterLanguageString("QUEUE_STATUS");
        updateNotification(String.format(tpl, count));
    }
}
