/*
 * Stores and reloads stock documents (a header with lines, taxes and footer discounts), keyed by
 * class code and document number, and keeps stock movements and per-article stock totals in step
 * with them. Static fields hold the shared state: connectionId picks the "main" or "training"
 * source for document data, and long-lived lookup sources are opened by createDatabaseConnections
 * and closed by closeDatabaseConnections. Saving goes borrarLineas, then saveDocument, then
 * acumularLineas. Each of those movement steps reloads the stored document through
 * getDocumentByCode and sends its filtered lines to registrarMovimiento, which writes or deletes a
 * movement row and then rebuilds the article's stock through recalcularStock. Price, supplier,
 * customer and product lookups, and printing through a template engine, build on the same sources,
 * and getProductPrice needs gds_Tarifas opened first.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.DoubleAdder;
import com.selvorix.pos.assist.ConnectionIdBuilder;
import com.selvorix.pos.assist.CursorDoubleReader;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.base.components.forms.PrinterTemplateUtils;
import com.selvorix.pos.commons.structs.DocumentData;

import app.db.CursorEndChecker;
import app.db.QueryRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * All members are static, so every caller shares the same connection id and the same open data
 * sources declared below.
 */
public class cDocument {

    /**
     * Source id for reading and writing document, movement and stock rows; assigned only by
     * createDatabaseConnections and setConnectionId, always from the literals "main" or
     * "training".
     */
    public static String connectionId = "";

    /**
     * Lookup sources for price levels, discounts, taxes and payment methods;
     * createDatabaseConnections always opens them on "main", whatever connectionId holds, and they
     * stay null until then.
     */
    public static fpGenericDataSource gds_Tarifas = null;
    public static fpGenericDataSource gds_Descuentos = null;
    public static fpGenericDataSource gds_Impuestos = null;
    public static fpGenericDataSource gds_FormasDePago = null;
    /**
     * Exists only while one of the Accion methods runs; each of them creates it, and ends by
     * destroying it and setting it back to null.
     */
    public static fpGenericDataSource gds_MovimientosTemp = null;

    /**
     * Sources for the latest dated line per article in each of three classes, opened on
     * connectionId by initLastDocumentSources; GetLastDocumentoDate replaces their query with an
     * article-filtered one on each call.
     */
    public static fpGenericDataSource gds_UltimasPC = null;
    public static fpGenericDataSource gds_UltimasAC = null;
    public static fpGenericDataSource gds_UltimasIN = null;

    /**
     * Saves a document for one of the four handled class codes. The order matters: borrarLineas
     * reads the stored version and removes its movements before saveDocument overwrites the rows,
     * and acumularLineas then reads the freshly stored lines and records their movements. Running
     * the save first would make the removal step see the new lines. Any other class code only
     * opens and closes the temporary source.
     */
    public static void AccionGuardar(String codigoClase, sdDocument document) {
        gds_MovimientosTemp = new fpGenericDataSource(null);
        gds_MovimientosTemp.setConnectionId(connectionId);
        gds_MovimientosTemp.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + codigoClase
                + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(document.GetCabecera().getNumDocumento()));
        gds_MovimientosTemp.activateDataConnection(false);


        // All four cases run the same three steps.
        switch (codigoClase) {
            case "AC":
                if (true) {
                    borrarLineas(codigoClase, document,false);
                    saveDocument(document);
                    acumularLineas(codigoClase, document);
                }
                break;
            case "IN":
                if (true) {
                    borrarLineas(codigoClase, document,false);
                    saveDocument(document);
                    acumularLineas(codigoClase, document);
                }
                break;
            case "PC":
                if (true) {
                    borrarLineas(codigoClase, document,false);
                    saveDocument(document);
                    acumularLineas(codigoClase, document);
                }
                break;
            case "PP":
                if (true) {
                    borrarLineas(codigoClase, document,false);
                    saveDocument(document);
                    acumularLineas(codigoClase, document);
                }
                break;
        }

        // Tear-down runs for every class code, handled or not, so the shared field is null again
        // once the action returns.
        gds_MovimientosTemp.refreshCursor();
        gds_MovimientosTemp.closeDataConnection();
        gds_MovimientosTemp.destroy();
        gds_MovimientosTemp = null;
    }
    /**
     * Discards a document. It returns at once on a null document. For the four handled codes it
     * removes the stored version's movements and deletes its rows, but only when titlesOnly is
     * true. Otherwise nothing is written, and only the temporary source is opened and closed.
     */
    public static void AccionDescartar(String codigoClase, sdDocument document, boolean titlesOnly) {
        if (document==null) return;

        gds_MovimientosTemp = new fpGenericDataSource(null);
        gds_MovimientosTemp.setConnectionId(connectionId);
        gds_MovimientosTemp.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + codigoClase
                + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(document.GetCabecera().getNumDocumento()));
        gds_MovimientosTemp.activateDataConnection(false);


        switch (codigoClase) {
            case "AC":
                if (titlesOnly) {
                    borrarLineas(codigoClase, document,true);
                    deleteDocument(document);
                }
                break;
            case "IN":
                if (titlesOnly) {
                    borrarLineas(codigoClase, document,true);
                    deleteDocument(document);
                }
                break;
            case "PC":
                if (titlesOnly) {
                    borrarLineas(codigoClase, document,true);
                    deleteDocument(document);
                }
                break;
            case "PP":
                if (titlesOnly) {
                    borrarLineas(codigoClase, document,true);
                    deleteDocument(document);
                }
                break;

        }

        gds_MovimientosTemp.refreshCursor();
        gds_MovimientosTemp.closeDataConnection();
        gds_MovimientosTemp.destroy();
        gds_MovimientosTemp = null;
    }


    /**
     * Removes the movements of the stored version of the document for any class code, while
     * leaving the document rows themselves in the tables.
     */
    public static void AccionBorrar(String codigoClase, sdDocument document) {
        gds_MovimientosTemp = new fpGenericDataSource(null);
        gds_MovimientosTemp.setConnectionId(connectionId);
        gds_MovimientosTemp.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + codigoClase
                + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(document.GetCabecera().getNumDocumento()));
        gds_MovimientosTemp.activateDataConnection(false);

        borrarLineas(codigoClase, document, true);

        gds_MovimientosTemp.refreshCursor();
        gds_MovimientosTemp.closeDataConnection();
        gds_MovimientosTemp.destroy();
        gds_MovimientosTemp = null;
    }

    /**
     * Records movements for the stored version of the document, not for the in-memory copy. It
     * reloads the document by its header class and number. For each stored line that passes the
     * state and class checks, it registers an "Acumula" movement. That movement takes the number
     * and creation date from the in-memory header and the article and units from the stored line.
     * Nothing happens when no document is stored under that key.
     */
    public static void acumularLineas(String codigoClase, sdDocument document) {
        sdDocument documentBD;

        documentBD = getDocumentByCode(document.GetCabecera().getClase(),document.GetCabecera().getNumDocumento());

        if (documentBD != null) {
            for (sdDocumentLine documentLine : documentBD.GetLineasDocumento()) {
                // Each registrarMovimiento call also triggers recalcularStock for the line's
                // article, so a document with five matching lines runs five stock rebuilds.
                if (pBasics.isEquals(documentLine.getEstado(), "")) {
                    switch(documentBD.GetCabecera().getClase()) {
                        case "":
                            registrarMovimiento("", document.GetCabecera().getNumDocumento(), pBasics.getDateFromField(document.GetCabecera().getFechaCreacion()), documentLine.getCodigoArticulo(), documentLine.getUnidades(), "Acumula");
                            break;

                    }
                }
            }
        }
    }

    /**
     * Mirror of acumularLineas: the "Borra" movements delete every movement row that matches the
     * class, document number and article of each stored line that passes the checks. The forzar
     * argument is not read here, so callers passing true or false get the same behaviour.
     */
    public static void borrarLineas(String codigoClase, sdDocument document, boolean forzar) {
        sdDocument documentBD;

        documentBD = getDocumentByCode(document.GetCabecera().getClase(),document.GetCabecera().getNumDocumento());

        if (documentBD != null) {
            for (sdDocumentLine documentLine : documentBD.GetLineasDocumento()) {
                if (pBasics.isEquals(documentLine.getEstado(), "")) {
                    switch (documentBD.GetCabecera().getClase()) {
                        case "":
                            registrarMovimiento("", document.GetCabecera().getNumDocumento(), pBasics.getDateFromField(document.GetCabecera().getFechaCreacion()), documentLine.getCodigoArticulo(), documentLine.getUnidades(), "Borra");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Copies article, tax, state, creation data, image, prices, percentages, price level and total
     * from one line to another, with the setter calls bracketed by Freeze and UnFreeze on the
     * destination. The line number and units are not among the copied fields, so the destination
     * keeps its own.
     */
    public static void DuplicateLinea(sdDocumentLine lineaOrigen, sdDocumentLine lineaDestino) {
        lineaDestino.Freeze();
        lineaDestino.setCodigoArticulo(lineaOrigen.getCodigoArticulo());
        lineaDestino.setCodigoImpuesto(lineaOrigen.getCodigoImpuesto());
        lineaDestino.setEstado(lineaOrigen.getEstado());
        lineaDestino.setFechaCreacion(lineaOrigen.getFechaCreacion());
        lineaDestino.setImagenArticulo(lineaOrigen.getImagenArticulo());
        lineaDestino.setImporteArticulo(lineaOrigen.getImporteArticulo());
        lineaDestino.setNombreArticulo(lineaOrigen.getNombreArticulo());
        lineaDestino.setPorcentajeDescuento(lineaOrigen.getPorcentajeDescuento());
        lineaDestino.setPorcentajeIva(lineaOrigen.getPorcentajeIva());
        lineaDestino.setPorcentajeRecargo(lineaOrigen.getPorcentajeRecargo());
        lineaDestino.setTarifa(lineaOrigen.getTarifa());
        lineaDestino.setUsuarioCreacion(lineaOrigen.getUsuarioCreacion());
        lineaDestino.setImporteTotal(lineaOrigen.getImporteTotal());
        lineaDestino.UnFreeze();
    }

    /**
     * Applies the price level identified by the code argument to the document. An unknown code or
     * a null document changes nothing. With no lines, the header always takes the level. With
     * lines, the header changes only when its level differs, and the user is then asked, without a
     * modal dialog, whether to reprice the lines. The answer arrives in a callback, so the method
     * can return before any line is repriced, and callers must not expect updated lines on return.
     */
    public static void changeDocumentPriceLevel(sdDocument documento, String strOldTarifaId) {
        ContentValues infoTarifa;

        if (documento != null) {
            infoTarifa = cTicket.GetTarifaByCodigo(strOldTarifaId);
            if (infoTarifa != null) {
                if (documento.GetLineasDocumento().size() == 0) {
                    documento.GetCabecera().Freeze();
                    documento.GetCabecera().setTarifa(infoTarifa.getAsString("Codigo"));
                    documento.GetCabecera().setTarifa_Nombre(infoTarifa.getAsString("Nombre"));
                    documento.GetCabecera().UnFreeze();
                }
                else {
                    if (!pBasics.isEquals(documento.GetCabecera().getTarifa(), infoTarifa.getAsString("Codigo"))) {
                        documento.GetCabecera().Freeze();
                        documento.GetCabecera().setTarifa(infoTarifa.getAsString("Codigo"));
                        documento.GetCabecera().setTarifa_Nombre(infoTarifa.getAsString("Nombre"));
                        documento.GetCabecera().UnFreeze();

                        if (documento.GetLineasDocumento().size() > 0) {
                            pQuestion.RunNoModal((cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario")),
                                    (cCore.INSTANCE.getMasterLanguageString("¿Desea actualizar el precio de las líneas con la nueva tarifa?")), cCore.INSTANCE.getContext(), (pIDialog, o) -> {
                                        if (o == pQuestion.DialogResult.OK) {
                                            for (sdDocumentLine documentLine : documento.GetLineasDocumento()) {
                                                // Lines whose own price level is null or empty keep
                                                // their current price.
                                                if (pBasics.isNotNullAndEmpty(documentLine.getTarifa())) {
                                                    documento.Freeze();
                                                    documentLine.Freeze();
                                                    documentLine.setTarifa(infoTarifa.getAsString("Codigo"));
                                                    // Only the line's price level and unit price are set
                                                    // here. The price comes from getProductPrice, using
                                                    // the new level and the document's class.
                                                    documentLine.setImporteArticulo(getProductPrice(infoTarifa.getAsString("Codigo"), documentLine.getCodigoArticulo(), documento.GetCabecera().getClase()));
                                                    documentLine.UnFreeze();
                                                    documento.UnFreeze();
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every footer discount by always deleting the current first entry, keyed by its Linea
     * value. The loop ends only when each DeleteDtoDocumento call shrinks the list.
     */
    public static void removeFooterDiscount(sdDocument documento) {
        if (documento != null) {
            documento.Freeze();
            while (documento.GetDtosDocumento().size()>0) {
                documento.DeleteDtoDocumento(documento.GetDtosDocumento().get(0).getLinea());
            }
            documento.UnFreeze();
        }
    }

    /**
     * Replaces the footer discounts with the single discount found for strDescuentoId. An unknown
     * code adds nothing. A null percentage or amount in the discount row is stored as 0.0.
     */
    public static void changeFooterDiscount(sdDocument documento, String strDescuentoId) {
        ContentValues infoDescuento;
        sdDocumentDiscount descuentoDocumento;

        if (documento != null) {
            if (documento.GetDtosDocumento().size() > 0) {
                for (int i = 0;i<documento.GetDtosDocumento().size();i++) {
                    documento.DeleteDtoDocumento(i);
                }
            }
            infoDescuento = cTicket.GetDescuentoByCodigo(strDescuentoId);
            if (infoDescuento != null) {
                descuentoDocumento = documento.AddDtoDocumento();

                documento.Freeze();
                // The Linea value is the list size read after AddDtoDocumento returns, plus one.
                descuentoDocumento.setLinea(documento.GetDtosDocumento().size() + 1);
                descuentoDocumento.setDescuento(strDescuentoId);
                descuentoDocumento.setDescuento_Nombre(infoDescuento.getAsString("Nombre"));
                descuentoDocumento.setTipo(infoDescuento.getAsString("Tipo"));
                if (infoDescuento.getAsDouble("Porcentaje")==null)
                    descuentoDocumento.setDescuento_Percent(0.0);
                else
                    descuentoDocumento.setDescuento_Percent(infoDescuento.getAsDouble("Porcentaje"));
                if (infoDescuento.getAsDouble("Importe")==null)
                    descuentoDocumento.setDescuento_Importe(0.0);
                else
                    descuentoDocumento.setDescuento_Importe(infoDescuento.getAsDouble("Importe"));

                documento.UnFreeze();
            }
        }
    }

    /**
     * Makes a supplier the document's analytic party. It copies the supplier's code and name into
     * the header, applies the supplier's price level, and applies its default discount when one is
     * set, all inside one Freeze and UnFreeze of the header. An unknown supplier leaves the
     * document untouched.
     */
    public static void Cambiar_Analitica(sdDocument documento, String strProvedor) {
        ContentValues infoProveedor;

        infoProveedor = getSupplierByCode(strProvedor);

        if (infoProveedor!=null) {
            documento.GetCabecera().Freeze();
            documento.GetCabecera().setAnalitica(infoProveedor.getAsString("Codigo"));
            documento.GetCabecera().setAnalitica_Nombre(infoProveedor.getAsString("Nombre"));
            changeDocumentPriceLevel(documento, infoProveedor.getAsString("Tarifa"));
            if (pBasics.isNotNullAndEmpty(infoProveedor.getAsString("Descuento"))) {
                changeFooterDiscount(documento, infoProveedor.getAsString("Descuento"));
            }
            documento.GetCabecera().UnFreeze();
        }
    }

    /**
     * Opens the four lookup sources on "main". It then picks connectionId from cCore's training
     * flag, and only after that opens the last-document sources. Those sources read connectionId,
     * so swapping the two steps would open them on the previous id.
     */
    public static void createDatabaseConnections() {
        gds_Tarifas = new fpGenericDataSource(null);
        gds_Tarifas.setConnectionId("main");
        gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");
        gds_Tarifas.activateDataConnection(false);

        gds_Descuentos = new fpGenericDataSource(null);
        gds_Descuentos.setConnectionId("main");
        gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
        gds_Descuentos.activateDataConnection(false);

        gds_Impuestos = new fpGenericDataSource(null);
        gds_Impuestos.setConnectionId("main");
        gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        gds_Impuestos.activateDataConnection(false);

        gds_FormasDePago = new fpGenericDataSource(null);
        gds_FormasDePago.setConnectionId("main");
        gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_FormasDePago.activateDataConnection(false);

        if (!cCore.INSTANCE.getTrainingUsuario())
            connectionId = "main";
        else
            connectionId = "training";

        initLastDocumentSources();
    }

    /**
     * Re-reads all four lookup sources; none is null-checked, so createDatabaseConnections must
     * have run first.
     */
    public static void reloadDatabaseConnections() {
        gds_Tarifas.refreshCursor();
        gds_Descuentos.refreshCursor();
        gds_Impuestos.refreshCursor();
        gds_FormasDePago.refreshCursor();
    }

    /**
     * Refreshes only the discounts lookup, again assuming createDatabaseConnections has run.
     */
    public static void reloadDatabaseConnectionsMini() {
        gds_Descuentos.refreshCursor();
    }

    /**
     * Closes whichever lookup and last-document sources are open and nulls them, so calling it
     * twice is harmless. connectionId is left unchanged.
     */
    public static void closeDatabaseConnections() {
        if (gds_Impuestos != null) {
            gds_Impuestos.closeDataConnection();
            gds_Impuestos.destroy();
            gds_Impuestos = null;
        }
        if (gds_Descuentos != null) {
            gds_Descuentos.closeDataConnection();
            gds_Descuentos.destroy();
            gds_Descuentos = null;
        }
        if (gds_Tarifas != null) {
            gds_Tarifas.closeDataConnection();
            gds_Tarifas.destroy();
            gds_Tarifas = null;
        }

        if (gds_FormasDePago != null) {
            gds_FormasDePago.closeDataConnection();
            gds_FormasDePago.destroy();
            gds_FormasDePago = null;
        }

        closeLastDocumentSources();
    }

    /**
     * Deletes the header, lines, taxes and discounts stored for the document's class and number,
     * each through its own source on connectionId. The header is matched on Clase and Codigo, and
     * the other three tables on CodigoClase and CodigoDocumento. The class is passed through
     * pBasics.Normalize in every key.
     */
    public static void deleteDocument(sdDocument documento) {
        fpGenericDataSource gds_InsertDocuments;
        fpGenericDataSource gds_InsertLineas;
        fpGenericDataSource gds_InsertImpuestos;
        fpGenericDataSource gds_InsertDescuentos;

        gds_InsertDocuments = new fpGenericDataSource(null);
        gds_InsertDocuments.setConnectionId(connectionId);
        gds_InsertDocuments.activateDataConnection(false);

        gds_InsertDocuments.delete("td_CabecerasDocumento", "Clase = ? and Codigo = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

        gds_InsertLineas = new fpGenericDataSource(null);
        gds_InsertLineas.setConnectionId(connectionId);
        gds_InsertLineas.activateDataConnection(false);

        gds_InsertLineas.delete("td_LineasDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

        gds_InsertImpuestos = new fpGenericDataSource(null);
        gds_InsertImpuestos.setConnectionId(connectionId);
        gds_InsertImpuestos.activateDataConnection(false);

        gds_InsertImpuestos.delete("td_ImpuestosDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

        gds_InsertDescuentos = new fpGenericDataSource(null);
        gds_InsertDescuentos.setConnectionId(connectionId);
        gds_InsertDescuentos.activateDataConnection(false);

        gds_InsertDescuentos.delete("td_DescuentosDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

        gds_InsertDocuments.closeDataConnection();
        gds_InsertDocuments.destroy();

        gds_InsertLineas.closeDataConnection();
        gds_InsertLineas.destroy();

        gds_InsertImpuestos.closeDataConnection();
        gds_InsertImpuestos.destroy();

        gds_InsertDescuentos.closeDataConnection();
        gds_InsertDescuentos.destroy();
    }
    /**
     * Rewrites a document in full. It first deletes all four tables' rows for the key, then opens
     * read sources on the same key. It writes the header, then inserts the lines, taxes and
     * discounts, each group in its own transaction. It returns true when everything ran. On any
     * exception it shows an error message and returns false, and rows already deleted or inserted
     * stay as they are.
     */
    public static boolean saveDocument(sdDocument documento) {
        fpGenericDataSource gds_InsertDocuments;
        fpGenericDataSource gds_InsertLineas;
        fpGenericDataSource gds_InsertImpuestos;
        fpGenericDataSource gds_InsertDescuentos;
        fpGenericDataSource gds_recuperarDocumento;
        fpGenericDataSource gds_recuperarLineas;
        fpGenericDataSource gds_recuperarImpuestos;
        fpGenericDataSource gds_recuperarDescuentos;
        ContentValues fields;
        boolean newDocument;

        try {
            gds_InsertDocuments = new fpGenericDataSource(null);

            gds_InsertDocuments = new fpGenericDataSource(null);
            gds_InsertDocuments.setConnectionId(connectionId);
            gds_InsertDocuments.activateDataConnection(false);

            gds_InsertDocuments.delete("td_CabecerasDocumento", "Clase = ? and Codigo = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

            gds_InsertDocuments.closeDataConnection();
            gds_InsertDocuments.destroy();

            gds_InsertLineas = new fpGenericDataSource(null);
            gds_InsertLineas.setConnectionId(connectionId);
            gds_InsertLineas.activateDataConnection(false);

            gds_InsertLineas.delete("td_LineasDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

            gds_InsertLineas.closeDataConnection();
            gds_InsertLineas.destroy();

            gds_InsertImpuestos = new fpGenericDataSource(null);
            gds_InsertImpuestos.setConnectionId(connectionId);
            gds_InsertImpuestos.activateDataConnection(false);

            gds_InsertImpuestos.delete("td_ImpuestosDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

            gds_InsertImpuestos.closeDataConnection();
            gds_InsertImpuestos.destroy();

            gds_InsertDescuentos = new fpGenericDataSource(null);
            gds_InsertDescuentos.setConnectionId(connectionId);
            gds_InsertDescuentos.activateDataConnection(false);

            gds_InsertDescuentos.delete("td_DescuentosDocumento", "CodigoClase = ? and CodigoDocumento = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

            gds_InsertDescuentos.closeDataConnection();
            gds_InsertDescuentos.destroy();

            gds_recuperarDocumento = new fpGenericDataSource(null);
            gds_recuperarDocumento.setConnectionId(connectionId);
            gds_recuperarDocumento.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and Codigo = " + String.valueOf(documento.GetCabecera().getNumDocumento()));
            gds_recuperarDocumento.activateDataConnection(false);

            gds_recuperarLineas = new fpGenericDataSource(null);
            gds_recuperarLineas.setConnectionId(connectionId);
            gds_recuperarLineas.setQuery("SELECT * FROM td_LineasDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " + String.valueOf(documento.GetCabecera().getNumDocumento()));
            gds_recuperarLineas.activateDataConnection(false);

            gds_recuperarImpuestos = new fpGenericDataSource(null);
            gds_recuperarImpuestos.setConnectionId(connectionId);
            gds_recuperarImpuestos.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " +  String.valueOf(documento.GetCabecera().getNumDocumento()));
            gds_recuperarImpuestos.activateDataConnection(false);

            gds_recuperarDescuentos = new fpGenericDataSource(null);
            gds_recuperarDescuentos.setConnectionId(connectionId);
            gds_recuperarDescuentos.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " +  String.valueOf(documento.GetCabecera().getNumDocumento()));
            gds_recuperarDescuentos.activateDataConnection(false);

            // Because the header rows were just deleted, the read-back normally finds nothing, so
            // newDocument is true and the header is inserted. The modify branch runs only when a
            // header row is still read back.
            gds_recuperarDocumento.getCursor().moveToFirst();
            fields = pBasics.getRecord(gds_recuperarDocumento.getCursor().getCursor());
            newDocument = (fields == null);
            if (fields==null) {
                fields = new ContentValues();
            }
            fields.put("Clase", documento.GetCabecera().getClase());
            fields.put("Codigo", documento.GetCabecera().getNumDocumento());
            fields.put("CodigoFiscal", documento.GetCabecera().getNumfiscal());
            fields.put("FechaCreacion", documento.GetCabecera().getFechaCreacion());
            fields.put("UsuarioCreacion", documento.GetCabecera().getUsuarioCreacion());
            fields.put("Importe", documento.GetCabecera().getImporte());
            fields.put("Bruto", documento.GetCabecera().getImporte_Bruto());
            fields.put("Descuento", documento.GetCabecera().getImporte_Descuentos());
            fields.put("BaseImponible", documento.GetCabecera().getBaseImponible());
            fields.put("Impuestos", documento.GetCabecera().getImpuestos());
            fields.put("Tarifa", documento.GetCabecera().getTarifa());
            fields.put("Analitica", documento.GetCabecera().getAnalitica());
            fields.put("Estado", documento.GetCabecera().getEstado());

            if (newDocument)
                gds_recuperarDocumento.insert("td_CabecerasDocumento", fields);
            else
                gds_recuperarDocumento.modify("td_CabecerasDocumento", fields, "Clase = ? and Codigo = ?", new String[]{pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

            // Each line becomes one row carrying the header's class and number plus the line's own
            // fields; the line number comes from the line object, not from its position.
            gds_recuperarLineas.beginTransaction();
            for (sdDocumentLine lineaDocumento : documento.GetLineasDocumento()) {
                fields = new ContentValues();

                fields.put("CodigoClase", documento.GetCabecera().getClase());
                fields.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
                fields.put("Linea", lineaDocumento.getLinea());
                fields.put("FechaCreacion", lineaDocumento.getFechaCreacion());
                fields.put("UsuarioCreacion", lineaDocumento.getUsuarioCreacion());
                fields.put("Articulo", lineaDocumento.getCodigoArticulo());
                fields.put("Nombre", lineaDocumento.getNombreArticulo());
                fields.put("Unidades", lineaDocumento.getUnidades());
                fields.put("ImporteUnitario", lineaDocumento.getImporteArticulo());
                fields.put("ImporteTotal", lineaDocumento.getImporteTotal());
                fields.put("PorcentajeDescuento", lineaDocumento.getPorcentajeDescuento());
                fields.put("Impuesto", lineaDocumento.getCodigoImpuesto());
                fields.put("PorcentajeIVA", lineaDocumento.getPorcentajeIva());
                fields.put("PorcentajeRECARGO", lineaDocumento.getPorcentajeRecargo());
                fields.put("Tarifa", lineaDocumento.getTarifa());
                if (!pBasics.isEquals(documento.GetCabecera().getEstado(),""))
                    fields.put("Estado", lineaDocumento.getEstado());
                else
                    fields.put("Estado", "");

                gds_recuperarLineas.insert("td_LineasDocumento", fields);

            }
            gds_recuperarLineas.commitTransaction();

            gds_recuperarImpuestos.beginTransaction();
            for (sdDocumentTax impuestoDocumento : documento.GetImpuestosDocumento()) {
                fields = new ContentValues();

                fields.put("CodigoClase", documento.GetCabecera().getClase());
                fields.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
                // LineaImpuesto is the tax's zero-based position, found by indexOf; for example,
                // the third tax in the list is stored as 2, and getDocumentByCode later reads it
                // back into the tax's Linea.
                fields.put("LineaImpuesto", documento.GetImpuestosDocumento().indexOf(impuestoDocumento));
                fields.put("Impuesto", impuestoDocumento.getCodigo_Impuesto());
                fields.put("BaseCalculo", impuestoDocumento.getBase_Imponible());
                fields.put("ImporteCuota", impuestoDocumento.getCuota());
                fields.put("ImporteRecargo", impuestoDocumento.getRecargo());

                gds_recuperarImpuestos.insert("td_ImpuestosDocumento", fields);
            }
            gds_recuperarImpuestos.commitTransaction();

            gds_recuperarDescuentos.beginTransaction();
            for (sdDocumentDiscount descuentoDocumento : documento.GetDtosDocumento()) {
                fields = new ContentValues();

                fields.put("CodigoClase", documento.GetCabecera().getClase());
                fields.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
                // Same zero-based numbering for discounts: the first discount is stored with
                // LineaDescuento 0.
                fields.put("LineaDescuento", documento.GetDtosDocumento().indexOf(descuentoDocumento));
                fields.put("Descuento", descuentoDocumento.getDescuento());
                fields.put("Tipo", descuentoDocumento.getTipo());
                fields.put("Percent", descuentoDocumento.getDescuento_Percent());
                fields.put("Importe", descuentoDocumento.getDescuento_Importe());

                gds_recuperarDescuentos.insert("td_DescuentosDocumento", fields);
            }
            gds_recuperarDescuentos.commitTransaction();

            gds_recuperarDocumento.closeDataConnection();
            gds_recuperarDocumento.destroy();

            gds_recuperarLineas.closeDataConnection();
            gds_recuperarLineas.destroy();

            gds_recuperarImpuestos.closeDataConnection();
            gds_recuperarImpuestos.destroy();

            gds_recuperarDescuentos.closeDataConnection();
            gds_recuperarDescuentos.destroy();


            return true;
        }
        catch (Exception e) {
            // A NullPointerException gets fixed text because its own message can be null.
            if (e instanceof NullPointerException) {
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,"Null pointer exception",e.getStackTrace(),cCore.INSTANCE.getContext());
            }
            else
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace(),cCore.INSTANCE.getContext());
        }
        return false;
    }

    /**
     * Rebuilds a document from its stored header, lines, taxes and discounts. It returns null when
     * no header row exists, when the record cannot be read, or after showing an error message for
     * an exception. Lines come back in Linea order, taxes in LineaImpuesto order and discounts in
     * LineaDescuento order. All of them are built inside one Freeze and UnFreeze pair, and display
     * names are filled in just before the UnFreeze.
     */
    public static sdDocument getDocumentByCode(String codigoClase, Integer codigoDocumento) {
        fpGenericDataSource gds_DocumentLookup;
        fpGenericDataSource gds_LineasLookup;
        fpGenericDataSource gds_ImpuestosLookup;
        fpGenericDataSource gds_DescuentosLookup;
        ContentValues record;

        try
        {
            gds_DocumentLookup = new fpGenericDataSource(null);
            gds_DocumentLookup.setConnectionId(connectionId);
            gds_DocumentLookup.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(codigoClase) + "' and Codigo = " + String.valueOf(codigoDocumento));
            gds_DocumentLookup.activateDataConnection(false);

            // On "main" the line query joins tm_Articulos to bring the image and parent code with
            // each line. On any other connection, each line fetches its product through
            // getProductByCode instead, which reads "main", so in both cases those two fields come
            // from "main". The == test only matches the interned literal, and both assignments in
            // this class store that literal.
            if (connectionId=="main") {
                gds_LineasLookup = new fpGenericDataSource(null);
                gds_LineasLookup.setConnectionId(connectionId);
                gds_LineasLookup.setQuery("SELECT LD.*, AR.Imagen, AR.PerteneceA FROM td_LineasDocumento LD LEFT OUTER JOIN tm_Articulos AR on Codigo=Articulo where CodigoClase = '" + pBasics.Normalize(codigoClase) + "' and CodigoDocumento = " +  String.valueOf(codigoDocumento) + " order by Linea");
                gds_LineasLookup.activateDataConnection(false);
            }
            else {
                gds_LineasLookup = new fpGenericDataSource(null);
                gds_LineasLookup.setConnectionId(connectionId);
                gds_LineasLookup.setQuery("SELECT LD.* FROM td_LineasDocumento LD where CodigoClase = '" + pBasics.Normalize(codigoClase) + "' and CodigoDocumento = " +  String.valueOf(codigoDocumento) + " order by Linea");
                gds_LineasLookup.activateDataConnection(false);
            }

            gds_ImpuestosLookup = new fpGenericDataSource(null);
            gds_ImpuestosLookup.setConnectionId(connectionId);
            gds_ImpuestosLookup.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(codigoClase) + "' and CodigoDocumento = " +  String.valueOf(codigoDocumento) + " order by LineaImpuesto");
            gds_ImpuestosLookup.activateDataConnection(false);

            gds_DescuentosLookup = new fpGenericDataSource(null);
            gds_DescuentosLookup.setConnectionId(connectionId);
            gds_DescuentosLookup.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(codigoClase) + "' and CodigoDocumento = " +  String.valueOf(codigoDocumento) + " order by LineaDescuento");
            gds_DescuentosLookup.activateDataConnection(false);

            if (gds_DocumentLookup.getCursor().getCount() > 0) {
                gds_DocumentLookup.getCursor().moveToFirst();
                record = pBasics.getRecord(gds_DocumentLookup.getCursor().getCursor());

                if (record==null) return null;

                sdDocument documento = new sdDocument();

                documento.Freeze();
                documento.GetCabecera().setClase(record.getAsString("Clase"));
                documento.GetCabecera().setNumDocumento(record.getAsInteger("Codigo"));
                documento.GetCabecera().setNumfiscal(record.getAsInteger("CodigoFiscal"));
                documento.GetCabecera().setFechaCreacion(record.getAsString("FechaCreacion"));
                documento.GetCabecera().setUsuarioCreacion(record.getAsString("UsuarioCreacion"));
                documento.GetCabecera().setImporte(record.getAsDouble("Importe"));
                documento.GetCabecera().setImporte_Bruto(record.getAsDouble("Bruto"));
                documento.GetCabecera().setImporte_Descuentos(record.getAsDouble("Descuento"));
                documento.GetCabecera().setBaseImponible(record.getAsDouble("BaseImponible"));
                documento.GetCabecera().setImpuestos(record.getAsDouble("Impuestos"));
                documento.GetCabecera().setTarifa(record.getAsString("Tarifa"));
                documento.GetCabecera().setAnalitica(record.getAsString("Analitica"));
                documento.GetCabecera().setEstado(record.getAsString("Estado"));

                gds_LineasLookup.getCursor().moveToFirst();
                // With an empty cursor, isAfterLast is already true after moveToFirst, so a
                // document without lines, taxes or discounts simply gets empty lists.
                while (!gds_LineasLookup.getCursor().getCursor().isAfterLast()) {
                    record = pBasics.getRecord(gds_LineasLookup.getCursor().getCursor());

                    sdDocumentLine linea = documento.AddLineaDocumento();
                    linea.setLinea(record.getAsInteger("Linea"));
                    linea.setFechaCreacion(record.getAsString("FechaCreacion"));
                    linea.setCodigoArticulo(record.getAsString("Articulo"));
                    linea.setNombreArticulo(record.getAsString("Nombre"));
                    linea.setUsuarioCreacion(record.getAsString("UsuarioCreacion"));
                    linea.setUnidades(record.getAsDouble("Unidades"));
                    linea.setImporteArticulo(record.getAsDouble("ImporteUnitario"));
                    linea.setImporteTotal(record.getAsDouble("ImporteTotal"));
                    linea.setPorcentajeDescuento(record.getAsDouble("PorcentajeDescuento"));
                    linea.setCodigoImpuesto(record.getAsString("Impuesto"));
                    linea.setPorcentajeIva(record.getAsDouble("PorcentajeIVA"));
                    linea.setPorcentajeRecargo(record.getAsDouble("PorcentajeRECARGO"));
                    linea.setTarifa(record.getAsString("Tarifa"));
                    linea.setEstado(record.getAsString("Estado"));

                    if (connectionId == "main") {
                        linea.ArticuloPertenece = record.getAsString("PerteneceA");
                        linea.setImagenArticulo(record.getAsByteArray("Imagen"));
                    }
                    else {
                        record = getProductByCode(linea.getCodigoArticulo());
                        if (record!=null) {
                            linea.setImagenArticulo(record.getAsByteArray("Imagen"));
                            linea.ArticuloPertenece = record.getAsString("PerteneceA");
                        }
                    }

                    gds_LineasLookup.getCursor().moveToNext();
                }

                gds_ImpuestosLookup.getCursor().moveToFirst();
                while (!gds_ImpuestosLookup.getCursor().getCursor().isAfterLast()) {
                    record = pBasics.getRecord(gds_ImpuestosLookup.getCursor().getCursor());

                    sdDocumentTax impuesto = documento.AddImpuestoDocumento();
                    impuesto.setLinea(record.getAsInteger("LineaImpuesto"));
                    impuesto.setCodigo_Impuesto(record.getAsString("Impuesto"));
                    impuesto.setBase_Imponible(record.getAsDouble("BaseCalculo"));
                    impuesto.setCuota(record.getAsDouble("ImporteCuota"));
                    impuesto.setRecargo(record.getAsDouble("ImporteRecargo"));

                    gds_ImpuestosLookup.getCursor().moveToNext();
                }

                gds_DescuentosLookup.getCursor().moveToFirst();
                while (!gds_DescuentosLookup.getCursor().getCursor().isAfterLast()) {
                    record = pBasics.getRecord(gds_DescuentosLookup.getCursor().getCursor());

                    sdDocumentDiscount descuento = documento.AddDtoDocumento();
                    descuento.setLinea(record.getAsInteger("LineaDescuento"));
                    descuento.setDescuento(record.getAsString("Descuento"));
                    descuento.setTipo(record.getAsString("Tipo"));
                    descuento.setDescuento_Percent(record.getAsDouble("Percent"));
                    descuento.setDescuento_Importe(record.getAsDouble("Importe"));

                    gds_DescuentosLookup.getCursor().moveToNext();
                }

                gds_DocumentLookup.closeDataConnection();
                gds_DocumentLookup.destroy();

                gds_LineasLookup.closeDataConnection();
                gds_LineasLookup.destroy();

                gds_ImpuestosLookup.closeDataConnection();
                gds_ImpuestosLookup.destroy();

                gds_DescuentosLookup.closeDataConnection();
                gds_DescuentosLookup.destroy();

                loadDocumentNames(documento);

                documento.UnFreeze();
                return documento;
            }
        }
        catch (Exception e) {
            if (e instanceof NullPointerException) {
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,"Null pointer exception",e.getStackTrace(),cCore.INSTANCE.getContext());
            }
            else
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace(),cCore.INSTANCE.getContext());
            return null;
        }


        return null;
    }

    /**
     * Returns every supplier row on "main" as a list of records. Inside the loop only the
     * collectRecord call can move the cursor towards its end.
     */
    public static ArrayList<ContentValues> getSuppliers() {
        ArrayList<ContentValues> arrSuppliers;
        fpGenericDataSource gds_lookupTablet;

        arrSuppliers = new ArrayList<>();

        gds_lookupTablet = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_Proveedores");

        QueryRunner.activateAndMoveFirst(gds_lookupTablet, false);
        while (!CursorEndChecker.isCursorAtEnd(gds_lookupTablet)) {
            RecordCollector.collectRecord(gds_lookupTablet, arrSuppliers);
        }

        gds_lookupTablet.closeDataConnection();
        gds_lookupTablet.destroy();

        return arrSuppliers;
    }

    /**
     * Counts suppliers on "main"; it returns 0 when the query yields no row or a null count.
     */
    public static int getSuppliersCount() {
        int nCount = 0;

        fpGenericDataSource gds_lookupTablet = app.db.DataSourceFactory.createDataSource(null,"main","SELECT count(*) FROM tm_Proveedores");
        if (DataConnectionCounter.activateAndCountRows(gds_lookupTablet, false) > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupTablet,0))
                nCount = gds_lookupTablet.getCursor().getInt(0);
        }
        gds_lookupTablet.closeDataConnection();
        gds_lookupTablet.destroy();
        return nCount;
    }

    /**
     * Returns the first supplier row on "main" whose code matches, or null. The query text is
     * completed by NormalizedQueryBuilder from the prefix, the code and the closing quote.
     */
    public static ContentValues getSupplierByCode(String strCodigo) {
        fpGenericDataSource gds_lookupCustomer;
        ContentValues result;

        result = null;
        gds_lookupCustomer = DataSourceFactory.createDataSource(null,"main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT * FROM tm_Proveedores where Codigo = '"), "'", gds_lookupCustomer);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupCustomer, false) > 0)
            result = FirstRecordReader.readFirstRecord(gds_lookupCustomer);
        gds_lookupCustomer.closeDataConnection();
        gds_lookupCustomer.destroy();
        return result;
    }

    /**
     * Same pattern against tm_Clientes: the first matching customer row on "main", or null.
     */
    public static ContentValues getCustomerByCode(String strCodigo) {
        fpGenericDataSource gds_lookupCustomer;
        ContentValues result;

        result = null;
        gds_lookupCustomer = DataSourceFactory.createDataSource(null,"main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT * FROM tm_Clientes where Codigo = '"), "'", gds_lookupCustomer);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupCustomer, false) > 0)
            result = FirstRecordReader.readFirstRecord(gds_lookupCustomer);
        gds_lookupCustomer.closeDataConnection();
        gds_lookupCustomer.destroy();
        return result;
    }

    /**
     * Looks the product up by its bar code instead of its code; the first matching row on "main",
     * or null.
     */
    public static ContentValues getProductByCodeBar(String strCodigo) {
        fpGenericDataSource gds_lookupCustomer;
        ContentValues result;

        result = null;
        gds_lookupCustomer = DataSourceFactory.createDataSource(null,"main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT * FROM tm_Articulos where CodBarras = '"), "'", gds_lookupCustomer);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupCustomer, false) > 0)
            result = FirstRecordReader.readFirstRecord(gds_lookupCustomer);
        gds_lookupCustomer.closeDataConnection();
        gds_lookupCustomer.destroy();
        return result;
    }

    /**
     * Product lookup by code through this package's own DataSourceFactory, always on "main"; the
     * first matching row, or null.
     */
    public static ContentValues getProductByCode(String strCodigo) {
        fpGenericDataSource gds_lookupArticulo;
        ContentValues result;

        result = null;
        gds_lookupArticulo = com.selvorix.pos.commons.persistence.DataSourceFactory.createDataSource(null,true,"main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"), "'", gds_lookupArticulo);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupArticulo, false)>0)
            result = FirstRecordReader.readFirstRecord(gds_lookupArticulo);
        gds_lookupArticulo.closeDataConnection();
        gds_lookupArticulo.destroy();
        return result;
    }

    /**
     * Reads only the HasChildren column of the product. The result is that column compared with
     * the literal here, and it is false when no product row is found.
     */
    public static boolean getProductHasChildrenByCode(String strCodigo) {
        fpGenericDataSource gds_lookupArticulo;
        boolean result;

        result = false;
        gds_lookupArticulo = com.selvorix.pos.commons.persistence.DataSourceFactory.createDataSource(null,true,"main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT HasChildren FROM tm_Articulos where Codigo = '"), "'", gds_lookupArticulo);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupArticulo, false)>0) {
            gds_lookupArticulo.getCursor().moveToFirst();
            result = pBasics.isEquals("", gds_lookupArticulo.getCursor().getString("HasChildren"));
        }
        gds_lookupArticulo.closeDataConnection();
        gds_lookupArticulo.destroy();
        return result;
    }

    /**
     * Returns every product row on "main" whose PerteneceA equals the given code, as a list of
     * records; no match gives an empty list.
     */
    public static ArrayList<ContentValues> GetArticuloChildrens(String strCodigo) {
        fpGenericDataSource gds_lookupArticulo;
        ArrayList<ContentValues> result;

        gds_lookupArticulo = DataSourceFactory.createDataSource(null, "main");
        NormalizedQueryBuilder.buildNormalizedQuery(strCodigo, new StringBuilder("SELECT * FROM tm_Articulos where PerteneceA = '"), "'", gds_lookupArticulo);
        gds_lookupArticulo.activateDataConnection(false);

        result = new ArrayList<>();
        gds_lookupArticulo.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(gds_lookupArticulo)) {
            RecordCollector.collectRecord(gds_lookupArticulo, result);
        }

        gds_lookupArticulo.closeDataConnection();
        gds_lookupArticulo.destroy();

        return result;
    }

    /**
     * Fills the display-only names that are not stored with the document: the creating user's name
     * and photo, the analytic party's name and each discount's name. The analytic name comes from
     * suppliers or customers, depending on the class checks. The customer lookup runs second, so
     * when both checks hold its name wins.
     */
    public static void loadDocumentNames(sdDocument documento) {
        ContentValues infoUsuario;
        ContentValues infoProveedor;
        ContentValues infoClientes;
        ContentValues infoDescuento;

        infoUsuario = cTicket.GetUsuarioByCodigo(documento.GetCabecera().getUsuarioCreacion());
        if (infoUsuario!=null) {
            documento.GetCabecera().setUsuarioCreacion_Nombre(infoUsuario.getAsString("Nombre"));
            documento.GetCabecera().setUsuarioCreacion_Foto(infoUsuario.getAsByteArray("Imagen"));
        }

        if ((pBasics.isEquals(documento.GetCabecera().getClase(), "") || (pBasics.isEquals(documento.GetCabecera().getClase(), "")))) {
            infoProveedor = getSupplierByCode(documento.GetCabecera().getAnalitica());
            if (infoProveedor!=null)
                documento.GetCabecera().setAnalitica_Nombre(infoProveedor.getAsString("Nombre"));
        }

        if ((pBasics.isEquals(documento.GetCabecera().getClase(), ""))) {
            infoClientes = getCustomerByCode(documento.GetCabecera().getAnalitica());
            if (infoClientes!=null)
                documento.GetCabecera().setAnalitica_Nombre(infoClientes.getAsString("Nombre"));
        }

        for (sdDocumentDiscount descuento : documento.GetDtosDocumento()) {
            infoDescuento = cTicket.GetDescuentoByCodigo(descuento.getDescuento());
            if (infoDescuento!=null) {
                descuento.setDescuento_Nombre(infoDescuento.getAsString("Nombre"));
            }
        }
    }

    /**
     * Stock of an article read from the current connectionId.
     */
    public static Double GetArticuloStock(String codigoArticulo) {
        return GetArticuloStock(codigoArticulo, connectionId);
    }

    /**
     * Computes an article's stock. When the article has children, it adds up each child's stock
     * recursively. For example, children holding 5 and 3 units give 8. Otherwise it reads Unidades
     * from the first td_Stocks row for the article on sourceId. No row or a null value gives 0.
     * The parent and child checks always read "main", while the stock rows are read from sourceId.
     */
    public static Double GetArticuloStock(String codigoArticulo, String sourceId) {
        Double dStock = (double) 0;
        fpGenericDataSource gds_Lookup;

        if (getProductHasChildrenByCode(codigoArticulo)) {
            ArrayList<ContentValues> arrLookup;
            arrLookup = GetArticuloChildrens(codigoArticulo);
            for (ContentValues record : arrLookup) {
                dStock = dStock + GetArticuloStock(record.getAsString("Codigo"), sourceId);
            }
        }
        else {
            gds_Lookup = DataSourceFactory.createDataSource(null, sourceId);
            gds_Lookup.setQuery("SELECT * FROM td_Stocks where Articulo = '" + pBasics.Normalize(codigoArticulo) + "'");
            gds_Lookup.activateDataConnection();

            if (gds_Lookup.getCursor() != null) {
                if (gds_Lookup.getCursor().getCount() > 0) {
                    gds_Lookup.getCursor().moveToFirst();
                    if (!gds_Lookup.getCursor().isNull("Unidades")) {
                        dStock= CursorDoubleReader.readCursorDouble(gds_Lookup, "Unidades");
                    }
                }
            }
            gds_Lookup.closeDataConnection();
            gds_Lookup.destroy();
        }
        return dStock;
    }

    /**
     * Works out a unit price. For the "PP" class and the other class literal tested here, it uses
     * the product's parent code when one is set. It then walks gds_Tarifas and returns the first
     * non-zero price found among the levels whose Tipo is "2", or 0 when none is found. For other
     * classes, it reads the price of strTarifa for the parent or the article itself. Walking
     * gds_Tarifas moves that shared cursor, and the field must have been opened by
     * createDatabaseConnections.
     */
    public static Double getProductPrice(String strTarifa, String strArticulo,String tipoDocument) {
        ContentValues infoArticulo;
        ContentValues infoTarifaArticulo;
        Double dImporte = (double) 0;
        Double dImporteIva = (double) 0;
        ContentValues infoTax;

        if (pBasics.isEquals("",tipoDocument)) return dImporte;

        if ((pBasics.isEquals(tipoDocument, "PP")) || (pBasics.isEquals(tipoDocument, ""))) {
            infoArticulo = getProductByCode(strArticulo);
            if ((infoArticulo!=null) && (infoArticulo.getAsString("PerteneceA")!=null))
                strArticulo = infoArticulo.getAsString("PerteneceA");

            // Search the purchase price levels for the first non-zero price
            gds_Tarifas.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(gds_Tarifas)) {
                if (pBasics.isEquals(gds_Tarifas.getCursor().getString("Tipo"),"2")) {
                    infoTarifaArticulo = getProductPriceRow(gds_Tarifas.getCursor().getString("Codigo"), strArticulo);
                    infoTax = cTicket.getImpuestoIva(infoArticulo.getAsString(""));
                    if (infoTarifaArticulo!=null) {
                        // The tax-included flag always comes from strTarifa, even while the price
                        // row comes from another level being scanned.
                        if (cCachePriceLevel.getPriceLevelTaxIncluded(strTarifa)) {
                            dImporte = infoTarifaArticulo.getAsDouble("Importe");
                        }
                        else {
                            dImporte = infoTarifaArticulo.getAsDouble("Importe");
                            // Tax is added when the level excludes it: for a price of 10.00,
                            // PorImpuesto 21 and 2 currency decimals, the tax is 2.10, so 12.10 is
                            // returned.
                            dImporteIva = pBasics.roundd((dImporte * infoTax.getAsDouble("PorImpuesto") / 100),cCore.INSTANCE.getCurrencyDecimals());
                            dImporte = dImporte + dImporteIva;
                        }
                        if (dImporte.doubleValue() != 0.0)
                            return dImporte;
                    }

                }
                gds_Tarifas.getCursor().moveToNext();
            }
            return (double) 0;
        }
        else {
            infoArticulo = getProductByCode(strArticulo);
            infoTarifaArticulo = getProductPriceRow(strTarifa,((infoArticulo!=null) && (infoArticulo.getAsString("PerteneceA")!=null)) ? infoArticulo.getAsString("PerteneceA") : strArticulo);
            infoTax = cTicket.getImpuestoIva(infoArticulo.getAsString(""));
            if (infoTarifaArticulo!=null) {
                if (cCachePriceLevel.getPriceLevelTaxIncluded(strTarifa)) {
                    dImporte = infoTarifaArticulo.getAsDouble("Importe");
                }
                else {
                    dImporte = infoTarifaArticulo.getAsDouble("Importe");
                    dImporteIva = pBasics.roundd((dImporte * infoTax.getAsDouble("PorImpuesto") / 100),cCore.INSTANCE.getCurrencyDecimals());
                    dImporte = dImporte + dImporteIva;
                }
            }
        }
        return dImporte;
    }

    /**
     * Adds tax to a given amount when strTarifa is not tax-included, for example 10.00 at 21
     * percent becomes 12.10. Both branches do the same thing, so the result does not depend on
     * whether a price row exists.
     */
    public static Double getNormalizedPrice(String strTarifa, String strArticulo, Double dImporte) {
        ContentValues infoArticulo;
        ContentValues infoTarifaArticulo;
        Double dImporteIva = (double) 0;
        ContentValues infoTax;

        infoArticulo = getProductByCode(strArticulo);
        infoTarifaArticulo = getProductPriceRow(strTarifa,((infoArticulo!=null) && (infoArticulo.getAsString("PerteneceA")!=null)) ? infoArticulo.getAsString("PerteneceA") : strArticulo);
        infoTax = cTicket.getImpuestoIva(infoArticulo.getAsString(""));

        if (infoTarifaArticulo!=null) {
            if (!cCachePriceLevel.getPriceLevelTaxIncluded(strTarifa)) {
                dImporteIva = pBasics.roundd((dImporte * infoTax.getAsDouble("PorImpuesto") / 100),cCore.INSTANCE.getCurrencyDecimals());
                dImporte = dImporte + dImporteIva;
            }
        }
        else {
            if (!cCachePriceLevel.getPriceLevelTaxIncluded(strTarifa)) {
                dImporteIva = pBasics.roundd((dImporte * infoTax.getAsDouble("PorImpuesto") / 100),cCore.INSTANCE.getCurrencyDecimals());
                dImporte = dImporte + dImporteIva;
            }
        }
        return dImporte;
    }

    /**
     * Returns the highest stored document number for the class on connectionId plus one. For
     * example, a stored maximum of 41 gives 42. With no documents, the max is null, the number
     * stays 0 and the result is 1.
     */
    public static Integer getNextDocumentNumber(String codigoClase)
    {
        Integer nNextNumber;
        fpGenericDataSource gds_lookupTablet;

        gds_lookupTablet = new fpGenericDataSource(null);
        NormalizedQueryBuilder.buildNormalizedQuery(codigoClase, ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupTablet, connectionId, "SELECT max(Codigo) FROM td_CabecerasDocumento where Clase = '"), "'", gds_lookupTablet);
        gds_lookupTablet.activateDataConnection(false);

        nNextNumber = 0;
        if (gds_lookupTablet.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupTablet,0))
                nNextNumber = gds_lookupTablet.getCursor().getInt(0);
        }

        gds_lookupTablet.closeDataConnection();
        gds_lookupTablet.destroy();

        return nNextNumber + 1;
    }

    /**
     * Returns the first tm_TarifasArticulos row on "main" for the given level and article, or null
     * when there is none.
     */
    public static ContentValues getProductPriceRow(String strTarifa, String strArticulo) {
        fpGenericDataSource gds_TarifasArticulos;
        ContentValues out = null;

        gds_TarifasArticulos = DataSourceFactory.createDataSource(null,"main");
        gds_TarifasArticulos.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '" + pBasics.Normalize(strTarifa) + "' and Codigo_Articulo = '" + pBasics.Normalize(strArticulo) + "'");
        if (DataConnectionCounter.activateAndCountRows(gds_TarifasArticulos, false)>0)
            out = FirstRecordReader.readFirstRecord(gds_TarifasArticulos);
        gds_TarifasArticulos.closeDataConnection();
        gds_TarifasArticulos.destroy();
        return out;

    }

    /**
     * Tells whether a supplier carries an article. This is true only when both codes are
     * non-empty, the supplier exists, and getProductPrice finds a non-zero price using the
     * supplier's level and the class literal passed here.
     */
    public static boolean IsArticuloOnProveedor(String codigoArticulo, String codigoProveedor) {
        ContentValues infoProvedor;
        String stringLevel;
        Double dImporteArticulo = (double) 0;

        if (pBasics.isNotNullAndEmpty(codigoArticulo) && pBasics.isNotNullAndEmpty(codigoProveedor)) {
            infoProvedor = getSupplierByCode(codigoProveedor);
            if (infoProvedor != null) {
                stringLevel = infoProvedor.getAsString("Tarifa");
                dImporteArticulo = getProductPrice(stringLevel, codigoArticulo,"");
                if (dImporteArticulo.doubleValue() != 0.0)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Rebuilds every shared source only when the requested id differs from the current one.
     * createDatabaseConnections then assigns connectionId again from cCore's training flag, so
     * that flag decides the final value.
     */
    public static void setConnectionId(boolean bTrainingMode) {
        String newSourceId = bTrainingMode ? "training" : "main";

        if (!pBasics.isEquals(connectionId,newSourceId)) {
            closeDatabaseConnections();
            connectionId = newSourceId;
            createDatabaseConnections();
        }
    }

    /**
     * Prints a document. It loads the company row and prepares a template manager, using the
     * device printer's templates when one is configured and the default character asset otherwise.
     * It then fills a DocumentData from the company, header, lines, taxes and analytic party.
     * Output is sent only when a device printer exists, but the printer is marked as initialized
     * in every case. An IOException from opening an asset is passed to the caller.
     */
    public static void printDocument(sdDocument documento, int impresiones) throws IOException {
        advCursor empresa_data;
        com.selvorix.base.components.printerlib.TemplateManager nManager;
        com.selvorix.base.components.printerlib.CustomPrinterEngine docPrinter;
        fpGenericDataSource gds_empresa_data;
        fpDevicePrinter dDevicePrinter;
        DocumentData dData;

        empresa_data = null;
        gds_empresa_data = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * from t0_Empresa");

        // The company cursor stays open while the fields are read from it and is closed only at
        // the end of the method.
        if (DataConnectionCounter.activateAndCountRows(gds_empresa_data, false) > 0) {
            gds_empresa_data.getCursor().moveToFirst();
            empresa_data = gds_empresa_data.getCursor().getCursor();
        }

        nManager = new TemplateManager();
        dDevicePrinter = dDevices.loadDevicePrinter();
        if (dDevicePrinter==null)
            nManager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
        else
            PrinterTemplateUtils.initTemplate(dDevicePrinter,cCore.INSTANCE.getContext().getAssets(),nManager);

        nManager.DevicePRT = dDevicePrinter;
        nManager.LoadTemplate(PrinterAssetOpener.openPrinterAsset(dDevicePrinter,"Documento.xml",cCore.INSTANCE.getContext().getAssets()),"","PruebaReceipt");

        dData = new DocumentData();
        dData.BetType = "multiple";

        if (empresa_data!=null) {
            // The logo is sent only while the printer is not yet marked as initialized, and is
            // dropped again when the device says not to print it.
            if (!cTicket.isPrinterInitialized(dDevicePrinter)) {
                dData.Logotipo = empresa_data.getBlob(empresa_data.getColumnIndex("Imagen"));
                dData.cargar_logotipo = "Yes";
            }
            else {
                dData.Logotipo = null;
                dData.cargar_logotipo = "";
            }

            if (dDevicePrinter != null)
                if (!dDevicePrinter.Get_Command_PrintLogotipo()) {
                    dData.Logotipo = null;
                    dData.cargar_logotipo = "";
                }

            // A free-form header prints the CabeceraLibre entries one by one; otherwise the fixed
            // company fields are copied, and the tax id is added only when the region flag is set.
            if (CursorColumnMatcher.columnEquals(empresa_data,"UsaCabeceraLibre", "")) {
                dData.ISCABECERALIBRE = "Yes";
                dData.ISNOTCABECERALIBRE = "";

                Iterator iterator = CursorListIterators.iterateColumnList(empresa_data, "CabeceraLibre");
                while (iterator.hasNext()) {
                    dData.AddCabecera((String) iterator.next());
                }
            }
            else {
                dData.ISCABECERALIBRE = "";
                dData.ISNOTCABECERALIBRE = "Yes";
                dData.NombreFiscal = empresa_data.getString(empresa_data.getColumnIndex("NombreFiscal"));
                dData.NombreEmpresa = empresa_data.getString(empresa_data.getColumnIndex("NombreComercial"));
                dData.Direccion = empresa_data.getString(empresa_data.getColumnIndex("Direccion"));
                dData.Poblacion = empresa_data.getString(empresa_data.getColumnIndex("Poblacion"));
                dData.CPostal = empresa_data.getString(empresa_data.getColumnIndex("CPostal"));
                dData.Provincia = empresa_data.getString(empresa_data.getColumnIndex("Provincia"));
                dData.Telefono  = empresa_data.getString(empresa_data.getColumnIndex("Telefono"));
                dData.Fax  = empresa_data.getString(empresa_data.getColumnIndex(""));
                dData.Email = empresa_data.getString(empresa_data.getColumnIndex("Email"));

                if (fpRegionData.getConfigBoolean("")) {
                    StringBuilder sbAux = new StringBuilder();
                    LanguageAppender.appendLocalized(cCore.INSTANCE,"", sbAux, " ");
                    dData.NIF = CursorColumnAppender.appendCursorColumn(empresa_data,"", sbAux);
                }
                else
                    dData.NIF = "";
            }

            dData.NumFactura = cCore.INSTANCE.getComputedDFormat().format(documento.GetCabecera().getNumDocumento().doubleValue());

            // An unparseable creation date falls back to the current date, and the time below does
            // the same, so printing never fails on that field.
            try {
                dData.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()));
            }
            catch (Exception ex) {
                dData.Fecha = DateStringHelper.currentDateString();
            }
            try {
                dData.Hora  = pBasics.getStringFromTime(pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()));
            }
            catch (Exception ex) {
                dData.Hora  = TimeStringHelper.currentTimeString();
            }
            dData.Empleado = "";
        }
        else {
            dData.ISCABECERALIBRE = "";
            dData.ISNOTCABECERALIBRE = "Yes";
        }

        dData.label_articulos = cCore.INSTANCE.getMasterLanguageString("Artículos:");

        // These checks run one after another, so when several match, the last matching label is
        // the one kept.
        if (pBasics.isEquals(documento.GetCabecera().getClase(), "")) {
            dData.Class = cCore.INSTANCE.getMasterLanguageString("Pedido Compra:");
        }

        if (pBasics.isEquals(documento.GetCabecera().getClase(), "")) {
            dData.Class = cCore.INSTANCE.getMasterLanguageString("Albarán Compra:");
        }

        if (pBasics.isEquals(documento.GetCabecera().getClase(), "")) {
            dData.Class = cCore.INSTANCE.getMasterLanguageString("Albarán Venta:");
        }

        if (pBasics.isEquals(documento.GetCabecera().getClase(), "")) {
            dData.Class = cCore.INSTANCE.getMasterLanguageString("Inventario:");
        }

        if (pBasics.isEquals(documento.GetCabecera().getClase(), "PP")) {
            dData.Class = cCore.INSTANCE.getMasterLanguageString("Propuesta Pedido:");
        }

        // Only the first discount's name is printed as the label, although the totals cover every
        // discount.
        if (documento.GetDtosDocumento().size() > 0) {
            dData.imprimir_descuento = "Yes";
            dData.total_subtotal = documento.GetCabecera().getImporte_Bruto();
            dData.total_descuento = documento.GetCabecera().getImporte_Descuentos();
            dData.label_descuento = documento.GetDtosDocumento().get(0).getDescuento_Nombre();
        }
        else
            dData.imprimir_descuento = "";

        for (sdDocumentLine documentLine : documento.GetLineasDocumento()) {
            // Lines are printed only when they pass the state check and have non-zero units. The
            // gross amount is units times unit price, for example 3 × 2.50 = 7.50. The discount
            // percentage is printed negated.
            if ((!pBasics.isEquals(documentLine.getEstado(), "")) && (documentLine.getUnidades() != 0)) {
                DocumentData.DocumentLegData leg = dData.new DocumentLegData();
                leg.Codigo_Articulo = documentLine.getCodigoArticulo();
                leg.Nombre_Articulo = documentLine.getNombreArticulo();
                leg.Unidades = documentLine.getUnidades();
                leg.Precio_Unitario = documentLine.getImporteArticulo();
                leg.Precio_Bruto = documentLine.getUnidades() * documentLine.getImporteArticulo();
                leg.Precio_Total = documentLine.getImporteTotal();
                if (documentLine.getPorcentajeDescuento() != 0) {
                    leg.imprime_descuento = "Yes";
                    leg.Porcentaje_Descuento = cCore.INSTANCE.getComputedPercentFormat().format(documentLine.getPorcentajeDescuento() * -1) + "%";
                }
                else {
                    leg.Porcentaje_Descuento = "       ";
                    leg.imprime_descuento="";
                }
                dData.AddLeg(leg);
            }
        }
        dData.Total = documento.GetCabecera().getImporte();

        for (sdDocumentTax documentTax : documento.GetImpuestosDocumento()) {
            DocumentData.DocumentImpData iData = dData.new DocumentImpData();

            iData.base_imponible = documentTax.getBase_Imponible();
            iData.porcentaje = cCore.INSTANCE.getComputedPercentFormat().format(documentTax.getPorcentaje()) + "%";
            iData.cuota_impuesto = documentTax.getCuota();

            dData.AddImp(iData);
        }

        // For a document with an analytic code, the party's details come from suppliers or
        // customers, depending on the class checks. Placeholder text is printed when the party is
        // not found, and the last check switches the block off again.
        if (pBasics.isNotNullAndEmpty(documento.GetCabecera().getAnalitica())) {
            if ((pBasics.isEquals(documento.GetCabecera().getClase(), "") || (pBasics.isEquals(documento.GetCabecera().getClase(), "")))) {
                ContentValues infoProveedor = getSupplierByCode(documento.GetCabecera().getAnalitica());
                dData.imprimir_analitica = "Yes";
                dData.ClassAnalitica = cCore.INSTANCE.getMasterLanguageString("PROVEEDOR:");
                if (infoProveedor != null) {
                    dData.nombre_cliente = infoProveedor.getAsString("Nombre");
                    dData.direccion_cliente = infoProveedor.getAsString("Direccion");
                    dData.poblacion_cliente = infoProveedor.getAsString("Poblacion");
                    dData.cpostal_cliente = infoProveedor.getAsString("CPostal");
                    dData.provincia_cliente = infoProveedor.getAsString("Provincia");
                    dData.nif_cliente = infoProveedor.getAsString("");
                }
                else {
                    dData.nombre_cliente = cCore.INSTANCE.getMasterLanguageString("Nombre del Cliente");
                    dData.direccion_cliente = cCore.INSTANCE.getMasterLanguageString("Dirección del Cliente");
                    dData.poblacion_cliente = cCore.INSTANCE.getMasterLanguageString("Población del Cliente");
                    dData.cpostal_cliente = "00000";
                    dData.provincia_cliente = cCore.INSTANCE.getMasterLanguageString("Provincia del Cliente");
                    dData.nif_cliente = "000000000";
                }

            }
            if ((pBasics.isEquals(documento.GetCabecera().getClase(), ""))) {
                ContentValues infoProveedor = getCustomerByCode(documento.GetCabecera().getAnalitica());
                dData.imprimir_analitica = "Yes";
                dData.ClassAnalitica = cCore.INSTANCE.getMasterLanguageString("CLIENTE:");
                if (infoProveedor != null) {
                    dData.nombre_cliente = infoProveedor.getAsString("Nombre");
                    dData.direccion_cliente = infoProveedor.getAsString("Direccion");
                    dData.poblacion_cliente = infoProveedor.getAsString("Poblacion");
                    dData.cpostal_cliente = infoProveedor.getAsString("CPostal");
                    dData.provincia_cliente = infoProveedor.getAsString("Provincia");
                    dData.nif_cliente = infoProveedor.getAsString("");
                }
                else {
                    dData.nombre_cliente = cCore.INSTANCE.getMasterLanguageString("Nombre del Cliente");
                    dData.direccion_cliente = cCore.INSTANCE.getMasterLanguageString("Dirección del Cliente");
                    dData.poblacion_cliente = cCore.INSTANCE.getMasterLanguageString("Población del Cliente");
                    dData.cpostal_cliente = "00000";
                    dData.provincia_cliente = cCore.INSTANCE.getMasterLanguageString("Provincia del Cliente");
                    dData.nif_cliente = "000000000";
                }

            }
            if ((pBasics.isEquals(documento.GetCabecera().getClase(), ""))) {
                dData.imprimir_analitica = "";
            }
        }
        else {
            dData.imprimir_analitica = "";
            dData.ClassAnalitica = "";
        }

        // Adds the region-specific branch lines before the printer flags are set.
        fillPrintWithLocalData(dData);


        // The header and footer logo flags mirror the device settings, and each pair always holds
        // one "Yes" and one empty value.
        if (dDevicePrinter!=null) {
            if (dDevicePrinter.getPrintHeader()) {
                dData.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                dData.MUSTNOTPRINTLOGOTIPOCABECERA = "";
            }
            else {
                dData.MUSTPRINTLOGOTIPOCABECERA = "";
                dData.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }

            if (dDevicePrinter.getPrintFooter()) {
                dData.MUSTPRINTLOGOTIPOPIE = "Yes";
                dData.MUSTNOTPRINTLOGOTIPOPIE = "";
            }
            else {
                dData.MUSTPRINTLOGOTIPOPIE = "";
                dData.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }

            docPrinter = new CustomPrinterEngine(dDevicePrinter.getResolvedPort(), pBasics.BaudFromEnum(dDevicePrinter.getPortSpeed()), dDevicePrinter);
            docPrinter.setDataToPrint(dData);
            docPrinter.Print(nManager, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
        }

        // Set even when no device printer exists, so the next print skips the logo.
        cTicket.setPrinterInitialized(true);

        gds_empresa_data.closeDataConnection();
        gds_empresa_data.destroy();
    }



    /**
     * Opens one source per class on connectionId. Each returns, per article, the line with the
     * latest FechaCreacion among lines in state 'A'. Two lines sharing that latest date both come
     * back.
     */
    public static void initLastDocumentSources() {
        gds_UltimasPC = new fpGenericDataSource(null);
        gds_UltimasPC.setConnectionId(connectionId);
        gds_UltimasPC.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_UltimasPC.activateDataConnection(false);

        gds_UltimasAC = new fpGenericDataSource(null);
        gds_UltimasAC.setConnectionId(connectionId);
        gds_UltimasAC.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_UltimasAC.activateDataConnection(false);

        gds_UltimasIN = new fpGenericDataSource(null);
        gds_UltimasIN.setConnectionId(connectionId);
        gds_UltimasIN.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_UltimasIN.activateDataConnection(false);
    }

    /**
     * Returns the creation date of the article's latest line in the relevant class, or null. The
     * "PP" class, and the literal tested beside it, read the PC source. A null source leads to a
     * setConnectionId call first. The article filter is put into the shared source's query on each
     * call, and the date is the third selected column.
     */
    public static Date GetLastDocumentoDate(String articuloCodigo, String codigoClase) {

        if (pBasics.isEquals(codigoClase, "PP") || pBasics.isEquals(codigoClase, "")) {
            if (gds_UltimasPC == null)
                setConnectionId(psCommon.INSTANCE.getMTrainingUsuario());
            NormalizedQueryBuilder.buildNormalizedQuery(articuloCodigo, new StringBuilder("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '"), "'", gds_UltimasPC);
            gds_UltimasPC.refreshCursor();
            if (gds_UltimasPC.getCursor().getCount() > 0) {
                gds_UltimasPC.getCursor().moveToFirst();
                if (!gds_UltimasPC.getCursor().getCursor().isNull(2)) {
                    if (pBasics.isNotNullAndEmpty(gds_UltimasPC.getCursor().getCursor().getString(2)))
                        return pBasics.getDateFromField(gds_UltimasPC.getCursor().getCursor().getString(2));
                }
            }
            return null;
        }
        if (pBasics.isEquals(codigoClase,"")) {
            if (gds_UltimasAC == null)
                setConnectionId(psCommon.INSTANCE.getMTrainingUsuario());
            NormalizedQueryBuilder.buildNormalizedQuery(articuloCodigo, new StringBuilder("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '"), "'", gds_UltimasAC);
            gds_UltimasAC.refreshCursor();
            if (gds_UltimasAC.getCursor().getCount() > 0) {
                gds_UltimasAC.getCursor().moveToFirst();
                if (!gds_UltimasAC.getCursor().getCursor().isNull(2)) {
                    if (pBasics.isNotNullAndEmpty(gds_UltimasAC.getCursor().getCursor().getString(2)))
                        return pBasics.getDateFromField(gds_UltimasAC.getCursor().getCursor().getString(2));
                }
            }
            return null;
        }
        if (pBasics.isEquals(codigoClase,"")) {
            if (gds_UltimasIN == null)
                setConnectionId(psCommon.INSTANCE.getMTrainingUsuario());
            NormalizedQueryBuilder.buildNormalizedQuery(articuloCodigo, new StringBuilder("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '"), "'", gds_UltimasIN);
            gds_UltimasIN.refreshCursor();
            if (gds_UltimasIN.getCursor().getCount() > 0) {
                gds_UltimasIN.getCursor().moveToFirst();
                if (!gds_UltimasIN.getCursor().getCursor().isNull(2)) {
                    if (pBasics.isNotNullAndEmpty(gds_UltimasIN.getCursor().getCursor().getString(2)))
                        return pBasics.getDateFromField(gds_UltimasIN.getCursor().getCursor().getString(2));
                }
            }
        }
        return null;
    }

    /**
     * Computes the stock just before a date. It finds the latest inventory movement before
     * fInventario, defaulting to the start date set below. It then sums, between that date
     * inclusive and fInventario exclusive, inventory units plus purchase units minus sales units.
     * For example, 100 counted, 20 bought and 35 sold gives 85.
     */
    public static Double GetStockAntesInventario(String articuloCodigo, Date fInventario) {
        Double dBase = (double) 0;
        fpGenericDataSource gds_lookupUltimaIN;
        fpGenericDataSource gds_lookupSumIN;
        fpGenericDataSource gds_lookupSumAC;
        fpGenericDataSource gds_lookupSumTK;

        // The deprecated Date constructor counts years from 1900 and months from zero, so this is
        // 1 January 1980, midnight.
        Date ultimoInventario = new Date (80,0,1,0,0,0);
        gds_lookupUltimaIN = new fpGenericDataSource(null);
        gds_lookupUltimaIN.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupUltimaIN, connectionId, "SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '").append(pBasics.Normalize(articuloCodigo)).append("' and Clase = 'IN' and Fecha < '").append(pBasics.getFieldFromDate(fInventario)).append("'").toString());
        if (DataConnectionCounter.activateAndCountRows(gds_lookupUltimaIN, false) > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupUltimaIN,0)) {
                String strAux = gds_lookupUltimaIN.getCursor().getString(0);
                if (pBasics.isNotNullAndEmpty(strAux))
                    ultimoInventario = pBasics.getDateFromField(strAux);
            }
        }

        gds_lookupUltimaIN.closeDataConnection();
        gds_lookupUltimaIN.destroy();

        // Inventariarios

        gds_lookupSumIN = new fpGenericDataSource(null);
        gds_lookupSumIN.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumIN, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "' and Fecha < '" + pBasics.getFieldFromDate(fInventario) + "'");
        gds_lookupSumIN.activateDataConnection(false);
        if (gds_lookupSumIN.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumIN,0))
                dBase = dBase + gds_lookupSumIN.getCursor().getDouble(0);
        }
        gds_lookupSumIN.closeDataConnection();
        gds_lookupSumIN.destroy();

        // Compras

        gds_lookupSumAC = new fpGenericDataSource(null);
        gds_lookupSumAC.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumAC, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "' and Fecha < '" + pBasics.getFieldFromDate(fInventario) + "'");
        gds_lookupSumAC.activateDataConnection(false);
        if (gds_lookupSumAC.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumAC,0))
                dBase = DoubleAdder.addAmounts(dBase, gds_lookupSumAC.getCursor().getDouble(0));
        }

        gds_lookupSumAC.closeDataConnection();
        gds_lookupSumAC.destroy();

        // Ventas

        gds_lookupSumTK = new fpGenericDataSource(null);
        gds_lookupSumTK.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumTK, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "' and Fecha < '" + pBasics.getFieldFromDate(fInventario) + "'");
        gds_lookupSumTK.activateDataConnection(false);
        if (gds_lookupSumTK.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumTK,0))
                dBase = dBase - gds_lookupSumTK.getCursor().getDouble(0);
        }

        gds_lookupSumTK.closeDataConnection();
        gds_lookupSumTK.destroy();

        return dBase;
    }

    /**
     * Sums the article's sold units over ticket lines and headers that are both in state 'A'. With
     * a date, only tickets paid strictly after it count; with null, every ticket counts. When the
     * query yields no row or a null sum, the result is 0.
     */
    public static Double GetVentasAfterDate(String articuloCodigo, Date fInventario) {
        Double dBase = (double) 0;
        fpGenericDataSource gds_lookup;

        gds_lookup = new fpGenericDataSource(null);
        gds_lookup.setConnectionId(connectionId);
        if (fInventario != null) {
            gds_lookup.setQuery("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '" + pBasics.Normalize(articuloCodigo) + "' and CT.FechaCobro > '" + pBasics.getFieldFromDate(fInventario) + "'");
        }
        else {
            NormalizedQueryBuilder.buildNormalizedQuery(articuloCodigo, new StringBuilder("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '"), "'", gds_lookup);
        }

        if (DataConnectionCounter.activateAndCountRows(gds_lookup, false) > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookup,0)) {
                dBase = gds_lookup.getCursor().getDouble(0);
            }
        }

        gds_lookup.closeDataConnection();
        gds_lookup.destroy();

        return dBase;

    }

    /**
     * Adds branch lines for two region values. Each reads its own config key, splits a non-empty
     * value with StringToArrayList and adds one entry per part, then sets the matching yes and no
     * flags. Other regions, and a null dData, leave the data untouched.
     */
    public static void fillPrintWithLocalData(DocumentData dData) {
        String configuracion_string;
        ArrayList<String> configuracion_lines;
        String Region;

        if (dData!=null) {
            Region = fpRegionData.getSelectedRegion();
            if (pBasics.isEquals("25", Region)) {
                configuracion_string = fpConfigData.getConfig("", "FSC_TAX_HONDURAS_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(configuracion_string)) {
                    dData.ISHONDURASSUCURSAL = "Yes";
                    dData.ISNOTHONDURASSUCURSAL = "";
                    configuracion_lines = pBasics.StringToArrayList(configuracion_string);
                    for (String sLinea : configuracion_lines) {
                        dData.addHONDURAS_SUCURSAL(sLinea);
                    }
                }
                else {
                    dData.ISHONDURASSUCURSAL = "";
                    dData.ISNOTHONDURASSUCURSAL = "Yes";
                }
            }

            if (pBasics.isEquals("6", Region)) {
                configuracion_string = fpConfigData.getConfig("", "FSC_TAX_COLOMBIA_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(configuracion_string)) {
                    dData.ISCOLOMBIASUCURSAL = "Yes";
                    dData.ISNOTCOLOMBIASUCURSAL = "";
                    configuracion_lines = pBasics.StringToArrayList(configuracion_string);
                    for (String sLinea : configuracion_lines) {
                        dData.addCOLOMBIA_SUCURSAL(sLinea);
                    }
                }
                else {
                    dData.ISCOLOMBIASUCURSAL = "";
                    dData.ISNOTCOLOMBIASUCURSAL = "Yes";
                }
            }
        }
    }

    /**
     * Closes and nulls whichever last-document sources are open, so it can run repeatedly.
     */
    public static void closeLastDocumentSources() {
        if (gds_UltimasPC != null) {
            gds_UltimasPC.closeDataConnection();
            gds_UltimasPC.destroy();
            gds_UltimasPC = null;
        }

        if (gds_UltimasAC != null) {
            gds_UltimasAC.closeDataConnection();
            gds_UltimasAC.destroy();
            gds_UltimasAC = null;
        }

        if (gds_UltimasIN != null) {
            gds_UltimasIN.closeDataConnection();
            gds_UltimasIN.destroy();
            gds_UltimasIN = null;
        }
    }

    /**
     * Writes one stock movement, then always rebuilds the article's stock. "Borra" deletes every
     * movement row matching the class, document number and article, and "Acumula" inserts one row
     * with a normalized class and article and a formatted date. Any other type writes nothing but
     * still triggers the rebuild.
     */
    public static void registrarMovimiento(String codigoClase, Integer numeroDocumento, Date fechaDocumento, String codigoArticulo, Double unidades, String tipoMovimiento) {
        fpGenericDataSource gds_Movimientos;
        ContentValues fields;

        switch (tipoMovimiento) {
            case "Borra":
                gds_Movimientos = new fpGenericDataSource(null);
                gds_Movimientos.setConnectionId(connectionId);
                gds_Movimientos.activateDataConnection(false);

                gds_Movimientos.delete("td_StocksMovimientos", "Clase = ? and NumeroDocumento = ? and Articulo = ?", new String[]{codigoClase, String.valueOf(numeroDocumento), codigoArticulo});
                gds_Movimientos.closeDataConnection();
                gds_Movimientos.destroy();
                gds_Movimientos = null;

                break;

            case "Acumula":
                fields = new ContentValues();

                fields.put("Clase", pBasics.Normalize(codigoClase));
                fields.put("Caja", "dummy");
                fields.put("NumeroDocumento", numeroDocumento);
                fields.put("Fecha", pBasics.getFieldFromDate(fechaDocumento));
                fields.put("Articulo", pBasics.Normalize(codigoArticulo));
                fields.put("Unidades", unidades);

                gds_Movimientos = new fpGenericDataSource(null);
                gds_Movimientos.setConnectionId(connectionId);
                gds_Movimientos.activateDataConnection(false);

                gds_Movimientos.insert("td_StocksMovimientos", fields);
                gds_Movimientos.closeDataConnection();
                gds_Movimientos.destroy();
                gds_Movimientos = null;

                break;
        }

        recalcularStock(codigoArticulo);
    }

    /**
     * Rebuilds an article's stock row. The start date is what pBasics.getDateFromField returns for
     * the literal, replaced by the latest inventory movement date when one exists. The stock is
     * the inventory units from that date onwards, plus purchases, minus sales. For example, a
     * count of 50 followed by 10 bought and 12 sold gives 48.
     */
    public static void recalcularStock(String articuloCodigo) {
        Date ultimoInventario = pBasics.getDateFromField("");
        Double dStock = (double) 0;
        fpGenericDataSource gds_lookupUltimaIN;
        fpGenericDataSource gds_lookupSumIN;
        fpGenericDataSource gds_lookupSumAC;
        fpGenericDataSource gds_lookupSumTK;
        fpGenericDataSource gds_Stocks;
        ContentValues fields;

        gds_lookupUltimaIN = new fpGenericDataSource(null);
        NormalizedQueryBuilder.buildNormalizedQuery(articuloCodigo, ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupUltimaIN, connectionId, "SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '"), "' and Clase = 'IN'", gds_lookupUltimaIN);
        if (DataConnectionCounter.activateAndCountRows(gds_lookupUltimaIN, false) > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupUltimaIN,0)) {
                String strAux = gds_lookupUltimaIN.getCursor().getString(0);
                if (pBasics.isNotNullAndEmpty(strAux))
                    ultimoInventario = pBasics.getDateFromField(strAux);
            }
        }

        gds_lookupUltimaIN.closeDataConnection();
        gds_lookupUltimaIN.destroy();

        // Inventariarios

        gds_lookupSumIN = new fpGenericDataSource(null);
        gds_lookupSumIN.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumIN, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "'");
        gds_lookupSumIN.activateDataConnection(false);
        if (gds_lookupSumIN.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumIN,0))
                dStock = dStock + gds_lookupSumIN.getCursor().getDouble(0);
        }
        gds_lookupSumIN.closeDataConnection();
        gds_lookupSumIN.destroy();

        // Compras

        gds_lookupSumAC = new fpGenericDataSource(null);
        gds_lookupSumAC.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumAC, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "'");
        gds_lookupSumAC.activateDataConnection(false);
        if (gds_lookupSumAC.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumAC,0))
                dStock = DoubleAdder.addAmounts(dStock, gds_lookupSumAC.getCursor().getDouble(0));
        }

        gds_lookupSumAC.closeDataConnection();
        gds_lookupSumAC.destroy();

        // Ventas

        gds_lookupSumTK = new fpGenericDataSource(null);
        gds_lookupSumTK.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(gds_lookupSumTK, connectionId, "SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '") + pBasics.Normalize(articuloCodigo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(ultimoInventario) + "'");
        gds_lookupSumTK.activateDataConnection(false);
        if (gds_lookupSumTK.getCursor().getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(gds_lookupSumTK,0))
                dStock = dStock - gds_lookupSumTK.getCursor().getDouble(0);
        }

        gds_lookupSumTK.closeDataConnection();
        gds_lookupSumTK.destroy();

        // Compensar

        gds_Stocks = new fpGenericDataSource(null);
        gds_Stocks.setConnectionId(connectionId);
        gds_Stocks.activateDataConnection(false);

        // The old stock rows are deleted before the single new row is inserted, so
        // GetArticuloStock, which reads the first row, sees this total.
        gds_Stocks.delete("td_Stocks", "Articulo = ?", new String[] {articuloCodigo});
        gds_Stocks.closeDataConnection();
        gds_Stocks.destroy();

        fields = new ContentValues();

        fields.put("Articulo", pBasics.Normalize(articuloCodigo));
        fields.put("Unidades", dStock);

        gds_Stocks = new fpGenericDataSource(null);
        gds_Stocks.setConnectionId(connectionId);
        gds_Stocks.activateDataConnection(false);

        gds_Stocks.insert("td_Stocks", fields);
        gds_Stocks.closeDataConnection();
        gds_Stocks.destroy();
    }
}
