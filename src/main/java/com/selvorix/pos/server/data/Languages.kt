/*
 * Maps rows of t0_IdiomasTextos to Language structs, either a single row matched by Codigo or
 * every row. readLanguage turns the IdiomaRef text into an ISO code and the "A"-flag columns into
 * booleans. It also marks the row whose Codigo is "0" as the default. Query methods open a data
 * source on the main connection, read, and then close and destroy it.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Language

import app.db.CursorEndChecker
import app.db.QueryRunner

class Languages {
    companion object {
        fun readLanguage(cursor: pCursor): Language {
            val language = Language()
            language.code=cursor.getString("Codigo")
            language.lName=cursor.getString("Nombre")
            val s:String? = cursor.getString("IdiomaRef")
            // IdiomaRef is read as text. Null or non-numeric text falls back to 0 before the ISO
            // lookup, so "3" gives 3 but "x3" gives 0.
            var idioma:Int = if (s != null) {
                try {
                    s.toInt()
                } catch (e: Exception) {
                    0
                }
            } else 0
            language.iso=psCommon.getIsoForLanguage(idioma)
            language.order=cursor.getInt("Orden")
            // Estado, Cocina and Imprimir are each true only when they equal "A".
            language.status=pBasics.isEquals(cursor.getString("Estado"),"A")
            language.kitchen=pBasics.isEquals(cursor.getString("Cocina"),"A")
            language.print=pBasics.isEquals(cursor.getString("Imprimir"),"A")
            language.image = encodeImage(cursor.getBlob("Imagen"))
            // isDefault is only ever set to true here; rows with other codes keep whatever value
            // the struct starts with.
            if (pBasics.isEquals("0",cursor.getString("Codigo"))) language.isDefault=true
            return language
        }

        fun encodeImage(imageBytes: ByteArray?): String? {
            return if (imageBytes != null) Base64.encode(imageBytes) else null
        }

        /**
         * Returns the language whose Codigo matches the password argument, or null when no row is
         * counted.
         */
        fun getElement(Param:String?, password:String?):Language? {
            var result:Language? = null
            var fds: fpGenericDataSource = DataSourceFactory.createDataSource(null,"main")
            val query = "SELECT * FROM t0_IdiomasTextos where Codigo = '"
            // Single quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery(query,password?.replace("'", "''"),"'",fds)

            if (RowCounter.countRows(fds, false) >0) {
                fds.getCursor().moveToFirst()
                // Procesar el resultado de la consulta
                result = readLanguage(fds.cursor)
            }
            fds.closeDataConnection()
            fds.destroy()

            return result
        }

        /**
         * Lists every language row, including the default one, which readLanguage flags.
         */
        fun getList(Param:String?):Array<Language> {
            val result: ArrayList<Language> = ArrayList()
            var fds: fpGenericDataSource

            fds = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM t0_IdiomasTextos")
            QueryRunner.activateAndMoveFirst(fds, false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                // Procesar el resultado de la consulta
                result.add(readLanguage(fds.cursor))
                fds!!.cursor.moveToNext()
            }

            fds.closeDataConnection()
            fds.destroy()
            return result.toTypedArray()
        }
    }
}
