package com.selvorix.pos;

import android.widget.TextView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standins.BelgianFiscalBoxStandIn;

import static com.selvorix.pos.PrintTest.insert;
import static com.selvorix.pos.PrintTest.model;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Fiscal signing by region on an unlicensed install (no SC_FISCAL / SS_FISCAL licence property). The sales button
 * asks the fiscal licence check for the region's fiscal engine (cCommon.checkFiscalizationLicense): Spain with
 * TicketBAI, Peru and Belgium are refused with its message and the menu stays; Spain's VeriFactu is off without the
 * licence whatever the region says. Behind the check (the test calls startSalesOrPark, the method the check hands on
 * to once it passes), a Belgian sale goes through the till's fiscal box (the FDM, a fiscal printer of the device
 * catalogue, at its stand-in): its status, then the ticket's hash with the sale's fiscal number and total; the
 * box's answer (its counters and signature) is kept on the paid ticket.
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

    @Test
    public void aBelgianSaleGoesThroughTheFiscalBox() throws Exception {
        till.open();
        till.sell("P1");                                                 // a paid sale of 2.50
        region("17", "BE");
        BelgianFiscalBoxStandIn box = new BelgianFiscalBoxStandIn();
        model("PRT99001", "PRT", pEnum.DeviceConnectionKindEnum.Network.ordinal());   // a fiscal box of the catalogue
        for (String[] command : new String[][]{{"FISCAL", "YES"}, {"FISCAL_PRT", "FDM"}, {"FISCAL_PRV", "BELGIUM"}})
            insert("dev", "commands", row("command_device_kind", "PRT", "command_device_codigo", "PRT99001", "command", command[0], "value", command[1]));
        fpDevicesData.loadDevices();
        fpDevicePrinter device = new fpDevicePrinter();                  // the devices page's printer: the fiscal box
        device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        device.setDeviceName("PRT99001");
        device.setPort(box.address());
        dDevices.saveDevicePrinter(device);
        dDevices.clearCachedDevices();
        assertEquals(cCore.FISCAL_ENGINES.Belgium, cCommon.getFiscalEngineInternal());

        // behind the sales screen's fiscal licence check: the FastCash payment's fiscal step on a fiscal printer
        // (cFastPayment.fiscalize), for the paid ticket
        int code = (int) Till.query("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A'");
        com.selvorix.pos.commons.persistence.sdTicket ticket = new com.selvorix.pos.commons.persistence.cTicket.zTicket(false).GetTicketByCodigo("01", code);
        com.selvorix.pos.fiscalization.Transmission.Status[] status = {null};
        com.selvorix.pos.components.cPrintParser.FiscalizeTicket(ticket, com.selvorix.pos.components.cPrintParser.FiscalKindEnum.ProformaSale, s -> status[0] = s);
        till.until(() -> status[0] != null);
        assertEquals(com.selvorix.pos.fiscalization.Transmission.Status.OK, status[0]);

        List<String> requests = box.requests();
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("S"));    // the status
        String hash = requests.get(1);                                   // the ticket
        assertTrue(hash, hash.startsWith("H"));
        assertEquals(String.format("%6s", ticket.GetCabecera().getNumfiscal()), hash.substring(43, 49));
        assertEquals("PS", hash.substring(49, 51));                      // a sale (the proforma of the paid ticket)
        assertEquals("250", hash.substring(51, 62).trim());              // its total, 2.50, in cents
        assertEquals(BelgianFiscalBoxStandIn.PRODUCTION_NUMBER, ticket.GetInfoExtraTicket("productionNumber").getValor());
        assertEquals(40, ticket.GetInfoExtraTicket("ticketSignature").getValor().length());
    }
}
