/*
 * Brings up an installation with a network payment terminal stored as the payment gateway device,
 * builds that device's exporter from its stored model code and port, and collects every answer its
 * callback gives into two lists. Each test starts one request (sale, return, void, reprint or
 * cash-machine login), then turns the main looper in 100 ms steps until the callback has answered
 * or 20 seconds pass. The answers arrive only on that looper, so nothing is seen unless the looper
 * is turned. Two tests swap in another exporter on the same activity and register their own
 * callback on it.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton.PaymentResult;
import com.selvorix.pos.exporters.edr.EmptyingLoginCallback;
import com.selvorix.pos.exporters.edr.LoginCallback;
import com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED;
import com.selvorix.pos.exporters.edr.cExporterEDRSkeleton;
import com.alnolix.lardaidllib.LarPaymentLibInterface;
import com.pax.poslink.PosLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment terminal: a PAX terminal (TEF00019, a network model of the device catalogue, which the
 * program ships and does not create) saved as the payment gateway device the way the device setup saves it, its link configured through the exporter's own fields, and a sale sent as the payment screen
 * sends it. The terminal's stand-in approves a positive amount and declines the others.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTerminalTest {

    /**
     * Filled by the callback in answer order; a fresh list for each test, since JUnit builds one
     * instance per test method.
     */
    private final List<PaymentResult> results = new ArrayList<>();
    private final List<cTicket.PaymentStructCommon> vouchers = new ArrayList<>();
    /**
     * Replaced by the tests that need another device model, so the callback from setUp stays bound
     * only to the first exporter.
     */
    private cExporterPaymentSkeleton terminal;

    @Before
    public void setUp() {
        new Host().setUpInstall();
        // Stores the terminal and its link settings as the device setup would, so the next line
        // finds a gateway device to load.
        com.selvorix.pos.TerminalCloseTest.configureTerminal();
        fpDevicePaymentGateway stored = dDevices.loadDevicePaymentGateway();

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory picks the exporter class from the device code; the next assertion fails if
        // the stored model maps to anything but cExporterPAX.
        terminal = cExporterPaymentSkeleton.instantiatePayment(stored.getDeviceModel().getDeviceCode(), stored.getPort());
        assertTrue(terminal instanceof cExporterPAX);
        terminal.startPaymentProcedure(screen);
        // Set after startPaymentProcedure; each request below passes this activity back in.
        terminal.mCallerActivity = screen;
        // Only the result and the voucher are kept; the message, code and payment arguments go
        // unused here.
        terminal.setOnExporterPaymentCallBack((skeleton, result, message, code, voucher, payment) -> {
            results.add(result);
            vouchers.add(voucher);
        });
    }

    /**
     * Starts an automatic payment, which must return true, then waits for the callback. Exactly
     * one answer is required, so a payment that reports twice fails here as well as one that never
     * reports.
     */
    private PaymentResult pay(double amount) {
        assertTrue(terminal.doAutoPayment(terminal.mCallerActivity, amount, null, -1, false, "A-0000123", null));
        // A wall-clock deadline, because idleFor only advances the looper's clock and does not
        // wait.
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void positiveSaleIsApproved() {
        assertEquals(PaymentResult.Success, pay(12.5));
        cTicket.PaymentStructCommon voucher = vouchers.get(0);
        // The amount comes back formatted with two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", voucher.transactionAmount);
        assertEquals("PR_APPROVED", voucher.transactionResult);
        // The approval code is checked only for its length of six characters, not for its value.
        assertEquals(6, voucher.authCode.length());
    }

    @Test
    public void zeroSaleIsDeclined() {
        // A zero amount is declined, yet a voucher is still returned and carries "0.00" and the
        // denied result.
        assertEquals(PaymentResult.Denied, pay(0));
        assertEquals("PR_DENIED", vouchers.get(0).transactionResult);
        assertEquals("0.00", vouchers.get(0).transactionAmount);
    }

    @Test
    public void aReturnIsVoidedAsAVoidReturn() {
        // A negative amount goes out as a return and is approved like a sale.
        assertEquals(PaymentResult.Success, pay(-5));                            // a return of 5.00
        cTicket.PaymentStructCommon refund = vouchers.get(0);
        // Cleared so that the void's answer is the first entry, which the wait loop below checks
        // for.
        results.clear();
        // The void reuses the return's voucher and its reference number; the amount is passed as a
        // positive 5.
        assertTrue(terminal.doVoid(terminal.mCallerActivity, 5, -1, refund.referenceNumber, refund, null));
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(PaymentResult.Success, results.get(0));
        // PosLink.RECEIVED keeps each request the terminal library got; the last one must carry
        // transaction type 16 rather than 15.
        assertEquals(16, PosLink.RECEIVED.get(PosLink.RECEIVED.size() - 1).TransType);   // VOID RETURN, not VOID SALE (15)
    }

    @Test
    public void voidingAGatewayPaymentWithoutStoredInfoReportsAnError() {
        Activity screen = terminal.mCallerActivity;
        // Another gateway model, built with no port, on the same activity.
        terminal = cExporterPaymentSkeleton.instantiatePayment("TEF00027", null);
        terminal.startPaymentProcedure(screen);
        terminal.mCallerActivity = screen;
        terminal.setOnExporterPaymentCallBack((skeleton, result, message, code, voucher, payment) -> results.add(result));
        // doVoid still returns true for an empty voucher; the failure only comes later, through
        // the callback.
        assertTrue(terminal.doVoid(screen, 5, -1, "R-1", new cTicket.PaymentStructCommon(), null));   // no infoExtra stored
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, results.size());
        assertEquals(PaymentResult.PaymentError, results.get(0));
        // The reprint of an empty voucher fails the same way and adds a second answer.
        assertTrue(terminal.doReprint(screen, new cTicket.PaymentStructCommon(), null, false, false));   // so is its reprint
        end = System.currentTimeMillis() + 20000;
        // Waits for two answers, because the first entry still holds the void's result.
        while (results.size() < 2 && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(PaymentResult.PaymentError, results.get(1));
    }

    @Test
    public void aSaleTheIngenicoLatamTerminalDeclinesIsDenied() {
        // the LAR payment module's service (its in-process terminal declines a zero amount: no approval code)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.alnolix.larpaymentmodule", "AidlService"), new LarPaymentLibInterface.Terminal());
        // The service binding registered above is made before this exporter starts, so its bind
        // finds the in-process terminal.
        Activity screen = terminal.mCallerActivity;
        terminal = cExporterPaymentSkeleton.instantiatePayment("TEF00032", null);
        terminal.startPaymentProcedure(screen);
        terminal.mCallerActivity = screen;
        terminal.setOnExporterPaymentCallBack((skeleton, result, message, code, voucher, payment) -> results.add(result));
        assertEquals(PaymentResult.Denied, pay(0));
    }

    @Test
    public void aFailedLoginOfTheCashMachineIsReportedAndStartsNoEmptyingNorReset() {
        // A cash-machine exporter built directly, with no port; the payment callback from setUp
        // plays no part in this test.
        cExporterEDRAUTOMATED cash = (cExporterEDRAUTOMATED) cExporterPaymentSkeleton.instantiatePayment("EDR00005", null);
        // A thread-safe list, read by the test loop while the callbacks add to it.
        List<String> told = new CopyOnWriteArrayList<>();
        cExporterEDRAUTOMATED.ResponseCallback callback = (code, success, message) -> told.add(code + " " + success + " " + message);
        // Two logins, each followed by a different action, so both the emptying path and the coin
        // peripheral path must report the failed login.
        cash.loginThenRun(new EmptyingLoginCallback(cash, true, callback));      // no cash machine answers the login
        cash.loginThenRun(new LoginCallback(cash, cExporterEDRSkeleton.EdrPeripheral.Coins, callback));
        long end = System.currentTimeMillis() + 20000;
        // Waits for both reports, for up to 20 seconds.
        while (told.size() < 2 && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, told.size());
        // Each report must start with code -1, success false and the master-language error text.
        for (String result : told)                                               // the login's own error, code -1
            assertTrue(result, result.startsWith("-1 false " + cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT")));
    }
}
