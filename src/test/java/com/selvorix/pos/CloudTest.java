package com.selvorix.pos;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateStore;
import com.selvorix.cloud.commons.restful.cRestfulCreateTerminalStore;
import com.selvorix.cloud.commons.structs.cStoreCreate;
import com.selvorix.cloud.commons.structs.cTicketPDF;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.structs.cTerminalStore;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.host.Host;
import com.selvorix.pos.cloud.pCloudMainActivity;
import com.selvorix.pos.cloud.components.cCountriesFiller;
import com.selvorix.pos.cloud.system.cCloudAlarmReceiverApi23;
import com.selvorix.pos.cloud.system.hub.cHubAlarmReceiverApi23;
import com.selvorix.pos.cloud.system.hub.cHubCommons;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The cloud, from the main menu's drawer header, through the cloud's stand-in: the sign-in and the enrolment (a
 * company created, whose selection the company licence check refuses on this unlicensed machine), the sign-in page's
 * own check of an empty field, and on an install linked to a store (its store and terminal link made by the
 * program's own requests, as the enrolment's later pages make them): the X report the realtime-sales job queues and
 * the queue delivers, then a receipt's PDF (queued behind the licence's check of sending receipts to the cloud) that
 * the queue writes through cGeneratePDF and delivers, and the orders hub's alarm, whose collection stops at its
 * receiver's licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private static final String EMAIL = "ana@example.com";
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void signInThenEnrolmentCreatesACompanyWhoseSelectionTheLicenceCheckRefuses() throws Exception {
        signIn(EMAIL, "secreta1");
        JsonObject user = CloudServerStandIn.getKept("users").get(0);
        assertEquals(EMAIL, user.get("email").getAsString());
        assertEquals(user.get("id").getAsString(), cCloudCommon.getLoginId());
        assertEquals(pCompanyAndStore(), host.top().getClass().getSimpleName());

        fragment("pCompanyAndStorePageSelectCompanyActivity").getView().findViewById(R.id.button_create).performClick();
        host.run(1500);
        View company = fragment("pCompanyAndStorePageNewCompanyActivity").getView();
        ((EditText) company.findViewById(R.id.companyname)).setText("Cafeteria Ana");
        ((EditText) company.findViewById(R.id.initials)).setText("CANA");
        ((EditText) company.findViewById(R.id.fiscalname)).setText("Ana Lopez SL");
        ((EditText) company.findViewById(R.id.fiscalnumber)).setText("B12345678");
        View headquarter = company.findViewById(R.id.layout_headquarter);
        ((EditText) headquarter.findViewById(R.id.address)).setText("Calle Mayor 1");
        ((EditText) headquarter.findViewById(R.id.city)).setText("Madrid");
        Spinner country = headquarter.findViewById(R.id.country);
        for (int i = 0; i < country.getCount(); i++)
            if ("ES".equals(((cCountriesFiller.Country) country.getItemAtPosition(i)).getId())) country.setSelection(i);
        host.run(1500);                                    // the regions of Spain, from the cloud
        assertEquals(2, ((Spinner) headquarter.findViewById(R.id.region)).getCount());
        company.findViewById(R.id.create_company_button).performClick();
        host.run(1000);
        host.press(R.id.common_button_ok);                 // the confirmation
        String refusal = cCommon.getLanguageString(R.string.COMPANY_WITHOUT_LICENSE);
        for (int i = 0; i < 80 && !(messageShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refusal)); i++) {
            if (messageShowing()) host.press(R.id.common_button_ok);   // the company created
            host.run(250);
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refusal));
        okAll();

        List<JsonObject> companies = CloudServerStandIn.getKept("companies");
        assertEquals(1, companies.size());
        assertEquals("Cafeteria Ana", companies.get(0).get("cName").getAsString());
        assertEquals("1", companies.get(0).get("idRegion").getAsString());
        assertEquals(user.get("id").getAsString(), companies.get(0).get("owner").getAsString());
        assertEquals("ES", companies.get(0).getAsJsonObject("address").get("country").getAsString());
        assertTrue(CloudServerStandIn.getRequests().contains("GET /api/licenses/v1/property/company/license/" + companies.get(0).get("id").getAsString()));
        assertFalse(cCloudCommon.isConfigured());          // no company licence: no store is selected, nothing linked
        assertEquals(0, page());
    }

    @Test
    public void anEmptyEmailIsRefusedBySignInPage() throws Exception {
        toSignIn();
        Fragment login = fragment("pSingInPageLoginActivity");
        ((EditText) login.getView().findViewById(R.id.password)).setText("secreta1");
        login.getView().findViewById(R.id.email_sign_in_button).performClick();
        host.run(1500);
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(((EditText) login.getView().findViewById(R.id.email)).getError()));
        assertFalse(CloudServerStandIn.getRequests().contains("POST /api/login/v1/login/login"));
        assertFalse(cCloudCommon.isLogged());
    }

    @Test
    public void aLinkedInstallsXReportIsQueuedAndDeliveredToTheCloud() throws Exception {
        linkedInstall();
        runJob(cCloudAlarmReceiverApi23.class);           // Android runs the realtime-sales job the boot armed
        for (int i = 0; i < 80 && query("SELECT COUNT(*) FROM t0_Tasks WHERE Status = 'F'") < 1; i++)
            host.run(250);
        assertEquals(1d, query("SELECT COUNT(*) FROM t0_Tasks WHERE Status = 'F'"), 0);
        List<JsonObject> reports = CloudServerStandIn.getKept("reports");
        assertEquals(1, reports.size());
        assertEquals("x", reports.get(0).get("kind").getAsString());
        assertEquals(cCloudCommon.getSelectedStore(), reports.get(0).getAsJsonObject("report").get("companyStoreId").getAsString());

        // a receipt sold on this install and sent to the cloud: its PDF, queued as SendReceiptPDFToCloud.Send queues it
        // once the cloud has answered the receipt's id (behind its check isSendTicketToCloudEnabled, which follows the
        // licence), is written through cGeneratePDF and reaches the cloud
        SalesUser.product("P1", "Cafe", null);
        cTicket.SetImporteArticulo("1", "P1", 2.5d);
        while (!(host.top() instanceof pMainMenu)) {                // back from the cloud's pages to the main menu
            host.top().onBackPressed();
            host.run(1000);
        }
        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        pSales sales = host.awaitScreen(pSales.class);
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        host.run(1500);
        sales.startQuickPayment();                                  // the FastCash key: paid in cash
        until(() -> query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A'") == 1, 20);
        sdTicket receipt = cTicket.getzTicket().GetTicketByCodigo("01", (int) query("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A'"));
        cTicketPDF details = new cTicketPDF();
        details.id = "receipt-cloud-id-1";                          // the id the cloud gave the receipt
        details.caja = receipt.GetCabecera().getCaja();
        details.codigo = receipt.GetCabecera().getNumticket();
        details.codigofiscal = cTicket.getzTicket().ComponeCodigoFactura(receipt);
        details.fecha = receipt.GetCabecera().getFechaCobro();
        cQueueManager.cQueueElement pdf = new cQueueManager.cQueueElement();
        pdf.mItemKind = cQueueManager.ItemKind.ReceiptPDF;
        pdf.mOriginID = cCloudCommon.getSelectedStore();
        pdf.mPriority = 50;
        pdf.mNextExecutionDate = new java.util.Date();              // due now (Send gives it 30 seconds)
        pdf.mDescription = String.format(com.selvorix.base.common.psCommon.INSTANCE.getMasterLanguageString("RECEIPT_PDF_ANNOTATION"), details.codigofiscal,
                com.selvorix.base.common.pBasics.getStringFromDateDDMMYYYYCulture(com.selvorix.base.common.pBasics.getDateFromField(details.fecha)));
        pdf.mItemData = new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(details, cTicketPDF.class);
        pdf.mOnlyOne = false;
        cQueueManager.addElement(pdf, true);
        until(() -> query("SELECT COUNT(*) FROM t0_Tasks WHERE Status = 'F'") == 2, 40);
        List<JsonObject> invoices = CloudServerStandIn.getKept("invoices");
        assertEquals(1, invoices.size());
        assertEquals("receipt-cloud-id-1", invoices.get(0).get("idTicket").getAsString());
        assertEquals(cCloudCommon.getSelectedStore(), invoices.get(0).get("idStore").getAsString());
        assertEquals("receipt-" + details.codigofiscal.replace("/", "") + ".pdf", invoices.get(0).get("file").getAsString());
        String file = new String(CloudServerStandIn.getInvoiceFile(invoices.get(0).get("id").getAsString()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(file.startsWith("%PDF"));
        assertTrue(file.contains("/MediaBox [0 0 226 "));           // cGeneratePDF's receipt page, 226 points wide

        // the daily sale's window with a shift hour (the cloud parameters' DAILY_SALES_SHIFT_HOUR, the Z hour
        // USE_INFORMEZHORA), as GenerateDailySales.generate computes it for a day (called here: generate runs for the
        // days before today): a day ends one second before the next day starts, so no receipt counts in two days
        com.selvorix.base.data.fpConfigData.setConfig("CLNT", "DAILY_SALES_SHIFT_HOUR", "S");
        com.selvorix.base.data.fpConfigData.setConfig("CLNT", "USE_INFORMEZHORA", "0600");
        assertEquals("20240116055959", GenerateDailySales.adjustForShiftHour("20240115235959", false));
        assertEquals("20240116060000", GenerateDailySales.adjustForShiftHour("20240116000000", true));
        com.selvorix.base.data.fpConfigData.setConfig("CLNT", "USE_INFORMEZHORA", "1800");
        assertEquals("20240115175959", GenerateDailySales.adjustForShiftHour("20240115235959", false));
        assertEquals("20240115180000", GenerateDailySales.adjustForShiftHour("20240116000000", true));
    }

    @Test
    public void aLinkedInstallArmsTheHubAlarmWhoseCollectionStopsAtTheLicenceCheck() throws Exception {
        linkedInstall();
        CloudServerStandIn.addHubOrder("{\"id\":\"O1\",\"status\":\"sent\",\"companyId\":\"" + cCloudCommon.getSelectedCompany()
                + "\",\"storeId\":\"" + cCloudCommon.getSelectedStore() + "\"}");
        assertNotNull(pendingJob(cHubAlarmReceiverApi23.class));
        assertEquals(cHubCommons.HUB_COLLECT_JOB_ID, pendingJob(cHubAlarmReceiverApi23.class).getId());
        runJob(cHubAlarmReceiverApi23.class);
        host.run(2000);
        assertNotNull(pendingJob(cHubAlarmReceiverApi23.class));   // re-armed for the next round
        // an unlicensed install: cHubAlarmReceiverApi23's licence check stops the collection before the hub is asked
        assertFalse(CloudServerStandIn.getRequests().contains("POST /api/hub/v1/order/list"));
    }

    /**
     * A signed-in install linked to a store: the sign-in through the sign-in page; the company, the store and the
     * terminal's link made by the program's own enrolment requests and the selection stored as the store page
     * stores it (the enrolment's pages stop at the company licence check here); then the device boots.
     */
    private void linkedInstall() throws Exception {
        signIn(EMAIL, "secreta1");
        fragment("pCompanyAndStorePageSelectCompanyActivity").getView().findViewById(R.id.button_create).performClick();
        host.run(1500);
        View company = fragment("pCompanyAndStorePageNewCompanyActivity").getView();
        ((EditText) company.findViewById(R.id.companyname)).setText("Cafeteria Ana");
        company.findViewById(R.id.create_company_button).performClick();
        host.run(1000);
        host.press(R.id.common_button_ok);
        until(CloudTest::messageShowing, 20);
        okAll();
        String companyId = CloudServerStandIn.getKept("companies").get(0).get("id").getAsString();
        cCloudCommon.setSelectedCompany(companyId);
        cCloudCommon.setSelectedCompanyName("Cafeteria Ana");

        cStoreCreate create = new cStoreCreate();
        cStoreCreate.cCompany owner = new cStoreCreate.cCompany();
        owner.key = companyId;
        owner.value = "OWN";
        create.companies = new cStoreCreate.cCompany[]{owner};
        create.sName = "Tienda Centro";
        create.code = "TC";
        send(new cRestfulCreateStore(create));
        String storeId = CloudServerStandIn.getKept("stores").get(0).get("id").getAsString();
        cTerminalStore link = new cTerminalStore();
        link.idStore = storeId;
        link.terminalId = "T1";
        link.cashRegister = com.selvorix.base.data.fpConfigData.getTerminal();
        send(new cRestfulCreateTerminalStore(link));
        assertEquals(storeId, CloudServerStandIn.getKept("terminals").get(0).get("idStore").getAsString());
        cCloudCommon.setSelectedStore(storeId);
        cCloudCommon.setSelectedStoreName("Tienda Centro");
        assertTrue(cCloudCommon.isConfigured());

        host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.app().getPackageName()));
        host.run(1000);
    }

    private static void send(cRestfulBase request) throws InterruptedException {
        final Object[] result = new Object[1];
        request.setReturnInMainThread(false);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object data) {
                result[0] = status;
            }

            @Override
            public void onStep(String step) {
            }
        });
        for (int i = 0; i < 2 && result[0] != cRestfulBase.RequestResultStatus.Successful; i++)
            request.run().join();                          // a first request may renew the session first
        assertEquals(cRestfulBase.RequestResultStatus.Successful, result[0]);
    }

    private JobInfo pendingJob(Class<?> service) {
        for (JobInfo job : host.app().getSystemService(JobScheduler.class).getAllPendingJobs())
            if (job.getService().getClassName().equals(service.getName())) return job;
        return null;
    }

    /** Android starts a pending job's service. */
    private void runJob(Class<? extends android.app.job.JobService> service) {
        assertNotNull("no pending job for " + service.getSimpleName(), pendingJob(service));
        Robolectric.buildService(service).create().get().onStartJob(null);
        host.run(1000);
    }

    /** From the main menu's drawer header (not yet signed in) through the cloud's welcome pages to the sign-in page. */
    private void toSignIn() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        host.launch();
        until(() -> dialogShowing() && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Aceptar"), 30);
        host.pressText("Aceptar");                         // what's new (a configured install asks no device settings)
        for (int i = 0; i < 120 && !(host.top() instanceof pUserLogin); i++) {
            okAll();                                       // the setup notices
            host.run(250);
        }
        host.logIn("ADMIN");
        assertEquals(pMainMenu.class, host.top().getClass());
        ((cGenericActivity) host.top()).navigationView.getHeaderView(0).findViewById(R.id.nameLoginTextView).performClick();
        host.run(1500);
        assertTrue(host.started.contains(pCloudMainActivity.class.getName()));
        while (host.top() instanceof com.selvorix.pos.cloud.pWelcomeActivity) {
            host.top().findViewById(R.id.buttonNext).performClick();
            host.run(800);
        }
    }

    private void signIn(String email, String password) throws Exception {
        toSignIn();
        Fragment login = fragment("pSingInPageLoginActivity");
        ((EditText) login.getView().findViewById(R.id.email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.password)).setText(password);
        login.getView().findViewById(R.id.email_sign_in_button).performClick();
        until(CloudTest::messageShowing, 20);              // signed in
        okAll();
        host.run(1500);
    }

    private static String pCompanyAndStore() {
        return "pCompanyAndStoreActivity";
    }

    /** The page the enrolment's pager shows (0 select company, 1 new company, 2 select store, 3 new store). */
    private int page() {
        return ((ViewPager) host.top().findViewById(R.id.pagerMultipage)).getCurrentItem();
    }

    /** The fragment of this class on the screen on top. */
    private Fragment fragment(String simpleName) {
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        throw new AssertionError("no " + simpleName + " on " + host.top());
    }

    private void until(java.util.function.BooleanSupplier condition, int seconds) {
        for (int i = 0; i < seconds * 4 && !condition.getAsBoolean(); i++)
            host.run(250);
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static boolean messageShowing() {
        return dialogShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null;
    }

    private void okAll() {
        while (messageShowing())
            host.press(R.id.common_button_ok);
    }

    private static boolean shown(View v, String text) {
        if (v instanceof Button && v.isShown() && text.contentEquals(((Button) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static double query(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : -1;
        cursor.close();
        return value;
    }

    /** An avatar that the cloud does not have is reported as failed, each time it is asked for. */
    @Test
    public void anAvatarThatCannotBeDownloadedIsReportedEachTime() throws Exception {
        String avatar = CloudServerStandIn.start() + "/avatars/none.png";
        host.setUpInstall();
        for (int i = 0; i < 2; i++) {
            boolean[] failed = {false};
            fpWebImage.performImageLoadingCached(avatar, 0, true, (success, url, image, drawable) -> failed[0] = !success);
            for (int t = 0; t < 40 && !failed[0]; t++)
                host.run(250);
            assertTrue("load " + i + " not reported", failed[0]);
        }
    }
}
