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
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standins.BelgianFiscalBoxStandIn;

import static com.selvorix.pos.PrintTest.insert;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Fiscal signing by region on an unlicensed install (no SC_FISCAL / SS_FISCAL licence property): Spain with TicketBAI,
 * Peru and Belgium have a fiscal engine for their region, but the tickets are signed by none (cCommon.getFiscalEngineInternal
 * follows the licence) and the sales button shows the fiscal licence check's message, after which the main menu stays
 * (neither pPark nor pSales opens; Belgium's box gets nothing); Spain's VeriFactu is off
 * without the licence whatever the region's property says. Belgium's engine is its fiscal box (the catalogue's FDM,
 * saved as the terminal's printer, at its stand-in): an unlicensed Belgian sale paid with FastCash (on a sales screen
 * opened before the region was Belgium's) sends the box nothing and is stored unsigned, with its fiscal number. Behind the licence check (the test calls what cFastPayment
 * calls once getFiscalEngineInternal answers Belgium) the payment asks the box's status, takes the ticket's fiscal
 * number, and the box signs the ticket's hash with that number: the paid ticket keeps the box's answer; with the box
 * unreachable the payment stops at the box's status check, and a signing that fails gives the number back.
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

    /**
     * The sales button pressed: the message it shows (closed with its Aceptar). With exitOnFailure (pMainMenu's check)
     * the flow ends at the message: the main menu stays, and neither pPark nor pSales opens.
     */
    private String salesButton() {
        int before = till.host.started.size();
        till.press(R.id.buttonSalesLayout);
        String shown = message();
        till.host.run(2000);
        assertEquals(pMainMenu.class, till.host.top().getClass());
        List<String> opened = till.host.started.subList(before, till.host.started.size());
        assertFalse(opened.toString(), opened.contains(pPark.class.getName()) || opened.contains(pSales.class.getName()));
        return shown;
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
    public void spainPeruAndBelgiumStopAtTheFiscalLicenceCheck() throws Exception {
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
        assertEquals(refused, salesButton());
        BelgianFiscalBoxStandIn box = belgium();                         // Belgium: its fiscal box is its engine
        assertEquals(cCore.FISCAL_ENGINES.Belgium, cCommon.getAvailableFiscalEngine());
        assertEquals(cCore.FISCAL_ENGINES.None, cCommon.getFiscalEngineInternal());
        assertEquals(refused, salesButton());
        assertEquals(0, box.requests().size());                          // the box gets nothing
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

    /**
     * The sales screen, opened before the region is Belgium's: unlicensed, the screen of a Belgian install closes at
     * its fiscal licence check (pSales.closeScreenIfNotSuccess), as Spain's and Peru's do.
     */
    private pSales belgianSales() throws Exception {
        till.open();
        till.press(R.id.buttonSalesLayout);
        return (pSales) till.host.top();
    }

    /** Two products on one ticket on the sales screen. */
    private void twoProducts(pSales sales) {
        for (String code : new String[]{"P1", "P2"}) {
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);   // as the product buttons do
            till.host.run(1500);
        }
    }

    /**
     * Behind the fiscal licence check (SC_FISCAL, which this install lacks): what cFastPayment runs for the FastCash
     * key once getFiscalEngineInternal answers Belgium. FinalizarFast's cash payment line; doFinalize's status request
     * (IsFiscalDeviceOnline with its FiscalizeStatusListener, whose OK goes on to continueFinalizePreFiscal); here its
     * stamps and its number (cCommGetNextFiscal) and fiscalize's signing on the box (FiscalizeTicket with
     * FiscalizeCompletionListener, which saves the ticket or gives its number back). The results paid reports.
     */
    private List<Boolean> payBehindTheLicenceCheck(pSales sales, boolean boxOnline) {
        sdTicket ticket = pSales.getCurrentTicket(sales);
        List<Boolean> paid = new ArrayList<>();
        cFastPayment fast = new cFastPayment(sales, null);
        fast.TICKET = ticket;
        fast.setOnCobroRapidoListener((sender, result) -> paid.add(result));
        sdTicketPayment payment = ticket.AddLineaPago();
        payment.setMedioPago("1");
        payment.setImporte(ticket.GetCabecera().getImporte());
        payment.setImporteDivisa(ticket.GetCabecera().getImporte());
        payment.setTotalRecibido(ticket.GetCabecera().getImporte());
        payment.setCajaCobro("01");
        payment.setEstado("A");
        if (!boxOnline) {
            cPrintParser.IsFiscalDeviceOnline(new cFastPayment$FiscalizeStatusListener(fast, payment));
            return paid;
        }
        ticket.GetCabecera().setEstado("A");
        ticket.GetCabecera().setCajaFiscal("01");
        ticket.GetCabecera().setFechaCobro(com.selvorix.base.common.pBasics.getFieldFromDate(new java.util.Date()));
        ticket.GetCabecera().setUsuarioCobro("ADMIN");
        cDBTicket.cCommGetNextFiscal next = new cDBTicket.cCommGetNextFiscal();
        cDBTicket.cCommGetNextFiscalData data = new cDBTicket.cCommGetNextFiscalData();
        data.TRAINING = false;
        data.SERIE = ticket.GetCabecera().getSerieFiscal();
        data.CAJA = "01";
        next.setOnNextFiscalListener((done, number) -> {
            ticket.GetCabecera().setNumfiscal(number);
            try {
                cPrintParser.FiscalizeTicket(ticket, cPrintParser.FiscalKindEnum.ProformaSale, new FiscalizeCompletionListener(fast, ticket, payment, true, 0, null));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        next.execute(data);
        return paid;
    }

    @Test
    public void aBelgianSaleIsSignedByTheBoxBehindTheFiscalLicenceCheck() throws Exception {
        pSales sales = belgianSales();
        BelgianFiscalBoxStandIn box = belgium();
        assertEquals(cCore.FISCAL_ENGINES.None, cCommon.getFiscalEngineInternal());   // no signing without the licence
        twoProducts(sales);
        sales.startQuickPayment();                                       // FastCash, unlicensed: the box is not asked
        till.until(() -> Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'") == 1);
        till.host.run(2000);
        assertEquals(0, box.requests().size());
        String code = Till.text("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A'");
        String answer = "SELECT Valor FROM td_InfoExtraTicket WHERE CodigoTicket = ? AND Clase = ?";   // the box's answer, kept
        assertEquals(null, Till.text(answer, code, "ticketSignature"));  // stored unsigned
        assertEquals("1", Till.text("SELECT CodigoFiscal FROM td_CabecerasTicket WHERE Codigo = ?", code));

        twoProducts(sales);
        List<Boolean> paid = payBehindTheLicenceCheck(sales, true);
        till.until(() -> !paid.isEmpty());
        assertTrue(paid.get(0));
        List<String> requests = box.requests();
        assertEquals(1, requests.size());
        String hash = requests.get(0);                                   // the paid ticket's hash request
        assertTrue(hash, hash.startsWith("H"));
        assertEquals("     2", hash.substring(43, 49));                  // its fiscal number, the till's second
        assertEquals("PS", hash.substring(49, 51));                      // a sale
        assertEquals("550", hash.substring(51, 62).trim());              // 2.50 + 3.00, in cents
        String signed = Till.text("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A' AND CodigoFiscal = 2");
        assertEquals(BelgianFiscalBoxStandIn.PRODUCTION_NUMBER, Till.text(answer, signed, "productionNumber"));
        assertEquals(40, Till.text(answer, signed, "ticketSignature").length());
    }

    @Test
    public void anUnreachableBoxStopsThePaymentAndAFailedSigningGivesTheNumberBack() throws Exception {
        pSales sales = belgianSales();
        BelgianFiscalBoxStandIn box = belgium();
        twoProducts(sales);
        box.close();                                                     // the box goes off before the payment
        payBehindTheLicenceCheck(sales, false);                          // the payment asks the box's status first
        assertEquals(cCommon.getLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), message());
        assertEquals(0, (int) Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'"));   // not paid
        assertEquals(pSales.class, till.host.top().getClass());          // the ticket stays open on the sales screen

        List<Boolean> paid = payBehindTheLicenceCheck(sales, true);       // its number taken, the box's signing fails
        assertEquals(cCommon.getLanguageString("FALLO_ENVIO_FISCAL"), message());
        till.until(() -> !paid.isEmpty());
        assertFalse(paid.get(0));
        assertEquals(0, cTicket.getzTicket(false).CurrentFiscal("", "01"));   // the number given back
        assertEquals(0, (int) Till.query("SELECT count(*) FROM td_CabecerasTicket WHERE Estado = 'A'"));
    }

    /** A Bematech printer's tax table, as Transmission decodes its reply: a rate of 12.05 (BCD 0x12,0x05) keeps its zero. */
    @Test
    public void aBematechTaxRateKeepsTheZeroOfItsFraction() {
        com.selvorix.pos.fiscalization.common.Command taxes = new com.selvorix.pos.fiscalization.common.Command(null, "getTaxes", 500);
        taxes.setStatus(com.selvorix.pos.fiscalization.common.Command.Status.OK);
        taxes.setRespond(new byte[]{0x06, 0x01, 0x12, 0x05, 0x00, 0x00});   // ACK, one rate, the rate, ST1, ST2
        new com.selvorix.pos.fiscalization.lib.BematechRespond().getRespond(taxes);
        assertEquals("12.05", taxes.getResult().get(1).second);
    }
}
