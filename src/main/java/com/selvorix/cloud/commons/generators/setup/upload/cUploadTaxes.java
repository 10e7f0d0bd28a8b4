/*
 * Uploads tax definitions from tm_Impuestos, ordered by Codigo. processData maps the current
 * cursor record with toTax and posts it through cRestfulCreateTax. It reports completed(true) only
 * when the status is Successful.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateTax;
import com.selvorix.cloud.commons.structs.setup.cTax;

public class cUploadTaxes extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_TAXES";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * A null record yields null, which processData turns into completed(false) without contacting
     * the server.
     */
    public final cTax toTax(ContentValues cv) {
        if (cv==null) return null;

        cTax ta = new cTax();
        ta.code = cv.getAsString("Codigo");
        ta.idCompany = cCloudCommon.getSelectedCompany();
        ta.tName = cv.getAsString("Nombre");
        ta.kind = cv.getAsString("TIPO_IMPUESTO");

        // getAsDouble returns null for columns that are absent or cannot be converted, and such
        // values are sent as 0.0. For example, a row with no IMPUESTO_LINEAL value gives lineal
        // 0.0. Each getter is called twice: once for the null test and once to read the value.
        if (cv.getAsDouble("IMPUESTO_LINEAL")!=null) ta.lineal = cv.getAsDouble("IMPUESTO_LINEAL"); else ta.lineal = 0.0;

        ta.calculation = cv.getAsString("CALCULO_IMPUESTO");
        if (cv.getAsDouble("PorImpuesto")!=null) ta.byTax = cv.getAsDouble("PorImpuesto"); else ta.byTax = 0.0;
        if (cv.getAsDouble("PorRecargo")!=null) ta.bySurcharge = cv.getAsDouble("PorRecargo"); else ta.bySurcharge = 0.0;
        if (cv.getAsDouble("PorFicheRepas")!=null) ta.byFicheRep = cv.getAsDouble("PorFicheRepas"); else ta.byFicheRep = 0.0;
        // The ten group columns are copied as strings without checks, so missing columns stay
        // null.
        ta.group1 = cv.getAsString("ImpuestoGrupo_1");
        ta.group2 = cv.getAsString("ImpuestoGrupo_2");
        ta.group3 = cv.getAsString("ImpuestoGrupo_3");
        ta.group4 = cv.getAsString("ImpuestoGrupo_4");
        ta.group5 = cv.getAsString("ImpuestoGrupo_5");
        ta.group6 = cv.getAsString("ImpuestoGrupo_6");
        ta.group7 = cv.getAsString("ImpuestoGrupo_7");
        ta.group8 = cv.getAsString("ImpuestoGrupo_8");
        ta.group9 = cv.getAsString("ImpuestoGrupo_9");
        ta.group10 = cv.getAsString("ImpuestoGrupo_10");

        return ta;
    }

    @Override
    public void processData(final IProcessDataCallback processDataCallback) {
        ContentValues cv = pBasics.getRecord(genericData.getCursor().getCursor());

        cTax ta = toTax(cv);
        if (ta==null) {
            if (processDataCallback!=null) processDataCallback.completed(false);
            return;
        }

        // ta is sent unchanged. The callback only maps the request status to the boolean passed to
        // completed, and a null callback is skipped.
        cRestfulCreateTax rest = new cRestfulCreateTax(ta);
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                if (processDataCallback!=null) processDataCallback.completed(status == cRestfulBase.RequestResultStatus.Successful);
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }
}
