/*
 * Downloads the company's region and applies it as configuration values rather than as table rows.
 * processData chains two requests: first company info to get the region id, then the region
 * itself. The result goes through saveRegion to applyRegion, which writes the region's code, id
 * and ISO, the ticket language and, when not yet set, the two-printer option, and then clears the
 * template cache. A failed or null response at either step reports failure.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetRegion;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;

import java.text.DecimalFormat;

public class cDownloadRegion extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_REGION";
    public static cPaymentMethod[] paymentMethods;

    /**
     * Adding and modifying both just apply the whole region as configuration; no row key is
     * involved.
     */
    public static void addRow(fpGenericDataSource genericData,cRegion download) {
        applyRegion(download);
    }

    public static void deleteRow(fpGenericDataSource genericData,String code) {
    }

    public static void saveRegionFor(cDownloadRegion download,cRegion region,int currentIdx, IProcessDataCallback callback) {
        download.saveRegion(region, currentIdx, callback);
    }

    /**
     * Only region code "18" also writes four tax keys; the "00" pattern pads each index to two
     * digits, so index 3 gives key FSC_TAX_03 with value "3".
     */
    public static void applyRegion(cRegion region) {
        if (pBasics.isEquals(region.code,"18")) {
            DecimalFormat df = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
            fpConfigData.setConfig("CAJA","FSC_TAX_"+df.format(1), "1");
            fpConfigData.setConfig("CAJA","FSC_TAX_"+df.format(2), "2");
            fpConfigData.setConfig("CAJA","FSC_TAX_"+df.format(3), "3");
            fpConfigData.setConfig("CAJA","FSC_TAX_"+df.format(4), "4");
        }

        fpConfigData.setConfig("CLNT","REGION",region.code);
        fpConfigData.setConfig("CLNT", "REGION_ID", region.id);
        fpConfigData.setConfig("CLNT", "REGION_ISO", region.iso);
        // The selection is stored both in the CLNT config and in fpRegionData, which the
        // AUTOENABLE2PRT lookup below reads by region code.
        fpRegionData.setSelectedRegion(region.code);

        // The ticket language comes from the region's ISO code when it has one; otherwise the
        // current language is kept.
        int lang;
        if (pBasics.isNotNullAndEmpty(region.lang))
            lang = psCommon.INSTANCE.getLanguageForIso(region.lang);
        else
            lang = psCommon.INSTANCE.getLanguage();

        // The two-printer option is only written when it is empty or unset, so an existing value
        // survives later region downloads; the initial value follows the region's AUTOENABLE2PRT
        // setting.
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","ALLOWTWOPRINTERS"))) {
            if (fpRegionData.getConfigBoolean(region.code,"AUTOENABLE2PRT")) {
                fpConfigData.setConfig("CAJA","ALLOWTWOPRINTERS","S");
            } else {
                fpConfigData.setConfig("CAJA","ALLOWTWOPRINTERS","N");
            }
        }

        fpConfigData.setConfig("CLNT","TICKETLANG",String.valueOf(lang));
        String.valueOf(lang);
        // The cache is cleared after the language and region values change, so later templates are
        // built with the new settings.
        TemplateManager.ClearTemplateCache();
    }

    public static void modifyRow(fpGenericDataSource genericData,cRegion download,String originalCode) {
        applyRegion(download);
    }

    /**
     * Applies the region and reports success right away, in the same call.
     */
    public final void saveRegion(cRegion download,int currentIdx,final IProcessDataCallback callback) {
        cDownloadRegion.addRow(this.genericData, download);
        if (callback!=null) callback.completed(true);
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void clearAllData() {
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        cRestfulGetCompanyInfo companyInfoRequest = new cRestfulGetCompanyInfo(cCloudCommon.getSelectedCompany());
        companyInfoRequest.setReturnInMainThread(false);
        companyInfoRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                    if (response!=null) {
                        cCompany info = (cCompany) response;

                        // The second request depends on the first, since the region id comes from
                        // the company info.
                        cRestfulGetRegion regionRequest = new cRestfulGetRegion(info.idRegion);
                        regionRequest.setReturnInMainThread(false);
                        regionRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                            @Override
                            public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                                if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                                    if (response!=null) {
                                        cRegion alldata = (cRegion) response;
                                        // Forwards saveRegion's result unchanged to the caller's
                                        // callback.
                                        saveRegion(alldata,0,new IProcessDataCallback() {
                                            @Override
                                            public void completed(boolean success) {
                                               if (success) {
                                                   if (callback!=null) callback.completed(true);
                                               } else {
                                                   if (callback!=null) callback.completed(false);
                                               }
                                            }
                                        });
                                    } else {
                                        // Unlike the other downloaders, a null region counts as
                                        // failure, because a region must exist before anything can
                                        // be applied.
                                        if (callback!=null) callback.completed(false);
                                    }
                                } else {
                                    if (callback!=null) callback.completed(false);
                                }
                            }

                            @Override
                            public void onStep(String stepMessage) {

                            }
                        });
                        regionRequest.run();
                    } else {
                        // A null company info response also reports failure, and the region
                        // request is never sent.
                        if (callback!=null) callback.completed(false);
                    }
                } else {
                    if (callback!=null) callback.completed(false);
                }
            }

            @Override
            public void onStep(String stepMessage) {

            }
        });
        companyInfoRequest.run();
    }
}
