/*
 * Resolves the base URL of each cloud service the application calls. Each getter first checks for
 * a non-empty selvorix.cloud.server system property and, when it is set, joins it with the path of
 * that service's production URL through configuredServer. Otherwise, every getter except
 * getCloudFactoryPAYServerProd lets psCommon.currentPragma.apiKind pick the test or dev constant.
 * Any other kind uses the fpConfigData override when it passes pBasics.isNotNullAndEmpty, and the
 * production constant otherwise. Nothing is cached, so a change to the property, the API kind or
 * the stored configuration takes effect on the next call.
 */
package com.selvorix.cloud.commons;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;

import java.net.URI;

public class cCloudServices {

    /**
     * The URL fields are public, static and not final, so any code can reassign them, and the
     * getters read them on each call. All test URLs share one host and differ only by path.
     */
    public static String testHubUrl                  = "https://apitest.vendor.example/api/hub/v1";
    public static String testKdsUrl                  = "https://apitest.vendor.example/api/kds/v1";
    /**
     * Each dev URL uses the same /api/v1 path on one host with its own port, so in dev mode the
     * port alone selects the service.
     */
    public static String devLoginUrl                 = "https://apidev.vendor.example:5101/api/v1";
    public static String devEnrollmentUrl            = "https://apidev.vendor.example:5103/api/v1";
    public static String devNotificationsUrl         = "https://apidev.vendor.example:5105/api/v1";
    public static String devSystemUrl                = "https://apidev.vendor.example:5106/api/v1";
    public static String devReportingUrl             = "https://apidev.vendor.example:5107/api/v1";
    public static String devAccessoriesUrl           = "https://apidev.vendor.example:5110/api/v1";
    public static String devLicensesUrl              = "https://apidev.vendor.example:5301/api/v1";
    public static String devStorageUrl               = "https://apidev.vendor.example:5111/api/v1";
    public static String devSetupUrl                 = "https://apidev.vendor.example:5104/api/v1";
    public static String devReceiptsUrl              = "https://apidev.vendor.example:5108/api/v1";
    public static String devFiscalizationUrl         = "https://apidev.vendor.example:5109/api/v1";
    public static String devPaymentsUrl              = "https://apidev.vendor.example:5112/api/v1";
    public static String devHubUrl                   = "https://apidev.vendor.example:5113/api/v1";
    public static String devKdsUrl                   = "https://apidev.vendor.example:5114/api/v1";
    /**
     * Production URLs also supply the path that configuredServer appends; for example, loginUrl
     * contributes /api/login/v1.
     */
    public static String loginUrl                    = "https://api.vendor.example/api/login/v1";
    public static String enrollmentUrl               = "https://api.vendor.example/api/enrollment/v1";
    public static String notificationsUrl            = "https://api.vendor.example/api/notifications/v1";
    public static String systemUrl                   = "https://api.vendor.example/api/system/v1";
    public static String reportingUrl                = "https://api.vendor.example/api/reporting/v1";
    public static String accessoriesUrl              = "https://api.vendor.example/api/accessories/v1";
    public static String licensesUrl                 = "https://api.vendor.example/api/licenses/v1";
    public static String storageUrl                  = "https://api.vendor.example/api/storage/v1";
    public static String setupUrl                    = "https://api.vendor.example/api/setup/v1";
    public static String documentsUrl                = "https://api.vendor.example/api/documents/v1";
    public static String fiscalizationUrl            = "https://api.vendor.example/api/fiscal/v1";
    public static String paymentsUrl                 = "https://api.vendor.example/api/payments/v1";
    public static String hubUrl                      = "https://api.vendor.example/api/hub/v1";
    public static String kdsUrl                      = "https://api.vendor.example/api/kds/v1";
    public static String testLoginUrl                = "https://apitest.vendor.example/api/login/v1";
    public static String testEnrollmentUrl           = "https://apitest.vendor.example/api/enrollment/v1";
    public static String testNotificationsUrl        = "https://apitest.vendor.example/api/notifications/v1";
    public static String testSystemUrl               = "https://apitest.vendor.example/api/system/v1";
    public static String testReportingUrl            = "https://apitest.vendor.example/api/reporting/v1";
    public static String testAccessoriesUrl          = "https://apitest.vendor.example/api/accessories/v1";
    public static String testLicensesUrl             = "https://apitest.vendor.example/api/licenses/v1";
    public static String testStorageUrl              = "https://apitest.vendor.example/api/storage/v1";
    public static String testSetupUrl                = "https://apitest.vendor.example/api/setup/v1";
    public static String testDocumentsUrl            = "https://apitest.vendor.example/api/documents/v1";
    public static String testFiscalizationUrl        = "https://apitest.vendor.example/api/fiscal/v1";
    public static String testPaymentsUrl             = "https://apitest.vendor.example/api/payments/v1";

    /**
     * The setting selvorix.cloud.server (a system property) points every cloud service at another
     * server, e.g. the one on this machine: each service answers under it at the path of its
     * production URL. Null when the setting is not given.
     */
    private static String configuredServer(String productionUrl) {
        // The property is read on every call rather than once, so setting it at runtime redirects
        // later lookups, and an empty value counts as absent.
        String configured = System.getProperty("selvorix.cloud.server");
        if (configured == null || configured.isEmpty()) return null;
        // Only the path of the production URL is kept and appended to the property as given. With
        // the property set to S, a lookup for loginUrl yields S + "/api/login/v1", and no slash is
        // added or removed at the join.
        return configured + URI.create(productionUrl).getPath();
    }

    public static String getCloudAccesoriesServer() {
        // Passing accessoriesUrl ties the redirected path to the production path, not to the test
        // or dev URL.
        String configured = configuredServer(accessoriesUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testAccessoriesUrl;
            case dev -> devAccessoriesUrl;
            // The fpConfigData override is consulted only in this branch, so test and dev never
            // see it. Its getter is called twice, once to check the value and once to return it.
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerAccesories())) ? fpConfigData.getCloudServerAccesories() : accessoriesUrl;
        };
    }

    public static String getCloudEnrollmentServer() {
        String configured = configuredServer(enrollmentUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testEnrollmentUrl;
            case dev -> devEnrollmentUrl;
            // As in the other getters, a configured enrollment server replaces the production URL
            // only when apiKind is neither test nor dev.
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerEnrollment())) ? fpConfigData.getCloudServerEnrollment() : enrollmentUrl;
        };
    }

    public static String getCloudFactoryHUBServer() {
        // When the system property is set, the factory hub lookup redirects using the path of
        // hubUrl, /api/hub/v1.
        String configured = configuredServer(hubUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testHubUrl;
            case dev -> devHubUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerFactoryHUB())) ? fpConfigData.getCloudServerFactoryHUB() : hubUrl;
        };
    }

    public static String getCloudFactoryKDSServer() {
        // The KDS getter redirects under /api/kds/v1 and otherwise follows the same sequence:
        // test, dev, override, then production.
        String configured = configuredServer(kdsUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testKdsUrl;
            case dev -> devKdsUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerFactoryKDS())) ? fpConfigData.getCloudServerFactoryKDS() : kdsUrl;
        };
    }

    public static String getCloudFactoryPAYServer() {
        // Test and dev return the payments constants for their kind, a step that
        // getCloudFactoryPAYServerProd below skips.
        String configured = configuredServer(paymentsUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testPaymentsUrl;
            case dev -> devPaymentsUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerFactoryPAY())) ? fpConfigData.getCloudServerFactoryPAY() : paymentsUrl;
        };
    }

    // Always resolves the production payments server, whatever the current API kind
    public static String getCloudFactoryPAYServerProd() {
        String configured = configuredServer(paymentsUrl);
        // The system property still takes precedence here, so a redirected server also receives
        // the production payment lookups.
        if (configured != null) return configured;
        // The switch has only a default branch, so apiKind does not change the result, which
        // matches the non-test, non-dev branch of getCloudFactoryPAYServer.
        return switch (psCommon.currentPragma.apiKind) {
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerFactoryPAY())) ? fpConfigData.getCloudServerFactoryPAY() : paymentsUrl;
        };
    }

    public static String getCloudFiscalizationServer() {
        // A redirect appends the fiscal path /api/fiscal/v1, since fiscalizationUrl supplies it.
        String configured = configuredServer(fiscalizationUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testFiscalizationUrl;
            case dev -> devFiscalizationUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerFiscalization())) ? fpConfigData.getCloudServerFiscalization() : fiscalizationUrl;
        };
    }

    public static String getCloudLicenseServer() {
        // License URLs resolve the same way, but in dev they sit on a port outside the 51xx range
        // that the other dev services use.
        String configured = configuredServer(licensesUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testLicensesUrl;
            case dev -> devLicensesUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerLicenses())) ? fpConfigData.getCloudServerLicenses() : licensesUrl;
        };
    }

    public static String getCloudLoginServer() {
        // Login checks the same system property first, so when it is set, login goes to the same
        // redirected server as every other service.
        String configured = configuredServer(loginUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testLoginUrl;
            case dev -> devLoginUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerLogin())) ? fpConfigData.getCloudServerLogin() : loginUrl;
        };
    }

    public static String getCloudNotificationsServer() {
        // Notifications resolve through the same steps, reading their override from
        // getCloudServerNotifications.
        String configured = configuredServer(notificationsUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testNotificationsUrl;
            case dev -> devNotificationsUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerNotifications())) ? fpConfigData.getCloudServerNotifications() : notificationsUrl;
        };
    }

    public static String getCloudReceiptServer() {
        // There is no production or test receipts constant, so the redirect, test and default
        // paths all use the documents URLs, and only dev uses devReceiptsUrl.
        String configured = configuredServer(documentsUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testDocumentsUrl;
            case dev -> devReceiptsUrl;
            // The override comes from getCloudServerReceipts, even though the fallback is
            // documentsUrl.
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerReceipts())) ? fpConfigData.getCloudServerReceipts() : documentsUrl;
        };
    }

    public static String getCloudReportingServer() {
        // Reporting follows the shared order with its own override and constants.
        String configured = configuredServer(reportingUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testReportingUrl;
            case dev -> devReportingUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerReporting())) ? fpConfigData.getCloudServerReporting() : reportingUrl;
        };
    }

    public static String getCloudSetupServer() {
        // Setup resolves through the same sequence, taking its redirect path from setupUrl.
        String configured = configuredServer(setupUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testSetupUrl;
            case dev -> devSetupUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerSetup())) ? fpConfigData.getCloudServerSetup() : setupUrl;
        };
    }

    public static String getCloudStorageServer() {
        // Storage URLs resolve the same way, with getCloudServerStorage as an override that is
        // read only outside test and dev.
        String configured = configuredServer(storageUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testStorageUrl;
            case dev -> devStorageUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerStorage())) ? fpConfigData.getCloudServerStorage() : storageUrl;
        };
    }

    public static String getCloudSystemServer() {
        // System lookups follow the same order, so adding a service means one constant per kind
        // plus a getter that repeats this pattern.
        String configured = configuredServer(systemUrl);
        if (configured != null) return configured;
        return switch (psCommon.currentPragma.apiKind) {
            case test -> testSystemUrl;
            case dev -> devSystemUrl;
            default -> (pBasics.isNotNullAndEmpty(fpConfigData.getCloudServerSystem())) ? fpConfigData.getCloudServerSystem() : systemUrl;
        };
    }
}
