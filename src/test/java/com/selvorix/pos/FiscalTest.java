package com.selvorix.pos;

import android.widget.TextView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.assist.aRegions;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standins.BelgianFiscalBoxStandIn;

import static com.selvorix.pos.PrintTest.insert;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Fiscal signing by region on an unlicensed install (no SC_FISCAL / SS_FISCAL licence property): Spain with TicketBAI
 * and Peru have a fiscal engine for their region, but the tickets are signed by none (cCommon.getFiscalEngineInternal
 * follows the licence) and the sales button shows the fiscal licence check's message; Spain's VeriFactu is off
 * without the licence whatever the region's property says. Belgium's fiscal box is a device its region requires, not
 * the fiscal module: a Belgian sale from the sales button, paid with FastCash, goes through the box (the catalogue's
 * FDM, saved as the terminal's printer, at its stand-in), and the paid ticket keeps the box's answer; with the box
 * unreachable the payment stops at the fiscal failure and the ticket is not finished.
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

    /** Region 18 (Belgium) as the region page applies it (aRegions.applyRegion), and the box saved as the printer. */
    private static BelgianFiscalBoxStandIn belgium(String port) throws Exception {
        cRegion region = new cRegion();
        region.code = "18";
        region.id = "18";
        region.iso = "BE";
        region.lang = "es";
        aRegions.applyRegion(region);
        BelgianFiscalBoxStandIn box = new BelgianFiscalBoxStandIn();
        fpDevicePrinter device = new fpDevicePrinter();                  // the devices page's printer: the catalogue's FDM
        device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        device.setDeviceName("PRT90002");
        device.setPort(port == null ? box.address() : port);
        dDevices.saveDevicePrinter(device);
        dDevices.clearCachedDevices();
        return box;
    }

    /** The sales button, the two products on one ticket and the FastCash key. */
    private pSales sellTwo() {
        till.press(R.id.buttonSalesLayout);
        pSales sales = (pSales) till.host.top();
        for (String code : new String[]{"P1", "P2"}) {
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);   // as the product buttons do
            till.host.run(1500);
        }
        sales.startQuickPayment();
        return sales;
    }

    @Test
    public void aBelgianSaleGoesThroughTheFiscalBox() throws Exception {
        till.open();
        BelgianFiscalBoxStandIn box = belgium(null);
        assertEquals(cCore.FISCAL_ENGINES.Belgium, cCommon.getFiscalEngineInternal());
        sellTwo();
        for (int i = 0; i < 6; i++) { till.host.run(1000);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().contains("Transmission") || e.getKey().getName().contains("belgian") || e.getKey().getName().toLowerCase().contains("queue")) { System.out.println("DBG thread " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("DBG    " + el); }
        System.out.println("DBG sem " + com.selvorix.base.components.devices.fpPrintQueueManager.getChannels());
        System.out.println("DBG requests " + box.requests() + " top " + till.host.top() + " states " + Till.text("SELECT group_concat(Estado || ':' || ifnull(Numfiscal,'-') || ':' || Importe) FROM td_CabecerasTicket")
            + " dialog " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body) != null ? ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body)).getText() : null)); }
        till.until(() -> Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'") == 1);

        List<String> requests = box.requests();
        String hash = requests.get(requests.size() - 1);                // the ticket's hash request
        assertTrue(hash, hash.startsWith("H"));
        assertEquals("PS", hash.substring(49, 51));                      // a sale
        assertEquals("550", hash.substring(51, 62).trim());              // 2.50 + 3.00, in cents
        String code = Till.text("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A'");
        assertEquals(BelgianFiscalBoxStandIn.PRODUCTION_NUMBER, Till.text("SELECT Valor FROM td_InfoExtraTicket WHERE CodigoTicket = ? AND Clase = 'productionNumber'", code));
    }

    @Test
    public void anUnreachableBoxLeavesTheTicketUnfinished() throws Exception {
        till.open();
        belgium("127.0.0.1:1");                                          // nothing listens there
        sellTwo();
        TextView body = till.host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body) : null);
        assertEquals(cCommon.getLanguageString("FALLO_ENVIO_FISCAL"), body.getText().toString());
        till.host.press(R.id.common_button_ok);
        assertEquals(0, (int) Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'"));
    }
}
