/*
 * Loads payment methods from tm_MediosPago and turns each row into a PaymentMethod. getList walks
 * all rows and getElement looks up one row by Codigo; both pass the current cursor to
 * readPaymentMethod and then close and destroy their data source. readPaymentMethod also converts
 * the Imagen blob to Base64 through encodeImage. It builds a per-language name map from the MPAG
 * translations keyed by the method's code.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.PaymentMethod
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

class PaymentMethods {

    companion object {
        /**
         * Reads the row under the cursor without moving it, so getList does the advancing.
         */
        fun readPaymentMethod(cursor: pCursor): PaymentMethod {
            val paymentMethod = PaymentMethod()

            paymentMethod.id = cursor.getString("PaymentMethodId")
            paymentMethod.code = cursor.getString("Codigo")
            paymentMethod.pName = cursor.getString("Nombre")
            paymentMethod.image = encodeImage(cursor.getBlob("Imagen"))
            paymentMethod.kind = cursor.getString("Tipo")
            paymentMethod.value = cursor.getDouble("Valor")
            paymentMethod.status = cursor.getString("Estado")
            paymentMethod.openDrawer = cursor.getString("AbrirCajon")
            paymentMethod.print = cursor.getString("Imprimir")
            paymentMethod.rounding = cursor.getString("Rounding")
            paymentMethod.position = cursor.getString("Position")
            // The stored text flag becomes a Boolean by comparing it with A through
            // pBasics.isEquals.
            paymentMethod.summarizes = pBasics.isEquals(cursor.getString("Summarizes"),"A")
            paymentMethod.accountingCode = cursor.getString("AccountingCode")

            val vTrados = cTranslations.GetAllTranslations("MPAG",paymentMethod.code)
            paymentMethod.nameMulti = LinkedTreeMap()
            // The base name, stored under the ISO of language code 0, is the row's Nombre.
            // Translations whose ISO matches that language are skipped and each other one is
            // added. A later translation with the same ISO replaces an earlier one in the map.
            paymentMethod.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),cursor.getString("Nombre"))
            if (vTrados != null) {
                for (vTraDet in vTrados) {
                    val iIdLang = vTraDet.getAsInteger("trIdioma")
                    val vVal = vTraDet.getAsString("Descripcion")
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(iIdLang)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        paymentMethod.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(iIdLang)), vVal)
                    }
                }
            }

            return paymentMethod
        }

        fun getList(auth: String?): Array<PaymentMethod> {
            val result = ArrayList<PaymentMethod>()

            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM tm_MediosPago")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPaymentMethod(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        fun getElement(auth: String?, code: String?): PaymentMethod? {
            var result: PaymentMethod? = null
            val ds = DataSourceFactory.createDataSource(null,"main")
            // Quotes are doubled as in the other lookups, so A'B becomes 'A''B'. When no row
            // matches, null is returned.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_MediosPago where Codigo = '", code?.replace("'", "''"), "'", ds)
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readPaymentMethod(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * A null blob stays null. Otherwise the bytes become Base64 text, so the image travels
         * inside the PaymentMethod as a string.
         */
        fun encodeImage(bytes: ByteArray?): String? {
            return bytes?.let { Base64.encode(it) }
        }
    }

}
