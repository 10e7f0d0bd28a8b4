/*
 * Reads business sources from the tm_BusinessSources table into BusinessSource objects, either one
 * by code or all of them. Both lookups open a data source, map each row through fromCursor, and
 * then close and destroy the data source before returning. fromCursor also fetches translations
 * for the row's code under the BSRC key, so each mapped row costs one more translation lookup.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.BusinessSource
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

import app.db.DataSourceFactory as CursorDataSourceFactory
import java.util.ArrayList

class BusinessSources {

    companion object {

        fun fromCursor(pDS: pCursor): BusinessSource {
            val t = BusinessSource()
            t.code = pDS.getString("Codigo")
            t.dName = pDS.getString("Nombre")
            t.id = pDS.getString("BusinessSourceId")

            val lstTranslations = cTranslations.GetAllTranslations("BSRC",t.code)
            t.nameMulti = LinkedTreeMap()
            // Seeds the map with the Nombre column under the ISO for language code 0, so the base
            // name is present even when no translations exist.
            t.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),pDS.getString("Nombre"))
            if (lstTranslations != null) {
                for (itm in lstTranslations) {
                    val lang = itm.getAsInteger("trIdioma")
                    val name = itm.getAsString("Descripcion")

                    // A translation whose language maps to the same ISO as code 0 is skipped so it
                    // cannot replace the base name; for example, if codes 0 and 3 share an ISO,
                    // the code 3 entry is dropped. If two other translations share an ISO, the
                    // later one wins in the map.
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(lang)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        t.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(lang)),name)
                    }
                }
            }

            return t
        }

        fun getElement(client:String?, code: String?): BusinessSource? {
            val myData = DataSourceFactory.createDataSource(null,"main")
            // Single quotes in the code are doubled so the value stays inside the SQL string
            // literal.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_BusinessSources where Codigo = '", code?.replace("'", "''"), "'", myData)

            var t : BusinessSource? = null
            // Only the first matching row is mapped; when no row matches, the result stays null.
            if (RowCounter.countRows(myData,false) > 0) {
                myData.cursor.moveToFirst()
                t = fromCursor(myData.cursor)
            }
            myData.closeDataConnection()
            myData.destroy()

            return t
        }
        fun getList(client:String?): Array<BusinessSource> {
            val oList :ArrayList<BusinessSource> = ArrayList()

            // Unlike getElement, this data source takes its SQL when it is created, and
            // activateAndMoveFirst places it on the first row before the loop starts.
            val myData = CursorDataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_BusinessSources")
            QueryRunner.activateAndMoveFirst(myData,false)

            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                oList.add(fromCursor(myData.cursor))
                myData.cursor.moveToNext()
            }

            myData.closeDataConnection()
            myData.destroy()

            return oList!!.toTypedArray()
        }
    }
}
