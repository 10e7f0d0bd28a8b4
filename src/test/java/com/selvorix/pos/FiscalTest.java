package com.selvorix.pos;

import android.widget.TextView;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selvorix.pos.PrintTest.insert;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Fiscal signing by region on an unlicensed install (no SC_FISCAL / SS_FISCAL licence property): Spain with TicketBAI
 * and Peru have a fiscal engine for their region, but the tickets are signed by none (cCommon.getFiscalEngineInternal
 * follows the licence) and the sales button shows the fiscal licence check's message; Spain's VeriFactu is off
 * without the licence whatever the region's property says.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalTest {
    private final Till till = new Till();

    @After
    public void stop() {
        till.host.stop();
    }

    /** The region as the region page stores it (aRegions.importRegionData: CLNT/REGION, its country, the selected region). */
    private static void region(String code, String iso) {
        fpConfigData.setConfig("CLNT", "REGION", code);
        fpConfigData.setConfig("CLNT", "REGION_ISO", iso);
        fpRegionData.setSelectedRegion(code);
    }

    /** The sales button pressed: the message it shows (closed with its Aceptar). */
    private String salesButton() {
        till.press(R.id.buttonSalesLayout);
        TextView body = till.host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body) : null);
        String text = body == null ? null : body.getText().toString();
        till.host.press(R.id.common_button_ok);
        return text;
    }

    @Test
    public void spainAndPeruStopAtTheFiscalLicenceCheck() throws Exception {
        till.open();
        String refused = cCommon.getLanguageString("FISCAL_MODULE_NOT_LICENSED");
        fpConfigData.setConfig("CAJA", "FSC_TBAI", "S");                 // TicketBAI
        assertEquals(cCore.FISCAL_ENGINES.TBAI, cCommon.getAvailableFiscalEngine());
        assertEquals(cCore.FISCAL_ENGINES.None, cCommon.getFiscalEngineInternal());   // no signing
        assertEquals(refused, salesButton());
        fpConfigData.setConfig("CAJA", "FSC_TBAI", "N");
        insert("glo", "t0_Parametros", row("REGION", "1", "CLAVE", "VERIFACTU", "VALOR", "S"));   // the region's VeriFactu
        assertTrue(fpRegionData.getConfigBoolean("VERIFACTU"));
        assertFalse(com.selvorix.base.common.psCommon.isVerifactu());    // off without the licence
        assertEquals(cCore.FISCAL_ENGINES.None, cCommon.getFiscalEngineInternal());
        region("23", "PE");                                              // Peru
        assertEquals(cCore.FISCAL_ENGINES.Peru, cCommon.getAvailableFiscalEngine());
        assertEquals(cCore.FISCAL_ENGINES.None, cCommon.getFiscalEngineInternal());
        till.host.top().onBackPressed();                                 // the sales the menu opened after the message
        till.host.run(2000);
        assertEquals(refused, salesButton());
    }
}
