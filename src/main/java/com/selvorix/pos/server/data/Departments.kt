/*
 * Reads department rows from tm_Familias, joined with tm_FamiliasPad for kiosk data, and turns
 * them into Department structs. Each query method creates a data source on the main connection,
 * activates it, then counts or walks its cursor, and finally closes the connection and destroys
 * the source before returning. readDepartment does the row mapping for both getElement and
 * getList. It also fills per-language name and kiosk-info maps from cTranslations, keyed by the
 * department code.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Department
import com.selvorix.pos.commons.syncro.structs.DepartmentCode
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.google.gson.internal.LinkedTreeMap

import app.db.CursorEndChecker
import app.db.QueryRunner

class Departments {
    companion object {
        /**
         * Expects the cursor to be on a row that has the f_ and k_ column aliases used by
         * getElement and getList. It reads that row only and does not move the cursor.
         */
        fun readDepartment(cursor: pCursor): Department {
            val department = Department()
            department.id=cursor.getString("f_DepartmentId")
            department.code = cursor.getString("f_Codigo")
            department.dName=cursor.getString("f_Nombre")
            department.order=cursor.getInt("f_Orden")
            department.idDepartmentGroup=cursor.getString("f_Grupo")
            department.url=cursor.getString("f_Url")
            department.image = encodeImage(cursor.getBlob("f_Imagen"))

            // The null check keeps a missing color from being read as a number. Otherwise the int
            // is stored as its decimal text, so 16711680 becomes "16711680".
            if (!cursor.isNull("f_Color")) {
                department.color = cursor.getInt("f_Color").toString()
            }
            val visible = cursor.getString("f_Visible")
            // Only a value equal to "A" marks the department visible; any other value gives false.
            department.visible = pBasics.isEquals("A",visible)

            val list = cTranslations.GetAllTranslations("FAMI", department.code)
            department.nameMulti = LinkedTreeMap()
            // The base name from f_Nombre is stored under the ISO key of language code 0, before
            // any translations are added.
            department.nameMulti!![psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))] = cursor.getString("f_Nombre")

            if (list!=null) {
                for (cv in list) {
                    val language=cv.getAsInteger("trIdioma")
                    val translation=cv.getAsString("Descripcion")
                    // Translations whose language maps to the same ISO key as code 0 are skipped,
                    // so they never overwrite the base name set above.
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language)) !=psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        department.nameMulti!![psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language))] = translation
                    }
                }
            }

            // Kiosk fields are copied out of the k_ columns into a ContentValues and then read
            // back by their plain names.
            val kioskValues = readKioskValues(cursor)

            department.kiosk = Department.Kiosk()

            department.kiosk.info=kioskValues.getAsString("Info")
            department.kiosk.url=kioskValues.getAsString("Url")
            department.kiosk.image = encodeImage(kioskValues.getAsByteArray("Imagen"))

            // Kiosk info uses the pad translation lookup with the same base-language rule as the
            // name map. Info is stored under code 0's key, and translations that map to that key
            // are skipped.
            val listPad = cTranslations.GetAllTranslationsPad("FAMI", department.code)
            department.kiosk.infoMulti = LinkedTreeMap()
            department.kiosk.infoMulti!![psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))] = kioskValues.getAsString("Info")

            if (listPad!=null) {
                for (cv in listPad) {
                    val language=cv.getAsInteger("trIdioma")
                    val translation=cv.getAsString("Descripcion")
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language)) !=psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0))) {
                        department.kiosk.infoMulti!![psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(language))] = translation
                    }
                }
            }

            return department
        }

        fun readKioskValues(cursor: pCursor): ContentValues {
            val kioskValues = ContentValues()
            kioskValues.put("Info", cursor.getString("k_Info"))
            kioskValues.put("Imagen", cursor.getBlob("k_Imagen"))
            kioskValues.put("Url", cursor.getString("k_Url"))
            return kioskValues
        }

        /**
         * Returns Base64 text for the blob bytes, or null when the column held no blob.
         */
        fun encodeImage(imageBytes: ByteArray?): String? {
            return if (imageBytes != null) Base64.encode(imageBytes) else null
        }

        /**
         * Collects every Codigo in tm_Familias, in cursor order, as DepartmentCode values.
         */
        fun getCodeList(Param:String?):Array<DepartmentCode> {
            val result: ArrayList<DepartmentCode> = ArrayList()

            val fds:fpGenericDataSource
            val query = "SELECT Codigo FROM tm_Familias"

            fds = app.db.DataSourceFactory.createDataSource(null,"main",query)

            // Activates the query and places the cursor on the first row. The loop then runs until
            // the end checker reports no more rows, so an empty table gives an empty array.
            QueryRunner.activateAndMoveFirst(fds,false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                val code : DepartmentCode = DepartmentCode(fds!!.cursor.getString("Codigo"))
                result.add(code)
                fds!!.cursor.moveToNext()
            }

            // The connection is closed before the source is destroyed; each method in these
            // classes keeps this order.
            fds.closeDataConnection()
            fds.destroy()

            return result.toTypedArray()
        }

        /**
         * Returns the row count of tm_Familias as text in a SimpleResult, so 12 rows gives "12".
         */
        fun getCount(Param:String?):SimpleResult {
            val fds:fpGenericDataSource
            val query = "SELECT COUNT(*) as count FROM tm_Familias"
            var result = 0

            fds = app.db.DataSourceFactory.createDataSource(null,"main",query)

            fds.activateDataConnection(false)
            // COUNT(*) always yields exactly one row, so the cursor moves to it and reads it
            // without a row check.
            fds!!.getCursor().moveToFirst()
            result = fds!!.getCursor().getInt("count")
            fds.closeDataConnection()
            fds.destroy()

            return SimpleResult(result.toString())
        }

        /**
         * Looks up one department by the code passed as password. Returns null when no row
         * matches; otherwise it maps the first row.
         */
        fun getElement(Param:String?, password:String?):Department? {
            var result:Department? = null
            var fds: fpGenericDataSource

            fds = DataSourceFactory.createDataSource(null,"main")
            // The query text stops at an opening quote. The call below is given the escaped code
            // and a closing quote to complete it.
            val query = "SELECT f.Codigo as f_Codigo, f.DepartmentId as f_DepartmentId, f.Nombre as f_Nombre, f.Orden as f_Orden, f.Color as f_Color, f.Imagen as f_Imagen, f.Visible as f_Visible, f.Grupo as f_Grupo, f.Url as f_Url, k.Codigo as k_Codigo, k.Info as k_Info, k.Imagen as k_Imagen, k.Url as k_Url FROM tm_Familias as f LEFT JOIN tm_FamiliasPad as k on k.Codigo = f.Codigo where f.Codigo = '"

            // Single quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery(query,password?.replace("'", "''"),"'",fds)

            // When countRows reports zero, reading is skipped and the method returns null.
            val count = RowCounter.countRows(fds, false)

            if (count>0) {
                fds.getCursor().moveToFirst()
                // Procesar el resultado de la consulta
                result = readDepartment(fds.cursor)
            }
            fds.closeDataConnection()
            fds.destroy()

            return result
        }

        /**
         * Returns one page of departments. FirstElement is a page index, not a row index, so
         * FirstElement 2 with PageSize 20 skips 40 rows and returns rows 41 to 60.
         */
        fun getList(Param:String?, FirstElement:Int, PageSize:Int):Array<Department> {
            val result: ArrayList<Department> = ArrayList()
            var fds: fpGenericDataSource
            val query = "SELECT f.Codigo as f_Codigo, f.DepartmentId as f_DepartmentId, f.Nombre as f_Nombre, f.Orden as f_Orden, f.Color as f_Color, f.Imagen as f_Imagen, f.Visible as f_Visible, f.Grupo as f_Grupo, f.Url as f_Url, k.Codigo as k_Codigo, k.Info as k_Info, k.Imagen as k_Imagen, k.Url as k_Url FROM tm_Familias as f LEFT JOIN tm_FamiliasPad as k on k.Codigo = f.Codigo LIMIT ${PageSize} OFFSET ${FirstElement * PageSize}"

            // Unlike getElement, this builds the data source directly and sets the connection and
            // query on it before activation.
            fds = fpGenericDataSource(null)
            fds.connectionId = "main"
            fds.connectionId = "main"
            fds.query = query

            QueryRunner.activateAndMoveFirst(fds,false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                // Procesar el resultado de la consulta
                result.add(readDepartment(fds.cursor))
                fds!!.cursor.moveToNext()
            }

            fds.closeDataConnection()
            fds.destroy()

            return result.toTypedArray()
        }
    }
}
