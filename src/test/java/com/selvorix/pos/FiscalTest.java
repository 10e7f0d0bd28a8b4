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
 * FDM, saved as the terminal's printer, at its stand-in): the payment asks the box's status, then the box signs the
 * ticket's hash, and the paid ticket keeps the box's answer; with the box unreachable the payment stops at the box's
 * status check and the ticket is not paid.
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
        return message();
    }

    /** The message shown (closed with its Aceptar). */
    private String message() {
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
        assertFalse(refused, refused.startsWith("***"));                 // a string of the program's language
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
    private static BelgianFiscalBoxStandIn belgium() throws Exception {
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
        device.setPort(box.address());
        dDevices.saveDevicePrinter(device);
        dDevices.clearCachedDevices();
        return box;
    }

    /** The sales button (the new ticket asks the box's status) and the two products on one ticket. */
    private pSales twoProducts() {
        till.press(R.id.buttonSalesLayout);
        pSales sales = (pSales) till.host.top();
        for (String code : new String[]{"P1", "P2"}) {
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);   // as the product buttons do
            till.host.run(1500);
        }
        return sales;
    }

    @Test
    public void aBelgianSaleGoesThroughTheFiscalBox() throws Exception {
        till.open();
        BelgianFiscalBoxStandIn box = belgium();
        twoProducts().startQuickPayment();                               // FastCash
        till.until(() -> Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'") == 1);

        List<String> requests = box.requests();
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("S"));    // the new ticket's status check
        String hash = requests.get(1);                                   // the paid ticket's hash request
        assertTrue(hash, hash.startsWith("H"));
        assertEquals("PS", hash.substring(49, 51));                      // a sale
        assertEquals("550", hash.substring(51, 62).trim());              // 2.50 + 3.00, in cents
        String code = Till.text("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A'");
        String answer = "SELECT Valor FROM td_InfoExtraTicket WHERE CodigoTicket = ? AND Clase = ?";   // the box's answer, kept
        assertEquals(BelgianFiscalBoxStandIn.PRODUCTION_NUMBER, Till.text(answer, code, "productionNumber"));
        assertEquals(40, Till.text(answer, code, "ticketSignature").length());
    }

    @Test
    public void anUnreachableBoxStopsThePayment() throws Exception {
        till.open();
        BelgianFiscalBoxStandIn box = belgium();
        pSales sales = twoProducts();
        box.close();                                                     // the box goes off before the payment
        sales.startQuickPayment();                                       // the payment asks the box's status first
        assertEquals(cCommon.getLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), message());
        assertEquals(0, (int) Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'"));   // not paid
        assertEquals(pSales.class, till.host.top().getClass());          // the ticket stays open on the sales screen
    }
}
