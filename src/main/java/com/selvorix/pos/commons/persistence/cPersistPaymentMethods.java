/*
 * Returns a payment method's name: the Nombre column of tm_MediosPago for iso -1 or the default
 * language, otherwise the "MPAG" translation for that iso.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;

public class cPersistPaymentMethods {

    public static String GetPaymentMethodName(String codigo, int iIso) {
        if (iIso==-1) return GetPaymentMethodNameInternal(codigo);
        if (iIso==cTranslations.GetDefaultLanguageIso()) return GetPaymentMethodNameInternal(codigo);
        return cTranslations.GetTranslationForClassIso("MPAG", codigo,iIso);
    }

    /**
     * Returns null when no row matches or when reading the cursor throws. The exception is caught
     * so the data source is still closed and destroyed.
     */
    public static String GetPaymentMethodNameInternal(String codigo) {
        String nombre = null;
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        // Single quotes are doubled so the code can be embedded in a quoted SQL literal
        myData.setQuery("SELECT Nombre FROM tm_MediosPago where Codigo = '"+(codigo == null ? null : codigo.replace("'", "''"))+"'");
        myData.activateDataConnection();
        try {
            if (myData.getCursor().getCount()>0) {
                myData.getCursor().moveToFirst();
                nombre=myData.getCursor().getString(0);
            }
        }
        catch (Exception ex) {

        }
        myData.closeDataConnection();
        myData.destroy();
        return nombre;
    }
}
