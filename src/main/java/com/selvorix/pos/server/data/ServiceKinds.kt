/*
 * Reads service kinds from tm_TiposServicio and maps each row to a ServiceKind, including its
 * image as Base64 and its name per language. getList walks every row of a fixed query and
 * getElement looks up one code, both through fromCursor. Each method releases its data source
 * after the rows are copied.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.ServiceKind
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

public class ServiceKinds {
  public companion object {
    /**
     * Translations come from the "TSER" key for the row's code. The Imagen blob passes through
     * toBase64, so a row with no image gives a null image.
     */
    public fun fromCursor(cursor: pCursor): ServiceKind {
      var data = ServiceKind()

      data.code = cursor.getString("Codigo")
      data.id = cursor.getString("ServiceKindId")
      data.kind = cursor.getString("Tipo")
      data.status = cursor.getString("Estado")
      data.idRate = cursor.getString("Tarifa")
      data.scope = cursor.getString("Ambito")
      data.sName = cursor.getString("Nombre")
      data.image = toBase64(cursor.getBlob("Imagen"))

      // Name in the default language first, then every other translation
      val traducciones = cTranslations.GetAllTranslations("TSER", data.code)
      data.nameMulti = LinkedTreeMap<String, String>()
      data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cursor.getString("Nombre"))
      if (traducciones != null) {
        val iterator = traducciones.iterator()
        while (iterator.hasNext()) {
          val item = iterator.next()
          val cd = item.getAsInteger("trIdioma")
          val valor = item.getAsString("Descripcion")
          // Skips any translation whose ISO code equals the one for language 0, which keeps the
          // Nombre column as the default-language entry.
          if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd!!)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                  data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd)), valor)
        }
      }
      return data
    }

    /**
     * Null in gives null out; otherwise the bytes are returned encoded as Base64 text.
     */
    public fun toBase64(value: ByteArray?): String? {
      value?.let {
        return Base64.encode(it)
      }
      return null
    }

    public fun getList(iChannel: String?): Array<ServiceKind> {
      val aRet = ArrayList<ServiceKind>()

      val dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_TiposServicio")

      QueryRunner.activateAndMoveFirst(dataSource, false)
      // Reads the row the cursor stands on, then moves on, until CursorEndChecker reports the end.
      // Zero rows gives an empty array.
      while ( ! CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(fromCursor(dataSource.cursor))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }

    public fun getElement(iChannel: String?, id: String?): ServiceKind? {
      var aRet: ServiceKind? = null

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      // Quotes are doubled so the code stays inside the SQL literal
      QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_TiposServicio where Codigo = '", id?.replace("'", "''"), "'", dataSource)

      // With no matching code the result stays null; with several matches, only the first row is
      // used.
      if (RowCounter.countRows(dataSource, false) > 0) {
        dataSource.cursor.moveToFirst()
        aRet = fromCursor(dataSource.cursor)
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet
    }
  }
}
