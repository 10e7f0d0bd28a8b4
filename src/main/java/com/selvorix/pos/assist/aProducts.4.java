package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.pAssist;
import com.google.gson.Gson;
import helpers.ColumnValueChecker;
import java.util.ArrayList;
import java.util.Arrays;

// Product assistant. The product card holds its data sources, its translation lists, its save and
// validation hooks, and the toolbar actions that open the helper dialogs for packs, modifiers,
// supplements, allergens and properties.
public class aProducts extends fpGenericData {
    public cLicenseManager.LicenseKind licenseKind = null;

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }

    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object sender, int vendedor, String codigoActual);
    }

    public LinearLayout contentLayout;


    /**
     * Values from the last inserted product, kept so new products can be prefilled with them.
     */
    public static class cArticulos_Last {
        public static String Impuestos;
        public static String Impuestos2;
        public static String Balanza;
        public static String PrecioLibre;
        public static String Tipo;
    }

    public class aProducts_Card extends fpGenericData {
        public fpDeviceScanner scanner;
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        public fpGenericDataSource productsSource;
        public fpGenericDataSource ratesSource;
        public fpGenericDataSource propertiesSource;
        public fpGenericDataSource supplementsSource;
        // Temporary data source holding the pack rows (table TMP_PACKS1)
        public fpGenericDataSource packs;
        public fpGenericDataSource modifiersSource;
        public fpGenericDataSource padSource;

        public ArrayList<ContentValues> nameTranslations = null;
        public ArrayList<ContentValues> padTranslations = null;
        public ArrayList<ContentValues> iextraTranslations = null;
        public ArrayList<ContentValues> kitchenNameTranslations = null;

        /**
         * Set after each successful post.
         */
        protected String justEditedProductCode;
        protected String justEditedFamilyCode;

        public String AUTOCREATECODFAMILIA;

        /**
         * When the watched editor value changes, the tabs are rebuilt and the default unit field
         * is shown or hidden to match the product type.
         */
        public fpEditor.OnCurrentValueChangedListener currentValueChangedListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {

                InitTabs();

                String tipoArticulo = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoArticulo");

                // For packs (type "2"), the pack grid is refilled from the currently selected pack
                // type.
                if (pBasics.isEquals(tipoArticulo, "2")) {
                    FillPackItems((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack"));
                }

                switch (tipoArticulo) {
                    case "1":
                    case "2":
                        ((fpEditText) (((fpGatewayEditText) ProductCardComponentGetter.getProductCardComponent(aProducts_Card.this, "articulos", "Ed_UnidadDefecto")).getComponent())).setVisibility(View.VISIBLE);
                        break;
                    // Type "3" forces the default unit to "1" and hides the field, so the user
                    // cannot set any other value.
                    case "3":
                        aProducts_Card.this.getDataViewById("articulos").EditorCollectionFindByName("Ed_UnidadDefecto").SetCurrentValue("1");
                        ((fpEditText) (((fpGatewayEditText) ProductCardComponentGetter.getProductCardComponent(aProducts_Card.this, "articulos", "Ed_UnidadDefecto")).getComponent())).setVisibility(View.GONE);
                        break;
                }
            }
        };

        /**
         * Validation before the product row is posted. Returning false cancels the save.
         */
        protected fpGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor data, ContentValues newValues, ContentValues oldValues) {

                String eti = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoArticulo");
                switch (eti) {
                    case "1":
                        break;
                    case "2":
                        // A pack (type "2") only accepts a default unit of 0, 1 or -1; any other
                        // value shows the range alert and returns false, which stops the post.
                        // Types "1" and "3" pass through without this check.
                        if (newValues.getAsDouble("UnidadDefecto") != 0 && newValues.getAsDouble("UnidadDefecto") != 1 && newValues.getAsDouble("UnidadDefecto") != -1) {
                            cCommon.ShowAbstractMessage(getUnitRangeErrorContext(aProducts_Card.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Unidades_Defecto_Pack_Error_Rango), "");
                            return false;
                        }
                        break;
                    case "3":
                        break;
                }

                // The barcode uniqueness check runs only when a barcode was typed. An empty or
                // null barcode skips the query and lets the post go ahead.
                if (pBasics.isNotNullAndEmpty(newValues.getAsString("CodBarras"))) {
                    fpGenericDataSource verificacion = DataSourceFactory.createDataSource(null,"main");
                    StringBuilder sql = new StringBuilder();
                    sql.append("SELECT count (*) from tm_Articulos where CodBarras = '");
                    // Single quotes are doubled before being placed in the SQL literal, so a
                    // barcode such as AB'1 is matched as 'AB''1'.
                    sql.append(newValues.getAsString("CodBarras").replace("'", "''"));
                    // The product's own code is excluded, so saving an existing product with its
                    // unchanged barcode does not count as a clash.
                    sql.append("' and Codigo <> '");
                    // String.valueOf turns a null code into the text "null", so on a new product
                    // with no code yet every product that has the barcode is counted.
                    sql.append(String.valueOf(newValues.getAsString("Codigo")).replace("'", "''"));
                    sql.append("'");
                    verificacion.setQuery(sql.toString());
                    // If the count query returns no row, the post is allowed. When a row comes
                    // back, its first column holds the count of other products that use this
                    // barcode.
                    if (DataConnectionCounter.activateAndCountRows(verificacion,false)>0) {
                        int b = CursorIntReader.readFirstInt(verificacion,0);
                        // A count of zero means no other product holds the barcode. Every return
                        // path closes and destroys the temporary data source before returning.
                        if (b==0) {
                            verificacion.closeDataConnection();
                            verificacion.destroy();
                            return true;
                        } else {
                            cCommon.ShowAbstractMessage(getBarcodeInUseContext(aProducts_Card.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
                            verificacion.closeDataConnection();
                            verificacion.destroy();
                            return false;
                        }
                    } else {
                        verificacion.closeDataConnection();
                        verificacion.destroy();
                        return true;
                    }
                } else
                    return true;
            }
        };

        /**
         * Runs after the product row is saved. It stores the translations and copies the edited
         * child tables under the saved code.
         */
        protected fpGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor data, ContentValues newValues, ContentValues oldValues) {
                // The saved product and family codes are kept so that later code can tell which
                // product was just written.
                justEditedProductCode = newValues.getAsString("Codigo");
                justEditedFamilyCode = newValues.getAsString("Familia");
                // Cached image files for this product code are deleted after each save, so images
                // are rebuilt from the new record.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, newValues.getAsString("Codigo"));
                // Translations are written under separate class codes: PROD for the name, NCOC for
                // the kitchen name, and the pad variants for PROD and PROI.
                cTranslations.SaveAllTranslations("PROD", newValues.getAsString("Codigo"), nameTranslations);
                cTranslations.SaveAllTranslationsPad("PROD", newValues.getAsString("Codigo"), padTranslations);
                cTranslations.SaveAllTranslationsPad("PROI", newValues.getAsString("Codigo"), iextraTranslations);
                cTranslations.SaveAllTranslations("NCOC", newValues.getAsString("Codigo"), kitchenNameTranslations);
                // The tax, scale, free price and type values are remembered only after inserts.
                // They live in static fields and are shared by every card.
                if (aProducts_Card.this.getCardKind() == pEnum.CardKind.Insert) {
                    cArticulos_Last.Impuestos = newValues.getAsString("IVA");
                    cArticulos_Last.Impuestos2 = newValues.getAsString("IVA2");
                    cArticulos_Last.Balanza = newValues.getAsString("Balanza");
                    cArticulos_Last.PrecioLibre = newValues.getAsString("PrecioLibre");
                    cArticulos_Last.Tipo = newValues.getAsString("Tipo");
                }
                String cprod = newValues.getAsString("Codigo");
                // The child tables are copied only when PerteneceA is empty, meaning the product
                // does not belong to another one.
                boolean rt = !pBasics.isNotNullAndEmpty(newValues.getAsString("PerteneceA"));
                if (rt) {
                    // Every child table is keyed by the product code, so they are skipped when the
                    // saved record has no code.
                    if (pBasics.isNotNullAndEmpty(cprod)) {
                        TableToTarifas(cprod);
                        TableToPropiedades(cprod);
                        TableToSuplementos(cprod);
                        TableToModificadores(cprod);
                        TableToPacks(cprod);
                        TableToPad(cprod);
                        TableToIExtra(cprod);
                    }
                    // With exactly two languages configured, the "second" name field on the card
                    // is stored as the translation for the language at position 0. The kitchen
                    // name is stored the same way, but only when production or modifiers are
                    // active.
                    if (cTranslations.GetCount() == 2) {
                        int filaIdiomaBorrado = cTranslations.GetLanguageCodeAtPos(0);
                        String v = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Nombre_Second");
                        cTranslations.SetTranslationForClassCode("PROD", newValues.getAsString("Codigo"), filaIdiomaBorrado, v);
                        if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                            v = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_NombreCocina_Second");
                            cTranslations.SetTranslationForClassCode("NCOC", newValues.getAsString("Codigo"), filaIdiomaBorrado, v);
                        }
                    }
                }
            }
        };

        /**
         * Handles the custom toolbar buttons on the product card. It returns true when the action
         * code is recognised, even if only a warning was shown, and false otherwise.
         */
        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction Action) {
                switch (Action.getToolBarAction()) {
                    case Custom:
                        if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Propiedades")) { //modificar propiedades
                            // A cursor position below zero means no property row is selected, so
                            // the edit dialog is not opened.
                            if (getDataSourceById("propiedades").getCursor().getCursor().getPosition()>=0) {
                                aProductsHelper.aArticulos_ModificarPropiedad x = new aProductsHelper().new aArticulos_ModificarPropiedad(getWindowParent(),getPropertyEditContext(aProducts_Card.this));
                                x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
                                x.setCardKind(pEnum.CardKind.Unbound);
                                x.setCardParent(getWindowParent());
                                x.setOnSetValueButtonClickHandler(aProducts_Card.this.propiedadSetValueHandler);
                                x.Propiedad = getDataSourceById("propiedades").getCursor().getString("Codigo");
                                x.ValorInicial = getDataSourceById("propiedades").getCursor().getString("Valor");
                                x.createLayout("main");
                            } else {
                                cCommon.ShowAbstractMessage(getPropertyNoSelectionContext(aProducts_Card.this),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                            }
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Suplementos")) {
                            aProductsHelper.aArticulos_ModificarSuplementos x = new aProductsHelper().new aArticulos_ModificarSuplementos(getWindowParent(),getSupplementsContext(aProducts_Card.this));
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.suplementosSetValueHandler);
                            // The helper's list is refilled from every row of the supplements
                            // source, so the dialog starts with the supplements currently
                            // assigned.
                            x.Suplementos.clear();
                            getDataSourceById("suplementos").getCursor().moveToFirst();
                            while (getDataSourceById("suplementos").getCursor().getCursor().isAfterLast()==false) {
                                String sup = getDataSourceById("suplementos").getCursor().getString("Codigo");
                                x.Suplementos.add(sup);
                                getDataSourceById("suplementos").getCursor().moveToNext();
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Allergens")) {
                            aProductsHelper.aArticulos_ModificarAllergens x = new aProductsHelper().new aArticulos_ModificarAllergens(getWindowParent(),getAllergensContext(aProducts_Card.this));
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Allegens));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.allergensSetValueHandler);
                            x.Allergens.clear();
                            // Allergens are stored on the product as a JSON array of strings. An
                            // empty field leaves the dialog's list empty.
                            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Allergens"))) {
                                Gson gson = GsonFactory.createPrettyGson();
                                String[] ad = gson.fromJson((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Allergens"), String[].class);
                                x.Allergens.addAll(Arrays.asList(ad));
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Modificadores")) {
                            aProductsHelper.aArticulos_ModificarModificadores x = new aProductsHelper().new aArticulos_ModificarModificadores(getWindowParent(),getModifiersContext(aProducts_Card.this));
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.modificadoresSetValueHandler);
                            // The modifier list is rebuilt from every current row before the
                            // dialog opens.
                            x.Modificadores.clear();
                            getDataSourceById("modificadores").getCursor().moveToFirst();
                            while (getDataSourceById("modificadores").getCursor().getCursor().isAfterLast()==false) {
                                String modif = getDataSourceById("modificadores").getCursor().getString("Codigo");
                                x.Modificadores.add(modif);
                                getDataSourceById("modificadores").getCursor().moveToNext();
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Insertar_Producto")) {
                            // Products can be added to a pack only after a pack type is chosen,
                            // because the helper uses that type to offer the pack's groups.
                            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack"))) {
                                aProductsHelper.aArticulos_ModificarPack x = new aProductsHelper().new aArticulos_ModificarPack(getWindowParent(),getPackInsertContext(aProducts_Card.this));
                                x.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
                                x.setCardKind(pEnum.CardKind.Unbound);
                                x.setCardParent(getWindowParent());
                                x.TipoPack=(String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack");
                                x.setOnSetValueButtonClickHandler(aProducts_Card.this.packSetValueHandler);
                                x.createLayout("main");
                                return true;
                            } else {
                                cCommon.ShowAbstractMessage(getPackTypeMissingContext(aProducts_Card.this),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
                                return true;
                            }
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Eliminar_Producto")) {    // eliminar producto del pack
                            if (getDataSourceById("packs").getCursor().getCursor().getPosition()>=0) {
                                pQuestion f = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_),getPackDeleteQuestionContext(aProducts_Card.this));
                                f.setOnDialogResult(new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                                        if (dialogResult == pQuestion.DialogResult.OK) {
                                            try {
                                                ArrayList<String> keyWhere = new ArrayList<>();
                                                keyWhere.add("Codigo");
                                                keyWhere.add("Grupo");
                                                // The row under the cursor is deleted, matching it
                                                // by its Codigo and Grupo key columns. Any failure
                                                // is logged only when extended logging is on.
                                                getDataSourceById("packs").actionDelete(keyWhere, null, null);
                                                getDataSourceById("packs").refreshCursor();
                                            } catch (Exception e) {
                                                if (psCommon.INSTANCE.isExtendedLog())
                                                    Log.e("onDeletePack", e.getMessage());
                                            }
                                        }
                                    }
                                });
                                f.RunNoModal();
                            } else {
                                cCommon.ShowAbstractMessage(getPackDeleteNoSelectionContext(aProducts_Card.this),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
                            }
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Mover_Producto")) {    // mover producto a otro grupo del pack
                            // Moving a product needs a selected pack row. Its current group is
                            // preselected in the choice list.
                            if (getDataSourceById("packs").getCursor().getCursor().getPosition()>=0) {
                                String pack = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack");
                                ArrayList items = new ArrayList();
                                int preselected = 0;
                                fpGenericDataSource fillTmp = DataSourceFactory.createDataSource(null,"main");
                                // Lists the groups (t0_PacksValores) of the chosen pack type in
                                // Orden sequence. Their names become the choices.
                                QueryBuilderHelper.setConcatenatedQuery("SELECT * from t0_PacksValores where Codigo_Pack = '",String.valueOf(pack).replace("'", "''"),"' order by Orden",fillTmp);
                                fillTmp.activateDataConnection(false);
                                pCursor val = fillTmp.getCursor();
                                val.moveToFirst();
                                while (val.getCursor().isAfterLast()==false) {
                                    items.add(fillTmp.getCursor().getString("Nombre"));
                                    // The index points at the group the selected row currently
                                    // belongs to, for example 1 if that row's Grupo matches the
                                    // second group. If none matches, it stays 0.
                                    if (ColumnValueChecker.matchesColumn(fillTmp,"Codigo",getDataSourceById("packs").getCursor().getString("Grupo"))) preselected = items.size()-1;
                                    val.moveToNext();
                                }
                                fillTmp.closeDataConnection();
                                fillTmp.destroy();
                                final CharSequence[] itemsArr = (CharSequence[]) items.toArray(new CharSequence[items.size()]);
                                new AlertDialog.Builder(getPackMoveDialogContext(aProducts_Card.this), psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(itemsArr, preselected, null).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The checked position is read from the dialog's list view
                                        // because the item click listener is null.
                                        int selectedPos = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                        String  selectedText = (String) itemsArr[selectedPos];
                                        fpGenericDataSource fillTmp = DataSourceFactory.createDataSource(null,"main");
                                        // The chosen group is looked up again by its name inside
                                        // the same pack, to get its code.
                                        fillTmp.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '"+String.valueOf(pack).replace("'", "''")+"' and Nombre = '"+String.valueOf(selectedText).replace("'", "''")+"' order by Orden");
                                        fillTmp.activateDataConnection(false);
                                        pCursor val = fillTmp.getCursor();
                                        val.moveToFirst();
                                        while (val.getCursor().isAfterLast()==false) {
                                            ContentValues u = new ContentValues();
                                            u.put("Grupo",fillTmp.getCursor().getString("Codigo"));
                                            u.put("NombreGrupo",fillTmp.getCursor().getString("Nombre"));
                                            // The temporary pack row is updated by its current
                                            // Codigo and Grupo, which still refer to the selected
                                            // row because the cursor has not been refreshed yet.
                                            packs.modify("TMP_PACKS1", u, "Codigo = ? and Grupo = ?", new String[] { getDataSourceById("packs").getCursor().getString("Codigo"), getDataSourceById("packs").getCursor().getString("Grupo") });
                                            val.moveToNext();
                                        }
                                        fillTmp.closeDataConnection();
                                        fillTmp.destroy();
                                        // The refresh comes after the update, so the grid shows
                                        // the row under its new group.
                                        getDataSourceById("packs").refreshCursor();
                                    }
                                }).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                cCommon.ShowAbstractMessage(getPackMoveNoSelectionContext(aProducts_Card.this),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
                            }
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
            }
        };

    }

}
