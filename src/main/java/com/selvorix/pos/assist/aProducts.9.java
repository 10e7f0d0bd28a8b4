package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.pAssist;
import java.util.ArrayList;

/**
 * Product maintenance assistant. The card built in the inner class reads licenseKind, so set it
 * before the card creates its fields.
 */
public class aProducts extends fpGenericData {
    public cLicenseManager.LicenseKind licenseKind = null;
    public LinearLayout contentLayout;

    /**
     * Product edit/insert card. Every editor sits on the "articulos" view. Each tab page hangs off
     * Ed_TabComponent, and each grid is bound to its own data source by id.
     */
    public class aProducts_Card extends fpGenericData {


        /**
         * Barcode scanner loaded from device settings. It stays null when none is configured, and
         * then the barcode field gets no scanner behaviour.
         */
        public fpDeviceScanner scanner;

        public fpGenericDataSource dataSource;
        /**
         * Translation lists that the multi-language dialogs fill in. Each one stays null until its
         * dialog has been opened and closed at least once.
         */
        public ArrayList<ContentValues> nameTranslations = null;
        public ArrayList<ContentValues> padTranslations = null;
        public ArrayList<ContentValues> iextraTranslations = null;
        public ArrayList<ContentValues> kitchenNameTranslations = null;

        /**
         * Builds the whole card. The data sources and tables are created first, because every
         * addEditor call after that looks its fields up by source id.
         */
        @Override
        public void createFields() {

            // The data sources must exist before the editors are added. fieldCollectionFindByName
            // and getDataSourceById are called on them throughout this method.
            CreateCustomTable();
            // The per-product tariff table is only built when there are many rates. With few rates
            // the prices are edited inline on the basic tab instead, and the tariffs tab is hidden
            // further down.
            if (!hasFewRates()) {
                TarifasToTable();
            }
            PropiedadesToTable();
            SuplementosToTable();
            ModificadoresToTable();
            PacksToTable();
            PadToTable();
            IExtraToTable();


            // Root tab container. Every TabPage below uses it as parent, so it must be added
            // before any of them.
            addEditor("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);

            // The tab colour tells the user whether they are editing (green) or inserting (blue).
            // Other card kinds keep the default colour.
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            }
            if (this.getCardKind() == pEnum.CardKind.Insert) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
            }

            //region Datos Basicos
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

            //region Main Panel
            addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);
            // The main panel uses a borderless transparent label style, so code, state and flags
            // read as part of the tab rather than as a framed group.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("articulos").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), this.getDataSourceById("articulos").fieldCollectionFindByName("Estado") , "DM_ESTADO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), this.getDataSourceById("articulos").fieldCollectionFindByName("Visible") , "DM_VISIBLE", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), this.getDataSourceById("articulos").fieldCollectionFindByName("Favorito") , "DM_FAVORITO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 410, 16, 130, 65, cCommon.getLanguageString(R.string.ProductoPeso), this.getDataSourceById("articulos").fieldCollectionFindByName("Balanza") , "DM_BALANZA_ARTICULO", 0);
            // The product image shows the product colour as well. Its colour field is attached
            // further down, once the rest of the basic data is in place.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("articulos").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0)
                    .setImageRounded(true);

            // Read-only flag icon that goes before the first-language name field. It has no bound
            // field and no caption.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);


            // On full-size screens the name gets a fixed width. On smaller screens it is sized by
            // the layout instead.
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", 0);
            }

            // The kitchen name is only offered when production or modifiers are active. Later code
            // that touches Ed_NombreCocina checks the same condition, because the editor does not
            // exist otherwise.
            if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                if (pBasics.IsFullSize()) {
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), this.getDataSourceById("articulos").fieldCollectionFindByName("NombreCocina") , "DM_NOMBRE_60", 0);
                } else {
                    // On small screens the kitchen name gets its own flag icon in front of it,
                    // matching the name row above.
                    addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First_C", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 55, 55, "", null, "DM_NOMBRE_60", 0)
                            .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), this.getDataSourceById("articulos").fieldCollectionFindByName("NombreCocina") , "DM_NOMBRE_60", 0);
                }
                // With a core licence, the kitchen name becomes read-only unless the required
                // add-on is present. Each of these two checks can set read-only on its own.
                if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade))) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
                if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
            }

            // The vending code field only appears when a vending machine device is configured. It
            // is bound to the VendingCode field.
            if (dDevices.isDeviceVendingMachineConfigured()) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_VendingMachine", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), this.getDataSourceById("articulos").fieldCollectionFindByName("VendingCode") , "DM_NOMBRE_60", 0);
            }

            // The second-language name row appears only when exactly two languages exist. With
            // more than two, the multi-language dialog on Ed_Nombre is used instead, as set up in
            // the translations region.
            if (cTranslations.GetCount()==2) {
                addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 55, 55, "", null, "DM_NOMBRE_60", 0)
                        .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

                if (pBasics.IsFullSize()) {
                    // This second-language name editor is not bound to a data field (the source is
                    // null). Its value has to be read and stored by other code.
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 350, 65, cCommon.getLanguageString(R.string.Nombre), null , "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre), null , "DM_NOMBRE_60", 0);
                }

                if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                    if (pBasics.IsFullSize()) {
                        // The second-language kitchen name is unbound as well. It exists only when
                        // production or modifiers are active, just like the first-language one.
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 71, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    } else {
                        addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second_C", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 55, 55, "", null, "DM_NOMBRE_60", 0)
                                .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    }
                }

            }
            //endregion

            if (hasFewRates()) {

                //region Panel Precios 1
                if (pBasics.IsFullSize()) {
                    // The inline price panels replace the tariffs tab when there are few rates.
                    // The panel and the tab are mutually exclusive through hasFewRates().
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -1, -2, null, null, "DM_NOMBRE_60", 0);
                }
                // The label class reflects insert versus edit mode, so the price panel styling
                // matches the card state.
                if (this.getCardKind()==pEnum.CardKind.Insert) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                } else {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");
                }
                // One price editor per active sale tariff, at most three
                fpGenericDataSource aux = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                // The cursor is positioned before looping. An empty result leaves isAtEnd true
                // straight away, and then no editor is added.
                aux.getCursor().moveToFirst();
                int iCol=1;
                while (cursor.CursorEndCheck.isAtEnd(aux) == false) {
                    // The counter keeps advancing past three. Any extra tariffs are skipped, not
                    // shown, so a fourth sale tariff gets no inline editor.
                    if (iCol<4) {
                        String sColumn = "Ed_Precio_V" + iCol;
                        // The editor name carries the column index, for example the second active
                        // tariff becomes Ed_Precio_V2. Code reading prices back by name depends on
                        // this pattern.
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, sColumn, this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"), iCol, 72, 140, 65, aux.getCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    iCol++;
                    aux.getCursor().moveToNext();
                }
                // The connection is closed and the source destroyed before aux is reused for the
                // second query.
                aux.closeDataConnection();
                aux.destroy();
                //endregion

                //region Panel Precios 2
                if (pBasics.IsFullSize()) {
                    // A second price panel for the other tariff kind (Tipo = 2). On small screens
                    // it is placed on the next row.
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 73, -1, -2, null, null, "DM_NOMBRE_60", 0);
                }
                // This panel uses the "More" label classes, so it is styled apart from the first
                // price panel.
                if (this.getCardKind()==pEnum.CardKind.Insert) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                } else {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");
                }
                // Active tariffs of type 2, also in code order. Numbering continues at 4, so the
                // first one becomes Ed_Precio_C4.
                aux = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                aux.getCursor().moveToFirst();
                iCol=4;
                while (cursor.CursorEndCheck.isAtEnd(aux) == false) {
                    // Only the first tariff of this kind gets an editor. Later rows just advance
                    // the counter.
                    if (iCol<5) {
                        String sColumn = "Ed_Precio_C" + iCol;
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, sColumn, this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), iCol, 72, 140, 65, aux.getCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    iCol++;
                    aux.getCursor().moveToNext();
                }
                // This source is released the same way as the first one once the loop ends.
                aux.closeDataConnection();
                aux.destroy();
                //endregion
            }

            // The fiscal product id is only asked for in the Peru and Costa Rica regions.
            if ((cCommon.IsRegionPeru()) || (cCommon.IsRegionCostaRica())) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_IdFiscal", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 180, 160, 65, cCommon.getLanguageString(R.string.Art_Id_Fiscal), this.getDataSourceById("articulos").fieldCollectionFindByName("IdFiscal") , "DM_NOMBRE_50", 0);
            }

            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), this.getDataSourceById("articulos").fieldCollectionFindByName("CodBarras") , "DM_NOMBRE_50", 0);
            // The scanner is loaded on every card creation. A camera scanner and a triggered
            // scanner each switch on their own barcode mode in the field.
            scanner = dDevices.loadDeviceScanner();
            if (scanner != null) {
                if (scanner.IsCamera()) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
                }
                if (scanner.IsTriggered()) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcode(true);
                    // A triggered scanner needs the device reference as well as the flag, so the
                    // field can fire that device.
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcodeDevice(scanner);
                }
                // The listener is attached before InitAsync, so no read that arrives during
                // initialisation is lost.
                scanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(String serial) {
                        // Scanned data is handled on the UI thread
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                aProducts_Card.setScannedBarcode(aProducts_Card.this, serial);
                            }
                        });
                    }
                });
                // Initialisation is asynchronous. The card keeps building while the device starts.
                scanner.InitAsync();
            }

            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), this.getDataSourceById("articulos").fieldCollectionFindByName("Familia") , "DM_FAMILIA", 0);

            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_UnidadDefecto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 300, 180, 160, 65, cCommon.getLanguageString(R.string.UnidadDefecto), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadDefecto") , "DM_NUMERIC_3DEC", 0);

            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), this.getDataSourceById("articulos").fieldCollectionFindByName("IVA") , "DM_IMPUESTOS", 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), this.getDataSourceById("articulos").fieldCollectionFindByName("IVA2") , "DM_IMPUESTOS", 0);

            // The pack article type is only offered with the advanced upgrade. Otherwise a domain
            // without packs is used.
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), this.getDataSourceById("articulos").fieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), this.getDataSourceById("articulos").fieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO_NOPACK", 0);
            }

            // When the region config does not allow changing prices on the ticket, the free-price
            // combo uses a domain limited to "never".
            if (fpRegionData.getConfigBoolean("CHANGE_PRICE_TICKET") == false) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), this.getDataSourceById("articulos").fieldCollectionFindByName("PrecioLibre") , "DM_PRECIOLIBRE_NEVER", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), this.getDataSourceById("articulos").fieldCollectionFindByName("PrecioLibre") , "DM_PRECIOLIBRE", 0);
            }

            // The age verification switch only appears when the AGEV config is on.
            if (fpRegionData.getConfigBoolean("AGEV")) {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), this.getDataSourceById("articulos").fieldCollectionFindByName("AgeVerification") , "DM_ACTIVO", 0);
            }

            // The image editor also shows the product colour, taken from the Color field.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(this.getDataSourceById("articulos").fieldCollectionFindByName("Color"));
            //endregion

            //region Tarifas
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);
            // Per-product tariff grid, bound to the "tarifas" source. Only the amount and tax
            // columns are editable (false = not read-only).
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15") , 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("tarifas") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_TARIFFS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("tarifas").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("tarifas").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), this.getDataSourceById("tarifas").fieldCollectionFindByName("TipoTarifa") , "DM_TIPO_TARIFA", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), this.getDataSourceById("tarifas").fieldCollectionFindByName("Importe") , "DM_MONEY", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), this.getDataSourceById("tarifas").fieldCollectionFindByName("Impuesto") , "DM_IMPUESTOS", false, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
            // Grid edits are written to the temporary table TMP_TARIFAS1, with rows identified by
            // Codigo.
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
            // The tax per tariff may be left empty.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TarifaImpuesto").setValueMandatory(false);
            //endregion

            //region Stocks
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), this.getDataSourceById("articulos").fieldCollectionFindByName("StMin") , "DM_NUMERIC_3DEC", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), this.getDataSourceById("articulos").fieldCollectionFindByName("StMax") , "DM_NUMERIC_3DEC", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 90, 230, 65, cCommon.getLanguageString(R.string.Controla_Stocks), this.getDataSourceById("articulos").fieldCollectionFindByName("ControlaStock") , "DM_CONTROLASTOCK", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), this.getDataSourceById("articulos").fieldCollectionFindByName("VenderSinStock") , "DM_ESTADO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 150, -2, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), this.getDataSourceById("articulos").fieldCollectionFindByName("Devolucion") , "DM_DEVOLUCION", 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadCodigo") , "DM_UNIDADES", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 220, 150, 65, cCommon.getLanguageString("Medida"), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadValor") , "DM_NUMERIC_4DEC", 0);
            // Current stock is shown read-only and has no bound field, so its value has to be
            // filled in by other code.
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null , "DM_NUMERIC_2DEC", true, 0);
            //endregion

            //region Clasificaciones
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3") , 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            // The classifications grid is read-only. Changes go through the Modificar button
            // action.
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3") , 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), this.getDataSourceById("propiedades") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_GROUPS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("propiedades").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("propiedades").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), this.getDataSourceById("propiedades").fieldCollectionFindByName("Valor_Nombre") , "DM_NOMBRE_60", true, 0);

            // The button action is looked up by the same name as the editor. Both names have to
            // stay in step.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Propiedades"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
            //endregion

            //region Suplementos
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 20, 27, -2, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaSuplementos") , "DM_FUERZASUPLEMENTOS", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), this.getDataSourceById("suplementos") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_SUPPLEMENTS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Suplementos") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("propiedades").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Suplementos") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("propiedades").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Suplementos"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
            //endregion

            //region Modificadores y Grupos de Producción
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);

            // The force-modifiers switch is narrower on small screens, and its height is left to
            // the layout.
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 400, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, -2, cCommon.getLanguageString(R.string.Fuerza_Modificadores), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            }
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 155, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
                // The production order combo is left out for the ONE licence, both here and in the
                // small-screen branch.
                if (aProducts.this.licenseKind != cLicenseManager.LicenseKind.ONE) {
                    addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 155, 65, cCommon.getLanguageString(R.string.Orden_produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION", 0);
                }
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_PreparationTime", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 600, 27, 200, 65, cCommon.getLanguageString(R.string.PreparationTime), this.getDataSourceById("articulos").fieldCollectionFindByName("PreparationTime"), "DM_NUMERIC_0DEC", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 130, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
                if (aProducts.this.licenseKind != cLicenseManager.LicenseKind.ONE) {
                    addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 130, 65, cCommon.getLanguageString(R.string.Orden_produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION", 0);
                }
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_PreparationTime", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 50, 27, 130, 65, cCommon.getLanguageString(R.string.PreparationTime), this.getDataSourceById("articulos").fieldCollectionFindByName("PreparationTime"), "DM_NUMERIC_0DEC", 0);
            }
            // The allergens text is bound to the Allergens field. A button and a linear panel for
            // editing allergens go next to it.
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 51, 28, 0, 65, cCommon.getLanguageString(R.string.Allergens), this.getDataSourceById("articulos").fieldCollectionFindByName("Allergens") , "DM_NOMBRE_60", 0);
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, 120, 60, cCommon.getLanguageString(R.string.Modificar_Allegens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, -1, -2, cCommon.getLanguageString(R.string.Allergens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar_Modifiers), null, null, 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, -1, -2, cCommon.getLanguageString(R.string.Allergens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 30, 120, 60, cCommon.getLanguageString(R.string.Modificar_Allegens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 510, 30, 120, 60, cCommon.getLanguageString(R.string.Modificar_Modifiers), null, null, 0);
            }
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Panel_Allergens").setLabelClass("Separator");
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), this.getDataSourceById("modificadores") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_MODIFIERS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Modificadores") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("modificadores").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Modificadores") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("modificadores").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Allergens").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Allergens"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Modificadores"));

            // Changing the production group refreshes which production printers are shown.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(final Object entry, final Object value) {
                    aProducts_Card.this.showProductionPrinters(entry, value);
                }
            });

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
            //endregion

            //region Packs
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), this.getDataSourceById("articulos").fieldCollectionFindByName("TipoPack") , "DM_PACKS", 0);
            // Changing the pack type refills the pack items. The value is cast to String, so the
            // DM_PACKS domain must deliver strings.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoPack").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(final Object entry, final Object value) {
                    FillPackItems((String)value);
                }
            });
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Mover_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Mover), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);
            // Pack grid. Surcharge type, surcharge, insertion and print mode are editable, and the
            // rest is read-only.
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 20, 100, 960, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), this.getDataSourceById("packs") , false, "", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 170, 140, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("packs").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 390, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("packs").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 200, 0, cCommon.getLanguageString(R.string.Grupo), this.getDataSourceById("packs").fieldCollectionFindByName("NombreGrupo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoRecargo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 200, 0, cCommon.getLanguageString(R.string.PACK_TIPO_RECARGO), this.getDataSourceById("packs").fieldCollectionFindByName("TipoRecargo") , "DM_TIPO_RECARGO", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Recargo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 110, 0, cCommon.getLanguageString(R.string.PACK_RECARGO), this.getDataSourceById("packs").fieldCollectionFindByName("Recargo") , "DM_MONEY", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Insercion_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_INSERCION), this.getDataSourceById("packs").fieldCollectionFindByName("AutoInsercion") , "DM_AUTOINSERCION", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_ModoImpresion_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_MODOIMPRESION), this.getDataSourceById("packs").fieldCollectionFindByName("ModoImpresion") , "DM_PACKMODOIMPRESION", false, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
            // Pack edits are written to TMP_PACKS1, keyed on Codigo plus Grupo. The same product
            // may appear once per group.
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditTable("TMP_PACKS1");
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditClaves(new String[]{"Codigo","Grupo"});

            // The surcharge amount is only editable when the surcharge type is "I"
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setComboValueChangedListener(new fpEditor.OnComboValueChangedListener() {
                @Override
                public void ValueChanged(final Object entry, fpEditor iEd, ArrayList<fpEditor> forceEditors, Object sValue) {
                    if (iEd != null) {
                        if ((pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", iEd.getEditorName())) && (sValue != null)) {
                            if (((String)sValue).equals("I")) {
                                if (forceEditors!=null) {
                                    for (fpEditor edx: forceEditors) {
                                        if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                            ((fpEditText) edx.getComponentReference()).setEnabled(true);
                                        }
                                    }
                                }
                            } else {
                                // Any type other than "I" disables the amount and resets it to
                                // "0", so no stale surcharge is kept.
                                if (forceEditors!=null) {
                                    for (fpEditor edx: forceEditors) {
                                        if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                            ((fpEditText) edx.getComponentReference()).setEnabled(false);
                                            ((fpEditText) edx.getComponentReference()).SetValue("0");
                                        }
                                    }
                                }
                            }
                        }
                        // A cleared type has the same effect as a non-"I" type: the amount is
                        // disabled and set to "0".
                        if ((pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", iEd.getEditorName())) && (sValue == null)) {
                            if (forceEditors!=null) {
                                for (fpEditor edx: forceEditors) {
                                    if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                        ((fpEditText) edx.getComponentReference()).setEnabled(false);
                                        ((fpEditText) edx.getComponentReference()).SetValue("0");
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // A surcharge type is required for every pack row.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoRecargo_Packs").setValueMandatory(true);

            //endregion

            //region InfoKiosk
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.InfoKiosk), null, null, 0);
            // The InfoKiosk tab edits the "pad" data source image and text, not the product
            // record.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("pad").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            addEditor("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), this.getDataSourceById("pad").fieldCollectionFindByName("Info") , "DM_MEMO", false, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);

            // Multi-language info text is offered as soon as a second language exists.
            if (cTranslations.GetCount()>1) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        // The dialog is created for each click with the pad translation context.
                        // It gets the current list, and the card code, native text and name as
                        // they stand on the card.
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.getPadTranslationContext(aProducts_Card.this));
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).ISPAD = true;
                        ((aMultiLanguage)dialog).CLASE = "PROD";
                        ((aMultiLanguage)dialog).CODIGO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Info_Pad");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = padTranslations;
                        // On close, the dialog's result is kept only when data changed. Otherwise
                        // the list that was passed in is kept.
                        dialog.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    padTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    padTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        // Building the layout opens the dialog, so every field must be set before
                        // this call.
                        dialog.createLayout("main");
                    }
                });
            }
            //endregion

            //region InfoKvm
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab8",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.InfoKvm), null, null, 0);
            // The InfoKvm tab uses the "iextra" source and translation class "PROI". Otherwise it
            // mirrors InfoKiosk.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("iextra").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            addEditor("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), this.getDataSourceById("iextra").fieldCollectionFindByName("Info") , "DM_MEMO", false, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_IExtra").setImageSize(pEnum.imageSize.Big);

            if (cTranslations.GetCount()>1) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.getIExtraTranslationContext(aProducts_Card.this));
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).ISPAD = true;
                        ((aMultiLanguage)dialog).CLASE = "PROI";
                        ((aMultiLanguage)dialog).CODIGO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Info_IExtra");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = iextraTranslations;
                        // As with the pad dialog, the list is only replaced when the dialog
                        // reports changed data.
                        dialog.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    iextraTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    iextraTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        dialog.createLayout("main");
                    }
                });
            }
            //endregion

            //region Cargar Acciones
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Insertar_Producto"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Eliminar_Producto"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Mover_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Mover_Producto"));

            //endregion

            //region Traducciones
            if (cTranslations.GetCount()>2) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.getNameTranslationContext(aProducts_Card.this));
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).CLASE = "PROD";
                        ((aMultiLanguage)dialog).CODIGO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = nameTranslations;
                        // The changed result replaces nameTranslations. Otherwise the list passed
                        // in is kept.
                        dialog.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    nameTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    nameTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        dialog.createLayout("main");
                    }
                });
                // Kitchen-name translations need the same production/modifiers condition under
                // which Ed_NombreCocina was added.
                if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setTextMultiLanguage(true);
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object entry, fpEditor sourceEditor) {
                            final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.getKitchenNameTranslationContext(aProducts_Card.this));
                            ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                            dialog.setCardKind(pEnum.CardKind.Unbound);
                            dialog.setCardParent(getWindowParent());
                            ((aMultiLanguage)dialog).CLASE = "NCOC";
                            ((aMultiLanguage)dialog).CODIGO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                            ((aMultiLanguage)dialog).TEXTONATIVO = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_NombreCocina");
                            ((aMultiLanguage)dialog).ENTITYNAME = (String)CardValueReader.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                            ((aMultiLanguage)dialog).TRANSLATION_VALUES = kitchenNameTranslations;
                            // The kitchen-name list is kept or replaced on close, following the
                            // same rule as the other dialogs.
                            dialog.setOnWindowCloseListener(new OnWindowCloseListener() {
                                @Override
                                public void listener(boolean dataChanged) {
                                    if (dataChanged) {
                                        kitchenNameTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                    } else {
                                        kitchenNameTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                    }
                                }
                            });
                            dialog.createLayout("main");
                        }
                    });
                }
            }
            //endregion

            if (!cKdsCommon.isDeviceConfigured()) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8").setTabVisible(true);
            } else {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8").setTabVisible(true);
            }

            // With few rates, prices are edited inline, so the tariffs tab is hidden.
            if (hasFewRates()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
            // The ONE licence hides the stocks tab.
            if (aProducts.this.licenseKind == cLicenseManager.LicenseKind.ONE) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
            if (!pAssist.isClassificationsActive()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);
            if (!pAssist.isPacksActive()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);
            // The modifiers/production tab stays visible if production, modifiers or a KDS device
            // is active.
            if ((!pAssist.isProductionActive())&&(!pAssist.isModifiersActive())&&(!cKdsCommon.isDeviceConfigured())) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false); else this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);

        }

    }
}
