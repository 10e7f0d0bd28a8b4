/*
 * Runs a demo data load on a background thread and, if it succeeds, rebuilds local state on the UI
 * thread before reporting the outcome. doInBackground passes the file path and size from the first
 * parameter object to the loader. onPostExecute then deletes stored images, refills payment-method
 * and department data, clears configuration data, and writes grid and image defaults. The
 * completion listener, if one is set, receives true only after all of that, or false straight away
 * when the load failed.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.os.AsyncTask;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.database.cCreateStruct;
import com.selvorix.pos.database.cDefaultDevices;
import com.selvorix.pos.database.cPersistMedios;

public class cBulkImport extends AsyncTask<cBulkImport.cBulkImportParams, String, Boolean> {

    public Context theContext;

    public interface OnTaskCompleted{
        void TaskCompleted(Boolean result);
    }

    public static class cBulkImportParams {
        public String FilePath;
        public Integer FileSize;
    }

    public OnTaskCompleted onTaskCompleted = null;

    public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
        this.onTaskCompleted = onTaskCompleted;
    }

    @Override
    public Boolean doInBackground(cBulkImportParams... cBulkImportParams) {

        Boolean result = false;

        // Only the first parameter object is read; when it is null the task returns false without
        // loading anything.
        if (cBulkImportParams[0] != null) {
            String FilePath = cBulkImportParams[0].FilePath;
            Integer FileSize = cBulkImportParams[0].FileSize;
            result = cCreateStruct.LoadDemo(FilePath,FileSize);
        }

        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (result) {
            pImageDir.DeleteAllImages();
            cPersistMedios.Fill();
            cPersistDepartments.fill();

            fpConfigData.Clear();

            cCommon.ReplicateRegionFromDBToProvider();

            // Row and column counts are written only when the stored value is empty or missing, so
            // values present after the import are kept.
            if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "GRIDPRODUCTSROWS"))) {
                fpConfigData.setConfig("CAJA", "GRIDPRODUCTSROWS", String.valueOf(cSequence.getDefaultRows()));
            }

            if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "GRIDPRODUCTSCOLUMNS"))) {
                fpConfigData.setConfig("CAJA", "GRIDPRODUCTSCOLUMNS", String.valueOf(cSequence.getDefaultCols()));
            }

            // Product images are switched on after every successful import, whatever value was
            // stored before.
            fpConfigData.setConfig("CAJA", "SHOWPRODUCTIMAGES", "S");
            // On the listed Calsato devices ticket images are turned off; other devices keep
            // whatever value they had.
            switch (pCompliant.getDeviceIdentifier()) {
                case Calsato_Dynamic_A9_10inch:
                case Calsato_Dynamic_A9_15inch:
                case Calsato_EcoPlus:
                case Calsato_EcoPlus_A9:
                case CalsaTo_EcoPlus_8Core:
                    fpConfigData.setConfig("CAJA", "SHOWTICKETIMAGES", "N");
                    break;
                default:
                    break;
            }

            cDefaultDevices.createDefaultDevices();

            // The listener is called last, so a listener that reads configuration or the refilled
            // data sees the finished state.
            if (this.onTaskCompleted != null)
                this.onTaskCompleted.TaskCompleted(true);

        } else {
            if (this.onTaskCompleted != null)
                this.onTaskCompleted.TaskCompleted(false);
            // something went wrong
        }
    }
}
