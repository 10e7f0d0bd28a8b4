/*
 * Reads department groups from the tm_Groups table on the "main" connection and turns each row
 * into a sync struct. Each query helper opens a data source, walks its cursor, then closes the
 * connection and destroys the source before returning. The list and single-row readers share
 * fromCursor, which maps the columns, Base64-encodes the image and builds a per-language name map
 * from stored translations.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.DepartmentGroup
import com.selvorix.pos.commons.syncro.structs.DepartmentGroupCode
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

class DepartmentGroups {
    companion object {

        /**
         * Collects only the Codigo column of every row, in cursor order; an empty table yields an
         * empty array.
         */
        fun getCodeList(usarEntrenamiento: String?): Array<DepartmentGroupCode> {
            var result : ArrayList<DepartmentGroupCode> = ArrayList();

            var dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT Codigo FROM tm_Groups");
            QueryRunner.activateAndMoveFirst(dataSource,false);
            while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                result.add(DepartmentGroupCode(dataSource.getCursor().getString("Codigo")));
                dataSource.getCursor().moveToNext()
            }
            // The connection is closed before the source is destroyed; the same order is kept in
            // every reader here.
            dataSource.closeDataConnection()
            dataSource.destroy()
            return result.toTypedArray()
        }

        /**
         * COUNT(*) always returns exactly one row, so the cursor is read straight after
         * moveToFirst with no end check; the number is returned as text inside SimpleResult.
         */
        fun getCount(usarEntrenamiento: String?): SimpleResult {
            var result : Int = 0;

            var dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT COUNT(*) as count FROM tm_Groups");
            dataSource.activateDataConnection(false)
            dataSource.getCursor().moveToFirst()
            result = dataSource.cursor.getInt("count")
            dataSource.closeDataConnection()
            dataSource.destroy()

            return SimpleResult(result.toString())
        }

        /**
         * Returns null when no row has the given code; when several match, only the first is
         * mapped.
         */
        fun getElement(usarEntrenamiento: String?, codigo: String?): DepartmentGroup? {
            var result : DepartmentGroup? = null;

            var dataSource = DataSourceFactory.createDataSource(null,"main")

            // Escape quotes so the code cannot break out of the SQL literal
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Groups where Codigo = '",codigo?.replace("'", "''"),"'",dataSource)

            // The row count decides whether the cursor may be read at all, so a missing code never
            // reaches fromCursor.
            var rowCount = RowCounter.countRows(dataSource,false)
            if (rowCount>0) {
                dataSource.cursor.moveToFirst()
                result = fromCursor(dataSource.cursor)
            }

            dataSource.closeDataConnection()
            dataSource.destroy()

            return result
        }

        /**
         * Pages start at zero: page 2 with pageCount 10 gives LIMIT 10 OFFSET 20, that is rows 21
         * to 30.
         */
        fun getList(usarEntrenamiento: String?,page: Int,pageCount: Int): Array<DepartmentGroup> {
            var result : ArrayList<DepartmentGroup> = ArrayList();

            var dataSource = DataSourceFactory.createDataSource(null,"main")

            dataSource.setQuery("SELECT * FROM tm_Groups LIMIT $pageCount OFFSET " + (page * pageCount))

            QueryRunner.activateAndMoveFirst(dataSource,false);

            while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                result.add(fromCursor(dataSource.getCursor()));
                dataSource.getCursor().moveToNext()
            }

            dataSource.closeDataConnection()
            dataSource.destroy()

            return result.toTypedArray()
        }

        /**
         * A null Order becomes 0, while a null Color leaves color unset; a non-null Color is
         * stored as its decimal text.
         */
        fun fromCursor(cursor: pCursor): DepartmentGroup {
            val result : DepartmentGroup = DepartmentGroup()

            result.id = cursor.getString("GroupId");
            result.code = cursor.getString("Codigo");
            result.dName = cursor.getString("Nombre");
            result.url = cursor.getString("Url");
            if (!cursor.isNull("Order"))
                result.order = cursor.getInt("Order")
            else
                result.order = 0
            result.accountingCode = cursor.getString("AccountingCode");
            result.image = encodeImage(cursor.getBlob("Imagen"));
            if (!cursor.isNull("Color"))
                result.color = cursor.getInt("Color").toString()
            result.data = cursor.getString("Data");

            // Translations are looked up by the "GFAM" key together with the group code.
            var translations = cTranslations.GetAllTranslations("GFAM",result.code);

            result.nameMulti = LinkedTreeMap<String,String>()

            // The base Nombre column fills the entry for the language with code 0, so that
            // language always has a name.
            result.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),cursor.getString("Nombre"))

            if (translations!=null) {
                var iso: String?
                var langCode: Int
                var fieldContent: String?
                for (pcvFieldTranslation in translations) {
                    langCode = pcvFieldTranslation.getAsInteger("trIdioma")
                    fieldContent = pcvFieldTranslation.getAsString("Descripcion")
                    iso = psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode))
                    // Translations that resolve to the same ISO as language 0 are skipped so they
                    // never replace the base name; two translations for one other ISO leave the
                    // later one in the map.
                    if (iso != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        result.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)), fieldContent)
                    }
                }
            }

            return result
        }

        /**
         * Null image data stays null instead of becoming an encoded empty string.
         */
        fun encodeImage(imageData: ByteArray?): String? {
            var result : String? = null

            if (imageData!=null)
                result = Base64.encode(imageData)

            return result;
        }

    }
}
