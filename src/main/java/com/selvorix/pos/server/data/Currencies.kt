/*
 * Maps rows of tm_Divisas to Currency structs, either one by code or all of them, and opens, maps,
 * closes and destroys a data source for each lookup. fromCursor also marks as default the currency
 * whose code matches the client's configured currency. It Base64-encodes the Imagen blob so the
 * image can travel as text.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.data.fpConfigData
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Currency
import app.db.CursorEndChecker
import app.db.QueryRunner

import app.db.DataSourceFactory as CursorDataSourceFactory
import java.util.ArrayList

class Currencies {
    companion object {
        fun fromCursor(pDS: pCursor): Currency {
            val t = Currency()
            // This setting is read again for every row; the cast requires CLNT/DIVISA to be a
            // non-null String, otherwise Kotlin throws.
            val strCurrentCodeCurrency = fpConfigData.getConfig("CLNT","DIVISA") as String
            t.id = pDS.getString("CurrencyId")
            t.code = pDS.getString("Codigo")
            t.cName = pDS.getString("Nombre")
            t.status = pDS.getString("Estado")
            t.iso = pDS.getString("CurrencyCode")
            t.right = pDS.getString("Derecha")
            t.symbol = pDS.getString("Simbolo")
            t.conversion = pDS.getDouble("Conversion")
            t.decimals = pDS.getInt("Decimales")
            // isDefault depends on pBasics.isEquals comparing the configured currency code with
            // this row's Codigo.
            t.isDefault = pBasics.isEquals(strCurrentCodeCurrency,pDS.getString("Codigo"))
            t.image = encodeImage(pDS.getBlob("Imagen"))
            return t
        }

        /**
         * A missing image gives null rather than an empty string.
         */
        fun encodeImage(imageBytes: ByteArray?): String? {
            return if (imageBytes != null) {
                Base64.encode(imageBytes)
            } else {
                null
            }
        }

        fun getElement(client: String?, code: String?): Currency? {
            val myData = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '", code?.replace("'", "''"), "'", myData)
            var t: Currency? = null
            // With no matching row the method returns null; with several matching rows, only the
            // first is mapped.
            if (RowCounter.countRows(myData,false) > 0) {
                myData.cursor.moveToFirst()
                t = fromCursor(myData.cursor)
            }
            myData.closeDataConnection()
            myData.destroy()

            return t
        }

        fun getList(client: String?): Array<Currency> {
            val oList: ArrayList<Currency> = ArrayList()
            val myData = CursorDataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_Divisas")
            QueryRunner.activateAndMoveFirst(myData,false)

            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                oList.add(fromCursor(myData.cursor))
                myData.cursor.moveToNext()
            }

            myData.closeDataConnection()
            myData.destroy()

            return oList.toTypedArray()
        }
    }
}
