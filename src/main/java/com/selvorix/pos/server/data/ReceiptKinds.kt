/*
 * Maps rows of tm_TiposTicket into ReceiptKind objects, either the one row matching a Codigo or
 * every row in the table. Both lookups open a data source named "main" and pass each cursor row to
 * readKind. They then close and destroy the source before returning. readKind copies the columns
 * one by one and then builds textMulti, a map from language ISO code to display text. That map
 * combines the row's own text with the rows cTranslations returns for "TTIK" and the kind's code.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.ReceiptKind
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

class ReceiptKinds {
    companion object {
        /**
         * Reads whatever row the cursor is on and never moves the cursor, so callers must position
         * it first.
         */
        fun readKind(cursor: pCursor): ReceiptKind {
            var retKind = ReceiptKind()
            retKind.code = cursor.getString("Codigo")
            retKind.id = cursor.getString("ReceiptKindId")
            retKind.tName = cursor.getString("Nombre")
            retKind.status = cursor.getString("Estado")
            retKind.series = cursor.getString("Serie")
            retKind.amendSeries = cursor.getString("SerieAbono")
            retKind.allowClient = cursor.getString("PermiteCliente")
            retKind.forceClient = cursor.getString("ObligaCliente")
            retKind.affectAmount = cursor.getString("AfectaImporte")
            retKind.affectMinimum = cursor.getString("AfectaMinimo")
            retKind.forceAmount = cursor.getDouble("ObligaImporte")
            retKind.amountMinimum = cursor.getDouble("MinimoImporte")
            retKind.kind = cursor.getString("Kind")
            retKind.destinationDocumentKind = cursor.getString("DestinationDocumentKind")

            // inTranslations ends up false when GetAllTranslations returns null or an empty
            // collection; textMulti then holds only the default-language entry.
            var inTranslations = true
            var translations = cTranslations.GetAllTranslations("TTIK", retKind.code)
            if (translations == null)
                inTranslations = false
            else if (translations!!.count() == 0)
                inTranslations = false

            retKind.textMulti = LinkedTreeMap()

            // Primero ponemos los textos del idioma por defecto
            var cultureCode: String? = ""
            if (pBasics.isNotNullAndEmpty(cursor.getString("TextoTicket")))
                cultureCode = psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))
            else
                cultureCode = psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))
            // The default entry takes TextoTicket when pBasics.isNotNullAndEmpty accepts it and
            // falls back to the row's Nombre otherwise. It is stored under the ISO code resolved
            // for language code 0.
            if (pBasics.isNotNullAndEmpty(cursor.getString("TextoTicket")))
                retKind.textMulti.put(cultureCode, cursor.getString("TextoTicket"))
            else
                retKind.textMulti.put(cultureCode, cursor.getString("Nombre"))

            if (inTranslations) {
                // Recorremos los textos por los diferentes idiomas disponibles
                for (values in translations!!) {
                    var PidTranslation: Int? = values.getAsInteger("trIdioma")
                    var PtrText: String? = values.getAsString("Descripcion")
                    // A translation whose language resolves to the same ISO code as language 0 is
                    // skipped, so it can never replace the default entry written above. Other
                    // translations are added, and a later row with the same ISO code overwrites an
                    // earlier one. Example: if the default resolves to "es" and translations exist
                    // for "es" and "fr", the map keeps the default text under "es" and the "fr"
                    // Descripcion under "fr". A translation row with a null trIdioma makes the !!
                    // throw out of readKind.
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(PidTranslation!!)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        retKind.textMulti.put(
                            psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(PidTranslation)),
                            PtrText
                        )
                    }
                }
            }
            return retKind
        }

        /**
         * Returns null when no row has that Codigo; when several rows match, only the one the
         * cursor is moved to first is read.
         */
        fun getElement(kind: String?,code: String?) : ReceiptKind? {
            var source: fpGenericDataSource
            var retKind : ReceiptKind? = null

            source = DataSourceFactory.createDataSource(null, "main")
            // Single quotes in code are doubled so the value stays inside the SQL string literal;
            // for example, O'B becomes O''B.
            QueryBuilderHelper.setConcatenatedQuery(
                "SELECT * FROM tm_TiposTicket where Codigo = '",
                code?.replace("'", "''"),
                "'",
                source
            )
            if(RowCounter.countRows(source, false) > 0) {
                source.cursor!!.moveToFirst()
                var cursor = source.cursor!!
                retKind = readKind(cursor)
            }
            source.closeDataConnection()
            source.destroy()
            return retKind
        }

        /**
         * Returns one ReceiptKind per row of tm_TiposTicket in cursor order, or an empty array
         * when the table has no rows.
         */
        fun getList(kind: String?) : Array<ReceiptKind> {
            var list = ArrayList<ReceiptKind>();
            var source: fpGenericDataSource
            source = app.db.DataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_TiposTicket")
            QueryRunner.activateAndMoveFirst(source, false)
            while (!CursorEndChecker.isCursorAtEnd(source)) {
                var cursor = source.cursor!!
                var kind = readKind(cursor)
                list.add(kind)
                // The cursor is advanced only here, after readKind, because readKind leaves the
                // position unchanged; without this step the loop would read the same row forever.
                source.cursor!!.moveToNext()
            }
            source.closeDataConnection()
            source.destroy()
            return list.toTypedArray()
        }
    }
}
