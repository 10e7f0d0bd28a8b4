/*
 * Posts or updates a receipt, given as ticket JSON, on the receipt server's /invoice service. With
 * postRequested it POSTs; otherwise it PUTs, and the constructor writes a known id into the JSON
 * first, or without an id sets mHasCustomRun, while customRun goes straight to the fiscal-code
 * lookup. When a request fails with HTTP 500 and error 107 with code 106, tryToResolve looks up
 * the cloud receipt by fiscal number, checks it against the local ticket, copies its fiscal
 * information into the local ticket and sends a PUT with the cloud id through a new instance. Each
 * outcome reaches this instance's request callback.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cTicketResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulSendReceiptV2 extends cRestfulBase {

    public String ticketJson;
    public String ticketId;
    public boolean postRequested;
    public String storeCode;
    /**
     * ticketId only matters when postRequested is false.
     */
    public cRestfulSendReceiptV2 (String storeCode, String ticketJson, boolean postRequested, String ticketId) {
        super();

        mSERVER = cCloudServices.getCloudReceiptServer();
        mSERVICE = "/invoice";

        this.storeCode = storeCode;

        setReturnInMainThread(false);

        this.ticketJson = ticketJson;
        this.ticketId = ticketId;
        if (postRequested) {
            mRequestKind = RequestKind.POST;
        } else {
            mRequestKind = RequestKind.PUT;
            // With an id, setId writes it into the ticket JSON; if the JSON cannot be read as a
            // ticket with a header, it is kept unchanged.
            if (ticketId!=null && !ticketId.isEmpty()) {
                this.ticketJson = setId(this.ticketJson,ticketId);
                mHasCustomRun=false;
            } else mHasCustomRun=true;
        }

        CONNECT_TIMEOUT = READ_TIMEOUT = 30 * 1000;

        if (psCommon.INSTANCE.isExtendedLog()) {
            getFiscalCode();
        }

    }

    @Override
    public void afterRun(cHttpResponse result) {
        try
        {
            // A null response reports Error with the localized CLOUD_REQUEST_NULL_RESPONSE text as
            // the result.
            if (result==null) {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
                }
                return;
            }
            // Invalid responses go to tryToResolve, which may retry through a lookup and a PUT
            // before any error is reported.
            if (!result.isValid()) {
                tryToResolve(result);
                return;
            } else {
                // The "data" object of the reply becomes a cTicketResponse, which is passed as the
                // Successful result for both POST and PUT.
                JSONObject jObject  = new JSONObject(result.getResponse());
                JSONObject dataObj = jObject.getJSONObject("data");
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                cTicketResponse response = gson.fromJson(dataObj.toString(), cTicketResponse.class);
                if (mRequestKind==RequestKind.POST) {
                    // Under extended logging these calls only parse the ticket again; their values
                    // are not used.
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getFiscalCode();
                        String id = response.id;
                    }
                } else {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getFiscalCode();
                        String id = response.id;
                    }
                }
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, response);
                }
                return;
            }
        }
        catch (Exception e)
        {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            if (mRequestCallback!=null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        }
    }

    @Override
    public void beforeRun() {
        // The token is taken again from cCloudCommon before each run and overrides any token set
        // earlier.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void customRun() {
        tryToGetCloudData(null);
    }

    /**
     * Copies only the fiscal information from the cloud ticket into the local one and rewrites
     * ticketJson; all other fields stay local, and nothing changes if either ticket is null.
     */
    public void conciliateData (Ticket cloudTicket) {
        Gson gson = GsonFactory.createGson();
        Ticket localTicket = gson.fromJson(ticketJson,Ticket.class);
        if (localTicket!=null && cloudTicket!=null) {
            localTicket.setFiscalInformation(cloudTicket.getFiscalInformation());
            ticketJson = gson.toJson(localTicket);
        }
    }

    /**
     * The fiscal number is "" when the ticket JSON has no header. The response argument is only
     * passed on to tryToUpdateCloudData, which does not read it.
     */
    public void tryToGetCloudData (final cHttpResponse response) {
        String fiscal_number = "";
        Gson gson = GsonFactory.createGson();
        Ticket ticket = gson.fromJson(ticketJson, Ticket.class);
        if (ticket != null && ticket.getHeader()!=null) {
            fiscal_number = ticket.getHeader().getFiscalCode();
        }

        final String fiscalNumber = fiscal_number;
        cRestfulBase rest = new cRestfulGetReceiptByFiscalNumber(storeCode, fiscalNumber);
        rest.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object sender, RequestResultStatus status, Object result) {
                if (status==RequestResultStatus.Successful) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Ticket cloudTicket = (Ticket) result;
                        if (cloudTicket.getHeader() != null) {
                            cloudTicket.getHeader().getFiscalCode();
                        }
                        getFiscalCode();
                        cloudTicket.getId();
                    }
                    Ticket cloudTicket = (Ticket) result;
                    // A match is merged and sent as a PUT with the cloud id; a mismatch, like a
                    // failed lookup below, reports Error with a message naming the fiscal number.
                    if (isTheCorrectInvoice(cloudTicket)) {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            getFiscalCode();
                        }
                        conciliateData(cloudTicket);
                        tryToUpdateCloudData(response,ticketJson,cloudTicket.getId());
                    } else {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            getFiscalCode();
                        }
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(cRestfulSendReceiptV2.this, RequestResultStatus.Error, "No receipt found for fiscal number: " + fiscalNumber);
                        }
                    }
                } else {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getFiscalCode();
                    }
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(cRestfulSendReceiptV2.this, RequestResultStatus.Error, "No receipt found for fiscal number: " + fiscalNumber);
                    }
                }
            }
        });
        rest.run();
    }

    /**
     * True only when both tickets and both headers exist and fiscal code, terminal and ticket
     * number are each equal by pBasics.isEquals; a missing ticket or header gives false.
     */
    public boolean isTheCorrectInvoice (Ticket ticket) {

        Gson gson = GsonFactory.createGson();
        Ticket localTicket = gson.fromJson(ticketJson,Ticket.class);
        if (localTicket!=null && ticket!=null && localTicket.getHeader()!=null && ticket.getHeader()!=null) {
            if (!pBasics.isEquals(localTicket.getHeader().getFiscalCode(),ticket.getHeader().getFiscalCode())) return false;
            if (!pBasics.isEquals(localTicket.getHeader().getTerminal(),ticket.getHeader().getTerminal())) return false;
            if (!pBasics.isEquals(localTicket.getHeader().getTicketNumber(),ticket.getHeader().getTicketNumber())) return false;
            return true;
        } else return false;
    }

    public void tryToUpdateCloudData (final cHttpResponse result, String tJson, String idTicket) {
        // A PUT with a non-empty id sets the id in the JSON, so this instance does not start
        // another lookup; with a null or empty id its own customRun would look up again.
        cRestfulBase rest = new cRestfulSendReceiptV2(storeCode, tJson, false, idTicket);
        rest.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object sender, RequestResultStatus status, Object result) {
                if (status==RequestResultStatus.Successful) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getFiscalCode();
                    }
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(cRestfulSendReceiptV2.this, status, result);
                    }
                } else {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getFiscalCode();
                    }
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(cRestfulSendReceiptV2.this, status, result);
                    }
                }
            }
        });
        rest.run();
    }

    public void tryToResolve (cHttpResponse result) {
        // Only HTTP 500 replies are inspected; every other code goes straight to
        // generateErrorPassThrough.
        if (result.getCode()==HttpURLConnection.HTTP_INTERNAL_ERROR) {
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                JSONObject jObject = new JSONObject(result.getResponse());
                // optJSONObject gives null when "data" is missing, which leads to the generic
                // pass-through below.
                JSONObject dataObj = jObject.optJSONObject("data");
                if (dataObj != null) {
                    cRestError rError = gson.fromJson(dataObj.toString(), cRestError.class);
                    // Only this exact pair starts the lookup; error 107 with code 105, for
                    // example, is passed through as an error.
                    if (rError.error == 107 && rError.code == 106) {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            getFiscalCode();
                        }
                        tryToGetCloudData(result);
                        return;
                    }
                }
                generateErrorPassThrough(result);
            } catch (Exception e) {
                try
                {
                    generateErrorPassThrough(result);
                }
                catch (Exception error0) {
                    generateErrorPassThrough(result);
                }
            }
        } else {
            generateErrorPassThrough(result);
        }
    }

    @Override
    public JSONObject setParams() {
        try {
            if (psCommon.INSTANCE.isExtendedLog()) {
                JSONObject jo = new JSONObject(ticketJson);
                jo.toString();
            }
            if (fpConfigData.getLogLevel()>=10) {
                JSONObject jo = new JSONObject(ticketJson);
                pMessage.AddErrorLog("V*F", jo.toString(),null,false);
            }
            return new JSONObject(ticketJson);
        }catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the input string unchanged when it cannot be read as a ticket with a header.
     */
    public String setId (String tJson, String s) {
        Gson gson = GsonFactory.createGson();
        Ticket ticket = gson.fromJson(tJson, Ticket.class);
        if (ticket != null && ticket.getHeader()!=null) {
            ticket.setId(s);
            tJson = gson.toJson(ticket);
        }
        return tJson;
    }

    /**
     * Returns "" when the ticket JSON has no readable header.
     */
    public String getFiscalCode () {
        Gson gson = GsonFactory.createGson();
        Ticket ticket = gson.fromJson(ticketJson, Ticket.class);
        if (ticket != null && ticket.getHeader()!=null) {
            return ticket.getHeader().getFiscalCode();
        }
        return "";
    }
}
