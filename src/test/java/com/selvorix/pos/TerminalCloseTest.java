/*
 * Tests the day's payment close against a configured card terminal. configureTerminal stores the
 * gateway device and its exporter's connection fields, and each helper then builds a fresh
 * exporter from the stored device and registers a callback that appends to results and vouchers.
 * Sales, voids and the close all answer asynchronously, so each helper notes the list size before
 * its call, idles the main looper until one more entry arrives, and reads that entry. closes
 * collects the answers that cCommon.ClosePayments passes back.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.exporters.cExporterPAX;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton.PaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day close of a card terminal: two card sales on a PAX terminal (TEF00019 as the device
 * setup saves it, the stand-in of its SDK as the terminal), then the Z close's payment close, which ClosePaymentsRunnable
 * runs as cCommon.ClosePayments: the terminal closes its batch, the close time is stamped, and a void of a sale of
 * the closed batch is declined by the terminal. With no terminal there is nothing to close: the answer is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalCloseTest {
    /**
     * The callback adds to results and vouchers together, so index i of both lists belongs to the
     * same operation.
     */
    private final List<PaymentResult> results = new ArrayList<>();
    private final List<cTicket.PaymentStructCommon> vouchers = new ArrayList<>();
    private final List<Boolean> closes = new ArrayList<>();
    /**
     * screen is a plain Activity set up before each test, and it is the caller passed to every
     * exporter call and to ClosePayments.
     */
    private Activity screen;

    @Before
    public void setUp() {
        new Host().setUpInstall();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The PAX terminal as the devices page and its exporter's page save it (its stand-in answers in-process). */
    public static void configureTerminal() {
        fpDevicePaymentGateway gateway = new fpDevicePaymentGateway();
        gateway.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        gateway.setDeviceName("TEF00019");
        gateway.setPort("127.0.0.1");
        dDevices.saveDevicePaymentGateway(gateway);
        dDevices.clearCachedDevices();
        cExporterPaymentSkeleton setup = cExporterPaymentSkeleton.instantiatePayment("TEF00019", "127.0.0.1");
        setup.getField("commType").value = "TCP";
        setup.getField("commDestIp").value = "127.0.0.1";
        setup.getField("commDestPort").value = "10009";
        setup.saveParameters();
    }

    private cExporterPaymentSkeleton terminal() {
        fpDevicePaymentGateway stored = dDevices.loadDevicePaymentGateway();
        // The exporter is built from what was loaded back rather than from the configured gateway,
        // so this also checks the save. The instanceof assertion checks which exporter the stored
        // code maps to.
        cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(stored.getDeviceModel().getDeviceCode(), stored.getPort());
        assertTrue(exporter instanceof cExporterPAX);
        exporter.startPaymentProcedure(screen);
        exporter.mCallerActivity = screen;
        // Only the result and the voucher are kept, and the callback's other arguments are
        // ignored.
        exporter.setOnExporterPaymentCallBack((skeleton, result, message, code, voucher, payment) -> {
            results.add(result);
            vouchers.add(voucher);
        });
        return exporter;
    }

    /**
     * Polls for up to 20 s, idling the main looper 100 ms at a time so that posted callbacks run.
     * The final assertEquals fails when fewer entries arrived and also when more did.
     */
    private void waitFor(List<?> list, int size) {
        long end = System.currentTimeMillis() + 20000;
        while (list.size() < size && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(size, list.size());
    }

    private cTicket.PaymentStructCommon sale(double amount) {
        // before is the index the new result will take, and it also makes each sale's reference
        // different: the first sale sends "A-0000120", the second "A-0000121".
        int before = results.size();
        assertTrue(terminal().doAutoPayment(screen, amount, null, -1, false, "A-000012" + before, null));
        waitFor(results, before + 1);
        assertEquals(PaymentResult.Success, results.get(before));
        return vouchers.get(before);
    }

    private PaymentResult voidOf(cTicket.PaymentStructCommon sale) {
        int before = results.size();
        // The void takes its amount (parsed from the voucher's text) and its trace number from the
        // voucher of the sale it reverses.
        assertTrue(terminal().doVoid(screen, Double.parseDouble(sale.transactionAmount), -1, sale.traceNumber, sale, null));
        waitFor(results, before + 1);
        return results.get(before);
    }

    private boolean closePayments() {
        // closes::add receives the close's answer. Each test instance starts with an empty list,
        // so the one close lands at index 0.
        cCommon.ClosePayments(screen, closes::add);
        waitFor(closes, 1);
        return closes.get(0);
    }

    @Test
    public void theCloseClosesTheTerminalsBatch() {
        configureTerminal();
        cTicket.PaymentStructCommon first = sale(12.5);
        sale(7.25);
        // Before any close the close time is still empty, which makes the non-empty value after
        // the close meaningful.
        assertEquals("", fpConfigData.getConfig("CAJA", "LASYPAYMENTCLOSETIME"));

        assertTrue(closePayments());
        assertFalse(fpConfigData.getConfig("CAJA", "LASYPAYMENTCLOSETIME").isEmpty());
        // Contrasts with aSaleOfTheOpenBatchCanBeVoided: the same void of a sale succeeds while
        // its batch is still open.
        assertEquals(PaymentResult.Denied, voidOf(first));
    }

    @Test
    public void aSaleOfTheOpenBatchCanBeVoided() {
        configureTerminal();
        assertEquals(PaymentResult.Success, voidOf(sale(3)));
    }

    @Test
    public void withNoTerminalThereIsNothingToClose() {
        // configureTerminal is not called here, so no gateway is stored when the close runs.
        assertTrue(closePayments());                                     // answered as closed: the Z close does not warn
        assertEquals("", fpConfigData.getConfig("CAJA", "LASYPAYMENTCLOSETIME"));
    }
}
