package com.selvorix.pos.assist;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class aProducts extends fpGenericData {

    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo (Object sender,int Operation,String NewCodigoText);
    }

    /**
     * Card that asks for a new product code and name before a product is duplicated. It also
     * offers which related data to copy and whether to open the new product. The table and key are
     * set, but createDataConnection does nothing, so every editor here is unbound.
     */
    public class aProducts_NewCode extends fpGenericData {
        public String WhereCondition;
        public fpEditor editor;

        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;

        public aProducts_NewCode(Object oParent, Context oContext) {
            super(null);
            dataTable = "tm_Familias";
            super.keyFields.add("Codigo");
            this.context = oContext;
            this.setWindowParent(oParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(240);
            this.setCardWidth(430);
            pageLayout = pEnum.PageLayout.Single;
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        /**
         * Operation is 0 for OK, with the typed code, and 1 for Cancel, with an empty string.
         */
        public boolean OnNuevoCodigoButtonClick(int Operation, String NewCodigoText) {
            if (onNuevoCodigoButtonClickHandler!=null)
                return (Boolean) onNuevoCodigoButtonClickHandler.NuevoCodigo(this, Operation, NewCodigoText);
            else
                return false;
        }

        protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor myFpEditor) {
                fpEditor editCodigo;
                fpEditor editNombre;
                if (pBasics.isEquals(myFpEditor.getEditorName(), "BTOK")) {
                    editCodigo = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
                    editNombre = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
                    // Code and name are checked in this order, so only the first missing one is
                    // reported. A null value counts the same as an empty string.
                    if (!pBasics.isNotNullAndEmpty((String) editCodigo.GetCurrentValue())) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_codigo_), "");
                        return false;
                    }
                    if (!pBasics.isNotNullAndEmpty((String) editNombre.GetCurrentValue())) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_nombre_), "");
                        return false;
                    }
                    try {
                        String txNewCodigo = (String) editCodigo.GetCurrentValue();
                        // The result of the handler decides whether the card accepts the exit.
                        // Without a handler this returns false, so OK does nothing.
                        return OnNuevoCodigoButtonClick(0, txNewCodigo);
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                        return false;
                    }
                } else if (pBasics.isEquals(myFpEditor.getEditorName(), "BTCANCEL")) {
                    // Cancel tells the handler with operation 1 and an empty code, and always lets
                    // the card close, whatever the handler returns.
                    OnNuevoCodigoButtonClick(1, "");
                    return true;
                }
                // Buttons other than BTOK and BTCANCEL are refused.
                return false;
           }
        };

        @Override
        public void createDataConnection() {
            // No necesita nada
        }

        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler h) {
            onNuevoCodigoButtonClickHandler = h;
        }

        @Override
        public void createFields() {
            String Title = cCommon.getLanguageString(R.string.Nuevo_Codigo);

            // Each editor name is looked up by the getters, by viewInitialized and by
            // SaveCurrentStates, so a rename must change all of those places.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 80, 240, 65, Title, null, "DM_STRING", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 81, 400, 65, cCommon.getLanguageString(R.string.Nuevo_Nombre), null, "DM_STRING", 0);
            // The switches use domain DM_DUPLICAR, except Ed_Open, which uses DM_ABRIR. The
            // getters below read "A" as on and any other value, null included, as off.
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Stocks", null, 20, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_STOCKS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Supplements", null, 21, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_SUPPLEMENTS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Modifiers", null, 20, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_MODIFIERS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Packs", null, 21, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_PACKS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Open", null, 20, 84, 200, 65, cCommon.getLanguageString(R.string.OPEN_NEW_PRODUCT), null, "DM_ABRIR", 0);
       }

        public String getCodigo() {
            fpEditor editCodigo;
            editCodigo = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
            return (String) editCodigo.GetCurrentValue();
        }

        public String getNombre() {
            fpEditor editNombre;
            editNombre = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
            return (String) editNombre.GetCurrentValue();
        }

        /**
         * Reads the switch as shown on screen at the time of the call, not the saved preference.
         */
        public boolean getDupStocks() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupSupplements() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupModifiers() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupPacks() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupOpen() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        @Override
        public void manuallyCreateComponents() {
            // The name is also made mandatory again in viewInitialized.
            getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        @Override
        public void viewInitialized() {
            fpEditor editCABNEWCODE = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
            fpDataDomain domainDom = fpDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            String NextCodigoArt = "1";
            // The domain is freed with Destroy() at the end of this method, so the cursor must not
            // be kept past viewInitialized.
            pCursor eCursor = (pCursor) domainDom.GetAllValues();
            if (eCursor != null) {
                eCursor.moveToFirst();
                NumberFormat dfItemCode = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                if (eCursor.getCursor().getCount() > 0) {
                    // The suggested code comes from getNextCode over the NEXT_ARTICULO domain
                    // values and is formatted with pattern "#", so it has no decimals and no
                    // grouping, e.g. 1235.0 becomes "1235". If the cursor is null or empty, the
                    // field keeps "1".
                    NextCodigoArt = dfItemCode.format(getNextCode(eCursor, domainDom.getDomain_Lookup().getLookupSourceDisplay()));
                }
            }

            editCABNEWCODE.SetCurrentValue(NextCodigoArt);

            fpEditor edit = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
            edit.setValueMandatory(true);

            SharedPreferences message = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
            // Each duplicate/open switch defaults to on ("A") when its preference has never been
            // saved; otherwise it restores the last state written by SaveCurrentStates, where "I"
            // stands for off.
            if (message.getBoolean("art_dup_stocks",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_supplements",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_modifiers",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_packs",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_open",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
                edit.SetCurrentValue("I");
            }

            domainDom.Destroy();
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createFilterBar() {

        }

        /**
         * Writes each switch back to its art_dup_* key, so the next card starts with the same
         * choices. apply() saves in the background, so a read at once after this call may still
         * see the old values.
         */
        public void SaveCurrentStates() {
            fpEditor edit;
            SharedPreferences.Editor info = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_stocks", true);
            else
                info.putBoolean("art_dup_stocks", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_supplements", true);
            else
                info.putBoolean("art_dup_supplements", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_modifiers", true);
            else
                info.putBoolean("art_dup_modifiers", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_packs", true);
            else
                info.putBoolean("art_dup_packs", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_open", true);
            else
                info.putBoolean("art_dup_open", false);
            info.apply();
        }

        /**
         * Same as SaveCurrentStates. Callers decide when to store, for example only after OK is
         * accepted.
         */
        public void SaveToPrefs() {
            SaveCurrentStates();
        }
    }

}
