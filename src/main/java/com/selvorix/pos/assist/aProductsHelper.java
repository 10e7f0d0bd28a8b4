/*
 * Defines five card dialogs, each a fpGenericData subclass, that let a user choose values and
 * return the choice through a callback interface. aArticulos_ModificarPropiedad and
 * aArticulos_ModificarPack fill a combo box from a values table picked by Propiedad or TipoPack.
 * aArticulos_ModificarAllergens, aArticulos_ModificarSuplementos and
 * aArticulos_ModificarModificadores copy a source table into a temporary table whose Estado column
 * marks each row "A" or "I", and show it as an editable button grid. Callers set the public inputs
 * before the fields and view are built, and register a handler before the buttons are used. On
 * BTOK a card calls its handler with kind 0 and the chosen value or codes; on BTCANCEL it uses
 * kind 1 with an empty or null payload.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.ArrayList;

/**
 * Outer class that only groups the dialog classes, so each dialog is an inner class and needs an
 * aProductsHelper instance to be created. It also provides the escapeQuotes helper that every
 * dialog uses when building SQL text.
 */
public class aProductsHelper {
    /**
     * Plain code/name pair built by the AddValue methods of the grid dialogs. No other code in
     * this class reads it.
     */
    public class aArticulos_ModificarPropiedad_Lookup {
        public String codigo, nombre;

        public aArticulos_ModificarPropiedad_Lookup() {

        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * Single-value chooser: a combo box filled from t0_PropiedadesValores rows whose
     * Codigo_Propiedad equals Propiedad. ValorInicial is preselected when the view is built.
     */
    public class  aArticulos_ModificarPropiedad extends fpGenericData {
        public fpEditor editor;
        public OnSetValueButtonClickPropiedadHandler onSetValueButtonClickHandler;

        public String WhereCondition;
        public String ValorInicial;
        /**
         * Property code used by viewInitialized to filter the values query. It must be set before
         * the view initializes, because the query is built from it at that point.
         */
        public String Propiedad;

        /**
         * Combo box entries rebuilt on each viewInitialized call. Index 0 always holds a blank
         * entry, and the remaining entries follow in Nombre order.
         */
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        /**
         * Sets up the card as a Grid kind of 420 by 240 with empty help texts. It wires the button
         * listener so BTOK and BTCANCEL reach the registered handler. dataTable and keyFields are
         * set, but createDataConnection adds no query, so the card shows only the combo editor.
         */
        public aArticulos_ModificarPropiedad(Object caller, Context context) {
            super(null);

            this.context = context;

            setWindowParent(caller);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(240);
            setCardWidth(420);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");

            setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        /**
         * Forwards a result to the registered handler and returns its answer. With no handler it
         * returns false and the result is dropped. Kind 0 carries the chosen code and kind 1 marks
         * a cancel.
         */
        public boolean OnSetValueButtonClick(int kind, String value) {
            if (onSetValueButtonClickHandler!=null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this,kind, value);
            } else return false;
        }

        /**
         * Handles the card's exit buttons. The return value tells the caller whether the button
         * press was handled: true after the handler is notified, false after an alert or for any
         * other editor name.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor sourceEditor) {
                // OK path: reads the combo's current value. It accepts the value only when
                // pBasics.isNotNull passes, and otherwise shows the "no text entered" alert.
                if (pBasics.isEquals(sourceEditor.getEditorName(), "BTOK")) {
                    fpEditor valueEditor = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");

                    if (pBasics.isNotNull((String) valueEditor.GetCurrentValue())) {
                        try {
                            // The cast to String can throw if the combo holds another type. The
                            // catch below turns that into an alert and a false return, so the
                            // handler is not called.
                            String value = (String) valueEditor.GetCurrentValue();

                            OnSetValueButtonClick(0,value);

                            return true;
                        } catch(Exception ex) {
                            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            return false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                        return false;
                    }
                }

                // Cancel always reports kind 1 with an empty string, so handlers can tell a cancel
                // from a real choice by kind alone.
                if (pBasics.isEquals(sourceEditor.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1,"");
                    return true;
                }

                return false;
            }
        };

        @Override
        public void createDataConnection() {	}

        @Override
        public void createFields() {
            // The only editor on this card. Its name Ed_Referencia is what both the button
            // listener and viewInitialized look up, so a rename must change all three places.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 80, 240, 65, cCommon.getLanguageString(R.string.Valor), null, "DM_STRING",0);
        }

        @Override
        public void createFilterBar() { }
        @Override
        public void createActions() {	}
        @Override
        public void createToolBar() { }
        @Override
        public void createFooterBar() { }


        /**
         * Builds the combo list from the database each time the view initializes. It opens a
         * separate data source on connection "main", reads every value row for Propiedad, pushes
         * the list into the combo, selects ValorInicial, then closes the source.
         */
        @Override
        public void viewInitialized() {
            pCursor xCursor;
            fpGenericDataSource dt= new fpGenericDataSource(null);

            LookupList = new ArrayList<pCommonClases.ComboBoxData>();

            // Blank first entry lets the combo show no choice. It is also what stays selected when
            // ValorInicial matches no code.
            LookupList.add(new pCommonClases.ComboBoxData("", "", null));

            dt.setConnectionId("main");
            // Propiedad is spliced into the SQL literal after escapeQuotes. For example, Propiedad
            // = O'K becomes 'O''K' in the WHERE clause, which keeps the string literal closed.
            dt.setQuery(new StringBuilder()
                    .append("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '")
                    .append(escapeQuotes(Propiedad)).append("' order by Nombre")
                    .toString());

            dt.activateDataConnection(false);
            xCursor = dt.getCursor();

            // Standard cursor walk: move to the first row, then advance until isAfterLast. An
            // empty result adds nothing after the blank entry. Each entry keeps the full record
            // from pBasics.getRecord along with its code and name.
            xCursor.moveToFirst();
            while (!xCursor.getCursor().isAfterLast()) {
                LookupList.add(new pCommonClases.ComboBoxData(xCursor.getString("Codigo"), xCursor.getString("Nombre"),pBasics.getRecord(xCursor.getCursor())));
                xCursor.moveToNext();
            }

            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(LookupList);

            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).SetValue(ValorInicial);

            // The combo already holds its own list, so the temporary data source can be closed and
            // destroyed right after use.
            dt.closeDataConnection();
            dt.destroy();

        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPropiedadHandler handler) {
            this.onSetValueButtonClickHandler = handler;
        }

    }

    /**
     * Doubles each single quote so a value can sit inside a single-quoted SQL literal. For
     * example, "a'b" becomes "a''b". A null input returns null, and StringBuilder then appends the
     * text "null".
     */
    private String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Callback for aArticulos_ModificarPropiedad. It receives the dialog, kind 0 (OK) or 1
     * (cancel), and the chosen code.
     */
    public interface OnSetValueButtonClickPropiedadHandler {
        Boolean ValueButtonClick(Object caller, int kind, String value);
    }

    /**
     * Callback for aArticulos_ModificarAllergens. On OK the list holds the selected codes; on
     * cancel the list is null.
     */
    public interface OnSetValueButtonClickAllergensHandler {
        Boolean ValueButtonClick(Object caller, int kind, ArrayList<String> alergenos);
    }

    /**
     * Callback for aArticulos_ModificarSuplementos, with the same kind and list rules as the
     * allergens handler.
     */
    public interface OnSetValueButtonClickSuplementosHandler {
        Boolean ValueButtonClick(Object caller, int kind, ArrayList<String> suplementos);
    }

    /**
     * Callback for aArticulos_ModificarModificadores, with the same kind and list rules as the
     * allergens handler.
     */
    public interface OnSetValueButtonClickModificadoresHandler {
        Boolean ValueButtonClick(Object caller, int kind, ArrayList<String> modificadores);
    }

    /**
     * Callback for aArticulos_ModificarPack. It receives the chosen group code plus the article
     * codes selected in the grid, or "" and an empty array on cancel.
     */
    public interface OnSetValueButtonClickPackHandler {
        Boolean ValueButtonClick(Object caller, int kind, String value, String[] list);
    }

    /**
     * Multi-select dialog over t0_Allergens. Rows are copied into TMP_ALLERGENS with Estado "A"
     * for codes already in Allergens, shown as a toggleable button grid, and read back on OK.
     */
    public class  aArticulos_ModificarAllergens extends fpGenericData {
        public fpEditor editor;
        public OnSetValueButtonClickAllergensHandler onSetValueButtonClickHandler;

        /**
         * The "allergens" data source over TMP_ALLERGENS. It is set in CreateCustomTableAllergens
         * and is used by AllergensToTable and the OK handler, so both depend on createFields
         * having run first.
         */
        public fpGenericDataSource tableSource;

        public String WhereCondition;
        public String ValorInicial;
        public String Propiedad;

        /**
         * Codes that start out selected. Callers must fill it before createFields runs, because
         * AllergensToTable reads it there to set Estado.
         */
        public ArrayList<String> Allergens;

        public aArticulos_ModificarAllergens(Object caller, Context context) {
            super(null);

            this.context = context;

            setWindowParent(caller);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            // A larger 660 by 660 card with a non-scrolling single page, sized to hold the button
            // grid.
            setCardHeight(660);
            setCardWidth(660);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");

            setOnUnboundExitListener(TheCard_OnButtonClick);

            pageLayout = pEnum.PageLayout.Single_Not_Scroll;

            Allergens = new ArrayList<String>();
        }

        /**
         * Builds and returns a code/name pair. The pair is not stored in this dialog.
         */
        public aArticulos_ModificarPropiedad_Lookup AddValue(String codigo, String nombre) {
            aArticulos_ModificarPropiedad_Lookup lookup = new aArticulos_ModificarPropiedad_Lookup();
            lookup.setCodigo(codigo);
            lookup.setNombre(nombre);
            return lookup;
        }

        public boolean OnSetValueButtonClick(int kind, ArrayList<String> alergenos) {
            if (onSetValueButtonClickHandler!=null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this,kind, alergenos);
            } else return false;
        }

        /**
         * Exit handler. OK gathers every TMP_ALLERGENS row whose Estado is "A"; cancel reports
         * kind 1 with a null list. Other editors return false.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor sourceEditor) {
                if (pBasics.isEquals(sourceEditor.getEditorName(), "BTOK")) {
                    // A fresh list is built on each OK, so the handler gets only the rows
                    // currently marked.
                    ArrayList<String> alergenos = new ArrayList<String>();

                    // Collect the codes of the selected entries
                    tableSource.getCursor().moveToFirst();
                    // Walks the same cursor that the grid edits. Toggling a button is expected to
                    // have written Estado back to TMP_ALLERGENS, and that is what makes it visible
                    // here.
                    while (!tableSource.getCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(tableSource.getCursor().getString("Estado"), "A")) {
                            alergenos.add(tableSource.getCursor().getString("Codigo"));
                        }
                        tableSource.getCursor().moveToNext();
                    }

                    // An empty list is still sent with kind 0, which means no allergen is
                    // selected, not a cancel.
                    OnSetValueButtonClick(0,alergenos);

                    return true;
                }

                if (pBasics.isEquals(sourceEditor.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1,null);
                    return true;
                }

                return false;
            }
        };

        @Override
        public void createDataConnection() {
            // Registers the "allergens" query on the "internal" connection.
            // CreateCustomTableAllergens later reuses this same data source to run its DDL.
            addQuery("allergens", "SELECT * FROM TMP_ALLERGENS", "internal");
        }

        /**
         * Drops and re-creates TMP_ALLERGENS with Codigo, Nombre, Estado, Imagen and Color
         * columns. It then points the source back at a SELECT, so each opening of the card starts
         * from an empty table.
         */
        public void CreateCustomTableAllergens() {
            try {
                // Recreate the temporary selection table
                tableSource = getDataSourceById("allergens");

                // Any error from the DROP or the CREATE lands in the catch below and is shown as
                // an error message. The remaining steps of the try are then skipped.
                tableSource.setQuery("DROP TABLE [TMP_ALLERGENS]");
                tableSource.executeSQL();

                tableSource.setQuery("CREATE TABLE [TMP_ALLERGENS] (\n"
                        + "  [Codigo] nvarchar(20)\n"
                        + ", [Nombre] nvarchar(80)\n"
                        + ", [Estado] nvarchar(1)\n"
                        + ", [Imagen] image\n"
                        + ", [Color] int);"
                );
                tableSource.executeSQL();

                // The query is restored to the SELECT after the DDL, so later cursor reads and
                // refreshes return table rows.
                tableSource.setQuery("SELECT * FROM TMP_ALLERGENS");
                tableSource.getCursor();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        /**
         * Fills TMP_ALLERGENS with one row per t0_Allergens record. It reads through a separate
         * data source on "main", then refreshes tableSource so its cursor sees the inserted rows.
         */
        public void AllergensToTable() {
            try {
                fpGenericDataSource xDataTable = new fpGenericDataSource(null);
                xDataTable.setConnectionId("main");

                xDataTable.setQuery("SELECT * FROM t0_Allergens");
                xDataTable.activateDataConnection(false);
                pCursor xCursor = xDataTable.getCursor();
                xCursor.moveToFirst();
                while (!xCursor.getCursor().isAfterLast()) {
                    ContentValues rec = new ContentValues();
                    rec.put("Codigo", xCursor.getString("Codigo"));
                    // The shown name comes from cTranslations for class "ALLE" and the row's code
                    // in the current language. The source table's own name column is not used.
                    rec.put("Nombre", cTranslations.GetTranslationForClassCode("ALLE", xCursor.getString("Codigo"), psCommon.INSTANCE.getCURRENT_LANGUAGE()));

                    // indexOf is an exact, case-sensitive match against the preset list. For
                    // example, with Allergens = ["GL"], code "GL" gets "A" and "gl" gets "I".
                    if (Allergens.indexOf(xCursor.getString("Codigo"))>=0)
                        rec.put("Estado", "A");
                    else
                        rec.put("Estado", "I");

                    // Image and colour are copied from the source row so the grid buttons show
                    // them.
                    rec.put("Imagen", xCursor.getBlob("Imagen"));
                    rec.put("Color", xCursor.getInt("Color"));

                    tableSource.insert("TMP_ALLERGENS",rec);

                    xCursor.moveToNext();
                }
                // Without this refresh the cursor keeps the empty result read right after the
                // table was re-created, and the grid would show no buttons.
                tableSource.refreshCursor();

                xDataTable.closeDataConnection();
                xDataTable.destroy();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        @Override
        public void createFields() {
            // The order is required: the table and data source must exist and hold rows before the
            // fields and the grid editor bound to "allergens" are added.
            CreateCustomTableAllergens();

            AllergensToTable();

            addField("allergens", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            addField("allergens", "Nombre", "DM_NOMBRE_60", true, false);

            // Estado is the field the grid uses as the selection flag via setFieldSelected, and
            // "A" is the value the OK handler treats as selected.
            addField("allergens", "Estado", "DM_ESTADO", true, false, "A");

            addField("allergens", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            addField("allergens", "Color", "", false, false,  (Object)null);

            // Button grid bound to the "allergens" source. Its name Grv_Allergens is looked up on
            // the next line to set it up.
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Allergens", null, 20, 60, -1, -1,
                    cCommon.getLanguageString(R.string.Allergens), getDataSourceById("allergens"), true, "",0);

            fpEditor xEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Allergens");

            xEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

            xEditor.setGridItemsType("Articulo-");
            xEditor.setGridCellsCanDecreaseSize(true);
            xEditor.setGridCellsCanIncreaseSize(true);

            // Eight columns on larger screens and six otherwise.
            if (pBasics.isPlus12Inch()) {
                xEditor.setGridCols(8);
            } else {
                xEditor.setGridCols(6);
            }

            xEditor.setGridColsLow(2);
            xEditor.setGridRows(4);
            xEditor.setGridItemsWidth(95.0);
            xEditor.setGridItemsHeight(105.0);

            // Edit mode, together with setGridCanChangeValues below, lets tapping a button change
            // its Estado instead of only choosing it.
            xEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);

            // Maps grid roles to columns: code for the key, Imagen for the picture, Estado for
            // selected, Nombre for the label and Color for the background.
            xEditor.setFieldCode(getDataSourceById("allergens").fieldCollectionFindByName("Codigo"));
            xEditor.setFieldImage(getDataSourceById("allergens").fieldCollectionFindByName("Imagen"));
            xEditor.setFieldSelected(getDataSourceById("allergens").fieldCollectionFindByName("Estado"));
            xEditor.setFieldText(getDataSourceById("allergens").fieldCollectionFindByName("Nombre"));
            xEditor.setFieldColor(getDataSourceById("allergens").fieldCollectionFindByName("Color"));

            // The table name and key fields tell the grid which TMP_ALLERGENS row to update when a
            // button's value changes.
            xEditor.setTableName("TMP_ALLERGENS");
            xEditor.setKeyFields(new String[] {"Codigo"});

            // Only ordering by text is on, so buttons are sorted by the translated name.
            xEditor.setGridOrderByCode(false);
            xEditor.setGridOrderByCount(false);
            xEditor.setGridOrderByOrder(false);
            xEditor.setGridOrderByText(true);

            xEditor.setGridCanChangeValues(true);

            // Static content: the grid works over the fixed rows loaded in createFields.
            xEditor.setGridStaticContent(true);

        }

        @Override
        public void createFilterBar() { }
        @Override
        public void createActions() {	}
        @Override
        public void createToolBar() { }
        @Override
        public void createFooterBar() { }

        @Override
        public void viewInitialized() {

        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickAllergensHandler handler) {
            this.onSetValueButtonClickHandler = handler;
        }

    }

    /**
     * Multi-select dialog over supplement articles. It copies the tm_Articulos rows matched in
     * SuplementosToTable into TMP_SUPLEMENTOS, marks preset codes "A", and returns the marked
     * codes on OK.
     */
    public class  aArticulos_ModificarSuplementos extends fpGenericData {
        public fpEditor editor;
        public OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

        /**
         * The "suplementos" data source over TMP_SUPLEMENTOS. It is assigned in
         * CreateCustomTableSuplementos and read by SuplementosToTable and the OK handler.
         */
        public fpGenericDataSource tableSource;

        public String WhereCondition;
        public String ValorInicial;
        public String Propiedad;

        /**
         * Codes that start out selected. It must be filled before createFields runs.
         */
        public ArrayList<String> Suplementos;

        public aArticulos_ModificarSuplementos(Object caller, Context context) {
            super(null);

            this.context = context;

            setWindowParent(caller);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(660);
            setCardWidth(660);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");

            setOnUnboundExitListener(TheCard_OnButtonClick);

            pageLayout = pEnum.PageLayout.Single_Not_Scroll;

            Suplementos = new ArrayList<String>();
        }

        public aArticulos_ModificarPropiedad_Lookup AddValue(String codigo, String nombre) {
            aArticulos_ModificarPropiedad_Lookup lookup = new aArticulos_ModificarPropiedad_Lookup();
            lookup.setCodigo(codigo);
            lookup.setNombre(nombre);
            return lookup;
        }

        public boolean OnSetValueButtonClick(int kind, ArrayList<String> suplementos) {
            if (onSetValueButtonClickHandler!=null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this,kind, suplementos);
            } else return false;
        }

        /**
         * Same exit logic as the allergens dialog: OK sends every code whose Estado is "A" with
         * kind 0, and cancel sends null with kind 1.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor sourceEditor) {
                if (pBasics.isEquals(sourceEditor.getEditorName(), "BTOK")) {
                    ArrayList<String> suplementos = new ArrayList<String>();

                    // Collect the codes of the selected entries
                    tableSource.getCursor().moveToFirst();
                    while (!tableSource.getCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(tableSource.getCursor().getString("Estado"), "A")) {
                            suplementos.add(tableSource.getCursor().getString("Codigo"));
                        }
                        tableSource.getCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0,suplementos);

                    return true;
                }

                if (pBasics.isEquals(sourceEditor.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1,null);
                    return true;
                }

                return false;
            }
        };

        @Override
        public void createDataConnection() {
            addQuery("suplementos", "SELECT * FROM TMP_SUPLEMENTOS", "internal");
        }

        /**
         * Drops and re-creates TMP_SUPLEMENTOS with the same five columns as the allergens table,
         * then resets the query to a SELECT over it.
         */
        public void CreateCustomTableSuplementos() {
            try {
                // Recreate the temporary selection table
                tableSource = getDataSourceById("suplementos");

                tableSource.setQuery("DROP TABLE [TMP_SUPLEMENTOS]");
                tableSource.executeSQL();

                tableSource.setQuery("CREATE TABLE [TMP_SUPLEMENTOS] (\n"
                        + "  [Codigo] nvarchar(20)\n"
                        + ", [Nombre] nvarchar(80)\n"
                        + ", [Estado] nvarchar(1)\n"
                        + ", [Imagen] image\n"
                        + ", [Color] int);"
                );
                tableSource.executeSQL();

                tableSource.setQuery("SELECT * FROM TMP_SUPLEMENTOS");
                tableSource.getCursor();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        /**
         * Copies into TMP_SUPLEMENTOS every tm_Articulos row with Tipo '3', Estado 'A' and an
         * empty or null PerteneceA, in Nombre order.
         */
        public void SuplementosToTable() {
            try {
                fpGenericDataSource xDataTable = new fpGenericDataSource(null);
                xDataTable.setConnectionId("main");

                xDataTable.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and (PerteneceA is null or PerteneceA = '') order by Nombre");
                xDataTable.activateDataConnection(false);
                pCursor xCursor = xDataTable.getCursor();
                xCursor.moveToFirst();
                while (!xCursor.getCursor().isAfterLast()) {
                    ContentValues rec = new ContentValues();
                    rec.put("Codigo", xCursor.getString("Codigo"));
                    // Unlike allergens, the name is taken straight from the article row, with no
                    // translation.
                    rec.put("Nombre", xCursor.getString("Nombre"));

                    // A code already in Suplementos is marked "A" (selected), and any other code
                    // "I".
                    if (Suplementos.indexOf(xCursor.getString("Codigo"))>=0)
                        rec.put("Estado", "A");
                    else
                        rec.put("Estado", "I");

                    // The image and colour columns are stored as NULL, so the buttons show only
                    // text.
                    rec.putNull("Imagen");
                    rec.putNull("Color");

                    tableSource.insert("TMP_SUPLEMENTOS",rec);

                    xCursor.moveToNext();
                }
                // Refreshes the cursor so the grid and the OK handler see the rows just inserted.
                tableSource.refreshCursor();

                xDataTable.closeDataConnection();
                xDataTable.destroy();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        @Override
        public void createFields() {
            // Table creation and filling must come before the fields and grid bound to
            // "suplementos" are added.
            CreateCustomTableSuplementos();

            SuplementosToTable();

            addField("suplementos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            addField("suplementos", "Nombre", "DM_NOMBRE_60", true, false);

            addField("suplementos", "Estado", "DM_ESTADO", true, false, "A");

            addField("suplementos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            addField("suplementos", "Color", "", false, false, (Object) null);

            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1,
                    cCommon.getLanguageString(R.string.Lista_de_Suplementos), getDataSourceById("suplementos"), true, "",0);

            fpEditor xEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");

            xEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

            // Unlike the allergens grid, which uses "Articulo-", this grid uses the item type
            // "Articulo".
            xEditor.setGridItemsType("Articulo");
            xEditor.setGridCellsCanDecreaseSize(true);
            xEditor.setGridCellsCanIncreaseSize(true);

            if (pBasics.isPlus12Inch()) {
                xEditor.setGridCols(8);
            } else {
                xEditor.setGridCols(6);
            }

            xEditor.setGridColsLow(2);
            xEditor.setGridRows(4);
            xEditor.setGridItemsWidth(95.0);
            xEditor.setGridItemsHeight(105.0);

            xEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);

            xEditor.setFieldCode(getDataSourceById("suplementos").fieldCollectionFindByName("Codigo"));
            xEditor.setFieldImage(getDataSourceById("suplementos").fieldCollectionFindByName("Imagen"));
            xEditor.setFieldSelected(getDataSourceById("suplementos").fieldCollectionFindByName("Estado"));
            xEditor.setFieldText(getDataSourceById("suplementos").fieldCollectionFindByName("Nombre"));
            xEditor.setFieldColor(getDataSourceById("suplementos").fieldCollectionFindByName("Color"));

            // Two text lines per button leave room for longer article names.
            xEditor.setGridElementTextLines(2);

            // Table name and key let the grid write Estado changes back to the matching
            // TMP_SUPLEMENTOS row.
            xEditor.setTableName("TMP_SUPLEMENTOS");
            xEditor.setKeyFields(new String[] {"Codigo"});

            xEditor.setGridOrderByCode(false);
            xEditor.setGridOrderByCount(false);
            xEditor.setGridOrderByOrder(false);
            xEditor.setGridOrderByText(true);

            xEditor.setGridCanChangeValues(true);

            xEditor.setGridStaticContent(true);

        }

        @Override
        public void createFilterBar() { }
        @Override
        public void createActions() {	}
        @Override
        public void createToolBar() { }
        @Override
        public void createFooterBar() { }

        @Override
        public void viewInitialized() {

        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickSuplementosHandler handler) {
            this.onSetValueButtonClickHandler = handler;
        }

    }

    /**
     * Multi-select dialog over t0_Modificadores. It follows the same temporary-table pattern as
     * the supplements dialog, using TMP_MODIFICADORES and the preset Modificadores list.
     */
    public class  aArticulos_ModificarModificadores extends fpGenericData {
        public OnSetValueButtonClickModificadoresHandler onSetValueButtonClickHandler;

        /**
         * Starts null and is set only by CreateCustomTableModificadores. An OK press before
         * createFields runs would dereference null.
         */
        public fpGenericDataSource tableSource = null;

        public String WhereCondition;

        /**
         * Codes that start out selected. It must be filled before createFields runs.
         */
        public ArrayList<String> Modificadores;

        public aArticulos_ModificarModificadores(Object caller, Context context) {
            super(null);

            this.context = context;

            setWindowParent(caller);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(660);
            setCardWidth(660);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");

            setOnUnboundExitListener(TheCard_OnButtonClick);

            pageLayout = pEnum.PageLayout.Single_Not_Scroll;

            Modificadores = new ArrayList<String>();
        }

        public aArticulos_ModificarPropiedad_Lookup AddValue(String codigo, String nombre) {
            aArticulos_ModificarPropiedad_Lookup lookup = new aArticulos_ModificarPropiedad_Lookup();
            lookup.setCodigo(codigo);
            lookup.setNombre(nombre);
            return lookup;
        }

        public boolean OnSetValueButtonClick(int kind, ArrayList<String> modificadores) {
            if (onSetValueButtonClickHandler!=null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this,kind, modificadores);
            } else return false;
        }

        /**
         * OK returns the codes whose Estado is "A" with kind 0; cancel returns null with kind 1.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor sourceEditor) {
                if (pBasics.isEquals(sourceEditor.getEditorName(), "BTOK")) {
                    ArrayList<String> modificadores = new ArrayList<String>();

                    // Collect the codes of the selected entries
                    tableSource.getCursor().moveToFirst();
                    while (!tableSource.getCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(tableSource.getCursor().getString("Estado"), "A")) {
                            modificadores.add(tableSource.getCursor().getString("Codigo"));
                        }
                        tableSource.getCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0,modificadores);

                    return true;
                }

                if (pBasics.isEquals(sourceEditor.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1,null);
                    return true;
                }

                return false;
            }
        };

        @Override
        public void createDataConnection() {
            // The "modificadores" query starts with empty SQL. CreateCustomTableModificadores
            // supplies the DDL and then the SELECT over TMP_MODIFICADORES.
            addQuery("modificadores", "", "internal");
        }

        /**
         * Drops and re-creates TMP_MODIFICADORES with the same five columns, then points the
         * source at a SELECT over it.
         */
        public void CreateCustomTableModificadores() {
            try {
                // Recreate the temporary selection table
                tableSource = getDataSourceById("modificadores");

                tableSource.setQuery("DROP TABLE [TMP_MODIFICADORES]");
                tableSource.executeSQL();

                tableSource.setQuery("CREATE TABLE [TMP_MODIFICADORES] (\n"
                        + "  [Codigo] nvarchar(20)\n"
                        + ", [Nombre] nvarchar(80)\n"
                        + ", [Estado] nvarchar(1)\n"
                        + ", [Imagen] image\n"
                        + ", [Color] int);"
                );
                tableSource.executeSQL();

                tableSource.setQuery("SELECT * FROM TMP_MODIFICADORES");
                tableSource.getCursor();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        /**
         * Copies every t0_Modificadores row, ordered by Nombre, with Estado "A" for preset codes
         * and "I" otherwise. Image and colour are left NULL.
         */
        public void ModificadoresToTable() {
            try {
                fpGenericDataSource xDataTable = new fpGenericDataSource(null);
                xDataTable.setConnectionId("main");

                xDataTable.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                xDataTable.activateDataConnection(false);
                pCursor xCursor = xDataTable.getCursor();
                xCursor.moveToFirst();
                while (!xCursor.getCursor().isAfterLast()) {
                    ContentValues rec = new ContentValues();
                    rec.put("Codigo", xCursor.getString("Codigo"));
                    rec.put("Nombre", xCursor.getString("Nombre"));

                    if (Modificadores.indexOf(xCursor.getString("Codigo"))>=0)
                        rec.put("Estado", "A");
                    else
                        rec.put("Estado", "I");

                    rec.putNull("Imagen");
                    rec.putNull("Color");

                    tableSource.insert("TMP_MODIFICADORES",rec);

                    xCursor.moveToNext();
                }
                // Refresh so the grid and the OK handler see the inserted rows.
                tableSource.refreshCursor();

                xDataTable.closeDataConnection();
                xDataTable.destroy();

            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            }

        }

        @Override
        public void createFields() {
            // Create and fill the table before the bound fields and grid are added.
            CreateCustomTableModificadores();

            ModificadoresToTable();

            addField("modificadores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            addField("modificadores", "Nombre", "DM_NOMBRE_60", true, false);

            addField("modificadores", "Estado", "DM_ESTADO", true, false, "A");

            // Unlike the other two grid dialogs, the Imagen field here has the default
            // "noimage.png".
            addField("modificadores", "Imagen", "DM_IMAGEN", false, false, "noimage.png");
            addField("modificadores", "Color", "", false, false, null);

            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1,
                    cCommon.getLanguageString(R.string.Lista_de_Modificadores), getDataSourceById("modificadores"), true, "",0);

            fpEditor xEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");

            xEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

            xEditor.setGridItemsType("Articulo");
            xEditor.setGridCellsCanDecreaseSize(true);
            xEditor.setGridCellsCanIncreaseSize(true);

            if (pBasics.isPlus12Inch()) {
                xEditor.setGridCols(8);
            } else {
                xEditor.setGridCols(6);
            }

            xEditor.setGridColsLow(2);
            xEditor.setGridRows(4);
            xEditor.setGridItemsWidth(95.0);
            xEditor.setGridItemsHeight(105.0);

            xEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);

            xEditor.setFieldCode(getDataSourceById("modificadores").fieldCollectionFindByName("Codigo"));
            xEditor.setFieldImage(getDataSourceById("modificadores").fieldCollectionFindByName("Imagen"));
            xEditor.setFieldSelected(getDataSourceById("modificadores").fieldCollectionFindByName("Estado"));
            xEditor.setFieldText(getDataSourceById("modificadores").fieldCollectionFindByName("Nombre"));
            xEditor.setFieldColor(getDataSourceById("modificadores").fieldCollectionFindByName("Color"));

            xEditor.setGridElementTextLines(2);

            // Table name and key let grid toggles update the matching TMP_MODIFICADORES row.
            xEditor.setTableName("TMP_MODIFICADORES");
            xEditor.setKeyFields(new String[] {"Codigo"});

            xEditor.setGridOrderByCode(false);
            xEditor.setGridOrderByCount(false);
            xEditor.setGridOrderByOrder(false);
            xEditor.setGridOrderByText(true);

            xEditor.setGridCanChangeValues(true);

            xEditor.setGridStaticContent(true);

        }

        @Override
        public void createFilterBar() { }
        @Override
        public void createActions() {	}
        @Override
        public void createToolBar() { }
        @Override
        public void createFooterBar() { }

        @Override
        public void viewInitialized() {

        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickModificadoresHandler handler) {
            this.onSetValueButtonClickHandler = handler;
        }

    }

    /**
     * Pack chooser: the user picks a group from a combo filled from t0_PacksValores for TipoPack,
     * then selects articles in a filterable grid over tm_Articulos. OK returns the group code
     * together with the selected article codes.
     */
    public class  aArticulos_ModificarPack extends fpGenericData {
        public fpEditor editor;
        public OnSetValueButtonClickPackHandler onSetValueButtonClickHandler;

        public String WhereCondition;
        public String ValorInicial;
        public String Propiedad;
        /**
         * Pack code that filters t0_PacksValores in viewInitialized. It must be set before the
         * view initializes.
         */
        public String TipoPack;

        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        public aArticulos_ModificarPack(Object caller, Context context) {
            super(null);

            this.context = context;

            setWindowParent(caller);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            // The widest card in this class, 800 by 540, with room for the group, filter and
            // family editors above the article grid.
            setCardHeight(540);
            setCardWidth(800);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");

            pageLayout = pEnum.PageLayout.Single_Not_Scroll;

            setOnUnboundExitListener(TheCard_OnButtonClick);

            // Sends custom toolbar actions, here the filter button, to ActionExecuteListener.
            setOnDataActionAlternative(ActionExecuteListener);
        }

        /**
         * Forwards the group code and selected article codes to the handler. It returns false when
         * no handler is registered.
         */
        public boolean OnSetValueButtonClick(int kind, String value, String[] items) {
            if (onSetValueButtonClickHandler!=null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this,kind, value, items);
            } else return false;
        }


        /**
         * Runs the filter button. It rebuilds the "main" query from Ed_Filtro and Ed_Familias,
         * refreshes the cursor, then redraws the article grid. It returns true only for this
         * action code.
         */
        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction action) {
                boolean resultClass = false;

                // Only Custom actions are looked at. Any other action type leaves resultClass
                // false.
                switch (action.getToolBarAction()) {
                    case Custom:
                        if (pBasics.isEquals(action.getCode(),"Bt_ButtonArticulosFiltro")) {
                            resultClass = true;

                            String filtro = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                            String familia = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Familias").GetCurrentValue();

                            fpGenericDataSource gen = null;

                            // Four query forms: filter text and family, text only, family only, or
                            // neither. All keep Tipo '1', Estado 'A' and an empty PerteneceA, and
                            // sort by Nombre.
                            if (pBasics.isNotNullAndEmpty(filtro)) {
                                // Wraps the text in % wildcards for a substring LIKE. For example,
                                // "cola" becomes "%cola%" and matches Codigo, Nombre or CodBarras
                                // containing it. The pattern goes through pBasics.Normalize, while
                                // the family code goes through escapeQuotes.
                                filtro = "%"+filtro+"%";
                                gen = getDataSourceById("main");

                                if (pBasics.isNotNullAndEmpty(familia)) {
                                    gen.setQuery(new StringBuilder().append("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Familia = '").append(escapeQuotes(familia)).
                                            append("' and (PerteneceA IS NULL or PerteneceA = '') and (Codigo like '").append(pBasics.Normalize(filtro)).
                                            append("' or Nombre like '").append(pBasics.Normalize(filtro)).
                                            append("' or CodBarras like '").append(pBasics.Normalize(filtro)).
                                            append("') order by Nombre asc").toString());
                                } else {
                                    gen.setQuery(new StringBuilder().append("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') and (Codigo like '").append(pBasics.Normalize(filtro)).
                                            append("' or Nombre like '").append(pBasics.Normalize(filtro)).
                                            append("' or CodBarras like '").append(pBasics.Normalize(filtro)).
                                            append("') order by Nombre asc").toString());
                                }

                                gen.refreshCursor();
                            } else {
                                gen = getDataSourceById("main");

                                if (pBasics.isNotNullAndEmpty(familia)) {
                                    gen.setQuery(new StringBuilder().append("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Familia = '").append(escapeQuotes(familia)).
                                            append("' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc").toString());
                                } else {
                                    // No filter and no family restores the same base query used in
                                    // createDataConnection.
                                    gen.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc");
                                }
                                gen.refreshCursor();
                            }

                            ((fpEditGridView)(((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent())).RefreshNew();
                        }

                        // After the refresh the grid component is told to redraw with RefreshNew,
                        // so the buttons show the new result set.
                        break;
                }

                return resultClass;
            }
        };

        /**
         * Exit handler. OK needs a group in Ed_Referencia and at least one article marked in the
         * grid's MultiSelectedValues; any missing piece or cast failure shows an alert and returns
         * false. Cancel sends kind 1 with "" and an empty array.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor sourceEditor) {
                if (pBasics.isEquals(sourceEditor.getEditorName(), "BTOK")) {
                    fpEditor valueEditor = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");

                    // An empty group value is rejected here, before the grid selection is read,
                    // with the "no group entered" message.
                    if (pBasics.isNotNullAndEmpty((String) valueEditor.GetCurrentValue())) {
                        // MultiSelectedValues is read from the grid component itself, not from the
                        // data source.
                        ArrayList list = ((fpEditGridView)(((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent())).MultiSelectedValues;

                        try {
                            if (list != null) {
                                if (list.size() > 0) {
                                    String value = (String) valueEditor.GetCurrentValue();
                                    // The selection list is copied into a String[]. An element
                                    // that is not a String makes toArray throw, and the catch
                                    // below shows the alert.
                                    OnSetValueButtonClick(0,value, (String[]) list.toArray(new String[list.size()]));
                                    return true;
                                } else {
                                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, "El_grupo_introducido_no_es_correcto_", "");
                                    return false;
                                }
                            } else {
                                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, "El_grupo_introducido_no_es_correcto_", "");
                                return false;
                            }
                        } catch (Exception e) {
                            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, "El_grupo_introducido_no_es_correcto_", "");
                            return false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_grupo_), "");
                        return false;
                    }
                }

                if (pBasics.isEquals(sourceEditor.getEditorName(),"BTCANCEL")) {
                    // Cancel passes an empty array rather than null, so handlers can use the array
                    // without a null check.
                    OnSetValueButtonClick(1,"", new String[0]);
                    return true;
                }

                return false;
            }
        };

        @Override
        public void createDataConnection() {
            // The "main" query on the "main" connection lists active type '1' articles with no
            // PerteneceA, in name order. The filter action replaces it at run time.
            addQuery("main", "SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc", "main");
        }

        @Override
        public void createFields() {
            // These fields mirror tm_Articulos columns so the grid can bind code, image, order,
            // text, children flag and colour.
            addField("main","Codigo", "DM_CODIGO_20",true,false,true);
            addField("main","Nombre", "DM_NOMBRE_60",true,false);
            addField("main","Familia", "DM_CODIGO_20",true,false);
            addField("main","CodBarras", "DM_CODIGO_20",false,false);
            addField("main","Estado", "DM_ESTADO",true,false,"A");
            addField("main","PrecioLibre", "DM_ESTADO",true,false,"N");
            addField("main","Tipo", "DM_CODIGO_20",true,false, "1");
            addField("main","Orden", "DM_ORDEN_ARTICULOS",true,false);
            addField("main","Imagen", "DM_IMAGEN",false,true,"noimage.png");
            addField("main","IVA", "DM_IMPUESTOS",true,false);
            addField("main","HasChildren", "DM_NOMBRE_20",true,false);
            addField("main","Color", "",false,false, (Object) null);

            // Unbound field computed from Familia via the DM_NOMBREFAMILIAS domain.
            addField("main","Unbound_Nombre_Familia","DM_NOMBREFAMILIAS",false,false,true,"Familia");

            // Group selector. It is made read-only below, so it can only be set by picking from
            // the list.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 60, 240, 65, cCommon.getLanguageString(R.string.Grupo), null, "DM_STRING",0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null, 20, 120, 200, 65, cCommon.getLanguageString(R.string.Filtro), null, "DM_NOMBRE_20",0);
            // The family filter is optional: an empty value drops the Familia condition from the
            // filter query.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Familias", null, 21, 120, 200, 66, cCommon.getLanguageString("Familias"), null, "DM_FAMILIA",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Familias").setValueMandatory(false);
            // The filter button is wired to the Bt_ButtonArticulosFiltro action added in
            // createActions, so the action must exist by then.
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosFiltro", null, 230, 120, 70, 65, cCommon.getLanguageString(R.string.Filtrar), getDataSourceById("main"), false, "", 0);
            getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosFiltro"));

            getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").setIsEditable(false);

            // Article grid placed to the right of the editor column, starting at x 300.
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 300, 130, -1, -1,
                    cCommon.getLanguageString(R.string.Lista_de_Articulos), getDataSourceById("main"), true, "",0);

            fpEditor xEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");

            // Ordered by the Orden field. setGridOrderByOrder and setGridOrderByText are both on
            // below.
            xEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
            xEditor.setGridItemsType("Articulo");
            xEditor.setGridCellsCanDecreaseSize(true);
            xEditor.setGridCellsCanIncreaseSize(true);

            if (pBasics.isPlus12Inch()) {
                xEditor.setGridCols(8);
            } else {
                xEditor.setGridCols(6);
            }

            // Low column count is 3 here, compared with 2 in the other grid dialogs.
            xEditor.setGridColsLow(3);
            xEditor.setGridRows(4);
            xEditor.setGridItemsWidth(95.0);
            xEditor.setGridItemsHeight(105.0);

            xEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);

            xEditor.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
            xEditor.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
            xEditor.setFieldOrder(getDataSourceById("main").fieldCollectionFindByName("Orden"));
            xEditor.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
            xEditor.setFieldHasChildren(getDataSourceById("main").fieldCollectionFindByName("HasChildren"));
            xEditor.setFieldColor(getDataSourceById("main").fieldCollectionFindByName("Color"));

            xEditor.setGridElementTextLines(2);

            xEditor.setGridOrderByCode(false);
            xEditor.setGridOrderByCount(false);
            xEditor.setGridOrderByOrder(true);
            xEditor.setGridOrderByText(true);

            // Buttons cannot change values. Selection comes from the grid's multi-select list, not
            // from an Estado column.
            xEditor.setGridCanChangeValues(false);

        }

        @Override
        public void createFilterBar() { }
        @Override
        public void createActions() {
            // Registers the Custom action that ActionExecuteListener matches by code
            // "Bt_ButtonArticulosFiltro".
            addAction("main",0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom,"main");
        }
        @Override
        public void createToolBar() { }
        @Override
        public void createFooterBar() { }


        /**
         * Loads the t0_PacksValores rows for TipoPack in Orden order into LookupList. It
         * configures the combo with the list, its key ("Codigo") and its display path ("Nombre"),
         * then sets it as the combo data.
         */
        @Override
        public void viewInitialized() {

            fpGenericDataSource g;

            // Unlike the property dialog, no blank entry is added, so the combo offers only real
            // groups.
            LookupList = new ArrayList<pCommonClases.ComboBoxData>();

            g = new fpGenericDataSource(null);
            g.setConnectionId("main");

            // TipoPack goes through escapeQuotes. For example, "P'1" is sent as 'P''1'.
            g.setQuery(new StringBuilder()
                    .append("SELECT * from t0_PacksValores where Codigo_Pack = '")
                    .append(escapeQuotes(TipoPack)).append("' order by Orden").toString());

            g.activateDataConnection(false);

            pCursor c = g.getCursor();

            c.moveToFirst();
            while (!c.getCursor().isAfterLast()) {
                // Reads through g.getCursor() while c advances the rows. This relies on both
                // referring to the same cursor position.
                LookupList.add(new pCommonClases.ComboBoxData(g.getCursor().getString("Codigo"), g.getCursor().getString("Nombre")));

                c.moveToNext();
            }

            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceList(LookupList);
            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListKey("Codigo");
            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListPath("Nombre");

            // The source is closed once the list is built. The final setComboBoxData uses only the
            // in-memory LookupList.
            g.closeDataConnection();
            g.destroy();

            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(LookupList);

        }

        /**
         * Registers the callback used by OK and cancel. A later call replaces the earlier handler.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPackHandler handler) {
            this.onSetValueButtonClickHandler = handler;
        }

    }

}
