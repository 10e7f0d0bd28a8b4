/*
 * Uploads local departments (tm_Familias) to the cloud, each with its multilingual name, optional
 * kiosk data and images. createDataConnection first rewrites the local Orden column so orders
 * strictly increase, then opens a read-only query ordered by Codigo. For the cursor's current row,
 * processData updates the progress sub-caption, loads the matching tm_FamiliasPad row as kiosk
 * data, builds a cDepartment and posts it with cRestfulCreateDepartment. Once the request finishes
 * it deletes the image files it prepared and reports the result. DepartmentOrderer is the
 * in-memory list used only for the reordering pass.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateDepartment;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import app.db.CursorEndChecker;

import java.io.File;
import java.util.ArrayList;

public class cUploadDepartments extends cUploadSkeleton {
    public static String dialogSubCaption;

    static {
        dialogSubCaption = "CLOUD_UPLOADING_DEPARTMENTS";
    }

    /**
     * Keeps (code, order) pairs in insertion order. normalize relies on that order being ascending
     * by original Orden, which reorderDepartments provides. The static helpers just forward to the
     * instance methods.
     */
    public static class DepartmentOrderer {
        public ArrayList<OrderEntry> entries = new ArrayList<>();

        public static ArrayList getEntries(DepartmentOrderer departmentOrderer){
            return departmentOrderer.entries;
        }

        public static void addEntry(DepartmentOrderer departmentOrderer,String departmentCode,int order){
            departmentOrderer.add(departmentCode,order);
        }

        public static void normalizeEntries(DepartmentOrderer departmentOrderer){
            departmentOrderer.normalize();
        }

        public final void add(String departmentCode, int order) {
            OrderEntry entry = new OrderEntry();
            entry.code = departmentCode;
            entry.order = order;
            // The untouched original is kept so only changed rows are written back.
            entry.originalOrder = order;
            entries.add(entry);
        }

        // Makes the order values strictly increasing, bumping duplicates and gaps backwards
        public final void normalize() {
            int lastOrder = -1;
            for (OrderEntry entry : entries) {
                if (entry.order <= lastOrder)
                    entry.order = ++lastOrder;
                lastOrder = entry.order;
            }
        }

        public static class OrderEntry {
            public String code;
            public int originalOrder;
            public int order;
        }
    }

    @Override
    public void createDataConnection() {
        // Runs before the main query opens, so the rows read for upload already carry the
        // normalized Orden values.
        reorderDepartments();
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Familias order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * Reads all codes sorted by Orden and normalizes them in that order, then writes Orden back
     * only where it changed. Rows that tie on Orden keep whatever relative order the database
     * returns, and the later of them is the one bumped.
     */
    public final void reorderDepartments() {
        DepartmentOrderer orderer = new DepartmentOrderer();

        fpGenericDataSource data = new fpGenericDataSource(null);
        data.setConnectionId("main");
        data.setQuery("SELECT Codigo, Orden FROM tm_Familias order by Orden asc");
        data.setIsReadOnly(true);

        int rowCount = RowCounter.countRows(data, false);
        // With no rows the loop is skipped, normalize does nothing, and nothing is written.
        if (rowCount > 0) {
            data.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(data)) {
                String code = data.getCursor().getString("Codigo");
                int order = data.getCursor().getInt("Orden");
                orderer.add(code, order);
                data.getCursor().moveToNext();
            }
        }

        orderer.normalize();

        for (DepartmentOrderer.OrderEntry entry : orderer.entries) {
            if (entry.originalOrder != entry.order) {
                ContentValues values = new ContentValues();
                values.put("Orden", entry.order);
                // The code is bound as a query argument rather than concatenated into the where
                // clause.
                data.modify("tm_Familias", values, "Codigo = ?", new String[]{entry.code});
            }
        }

        data.closeDataConnection();
        data.destroy();
    }

    /**
     * A null main record gives null, which processData reports as a failure. Kiosk data is
     * attached only when a pad record was found.
     */
    public final cDepartment buildDepartment(ContentValues values,ContentValues kioskValues) {
        if (values == null)
            return null;

        cDepartment department = new cDepartment();
        department.code = values.getAsString("Codigo");
        department.idCompany = cCloudCommon.getSelectedCompany();
        department.dName = values.getAsString("Nombre");
        department.order = values.getAsInteger("Orden");
        // Color is sent as its unsigned 32-bit value
        if (values.getAsInteger("Color")!=null)
            department.color = String.valueOf(((long)values.getAsInteger("Color"))&0xffffffffL);
        // Visible only for the exact value "A"; anything else, null included, means hidden.
        if (pBasics.isEquals("A",values.getAsString("Visible")))
            department.visible = true;
        else
            department.visible = false;

        ArrayList<ContentValues> translations = cTranslations.GetAllTranslations("FAMI", department.code);

        department.nameMulti = new LinkedTreeMap<>();

        // The base name is stored under the language for code 0. A translation row for that same
        // language replaces it, because a later put on the same key overwrites.
        department.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),values.getAsString("Nombre"));

        if (translations!=null)
        for (ContentValues trans : translations) {
            int idIdioma = trans.getAsInteger("trIdioma");
            String desc = trans.getAsString("Descripcion");
            department.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idIdioma)), desc);
        }

        if (kioskValues!=null) {
            department.kiosk = new cDepartment.Kiosk();
            department.kiosk.info = kioskValues.getAsString("Info");

            // Kiosk info translations come from the pad-specific translation source, and the same
            // base-then-override order is used.
            translations = cTranslations.GetAllTranslationsPad("FAMI", department.code);

            department.kiosk.infoMulti = new LinkedTreeMap<>();
            department.kiosk.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),kioskValues.getAsString("Info"));

            if (translations!=null)
                for (ContentValues trans : translations) {
                    int idIdioma = trans.getAsInteger("trIdioma");
                    String desc = trans.getAsString("Descripcion");
                    department.kiosk.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idIdioma)), desc);
                }
        }

        byte[] imageBuffer = values.getAsByteArray("Imagen");
        if (imageBuffer != null) {
            byte[] encoded =  Base64.encode(imageBuffer,Base64.DEFAULT);
            String t2 = new String(encoded);
        }

        return department;
    }

    /**
     * Returns the first tm_FamiliasPad row for the code, or null when there is none. Single quotes
     * are doubled so the code fits the quoted literal; for example, O'Neil becomes O''Neil. The
     * data source is closed and destroyed before returning.
     */
    public final ContentValues findPadValues(String code) {
        ContentValues result = null;
        fpGenericDataSource data = DataSourceFactory.createDataSource(null, "main");
        String escapedCode = code != null ? code.replace("'", "''") : null;
        QueryConfigurer.configureQuery("SELECT * FROM tm_FamiliasPad where Codigo = '",escapedCode,"'",data,true);
        if (RowCounter.countRows(data,false) > 0) {
            result = FirstRecordReader.readFirstRecord(data);
        }
        data.closeDataConnection();
        data.destroy();
        return result;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        StringBuilder builder = new StringBuilder();
        // Builds a caption such as "<translated CLOUD_UPLOADING_DEPARTMENTS> (12)" from the
        // current row's code.
        TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption,builder,  " (");
        builder.append(genericData.getCursor().getString("Codigo"));
        builder.append(")");
        ProgressDialogCustomized.setSubCaption(builder.toString());
        ContentValues padValues = findPadValues(genericData.getCursor().getString("Codigo"));
        ContentValues contentValues = pBasics.getRecord(genericData.getCursor().getCursor());
        cDepartment department = buildDepartment(contentValues, padValues);
        if (department != null) {
            String normalImageFilename = getImageFileName("Imagen");
            String kioskFilename = null;
            // The kiosk image file is prepared only when a pad row exists; otherwise its name
            // stays null.
            if (padValues != null) {
                kioskFilename = getImageFileName(padValues.getAsByteArray("Imagen"), "temporarykiosk.png");
            }

            // Copied into final locals so the anonymous callback can capture them, since
            // kioskFilename is assigned twice.
            String imageFileName = normalImageFilename;
            String kioskImageFileName = kioskFilename;

            new cRestfulCreateDepartment(department, imageFileName,kioskImageFileName).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object response) {
                    // Both image files are deleted whatever the status, before the caller is told,
                    // and only when their names are non-empty.
                    if (pBasics.isNotNullAndEmpty(imageFileName)) {
                        File t = new File(imageFileName);
                        t.delete();
                    }
                    if (pBasics.isNotNullAndEmpty(kioskImageFileName)) {
                        File t = new File(kioskImageFileName);
                        t.delete();
                    }

                    if (callback != null)
                        callback.completed((requestResultStatus == cRestfulBase.RequestResultStatus.Successful));
                }

                @Override
                public void onStep(String stepResult) {

                }
            }).run();
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }
}
