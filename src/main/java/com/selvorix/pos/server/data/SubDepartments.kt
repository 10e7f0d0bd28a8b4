/*
 * Reads sub-departments from tm_SubFamilias and maps them to SubDepartment objects with image,
 * colour, visibility and per-language names. getCount returns the row total, getCodeList returns
 * just the codes, getList returns one page of full rows, and getElement returns one row by code.
 * getList and getElement share fromCursor, which pulls translations under the "SFAM" key. Each
 * method opens its own data source and closes and destroys it before returning, so the calls do
 * not depend on one another.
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
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.SubDepartment
import com.selvorix.pos.commons.syncro.structs.SubDepartmentCode
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

public class SubDepartments {
  public companion object {
    public fun fromCursor(cursor: pCursor): SubDepartment {
      val data = SubDepartment()

      data.id = cursor.getString("SubDepartmentId")
      data.code = cursor.getString("Codigo")
      data.dName = cursor.getString("Nombre")
      data.order = cursor.getInt("Orden")
      data.department = cursor.getString("Familia")
      data.url = cursor.getString("Url")
      data.image = toBase64(cursor.getBlob("Imagen"))
      // Color is set only when the column is non-null, as its decimal Int text; for example,
      // 16711680 becomes "16711680". Otherwise data.color keeps the value SubDepartment() gave it.
      if (!cursor.isNull("Color")) {
        data.color = cursor.getInt("Color").toString()
      }
      // visible is true only when pBasics.isEquals matches the Visible column to "A".
      data.visible = pBasics.isEquals("A", cursor.getString("Visible"))
      data.data = cursor.getString("Data")

      // Name in the default language first, then every other translation
      val traducciones = cTranslations.GetAllTranslations("SFAM", data.code)
      data.nameMulti = LinkedTreeMap<String, String>()
      data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cursor.getString("Nombre"))
      if (traducciones != null) {
        val iterator = traducciones.iterator()
        while (iterator.hasNext()) {
          val item = iterator.next()
          val cd = item.getAsInteger("trIdioma")
          val valor = item.getAsString("Descripcion")
          // A translation in the same ISO language as code 0 is dropped, so the Nombre entry added
          // first is kept.
          if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd!!)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
            data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd)), valor)
        }
      }


      return data
    }

    public fun toBase64(value: ByteArray?): String? {
      value?.let {
        return Base64.encode(it)
      }
      return null
    }

    public fun getCount(iChannel: String?): SimpleResult {
      var aRet = 0
      val dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT COUNT(*) as count FROM tm_SubFamilias")
      dataSource.activateDataConnection(false)
      // COUNT(*) without grouping returns exactly one row, so the cursor is moved to it without a
      // row check. For example, 37 sub-departments give SimpleResult("37").
      dataSource.getCursor().moveToFirst()
      aRet = dataSource.cursor.getInt("count")
      dataSource.closeDataConnection()
      dataSource.destroy()

      return SimpleResult(aRet.toString())
    }

    public fun getCodeList(iChannel: String?): Array<SubDepartmentCode> {
      var aRet = ArrayList<SubDepartmentCode>()

      val dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT Codigo FROM tm_SubFamilias")

      QueryRunner.activateAndMoveFirst(dataSource, false)
      // Only Codigo is selected, so each row yields just a SubDepartmentCode.
      while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(SubDepartmentCode(dataSource.cursor.getString("Codigo")))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }

    public fun getElement(iChannel: String?, id: String?): SubDepartment? {
      var aRet: SubDepartment? = null

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      // Quotes are doubled so the code stays inside the SQL literal
      QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_SubFamilias where Codigo = '", id?.replace("'", "''"), "'", dataSource)

      // Returns null when no row has the code; otherwise returns the first matching row.
      if (RowCounter.countRows(dataSource, false) > 0) {
        dataSource.cursor.moveToFirst()
        aRet = fromCursor(dataSource.cursor)
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet
    }

    public fun getList(iChannel: String?, page: Int, limit: Int): Array<SubDepartment> {
      val aRet = ArrayList<SubDepartment>()

      // page counts from zero: with limit 50, page 0 gives OFFSET 0 and page 3 gives OFFSET 150,
      // which covers rows 151 to 200.
      var offset = page * limit

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      // limit and offset are Ints placed into the SQL text, so they need no quoting. A page past
      // the end yields an empty array.
      val query = "SELECT * FROM tm_SubFamilias LIMIT $limit OFFSET $offset"
      dataSource.setQuery(query)

      QueryRunner.activateAndMoveFirst(dataSource, false)
      while ( ! CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(fromCursor(dataSource.cursor))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }
  }
}
