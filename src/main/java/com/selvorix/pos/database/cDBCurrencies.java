/*
 * Reads currency records from tm_Divisas on the "main" connection as ContentValues. The default
 * currency code comes from the CLNT/DIVISA config entry. When that yields nothing, the first
 * active currency is used instead. GetDivisa keeps a one-entry cache in the two static fields,
 * which every caller shares, and hands out only copies so callers cannot alter the cached record.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;

import java.util.Date;

public class cDBCurrencies {
    public static ContentValues cachedDivisa = null;
    public static Date cachedTime = null;

   public static ContentValues GetDefaultDivisa() {


       ContentValues toret = null;

       // Returns null when the config value is null or empty, or when no currency has that code.
       String theDefDivisa = fpConfigData.getConfig("CLNT","DIVISA");
       if (pBasics.isNotNullAndEmpty(theDefDivisa))
           toret = cDBCurrencies.GetDivisa(theDefDivisa);

       return toret;
   }
   public static ContentValues GetDefaultDivisaOrGetFirstDivisa() {
       ContentValues toret = cDBCurrencies.GetDefaultDivisa();

       if (toret == null)
           return cDBCurrencies.GetFirstDivisa();
       else
           return toret;
   }

   public static ContentValues GetFirstDivisa() {
       fpGenericDataSource dso;

       // There is no ORDER BY, so the database decides which active row comes first; the result is
       // null when none is active.
       dso = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_Divisas where Estado = 'A'");
       ContentValues toret = null;
       advCursor _dt =(advCursor) dso.getCursor().getCursor();
       if (_dt.getCount()>0) {
           _dt.moveToFirst();
           toret = pBasics.getRecord(_dt);
       }
       _dt.close();
       dso.closeDataConnection();
       dso.destroy();
       return toret;
   }

   public static ContentValues GetDivisa(String Codigo) {
       // Usamos cache si es la misma divisa y si tiene menos de 2 segundos
       if ((cachedDivisa != null) && (cachedTime != null) && ((Clock.currentTime() - cachedTime.getTime()) < 2000) && (pBasics.isEquals(cachedDivisa.getAsString("Codigo"),Codigo))) {
           // Example: a record for code X stored at time t is reused by a call for X at t+1500 ms,
           // but is queried again at t+2500 ms or for any other code.
           return new ContentValues(cachedDivisa);
       } else {
           fpGenericDataSource dso;
           dso = DataSourceFactory.createDataSource(null,"main");
           // Quotes are doubled so the code cannot break out of the SQL literal
           String escapedCodigo = (Codigo == null) ? null : Codigo.replace("'", "''");
           dso.setQuery("SELECT * from tm_Divisas where Codigo = '" + escapedCodigo + "'");
           dso.activateDataConnection();
           ContentValues toret = null;
           try {
               advCursor _dt = (advCursor) dso.getCursor().getCursor();

               if (_dt.getCount() > 0) {
                   _dt.moveToFirst();
                   toret = pBasics.getRecord(_dt);
               }
               _dt.close();

           } catch (Exception e) { };
           dso.closeDataConnection();
           dso.destroy();


           // Misses are not cached, so an unknown code is queried on every call.
           if (toret != null) {
               cachedDivisa = new ContentValues(toret);
               cachedTime =new Date();
           }

           return toret;
       }
   }


}
