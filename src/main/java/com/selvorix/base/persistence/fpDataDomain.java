/*
 * Describes how one data field is shown and resolved: its kind (as-is, static list or data
 * lookup), the kind of information it holds, its alignment and size, whether its text is
 * translated, and an fpDataDomainLookUp that maps keys to display values. A master instance is
 * built once and then copied through the copy constructor, which gives the copy its own lookup
 * with translated list values and its own bound source. ResolveValue turns a stored key into what
 * is shown. RefreshData and Destroy notify registered listeners for data lookups, and Destroy also
 * closes the query source the lookup opened.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public class fpDataDomain {

    public String id;
    public pEnum.DataDomainAlign domainAlign;
    public pEnum.DataDomainKind kind;
    public pEnum.DataDomainInfoKind infoKind;
    public fpDataDomainLookUp lookup;
    public int fieldSize;
    public Boolean isSubscripted = false;
    /**
     * mustBeTranslated and isMaster are unboxed in if tests in the copy constructor and
     * ResolveValue, so setting either to null makes those tests throw NullPointerException.
     */
    public Boolean mustBeTranslated = false;
    /**
     * True only for an instance built directly. The copy constructor sets it false, which tells
     * ResolveValue that static list values were already translated.
     */
    public Boolean isMaster = true;
    /**
     * Listeners are called in registration order from for-each loops. Adding or removing one
     * inside its own callback changes the list during iteration, and ArrayList's iterator then
     * throws ConcurrentModificationException.
     */
    public ArrayList<OnDataDomainDropBindingListener> onDataDomainDropBindingListener = new ArrayList<OnDataDomainDropBindingListener>();
    public ArrayList<OnDataDomainRefreshDataListener> onDataDomainRefreshDataListener = new ArrayList<OnDataDomainRefreshDataListener>();


    public fpDataDomain() {
        // Every constructor goes through here, so lookup is never null unless setDomain_Lookup
        // replaces it.
        lookup  = new fpDataDomainLookUp();
    }


    public fpDataDomain(Boolean subscripted) {
        this();
        setDomain_IsSubscripted(subscripted);
    }



    /**
     * Builds a working copy of a master domain. The listeners of the domain and of its lookup are
     * not copied, and neither is the master lookup's opened source, so the copy starts without any
     * of them.
     */
    public fpDataDomain(fpDataDomain masterData) {
        this();

        this.setDomain_Align(masterData.getDomain_Align());
        this.setDomain_FieldSize(masterData.getDomain_FieldSize());
        this.setDomain_Id(masterData.getDomain_Id());
        this.setDomain_InfoKind(masterData.getDomain_InfoKind());
        this.setDomain_Kind(masterData.getDomain_Kind());
        this.setDomain_IsSubscripted(masterData.getDomain_IsSubscripted());
        this.setMustBeTranstated(masterData.getMustBeTranstated());

        this.getDomain_Lookup().setDataConnection(masterData.getDomain_Lookup().getDataConnection());
        this.getDomain_Lookup().setDataQuery(masterData.getDomain_Lookup().getDataQuery());
        this.getDomain_Lookup().setLookupKind(masterData.getDomain_Lookup().getLookupKind());
        this.getDomain_Lookup().setLookupName(masterData.getDomain_Lookup().getLookupName());
        this.getDomain_Lookup().setLookupSourceDisplay(masterData.getDomain_Lookup().getLookupSourceDisplay());
        this.getDomain_Lookup().setLookupSourceKey(masterData.getDomain_Lookup().getLookupSourceKey());
        // The bound source is cleared here and rebuilt by AttachBinding below, so the copy never
        // shares the master's list or cursor.
        this.getDomain_Lookup().setLookupSourceList(null);
        this.getDomain_Lookup().setTableName(masterData.getDomain_Lookup().getTableName());
        this.isMaster = false;

        // List entries are copied one by one with their stat. When the domain must be translated,
        // each value goes through getMasterLanguageString now, so the copy stores the translated
        // text rather than the resource name.
        for (fpDataDomainLookUpValue l : masterData.getDomain_Lookup().getLookupList()) {
            if (!this.getMustBeTranstated())
                this.getDomain_Lookup().CreateValue(l.getKey(), l.getValue(),l.getStat());
            else
                this.getDomain_Lookup().CreateValue(l.getKey(), fpCore.getMasterLanguageString(l.getValue()),l.getStat());
        }

        // The SQL key names are appended to the copy's own list, so later additions on either side
        // don't show on the other.
        for (String s : masterData.getDomain_Lookup().getLookupSQLKeys()){
            this.getDomain_Lookup().getLookupSQLKeys().add(s);
        }
        // The copy binds its own list, or its own source of the lookup's
        // query, which the editors' adapters read.
        if (this.getDomain_Lookup().getLookupSourceList() == null && this.getDomain_Lookup().getLookupKind() != null)
            this.getDomain_Lookup().AttachBinding();

    }

    /**
     * Notifies drop listeners only for LookupData domains, and the listeners stay registered. The
     * query source that its lookup opened, if any, is closed and destroyed.
     */
    public void Destroy() {
        if (this.getDomain_Kind()== pEnum.DataDomainKind.LookupData) {
            for (OnDataDomainDropBindingListener l : onDataDomainDropBindingListener) {
                l.onDomainDropBinding(this);
            }
        }
        // bbddSource is set only when AttachBinding opened a query. The connection is closed
        // before the source is destroyed.
        if (this.getDomain_Lookup().getLookBBDD() != null) {
            ((fpGenericDataSource) this.getDomain_Lookup().getLookBBDD()).closeDataConnection();
            ((fpGenericDataSource) this.getDomain_Lookup().getLookBBDD()).destroy();
        }
    }

    /**
     * As in Destroy, only LookupData domains notify. A null kind compares unequal and notifies
     * nobody.
     */
    public void RefreshData() {
        if (this.getDomain_Kind()== pEnum.DataDomainKind.LookupData) {
            for (OnDataDomainRefreshDataListener l : onDataDomainRefreshDataListener) {
                l.onDomainRefreshData(this);
            }
        }
    }

    /**
     * Only LookupData yields anything: it asks the lookup with a null key, which for a Database
     * lookup bound by AttachBinding returns the whole cursor. As-is and static domains return
     * null. The kind must be set, because a switch on a null enum throws NullPointerException.
     */
    public Object GetAllValues() {
        Object retValue = null;
        switch (this.getDomain_Kind()) {
            case AsIs:
                break;
            case LookupStatic:
                break;
            case LookupData:
                retValue = this.getDomain_Lookup().GetValueFromKey(null);
                break;
        }

        return retValue;
    };

    /**
     * Turns a stored key into the value to show. A null input returns null for every kind, and the
     * kind must be set before a non-null value reaches the switch.
     */
    public Object ResolveValue(Object valor) {
        Object retValue = null;
        if (valor!=null) {
            switch (this.getDomain_Kind()) {
                case AsIs:
                    // For AsIs with translation on, the value itself is the resource name, so it
                    // must be a String.
                    if (this.getMustBeTranstated())
                        retValue = fpCore.getMasterLanguageString((String) valor);
                    else
                        retValue = valor;
                    break;
                case LookupStatic:
                    if (this.getMustBeTranstated()) {
                        // A master keeps untranslated list values and translates them on each
                        // call. A copy got translated values from the copy constructor, so
                        // translating again is skipped.
                        if (this.isMaster)
                            retValue = fpCore.getMasterLanguageString((String) this.getDomain_Lookup().GetValueFromKey((String) valor));
                        else
                            retValue = this.getDomain_Lookup().GetValueFromKey((String) valor);
                    }
                    else
                        retValue = this.getDomain_Lookup().GetValueFromKey((String) valor);
                    break;
                case LookupData:
                    if (this.getMustBeTranstated()) {
                        // For a data lookup with translation on, the display text that was found
                        // is used as the resource name.
                        retValue = fpCore.getMasterLanguageString((String) this.getDomain_Lookup().GetValueFromKey((String) valor));
                    }
                    else {

                        // For numeric, money and percent kinds the finder returns a Double, a numeric
                        // String or null. Null becomes 0.00, so a missing key shows as zero, not blank.
                        if (this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Money_0_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Money_1_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Money_2_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Money_3_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Numeric_0_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Numeric_1_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Numeric_2_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Numeric_3_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Numeric_Custom  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Percent_0_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Percent_1_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Percent_2_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Percent_3_Dec  ||
                            this.getDomain_InfoKind() ==  pEnum.DataDomainInfoKind.Percent_4_Dec) {
                            // For example, a key whose row holds "12.50" resolves to the Double
                            // 12.5.
                            Object found = lookup.GetValueFromKey((String)valor);
                            retValue = (found instanceof String) ? Double.valueOf((String) found) : (Double) found;
                            if (retValue==null) retValue = 0.00;
                        }
                        else
                            retValue = this.getDomain_Lookup().GetValueFromKey((String) valor);
                    }
                    break;
            }
        }
        else {
            switch (this.getDomain_Kind()) {
                case AsIs:
                    break;
                case LookupStatic:
                    break;
                case LookupData:
                    break;
            }
        }
        return retValue;
    }

    public void addOnDataDomainDropBindingListener(OnDataDomainDropBindingListener onDataDomainDropBindingListener) {
        this.onDataDomainDropBindingListener.add(onDataDomainDropBindingListener);
    }
    public void removeOnDataDomainDropBindingListener(OnDataDomainDropBindingListener onDataDomainDropBindingListener) {
        this.onDataDomainDropBindingListener.remove(onDataDomainDropBindingListener);
    }

    public void addOnDataDomainRefreshDataListener(OnDataDomainRefreshDataListener onDataDomainRefreshDataListener) {
        this.onDataDomainRefreshDataListener.add(onDataDomainRefreshDataListener);
    }
    public void removeOnDataDomainRefreshDataListener(OnDataDomainRefreshDataListener onDataDomainDropBindingListener) {
        this.onDataDomainRefreshDataListener.remove(onDataDomainDropBindingListener);
    }

    public interface OnDataDomainDropBindingListener {
        void onDomainDropBinding(fpDataDomain domain);
    }
    public interface OnDataDomainRefreshDataListener {
        void onDomainRefreshData(fpDataDomain domain);
    }

    public String getDomain_Id() {
        return id;
    }

    public void setDomain_Id(String id) {
        this.id = id;
    }

    public pEnum.DataDomainKind getDomain_Kind() {
        return kind;
    }

    public void setDomain_Kind(pEnum.DataDomainKind kind) {
        this.kind = kind;
    }

    public pEnum.DataDomainAlign getDomain_Align() {
        return domainAlign;
    }

    public void setDomain_Align(pEnum.DataDomainAlign domainAlign) {
        this.domainAlign = domainAlign;
    }

    public pEnum.DataDomainInfoKind getDomain_InfoKind() {
        return infoKind;
    }

    public void setDomain_InfoKind(pEnum.DataDomainInfoKind infoKind) {
        this.infoKind = infoKind;
    }

    public fpDataDomainLookUp getDomain_Lookup() {
        return lookup;
    }

    public void setDomain_Lookup(fpDataDomainLookUp lookup) {
        this.lookup = lookup;
    }

    public int getDomain_FieldSize() {
        return fieldSize;
    }

    public void setDomain_FieldSize(int fieldSize) {
        this.fieldSize = fieldSize;
    }

    public Boolean getDomain_IsSubscripted() {
        return isSubscripted;
    }

    public void setDomain_IsSubscripted(Boolean muestraGroup) {
        this.isSubscripted = muestraGroup;
    }

    public Boolean getMustBeTranstated() {
        return mustBeTranslated;
    }

    public void setMustBeTranstated(Boolean mustBeTranslated) {
        this.mustBeTranslated = mustBeTranslated;
    }

    public Boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(Boolean isMaster) {
        this.isMaster = isMaster;
    }

}
