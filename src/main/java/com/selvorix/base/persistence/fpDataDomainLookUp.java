/*
 * Maps keys to display values for a domain, either from an in-memory list of
 * fpDataDomainLookUpValue entries or from a database query. The lookup kind chooses the path. List
 * lookups scan lookupList, while Database lookups delegate finds and row reads to listeners, one
 * of which AttachBinding installs after opening the query. AttachBinding also sets the bound
 * source that adapters read, and GenericTableChange forwards a table change to registered
 * listeners when it concerns this lookup's table. Entries can be tagged with a stat, so a caller
 * can fetch the key or value carrying a given stat.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public class fpDataDomainLookUp  {
    public pEnum.gsDataDomainLookUpKindEnum lookupKind;
    public String lookupName;
    public String tableName;
    public String dataQuery;
    public ArrayList<String> lookupSqlKeys;

    public String keyName; //Nombre del campo clave para los datos
    public String displayName; //Nombre del campo para mostrar
    /**
     * lookSource holds the cursor of an opened query and bbddSource the data source it came from.
     * AttachBinding sets both together.
     */
    public Object lookSource; //Fuente de los datos
    public Object bbddSource;
    /**
     * attachedBinding is what getLookupSourceList returns: the cursor for a Database lookup, or
     * the lookupList itself for a List lookup.
     */
    public Object attachedBinding;
    public Object abstractBinding;
    public String dataConnection;
    public ArrayList<OnDataDomainLookUpGenericTableChangeListener> onDataDomainLookUpGenericTableChangeListener = new ArrayList<OnDataDomainLookUpGenericTableChangeListener>();
    /**
     * These are single listeners, unlike the table-change list. Setting one replaces the previous
     * one, and with none set the Database finds and row reads return null.
     */
    public OnDataDomainLookUpDataSourceFindListener onDataDomainLookUpDataSourceFindListener;
    public OnDataDomainLookUpDataSourceRowsListener onDataDomainLookUpDataSourceRowsListener;

    /**
     * Owned by this lookup and changed in place by CreateValue. setLookupList swaps the whole
     * list, and a List lookup that is already bound keeps the old list until AttachBinding runs
     * again.
     */
    public ArrayList<fpDataDomainLookUpValue> lookupList;

    public fpDataDomainLookUp() {
        lookupSqlKeys = new ArrayList<>();
        lookupList = new ArrayList<fpDataDomainLookUpValue>();
    }

    /**
     * Entries are appended without checking for an existing key. With duplicates, GetValueFromKey
     * returns the first one added.
     */
    public void CreateValue(String key, String value) {
        fpDataDomainLookUpValue d = new fpDataDomainLookUpValue();
        d.setKey(key);
        d.setValue(value);
        d.setStat(pEnum.gsDataDomainLookUpValueStatEnum.None);
        this.getLookupList().add(d);
    }

    public void CreateValue(String key, String value, pEnum.gsDataDomainLookUpValueStatEnum stat) {
        fpDataDomainLookUpValue d = new fpDataDomainLookUpValue();
        d.setKey(key);
        d.setValue(value);
        d.setStat(stat);
        this.getLookupList().add(d);
    }

    public void AddFieldKey(String keyField) {
        this.getLookupSQLKeys().add(keyField);
    }

    /**
     * currectTable must be non-null, since equals is called on it first. Listeners fire only when
     * it equals this lookup's table name and is not empty. For example, "items" against a
     * tableName of "items" notifies, while "items" against "orders" does nothing.
     */
    public void GenericTableChange(Object source, String currectTable) {
        if (currectTable.equals(this.getTableName()))
            if (!currectTable.equals(""))
                if (!this.getTableName().equals(""))
                    if (this.getTableName()!=null) {
                        for (OnDataDomainLookUpGenericTableChangeListener l : this.onDataDomainLookUpGenericTableChangeListener) {
                            l.onCurrentTableChange(this, currectTable);
                        }
                    }
    }

    /**
     * Points the attached binding at the data source or at the in-memory list, depending on the
     * kind. Other kinds leave it unchanged. A Database lookup with no source yet opens its query on
     * its connection, which fpDataDomain.Destroy closes and destroys.
     */
    public void AttachBinding() {
        // The kind must be set, because a switch on a null enum throws NullPointerException. The
        // copy constructor in fpDataDomain checks the kind before calling.
        switch(this.getLookupKind()) {
            case Database:
                // An existing source is reused and only rebound, so repeated calls open the query
                // once as long as the first call produced a cursor.
                if (this.getLookSOURCE() == null && this.getDataQuery() != null) {
                    this.setLookBBDD(QueryDataSourceOpener.open(null, this.getDataConnection(), this.getDataQuery()));
                    this.setLookSOURCE(((fpGenericDataSource) this.getLookBBDD()).getCursor());
                    // Its rows answer the domain's finds: all of them for no key (GetAllValues), else
                    // the display value of the key's row.
                    this.setOnDataDomainLookUpDataSourceFindListener((key, keyField, displayField) -> {
                        // Each find walks the rows from the first one until a key field matches,
                        // so every lookup is a linear scan and the first matching row wins.
                        pCursor rows = (pCursor) this.getLookSOURCE();
                        if (key == null || rows == null) return rows;
                        for (boolean row = rows.moveToFirst(); row; row = rows.moveToNext())
                            if (key.equals(rows.getString(keyField))) return rows.getString(displayField);
                        return null;
                    });
                }
                // A Database lookup with neither a query nor a source binds null here.
                this.setLookupSourceList(this.getLookSOURCE());
                break;
            case List:
                this.setLookupSourceList(this.getLookupList());
                break;
        }
    }

    /**
     * List lookups return the live lookupList, not a copy. Database lookups ask the rows listener,
     * which AttachBinding does not install, so they return null until
     * setOnDataDomainLookUpDataSourceRowsListener is called.
     */
    public Object GetRows() {
        Object retValue = null;
        switch(this.getLookupKind()) {
            case Database:
                retValue = this.DataSourceRows();
                break;
            case List:
                retValue = this.lookupList;
                break;
        }

        return retValue;
    }

    /**
     * For a List lookup, the scan returns the first entry whose key equals Key, or null when none
     * does, and an entry with a null key would throw on equals. Database lookups pass the key,
     * together with the configured key and display field names, to the find listener.
     */
    public Object GetValueFromKey(String Key) {
        Object retValue = null;
        switch(this.getLookupKind()) {
            case Database:
                retValue = this.DataSourceFind((Object)Key, this.getLookupSourceKey(),this.getLookupSourceDisplay());
                break;
            case List:
                for (fpDataDomainLookUpValue d:this.getLookupList()) {
                    if (d.getKey().equals(Key))
                        return d.getValue();
                }
                break;
        }
        return retValue;
    }

    /**
     * Returns the value of the first entry tagged with stat, or an empty string when none is.
     * GetStatusKey does the same for the key.
     */
    public String GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum stat) {
        for (fpDataDomainLookUpValue d:this.getLookupList()) {
            if (d.getStat().equals(stat))
                return d.getValue();
        }

        return "";
    }

    public String GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum stat) {
        for (fpDataDomainLookUpValue d:this.getLookupList()) {
            if (d.getStat().equals(stat))
                return d.getKey();
        }

        return "";
    }
    /**
     * Both delegates return the listener's answer unchanged, or null when no listener is set.
     */
    public Object DataSourceRows() {
        Object object = null;
        if (this.onDataDomainLookUpDataSourceRowsListener!=null) {
            return this.onDataDomainLookUpDataSourceRowsListener.onDataSourceRows();
        }
        return object;
    }

    public Object DataSourceFind(Object object, String key, String display) {
        Object object2 = null;
        if (this.onDataDomainLookUpDataSourceFindListener!=null) {
            return this.onDataDomainLookUpDataSourceFindListener.onDataSourceFind(object, key, display);
        }
        return object2;
    }

    public void addOnDataDomainLookUpGenericTableChangeListener(OnDataDomainLookUpGenericTableChangeListener onDataDomainLookUpGenericTableChangeListener) {
        this.onDataDomainLookUpGenericTableChangeListener.add(onDataDomainLookUpGenericTableChangeListener);
    }
    public void removeOnDataDomainLookUpGenericTableChangeListener(OnDataDomainLookUpGenericTableChangeListener onDataDomainLookUpGenericTableChangeListener) {
        this.onDataDomainLookUpGenericTableChangeListener.remove(onDataDomainLookUpGenericTableChangeListener);
    }



    public pEnum.gsDataDomainLookUpKindEnum getLookupKind() {
        return lookupKind;
    }

    public void setLookupKind(pEnum.gsDataDomainLookUpKindEnum lookupKind) {
        this.lookupKind = lookupKind;
    }

    public java.util.ArrayList<fpDataDomainLookUpValue> getLookupList() {
        return lookupList;
    }

    public void setLookupList(java.util.ArrayList<fpDataDomainLookUpValue> lookupList) {
        this.lookupList = lookupList;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ArrayList<String> getLookupSQLKeys() {
        return lookupSqlKeys;
    }

    public void setLookupSQLKeys(ArrayList<String> lookupSQLKeys) {
        this.lookupSqlKeys = lookupSQLKeys;
    }

    public String getDataQuery() {
        return dataQuery;
    }

    public void setDataQuery(String dataQuery) {
        this.dataQuery = dataQuery;
    }

    public Object getLookupSourceList() {
        return attachedBinding;
    }

    public void setLookupSourceList(Object lookupSourceList) {
        this.attachedBinding = lookupSourceList;
    }

    public String getLookupSourceKey() {
        return keyName;
    }

    public void setLookupSourceKey(String lookupSourceKey) {
        this.keyName = lookupSourceKey;
    }

    public String getLookupSourceDisplay() {
        return displayName;
    }

    public void setLookupSourceDisplay(String lookupSourceDisplay) {
        this.displayName = lookupSourceDisplay;
    }

    public String getDataConnection() {
        return dataConnection;
    }

    public void setDataConnection(String dataConnection) {
        this.dataConnection = dataConnection;
    }

    public Object getLookSOURCE() {
        return lookSource;
    }

    public void setLookSOURCE(Object lookSOURCE) {
        this.lookSource = lookSOURCE;
    }

    public Object getLookBBDD() {
        return bbddSource;
    }

    public void setLookBBDD(Object lookBBDD) {
        this.bbddSource = lookBBDD;
    }

    public Object getLookABSTRACTBINDING() {
        return abstractBinding;
    }

    public void setLookABSTRACTBINDING(Object lookABSTRACTBINDING) {
        this.abstractBinding = lookABSTRACTBINDING;
    }

    public void setOnDataDomainLookUpDataSourceFindListener(OnDataDomainLookUpDataSourceFindListener listener) {
        this.onDataDomainLookUpDataSourceFindListener = listener;
    }
    public void setOnDataDomainLookUpDataSourceRowsListener(OnDataDomainLookUpDataSourceRowsListener listener) {
        this.onDataDomainLookUpDataSourceRowsListener = listener;
    }


    public interface OnDataDomainLookUpGenericTableChangeListener {
        void onCurrentTableChange(fpDataDomainLookUp sourceDataDomainLookUpClass, String currentTable);
    }
    public interface OnDataDomainLookUpDataSourceFindListener {
        Object onDataSourceFind(Object key, String keyField, String displayField);
    }
    public interface OnDataDomainLookUpDataSourceRowsListener {
        Object onDataSourceRows();
    }

}
