/*
 * Static entry points for the server's daily cash handling: they parse JSON payloads with Gson
 * into ParteData, TicketData or sdDailyCashMovement, edit rows of td_LineasParte, look up customer
 * balances, and hand parsed data to cDailyCash for printing, saving, invoice marking and cloud
 * upload. Every method except the two unescape helpers reports its outcome as a SimpleResult. The
 * movement methods pick the "training" or "main" connection from a flag and then activate, use,
 * close and destroy a fpGenericDataSource in that order. The unescape helpers rewrite text fields
 * of already parsed objects in place.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pBasics
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.base.syncro.cCommon
import com.selvorix.pos.commons.persistence.cCustomer
import com.selvorix.pos.commons.persistence.cDailyCash
import com.selvorix.pos.commons.persistence.sdDailyCashMovement
import com.selvorix.pos.commons.structs.ParteData
import com.selvorix.pos.commons.structs.TicketData
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.common.jSonUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class DailyCash {
    companion object {

        /**
         * Replaces each listed header string, and the text fields of every entry in Cabs, Lineas,
         * LineasPorMedio and Ventas, with its jSonUtils.unescapeJavaString form, mutating the
         * object in place. A null argument is left alone, and nothing is returned.
         */
        fun unescapeParte(data : ParteData?) {
            if (data != null) {
                data.NombreEmpresa = jSonUtils.unescapeJavaString(data.NombreEmpresa);
                data.NombreFiscal = jSonUtils.unescapeJavaString(data.NombreFiscal);
                data.Direccion = jSonUtils.unescapeJavaString(data.Direccion);
                data.Poblacion = jSonUtils.unescapeJavaString(data.Poblacion);
                data.Provincia = jSonUtils.unescapeJavaString(data.Provincia);
                data.CPostal = jSonUtils.unescapeJavaString(data.CPostal);
                data.Email = jSonUtils.unescapeJavaString(data.Email);
                data.Fax = jSonUtils.unescapeJavaString(data.Fax);
                data.fees_name = jSonUtils.unescapeJavaString(data.fees_name);
                data.NIF = jSonUtils.unescapeJavaString(data.NIF);
                data.Telefono = jSonUtils.unescapeJavaString(data.Telefono);
                data.texto_resultado_arqueo = jSonUtils.unescapeJavaString(data.texto_resultado_arqueo);

                for (cab in data.Cabs) {
                    cab.texto = jSonUtils.unescapeJavaString(cab.texto);
                }
                for (linea in data.Lineas) {
                    linea.cliente = jSonUtils.unescapeJavaString(linea.cliente);
                    linea.nombre = jSonUtils.unescapeJavaString(linea.nombre);
                }
                for (medio in data.LineasPorMedio) {
                    medio.medio_pago= jSonUtils.unescapeJavaString(medio.medio_pago);
                }
                for (venta in data.Ventas) {
                    venta.medio_pago = jSonUtils.unescapeJavaString(venta.medio_pago);
                }
            }
        }

        /**
         * Does the same in-place unescaping for a TicketData, covering the company fields and the
         * customer fields. No nested collections are touched, and null is a no-op.
         */
        fun unescapeTicket(data : TicketData?) {
            if (data != null) {
                data.NombreEmpresa = jSonUtils.unescapeJavaString(data.NombreEmpresa);
                data.NombreFiscal = jSonUtils.unescapeJavaString(data.NombreFiscal);
                data.Direccion = jSonUtils.unescapeJavaString(data.Direccion);
                data.Poblacion = jSonUtils.unescapeJavaString(data.Poblacion);
                data.Provincia = jSonUtils.unescapeJavaString(data.Provincia);
                data.CPostal = jSonUtils.unescapeJavaString(data.CPostal);
                data.Email = jSonUtils.unescapeJavaString(data.Email);
                data.Fax = jSonUtils.unescapeJavaString(data.Fax);
                data.fees_name = jSonUtils.unescapeJavaString(data.fees_name);
                data.NIF = jSonUtils.unescapeJavaString(data.NIF);
                data.Telefono = jSonUtils.unescapeJavaString(data.Telefono);
                data.cpostal_cliente = jSonUtils.unescapeJavaString(data.cpostal_cliente);
                data.nombre_cliente = jSonUtils.unescapeJavaString(data.nombre_cliente);
                data.poblacion_cliente = jSonUtils.unescapeJavaString(data.poblacion_cliente);
                data.direccion_cliente = jSonUtils.unescapeJavaString(data.direccion_cliente);
                data.provincia_cliente = jSonUtils.unescapeJavaString(data.provincia_cliente);
                data.telefono_cliente = jSonUtils.unescapeJavaString(data.telefono_cliente);
                data.nif_cliente = jSonUtils.unescapeJavaString(data.nif_cliente);
                data.nif2_cliente = jSonUtils.unescapeJavaString(data.nif2_cliente);
            }
        }

        /**
         * Compares tipo_cli with "S" through pBasics.isEquals and passes the outcome as the flag
         * to cCustomer.getCustomerBalance, so "S" and any other value select different cases of
         * the lookup for the same codigo_cli. The balance comes back as its toString text.
         */
        fun getSaldo(tipo_cli: String?, codigo_cli : String?): SimpleResult {
            return SimpleResult(cCustomer.getCustomerBalance(pBasics.isEquals("S", tipo_cli),codigo_cli).toString())
        }

        /**
         * Removes one movement line of a parte, keyed by register code, parte code and line
         * number.
         */
        fun movimientoCajaDelete(usarEntrenamiento: String?, caja: String, parte: String, linea: String): SimpleResult {
            try {
                val dataSource = fpGenericDataSource(null)

                // Only the exact string "S" selects the training connection; null, "s" or "N" all
                // fall to main.
                if (usarEntrenamiento == "S")
                    dataSource.setConnectionId("training")
                else
                    dataSource.setConnectionId("main");
                dataSource.activateDataConnection()
                dataSource.delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Linea = ?",arrayOf(caja,parte,linea))
                dataSource.closeDataConnection()
                dataSource.destroy()
                // The return of delete is not read, so true means only that no exception was
                // thrown, even when no row matched. Any exception gives false.
                return SimpleResult(true)
            } catch (e: Exception) {
                return SimpleResult(false)
            }
        }

        /**
         * Replaces one movement line: it parses pData into an sdDailyCashMovement, deletes the row
         * keyed by the three parameters, and inserts a row built from the parsed fields. The
         * result reports whether that insert succeeded.
         */
        fun movimientoCajaSet(usarEntrenamiento: String?, pCodigoCaja: String?, pCodigoParte: String?, pLinea: String?, pData: String?): SimpleResult {
            try {
                if (pData == null) return SimpleResult(false)
                var spec: sdDailyCashMovement? = null

                var gson: Gson

                gson = GsonBuilder().create()

                try {
                    // Round-tripping through JSONObject rejects text that is not a JSON object
                    // before Gson maps it. On failure, the second attempt runs on the output of
                    // cCommon.ClearJSONString.
                    spec = gson.fromJson(JSONObject(pData).toString(), sdDailyCashMovement::class.java)
                }
                catch (e: Exception) {
                    // Retry with a cleaned-up JSON string
                    val pData2 = cCommon.ClearJSONString(pData);
                    gson = GsonBuilder().create()
                    try {
                        spec = gson.fromJson(JSONObject(pData2).toString(), sdDailyCashMovement::class.java)
                    }
                    catch (e: Exception) {

                    }
                }

                // Reached with null when both parse attempts failed, since the inner catch
                // swallows the second error; a null pData was already rejected above.
                if (spec==null) return SimpleResult(false)

                val dataSource = fpGenericDataSource(null)

                if (usarEntrenamiento == "S")
                    dataSource.setConnectionId("training")
                else
                    dataSource.setConnectionId("main");
                dataSource.activateDataConnection()
                // Both data sources share the connection of their id, so the delete and the insert run in
                // one transaction: a failed insert rolls the delete back.
                dataSource.beginTransaction()
                dataSource.delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Linea = ?",arrayOf(pCodigoCaja,pCodigoParte,pLinea))
                dataSource.closeDataConnection()
                dataSource.destroy()

                val values: ContentValues

                // Column names follow td_LineasParte, and each spec property is stored as parsed,
                // with no conversion.
                values = ContentValues()
                values.put("CodigoCaja", spec.CodigoCaja)
                values.put("CodigoParte", spec.CodigoParte)
                values.put("Linea", spec.Linea)
                values.put("UsuarioCreacion", spec.UsuarioCreacion)
                values.put("Tipo", spec.Tipo)
                values.put("Nombre", spec.Nombre)
                values.put("ImporteTotal", spec.ImporteTotal)
                values.put("Estado", spec.Estado)
                values.put("Analitica", spec.Analitica)
                values.put("MedioPago", spec.MedioPago)
                values.put("FechaCreacion", spec.FechaCreacion)

                val dataSource2 = fpGenericDataSource(null)

                if (usarEntrenamiento == "S")
                    dataSource2.setConnectionId("training")
                else
                    dataSource2.setConnectionId("main");

                dataSource2.activateDataConnection()
                val inserted = dataSource2.insert("td_LineasParte", values)
                // The transaction is ended on this second source: it commits when insert reports
                // success and rolls back otherwise, and the same flag becomes the result.
                if (inserted) dataSource2.commitTransaction() else dataSource2.rollbackTransaction()
                dataSource2.closeDataConnection()
                dataSource2.destroy()

                return SimpleResult(inserted)
            } catch (e: Exception) {
                return SimpleResult(false)
            }
        }

        /**
         * Maps language through DataCommon.printLanguageGetKeyValue, parses data as ParteData and
         * passes it, that language and true to cDailyCash.printDailyCash.
         */
        fun printParte(language: String?,data: String?): SimpleResult {
            try {
                val myLanguage = DataCommon.printLanguageGetKeyValue(language)
                // A null payload returns a SimpleResult carrying the text "Empty" rather than a
                // boolean.
                if (data == null) return SimpleResult("Empty")
                var spec: ParteData? = null
                try {
                    val gson = GsonBuilder().create()
                    spec = gson.fromJson(JSONObject(data).toString(), ParteData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // When parsing failed, only the stack trace is printed, nothing goes to
                // printDailyCash, and the result is still true. False comes only from an exception
                // outside the parse, such as in the language lookup or in printing.
                if (spec!=null)
                    cDailyCash.printDailyCash(spec, myLanguage, true)
                return SimpleResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * Receipt counterpart of printParte, with the same language mapping, "Empty" on null and
         * parse handling, but the data is a TicketData handed to cDailyCash.printVoucher.
         */
        fun printRecibo(language: String?,data: String?): SimpleResult {
            try {
                val myLanguage = DataCommon.printLanguageGetKeyValue(language)
                if (data == null) return SimpleResult("Empty")
                var spec: TicketData? = null
                try {
                    val gson = GsonBuilder().create()
                    spec = gson.fromJson(JSONObject(data).toString(), TicketData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (spec!=null)
                    cDailyCash.printVoucher(spec, myLanguage)

                return SimpleResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                return SimpleResult(false)
            }
        }

        /**
         * Runs three steps in order on the same DailyCash: it saves the getLegacy form, marks
         * invoices, then sends to the cloud. There is no try block, so an exception in one step
         * skips the later ones and reaches the caller; returning at all means true.
         */
        fun saveDailyCash(dailyCash: com.selvorix.pos.commons.persistence.dailyCash.DailyCash): SimpleResult {
            cDailyCash.saveDailyCash(dailyCash.getLegacy())
            cDailyCash.markInvoices(dailyCash)
            cDailyCash.sendToCloud(dailyCash)
            return SimpleResult(true)
        }

    }
}
