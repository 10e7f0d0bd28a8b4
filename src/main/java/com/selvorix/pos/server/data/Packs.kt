/*
 * Reads pack definitions and their detail rows from the main database into Pack objects. getList
 * and getElement each open a data source on t0_Packs, pass each matching row to readPack, then
 * close and destroy the source. readPack copies the header columns and, while the caller's cursor
 * is still open, calls getDetailRows, which runs a second query on t0_PacksValores for that pack
 * code. Each detail also gets a per-language name map built from the PAKV translations of its
 * code.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Pack
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

class Packs {
    companion object {
        /**
         * Expects the cursor to be already positioned on a t0_Packs row and never moves it, so the
         * caller advances afterwards. A pack with no detail rows gets an empty details array, not
         * null.
         */
        fun readPack(cursor: pCursor): Pack {
            val pack = Pack()
            pack.code = cursor.getString("Codigo")
            pack.pName = cursor.getString("Nombre")
            pack.printCompactSize = cursor.getString("PrintCompactSize")
            pack.mustCompleteOnPos = cursor.getString("MustCompleteOnPos")
            pack.mustCompleteOnKiosk = cursor.getString("MustCompleteOnKiosk")
            val listParts = ArrayList<Pack.Detail>()
            pack.let {
                for (vDetail in getDetailRows(pack.code)) {
                    val vListPart = Pack.Detail()
                    vListPart.codeDetail = vDetail.getAsString("Codigo")
                    vListPart.dName = vDetail.getAsString("Nombre")
                    vListPart.calculation = vDetail.getAsString("PoliticaCalculo")
                    vListPart.min = vDetail.getAsInteger("UnidMinimas")
                    vListPart.max = vDetail.getAsInteger("UnidMaximas")
                    vListPart.jump = vDetail.getAsInteger("UnidSalto")
                    vListPart.included = vDetail.getAsInteger("UnidIncluidas")
                    vListPart.order = vDetail.getAsInteger("Orden")

                    // nameMulti is keyed by language ISO code. The row's own Nombre goes in under
                    // the ISO of language code 0, then each translation for another ISO is added.
                    // For example, if code 0 maps to es and there are translations for codes 0 and
                    // 2 (en), the map ends as es to Nombre and en to the code 2 text. The code 0
                    // translation is skipped, so it cannot replace the stored name.
                    val vTrados = cTranslations.GetAllTranslations("PAKV", vListPart.codeDetail)
                    vListPart.nameMulti = LinkedTreeMap()
                    vListPart.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),vDetail.getAsString("Nombre"))
                    if (vTrados != null) {
                        for (vTraDet in vTrados) {
                            val iIdLang = vTraDet.getAsInteger("trIdioma")
                            val vVal = vTraDet.getAsString("Descripcion")
                            if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(iIdLang)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                                vListPart.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(iIdLang)),vVal)
                            }
                        }
                    }

                    listParts.add(vListPart)
                }
            }

            pack.details = listParts.toTypedArray()

            return pack
        }

        /**
         * Walks every t0_Packs row in the order the query returns. For each row, readPack opens
         * another data source for the details, so a list of N packs runs N+1 queries.
         */
        fun getList(auth: String?): Array<Pack> {
            val result = ArrayList<Pack>()

            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM t0_Packs")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPack(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        fun getElement(auth: String?, packId: String?): Pack? {
            var result: Pack? = null
            val ds = DataSourceFactory.createDataSource(null,"main")
            // Single quotes in the code are doubled before being joined into the literal, so A'B
            // is queried as 'A''B'.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM t0_Packs where Codigo = '", packId?.replace("'", "''"), "'", ds)
            // The row count is checked first, so with zero rows the method returns null instead of
            // reading an empty cursor. With several matches only the first row is read.
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readPack(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        fun getDetailRows(codePack: String): ArrayList<ContentValues> {
            val result = ArrayList<ContentValues>()

            val ds = DataSourceFactory.createDataSource(null,"main")
            // Detail rows come back ordered by their Codigo. The Orden column is copied into each
            // detail but is not used for sorting here.
            QueryConfigurer.configureQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '", codePack.replace("'", "''"), "' order by Codigo", ds, true)
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                // The loop has no moveToNext of its own, so it ends only when
                // RecordCollector.collectRecord advances the cursor past the last row.
                while (!CursorEndChecker.isCursorAtEnd(ds)) {
                    RecordCollector.collectRecord(ds,result)
                }
            }
            ds.closeDataConnection()
            ds.destroy()

            return result
        }

    }
}
