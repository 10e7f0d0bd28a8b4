/*
 * Builds the electronic receipt payload for a sale, amendment or credit note and sends it to the
 * matching REST sender, then stores the returned hash and QR code on the ticket. processReceipt is
 * the core: it reads the issuer from t0_Empresa and the customer from tm_Clientes, sums the tax
 * breakdown, turns each live line into an item and sets document type and totals. The fiscalize
 * methods pick the sender from TipoDocumento, show a progress dialog unless silent, and hand every
 * outcome to manageResult, which reports to the caller on the main thread. The preFiscalize
 * methods return the same payload as JSON without sending it.
 */
package com.selvorix.pos.fiscalization.signatures.peru;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pNumberToLetterSpanish;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.TicketFiscalHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.DataSourceFactory;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketTax;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruDataExchange;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruDataExchangeResponse;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruElementosAdicionales;
import com.selvorix.pos.fiscalization.signatures.peru.data.cRucInformation;
import com.selvorix.pos.fiscalization.signatures.peru.restful.cRestfulBase;
import com.selvorix.pos.fiscalization.signatures.peru.restful.cRestfulGetRuc;
import com.selvorix.pos.fiscalization.signatures.peru.restful.cRestfulSendBoleta;
import com.selvorix.pos.fiscalization.signatures.peru.restful.cRestfulSendFactura;
import com.selvorix.pos.fiscalization.signatures.peru.restful.cRestfulSendNotaCredito;
import com.google.gson.GsonBuilder;

import com.selvorix.pos.commons.persistence.TicketTotals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class cSignaturesPeru extends cSignatureSkeleton {

    /**
     * Reports local signing, so the base class treats this signer as non-cloud.
     */
    @Override
    public boolean isCloud() { return false; }

    /**
     * No-op: nothing is cancelled when the dialog action fires.
     */
    @Override
    public void cancelDialogAction() throws RemoteException {}

    @Override
    public void onDismissDialog() throws RemoteException {}

    /**
     * Looks up a taxpayer number through the REST client and reports through callback; a null
     * callback is allowed and the result is then dropped.
     */
    public static void GetRucInCloud(String ruc, iRucInformationCallback callback) {

        cRestfulGetRuc getRuc = new cRestfulGetRuc(ruc);

        getRuc.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus result, Object obj) {
                // Only Succesful carries data, and obj is cast to cRucInformation; every other
                // status reports false with a null payload.
                switch (result) {

                    case Succesful:
                        if (callback!=null) callback.completed(true, (cRucInformation)obj);
                        break;
                    default:
                        if (callback!=null) callback.completed(false, null);
                        return;
                }
            }
            // Progress steps are ignored.
            @Override
            public void onStep(String s) {

            }
        });

        getRuc.Run();
    }

    /**
     * Returns true only when td_InfoExtraTicket holds a PERU_HASH_CODE row for this register and
     * ticket and its Valor is non-empty; a missing row or an empty value gives false.
     */
    public static boolean IsFiscalized(String CodigoCaja, int ticketCode) {
        fpGenericDataSource myDs = null;
        boolean retorno = true;

        myDs = DataSourceFactory.createDataSource(null, true, "main");
        myDs.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" + pBasics.Normalize(CodigoCaja) + "' and CodigoTicket = " + String.valueOf(ticketCode) + " and Clase = 'PERU_HASH_CODE'");
        // Only the first matching row is checked if several exist.
        if (RowCounter.countRows(myDs, false) > 0) {
            myDs.getCursor().moveToFirst();
            if (!pBasics.isNotNullAndEmpty(myDs.getCursor().getString("Valor"))) retorno = false;
        } else retorno = false;

        // The data source is closed and destroyed on both paths before returning.
        myDs.closeDataConnection();
        myDs.destroy();

        return retorno;
    }

    /**
     * Builds the payload with no origin ticket, so a credit note built here gets no Relacionados
     * or Discrepancias entries.
     */
    @Override
    public void fiscalizeTicket(final sdTicket ticket, final boolean silent, final iFiscalizeCallback resultCallback) {
        if (ticket!=null) {
            cPeruDataExchange peruTicket = processReceipt(ticket,null);

            // composeTipoDocumento only returns "01", "03" or "07", so one of these branches
            // always runs.
            switch (peruTicket.TipoDocumento) {
                case "01": // FACTURA
                    fiscalizeFactura(ticket,peruTicket,silent,resultCallback);
                    break;
                case "03": // BOLETA
                    fiscalizeBoleta(ticket,peruTicket,silent,resultCallback);
                    break;
                case "07": // NOTA DE CREDITO
                    fiscalizeNotaCredito(ticket,peruTicket,silent,resultCallback);
                    break;
            }
        }
        else {
            // A null ticket is reported at once, with no dialog and no network call.
            if (resultCallback!=null) resultCallback.processed(FiscalizeResult.ReceiptIsNull, null);
        }
    }
    /**
     * Same dispatch as fiscalizeTicket, but passes ticketToAmend as the origin so that a credit
     * note ("07") gets the related document and discrepancy of the amended ticket.
     */
    @Override
    public void fiscalizeAmend(final sdTicket amendTicket, final sdTicket ticketToAmend, final boolean silent, final iFiscalizeCallback resultCallback) {
        if (amendTicket!=null) {
            cPeruDataExchange peruTicket = processReceipt(amendTicket,ticketToAmend);

            switch (peruTicket.TipoDocumento) {
                case "01": // FACTURA
                    fiscalizeFactura(amendTicket,peruTicket,silent,resultCallback);
                    break;
                case "03": // BOLETA
                    fiscalizeBoleta(amendTicket,peruTicket,silent,resultCallback);
                    break;
                case "07": // NOTA DE CREDITO
                    fiscalizeNotaCredito(amendTicket,peruTicket,silent,resultCallback);
                    break;
            }
        }
        else {
            if (resultCallback!=null) resultCallback.processed(FiscalizeResult.ReceiptIsNull, null);
        }
    }

    /**
     * The three dismissDialog helpers all just call dismissDialog on the given instance; the send
     * callbacks below use dismissDialogOnCallback.
     */
    public static void dismissDialogOnFinish(final cSignaturesPeru signaturesPeru) {
        signaturesPeru.dismissDialog();
    }

    public static void dismissDialogOnCallback(final cSignaturesPeru signaturesPeru) {
        signaturesPeru.dismissDialog();
    }

    public static void dismissDialogSafely(final cSignaturesPeru signaturesPeru) {
        signaturesPeru.dismissDialog();
    }

    /**
     * Removes the stored hash and QR code from each non-null ticket; a null array or null entries
     * are skipped, so the tickets can be signed again.
     */
    public static void removeHashes(sdTicket[] tickets) {
        if (tickets!=null) {
            for(sdTicket ticket:tickets) {
                if (ticket!=null) {
                    ticket.DeleteInfoExtraTicket("PERU_HASH_CODE");
                    ticket.DeleteInfoExtraTicket("PERU_QR_CODE");
                }
            }
        }
    }

    /**
     * Returns the stored hash value, or an empty string when the ticket is null or has no
     * PERU_HASH_CODE entry.
     */
    public static String retrieveHash(sdTicket ticket) {
        if (ticket!=null) {
            sdTicketInfoExtra infoExtra = ticket.GetInfoExtraTicket("PERU_HASH_CODE");
            if (infoExtra != null)
                return infoExtra.getValor();
        }
        return "";
    }

    /**
     * The dialog is shown before the request starts and closed inside onFinished before
     * manageResult runs, so with silent set to false the dialog is gone by the time the caller's
     * callback fires.
     */
    public void fiscalizeFactura(final sdTicket ticket, cPeruDataExchange exchangeData, final boolean silent, final iFiscalizeCallback resultCallback) {
        if (!silent) this.showDialog();

        cRestfulSendFactura sendFactura = new cRestfulSendFactura(exchangeData);

        sendFactura.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus result, Object obj) {
                if (!silent) dismissDialogOnCallback(cSignaturesPeru.this);

                // ticket is captured so that manageResult can write the hash and QR code onto this
                // same ticket.
                manageResult(ticket,resultCallback,result,obj);
            }

            @Override
            public void onStep(String s) {
            }
        });

        sendFactura.Run();

    }

    /**
     * Same flow as fiscalizeFactura, but sends through the boleta sender.
     */
    public void fiscalizeBoleta(final sdTicket ticket, cPeruDataExchange exchangeData, final boolean silent, final iFiscalizeCallback resultCallback) {
        if (!silent) this.showDialog();

        cRestfulSendBoleta sendBoleta = new cRestfulSendBoleta(exchangeData);

        sendBoleta.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus result, Object obj) {
                if (!silent) dismissDialogOnCallback(cSignaturesPeru.this);

                manageResult(ticket,resultCallback,result,obj);

            }
            @Override
            public void onStep(String s) {
            }
        });

        sendBoleta.Run();


    }

    /**
     * Same flow as fiscalizeFactura, using the credit note sender; amounts in exchangeData are
     * already negative for "07" because of changeSign and changeItemSign.
     */
    public void fiscalizeNotaCredito(final sdTicket ticket, cPeruDataExchange exchangeData, final boolean silent, final iFiscalizeCallback resultCallback) {
        if (!silent) this.showDialog();

        cRestfulSendNotaCredito sendNotaCredito = new cRestfulSendNotaCredito(exchangeData);

        sendNotaCredito.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus result, Object obj) {
                if (!silent) dismissDialogOnCallback(cSignaturesPeru.this);

                manageResult(ticket,resultCallback,result,obj);

            }
            @Override
            public void onStep(String s) {
            }
        });

        sendNotaCredito.Run();

    }

    /**
     * Serializes the exact payload fiscalizeTicket would send, with Gson and no network call; a
     * null ticket yields an empty string.
     */
    @Override
    public String preFiscalizeTicket(final sdTicket ticket) {
        if (ticket!=null) {
            cPeruDataExchange peruTicket = processReceipt(ticket,null);
            return new GsonBuilder().create().toJson(peruTicket,cPeruDataExchange.class);
        }
        return "";
    }
    /**
     * Amendment variant: the amended ticket supplies the related document for credit notes, as in
     * fiscalizeAmend.
     */
    @Override
    public String preFiscalizeAmend(final sdTicket amendTicket, final sdTicket amendedTicket) {
        if (amendTicket!=null) {
            cPeruDataExchange peruTicket = processReceipt(amendTicket,amendedTicket);
            return new GsonBuilder().create().toJson(peruTicket,cPeruDataExchange.class);
        }
        return "";
    }

    /**
     * Every branch posts to the main looper, so the caller's callback and the ticket updates
     * always run on the UI thread, whatever thread the REST client finishes on.
     */
    public void manageResult(final sdTicket ticket, final iFiscalizeCallback resultCallback, cRestfulBase.RequestResultStatus result, Object obj) {
        switch (result) {
            case Succesful:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the hash and QR code are stored only when obj is a
                        // cPeruDataExchangeResponse; FiscalizedOK is still reported when obj is
                        // null or of another type.
                        if (obj!=null) {
                            if (obj instanceof cPeruDataExchangeResponse) {
                                // Old entries are deleted before the new ones are set, so that
                                // each key holds only the latest response.
                                if (ticket.GetInfoExtraTicket() != null) {
                                    ticket.DeleteLineaInfoExtra("PERU_HASH_CODE");
                                    ticket.DeleteLineaInfoExtra("PERU_QR_CODE");
                                }

                                ticket.SetInfoExtraTicket("PERU_HASH_CODE", ((cPeruDataExchangeResponse)obj).CodigoHash);
                                ticket.SetInfoExtraTicket("PERU_QR_CODE", ((cPeruDataExchangeResponse)obj).CodigoQr);
                            }
                        }
                        if (resultCallback != null) resultCallback.processed(FiscalizeResult.FiscalizedOK, null);
                    }
                });
                break;
            case ServerNotFound:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // For ServerNotFound, obj is cast to String and passed on as the message.
                        if (resultCallback!=null) resultCallback.processed(FiscalizeResult.ServerNotFound, (String)obj);
                    }
                });
                break;
            case Error:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The message sent to the caller is taken from the type of obj: an
                        // exception's message, the string itself, toString() of any other object,
                        // or null.
                        if (obj instanceof Exception) {
                            if (resultCallback != null)
                                resultCallback.processed(FiscalizeResult.FiscalizationError, ((Exception) obj).getMessage());
                        } else if (obj instanceof String) {
                            if (resultCallback != null)
                                resultCallback.processed(FiscalizeResult.FiscalizationError, (String) obj);
                        } else {
                            if (obj!=null) {
                                if (resultCallback != null)
                                    resultCallback.processed(FiscalizeResult.FiscalizationError, obj.toString());
                            } else {
                                if (resultCallback != null)
                                    resultCallback.processed(FiscalizeResult.FiscalizationError, null);
                            }
                        }
                    }
                });
                break;
            default:
                // Any other status is also reported as FiscalizationError, with obj's text when
                // present.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (obj!=null) {
                            if (resultCallback != null)
                                resultCallback.processed(FiscalizeResult.FiscalizationError, obj.toString());
                        } else {
                            if (resultCallback != null)
                                resultCallback.processed(FiscalizeResult.FiscalizationError, null);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Receives the lookup outcome from GetRucInCloud; retorno is null whenever result is false.
     */
    public static interface iRucInformationCallback
    {
        void completed(boolean result, cRucInformation retorno);
    }

    /**
     * Negates amounts only for credit notes: changeSign(5, "07") gives -5, while changeSign(5,
     * "01") gives 5.
     */
    public double changeSign(double value, String taxDocument) {
        double retorno = value;
        if (pBasics.isEquals("07",taxDocument)) {
            // se pone negativo solo en el caso de ser nota de credito
            retorno = -value;
        }
        return retorno;
    }
    /**
     * Used on the tax buckets so that they add up as positive values even for credit notes, where
     * changeSign has made the inputs negative.
     */
    public double absolute(double value) {
        return Math.abs(value);
    }

    /**
     * Changes the item in place and returns the same object; PrecioUnitario, ValorUnitario and
     * PrecioReferencial keep their sign.
     */
    public cPeruDataExchange.cItem changeItemSign(cPeruDataExchange.cItem item, String taxDocument) {
        if (pBasics.isEquals("07",taxDocument)) {
            item.Cantidad = -item.Cantidad;
            item.Descuento = -item.Descuento;
            item.Suma = -item.Suma;
            item.TotalVenta = -item.TotalVenta;
            item.ValorVenta = -item.ValorVenta;
            item.Impuesto = -item.Impuesto;
        }
        return item;
    }

    /**
     * originTicket is only read for credit notes; the payload is built from the current database
     * rows and ticket state on every call.
     */
    public cPeruDataExchange processReceipt(sdTicket ticket, sdTicket originTicket) {
        cPeruDataExchange data = new cPeruDataExchange();
        data.IdDocumento = this.composeDocument(ticket.GetCabecera().getSerieFiscal(),ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), TicketFiscalHelper.getFiscalNumber(ticket));
        // TipoDocumento must be set before every changeSign call below, because each one keys on
        // it.
        data.TipoDocumento = this.composeTipoDocumento(ticket);

        Date fecha = pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro());
        data.FechaEmision = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fecha);
        data.HoraEmision = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(fecha);
        data.Moneda = "PEN";
        data.TipoOperacion = "0101";


        fpGenericDataSource myDs = null;
        Cursor cursor = null;

        // Issuer data comes from the first company row; with no row the Emisor fields stay at
        // their defaults.
        fpGenericDataSource theDs = QueryDataSourceOpener.open(null,"main","SELECT * from t0_Empresa");

        cursor = theDs.getCursor().getCursor();
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
        } else cursor = null;

        if (cursor!=null) {
            data.Emisor.NombreLegal = cursor.getString(cursor.getColumnIndex("NombreFiscal"));
            data.Emisor.NombreComercial = cursor.getString(cursor.getColumnIndex("NombreComercial"));
            data.Emisor.NroDocumento = cursor.getString(cursor.getColumnIndex("NIF"));
            data.Emisor.Direccion = cursor.getString(cursor.getColumnIndex("Direccion"));
            data.Emisor.Departamento = cursor.getString(cursor.getColumnIndex("Poblacion"));
            data.Emisor.Provincia = cursor.getString(cursor.getColumnIndex("Provincia"));
            data.Emisor.Email = cursor.getString(cursor.getColumnIndex("Email"));
            data.Emisor.Ubigeo = cursor.getString(cursor.getColumnIndex("CPostal"));
            data.Emisor.Urbanizacion = cursor.getString(cursor.getColumnIndex("Urbanizacion"));
            data.Emisor.Distrito = cursor.getString(cursor.getColumnIndex("Distrito"));
            data.Emisor.TipoDocumento = "6";    // RUC
        }

        theDs.closeDataConnection();
        theDs.destroy();

        // With a customer code, the receptor is read from tm_Clientes, with quotes in the code
        // doubled for the SQL literal; an unknown code leaves Receptor at its defaults.
        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
            myDs = com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory.createDataSource(null, "main");
            myDs.setQuery("SELECT * from tm_Clientes where Codigo = '" + ticket.GetCabecera().getCliente().replace("'", "''") + "'");
            myDs.activateDataConnection();

            cursor = myDs.getCursor().getCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else cursor = null;

            if (cursor != null) {
                data.Receptor.NombreLegal = cursor.getString(cursor.getColumnIndex("Nombre"));
                data.Receptor.NombreComercial = cursor.getString(cursor.getColumnIndex("Nombre"));
                // A non-empty NIF is sent as a RUC; otherwise NIF2 is sent as a DNI, even if it is
                // empty.
                if (pBasics.isNotNullAndEmpty(cursor.getString(cursor.getColumnIndex("NIF")))) {
                    data.Receptor.NroDocumento = cursor.getString(cursor.getColumnIndex("NIF"));
                    data.Receptor.TipoDocumento = "6";    // RUC
                } else {
                    data.Receptor.NroDocumento = cursor.getString(cursor.getColumnIndex("NIF2"));
                    data.Receptor.TipoDocumento = "1";    // DNI
                }
                data.Receptor.Direccion = cursor.getString(cursor.getColumnIndex("Direccion"));
                data.Receptor.Departamento = cursor.getString(cursor.getColumnIndex("Poblacion"));
                data.Receptor.Provincia = cursor.getString(cursor.getColumnIndex("Provincia"));
                data.Receptor.Email = cursor.getString(cursor.getColumnIndex("Email"));
            }

            myDs.closeDataConnection();
            myDs.destroy();
        } else {
            // Without a customer, a fixed generic DNI receptor is used.
            data.Receptor.NroDocumento = "11111111";
            data.Receptor.TipoDocumento = "1";    // DNI
            data.Receptor.NombreLegal = "Cliente varios";
            data.Receptor.NombreComercial = "Cliente varios";
        }

        // Mostramos impuestos

        data.TotalOtrosTributos = changeSign(0,data.TipoDocumento);

        // Each ticket tax adds its base to one bucket, and its amount may go to a total. Example:
        // base 100 at a non-zero percentage with cuota 18 adds 100 to Gravadas and 18 to TotalIgv,
        // and sets CalculoIgv to that percentage. If several rates appear, CalculoIgv keeps the
        // last one.
        synchronized (ticket.GetImpuestosTicket()) {
            if (ticket.GetImpuestosTicket() != null) {
                for (sdTicketTax tax : ticket.GetImpuestosTicket()) {
                    boolean esGravado = true;
                    // Codes "2" and "3" are classed only by their code; every other code is looked
                    // up through cTicket.getImpuestoIva.
                    switch (tax.getCodigo_Impuesto()) {
                        case "2":   // EXENTO
                            data.Exoneradas += absolute(changeSign(tax.getBase_Imponible(),data.TipoDocumento));
                            esGravado = false;
                            break;
                        case "3":   // NO APLICA
                            data.Inafectas += absolute(changeSign(tax.getBase_Imponible(),data.TipoDocumento));
                            esGravado = false;
                            break;
                    }
                    if (esGravado) {
                        ContentValues cImpuesto = cTicket.getImpuestoIva(tax.getCodigo_Impuesto());
                        // A code that getImpuestoIva does not resolve adds nothing to any bucket.
                        if (cImpuesto!=null) {
                            switch (cImpuesto.getAsString("TIPO_IMPUESTO")) {
                                case "I":   // IMPORTE
                                case "F":   // FIJO
                                    // Amount or fixed taxes with no per-unit amount count as
                                    // unaffected. Otherwise their quota goes to
                                    // TotalOtrosTributos, and their base is counted as taxed only
                                    // when the tax has no grupoImpuesto, so a grouped base is not
                                    // added to Gravadas.
                                    if (tax.getImpuestoLineal() == 0) {
                                        data.Inafectas += absolute(changeSign(tax.getBase_Imponible(), data.TipoDocumento));
                                    } else {
                                        if (!pBasics.isNotNullAndEmpty(tax.grupoImpuesto)) {
                                            data.Gravadas += absolute(changeSign(tax.getBase_Imponible(), data.TipoDocumento));
                                        }
                                        data.TotalOtrosTributos += absolute(changeSign(tax.getCuota(), data.TipoDocumento));
                                    }
                                    break;
                                default:    // PORCENTAJE
                                    // A zero percentage sends the base to Inafectas instead of
                                    // Gravadas.
                                    if (tax.getPorcentaje() == 0) {
                                        data.Inafectas += absolute(changeSign(tax.getBase_Imponible(), data.TipoDocumento));
                                    } else {
                                        data.Gravadas += absolute(changeSign(tax.getBase_Imponible(), data.TipoDocumento));
                                        data.TotalIgv += absolute(changeSign(tax.getCuota(), data.TipoDocumento));
                                        data.CalculoIgv = tax.getPorcentaje();
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Montamos un _cItem_ por cada linea del ticket
        synchronized (ticket.lineasLockObject) {
            // Lines whose estado is "D" are skipped, and so are main lines with a zero total.
            // Supplements are checked against their own estado only, so a supplement of a skipped
            // line can still be sent.
            if (ticket.GetLineasTicket() != null) {
                for (sdTicketLine linea : ticket.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", linea.getEstado())) {
                        // data.Items.size() is passed as the index, so composeItem numbers the
                        // items 1, 2, 3 in the order they are added.
                        if (linea.getImporteTotal()!=0) data.Items.add(changeItemSign(composeItem(data.Items.size(), linea), data.TipoDocumento));
                    }
                    if (linea.getSuplementos()!=null)
                        for (sdTicketLine suplemento : linea.getSuplementos()) {
                            if (!pBasics.isEquals("D", suplemento.getEstado())) {
                                if (suplemento.getImporteTotal()!=null) data.Items.add(changeItemSign(composeItem(data.Items.size(), suplemento), data.TipoDocumento));
                            }
                        }
                }
            }

        }

        // Adds one DatoAdicionales entry, with code and description, for each additional element
        // left after filtering by the CAJA/FSC_TAX_PERU_SELECT setting; a null list adds none.
        ArrayList<cPeruElementosAdicionales.Elemento> malditos = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(fpConfigData.getConfig("CAJA","FSC_TAX_PERU_SELECT"));
        if (malditos!=null) {
            for(cPeruElementosAdicionales.Elemento maldito : malditos) {
                data.DatoAdicionales.add(new cPeruDataExchange.cDatosAdicionales(maldito.Codigo,maldito.Descripcion));
            }
        }

        data.DescuentoGlobal = changeSign(ticket.GetCabecera().getImporte_Descuentos(),data.TipoDocumento);

        // TotalVenta and the amount in words both come from TicketTotals.getTotal, so a credit
        // note for 50 sends -50 in both.
        data.TotalVenta = changeSign(TicketTotals.getTotal(ticket),data.TipoDocumento);

        data.MontoEnLetras = importeEnLetras((float) changeSign(TicketTotals.getTotal(ticket),data.TipoDocumento));

        data.PlacaVehiculo = null;
        data.MontoPercepcion = changeSign(0,data.TipoDocumento);
        data.MontoDetraccion = changeSign(0,data.TipoDocumento);
        data.TipoDocAnticipio = null;
        data.MonedaAnticipo = null;
        data.MontoAnticipo = changeSign(0,data.TipoDocumento);
        data.DatosGuiaTransportista = null;
        data.OtrosDocumentosRelacionados = new String[]{};
        data.CalculoDetraccion = changeSign(0,data.TipoDocumento);
        data.CodigoSucursal = cTicket.GetEmpresaIdLocal();
        data.TotalIsc = changeSign(0,data.TipoDocumento);
        data.CalculoIsc = changeSign(0,data.TipoDocumento);
        data.Gratuitas = changeSign(0,data.TipoDocumento);
        data.FormaPago = "Contado";

        // Only a credit note with an origin ticket gets a related document, built from the
        // origin's series, register and fiscal number, and a discrepancy entry pointing to it.
        if (pBasics.isEquals("07",data.TipoDocumento)) { // NOTA DE CRÉDITO
            if (originTicket!=null) {
                String TipoDocOrigen = this.composeTipoDocumento(originTicket);
                String idDocumentoOrigen = this.composeDocument(originTicket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), originTicket.GetCabecera().getCajaFiscal(), TicketFiscalHelper.getFiscalNumber(originTicket));
                data.Relacionados.add(new cPeruDataExchange.cRelacionado(idDocumentoOrigen, TipoDocOrigen));

                data.Discrepancias.add(new cPeruDataExchange.cDiscrepancias(idDocumentoOrigen, "03", "CORRECION POR ERROR EN LA DESCRIPCION"));
            }
        }

        return data;
    }

    /**
     * Returns the series, a dash and the ticket number formatted with no decimals or grouping; for
     * example "F001" and 123.0 give "F001-123", and a null or empty series gives "-123".
     */
    public String composeDocument(String serie, String localId, String cajaNumber, double ticketNumber) {

        String retorno = "";

        NumberFormat nf1 = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        NumberFormat nf2 = new DecimalFormat("########",psCommon.INSTANCE.getPosDecimalFormatSymbols());

        if (!pBasics.isNotNullAndEmpty(serie)) serie = "";

        // el resultado no se usa
        nf1.format(Integer.valueOf(cajaNumber).intValue());

        retorno = serie + "-" + nf2.format(ticketNumber);


        return retorno;
    }
    /**
     * Maps one ticket line to a payload item; itemNumber is zero-based and Id is one-based.
     */
    public cPeruDataExchange.cItem composeItem(int itemNumber, sdTicketLine ticketLine) {

        cPeruDataExchange.cItem retorno = new cPeruDataExchange.cItem();

        retorno.Id = itemNumber + 1;
        retorno.Cantidad = ticketLine.getUnidades();
        retorno.UnidadMedida = "NIU";
        retorno.CodigoItem = ticketLine.getCodigoArticulo();
        retorno.Descripcion = ticketLine.getNombreArticulo();
        retorno.PrecioUnitario = ticketLine.getImporteArticulo(); // Importe TOTAL del articulo + Impuestos
        retorno.PrecioReferencial = ticketLine.ImporteArticuloBase;
        retorno.TipoPrecio = "01";

        retorno.CodigoSunat = cTicket.GetArticuloIdFiscalByCodigo(ticketLine.getCodigoArticulo());

        // Only the first tax of the line picks TipoImpuesto: "1" gives "10", "2" gives "20" and
        // "3" gives "30". A null or empty tax list gives "10", and any other code leaves the field
        // unset here.
        if (ticketLine.getImpuestos()!=null)
            if (ticketLine.getImpuestos().size()>0) {
                switch (ticketLine.getImpuestos().get(0).getImpuesto()) {
                    case "1":   // IVA
                        retorno.TipoImpuesto = "10";
                        break;
                    case "2":   // EXENTO
                        retorno.TipoImpuesto = "20";
                        break;
                    case "3":   // NO APLICA
                        retorno.TipoImpuesto = "30";
                        break;
                }
            } else retorno.TipoImpuesto = "10";
        else retorno.TipoImpuesto = "10";

        if (ticketLine.getImpuestos()!=null)
            if (ticketLine.getImpuestos().size()>0) {
                // Starts from the line's tax-inclusive total minus its base, for example 118 - 100
                // = 18. For type "I" it then subtracts the per-unit amount times quantity times
                // the item's unit value; for type "F" it subtracts the fixed amount. What is left
                // is the rate-based tax. A line with no taxes leaves Impuesto unset here.
                retorno.Impuesto = ticketLine.getImporteTotal() - ticketLine.ImporteTotalBase;
                for (sdTicketLineTax impuesto: ticketLine.getImpuestos()) {
                    if (pBasics.isEquals(impuesto.getTipoImpuesto(),"I")) {
                        double valor_unidad = cTicket.GetArticuloUnidadValor(ticketLine.getCodigoArticulo());
                        double cantidad = ticketLine.getUnidades();
                        double descuento = impuesto.getImpuestoLINEAL() * cantidad * valor_unidad;
                        retorno.Impuesto = retorno.Impuesto - descuento;
                    }
                    if (pBasics.isEquals(impuesto.getTipoImpuesto(),"F")) {
                        double descuento = impuesto.getImpuestoLINEAL();
                        retorno.Impuesto = retorno.Impuesto - descuento;
                    }
                }
            }

        retorno.ImpuestoSelectivo = 0;
        retorno.OtroImpuesto = 0;

        retorno.Descuento = ticketLine.getPorcentajeDescuento();
        // The discount is the gross price times quantity minus the charged total, for example 10 *
        // 3 - 27 = 3.
        retorno.Descuento = (ticketLine.getImporteArticulo()*ticketLine.getUnidades()) - ticketLine.getImporteTotal();

        retorno.PlacaVehiculo = null;
        // TotalVenta and Suma both carry the tax-inclusive line total, and ValorVenta carries the
        // base total.
        retorno.TotalVenta = ticketLine.getImporteTotal();

        retorno.Suma = ticketLine.getImporteTotal();

        retorno.ValorUnitario = ticketLine.ImporteArticuloBase;
        retorno.ValorVenta = ticketLine.ImporteTotalBase;

        return retorno;
    }
    /**
     * A ticket of type "A" is always a credit note ("07"). Otherwise, a ticket with a customer is
     * a boleta ("03") when its fiscal series starts with "B" and a factura ("01") in all other
     * cases, and a ticket with no customer is a boleta.
     */
    public String composeTipoDocumento(sdTicket ticket) {

        String retorno;

        if (ticket.GetCabecera().getTipo()!=null && ticket.GetCabecera().getTipo().equals("A"))
            retorno = "07";
        else if (TicketCustomerChecks.hasCustomer(ticket)) {
            if (ticket.GetCabecera().getSerieFiscal().startsWith("B")) {
                retorno = "03";
            } else {
                retorno = "01";
            }
        } else retorno = "03";

        return retorno;
    }
    /**
     * Rounds the amount to the configured currency decimals and converts it to Spanish words in
     * SOLES.
     */
    public String importeEnLetras(double importe) {
        String retorno = "";

        retorno = cCore.INSTANCE.pow(10,cCore.INSTANCE.getCurrencyDecimals())+"";
        retorno = pNumberToLetterSpanish.convertNumberToLetter(cCore.INSTANCE.roundd(importe,cCore.INSTANCE.getCurrencyDecimals()),"SOLES", true);

        return retorno;
    }

}
