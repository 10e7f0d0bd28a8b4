/*
 * Downloads every customer into the local tm_Clientes table page by page, and applies single
 * customer changes from server trackers. processData first asks the server for the customer count.
 * fetchPage then requests page 0 with a CustomersPageCallback, which chains further pages through
 * NextPageThread and saves each page through saveRows inside one transaction. The static
 * pageSemaphore is held from the moment a page arrives until its PageCompletedCallback runs, so
 * page saves happen one after another while the next page downloads in parallel. processTracker
 * mirrors the currency version: an insert or edit fetches the customer again and replaces its row,
 * and a delete removes it.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCustomer;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCustomers;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCustomersCount;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartments;
import com.selvorix.pos.commons.syncro.structs.Customer;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

import java.util.concurrent.Semaphore;

public class DownloadCustomers extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_CUSTOMERS";
    // Serializes the saving of downloaded customer pages
    public static Semaphore pageSemaphore = new Semaphore(1);
    public IProcessDataCallback processCallback;

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);

        genericData.setConnectionId("main");
        // Read-write connection on main; saveRows writes every downloaded page through it.
        genericData.setQuery("SELECT * FROM tm_Clientes order by Codigo");

        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Bound-parameter delete by Codigo, the key used when tracker changes replace a row.
     */
    public static void deleteRow(fpGenericDataSource ds, String code) {
        ds.delete("tm_Clientes", "Codigo=?", new String[]{code});
    }

    /**
     * Maps each Customer field onto its tm_Clientes column for both insert and modify.
     */
    public static ContentValues toContentValues(Customer customer) {
        ContentValues values = new ContentValues();

        values.put(
                "Codigo",
                customer.code
        );
        values.put(
                "CustomerId",
                customer.id
        );
        values.put(
                "Nombre",
                customer.cName
        );
        values.put(
                "Estado",
                customer.status
        );
        values.put(
                "Direccion",
                customer.address
        );
        values.put(
                "Poblacion",
                customer.city
        );
        values.put(
                "CPostal",
                customer.zip
        );
        values.put(
                "Provincia",
                customer.state
        );
        values.put(
                "NIF",
                customer.cardID
        );
        values.put(
                "NIF2",
                customer.cardID2
        );
        values.put(
                "Email",
                customer.email
        );
        values.put(
                "Telefono",
                customer.phone
        );
        values.put(
                "Country",
                customer.country
        );
        values.put(
                "DocumentKind",
                customer.documentKind
        );
        values.put(
                "Tarifa",
                customer.idRate
        );
        values.put(
                "Descuento",
                customer.discount
        );
        values.put(
                "CodigoTarjeta",
                customer.cardCode
        );
        values.put(
                "Observaciones",
                customer.detail
        );
        values.put(
                "PrintTicket",
                customer.printTicket
        );
        values.put(
                "SendEmail",
                customer.sendMail
        );
        values.put(
                "TipoImpuesto",
                customer.taxKind
        );
        // Recargo is written as the constant "N" for every customer, whatever the server sent.
        values.put(
                "Recargo",
                "N"
        );

        return values;
    }

    public static void addRow(fpGenericDataSource ds, Customer customer) {
        ds.insert(
                "tm_Clientes",
                toContentValues(customer)
        );
    }

    public static void modifyRow(fpGenericDataSource ds, Customer customer, String code) {
        ds.modify(
                "tm_Clientes",
                toContentValues(customer),
                "Codigo=?",
                new String[]{code}
        );
    }

    /**
     * Static form of fetchPage; NextPageThread calls it to request the following page with only
     * the instance in hand.
     */
    public static void fetchPageOf(DownloadCustomers downloadCustomers, int totalCount, int pageNumber, IProcessDataCallback completion) {
        downloadCustomers.fetchPage(totalCount, pageNumber, completion);
    }

    public static void saveRowsOf(DownloadCustomers downloadCustomers, Customer[] customers, int totalCount, int pageNumber, IProcessDataCallback completion) {
        downloadCustomers.saveRows(customers, totalCount, pageNumber, completion);
    }

    /**
     * Returns the single-permit semaphore shared by all instances, so only one customer page can
     * be between arrival and the end of its save at any time.
     */
    public static Semaphore getPageSemaphore() {
        return pageSemaphore;
    }

    @Override
    public void meetRequirements(IProcessDataCallback completion) {
        if (completion != null) {
            completion.completed(true);
        }
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Clientes");
    }

    @Override
    public void processData(final IProcessDataCallback completion) {
        RestfulServerGetCustomersCount request = new RestfulServerGetCustomersCount();
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if (data != null) {
                        // The count comes back as text in SimpleResult.resultText and becomes the
                        // totalCount that decides how many pages follow.
                        fetchPageOf(DownloadCustomers.this, Integer.parseInt(
                                        ((SimpleResult) data).resultText),
                                0,
                                new IProcessDataCallback() {
                                    @Override
                                    public void completed(boolean result) {
                                        if (completion != null) {
                                            completion.completed(result);
                                        }
                                    }
                                }
                        );
                    } else {
                        // A missing count payload is treated as success with nothing downloaded.
                        if (completion != null) {
                            completion.completed(true);
                        }
                    }
                } else {
                    if (completion != null) {
                        completion.completed(false);
                    }
                }
            }
        });
        request.run();
    }

    /**
     * Starts one page request; the CustomersPageCallback carries totalCount and pageNumber so the
     * response can decide whether another page follows. With a PAGE_SIZE of 50 and 120 customers,
     * pages 0 and 1 each start the next page because 120 exceeds 50 and 100. Page 2 does not,
     * since 120 is under 150, so page 2 is the one that reports completion.
     */
    public final void fetchPage(final int totalCount, final int pageNumber, final IProcessDataCallback completion) {
        RestfulServerGetCustomers request = new RestfulServerGetCustomers(pageNumber);
        request.setRequestCallback(new CustomersPageCallback(this, totalCount, pageNumber, completion));
        request.run();
    }

    /**
     * Writes one page of customers in a single transaction. The loop runs one step past the last
     * index, and that extra step commits and reports success to completion; on the page chain,
     * completion is a PageCompletedCallback that releases the semaphore.
     */
    public final void saveRows(Customer[] customers, int totalCount, int pageNumber, IProcessDataCallback completion) {
        for (int n = 0; n <= customers.length; n++) {
            if (n != customers.length) {
                if (n == 0) {
                    // The transaction opens with the first row, so all of the page's rows commit
                    // together.
                    genericData.beginTransaction();
                }

                StringBuilder builder = new StringBuilder();
                psCommon common = psCommon.INSTANCE;
                // The progress caption is the translated caption followed by "(k of totalCount)",
                // where k is a PAGE_SIZE constant times pageNumber plus n+1. For example, the
                // fifth row of page 2 shows 2·PAGE_SIZE+5.
                TranslatedMessageAppender.appendTranslated(common, dialogSubCaption, builder, " (");
                ProgressDialogCustomized.setSubCaption(
                        builder.append(
                                RestfulServerGetDepartments.PAGE_SIZE * pageNumber + (n + 1)
                        ).append(
                                " "
                        ).append(
                                common.getMasterLanguageString("of")
                        ).append(
                                " "
                        ).append(
                                totalCount
                        ).append(
                                ")"
                        ).toString()
                );

                addRow(genericData, customers[n]);
            } else {
                // Reached only when n equals the array length, after every row has been added.
                genericData.commitTransaction();

                if (completion != null) {
                    completion.completed(true);
                }

                break;
            }
        }
    }

    public static void processTracker(final Tracker tracker, final IProcessDataCallback completion) {
        // A null tracker means there is nothing to apply and counts as success.
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // Insert and Edit both fetch the customer again from the server by its tracker
                    // code.
                    RestfulServerGetCustomer request = new RestfulServerGetCustomer(tracker.getCode());
                    request.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        // Deleting and then adding replaces the row, so repeated
                                        // inserts for one code do not duplicate it. A temporary
                                        // connection is used because this static path has no
                                        // instance connection.
                                        fpGenericDataSource ds = createTemporalDataConnection();
                                        deleteRow(ds, tracker.getCode());
                                        addRow(ds, (Customer) data);
                                        destroyTemporalDataConnection(ds);
                                        break;
                                }

                                if (completion != null) {
                                    completion.completed(true);
                                }
                            } else {
                                if (completion != null) {
                                    completion.completed(false);
                                }
                            }
                        }
                    });
                    request.run();
                    break;
                case Delete:
                    // Local delete only, reported synchronously with no server round trip.
                    fpGenericDataSource ds = createTemporalDataConnection();
                    deleteRow(ds, tracker.getCode());
                    destroyTemporalDataConnection(ds);

                    if (completion != null) {
                        completion.completed(true);
                    }
                    break;
            }
        } else {
            if (completion != null) {
                completion.completed(true);
            }
        }
    }
}
