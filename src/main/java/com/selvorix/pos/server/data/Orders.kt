/*
 * Reads tm_Orders rows into syncro Order structures, including a per-language name map. getElement
 * and getList open a data source on the main database, place the cursor and pass each row to
 * fromCursor. fromCursor reads the columns and then looks up the translations stored under ORDN
 * for that order's code. Both methods close and destroy the data source before returning.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Order
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

import java.util.ArrayList

class Orders {
    companion object {
        fun fromCursor(cursor: pCursor): Order {
            val ret: Order = Order()

            ret.code = cursor.getString("Codigo")
            ret.id = cursor.getString("OrderId")
            ret.pName = cursor.getString("Nombre")
            ret.reference = cursor.getString("NombreCorto")
            // Color is read as an int and widened to Long, so a negative stored value stays
            // negative.
            ret.color = cursor.getInt("Color").toLong()
            ret.order = cursor.getInt("Orden")

            // Each flag is true only when pBasics.isEquals reports its column equal to "A".
            ret.isSentOnDemand=pBasics.isEquals(
                "A",
                cursor.getString("OnDemand")
            )

            ret.isServeDishes=pBasics.isEquals(
                "A",
                cursor.getString("ServeDishes")
            )

            //0 es el idioma origen por defecto
            val extraTranslations = cTranslations.GetAllTranslations("ORDN", ret.code)
            // The base name from Nombre is put first. Translation rows that resolve to the same
            // ISO are skipped below, so the base entry is never overwritten, while later rows for
            // the same other ISO replace earlier ones.
            ret.nameMulti = LinkedTreeMap()
            ret.nameMulti.put(
                psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),
                cursor.getString("Nombre")
            )
            extraTranslations?.forEach {
                // A translation row with a null trIdioma throws here rather than being ignored.
                val language = it.getAsInteger("trIdioma")!!
                val value = it.getAsString("Descripcion")

                if (!psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language))
                        .equals(
                            psCommon.getIsoForLanguage(
                                cTranslations.GetLanguageIsoFromCode(
                                    0
                                )
                            )
                        )
                ) {
                    ret.nameMulti.put(
                        psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language)),
                        value
                    )
                }
            }

            return ret
        }

        fun getElement(
            filter: String?,
            code: String?
        ): Order? {
            var ret: Order? = null

            val ds = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery(
                "SELECT * FROM tm_Orders where Codigo = '",
                code?.replace("'", "''"),
                "'",
                ds
            )

            // Only the first row matching Codigo becomes an Order. If nothing matches, the result
            // stays null.
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                ret = fromCursor(ds.cursor)
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        fun getList(filter: String?): Array<Order> {
            val ret = ArrayList<Order>()

            val ds = app.db.DataSourceFactory.createDataSource(
                null,
                "main",
                "SELECT * FROM tm_Orders"
            )
            // The loop adds one Order per row and moves the cursor itself after each fromCursor
            // call, until CursorEndChecker reports the end.
            QueryRunner.activateAndMoveFirst(ds, false)

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ret.add(fromCursor(ds.cursor))
                ds.cursor.moveToNext()
            }

            ds.closeDataConnection()
            ds.destroy()


            return ret.toTypedArray()
        }

    }
}
