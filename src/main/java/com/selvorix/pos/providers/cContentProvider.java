/*
 * Exposes a single preference, ed_autostart, to other apps through a content URI ending in prefs.
 * query returns it as a one-row cursor holding the name and a text value, and any other path is
 * rejected. insert, update and delete change nothing and return null or 0.
 */
package com.selvorix.pos.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.selvorix.pos.cMainObject;

public class cContentProvider extends  ContentProvider {

    public static final int PREFS_CODE = 1;
    public static final String PREFS_PATH = "prefs";
    public static final String AUTHORITY = "com.selvorix.pos.exporters.providers.dataprovider";
    /**
     * Shared by all instances and filled once in the static block. Only AUTHORITY/prefs maps to
     * PREFS_CODE; any other URI gives NO_MATCH.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, PREFS_PATH, PREFS_CODE);

    }



    public cContentProvider() {
    }
    @Override
    public boolean onCreate() {

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriCode = uriMatcher.match(uri);
        // Preferences are read through the app-wide context held by cMainObject rather than the
        // provider's own context.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
        MatrixCursor cursor = new MatrixCursor(new String[]{"Pref", "Value"});
        switch(uriCode){

            case PREFS_CODE:
                // A missing preference counts as false, and the value is sent as the text True or
                // False rather than as a boolean.
                boolean autostart = sp.getBoolean("ed_autostart", false);
                if (autostart){
                    cursor.addRow(new Object[]{"ed_autostart", "True"});
                }else{
                    cursor.addRow(new Object[]{"ed_autostart", "False"});
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        int uriCode = uriMatcher.match(uri);
        switch(uriCode){

            case PREFS_CODE:
                // The type string is the authority with .prefs appended.
                return AUTHORITY + "." + PREFS_PATH;
            default:
                throw new IllegalArgumentException("Unknown URI SelvoRix " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
