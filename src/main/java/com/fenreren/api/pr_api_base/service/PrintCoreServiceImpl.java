/*
 * Entry point that checks a request and its configuration, then forwards the work to the printer
 * worker according to the configured action. init must run before getInstance, and it also starts
 * PrintWorkerImpl, whose printer becomes ready later on a background thread. Results and errors of
 * the printing itself come back through the callback, while missing arguments, an unknown action
 * or a worker failure surface as IntegrationException.
 */
package com.fenreren.api.pr_api_base.service;

import android.content.Context;

import com.fenreren.api.pr_api_base.model.PrConfiguration;
import com.fenreren.api.pr_api_base.model.PrRequest;
import com.fenreren.api.pr_api_base.model.PrResponse;
import com.fenreren.api.pr_api_base.worker.PrintWorkerImpl;

import com.fenreren.api.integration.Callback;
import com.fenreren.api.integration.IntegrationException;

import com.fenreren.api.integration.ICoreService;

public class PrintCoreServiceImpl implements ICoreService<PrRequest, PrConfiguration, PrResponse> {

    private static PrintCoreServiceImpl instance;

    /**
     * Replaces any earlier instance and restarts the worker's printer setup as well.
     */
    public static void init(Context context) {
        instance = new PrintCoreServiceImpl();
        PrintWorkerImpl.init(context);
    }

    public static PrintCoreServiceImpl getInstance() throws IntegrationException {
        if (instance == null) {
            throw new IntegrationException("It is necessary to call the method 'init' before obtaining an instance.");
        }
        return instance;
    }

    @Override
    public void execute(PrRequest request, PrConfiguration configuration, final Callback<PrResponse> callback) throws IntegrationException {
        if (request == null || configuration == null || callback == null) {
            throw new IntegrationException("Invalid params.");
        }

        // A null action makes this switch throw NullPointerException, which is not wrapped in
        // IntegrationException.
        switch (configuration.getAction()) {
            case PRINT_TICKET:
                // Any exception here, including one thrown from inside the callback while the
                // worker calls it, is rethrown as IntegrationException with the message 'Invalid
                // action.'
                try {
                    PrintWorkerImpl.getInstance().printTicket(request.getTicket(), callback);
                } catch (Exception e) {
                    throw new IntegrationException("Invalid action.");
                }
                break;
            case GET_PRINTER_STATUS:
                try {
                    PrintWorkerImpl.getInstance().getPrinterStatus(callback);
                } catch (Exception e) {
                    throw new IntegrationException("Invalid action.");
                }
                break;
            default:
                throw new IntegrationException("Invalid action.");
        }
    }
}
