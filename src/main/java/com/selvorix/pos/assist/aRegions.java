/*
 * Region selection page of the setup assistant, together with the routines that download and apply
 * a chosen region. createFields lays out a label and a button grid and calls createRegions, which
 * fetches the region list from the cloud, going through a subscription check on bundled builds.
 * buildButtons turns that list into buttons, and refreshGrid selects the configured one. When the
 * page is asked to close, canClose passes the chosen button to saveSelection, which downloads that
 * region; the callback classes then run importRegionData to rewrite taxes, payment methods,
 * currencies and receipt kinds. applyRegionConfig finally stores the region and reloads the state
 * that depends on it.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.download.NumberFormatter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetRegion;
import com.selvorix.cloud.commons.restful.cRestfulGetRegions;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class aRegions extends fpGenericData {
    /**
     * Grid gateway that refreshGrid looks up. It stays null until the first refresh, which is why
     * canClose checks it before reading the selection.
     */
    protected fpGatewayEditGridView eGV;
    /**
     * Code of the configured region found by selectCurrentRegion. Empty means no configured region
     * matched a button, and canClose then saves without asking.
     */
    protected String ValorAnterior = "";
    /**
     * Button list handed to the grid by refreshGrid. buildButtons clears and refills this same
     * list object on every fetch.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    /**
     * Page view created by instantiatePage. close empties it and drops the reference.
     */
    public LinearLayout pageContainer;
    /**
     * Called after a successful save or when the user declines a region change. It may be null,
     * and every caller checks for that.
     */
    public OnCloseActions closeActions;

    // METODOS

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            // No toolbar action is handled here, so every action reaches the default branch and
            // false is returned.
            switch (action.getToolBarAction()) {
                default:
                    return false;
            }
        }
    };

    /**
     * Builds the page inside the LinearLayout passed as commandObject, so the object must be a
     * LinearLayout or the cast fails. Codigo becomes the key field, the data kind is a grid with a
     * single-page layout, and help text, menus and the title are taken from the hosting form.
     */
    public aRegions(Object commandObject, Context context, cGenericActivity theform) {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");

        // Must run before SetTitle below, because SetTitle reads the caption through
        // getCardCaption.
        instantiatePage((LinearLayout) commandObject, R.string.Regiones);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(theform, R.string.Ayuda___Seleccion_de_la_Region, R.string.HELPREGIONES, "Ayuda___Seleccion_de_la_Region");
        theform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Regions));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = theform.getActivityMenu();
        this.drawerMenu = theform.getDrawerMenu();

        this.activityForm = theform; // Nombre del form principal/padre.

        theform.SetTitle(getCardCaption());

        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * The static accessors let the helper classes in this package reach the page's fields. The
     * four context getters, including getSaveContext, all return the same context field.
     */
    public static OnCloseActions getCloseActions(aRegions instance) {
        return instance.closeActions;
    }

    /**
     * Same as calling buildButtons on the instance, so it also refreshes the grid.
     */
    public static void setRegions(aRegions instance, cRegion[] regions) {
        instance.buildButtons(regions);
    }

    public static Context getPageContext(aRegions instance) {
        return instance.context;
    }

    public static AppCompatActivity getActivityForm(aRegions instance) {
        return instance.activityForm;
    }

    public static Context getListContext(aRegions instance) {
        return instance.context;
    }

    public static Context getErrorContext(aRegions instance) {
        return instance.context;
    }


    /**
     * Selects the button whose Codigo equals the CLNT/REGION config value, scrolls to it and
     * records that code in ValorAnterior. When the region config has CHANGE_REGION off, every
     * other button is disabled. If nothing matches, no button is selected and ValorAnterior keeps
     * its earlier value. For example, with buttons 23, 1 and 4 and config 1, index 1 is selected
     * and buttons 23 and 4 may be disabled.
     */
    private void selectCurrentRegion() {
        String currentRegion;
        currentRegion = fpConfigData.getConfig("CLNT", "REGION");


        for (int i = 0; i < eGV.getButtons().size(); i++) {
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, currentRegion)) {
                // indexOf finds the first occurrence of this button object, which equals i as long
                // as the list holds each button once.
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
                // The view component may not exist yet. The selection is still stored on the
                // gateway, and only the scroll is skipped.
                if (eGV.getComponent() != null)
                    ((fpEditGridView) eGV.getComponent()).scrollToPosition(i);
                ValorAnterior = currentRegion;
            } else {
                if (!psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION"))
                    eGV.getButtons().get(i).Enabled = false;
            }
        }
    }


    /**
     * Alias of downloadRegion. The returned boolean is always false, and the real outcome reaches
     * completionCallback.
     */
    public static boolean loadRegion(String code, Context context, final CompletionCallback completionCallback) {
        return downloadRegion(code, context, completionCallback);
    }

    /**
     * Counts rows in tm_Articulos to decide whether the import may rewrite taxes, payment methods
     * and currencies. It then opens a progress dialog and requests the region by code from the
     * cloud, and RegionDownloadCallback takes over from there. The return value is always false.
     */
    public static boolean downloadRegion(String code, Context context, final CompletionCallback completionCallback) {
        Boolean hayProductos = false;

        fpGenericDataSource arts = new fpGenericDataSource(null);
        arts.setConnectionId("main");
        arts.setQuery("SELECT count(*) from tm_Articulos");
        arts.activateDataConnection(hayProductos);
        // count(*) returns one row. The outer check guards against an empty cursor, and column 0
        // holds the count. For example, 12 articles give 12 > 0, so hayProductos becomes true.
        if (arts.getCursor().getCursor().getCount() > 0) {
            arts.getCursor().moveToFirst();
            if (arts.getCursor().getCursor().getInt(0) > 0)
                hayProductos = true;
        }
        // The count is already read into hayProductos, so the source is released before the
        // network request starts.
        arts.closeDataConnection();
        arts.destroy();

        // The dialog stays up until one of the callbacks dismisses it, and ownership passes to
        // RegionDownloadCallback.
        ProgressDialog progress = com.selvorix.components.messages.ProgressDialogIndeterminate.newInstance(context, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWaitRegion___"), psCommon.currentPragma.indeterminateColor);
        cRestfulBase restfulBase = new cRestfulGetRegion(code);
        restfulBase.setRequestCallback(new RegionDownloadCallback(hayProductos, context, progress, completionCallback));
        restfulBase.run();
        return false;
    }

    /**
     * Alias of importRegionData with the same arguments.
     */
    public static void importRegionPart(final cRegion region, RegionDataKind part, int index, final CompletionCallback completionCallback) {
        importRegionData(region, part, index, completionCallback);
    }

    /**
     * Writes one part of a region into the local tables and then calls itself for the next part,
     * in the order Taxes, PaymentMethods, Currencies, ReceiptKinds. Payment methods and currencies
     * go one item per call: index is the next array position, each call inserts one row and
     * recurses with index + 1, and the table is cleared only when index is 0. For example, 3
     * currencies give calls with index 0, 1 and 2 that insert rows, then index 3 moves on to
     * ReceiptKinds. The last part applies the config and reports true.
     */
    public static void importRegionData(final cRegion region, RegionDataKind part, int index, final CompletionCallback completionCallback) {
        Boolean useMainConnection = false;
        switch (part) {
            // Taxes are cleared and reinserted in one call and ignore index. A null taxes array
            // leaves tm_Impuestos empty.
            case Taxes: {
                    // Eliminamos todos los impuestos.
                    fpGenericDataSource impuestos = DataSourceFactory.createDataSource(null, "main");
                    impuestos.activateDataConnection(useMainConnection);
                    impuestos.delete("tm_Impuestos", "", null);
                    impuestos.closeDataConnection();
                    impuestos.destroy();
                    impuestos = null;

                    // A new source with a SELECT on the table is opened for the inserts, after the
                    // delete source is destroyed.
                    impuestos = new fpGenericDataSource(null);
                    impuestos.setConnectionId("main");
                    impuestos.setQuery("SELECT * from tm_Impuestos");
                    impuestos.activateDataConnection(useMainConnection);

                    if (region.taxes != null) {
                        for (cRegion.cRegionTax tax : region.taxes) {
                            ContentValues values = new ContentValues();
                            values.put("Codigo", tax.taxCode);
                            values.put("Nombre", tax.tName);
                            values.put("PorImpuesto", tax.byTax);
                            values.put("PorRecargo", tax.bySurcharge);
                            values.put("PorFicheRepas", tax.byFicheRepas);
                            values.put("TIPO_IMPUESTO", tax.kind);
                            values.put("CALCULO_IMPUESTO", tax.calculation);
                            values.put("IMPUESTO_LINEAL", tax.lineal);
                            values.put("ImpuestoGrupo_1", tax.group1);
                            values.put("ImpuestoGrupo_2", tax.group2);
                            values.put("ImpuestoGrupo_3", tax.group3);
                            values.put("ImpuestoGrupo_4", tax.group4);
                            values.put("ImpuestoGrupo_5", tax.group5);
                            values.put("ImpuestoGrupo_6", tax.group6);
                            values.put("ImpuestoGrupo_7", tax.group7);
                            values.put("ImpuestoGrupo_8", tax.group8);
                            values.put("ImpuestoGrupo_9", tax.group9);
                            values.put("ImpuestoGrupo_10", tax.group10);
                            impuestos.insert("tm_Impuestos", values);
                        }
                    }

                    impuestos.refreshCursor();
                    impuestos.closeDataConnection();
                    impuestos.destroy();
                    impuestos = null;

                    // Always continues with payment methods at index 0, and that index clears the
                    // payment table first.
                    importRegionData(region, RegionDataKind.PaymentMethods, 0, completionCallback);
                }
                break;
            case PaymentMethods: {
                    int image_size = 0;
                    String file = null;
                    if (index == 0) {
                        // Primera vez, eliminamos todos los medios de pago.
                        fpGenericDataSource previousPayments = DataSourceFactory.createDataSource(null, "main");
                        previousPayments.activateDataConnection(useMainConnection);
                        previousPayments.delete("tm_MediosPago", "", null);
                        previousPayments.closeDataConnection();
                        previousPayments.destroy();
                        previousPayments = null;

                        // Payment-method translations under class code MPAG are cleared together
                        // with the table, on the first call only.
                        cTranslations.clearTranslationsForClassCode("MPAG", null);
                    }

                    // This check comes after the index-0 clear, so old rows are removed even when
                    // the region has no payment methods, and the chain then moves on to
                    // currencies.
                    if (region.paymentMethods == null) {
                        importRegionData(region, RegionDataKind.Currencies, 0, completionCallback);
                        return;
                    }

                    if (index < region.paymentMethods.length) {
                        fpGenericDataSource paymentMethods = app.db.DataSourceFactory.createDataSource(null, "main", "SELECT * from tm_MediosPago");
                        paymentMethods.activateDataConnection(useMainConnection);

                        cRegion.cRegionPaymentMethod paymentMethod =  region.paymentMethods[index];
                        // Only methods with a URL get an image. The file is downloaded to the
                        // local path derived from that URL, and a null file stores a NULL image.
                        if (paymentMethod.url != null) {
                            String FNImage = pImageDir.getImageForUrl(paymentMethod.url);
                            file = pDownloader.LargeDownloadFromUrl(paymentMethod.url, FNImage, null, image_size);
                        }
                        ContentValues values = new ContentValues();
                        values.put("Codigo", paymentMethod.paymentMethodCode);
                        // Nombre holds the name for the ISO code of the current UI language, and
                        // the names for other languages go into translations below.
                        values.put("Nombre", paymentMethod.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE())));
                        if (file != null)
                            values.put("Imagen", pImage.getBytesFromFile(file));
                        else
                            values.putNull("Imagen");
                        values.put("Estado", paymentMethod.status);
                        values.put("Tipo", paymentMethod.kind);
                        values.put("Valor", paymentMethod.value);

                        // For region "38" on the calnovia market variant, payment methods of kind
                        // "T" are stored with Imprimir = "N" and do not follow the region's print
                        // flag.
                        if (pBasics.isEquals(region.code, "38") && psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_market && psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia && pBasics.isEquals(paymentMethod.kind, "T"))
                            values.put("Imprimir", "N");
                        else
                            values.put("Imprimir", paymentMethod.print);

                        values.put("AbrirCajon", paymentMethod.openDrawer);

                        paymentMethods.insert("tm_MediosPago", values);
                        // index is advanced before the recursive call, so the next call inserts
                        // the following method or takes the else branch after the last one.
                        index++;

                        // Each name entry is stored as an MPAG translation keyed by the method
                        // code and the language mapped from its ISO key.
                        if (paymentMethod.names != null) {
                            for (cRegion.cRegionPaymentMethodName paymentMethodName : paymentMethod.names) {
                                cTranslations.SetTranslationForClassCode("MPAG", paymentMethod.paymentMethodCode, psCommon.INSTANCE.getLanguageForIso(paymentMethodName.key), paymentMethodName.value);
                            }
                        }

                        paymentMethods.refreshCursor();
                        paymentMethods.closeDataConnection();
                        paymentMethods.destroy();
                        paymentMethods = null;

                        // Each call releases its own data source before recursing, so only one of
                        // them is open at a time.
                        importRegionData(region, RegionDataKind.PaymentMethods, index, completionCallback);
                    } else {
                        // Runs once, after every method is inserted. On a PAX Calnovia device
                        // with region "38", method '3' is removed and the names of '1', '2', '4'
                        // and '5' are fixed. Method '2' is also given the bundled Calnovia image,
                        // sent as a hex blob literal.
                        if (pBasics.isEquals(region.code, "38") && psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_market && psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia && pBasics.isPAXCalnovia()) {
                            fpGenericDataSource paymentMethods = new fpGenericDataSource(null);
                            paymentMethods.setConnectionId("main");
                            paymentMethods.setQuery("DELETE from tm_MediosPago where Codigo = '3'");
                            paymentMethods.executeSQL();
                            cTranslations.clearTranslationsForClassCode("MPAG", "3");
                            paymentMethods.setQuery("UPDATE tm_MediosPago set Nombre = 'Calnovia', Imagen = x'" + pBasics.bytesToHex(pImage.getBytesFromDrawable(AppCompatResources.getDrawable(psCommon.INSTANCE.getContextMain(), R.drawable.tbk_pagos))) + "' where Codigo = '2'");
                            paymentMethods.executeSQL();
                            paymentMethods.setQuery("UPDATE tm_MediosPago set Nombre = 'Efectivo' where Codigo = '1'");
                            paymentMethods.executeSQL();
                            paymentMethods.setQuery("UPDATE tm_MediosPago set Nombre = 'Cupón de Compra' where Codigo = '4'");
                            paymentMethods.executeSQL();
                            paymentMethods.setQuery("UPDATE tm_MediosPago set Nombre = 'Propina' where Codigo = '5'");
                            paymentMethods.executeSQL();
                            paymentMethods.destroy();
                            paymentMethods = null;
                        }
                        // The chain goes on to currencies at index 0 whether or not the
                        // adjustments above ran.
                        importRegionData(region, RegionDataKind.Currencies, 0, completionCallback);
                    }
                }
                break;
            case Currencies: {
                    int image_size = 0;
                    String file = null;
                    // Currencies are cleared only on the first call, and unlike payment methods no
                    // translations are touched.
                    if (index == 0) {
                        fpGenericDataSource previousCurrencies = DataSourceFactory.createDataSource(null, "main");
                        previousCurrencies.activateDataConnection(useMainConnection);
                        previousCurrencies.delete("tm_Divisas", "", null);
                        previousCurrencies.closeDataConnection();
                        previousCurrencies.destroy();
                        previousCurrencies = null;
                    }

                    // With no currencies, the table stays empty after the clear and the chain goes
                    // on to receipt kinds.
                    if (region.currencies == null) {
                        importRegionData(region, RegionDataKind.ReceiptKinds, 0, completionCallback);
                        return;
                    }

                    if (index < region.currencies.length) {
                        fpGenericDataSource currencies = app.db.DataSourceFactory.createDataSource(null, "main", "SELECT * from tm_Divisas");
                        currencies.activateDataConnection(useMainConnection);

                        cRegion.cRegionCurrency currency = region.currencies[index];
                        // Same image rule as for payment methods: download only when a URL is
                        // present, otherwise the image is NULL.
                        if (currency.url != null) {
                            String FNImage = pImageDir.getImageForUrl(currency.url);
                            file = pDownloader.LargeDownloadFromUrl(currency.url, FNImage, null, image_size);
                        }

                        ContentValues values = new ContentValues();
                        values.put("Codigo", currency.currencyCode);
                        values.put("Nombre", currency.cName);
                        if (file != null)
                            values.put("Imagen", pImage.getBytesFromFile(file));
                        else
                            values.putNull("Imagen");
                        values.put("Estado", currency.status);
                        values.put("Simbolo", currency.symbol);
                        values.put("Conversion", currency.conversion);
                        values.put("Decimales", currency.decimals);
                        values.put("Derecha", currency.right);
                        values.put("CurrencyCode", currency.iso);

                        currencies.insert("tm_Divisas", values);
                        index++;

                        // Each currency flagged isDefault overwrites CLNT/DIVISA. If several are
                        // flagged the last one in the array wins, and if none is flagged the
                        // earlier setting stays.
                        if (currency.isDefault)
                            fpConfigData.setConfig("CLNT", "DIVISA", currency.currencyCode);

                        currencies.refreshCursor();
                        currencies.closeDataConnection();
                        currencies.destroy();
                        currencies = null;
                        importRegionData(region, RegionDataKind.Currencies, index, completionCallback);
                    } else {
                        importRegionData(region, RegionDataKind.ReceiptKinds, 0, completionCallback);
                    }
                }
                break;
            // Receipt kinds are cleared and refilled in one call, like taxes, and TTIK
            // translations are cleared with them. This is the last part, so it ends the chain.
            case ReceiptKinds: {
                    // Eliminamos todos los tipos de ticket.
                    fpGenericDataSource kinds = DataSourceFactory.createDataSource(null, "main");
                    kinds.activateDataConnection(useMainConnection);
                    kinds.delete("tm_TiposTicket", "", null);
                    kinds.closeDataConnection();
                    kinds.destroy();
                    kinds = null;

                    kinds = new fpGenericDataSource(null);
                    kinds.setConnectionId("main");
                    kinds.setQuery("SELECT * from tm_TiposTicket");
                    kinds.activateDataConnection(useMainConnection);

                    cTranslations.clearTranslationsForClassCode("TTIK", null);

                    if (region.ticketKinds != null) {
                        for (cRegion.cRegionTicketKind kind : region.ticketKinds) {
                            ContentValues values = new ContentValues();
                            values.put("Codigo", kind.ticketKindCode);
                            values.put("Nombre", kind.tName);
                            values.put("Estado", kind.status);
                            values.put("Serie", kind.series);
                            values.put("SerieAbono", kind.amendSeries);
                            // TextoTicket holds the text for the current UI language, and the
                            // texts for all languages are also stored as TTIK translations below.
                            values.put("TextoTicket", kind.getTextByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE())));
                            values.put("Obligacliente", kind.forceClient);
                            values.put("PermiteCliente", kind.allowClient);
                            values.put("AfectaImporte", kind.affectAmount);
                            values.put("ObligaImporte", kind.forceAmount);
                            values.put("AfectaMinimo", kind.affectMinimum);
                            values.put("MinimoImporte", kind.amountMinimum);

                            kinds.insert("tm_TiposTicket", values);

                            if (kind.text != null) {
                                for (cRegion.cRegionTicketKindText kindText : kind.text) {
                                    cTranslations.SetTranslationForClassCode("TTIK", kind.ticketKindCode,psCommon.INSTANCE.getLanguageForIso(kindText.key),kindText.value);
                                }
                            }
                        }
                    }

                    kinds.refreshCursor();
                    kinds.closeDataConnection();
                    kinds.destroy();
                    kinds = null;

                    // Runs only after all four parts are written, so the ticket-kind, sequence and
                    // currency setup in applyRegionConfig comes after the tables were rewritten.
                    applyRegionConfig(region);

                    // A null callback is allowed. This is the only completion call in the chain,
                    // and it always passes true.
                    if (completionCallback != null)
                        completionCallback.completed(true);
                }
                break;
        }
    }

    /**
     * Alias of applyRegionConfig.
     */
    public static void applyRegion(cRegion region) {
        applyRegionConfig(region);
    }

    /**
     * Makes the region the active one. It writes its code, id and ISO to CLNT config, selects it
     * in region data, and sets the ticket and printer language. It then reinitialises sequences,
     * devices, ticket kinds, decimal formats and currency, and clears the template cache. Region
     * 18 also gets four CAJA tax keys.
     */
    public static void applyRegionConfig(cRegion region) {
        // Each key is FSC_TAX_ followed by the number formatted with the two-digit 00 pattern. For
        // example, 1 becomes FSC_TAX_01 with value 1, up to FSC_TAX_04 with value 4.
        if (pBasics.isEquals(region.code, "18")) {
            DecimalFormat df = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            StringBuilder builder = new StringBuilder();

            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 1L, builder.append("FSC_TAX_")).toString(), "1");

            // A fresh builder is needed for each key, because reusing the old one would append to
            // the previous key text.
            builder = new StringBuilder();
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 2L, builder.append("FSC_TAX_")).toString(), "2");

            builder = new StringBuilder();
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 3L, builder.append("FSC_TAX_")).toString(), "3");

            builder = new StringBuilder();
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 4L, builder.append("FSC_TAX_")).toString(), "4");
        }

        fpConfigData.setConfig("CLNT", "REGION", region.code);
        fpConfigData.setConfig("CLNT", "REGION_ID", region.id);
        fpConfigData.setConfig("CLNT", "REGION_ISO", region.iso);

        cCommon.ReplicateRegionFromDBToProvider();
        fpRegionData.setSelectedRegion(region.code);
        int idioma;
        // The ticket language follows the region's own lang ISO when it is set, and otherwise the
        // app's current language from GetIdioma.
        if (pBasics.isNotNullAndEmpty(region.lang))
            idioma = psCommon.INSTANCE.getLanguageForIso(region.lang);
        else
            idioma = cCommon.GetIdioma();
        String cccc = fpConfigData.getConfig("CAJA", "ALLOWTWOPRINTERS");

        // ALLOWTWOPRINTERS is written only when it has no value yet, so an existing setting
        // survives a region change. The region flag AUTOENABLE2PRT then picks S or N.
        if (!pBasics.isNotNullAndEmpty(cccc))
            if (fpRegionData.getConfigBoolean(region.code, "AUTOENABLE2PRT")) {
                fpConfigData.setConfig("CAJA", "ALLOWTWOPRINTERS", "S");
            } else {
                fpConfigData.setConfig("CAJA", "ALLOWTWOPRINTERS", "N");
            }
        fpConfigData.setConfig("CLNT", "TICKETLANG", String.valueOf(idioma));

        // Converting to a string and parsing it back returns the same int, so the printer language
        // id equals idioma.
        cMainObject.INSTANCE.setLanguageIdPrinter(Integer.parseInt(String.valueOf((idioma))));

        cCore.INSTANCE.setLanguageIdPrinter(cMainObject.INSTANCE.getLanguageIdPrinter());
        // The region language id comes from GetIdioma, not from the region's lang used for the
        // ticket above.
        cCore.INSTANCE.setLanguageIdRegion(cCommon.GetIdioma());

        cSequence.initializeRegion();
        fpDevicesData.loadDevices();
        cPersistTiposTicket.Initialize(region.code);

        cCommon.InitializeDecimalFormatsWithRegion();
        cSequence.initializeCurrency();
        TemplateManager.ClearTemplateCache();
    }

    public static Context getSaveContext(aRegions instance) {
        return instance.context;
    }

    /**
     * Downloads and imports the given region. On success it posts closeActions.onClose to the main
     * looper; on failure it calls nothing. Code 18 first asks a question, and declining stops
     * there. The return value is always false.
     */
    public static Boolean saveSelection(final String code, final Context context, final OnCloseActions closeActions) {
        if (pBasics.isEquals(code, "18")) { // Belgica
            fpGatewayMessage msg = new fpGatewayMessage(context);
            msg.setKind(pEnum.MessageKind.Question);
            msg.setMessage(cCommon.getLanguageString("WARNING_BELGIUM_REGION"));
            msg.setExtendedInfo("");
            msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean value) {
                    if (value) {
                        downloadRegion(code, context, new CompletionCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (success) {
                                    // Posting defers onClose to a later main-loop turn, after the
                                    // listener that reported completion has returned.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (closeActions != null)
                                            closeActions.onClose();
                                    });
                                }
                            }
                        });
                    }
                }
            });
            msg.RunNoModal();
        } else {
            downloadRegion(code, context, new CompletionCallback() {
                @Override
                public void completed(boolean success) {
                    if (success) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (closeActions != null)
                                closeActions.onClose();
                        });
                    }
                }
            });
        }
        return false;
    }

    /**
     * Looks up the Grv_ grid editor in the main data view, gives it the button list and reselects
     * the configured region. createFields must have added Grv_ first, or the lookup fails.
     */
    public final void refreshGrid() {
        eGV = (fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        eGV.setButtons(botones);
        selectCurrentRegion();
    }


    public final void buildButtons(cRegion[] dataRegions) {
        // The default * pins no region at the front unless some region's code equals *.
        String init_REGION = "*";

        String country_code = Locale.getDefault().getCountry();

        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_market:
                if (psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia)
                    init_REGION = "38";
                break;
            case posd_cli_market:
            case posd_market:
                init_REGION = "23";
                break;
            case selvorix_sabadell:
            case unicopos_batch:
            case unicopos_makro:
                init_REGION = "1";
                break;
            case trezam_market:
            case maestro_market:
                init_REGION = "4";
                break;
            case posibly:
            case veripos:
                init_REGION = "1";
        }

        // El código de país no cambia la región inicial.
        if (pBasics.isEquals("US", country_code)) {
        } else if (pBasics.isEquals("GB", country_code)) {
        } else if (pBasics.isEquals("NZ", country_code)) {
        } else if (pBasics.isEquals("AU", country_code)) {
        } else if (pBasics.isEquals("ES", country_code)) {
        } else if (pBasics.isEquals("FR", country_code)) {
        } else if (pBasics.isEquals("NL", country_code)) {
        } else if (pBasics.isEquals("IR", country_code)) {
        } else if (pBasics.isEquals("MX", country_code)) {
        } else if (pBasics.isEquals("SG", country_code)) {
        } else if (pBasics.isEquals("NO", country_code)) {
        } else if (pBasics.isEquals("IL", country_code)) {
        } else if (pBasics.isEquals("CH", country_code)) {
        } else if (pBasics.isEquals("JP", country_code)) {
        } else if (pBasics.isEquals("PE", country_code)) {
        } else if (pBasics.isEquals("DE", country_code)) {
        } else if (pBasics.isEquals("MA", country_code)) {
        }


        // Cleared before refilling, so a repeated fetch such as one after a retry does not
        // duplicate buttons.
        botones.clear();

        if (dataRegions != null) {
            for (cRegion dataRegion : dataRegions) {
                // The initial region is skipped here and inserted at position 0 after sorting.
                if (pBasics.isEquals(init_REGION, dataRegion.code))
                    continue;
                // Three kinds keep only regions with ISO ES, one kind keeps ES and FR, and every
                // other kind keeps all regions.
                switch (psCommon.currentPragma.pragmaKind) {
                    case selvorix_sabadell:
                    case unicopos_makro:
                    case unicopos_batch:
                        if (pBasics.isEquals("ES", dataRegion.iso)) {
                            pButtonSimple regionButton = new pButtonSimple();
                            regionButton.Codigo = dataRegion.code;
                            regionButton.Nombre = dataRegion.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                            regionButton.Imagen = null;
                            regionButton.ImageUrl = dataRegion.thumbnail;
                            regionButton.InfoExtra = dataRegion.id;
                            // When a region is already configured and CHANGE_REGION is off in the
                            // region config, the button is shown disabled.
                            if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION"))) {
                                if (!psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION"))
                                    regionButton.Enabled = false;
                            }
                            botones.add(regionButton);
                        }
                        break;
                    case selvorix_ecr_market:
                        if (pBasics.isEquals("ES", dataRegion.iso) || pBasics.isEquals("FR", dataRegion.iso)) {
                            pButtonSimple regionButton = new pButtonSimple();
                            regionButton.Codigo = dataRegion.code;
                            regionButton.Nombre = dataRegion.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                            regionButton.Imagen = null;
                            regionButton.ImageUrl = dataRegion.thumbnail;
                            regionButton.InfoExtra = dataRegion.id;
                            if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION"))) {
                                if (!psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION"))
                                    regionButton.Enabled = false;
                            }
                            botones.add(regionButton);
                        }
                        break;
                    default:
                        pButtonSimple regionButton = new pButtonSimple();
                        regionButton.Codigo = dataRegion.code;
                        regionButton.Nombre = dataRegion.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                        regionButton.Imagen = null;
                        regionButton.ImageUrl = dataRegion.thumbnail;
                        regionButton.InfoExtra = dataRegion.id;
                        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION"))) {
                            if (!psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION"))
                                regionButton.Enabled = false;
                        }
                        botones.add(regionButton);
                        break;
                }
            }
            // primero is the first button in source order after the skip, and the comparator keeps
            // it ahead of the name-sorted rest. For example, regions 23 (initial), C, B and A end
            // as 23, C, A, B.
            final pButtonSimple primero = botones.isEmpty() ? null : botones.get(0);
            Collections.sort(botones, new Comparator<pButtonSimple>() {
                @Override
                public int compare(pButtonSimple o1, pButtonSimple o2) {
                    if (o1 == o2)
                        return 0;
                    if (o1 == primero)
                        return -1;
                    else if (o2 == primero)
                        return 1;
                    else
                        return o1.Nombre.compareTo(o2.Nombre);
                }
            });
            // Runs after sorting so the initial region ends at index 0. If it is missing from the
            // list nothing is added, and if the code appears several times the last one ends
            // first.
            for (cRegion dataRegion : dataRegions) {
                if (pBasics.isEquals(init_REGION, dataRegion.code)) {
                    pButtonSimple regionButton = new pButtonSimple();
                    regionButton.Codigo = dataRegion.code;
                    regionButton.Nombre = dataRegion.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                    regionButton.Imagen = null;
                    regionButton.ImageUrl = dataRegion.thumbnail;
                    regionButton.InfoExtra = dataRegion.id;
                    if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION"))) {
                        if (!psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION"))
                            regionButton.Enabled = false;
                    }
                    botones.add(0, regionButton);
                }
            }
        }

        // Runs even when dataRegions is null, and the grid then shows an empty list.
        refreshGrid();
    }

    // METODOS POR HEREDACIÓN

    @Override
    public void createToolBar() {

    }

    /**
     * The base-class hooks for the filter bar, footer, data connection and actions stay empty, and
     * the page content comes from createFields.
     */
    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createActions() {
    }


    // MAPPEO DE LA VISTA DATA

    public void createFields() {
        // Used as both separator margins on landscape cash registers.
        Integer lMarginNarrow = 5;
        // Landscape cash registers get a different info text in the same label position.
        if (pBasics.isLandscapeCashRegister())
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.ECR_INFOREGIONES), null, true, "", 0);
        else
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOREGIONES), null, true, "", 0);

        // refreshGrid finds this editor by the name Grv_, so the name must stay in step with that
        // lookup.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        fpEditor editor = this.getDataViewById("main").EditorCollectionFindByName("Grv_");
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editor.setGridViewKind(pEnum.GridViewKind.WebImagesWithText);
        editor.setGridItemsType("Button");
        editor.setGridCellsCanDecreaseSize(true);
        editor.setGridCellsCanIncreaseSize(true);


        // isPlus12Inch selects 8 columns and anything else gets 5, while screens that are not
        // isPlus8Inch wrap names over two text lines.
        if (pBasics.isPlus12Inch()) {
            editor.setGridCols(8);
        } else {
            editor.setGridCols(5);
        }

        if (!pBasics.isPlus8Inch())
            editor.setGridElementTextLines(2);

        // Landscape cash registers get separators of 5 with the narrow margins, and other layouts
        // get 3 columns for the low setting.
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(editor, 5, lMarginNarrow, lMarginNarrow);
        } else
            editor.setGridColsLow(3);

        editor.setGridRows(4);
        editor.setGridAutoEdit(false);

        // Called last, after Grv_ exists, because the fetch result calls buildButtons and
        // refreshGrid.
        createRegions();
    }

    /**
     * Shows a progress dialog and fetches the region list. Bundled builds load subscriptions first
     * through SubscriptionRegionsCallback, and other builds call the region service directly with
     * the same success and retry handling as RegionsFetchCallback. The retry dialogs call it
     * again.
     */
    public void createRegions() {
        ProgressDialog progress = com.selvorix.components.messages.ProgressDialogIndeterminate.newInstance(getContext(), psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);

        if (psCommon.currentPragma.isBundled) {
            cBundlesWrapper.getCurrentSubscriptions(cLicenseManager.getLicense(), false, new SubscriptionRegionsCallback(this, progress));
        } else {
            cRestfulGetRegions theservice = new cRestfulGetRegions();

            theservice.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String theStep) {

                }

                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
                    switch (result) {
                        case Successful:
                            progress.dismiss();
                            // data must be a cRegion array for this cast, and buildButtons also
                            // refreshes the grid.
                            buildButtons((cRegion[]) data);

                            break;
                        case Error:
                            progress.dismiss();
                            fpGatewayMessage msg = new fpGatewayMessage(getErrorContext(aRegions.this));
                            msg.setKind(pEnum.MessageKind.Error);
                            msg.setMessage(cCommon.getLanguageString(R.string.Error_reading_regions_from_cloud));
                            msg.setExtendedInfo("");
                            msg.setTextYes("Reintentar");
                            msg.setTextNo("Cancelar");
                            msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, Boolean value) {
                                    if (value) {
                                        createRegions();
                                    } else {
                                        // Cancel kills the app's own process.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }
                            });
                            msg.RunNoModal();
                            break;
                    }
                }
            });
            theservice.run();
        }
    }


    public void viewInitialized() {
    }


    // CONTROL DE CIERRE

    @Override
    public Boolean canClose() {

        // Decides whether the page may close now. With no selection it shows an alert and returns
        // false. With no earlier region it saves and returns false, leaving closeActions to close
        // the page after the import. The same region as before returns true, and a different one
        // asks first and returns false.
        int sel;
        if (eGV != null)
            sel = eGV.getSelectedElement();
        else
            sel = -1;

        if (sel >= 0) {
            if (eGV != null) {
                final String nuevoCodigo = eGV.getButtons().get(sel).Codigo;
                // InfoExtra holds the region id that buildButtons set, and this value, not Codigo,
                // is what saveSelection passes to the download.
                final String nuevaRegionCodigo = (String) eGV.getButtons().get(sel).InfoExtra;
                // An empty ValorAnterior means no configured region matched a button, so no
                // confirmation is needed.
                if (pBasics.isEquals(this.ValorAnterior, "")) {
                    saveSelection(nuevaRegionCodigo, context, closeActions);
                    return false;
                } else {
                    if (!pBasics.isEquals(this.ValorAnterior, eGV.getButtons().get(sel).Codigo)) {
                        fpGatewayMessage msg = new fpGatewayMessage(context);
                        msg.setKind(pEnum.MessageKind.Question);
                        msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_Region_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_impuestos__formas_de_pago_y_divisas_));
                        msg.setExtendedInfo("");
                        msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                            public void onResult(Object sender, Boolean result) {
                                if (result) {
                                    // Confirming takes the same save path as a first selection,
                                    // while declining closes through closeActions with the stored
                                    // region left unchanged.
                                    saveSelection(nuevaRegionCodigo, getSaveContext(aRegions.this), closeActions);
                                } else {
                                    if (closeActions != null) {
                                        closeActions.onClose();
                                    }
                                }
                            }
                        });
                        msg.RunNoModal();
                        return false;
                    } else
                        return true;
                }
            }
        }
        // Reached when nothing is selected or the grid was never built.
        fpGatewayMessage msg = new fpGatewayMessage(context);
        MessageDialogs.showAlert(msg, pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_Region, "");
        return false;
    }

    /**
     * Runs the base close first, then removes the page's views and drops the container. A second
     * call finds it null and skips that step.
     */
    public void close() {
        super.close();

        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * Declaration order matches the import chain in importRegionData, where each part hands over
     * to the next.
     */
    public static enum RegionDataKind {Taxes, PaymentMethods, Currencies, ReceiptKinds;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static RegionDataKind[] allKinds() {
            return new RegionDataKind[]{Taxes, PaymentMethods, Currencies, ReceiptKinds};
        }
    }

    /**
     * RegionDownloadCallback passes false when the region request fails, and the other completion
     * paths here pass true.
     */
    public interface CompletionCallback {
        void completed(boolean success);
    }

    /**
     * Creates the assistant page inside container and keeps its body layout as viewRoot. The title
     * resource is turned into text for the card caption.
     */
    public void instantiatePage(LinearLayout container, int title) {
        pageContainer = createPage(container, title);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(title)); // así pone el título!
    }

    /**
     * Should be set before the user closes the page, because saves and declined changes only close
     * it through this hook.
     */
    public void setOnCloseActions(OnCloseActions onCloseActions) {
        closeActions = onCloseActions;
    }

    public interface OnCloseActions {
        void onClose();
    }
}
