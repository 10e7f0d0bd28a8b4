/*
 * Content provider whose query, whatever URI or arguments it receives, runs the Z report for the
 * current day and has the resulting preview written as a PDF into the downloads folder; it returns
 * no cursor. It relies on onCreate to prepare shared state first. onCreate gives psCommon and
 * fpGenericCommon a context, sets the SD-card flag from preferences, loads the database
 * connections if none are registered, and marks the database as bound. insert, update, delete and
 * getType return null or 0.
 */
package com.selvorix.pos.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.cGeneratePDF;
import com.selvorix.pos.reports.aReportZ;

import java.util.Date;

public class cContentProviderAutoEmailZ extends ContentProvider {

    protected String BASE_PATH = "data";
    protected String AUTHORITY = "com.selvorix.pos.exporters.providers.autoemailz";
    /**
     * Built from AUTHORITY and BASE_PATH during field initialisation, which works only because
     * both are declared above it. Moving this line above them would build the URI from null
     * values.
     */
    public Uri CONTENT_URI = Uri.parse("content://" + this.AUTHORITY + "/" + this.BASE_PATH);
    public String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
    + "/todos";
    public String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
    + "/todo";

    protected static final int TODOS = 10;
    protected static final int TODO_ID = 20;

    protected String sTableName = "tm_Clientes";
    protected String sIdColumn = "Codigo";
    protected String connectionId = "main";

    protected fpGenericDataSource gdSource;

    protected UriMatcher sURIMatcher;

    @Override
    public boolean onCreate() {
        // If reading the current context throws, the context is set anyway, so psCommon ends up
        // with one on either path.
        try {
            if (psCommon.INSTANCE.getContext() == null) {
                psCommon.INSTANCE.setContext(getContext());
            }
        } catch (Exception ex) {
            psCommon.INSTANCE.setContext(getContext());
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The SD-card preference defaults to false when it has not been set.
        boolean sdCardEnabled = sp.getBoolean("ed_sdcard", false);

        fpGenericCommon.INSTANCE.setOnSDCARD(sdCardEnabled);

        // Connections are filled only when none exist yet, so any existing connections are left
        // untouched.
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) {
            cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());
        }

        psCommon.INSTANCE.setDATABASE_BINDED(true);
        fpGenericCommon.INSTANCE.setContext(getContext());

        this.sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.sURIMatcher.addURI(this.AUTHORITY, this.BASE_PATH, TODOS);
        this.sURIMatcher.addURI(this.AUTHORITY, this.BASE_PATH + "/#",
                TODO_ID);

        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        pDateRange dr = new pDateRange();
        Date actualDate;

        actualDate = new Date();

        // getYear, getMonth and getDate are passed back unchanged, so the range covers the current
        // local day from 00:00:00 to 23:59:59. For example, a query at 14:30 selects that whole
        // day, including the morning.
        dr.FromDate = new Date(actualDate.getYear(), actualDate.getMonth() , actualDate.getDate(),0,0,0);
        dr.ToDate = new Date(actualDate.getYear(), actualDate.getMonth(), actualDate.getDate(),23,59,59);


        try {
            aReportZ.PreviewZ(true, true, dr, new aReportZ.PreviewCallback() {
                @Override
                public void onFinish(TemplateManager.TemplatePreview preview) {
                    // The PDF is generated in the callback, once the preview is ready, under a
                    // fixed file name in the downloads folder.
                    cGeneratePDF.GeneratePdfFile(pExternalStorage.getDownloadsPath(), "ppddff.pdf", preview,false, false);
                }
            });
        } catch (Exception e) {
            // Failures are only printed; the caller still receives null and gets no sign of the
            // error.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
