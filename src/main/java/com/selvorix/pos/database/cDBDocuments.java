/*
 * Creates, deletes and saves point-of-sale documents through the syDocumentos sync layer, and
 * fills a document line's name and price. Each operation has a plain data holder that is passed to
 * an AsyncTask. doInBackground stores it in data and calls a run method, which calls syDocumentos
 * and maps the reply to a syResult. On the UI thread, onPostExecute hands the result to a static
 * *Completed helper, which shows an error toast for anything but syOK, and then notifies the
 * optional listener. FillLinea runs synchronously and reads the article either from tm_Articulos
 * or from a supplied cArticulo before pricing the line.
 */
package com.selvorix.pos.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentHeader;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.commons.syncro.syAdmin;
import com.selvorix.pos.commons.syncro.syDocumentos;
import com.selvorix.pos.commons.syncro.syDocumentos.syResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cDBDocuments {

    /**
     * Callback shared by the delete and save tasks; the delete task always passes a null document.
     */
    public interface OncCommCompleted {
        void onCompleted(syResult result, sdDocument documento);
    }

    /**
     * Shows an error toast for every result except syOK, which stays silent; the position of
     * default before case syOK does not change which branch runs.
     */
    public static void CreateDocumentoCompleted(syResult result, sdDocument documento)
    {
        switch(result)
        {
            default:
                inoutToast.ShowErrorToast( cCommon.getLanguageString(R.string.noenviado) );
                break;
            case syOK:
                break;
        }
    }

    /**
     * Input for the create task: CLASE is the document class, and TRAINING is forwarded unchanged
     * to every syDocumentos call.
     */
    public static class cCommCreateDocumentoData {
        public String CLASE;
        public Boolean TRAINING;
    }

    public static class cCommCreateDocumento extends AsyncTask<cCommCreateDocumentoData, String, syResult> {

        public interface OnNewDocumentoListener {
            void onNewDocumentoCreated(syResult result, sdDocument documento);
        }

        public cCommCreateDocumentoData data;
        public OnNewDocumentoListener listener = null;

        /**
         * Set by runCreate and returned from it, so onPostExecute's parameter and this field hold
         * the same value.
         */
        public syResult resultCode;

        /**
         * Remains null when the next-number request returns null or an ERROR reply, because
         * runCreate returns before building the document.
         */
        public sdDocument DOCUMENTO;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public void setOnNewDocumentoListener(OnNewDocumentoListener listener) {
            this.listener = listener;
        }

        /**
         * Runs on the background thread: requests the next number, builds the header, saves it
         * where the connection kind allows, and returns resultCode.
         */
        public final syResult runCreate()
        {
            cCore core;

            core = cCore.INSTANCE;

            // For windows and android connections a server version request is issued, but its
            // callback is empty, so its outcome never affects the result.
            switch (core.getConnectionKind()) {
                case windows:
                case android:
                    syAdmin.IJsonServerVersionCallback callback = new syAdmin.IJsonServerVersionCallback() {
                        @Override
                        public void completed(boolean result, String serverVersion) {

                        }
                    };
                    syAdmin.getJsonServerVersion(callback);
                    break;
            }

            // The reply carries the next document number as text; null, ERROR and "ERROR" with
            // quotes all end the method with syERROR.
            String respuestaWeb = syDocumentos.nextDocumento(this.data.TRAINING, this.data.CLASE);
            if (respuestaWeb == null) return resultCode = syResult.syERROR;
            if ((respuestaWeb.equals("ERROR"))||(respuestaWeb.equals("\"ERROR\""))) return resultCode = syResult.syERROR;

            // Removes quotes and newlines so that a reply such as "42" with surrounding quotes and
            // a trailing newline parses as 42; any other non-digit text makes Integer.parseInt
            // throw NumberFormatException.
            respuestaWeb = respuestaWeb.replaceAll("\"","");
            respuestaWeb = respuestaWeb.replaceAll("\n","");

            this.DOCUMENTO = new sdDocument();

            this.DOCUMENTO.GetCabecera().setClase(this.data.CLASE);
            this.DOCUMENTO.GetCabecera().setNumDocumento(Integer.parseInt(respuestaWeb));

            this.DOCUMENTO.GetCabecera().setEstado("A");

            // Creation time is stored as a 14-digit local timestamp, year through seconds, with no
            // separators.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date salida = new Date();

            this.DOCUMENTO.GetCabecera().setFechaCreacion(formatter.format(salida));
            this.DOCUMENTO.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
            this.DOCUMENTO.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
            this.DOCUMENTO.GetCabecera().setTarifa(cMainObject.INSTANCE.getTARIFAACTUAL());

            // The save runs only for the android, windows and local kinds; for any other kind
            // resultCode keeps whatever value it held before.
            switch (core.getConnectionKind())
            {
                case android:
                case windows:
                case local:
                    resultCode = syDocumentos.saveDocumento(this.data.TRAINING, this.data.CLASE, this.DOCUMENTO);
                    break;
            }

            // The user photo is set after the save call returns.
            this.DOCUMENTO.GetCabecera().setUsuarioCreacion_Foto(cMainObject.INSTANCE.getUSUARIO_FOTO());
            this.DOCUMENTO.UnFreeze();

            return resultCode;


        }

        @Override
        public syResult doInBackground(cCommCreateDocumentoData... param) {
            // Only the first argument of execute is used.
            this.data = param[0];
            return this.runCreate();
        }

        @Override
        public void onPostExecute(syResult result) {
            super.onPostExecute(result);
            // On success the toast helper gets the document. Otherwise it gets null and shows the
            // error toast, while the listener still receives the DOCUMENTO field, which may be
            // null or an unsaved document.
            if (result == syResult.syOK) {
                cDBDocuments.CreateDocumentoCompleted(resultCode, DOCUMENTO);
                if (listener!=null) listener.onNewDocumentoCreated(resultCode, DOCUMENTO);
            } else {
                cDBDocuments.CreateDocumentoCompleted(resultCode, null);
                if (listener!=null) listener.onNewDocumentoCreated(resultCode, DOCUMENTO);
            }
        }

        @Override
        public void onProgressUpdate(String... StringmessageStringmessageString) {
            super.onProgressUpdate(StringmessageStringmessageString);
        }
    }


    /**
     * Sets the line's article name and its price (importe). Price comes from the tariff when
     * precioIn is null, and from precioIn otherwise, with taxes added when the tariff excludes
     * them. Warehouse-entry documents (class IN) get 0.
     */
    @SuppressLint("Range")
    public static void FillLinea(sdDocumentLine linea, String tarifa, String nombreArticulo, cPersistDocArticulos.cArticulo TEL,Double precioIn,sdDocumentHeader DOCUMENTO, String claseDoc)
    {
        Double importearticulo;
        String impuesto1 = null;
        String impuesto2 = null;
        fpGenericDataSource dataSourceMain;

        // Without a cached article, the name is read from tm_Articulos by code, with single quotes
        // doubled so the code stays inside the SQL literal.
        if (TEL==null) {
            dataSourceMain = DataSourceFactory.createDataSource(null, "main");
            dataSourceMain.setQuery("SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + String.valueOf(linea.getCodigoArticulo()).replace("'", "''") + "'");
            dataSourceMain.activateDataConnection();
            Cursor cursor = dataSourceMain.getCursor().getCursor();
            // When no row matches, the line's name is left unchanged, even if nombreArticulo was
            // supplied.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (nombreArticulo == null) linea.setNombreArticulo(cursor.getString(cursor.getColumnIndex("Nombre")));
                else linea.setNombreArticulo(nombreArticulo);
                impuesto1 = cursor.getString(cursor.getColumnIndex("IVA"));
                impuesto2 = cursor.getString(cursor.getColumnIndex("IVA2"));
            }
            // The connection is closed and destroyed on both the match and no-match paths before
            // pricing starts.
            dataSourceMain.closeDataConnection();
            dataSourceMain.destroy();
        } else {
            if (nombreArticulo == null) linea.setNombreArticulo(TEL.nombre);
            else linea.setNombreArticulo(nombreArticulo);
        }


        if (pBasics.isEquals("IN",claseDoc))
        {
            // Si es entrada de almacen no calculamos ni ponemos importe
            linea.setImporteArticulo(0.0);
        }
        else {

            // With no price given, the tariff price comes from GetImporteArticulo. When the cached
            // article has a non-empty pertenecea, that code is priced in place of the line's own
            // code.
            if (precioIn == null) {
                if (TEL != null) {
                    if (pBasics.isNotNullAndEmpty(TEL.pertenecea)) {
                        importearticulo = cTicket.GetImporteArticulo(tarifa, TEL.pertenecea, "1", linea.getUnidades(), TEL.pertenecea, TEL.unidadvalor);
                    } else {
                        importearticulo = cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), "1", linea.getUnidades(), TEL.pertenecea, TEL.unidadvalor);
                    }
                } else {
                    // A missing lookup falls back to no parent and unit value 0.
                    ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                    importearticulo = cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), "1", linea.getUnidades(), valoresArticulo != null ? valoresArticulo.getAsString("PerteneceA") : null, valoresArticulo != null ? valoresArticulo.getAsDouble("UnidadValor") : Double.valueOf(0));
                }
            } else {
                // A given price is used as it stands when the tariff already includes tax;
                // otherwise getPriceWithTaxes adds tax for the line's units.
                if (cCachePriceLevel.getPriceLevelTaxIncluded(tarifa)) {
                    importearticulo = precioIn;
                } else {
                    if (TEL != null) {
                        importearticulo = cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(), tarifa, precioIn, "1", linea.getUnidades(), TEL.unidadvalor);
                    } else {
                        ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                        importearticulo = cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(), tarifa, precioIn, "1", linea.getUnidades(), valoresArticulo != null ? valoresArticulo.getAsDouble("UnidadValor") : Double.valueOf(0));
                    }
                }
            }

            linea.setImporteArticulo(importearticulo);
        }

        psCommon.INSTANCE.isExtendedLog();

        return;
    }

    /**
     * Error toast naming the document label, shown for any result other than syOK.
     */
    public static void DeleteDocumentoCompleted(syResult result, String documento, String clase, Integer codigo)
    {
        switch(result)
        {
            default:
                inoutToast.ShowErrorToast( cCommon.getLanguageString(R.string.Documento) + " " + documento + " " + cCommon.getLanguageString(R.string.noeliminado) );
                break;
            case syOK:
                break;
        }
    }

    /**
     * Input for the delete task; CODIGO must be non-null because onPostExecute formats it to build
     * the toast label.
     */
    public static class cCommDeleteDocumentoData {
        public String CLASE;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    public static class cCommDeleteDocumento extends AsyncTask<cCommDeleteDocumentoData, String, syResult> {
        public OncCommCompleted listener = null;
        public cCommDeleteDocumentoData data;

        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        /**
         * Raw reply from deleteDocumento. A null reply maps to syERROR. A String maps to syIOERROR
         * when it equals IOERROR ignoring case, and to syERROR otherwise. Any other object counts
         * as syOK.
         */
        public Object lastResponse;
        public syResult result;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public final syResult runDelete()
        {
            this.lastResponse = syDocumentos.deleteDocumento(this.data.TRAINING, this.data.CLASE, this.data.CODIGO);
            if ((this.lastResponse == null)) this.result = syResult.syERROR;
            else {
                if ((this.lastResponse instanceof String)) {
                    if ("IOERROR".equalsIgnoreCase((String) this.lastResponse)) this.result = syResult.syIOERROR;
                    else this.result = syResult.syERROR;
                }
                else this.result = syResult.syOK;
            }
            return this.result;
        }

        @Override
        public syResult doInBackground(cCommDeleteDocumentoData... param) {
            this.data = param[0];
            return this.runDelete();
        }

        @Override
        public void onPostExecute(syResult result) {
            super.onPostExecute(result);
            // A String reply skips the toast helper and only notifies the listener. A null reply
            // or an object reply goes through DeleteDocumentoCompleted, so a null reply does show
            // the error toast.
            if (this.lastResponse instanceof String)
            {
                if (this.listener != null) listener.onCompleted(result, null);
            }
            else {
                // The label is CLASE, a slash, and CODIGO formatted by the app's decimal
                // formatter.
                cDBDocuments.DeleteDocumentoCompleted(this.result,
                        this.data.CLASE + "/" + cMainObject.INSTANCE.getDFormat().format(data.CODIGO.doubleValue()), this.data.CLASE, this.data.CODIGO);
                if (listener != null) listener.onCompleted(result, null);
            }
        }

        @Override
        public void onProgressUpdate(String... StringmessageStringmessageString) {
            super.onProgressUpdate(StringmessageStringmessageString);
        }
    }

    /**
     * Error toast naming the document label, shown for any result other than syOK.
     */
    public static void SaveDocumentoCompleted(syResult result, String documento, sdDocumentHeader horeader)
    {
        switch(result)
        {
            default:
                inoutToast.ShowErrorToast( cCommon.getLanguageString(R.string.Documento) + " " + documento + " " + cCommon.getLanguageString(R.string.noenviado) );
                break;
            case syOK:
                break;
        }
    }

    /**
     * Input for the save task; DOCUMENTO's header must hold a non-null number, because
     * onPostExecute calls doubleValue on it.
     */
    public static class cCommSaveDocumentoData {
        public String CLASE;
        public sdDocument DOCUMENTO;
        public Boolean TRAINING;
    }

    public static class cCommSaveDocumento extends AsyncTask<cCommSaveDocumentoData, String, syResult> {

        public cCommSaveDocumentoData data;
        public OncCommCompleted listener = null;

        public syResult result;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        /**
         * Returns the saveDocumento result unchanged and keeps it in the result field for
         * onPostExecute.
         */
        public final syResult runSave()
        {
            this.result = syDocumentos.saveDocumento(this.data.TRAINING, this.data.CLASE, this.data.DOCUMENTO);
            return this.result;
        }

        @Override
        public syResult doInBackground(cCommSaveDocumentoData... param) {
            this.data = param[0];
            return this.runSave();
        }

        @Override
        public void onPostExecute(syResult result) {
            super.onPostExecute(result);
            // The label is taken from the document header's class and number, not from data.CLASE.
            // The listener receives the document whatever the result.
            cDBDocuments.SaveDocumentoCompleted(this.result, this.data.DOCUMENTO.GetCabecera().getClase() + "/" + cMainObject.INSTANCE.getDFormat().format(this.data.DOCUMENTO.GetCabecera().getNumDocumento().doubleValue()), this.data.DOCUMENTO.GetCabecera());
            if (listener != null) this.listener.onCompleted(result,this.data.DOCUMENTO);
        }

        @Override
        public void onProgressUpdate(String... StringmessageStringmessageString) {
            super.onProgressUpdate(StringmessageStringmessageString);
        }
    }

}
