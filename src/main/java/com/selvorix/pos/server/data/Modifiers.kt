/*
 * Loads modifiers and their values from the main database into syncro Modifier structures, each
 * with a per-language name map. getList and getElement position a cursor and hand the row to
 * fromCursor. fromCursor builds the modifier's name map from the Nombre column and from
 * translations stored under MODC. It then calls queryDetails and builds each value's map the same
 * way from translations under MODV. Every query method closes and destroys its own data source
 * before returning.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Modifier
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

import java.util.ArrayList

class Modifiers {
    companion object {
        /**
         * The cursor must already be on the wanted row. A modifier with N values triggers one
         * detail query plus N+1 translation lookups.
         */
        fun fromCursor(cursor: pCursor): Modifier {
            val ret = Modifier()
            ret.code = cursor.getString("Codigo")
            ret.mName = cursor.getString("Nombre")

            val translations =
                com.selvorix.pos.commons.persistence.cTranslations.GetAllTranslations("MODC", ret.code)
            // The name for language code 0 is put first, so this insertion-ordered map always
            // starts with the base name from Nombre.
            ret.nameMulti = LinkedTreeMap()
            ret.nameMulti.put(
                psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),
                cursor.getString("Nombre")
            )
            translations?.forEach {
                // Because of the !!, a translation row with a null trIdioma throws instead of
                // being skipped.
                val language = it.getAsInteger("trIdioma")!!
                val value = it.getAsString("Descripcion")

                // Rows whose language resolves to the same ISO as code 0 are dropped, so the
                // Nombre column keeps the base language. For example, with translation rows for
                // languages 0 and 3, only the row for 3 is added, unless 3 also resolves to that
                // ISO. If two rows resolve to the same other ISO, the later Descripcion is kept.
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

            val details =
                ArrayList<Modifier.Detail>()
            queryDetails(ret.code)
                .forEach {
                    val one = Modifier.Detail()
                    one.codeDetail = it.getAsString("Codigo")

                    // A null Orden becomes 0, so values without an order all share order 0.
                    if (it.getAsInteger("Orden") != null)
                        one.order = it.getAsInteger("Orden")
                    else
                        one.order = 0

                    val translations =
                        com.selvorix.pos.commons.persistence.cTranslations.GetAllTranslations(
                            "MODV",
                            one.codeDetail
                        )
                    // Same base-first layout as the modifier map, but the base name comes from the
                    // value row's Nombre in the ContentValues.
                    one.nameMulti = LinkedTreeMap()
                    one.nameMulti.put(
                        psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),
                        it.getAsString("Nombre")
                    )
                    translations?.forEach {
                        val language = it.getAsInteger("trIdioma")!!
                        val value = it.getAsString("Descripcion")

                        // Same rule as for the modifier name: translations for the base ISO never
                        // replace the value's own Nombre.
                        if (!psCommon.getIsoForLanguage(
                                cTranslations.GetLanguageIsoFromCode(
                                    language
                                )
                            ).equals(
                                psCommon.getIsoForLanguage(
                                    cTranslations.GetLanguageIsoFromCode(
                                        0
                                    )
                                )
                            )
                        )
                            one.nameMulti.put(
                                psCommon.getIsoForLanguage(
                                    cTranslations.GetLanguageIsoFromCode(
                                        language
                                    )
                                ), value
                            )
                    }

                    details.add(
                        one
                    )
                }
            ret.details = details.toTypedArray()

            return ret
        }

        /**
         * Returns all t0_ModificadoresValores rows for the modifier, sorted by Codigo, or an empty
         * list when there are none. The code is quoted by doubling its single quotes.
         */
        fun queryDetails(code: String): ArrayList<ContentValues> {
            val ret = ArrayList<ContentValues>()

            val ds = DataSourceFactory.createDataSource(null, "main")
            QueryConfigurer.configureQuery(
                "SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '",
                code.replace("'", "''"),
                "' order by Codigo",
                ds,
                true
            )

            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                // Nothing here moves the cursor, so each collectRecord call is what advances it
                // towards the end.
                while (!CursorEndChecker.isCursorAtEnd(ds)) {
                    RecordCollector.collectRecord(ds, ret)
                }
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        /**
         * Looks up t0_Modificadores by Codigo and returns only the first matching row as a
         * Modifier, or null when the count is zero.
         */
        fun getElement(filter: String?, code: String?): Modifier? {
            var ret: Modifier? = null

            val ds = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery(
                "SELECT * FROM t0_Modificadores where Codigo = '",
                code?.replace("'", "''"),
                "'",
                ds
            )

            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                ret = fromCursor(ds.cursor)
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        fun getList(filter: String?): Array<Modifier> {
            val ret = ArrayList<Modifier>()

            // Builds one Modifier for every t0_Modificadores row, in the order the query returns
            // them. The SQL is given at creation, and activateAndMoveFirst places the cursor
            // before the loop.
            val ds = app.db.DataSourceFactory.createDataSource(
                null,
                "main",
                "SELECT * FROM t0_Modificadores"
            )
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
