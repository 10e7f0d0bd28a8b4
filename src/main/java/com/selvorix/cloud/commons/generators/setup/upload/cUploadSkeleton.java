/*
 * Drives the upload of one local table to the server row by row; subclasses supply the query, the
 * per-row request and any lookup data to fetch first. processAllData runs meetRequirements, then
 * createDataConnection, then walks the cursor. processRow calls processData for the current row,
 * and that call's callback advances to the next row, so each request finishes before the next row
 * starts. The first false result stops the walk, and whenever the connection was opened it is torn
 * down before the outer callback runs.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;

import app.db.CursorEndChecker;

import java.io.File;

public abstract class cUploadSkeleton {

    /**
     * Used by processRows, so teardown happens before the result travels up to startProcessing.
     */
    private void destroyAndComplete(IProcessDataCallback callback, boolean bSuccess) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(bSuccess);
    }

    /**
     * Single-method callback; a false bSuccess makes every caller in the chain stop and pass false
     * upward.
     */
    public interface IProcessDataCallback {
        void completed(boolean bSuccess);
    }

    /**
     * Set by createDataConnection in subclasses and reset to null by destroyDataConnection. Its
     * cursor marks the row that processData works on.
     */
    protected fpGenericDataSource genericData = null;

    /**
     * Default requirement step with nothing to fetch, so it reports success at once; subclasses
     * override it to load lookup data before any row is read.
     */
    public void meetRequirements(IProcessDataCallback callback) {
        if (callback != null) callback.completed(true);
    }

    public abstract void createDataConnection();
    /**
     * Does nothing once genericData is null, so the repeated teardown in processRows and then
     * startProcessing closes the source only once.
     */
    public void destroyDataConnection() {
        if (this.genericData != null) {
            this.genericData.closeDataConnection();
            this.genericData.destroy();
            this.genericData = null;
        }
    }
    public boolean moveToFirstRecord() {
        // Returns false for a missing source, a missing cursor or zero rows, and processRows
        // treats all three as an empty table.
        if ((this.genericData != null) && (this.genericData.getCursor() != null) && (this.genericData.getCursor().getCount() > 0)) {
            this.genericData.getCursor().getCursor().moveToFirst();
            return true;
        } else
            return false;
    }
    public boolean moveToNextRecord() {
        if ((this.genericData != null) && (this.genericData.getCursor() != null)) {
            // Advances first and then asks CursorEndChecker, so false means the move went past the
            // last row.
            this.genericData.getCursor().getCursor().moveToNext();
            if (!CursorEndChecker.isCursorAtEnd(this.genericData)) return true;
        }
        return false;
    }
    public abstract void processData(IProcessDataCallback callback);

    /**
     * Writes the current row's Imagen blob to temporary.png and returns its path, or returns null
     * when the blob is null.
     */
    public String getImageFileName(String fieldName) {
        return getImageFileName(this.genericData.getCursor(), "Imagen", "temporary.png");
    }

    private void finishDataConnection(IProcessDataCallback callback, boolean bSuccess) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(bSuccess);
    }

    /**
     * Entry point. The outer callback receives false if the requirement step or any row fails, and
     * true when every row was processed.
     */
    public void processAllData(final IProcessDataCallback callback) {
        meetRequirements(bSuccess ->
        {
            startProcessing(callback, bSuccess);
        });
    }

    private void startProcessing (IProcessDataCallback callback, boolean bSuccess) {
        if (bSuccess) {
            this.createDataConnection();
            processRows(bSuccess2 -> {
                finishDataConnection(callback, bSuccess2);
            });
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * On success, moves to the next row and processes it, so rows are handled through nested
     * callbacks rather than a loop. Running past the last row reports true.
     */
    private void continueRows(final IProcessDataCallback callback, boolean bSuccess)
    {
        if (!bSuccess) {
            if (callback != null) callback.completed(false);
        } else {
            if (moveToNextRecord()) {
                processRow(callback);
            } else {
                if (callback != null) callback.completed(true);
            }
        }
    }

    public void processRow(final IProcessDataCallback callback) {
        processData(bSuccess -> {
            continueRows(callback, bSuccess);
        });
    }

    public void processRows(final IProcessDataCallback callback) {
        // An empty table completes true without calling processData.
        if (moveToFirstRecord())
            processRow(bSuccess -> {
                destroyAndComplete(callback, bSuccess);
            });
        else {
            this.destroyDataConnection();
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * A null blob gives null. Otherwise pImage decodes the bytes and writes them under
     * cacheFileName using the main context, and the file's absolute path is returned.
     */
    public String getImageFileName(pCursor cursor, String field, String cacheFileName) {
        byte[] fileBytes = cursor.getBlob(field);
        if (fileBytes != null) {
            File fileName = pImage.bitmapToFile(
                    psCommon.INSTANCE.getContextMain(),
                    pImage.getImageFromBytesNew(fileBytes),
                    cacheFileName);
            return fileName.getAbsolutePath();
        }
        return null;
    }

    /**
     * Same conversion as the cursor overload, but it takes the bytes directly instead of reading a
     * column.
     */
    public String getImageFileName(byte[] imageBytes, String cacheFileName) {
        if (imageBytes != null) {
            File fileName = pImage.bitmapToFile(
                    psCommon.INSTANCE.getContextMain(),
                    pImage.getImageFromBytesNew(imageBytes),
                    cacheFileName);
            return fileName.getAbsolutePath();
        }
        return null;
    }
}
