/*
 * Shows a grid of the supplements (add-on products) linked to the current ticket line's product,
 * lets the user toggle them, and writes the chosen ones back to the line as child lines.
 * createFields drives the set-up: it copies the line's existing supplement codes into Suplementos,
 * rebuilds the temporary table TMP_SUPLEMENTOS_VENTA, fills that table with every linked
 * supplement, marking the already chosen ones "A", and then binds a buttons grid to it. On BTOK,
 * the rows still marked "A" become supplement lines on LineaActual before the handler is told.
 * BTCANCEL only tells the handler. TicketActual, LineaActual, TarifaActual, Master and mLanguage
 * must be set before createFields runs.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBTicket;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cSalesSupplements extends fpGenericData {
    /**
     * Data source over the temporary table, fetched by the id "suplementos". It is assigned only
     * in CreateCustomTableSuplementos, so SuplementosToTable and SuplementosToLineaTicket rely on
     * that method having run first.
     */
    public fpGenericDataSource dataSource;
    public String Propiedad;
    public Object CallbackObject;
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    public boolean IsKiosk;
    public sdTicket TicketActual;
    public sdTicketLine LineaActual;
    public String Master;
    public String ValorInicial;
    public String WhereCondition;
    /**
     * Rate code used both for the prices shown in the grid and for pricing and filling the
     * supplement lines written back to the ticket.
     */
    public String TarifaActual;
    /**
     * Product codes of the supplements currently on LineaActual. SuplementosToTable uses them to
     * decide which rows start selected.
     */
    public ArrayList<String> Suplementos;
    /**
     * Language index passed to the name translation. The kiosk header uses it, while the non-kiosk
     * header always passes -1 instead.
     */
    public int mLanguage = -1;

    public fpEditor editor;

    public void setOnSetValueButtonClickHandler(final aProductsHelper.OnSetValueButtonClickSuplementosHandler EventHandler) {
        onSetValueButtonClickHandler = EventHandler;
    }

    /**
     * Forwards to the registered handler with button 0 for OK and 1 for cancel. Both calls in this
     * class pass null as the selected values, and the method returns false when no handler is set.
     */
    public boolean OnSetValueButtonClick(int pButton, ArrayList<String> pSelectedValues) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, pButton, pSelectedValues);
        }
        return false;
    }


    /**
     * Sets the card up as a grid with key field Codigo. In kiosk mode the card size is a fraction
     * of the screen, chosen by kiosk model and orientation. Outside kiosk mode the card is a fixed
     * 660 by 660.
     */
    public cSalesSupplements(Object parentForm, Context context, boolean IsKiosk) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        setWindowParent(parentForm);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.IsKiosk = IsKiosk;

        // Both the stored IsKiosk and the inherited isKiosk flag are set here, and later code
        // reads both. When the argument is false, isKiosk keeps whatever value the base class gave
        // it.
        if (IsKiosk) {
            fullScreen = false;
            isKiosk = true;
        }

        setHelpCaption("");
        setHelpMessage("");

        // Each size divides the screen by a factor. For example, a slim kiosk forced to landscape
        // gets the full screen height and 1/1.5 of the width, so a width of 1920 gives 1280.
        if (isKiosk) {
            if (pBasics.isSlimKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.0f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.4f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.3f));
                }
            } else if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.8f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                }
            } else {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.4f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.3f));
                }
            }
        } else {
            setCardHeight(660);
            setCardWidth(660);
        }

        setOnUnboundExitListener(TheCard_OnButtonClick);
        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        Suplementos = new ArrayList<String>();
    }

    /**
     * BTOK writes the selection into the ticket line before notifying the handler with 0, so the
     * handler already sees the updated line. BTCANCEL notifies with 1 and changes nothing. Any
     * other editor returns false.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor sender) {
            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
                SuplementosToLineaTicket();
                OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, null);
                return true;
            } else
                return false;
        }
    };

    /**
     * Replaces the contents of Suplementos with the article codes of the line's supplement lines.
     * If TicketActual or LineaActual is null, the list is left as it was.
     */
    public void LineaTicketToSuplementos() {
        if (TicketActual != null) {
            if (LineaActual != null) {
                Suplementos.clear();
                for (sdTicketLine i : LineaActual.GetSuplementos()) {
                    Suplementos.add(i.getCodigoArticulo());
                }
            }
        }
    }

    /**
     * Clears every existing supplement line and then walks the whole temporary table from its
     * first row, adding one new line per row whose Estado is "A". As a result, deselected
     * supplements are dropped and selected ones are rebuilt from scratch. Freeze and UnFreeze
     * bracket the edits made to the parent line.
     */
    public void SuplementosToLineaTicket() {
        if (TicketActual != null) {
            if (LineaActual != null) {
                LineaActual.Freeze();
                LineaActual.GetSuplementos().clear();
                ArrayList<sdTicketLine> lineasNew = new ArrayList<sdTicketLine>();
                dataSource.getCursor().moveToFirst();
                while (!dataSource.getCursor().getCursor().isAfterLast()) {
                    String estado = dataSource.getCursor().getString("Estado");
                    if (pBasics.isEquals(estado, "A")) {
                        sdTicketLine theLine = LineaActual.AddSuplementoLinea();

                        // Creation stamp as a 14-digit year-to-second string, taken fresh for each
                        // added line.
                        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        theLine.setFechaCreacion(df.format(new Date()));

                        theLine.setCodigoArticulo(dataSource.getCursor().getString("Codigo"));
                        String nombreArticulo = dataSource.getCursor().getString("Nombre");
                        theLine.setNombreArticulo(nombreArticulo);
                        // Invitation, units, state, rate, creating user and discount are copied
                        // from the parent line, so each supplement follows its parent line's
                        // settings.
                        theLine.setInvitacion(LineaActual.getInvitacion());
                        theLine.setTipo("4");
                        // The article row supplies PerteneceA and UnidadValor, which feed the
                        // price calculation together with the rate, the ticket header's tax type
                        // and the parent line's units.
                        ContentValues articulo = cTicket.GetArticuloByCodigo(theLine.getCodigoArticulo());
                        theLine.setImporteArticulo(cTicket.GetImporteArticulo(TarifaActual, dataSource.getCursor().getString("Codigo"), TicketActual.GetCabecera().getTipoImpuesto(),LineaActual.getUnidades(),articulo.getAsString("PerteneceA"), articulo.getAsDouble("UnidadValor")));
                        theLine.setUnidades(LineaActual.getUnidades());
                        theLine.setEstado(LineaActual.getEstado());
                        theLine.setTarifa(LineaActual.getTarifa());
                        theLine.setUsuarioCreacion(LineaActual.getUsuarioCreacion());
                        theLine.setImagenArticulo(null);
                        theLine.setImagenArticuloDrawable(null);
                        theLine.setPorcentajeDescuento(LineaActual.getPorcentajeDescuento());
                        theLine.setUnidadCodigo(dataSource.getCursor().getString("UnidadesCodigo"));
                        theLine.setUnidadValor(dataSource.getCursor().getDouble("UnidadesValor"));
                        // Taxes for the supplement code are filled into the new line from the tax
                        // cache, using the parent line's rate.
                        cCacheTaxes.fillTicketProductTaxes(dataSource.getCursor().getString("Codigo"), LineaActual.getTarifa(), theLine,null);

                        cDBTicket.FillLinea(theLine, TarifaActual, null, null, null, TicketActual.GetCabecera());
                        // Whatever name FillLinea sets, the line ends with the name read from the
                        // table, which SuplementosToTable stored already translated.
                        theLine.setNombreArticulo(nombreArticulo);

                    }
                    dataSource.getCursor().moveToNext();
                }
                LineaActual.UnFreeze();
            }
        }
    }

    /**
     * Drops and recreates the temporary table so that each opening starts with no rows, then
     * points the data source back at a SELECT over it. Any exception, including one from the DROP,
     * jumps to the catch, shows an error message and skips the statements that follow it.
     */
    public void CreateCustomTableSuplementos() {
        try {
            dataSource = getDataSourceById("suplementos");
            dataSource.setQuery("DROP TABLE [TMP_SUPLEMENTOS_VENTA]");
            dataSource.executeSQL();
            dataSource.setQuery(
                    "CREATE TABLE [TMP_SUPLEMENTOS_VENTA] (\n" +
                            "  [Codigo] nvarchar(20)\n" +
                            ", [Nombre] nvarchar(80)\n" +
                            ", [Estado] nvarchar(1)\n" +
                            ", [Url] nvarchar(1024)\n" +
                            ", [Imagen] image\n" +
                            ", [Color] int\n" +
                            ", [UnidadesCodigo] nvarchar(60)\n" +
                            ", [UnidadesValor] numeric(18,4)\n" +
                            ", [Enabled] nvarchar(1)\n" +
                            ", [Price] numeric(18,4)" +
                            ");");
            dataSource.executeSQL();
            dataSource.setQuery("SELECT * FROM TMP_SUPLEMENTOS_VENTA");
            dataSource.getCursor();
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Reads the supplements linked to the line's product from the "main" connection. The kiosk
     * query also joins tm_ArticulosPad for Url and image and orders by Orden and then Nombre,
     * while the other query orders by Nombre only. One table row is inserted per result. For
     * example, with Suplementos holding only "X", row X gets Estado "A" and row Y gets "I".
     */
    public void SuplementosToTable() {
        try {
            fpGenericDataSource dsArticulos = new fpGenericDataSource(null);
            dsArticulos.setConnectionId("main");
            // The product code is passed through pBasics.Normalize before it is concatenated into
            // the SQL text.
            if (isKiosk)
                dsArticulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\", A.UnidadValor \"AUValor\", B.Url \"AUrl\", B.Imagen \"AImagen\", A.Color \"AColor\" from tm_ArticulosSuplementos S , tm_Articulos A, tm_ArticulosPad B where A.Codigo = S.Codigo_Suplemento and B.Codigo = A.Codigo and S.Codigo_Articulo = '" + pBasics.Normalize(LineaActual.getCodigoArticulo()) + "' order by A.Orden, A.Nombre");
            else
                dsArticulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\", A.UnidadValor \"AUValor\", A.Imagen \"AImagen\", A.Color \"AColor\" from tm_ArticulosSuplementos S , tm_Articulos A where A.Codigo = S.Codigo_Suplemento and S.Codigo_Articulo = '" + pBasics.Normalize(LineaActual.getCodigoArticulo()) + "' order by A.Nombre");
            dsArticulos.activateDataConnection(false);
            pCursor cZonas = dsArticulos.getCursor();
            cZonas.moveToFirst();
            while (!cZonas.getCursor().isAfterLast()) {
                ContentValues cvSuplemento = new ContentValues();
                cvSuplemento.put("Codigo", cZonas.getString("ACodigo"));
                String productName = cPersistProducts.getProductNameTranslated(cZonas.getString("ACodigo"),cZonas.getString("ANombre"),mLanguage);
                // Price shown on the button for the current rate, via GetPriceAsIs.
                cvSuplemento.put("Price",cDBTicket.GetPriceAsIs(cZonas.getString("ACodigo"),TarifaActual,null,null,null));
                cvSuplemento.put("Nombre", productName);
                if (Suplementos.indexOf(cZonas.getString("ACodigo")) >= 0)
                    cvSuplemento.put("Estado", "A");
                else
                    cvSuplemento.put("Estado", "I");
                // Url is only read in kiosk mode because only the kiosk query selects the AUrl
                // column.
                if (isKiosk)
                    cvSuplemento.put("Url",cZonas.getString("AUrl"));
                cvSuplemento.put("Imagen", cZonas.getBlob("AImagen"));
                cvSuplemento.put("Color", cZonas.getInt("AColor"));
                cvSuplemento.put("UnidadesCodigo", cZonas.getString("AUCodigo"));
                cvSuplemento.put("UnidadesValor", cZonas.getString("AUValor"));
                cvSuplemento.put("Enabled", "S");
                // The out-of-stock list may be null, in which case every row stays enabled ("S").
                // A listed code is marked "N".
                if (cPersistOutOfStock.currentOutOfStockProducts != null)
                    if (cPersistOutOfStock.currentOutOfStockProducts.indexOf(cZonas.getString("ACodigo")) >= 0)
                        cvSuplemento.put("Enabled", "N");
                dataSource.insert("TMP_SUPLEMENTOS_VENTA", cvSuplemento);
                cZonas.moveToNext();
            }
            // The cursor is refreshed so that the grid and SuplementosToLineaTicket see the
            // inserted rows. The article source is then closed and destroyed.
            dataSource.refreshCursor();
            dsArticulos.closeDataConnection();
            dsArticulos.destroy();
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    @Override
    public void createDataConnection() {
        // Registers the "suplementos" query on the internal connection, which
        // CreateCustomTableSuplementos later fetches by that id.
        addQuery("suplementos", "SELECT * FROM TMP_SUPLEMENTOS_VENTA", "internal");
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * The order of the first three calls matters. The line's codes must be loaded before the table
     * is filled so that preselection works, and the table must exist before rows are inserted.
     */
    @Override
    public void createFields() {
        LineaTicketToSuplementos();
        CreateCustomTableSuplementos();
        SuplementosToTable();

        addField("suplementos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        addField("suplementos", "Nombre", "DM_NOMBRE_60", true, false);
        // Estado holds "A" for selected and "I" for not selected. The field default is "A".
        addField("suplementos", "Estado", "DM_ESTADO", true, false, "A");
        addField("suplementos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
        addField("suplementos", "Color", "", false, false, (Object) null);
        addField("suplementos", "Url", "", false, false, (Object) null);
        addField("suplementos", "Price", "", false, false, (Object) null);
        addField("suplementos", "Enabled", "", false, false, (Object) null);

        // The kiosk layout stacks a name label, a separator, an explanation, a second separator
        // and the grid. The other layout has two labels above the grid, whose texts
        // viewInitialized replaces.
        if (IsKiosk) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("KIOSK_HELPER_CAPTION");

            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Separator", null, 2, 2, -1, 24, "", null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Separator").setLabelClass("Separator");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 3, -1, -2, cCommon.getLanguageString(R.string.Supplements_Explanation), null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("KIOSK_HELPER_EXPLANATION");

            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Separator1", null, 2, 4, -1, 24, "", null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Separator1").setLabelClass("Separator");

            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 0, 0, 0, -1, "", getDataSourceById("suplementos"), true, "", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("HELPER_CENTER_BOLD");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 0, 0, 0, -1, "", getDataSourceById("suplementos"), true, "", 0);
        }
        fpEditor editorSuplementos = getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");
        editorSuplementos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editorSuplementos.setGridItemsType("Articulo");
        editorSuplementos.setGridCellsCanDecreaseSize(true);
        editorSuplementos.setGridCellsCanIncreaseSize(true);
        // Outside kiosk mode the grid is 6 columns by 4 rows with fixed item sizes. In kiosk mode
        // it has 3 columns in forced portrait and 5 otherwise, 11 rows, and items 60dp high.
        if (!isKiosk) {
            editorSuplementos.setGridCols(6);
            editorSuplementos.setGridColsLow(3);
            editorSuplementos.setGridRows(4);
            editorSuplementos.setGridItemsWidth(95.0);
            editorSuplementos.setGridItemsHeight(105.0);
        } else {
            if (pBasics.isForcedPortrait()) {
                editorSuplementos.setGridCols(3);
                editorSuplementos.setGridColsLow(2);
                editorSuplementos.setGridRows(11);
                editorSuplementos.setGridItemsHeight(pBasics.DPtoPixels(60));
            } else {
                editorSuplementos.setGridCols(5);
                editorSuplementos.setGridColsLow(2);
                editorSuplementos.setGridRows(11);
                editorSuplementos.setGridItemsHeight(pBasics.DPtoPixels(60));
            }
        }
        editorSuplementos.setIsFancy(true);
        // In edit mode the selection is bound to the Estado field, with the table name and Codigo
        // as key. Toggling a button therefore changes the Estado value that
        // SuplementosToLineaTicket reads back.
        editorSuplementos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
        editorSuplementos.setFieldCode(getDataSourceById("suplementos").fieldCollectionFindByName("Codigo"));
        editorSuplementos.setFieldImage(getDataSourceById("suplementos").fieldCollectionFindByName("Imagen"));
        editorSuplementos.setFieldSelected(getDataSourceById("suplementos").fieldCollectionFindByName("Estado"));
        editorSuplementos.setFieldText(getDataSourceById("suplementos").fieldCollectionFindByName("Nombre"));
        editorSuplementos.setFieldColor(getDataSourceById("suplementos").fieldCollectionFindByName("Color"));
        editorSuplementos.setFieldUrl(getDataSourceById("suplementos").fieldCollectionFindByName("Url"));
        editorSuplementos.setFieldPrice(getDataSourceById("suplementos").fieldCollectionFindByName("Price"));
        editorSuplementos.setFieldEnabled(getDataSourceById("suplementos").fieldCollectionFindByName("Enabled"));
        editorSuplementos.setTableName("TMP_SUPLEMENTOS_VENTA");
        editorSuplementos.setKeyFields(new String[]{"Codigo"});
        // Only ordering by text is enabled, which matches the Text order mode set above.
        editorSuplementos.setGridOrderByCode(false);
        editorSuplementos.setGridOrderByCount(false);
        editorSuplementos.setGridOrderByOrder(false);
        editorSuplementos.setGridOrderByText(true);
        editorSuplementos.setGridCanChangeValues(true);
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createActions() {
    }

    /**
     * Fills the header with the master product's translated name, using mLanguage in kiosk mode
     * and -1 otherwise. Outside kiosk mode it also sets the explanation text. Each editor is
     * looked up and skipped when it is absent.
     */
    @Override
    public void viewInitialized() {
        if (IsKiosk) {
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
                getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistProducts.getProductNameTranslated(Master, cTicket.GetNombreArticulo(Master), mLanguage));
            }
        } else {
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
                getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistProducts.getProductNameTranslated(Master, cTicket.GetNombreArticulo(Master), -1));
            }
            if (getDataViewById("main").EditorCollectionFindByName("Edd_Explanation") != null) {
                getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").SetCurrentValue(cCommon.getLanguageString("HELPER_SUPLEMENTOS_EXPLANATION"));
            }
        }
    }

}
