/*
 * Wraps one SQL query on a named connection as a record source that can be observed and edited.
 * The query is turned into a pCursor through an fpGenericDataTable that is created on first use,
 * and the cursor's column-change, position-change, update and refresh callbacks are wired back
 * into this object. Writes go through insert, modify and delete, which run the registered
 * before-listeners as a veto chain and the after-listeners once the table has written. Subscriber
 * filters rebuild the query from baseQuery with a WHERE clause and refresh the cursor, while
 * cursor moves push the current row's values to binding listeners. openTable must precede any
 * table use, and it activates the connection whose databaseName equals connectionId.
 */
package com.selvorix.base.data.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCalcColumns;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpField;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberFieldMap;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.base.persistence.fpUnbound;
import com.selvorix.components.messages.MessageBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * fieldCollection and valuesCollection are only allocated by the constructor, so every instance
 * must be built through it before fields are added or the cursor moves.
 */
public class fpGenericDataSource {

    public pEnum.RecordStatEnum recordStat = pEnum.RecordStatEnum.rsNone;
    public String tableName;
    public String connectionId;
    public Object parent;
    public fpGenericDataTable dataTable;
    public String recordId;

    public ArrayList<fpField> fieldCollection;
    public boolean connectionActivated = false;
    /**
     * query is the text actually opened; subscriber filtering rebuilds it from baseQuery each
     * time, so successive filter changes never stack WHERE clauses.
     */
    public String query;
    public boolean subscribed = false;
    /**
     * getBBDDKeys returns this same list, so callers that change it change this source's key list.
     */
    public ArrayList<String> keyColumns = new ArrayList<>();
    public boolean readOnly = false;
    /**
     * Created once by getCursorInner or a refresh and then kept; later refreshes only swap the
     * inner cursor through setCursor, so the listeners registered on this pCursor stay attached.
     */
    public pCursor cursor = null;
    public boolean silenced = false;
    public boolean modificationsPending = false;
    /**
     * Set together with query by setQuery; getTableName(baseQuery) gives the table that row
     * updates are written to.
     */
    public String baseQuery;
    /**
     * Holds one map per field with that field's value on the current row; entries are reused
     * across cursor moves and only added the first time a field name is missing.
     */
    protected ArrayList<fpSubscriberFieldMap> valuesCollection;
    public fpSubscriber subscriber = null;
    /**
     * All table access in this class goes through this reference, which openTable fills and
     * closeDataConnection and destroy drop.
     */
    public com.selvorix.base.data.database.fpGenericDataTable table = null;
    public com.selvorix.base.data.database.fpGenericDataConnection connectionStuff;
    /**
     * Query text the current cursor was opened with; getCursorInner compares it with getQuery() to
     * notice that the query changed and a reload is needed.
     */
    public String cursorQuery = "";

    /**
     * Each listener may return false to veto the delete; results are combined with a
     * non-short-circuit &, so every listener still runs after one of them vetoes.
     */
    public interface OnBeforeDelete {
        boolean onBeforeDelete(pCursor _dataSource, ContentValues values);
    }
    public ArrayList<OnBeforeDelete> onBeforeDelete = new ArrayList<>();

    /**
     * Receives the values about to be inserted; returning false vetoes the insert, and later
     * listeners still run.
     */
    public interface OnBeforeInsert {
        boolean onBeforeInsert(pCursor _dataSource,ContentValues values);
    }
    public ArrayList<OnBeforeInsert> onBeforeInsert = new ArrayList<>();

    /**
     * oldvalue is the row read from the database before the update, fetched only when some modify
     * or post listener is registered.
     */
    public interface OnBeforeModify {
        boolean onBeforeModify(pCursor _dataSource,ContentValues values,ContentValues oldvalue);
    }
    /**
     * Called by both insert, with a null oldvalue, and modify, with the row read before the
     * update, so one listener can check every write.
     */
    public interface OnBeforePost {
        boolean onBeforePost(pCursor _dataSource,ContentValues values,ContentValues oldvalue);
    }

    public ArrayList<OnBeforeModify> onBeforeModify = new ArrayList<>();
    public ArrayList<OnBeforePost> onBeforePost = new ArrayList<>();

    /**
     * values is the row read before it was deleted, since the row no longer exists when this runs.
     */
    public interface OnAfterDelete {
        void onAfterDelete(pCursor _dataSource,ContentValues values);
    }
    public ArrayList<OnAfterDelete> onAfterDelete = new ArrayList<>();

    public interface OnAfterInsert {
        void onAfterInsert(pCursor _dataSource,ContentValues values);
    }
    public ArrayList<OnAfterInsert> onAfterInsert = new ArrayList<>();

    public interface OnAfterModify {
        void onAfterModify(pCursor _dataSource,ContentValues values,ContentValues oldvalue);
    }
    /**
     * Runs after both inserts and updates, after the insert- or modify-specific after-listeners.
     */
    public interface OnAfterPost {
        void onAfterPost(pCursor _dataSource, ContentValues values, ContentValues oldvalue);
    }
    public ArrayList<OnAfterModify> onAfterModify = new ArrayList<>();
    public ArrayList<OnAfterPost> onAfterPost = new ArrayList<>();

    /**
     * Fed by ColumnChange, which the cursor calls through the handler registered in getCursorInner
     * and the refresh methods.
     */
    public interface OnColumnChange {
        void onColumnChange(pCursor _dataSource,ContentValues values);
    }
    public ArrayList<OnColumnChange> onColumnChange = new ArrayList<>();

    public enum DataRowState {
        Added,
        Modified
    }

    public interface OnRowChanged {
        boolean onRowChanged(pCursor _dataSource,ContentValues values, DataRowState dataRowState);
    }
    public ArrayList<OnRowChanged> onRowChanged = new ArrayList<>();


    /**
     * Called by the cursor when a row is edited; it builds a WHERE clause matching every stored
     * column of the old row and writes the new values with modify, so the modify and post
     * listeners run as for any other update.
     */
    public pCursor.OnUpdateRecord cursorUpdateRecord = new pCursor.OnUpdateRecord() {
        @Override
        public void onUpdate(ContentValues oldvalue, ContentValues values) {

            // Unbound fields are computed by the join in fillUnboundFields and do not exist in the
            // table, so they are removed before they can end up in the WHERE clause.
            for (fpField field: fieldCollection) {
                if (field.getIsUnbound())
                    oldvalue.remove(field.getFieldName());
            }

            // Sized after the unbound columns are removed, so there is exactly one argument slot
            // per remaining column.
            String [] whereArgs = new String[oldvalue.size()];
            String where = "";
            String table = "";

            // Only the column names are collected here; the values are read back with getAsString,
            // so numbers are compared as their text form.
            Iterator it = oldvalue.valueSet().iterator();
            ArrayList<String> columns = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String variable = (String) entry.getKey();
                columns.add(variable);
            }
            String [] strcolumns = new String[columns.size()];
            columns.toArray(strcolumns);
            int i=0;
            // Example: an old row {ID=5, NAME=Ann} gives where "ID=? and NAME=?" with args
            // ["5","Ann"], the order following the ContentValues iteration.
            for (String column : strcolumns) {
                if ("".equals(where))
                    where = where + column + "=?";
                else
                    where = where + " and " + column + "=?";
                whereArgs[i] = oldvalue.getAsString(column);
                i++;
            }

            // Uses baseQuery rather than query, so subscriber filters never change the target
            // table; the name is the first word after FROM.
            table = fpGenericDataSource.getTableName(fpGenericDataSource.this.baseQuery);

            fpGenericDataSource.this.modify(table,values,where, whereArgs );

        }
    };


    /**
     * On each cursor move, copies the current row's value of every field into valuesCollection and
     * sends the whole collection to the binding listeners; nothing is done while no binding
     * listener is registered.
     */
    public pCursor.OnCursorPositionChange cursorPositionChanged = new pCursor.OnCursorPositionChange() {
        @SuppressLint("LongLogTag")
        @Override
        public void onPositionChange(pCursor _cursor) {
            try {
                // Aqui hay que iterar por los suscriptores y forzar en el atributo fieldValueOrigen el valor que
                // tiene el cursor en ese momento.
                // En concreto tenemos que obtener los campos que estan en los subscriptor y forzar en fieldValueOrigen,
                if (onBindingValueChanged.size() > 0) {

                    // Each field either updates the map whose origin field has its name or, on
                    // first sight, gets a new map, so valuesCollection ends up with one map per
                    // field.
                    for (fpField field:fieldCollection) {
                        boolean found = false;
                        for (fpSubscriberFieldMap map: valuesCollection) {
                            if (pBasics.isEquals(field.getFieldName(),map.getFieldOrigen())) {
                                // Hay que forzar el valor que tiene el cursor en ese instante en el map.setValueOrigen
                                if (getCursor().getCursor().getPosition() >= 0) {
                                    // The column type comes from the notifying cursor and the
                                    // value from this source's current cursor, read with the
                                    // getter that matches that type.
                                    switch (_cursor.getCursor().getType(_cursor.getCursor().getColumnIndex(field.getFieldName()))) {
                                        case advCursor.FIELD_TYPE_NULL:
                                            map.setValueOrigen(null);
                                            break;
                                        case advCursor.FIELD_TYPE_INTEGER:
                                            map.setValueOrigen(getCursor().getCursor().getInt(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case advCursor.FIELD_TYPE_FLOAT:
                                            map.setValueOrigen(getCursor().getCursor().getDouble(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case advCursor.FIELD_TYPE_STRING:
                                            map.setValueOrigen(getCursor().getCursor().getString(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case advCursor.FIELD_TYPE_BLOB:
                                            map.setValueOrigen(getCursor().getCursor().getBlob(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                    }
                                }
                                found = true;
                                // Stops at the first map with this field name, so only that map is
                                // updated.
                                break;
                            }
                        }
                        // A new map is appended even when the cursor is before the first row; its
                        // value is simply left unset then.
                        if (!found) {
                            fpSubscriberFieldMap map = new fpSubscriberFieldMap();
                            map.setFieldOrigen(field.getFieldName());
                            if (getCursor().getCursor().getPosition() >= 0) {
                                switch (_cursor.getCursor().getType(_cursor.getCursor().getColumnIndex(field.getFieldName()))) {
                                    case advCursor.FIELD_TYPE_NULL:
                                        map.setValueOrigen(null);
                                        break;
                                    case advCursor.FIELD_TYPE_INTEGER:
                                        map.setValueOrigen(getCursor().getCursor().getInt(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case advCursor.FIELD_TYPE_FLOAT:
                                        map.setValueOrigen(getCursor().getCursor().getDouble(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case advCursor.FIELD_TYPE_STRING:
                                        map.setValueOrigen(getCursor().getCursor().getString(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case advCursor.FIELD_TYPE_BLOB:
                                        map.setValueOrigen(getCursor().getCursor().getBlob(getCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                }
                            }
                            valuesCollection.add(map);
                        }
                    }
                    // The full collection is passed on, not just the entries whose value changed.
                    bindingValueChanged(fpGenericDataSource.this,valuesCollection);
                }
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog())
                    ex.getMessage();
            }
        }
    };

    /**
     * changes is the shared valuesCollection itself, so listeners see later updates to it.
     */
    public interface OnBindingValueChanged {
        void bindingValueChanged(Object _dataSource, ArrayList<fpSubscriberFieldMap> changes);
    }
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<>();


    /**
     * Listener lists are plain ArrayLists: the same listener can be added twice and runs once per
     * entry, in the order added.
     */
    public void addOnColumnChange(OnColumnChange newEvent) {
        this.onColumnChange.add(newEvent);
    }

    public void removeOnColumnChange(OnColumnChange oldEvent) { this.onColumnChange.remove(oldEvent);; }
    public void clearOnColumnChange() { this.onColumnChange.clear(); }

    public void addOnBeforeDelete(OnBeforeDelete newEvent) {
        this.onBeforeDelete.add(newEvent);
    }
    public void removeOnBeforeDelete(OnBeforeDelete oldEvent) { this.onBeforeDelete.remove(oldEvent); }
    public void clearOnBeforeDelete() { this.onBeforeDelete.clear(); }
    public void addOnBeforeInsert(OnBeforeInsert newEvent) {
        this.onBeforeInsert.add(newEvent);
    }
    public void removeOnBeforeInsert(OnBeforeInsert oldEvent) { this.onBeforeInsert.remove(oldEvent); }
    public void clearOnBeforeInsert() { this.onBeforeInsert.clear(); }
    public void addOnBeforeModify(OnBeforeModify newEvent) {
        this.onBeforeModify.add(newEvent);
    }
    public void removeOnBeforeModify(OnBeforeModify oldEvent) { this.onBeforeModify.remove(oldEvent); }
    public void clearOnBeforeModify() { this.onBeforeModify.clear(); }
    public void addOnBeforePost(OnBeforePost newEvent) {
        this.onBeforePost.add(newEvent);
    }
    public void removeOnBeforePost(OnBeforePost oldEvent) { this.onBeforePost.remove(oldEvent); }
    public void clearOnBeforePost() { this.onBeforePost.clear(); }

    public void addOnAfterDelete(OnAfterDelete newEvent) {
        this.onAfterDelete.add(newEvent);
    }
    public void removeOnAfterDelete(OnAfterDelete oldEvent) { this.onAfterDelete.remove(oldEvent); }
    public void clearOnAfterDelete() { this.onAfterDelete.clear(); }
    public void addOnAfterInsert(OnAfterInsert newEvent) {
        this.onAfterInsert.add(newEvent);
    }
    public void removeOnAfterInsert(OnAfterInsert oldEvent) { this.onAfterInsert.remove(oldEvent); }
    public void clearOnAfterInsert() { this.onAfterInsert.clear(); }
    public void addOnAfterModify(OnAfterModify newEvent) {
        this.onAfterModify.add(newEvent);
    }
    public void removeOnAfterModify(OnAfterModify oldEvent) { this.onAfterModify.remove(oldEvent); }
    public void clearOnAfterModify() { this.onAfterModify.clear(); }
    public void addOnAfterPost(OnAfterPost newEvent) {
        this.onAfterPost.add(newEvent);
    }
    public void removeOnAfterPost(OnAfterPost oldEvent) { this.onAfterPost.remove(oldEvent); }
    public void clearOnAfterPost() { this.onAfterPost.clear(); }

    public void addOnBindingValueChanged(OnBindingValueChanged newEvent) {
        this.onBindingValueChanged.add(newEvent);
    }
    public void removeOnColumnChange(OnBindingValueChanged oldEvent) { this.onBindingValueChanged.remove(oldEvent); }
    public void clearOnBindingValueChanged() { this.onBindingValueChanged.clear(); }

    public void addOnRowChanged(OnRowChanged newEvent) {
        this.onRowChanged.add(newEvent);
    }
    public void removeOnRowChanged(OnRowChanged oldEvent) { this.onRowChanged.remove(oldEvent); }
    public void clearOnRowChanged() { this.onRowChanged.clear(); }


    public String getId() {
        return recordId;
    }
    public void setId(String value) {
        this.recordId = value;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String value) {
        tableName = value;
    }
    public String getConnectionId() {
        return connectionId;
    }
    public void setConnectionId(String value) {
        connectionId = value;
    }
    public boolean getIsConnectionActivated() {
        return connectionActivated;
    }
    public void setIsConnectionActivated(boolean value) {
        connectionActivated = value;
    }

    public Object getParent() { return parent; }
    public void setParent(Object o) { this.parent = o; }

    public boolean getIsSubscribed() {
        return subscribed;
    }
    public void setIsSubscribed(boolean value) {
        subscribed = value;
    }
    public String getQuery() {
        return query;
    }
    /**
     * Replaces baseQuery too, discarding any subscriber filter; the cursor is not reloaded here,
     * but getCursorInner reloads it on the next call because the text no longer matches
     * cursorQuery.
     */
    public void setQuery(String value) { query = value; baseQuery = value; }
    public ArrayList<String> getBBDDKeys() {
        return keyColumns;
    }
    public void setBBDDKeys(ArrayList<String> value) {
        keyColumns = value;
    }
    public boolean getIsReadOnly() {
        return readOnly;
    }
    public void setIsReadOnly(boolean value) {
        readOnly = value;
    }
    public pEnum.RecordStatEnum getRecordStat() {
        return recordStat;
    }
    public void setRecordStat(pEnum.RecordStatEnum value) {
        recordStat = value;
    }

    /**
     * Rebuilds query from baseQuery with one condition per subscriber field map and reloads the
     * cursor. Example: maps CUSTOMER from 'A1' and ZONE from null on "SELECT * FROM ORDERS ORDER
     * BY DATE" give "SELECT * FROM ORDERS  WHERE CUSTOMER = 'A1' AND ZONE is null ORDER BY DATE",
     * with 'A1' passed through pBasics.Normalize first.
     */
    public void subscriptorItem_OnSubscriptorOriginChanged(Object sender,fpSubscriber subscriberData) {
        //Sacar del Subscriptor los campos de filtrado y construir la condicion del WHERE
        subscriber = subscriberData;
        Iterator<fpSubscriberSource> itemSource = subscriber.getSourceCollection().iterator();
        String queryWhere = "";
        while (itemSource.hasNext()) {
            fpSubscriberSource itemSourceObject = itemSource.next();
            Iterator<fpSubscriberFieldMap> itemMap = itemSourceObject.getFieldMaps().iterator();
            while (itemMap.hasNext()) {
                fpSubscriberFieldMap itemMapObject = itemMap.next();
                // Non-null values that are not Strings add no condition at all, so a numeric
                // origin value does not filter the query.
                if (itemMapObject.getValueOrigen() != null) {
                    if (itemMapObject.getValueOrigen() instanceof String) {
                        // The value is embedded as a quoted literal after pBasics.Normalize, not
                        // passed as a bound argument.
                        String expresionFiltro = itemMapObject.getFieldDestino() + " = '" + pBasics.Normalize((String) itemMapObject.getValueOrigen()) + "'";
                        if (pBasics.isEquals("", queryWhere))
                            queryWhere += expresionFiltro;
                        else
                            queryWhere += " AND " + expresionFiltro;
                    }
                } else {
                    String expresionFiltro = itemMapObject.getFieldDestino() + " is null";
                    if (pBasics.isEquals("", queryWhere))
                        queryWhere += expresionFiltro;
                    else
                        queryWhere += " AND " + expresionFiltro;
                }
            }
        }

        // An existing WHERE is found by a plain upper-case text search, so the word anywhere in
        // baseQuery, even inside a name, makes the filter start with AND.
        if (!pBasics.isEquals("", queryWhere)) {
            if (baseQuery.toUpperCase().indexOf("WHERE") >= 0) {
                //Ya tiene where
                queryWhere = " AND " + queryWhere;
            }
            else {
                queryWhere = "WHERE " + queryWhere;
            }
        }

        // The filter goes in front of the first ORDER found by text search; without one it is
        // appended at the end.
        int posIdx = baseQuery.toUpperCase().indexOf("ORDER");
        if (posIdx >= 0) {
            // cambiar el where y meterlo antes del ORDER
            String queryStart = baseQuery.substring(0,posIdx);
            queryStart = queryStart + " " + queryWhere + " " + baseQuery.substring(posIdx);
            this.query = queryStart;
        } else {
            this.query = baseQuery + " " + queryWhere;
        }

        psCommon.INSTANCE.isExtendedLog();

        // The query text now differs from cursorQuery, so refreshCursor treats this as a bound
        // change and tries to keep the cursor position.
        this.refreshCursor();
    }

    /**
     * Returns the first word after the first FROM. Example: "select a from T1 where x" gives "T1";
     * null when the text is null or has no FROM. The +5 skips FROM plus one following character
     * before trimming.
     */
    public static String getTableName(String dtString) {
        String retval = null;
        if (dtString == null) return retval;
        int posIdx = dtString.toUpperCase().indexOf("FROM");
        if (posIdx >= 0) {
            String retValue = dtString.substring(posIdx + 5).trim();
            posIdx = retValue.indexOf(" ");
            if (posIdx >= 0)
                retval = retValue.substring(0, posIdx);
            else
                retval = retValue;
        }
        return retval;
    }

    /**
     * Delegates to getCursorInner; the elapsed time is only checked when extended logging is on.
     */
    public pCursor getCursor() {
        Date startTime = new Date();
        pCursor retval = getCursorInner();
        if (psCommon.INSTANCE.isExtendedLog()) {
            if ((Clock.currentTime() - startTime.getTime()) > 100) {
                getQuery();
            }
        }
        return retval;
    }

    /**
     * Creates the cursor on first use and reloads it when the query text changed; otherwise
     * returns the same pCursor. A subscribed source starts with an empty cursor and only gets rows
     * once a subscriber filter triggers a refresh.
     */
    public pCursor getCursorInner() {
        // cursorQuery is empty before the first open, so the first call always falls through to
        // creation instead of a refresh.
        if (pBasics.isNotNullAndEmpty(cursorQuery) && this.cursor != null && !pBasics.isEquals(cursorQuery, getQuery())) {
            // En este caso, la query ha cambiado
            return refreshCursor();
        }
        if (this.cursor == null) {
            openTable();
            if (subscribed) {
                cursor = table.getEmptyCursor();
            } else {
                cursor = table.getCursor(getQuery());
            }
            // Recorded before fillUnboundFields, whose own getCursor call must find the query
            // unchanged and the cursor set, so it returns this cursor rather than opening another.
            cursorQuery = getQuery();
            // Only when pBasics.isPlus30() is false are column types loaded from the table named
            // in the query.
            if (!pBasics.isPlus30()) {
                if (cursor != null) {
                    String tableName = getTableName(getQuery());
                    table.getTableTypes(tableName, cursor);
                }
            }
            /* Metemos los campos Unbound al cursor principal */
            fillUnboundFields();

            if (cursor != null) {
                if (cursor.getCursor() != null)
                    cursor.getCursor().QUERY = getQuery();
                // These handlers are registered once, when the pCursor object is created;
                // refreshes keep the object, so they are not added twice.
                cursor.addOnColumnChange(new pCursor.OnColumnChange() {
                    @Override
                    public void onColumnChange(pCursor _cursor,ContentValues values) {
                        ColumnChange(_cursor,values);
                    }
                });
                cursor.addOnCursorPositionChange(cursorPositionChanged);
                cursor.addOnUpdateRecord(cursorUpdateRecord);
                cursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                    @Override
                    public void onRefresh() {
                        refreshCursor();
                    }

                    @Override
                    public void onRefreshNoMove() {
                        refreshCursorNoMove();
                    }
                });
            }
        }
        return cursor;
    }

    /**
     * Reloads the current query into the existing pCursor without changing its position, and
     * notifies the refresh listeners.
     */
    public pCursor refreshCursorNoMove() {
        boolean boundChange = !pBasics.isEquals(cursorQuery, getQuery());

        // The previous inner cursor is closed before the new one replaces it.
        if (cursor != null) {
            if (cursor.getCursor() != null)
                cursor.getCursor().close();
        }
        cursorQuery = getQuery();
        openTable();
        // Only when no pCursor exists yet is an empty one created and given the same listener
        // wiring as in getCursorInner.
        if (cursor == null) {
            cursor = table.getEmptyCursor();
            cursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor _cursor,ContentValues values) {
                    ColumnChange(_cursor,values);
                }
            });
            cursor.addOnCursorPositionChange(cursorPositionChanged);
            cursor.addOnUpdateRecord(cursorUpdateRecord);
            cursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    refreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    refreshCursorNoMove();
                }
            });
        }
        // Swaps in the newly opened inner cursor; listeners on the pCursor object stay in place.
        cursor.setCursor(table.refreshCursor(getQuery()));
        if (!pBasics.isPlus30()) {
            if (cursor != null) {
                String tableName = getTableName(getQuery());
                table.getTableTypes(tableName, cursor);
            }
        }
        /* Metemos los campos Unbound al cursor principal */
        fillUnboundFields();
        if (boundChange)
            cursor.NotifyCursorRefreshed();
        else
            cursor.NotifyCursorRefreshed();
        return cursor;
    }
    /**
     * boundChange is true when the query text differs from the one the current cursor was opened
     * with.
     */
    public pCursor refreshCursor() {
        boolean boundChange = !pBasics.isEquals(cursorQuery, getQuery());
        return refreshCursor(boundChange);
    }

    /**
     * Reloads the query into the pCursor. When boundChange is true the previous internalPosition
     * is kept if it still exists, otherwise the cursor goes before the first row; when false it
     * always goes before the first row.
     */
    public pCursor refreshCursor(boolean boundChange) {
        if (cursor != null) {
            if (cursor.getCursor() != null)
                cursor.getCursor().close();
        }
        cursorQuery = getQuery();
        openTable();
        if (cursor == null) {
            cursor = table.getEmptyCursor();
            cursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor _cursor,ContentValues values) {
                    ColumnChange(_cursor,values);
                }
            });
            cursor.addOnCursorPositionChange(cursorPositionChanged);
            cursor.addOnUpdateRecord(cursorUpdateRecord);
            cursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    refreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    refreshCursorNoMove();
                }
            });
        }
        cursor.setCursor(table.refreshCursor(getQuery()));
        if (!pBasics.isPlus30()) {
            if (cursor != null) {
                String tableName = getTableName(getQuery());
                table.getTableTypes(tableName, cursor);
            }
        }
        /* Metemos los campos Unbound al cursor principal */
        fillUnboundFields();

        if (boundChange) {
            // Example: internalPosition 7 with only 5 rows after the reload moves to -1;
            // internalPosition 2 moves back to row 2.
            if (cursor.internalPosition >= cursor.getCount())
                cursor.moveToPosition(-1);
            else {
                try {
                    cursor.moveToPosition(cursor.internalPosition);
                } catch (Exception ex) {
                    // If moving to the old position throws, the cursor is put before the first row
                    // instead.
                    cursor.moveToPosition(-1);
                }
            }
            cursor.NotifyCursorRefreshed();
        } else {
            cursor.moveToPosition(-1);
            cursor.NotifyCursorRefreshed();
        }
        return cursor;
    }

    /**
     * Only flags the cursor with pendingrefresh; nothing is reloaded here, and with no cursor yet
     * the call does nothing.
     */
    public void refreshCursorDelayed() {
        if (cursor != null) {
            cursor.pendingrefresh = true;
        }
    }

    /**
     * Relays a cursor column change to every registered OnColumnChange listener in order.
     */
    public void ColumnChange(pCursor _cursor,ContentValues values) {
        if (onColumnChange != null) {
            for (OnColumnChange itemEvent : onColumnChange)
                itemEvent.onColumnChange(_cursor,values);
        }
    }

    /**
     * Attaches a pCalcColumns join to the inner cursor that computes every unbound field for each
     * row from its origin column; with no unbound fields nothing is attached.
     */
    public void fillUnboundFields() {
        /* Metemos los campos Unbound al cursor principal */
        final ArrayList<String> unboundNames = new ArrayList<>();
        for (fpField field : fieldCollection) {
            if (field.getIsUnbound())
                unboundNames.add(field.getFieldName());
        }

        if (unboundNames.size() > 0) {
            pCalcColumns myCallback = new pCalcColumns() {
                // Column names are fixed when the join is built, while getJoin walks the current
                // fieldCollection on every row.
                private final String[] columnNames = unboundNames.toArray(new String[0]);
                @Override
                public String getCacheKey(Cursor cursor) {
                    return String.valueOf(cursor.getPosition());
                }

                @Override
                public String[] getColumnNames() {
                    return columnNames;
                }

                @Override
                public ContentValues getJoin(Cursor cursor) {
                    this.getCacheKey(cursor);
                    ContentValues values = new ContentValues();
                    for (fpField field : fieldCollection) {
                        if (field.getIsUnbound()) {
                            // The domain object is built on first use and kept on the field, so
                            // later rows reuse it; destroy releases it.
                            if (field.getFieldDomainObject() == null) {
                                field.setFieldDomainObject(fpDataDomainWrapper.InstanciaDomain(field.getFieldDomain()));
                            }
                            // Money, percent and numeric kinds are stored as Double and every
                            // other kind as String; the origin column is always read as a string
                            // and passed through the domain's ResolveValue.
                            switch (((fpDataDomain) field.getFieldDomainObject()).getDomain_InfoKind()) {
                                case Money_0_Dec:
                                case Money_1_Dec:
                                case Money_2_Dec:
                                case Money_3_Dec:
                                case Percent_0_Dec:
                                case Percent_1_Dec:
                                case Percent_2_Dec:
                                case Percent_3_Dec:
                                case Numeric_0_Dec:
                                case Numeric_1_Dec:
                                case Numeric_2_Dec:
                                case Numeric_3_Dec:
                                case Numeric_Custom:
                                    // For these kinds ResolveValue must return a Double, otherwise
                                    // the cast throws while the row is read.
                                    values.put(field.getFieldName(),(Double) ((fpDataDomain) field.getFieldDomainObject()).ResolveValue(cursor.getString(cursor.getColumnIndex(field.getUnboundInfo().getOriginField()))));
                                    break;
                                default:
                                    values.put(field.getFieldName(),(String) ((fpDataDomain) field.getFieldDomainObject()).ResolveValue(cursor.getString(cursor.getColumnIndex(field.getUnboundInfo().getOriginField()))));
                                    break;
                            }
                        }
                    }
                    return values;
                }
            };

            // Goes through getCursor, so the join lands on the inner cursor of the pCursor this
            // source currently uses.
            if (getCursor() != null) {
                if (getCursor().getCursor() != null)
                    getCursor().getCursor().addJoin(myCallback);
            }
        }
    }

    /**
     * Registers a bound field owned by this source with no default and not marked as code. Names
     * are not checked for duplicates; fieldCollectionFindByName returns the first match.
     */
    public fpField fieldAdd(String FieldName , String FieldDomain , Boolean FieldRequired , Boolean FieldReadOnly) {
        fpField newField = new fpField();
        newField.setFieldName(FieldName);
        newField.setFieldDomain(FieldDomain);
        newField.setFieldRequired(FieldRequired);
        newField.setFieldReadOnly(FieldReadOnly);
        newField.setFieldDefaultValue(null);
        newField.setDataSource(this);
        newField.setFieldIsCode(false);
        fieldCollection.add(newField);
        return newField;
    }
    /**
     * Same as the four-argument form, but the code flag comes from FieldIsCode.
     */
    public fpField fieldAdd(String FieldName , String FieldDomain , Boolean FieldRequired , Boolean FieldReadOnly , Boolean FieldIsCode) {
        fpField newField = new fpField();
        newField.setFieldName(FieldName);
        newField.setFieldDomain(FieldDomain);
        newField.setFieldRequired(FieldRequired);
        newField.setFieldReadOnly(FieldReadOnly);
        newField.setFieldDefaultValue(null);
        newField.setDataSource(this);
        newField.setFieldIsCode(FieldIsCode);
        fieldCollection.add(newField);
        return newField;
    }
    /**
     * Same as the four-argument form plus a default value. A call passing Boolean.TRUE as fifth
     * argument picks the FieldIsCode overload, not this one.
     */
    public fpField fieldAdd(String FieldName , String FieldDomain , Boolean FieldRequired , Boolean FieldReadOnly , Object FieldDefaultValue) {
        fpField newField = new fpField();
        newField.setFieldName(FieldName);
        newField.setFieldDomain(FieldDomain);
        newField.setFieldRequired(FieldRequired);
        newField.setFieldReadOnly(FieldReadOnly);
        newField.setFieldDefaultValue(FieldDefaultValue);
        newField.setDataSource(this);
        newField.setFieldIsCode(false);
        fieldCollection.add(newField);
        return newField;
    }

    /**
     * When proxyColumn is true the field is unbound, and proxyTable is stored as the origin column
     * whose value the join resolves; proxyColumn must not be null, since it is unboxed.
     */
    public fpField fieldAdd(String FieldName , String FieldDomain , Boolean FieldRequired , Boolean FieldReadOnly , Boolean proxyColumn , String proxyTable) {
        fpField newField = new fpField();
        newField.setFieldName(FieldName);
        newField.setFieldDomain(FieldDomain);
        newField.setFieldRequired(FieldRequired);
        newField.setFieldReadOnly(FieldReadOnly);
        newField.setFieldDefaultValue(null);
        newField.setDataSource(this);
        newField.setFieldIsCode(false);
        newField.setIsUnbound(proxyColumn);
        if (proxyColumn) {
            newField.setUnboundInfo(new fpUnbound());
            newField.getUnboundInfo().setOriginField(proxyTable);
        }
        fieldCollection.add(newField);
        return newField;
    }

    /**
     * Like the unbound form above, but also sets a default value and gives the unbound info its
     * own domain instance built from FieldDomain.
     */
    public fpField fieldAdd(String FieldName , String FieldDomain , Boolean FieldRequired , Boolean FieldReadOnly , Boolean proxyColumn , String proxyTable , Object FieldDefaultValue) {
        fpField newField = new fpField();
        newField.setFieldName(FieldName);
        newField.setFieldDomain(FieldDomain);
        newField.setFieldRequired(FieldRequired);
        newField.setFieldReadOnly(FieldReadOnly);
        newField.setFieldDefaultValue(FieldDefaultValue);
        newField.setDataSource(this);
        newField.setFieldIsCode(false);
        newField.setIsUnbound(proxyColumn);
        if (proxyColumn) {
            newField.setUnboundInfo(new fpUnbound());
            newField.getUnboundInfo().setOriginField(proxyTable);
            newField.getUnboundInfo().setDomain(fpDataDomainWrapper.InstanciaDomain(FieldDomain));
        }
        fieldCollection.add(newField);
        return newField;
    }

    /**
     * Releases the domain objects of unbound fields, clears the cursor's change listeners,
     * destroys the cursor and drops the table reference; the connection itself is left as it is.
     */
    public void destroy() {
        for (fpField field : fieldCollection) {
            if (field.getIsUnbound()) {
                if (field.getFieldDomainObject() != null) {
                    ((fpDataDomain) field.getFieldDomainObject()).Destroy();
                    field.setFieldDomainObject(null);
                }
            }
        }

        if (cursor != null) {
            cursor.clearOnCursorChanged();
            cursor.clearOnColumnChange();
            cursor.clearOnCursorPositionChange();
            cursor.clearOnCursorRefreshed();
            cursor.Destroy();
            cursor = null;
        }
        if (table != null) {
            table = null;
        }
    }



    /**
     * Reads the first row matching where from the given table as ContentValues and closes the
     * cursor it used; null when no cursor could be opened.
     */
    public ContentValues getRecord(String table , String where , String [] args) {
        ContentValues retval = null;
        openTable();
        advCursor dataCursor = this.table.getCursor(table,where,args);
        if (dataCursor != null) {
            dataCursor.moveToFirst();
            retval = pBasics.getRecord(dataCursor);
            dataCursor.close();
        }
        return retval;
    }

  /**
   * Same as the five-argument form with confirmation enabled.
   */
  public void actionDelete(ArrayList<String> alConditionColumns, Context context, OnAfterDeleteAction event) {
    this.actionDelete(alConditionColumns,context,false,event);
  }

  /**
   * Deletes the current row, matched on the values of alConditionColumns in that row. With a
   * context and silent false the user is asked first, with silent true the delete is immediate,
   * and without a context it deletes but neither refreshes nor calls event. Example: columns [ID,
   * LINE] on a row with 12 and 3 give "ID=? and LINE=?" with ["12","3"].
   */
  public void actionDelete(ArrayList<String> alConditionColumns, Context context,boolean silent,OnAfterDeleteAction event) {
        if (this.getCursor() != null) {
            if (this.getCursor().getCursor() != null) {
                if (this.getCursor().getCursor().getPosition() >= 0) {
                    if (this.getCursor() != null) {
                        if (this.getCursor().getCursor() != null) {
                            if (this.getCursor().getCursor().getPosition() >= 0) {
                                if (context != null) {
                                    if (!silent) {
                                        // The dialog is not modal, so this method returns before
                                        // the answer; the delete runs in the callback and reads
                                        // the row the cursor is on at that moment.
                                        new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), fpGenericCommon.INSTANCE.getMasterLanguageString("_Desea_eliminar_el_elemento_"), context, MessageBox.MessageBoxKind.Question, new MessageBox.OnDialogResult() {
                                            @Override
                                            public void onResult(Object _dataContext, MessageBox.DialogResult DialogResult) {
                                                if (DialogResult == MessageBox.DialogResult.Ok) {
                                                    String[] whereArgs = new String[alConditionColumns.size()];
                                                    String where = "";
                                                    String table = "";
                                                    int i = 0;
                                                    for (String column : alConditionColumns) {
                                                        if ("".equals(where))
                                                            where = where + column + "=?";
                                                        else
                                                            where = where + " and " + column + "=?";
                                                        whereArgs[i] = getCursor().getCursor().getString(getCursor().getCursor().getColumnIndex(column));
                                                        i++;
                                                    }
                                                    // The table comes from getQuery(), filters included;
                                                    // with no FROM the delete is skipped but event is
                                                    // still called.
                                                    table = getTableName(getQuery());
                                                    if (table != null) {
                                                        delete(table, where, whereArgs);
                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Deleted from " + table, pLogger.ConvertKeys(where, whereArgs));
                                                        try {
                                                            // Refresh failures after a delete are ignored, so
                                                            // event still runs.
                                                            refreshCursor();
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                    // event always receives null arguments.
                                                    if (event != null)
                                                        event.onAfterDeleteAction(null, null);
                                                }
                                            }
                                        }).RunNoModal();
                                    } else {
                                        String[] whereArgs = new String[alConditionColumns.size()];
                                        String where = "";
                                        String table = "";
                                        int i = 0;
                                        for (String column : alConditionColumns) {
                                            if ("".equals(where))
                                                where = where + column + "=?";
                                            else
                                                where = where + " and " + column + "=?";
                                            whereArgs[i] = getCursor().getCursor().getString(getCursor().getCursor().getColumnIndex(column));
                                            i++;
                                        }
                                        table = getTableName(getQuery());
                                        if (table != null) {
                                            delete(table, where, whereArgs);
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Deleted from " + table, pLogger.ConvertKeys(where, whereArgs));
                                            try {
                                                refreshCursor();
                                            } catch (Exception ex) {

                                            }
                                        }
                                        if (event != null)
                                            event.onAfterDeleteAction(null, null);
                                    }
                                } else {
                                    // Without a context there is no confirmation, no cursor
                                    // refresh and no call to event.
                                    String[] whereArgs = new String[alConditionColumns.size()];
                                    String where = "";
                                    String table = "";
                                    int i = 0;
                                    for (String column : alConditionColumns) {
                                        if ("".equals(where))
                                            where = where + column + "=?";
                                        else
                                            where = where + " and " + column + "=?";
                                        whereArgs[i] = getCursor().getCursor().getString(getCursor().getCursor().getColumnIndex(column));
                                        i++;
                                    }
                                    table = getTableName(getQuery());
                                    if (table != null) {
                                        delete(table, where, whereArgs);
                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Deleted from " + table, pLogger.ConvertKeys(where, whereArgs));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the delete listeners around table.delete and returns its result, or false when a
     * before-listener vetoed. The old row is read only when some delete listener is registered.
     */
    public boolean delete(String table , String where , String [] args) {
        boolean retval = false;
        int itemBefore = onBeforeDelete.size();
        ContentValues oldvalue= null;
        if (itemBefore > 0 || onAfterDelete.size() > 0) {
            // A separate source with its own table on the same connection reads the old row, so
            // this source's cursor is not touched; it is closed and destroyed right after.
            fpGenericDataSource myobj = new fpGenericDataSource(null);
            myobj.setConnectionId(getConnectionId());
            myobj.activateDataConnection();
            oldvalue = myobj.getRecord(table,where,args);
            myobj.closeDataConnection();
            myobj.destroy();
        }

        boolean doit = true;
        // getCursor() here may open the cursor if it does not exist yet.
        for (OnBeforeDelete itemEvent : onBeforeDelete)
            doit = doit & itemEvent.onBeforeDelete(getCursor(),oldvalue);

        if (doit) {
            openTable();
            retval = this.table.delete(table, where, args);
            for (OnAfterDelete itemEvent : onAfterDelete)
                itemEvent.onAfterDelete(getCursor(),oldvalue);
        }

        return retval;
    }
    /**
     * Runs every OnBeforeInsert and then every OnBeforePost (old value null); all of them run even
     * after a veto. The after-listeners run whenever the insert was attempted, whatever
     * table.insert returned.
     */
    public boolean insert(String table , ContentValues values) {
        boolean retval = false;

        boolean doit = true;
        for (OnBeforeInsert itemEvent : onBeforeInsert)
            doit = doit & itemEvent.onBeforeInsert(getCursor(),values);

        for (OnBeforePost itemEvent : onBeforePost)
            doit = doit & itemEvent.onBeforePost(getCursor(),values,null);

        if (doit) {
            openTable();
            retval = this.table.insert(table, values);
            for (OnAfterInsert itemEvent : onAfterInsert)
                itemEvent.onAfterInsert(getCursor(), values);
            for (OnAfterPost itemEvent : onAfterPost)
                itemEvent.onAfterPost(getCursor(), values, null);
        }

        return retval;
    }
    /**
     * Order is before-modify, before-post, the write, after-modify, after-post; the old row is
     * fetched only when at least one of those four lists has a listener, otherwise listeners get a
     * null oldvalue.
     */
    public boolean modify(String table , ContentValues values, String where , String [] args) {
        boolean retval = false;

        int itemBefore = onBeforeModify.size();
        ContentValues oldvalue = null;
        if (itemBefore > 0 || onAfterModify.size() > 0 || onBeforePost.size() > 0 || onAfterPost.size() > 0) {
            fpGenericDataSource myobj = new fpGenericDataSource(null);
            myobj.setConnectionId(getConnectionId());
            myobj.activateDataConnection();
            oldvalue = myobj.getRecord(table,where,args);
            myobj.closeDataConnection();
            myobj.destroy();
        }

        boolean doit = true;
        for (OnBeforeModify itemEvent : onBeforeModify)
            doit = doit & itemEvent.onBeforeModify(getCursor(),values,oldvalue);

        for (OnBeforePost itemEvent : onBeforePost)
            doit = doit & itemEvent.onBeforePost(getCursor(),values,oldvalue);

        if (doit) {
            openTable();
            retval = this.table.modify(table, values, where, args);
            for (OnAfterModify itemEvent : onAfterModify)
                itemEvent.onAfterModify(getCursor(), values, oldvalue);
            for (OnAfterPost itemEvent : onAfterPost)
                itemEvent.onAfterPost(getCursor(), values, oldvalue);
        }

        return retval;
    }
    /**
     * Delegates to the table, creating it first if needed.
     */
    public boolean clearData(String table) {
        openTable();
        return this.table.clearData(table);
    }

    /**
     * Allocates the field and binding collections that the rest of the class assumes are non-null.
     */
    public fpGenericDataSource(Object newParent) {
        super();
        this.setParent(newParent);
        fieldCollection = new ArrayList<>();
        valuesCollection = new ArrayList<>();
    }

    /**
     * Copied into the table only when openTable creates it, so changing it later does not affect
     * an existing table.
     */
    public void setSilenced(boolean value) { silenced = value; }
    public boolean isSilenced() { return silenced; }

    /**
     * Exact, case-sensitive name match; returns the first match or null when no field has that
     * name.
     */
    public fpField fieldCollectionFindByName(String _FieldName) {
        fpField retval = null;
        for (fpField field: fieldCollection) {
            if (field.getFieldName().equals(_FieldName)) {
                retval = field;
                break;
            }
        }
        return retval;
    }

    /**
     * Creates the table once; the connection is activated only when none is set yet. If no
     * registered connection matches connectionId, the table gets a null connection.
     */
    public final void openTable() {
        if (table == null) {
            if (connectionStuff == null)
                activateDataConnection();
            table = new fpGenericDataTable();
            table.silenced = isSilenced();
            table.connection = connectionStuff;
        }
    }

    /**
     * Runs the current query text, subscriber filter included.
     */
    public Boolean executeSQL() {
        openTable();
        return table.executeSQL(getQuery());
    }

    public void actionOK() {
    }
    public void actionFirst() {
    }
    public void actionPrior() {
    }
    public void actionNext() {
    }
    public void actionLast() {
    }
    public void actionCancel() {
    }
    public void actionInsert() {
    }
    /**
     * Copies the current row's value of every bound field into the field, using the getter that
     * matches the column's type; unbound fields are skipped.
     */
    public void actionEdit() {
        if (getCursor() != null) {
            if (getCursor().getCursor() != null) {
                for (fpField field:fieldCollection) {
                    if (field.getIsUnbound()) continue;
                    int index = getCursor().getCursor().getColumnIndex(field.getFieldName());
                    advCursor dbc = getCursor().getCursor();
                    if (pBasics.isPlus30()) {
                        switch (dbc.getType(index)) {
                            case advCursor.FIELD_TYPE_NULL:
                                field.setValue(null);
                                break;
                            case advCursor.FIELD_TYPE_INTEGER:
                                field.setValue(dbc.getInt(index));
                                break;
                            case advCursor.FIELD_TYPE_FLOAT:
                                field.setValue(dbc.getDouble(index));
                                break;
                            case advCursor.FIELD_TYPE_STRING:
                                field.setValue(dbc.getString(index));
                                break;
                            case advCursor.FIELD_TYPE_BLOB:
                                field.setValue(dbc.getBlob(index));
                                break;
                        }
                    } else {
                        // On this branch a column reported as string that cannot be read as text
                        // is read as a blob instead.
                        switch (dbc.getType(index)) {
                            case Cursor.FIELD_TYPE_NULL:
                                field.setValue(null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                field.setValue(dbc.getInt(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                field.setValue(dbc.getDouble(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                try {
                                    field.setValue(dbc.getString(index));
                                } catch (Exception ex) {
                                    field.setValue(dbc.getBlob(index));
                                }
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                field.setValue(dbc.getBlob(index));
                                break;
                        }
                    }
                }
            }
        }
    }

    public void activateDataConnection(Boolean checkConnection) {
        activateDataConnection();
    }

    /**
     * Looks up the registered connection whose databaseName equals connectionId and opens it if it
     * is not open yet; with no match connectionStuff is left unchanged.
     */
    public void activateDataConnection() {

        fpGenericDataConnection checkConn = findConnection(getConnectionId());
        if (checkConn != null) {
            connectionStuff = checkConn;
            if (!connectionStuff.isConnectionOpened) {
                connectionStuff.openDataConnection();
            }
        }

    }

    /**
     * Transactions run on the table's connection, creating the table first if needed.
     */
    public Boolean beginTransaction() {
        openTable();
        return table.beginTransaction();
    }

    public Boolean commitTransaction() {
        openTable();
        return table.commitTransaction();
    }

    public Boolean rollbackTransaction() {
        openTable();
        return table.rollbackTransaction();
    }

    /**
     * Only drops the table reference; connectionStuff stays set, so a later openTable builds a new
     * table on the same connection.
     */
    public Boolean closeDataConnection() {
        if (table != null) {
            table = null;
        }
        return true;
    }

    /**
     * Linear search of the shared connection registry; returns the first connection whose
     * databaseName equals _id, or null.
     */
    public final fpGenericDataConnection findConnection(String _id) {
        fpGenericDataConnection retval = null;

        Iterator<fpGenericDataConnection> connectionIterator = fpGenericDataConnections.INSTANCE.getDataConnections().iterator();
        while (connectionIterator.hasNext()) {
            fpGenericDataConnection item = connectionIterator.next();
            if (pBasics.isEquals(item.databaseName, _id)) {
                retval = item;
                break;
            }
        }
        return retval;
    }

    /**
     * Delegates to the table, creating it first if needed.
     */
    public Boolean clear(String table) {
        openTable();
        return this.table.clear(table);
    }

  /**
   * actionDelete always calls this with null for both arguments.
   */
  public interface OnAfterDeleteAction {
    void onAfterDeleteAction(pCursor sender, ContentValues values);
  }

  /**
   * Sends the shared field-map list to every OnBindingValueChanged listener in order.
   */
  public void bindingValueChanged(Object Sender,  ArrayList<fpSubscriberFieldMap> valuesCollection) {
        if (onBindingValueChanged != null) {
            for (OnBindingValueChanged itemEvent : onBindingValueChanged)
                itemEvent.bindingValueChanged(Sender,valuesCollection);
        }
  }

  public static class MultiLayout {
        public int layout_params;
        public boolean hasToolbar = true;
        public boolean isScrollable = false;
        public boolean bodyVerticalSpacing = true;
    }

  /**
   * Builds starting values for a new row from the active subscriber, so the new row carries the
   * same keys the filter matches. Only String origin values are copied: a map CUSTOMER from "A1"
   * gives {CUSTOMER=A1}, while null or numeric values add nothing. With no subscriber the result
   * is empty.
   */
  public ContentValues bindingSource_OnNewRowSubscribedValues() {
        ContentValues retval = new ContentValues();
        if (this.subscriber == null) return retval;

        Iterator<fpSubscriberSource> itemSource = subscriber.getSourceCollection().iterator();
        while (itemSource.hasNext()) {
            fpSubscriberSource itemSourceObject = itemSource.next();
            Iterator<fpSubscriberFieldMap> itemMap = itemSourceObject.getFieldMaps().iterator();
            while (itemMap.hasNext()) {
                fpSubscriberFieldMap itemMapObject = itemMap.next();
                if (itemMapObject.getValueOrigen() != null) {
                    if (itemMapObject.getValueOrigen() instanceof String) {
                        retval.put(itemMapObject.getFieldDestino(),(String) itemMapObject.getValueOrigen());
                    }
                }
            }
        }

        return retval;
    }

}
