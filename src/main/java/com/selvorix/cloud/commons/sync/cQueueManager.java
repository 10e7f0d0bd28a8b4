/*
 * Drives a persisted upload queue. A single low-priority worker thread polls cQueuePersistence for
 * the next pending element, maps it by kind to one of two in-memory channels, and starts an
 * InnerJob thread that sends the element's JSON payload through the matching REST class. The loop
 * sets a channel Busy before dispatch, and each job's completion path sets it back to Waiting, so
 * the loop starts only one job per channel at a time. Elements on the sequential channel also wait
 * until no older pending element of a sequential kind remains. Result handlers turn success, retry
 * counts and error payloads into element status and into local ticket cloud and fiscal state.
 */
package com.selvorix.cloud.commons.sync;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.process.SendDeliveryNoteToCloud;
import com.selvorix.cloud.commons.process.SendReceiptPDFToCloud;
import com.selvorix.cloud.commons.process.SendReceiptToCloud;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetReceiptFiscalInformationV2;
import com.selvorix.cloud.commons.restful.cRestfulSendCardPayment;
import com.selvorix.cloud.commons.restful.cRestfulSendCurrencies;
import com.selvorix.cloud.commons.restful.cRestfulSendDailyCash;
import com.selvorix.cloud.commons.restful.cRestfulSendDailySale;
import com.selvorix.cloud.commons.restful.cRestfulSendDeliveryNote;
import com.selvorix.cloud.commons.restful.cRestfulSendReceiptV2;
import com.selvorix.cloud.commons.restful.cRestfulSendScoreboard;
import com.selvorix.cloud.commons.restful.cRestfulSendTicketPDFV2;
import com.selvorix.cloud.commons.restful.cRestfulSendXReport;
import com.selvorix.cloud.commons.restful.cRestfulSendZReport;
import com.selvorix.cloud.commons.restful.hub.cRestfulSetOrderStatus;
import com.selvorix.cloud.commons.structs.cFiscalResponse;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cTicketPDF;
import com.selvorix.cloud.commons.structs.cTicketResponse;
import com.selvorix.cloud.commons.structs.cWinWout;
import com.selvorix.cloud.commons.structs.cZDataWithNotification;
import com.selvorix.cloud.commons.structs.hub.cOrderChangeStatusJob;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.cloud.commons.structs.special.cDailySale;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.selvorix.pos.commons.persistence.deliveryNote.DeliveryNote;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.selvorix.pos.commons.persistence.ticket.TicketInfoExtra;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so there is one queue and one channel list per process. The channel list
 * starts empty, so InitializeChannels has to run before the worker can match any element to a
 * channel.
 */
public class cQueueManager {
    /**
     * Pause in milliseconds after the loop finds no element ready while persistence still reports
     * pending ones. These fields are public and not final, and the loop reads them on each pass,
     * so a new value takes effect at the next sleep.
     */
    public static int DELAY_BETWEEN_FETCHING_LONG = 10000;
    /**
     * Pause in milliseconds after every element the loop fetches, whether that element was
     * dispatched, deferred or skipped. With the default of 2000, the loop handles at most one
     * element about every two seconds.
     */
    public static int DELAY_BETWEEN_FETCHING_SHORT = 2000;
    /**
     * Retry ceilings that the result handlers compare with cQueueElement.mNumRetries. A count
     * below the ceiling marks the element Retrying; a count at or above it marks Error. With this
     * value of 15, a count of 14 retries and a count of 15 fails. Currency, scoreboard and X
     * report uploads use this ceiling.
     */
    public static int MAX_RETRIES_TIER_0 = 15;
    /**
     * Ceiling used only by Z report uploads, so a Z report that keeps failing is marked Error once
     * its count reaches 150.
     */
    public static int MAX_RETRIES_TIER_1 = 150;
    /**
     * Ceiling used by external order status, daily sale, daily cash, delivery note and receipt
     * uploads, by fiscal queries with errors other than 100/113, and by failed PDF uploads in
     * finishWithFile.
     */
    public static int MAX_RETRIES_TIER_2 = 2500;
    /**
     * Ceiling used only by card payment uploads, the highest of the four, so card payments are
     * retried the longest before being marked Error.
     */
    public static int MAX_RETRIES_TIER_3 = 5000;
    /**
     * Channel registry, empty until InitializeChannels fills it. While it is empty, every lookup
     * returns null and the loop skips elements with a log line. List iteration and status writes
     * in this class run under SYNC_CHANNEL_ACCESS_OBJECT.
     */
    public static ArrayList<cChannel> channels = new ArrayList<cChannel>();

    /**
     * Lock shared by InitializeChannels and the channel lookup and status methods, so the list is
     * not iterated while another thread is filling it or changing a status.
     */
    protected final static Object SYNC_CHANNEL_ACCESS_OBJECT = new Object();

    /**
     * Worker thread running cloudQueueIterator. The loop ends by itself when nothing is pending,
     * so initializeCloudQueue replaces this thread with a new one once it has ended.
     */
    public static Thread queueThread = null;

    /**
     * A Common channel dispatches any element as soon as the channel is free. A Sequential channel
     * also requires that no older pending element of a kind routed to the same channel exists.
     */
    public enum ChannelKind {
        Common,
        Sequential,;

        public static ChannelKind[] getAll() {
            return new ChannelKind[] {
                Common,
                Sequential,
            };
        }

    }

    /**
     * Lifecycle of a queue element. enqueueElement writes Pending, the loop writes Running before
     * it starts a job, and the job handlers write Finished, Retrying or Error. The loop dispatches
     * only Pending and Retrying elements.
     */
    public enum ItemStatus {
        Pending,
        Running,
        Finished,
        Retrying,
        Error,
        Unknown,;

        public static ItemStatus[] getAll() {
            return new ItemStatus[] {
                Pending,
                Running,
                Finished,
                Retrying,
                Error,
                Unknown,
            };
        }

    }

    /**
     * Kind of payload an element carries. It selects the channel through
     * getChannelIdForElementKind and the processor through the switch in InnerJob.run.
     */
    public enum ItemKind {
        zReport,
        xReport,
        Scoreboard,
        Currencies,
        ReceiptV2,
        ReceiptPDF,
        FiscalReceipt,
        DailyCash,
        DeliveryNote,
        ClockInOut,
        ExternalOrderStatus,
        DailySale,
        CardPayment,
        Unknown,;

        public static ItemKind[] getAll() {
            return new ItemKind[] {
                zReport,
                xReport,
                Scoreboard,
                Currencies,
                ReceiptV2,
                ReceiptPDF,
                FiscalReceipt,
                DailyCash,
                DeliveryNote,
                ClockInOut,
                ExternalOrderStatus,
                DailySale,
                CardPayment,
                Unknown,
            };
        }

    }

    /**
     * Waiting lets the loop start a job on the channel. The loop sets Busy before dispatch, and
     * the job's completion or exception path clears it.
     */
    public enum ChannelStatus {
        Waiting,
        Busy,;

        public static ChannelStatus[] getAll() {
            return new ChannelStatus[] {
                Waiting,
                Busy,
            };
        }

    }

    /**
     * Idempotent: the channels are created only when the list is empty, so repeated calls keep the
     * existing channels and their current statuses.
     */
    public static void InitializeChannels() {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            if (channels == null)
                channels = new ArrayList<cChannel>();

            if (channels.isEmpty()) {
                // These ids must match the strings returned by getChannelIdForElementKind, because
                // every lookup compares ids.
                channels.add(new cChannel("factorycloud_common", ChannelKind.Common));
                channels.add(new cChannel("factorycloud_sequential", ChannelKind.Sequential));
            }
        }
    }

    /**
     * Polling loop of the worker thread. Dispatch is asynchronous: startJob returns at once and
     * the loop moves on while the job runs. Only the Busy channel status stops a second job from
     * starting on the same channel.
     */
    public static class cloudQueueIterator implements Runnable {

        public void run() {
            try {
                boolean finished = false;
                // Thread.interrupted() clears the interrupt flag as it reads it. An interrupt
                // during a sleep surfaces as InterruptedException, which also ends the loop
                // through the empty catch at the end.
                while (!Thread.interrupted() && !finished) {
                    cQueueElement queueElement = nextPendingElement();
                    if (queueElement != null) {
                        // Elements in any other status are skipped here, but the loop still spends
                        // the short sleep below on them.
                        if (queueElement.mItemStatus == ItemStatus.Pending
                                || queueElement.mItemStatus == ItemStatus.Retrying) {
                            logMessage("Next Element Readed");
                            final cChannel channel = getChannelForElementKind(
                                    queueElement.mItemKind);
                            if (channel != null) {
                                logMessage("Channel is not NULL");
                                if (channel.mChannelStatus == ChannelStatus.Waiting) {
                                    logMessage("Channel is FREE");
                                    // The channel is marked Busy before the ordering check and set
                                    // back to Waiting below if the element has to wait.
                                    setChannelStatus(channel.mChannelId, ChannelStatus.Busy);
                                    // For a sequential channel this check may also rewrite the
                                    // element to Retrying with a waiting message, so a later pass
                                    // picks the element up again.
                                    if (checkPreviousElementsPending(channel, queueElement)) {
                                        setElementStatus(queueElement, ItemStatus.Running, "", null);
                                        // This callback is empty; the job's own listeners reset
                                        // the channel and the element status.
                                        startJob(queueElement, new ElementCallback() {
                                            @Override
                                            public void onCompleted() {
                                            }
                                        });
                                    } else {
                                        setChannelStatus(channel.mChannelId, ChannelStatus.Waiting);
                                        logMessage("Channel is BUSY");
                                    }
                                } else
                                    logMessage("Channel is BUSY");
                            } else
                                logMessage("Channel is NULL");
                        }
                        // Example with the defaults: elements are dispatched at least about two
                        // seconds apart, even when both channels are free.
                        Thread.sleep((DELAY_BETWEEN_FETCHING_SHORT));
                    } else {
                        logMessage("No new elements");
                        // When persistence returns no next element but still reports pending ones,
                        // the loop polls again after the long delay. With nothing pending the
                        // thread ends, and initializeCloudQueue must be called again after new
                        // elements are added.
                        if (hasPendingElements())
                            Thread.sleep((DELAY_BETWEEN_FETCHING_LONG));
                        else
                            finished = true;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Does nothing while the current worker is still alive, so calling this during a running loop
     * does not start a second loop.
     */
    public static void initializeCloudQueue() {
        if ((queueThread != null)) {
            if (queueThread.isAlive())
                return;
            else
                queueThread.interrupt();
        }

        // Minimum priority makes the thread scheduler favour other threads over polling and
        // dispatch.
        queueThread = new Thread(new cloudQueueIterator());
        queueThread.setPriority(Thread.MIN_PRIORITY);

        queueThread.start();
    }

    /**
     * Returns the first channel whose id matches, or null when none does, including before
     * InitializeChannels has run.
     */
    public static cChannel getChannelById(String id) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel channel : channels)
                if (pBasics.isEquals(channel.mChannelId, id))
                    return channel;
        }
        return null;
    }

    /**
     * Ten kinds go to the common channel. ReceiptV2, FiscalReceipt, DeliveryNote and Unknown, and
     * any kind without a case here, fall through to the sequential channel through default.
     */
    public static String getChannelIdForElementKind(ItemKind kind) {
        switch (kind) {
            case zReport:
            case xReport:
            case Scoreboard:
            case Currencies:
            case ReceiptPDF:
            case DailyCash:
            case ClockInOut:
            case ExternalOrderStatus:
            case DailySale:
            case CardPayment:return "factorycloud_common";
            default:return "factorycloud_sequential";
        }
    }

    /**
     * Returns null when the channel for that kind has not been created yet.
     */
    public static cChannel getChannelForElementKind(ItemKind kind) {
        return getChannelById(getChannelIdForElementKind(kind));
    }

    public static ChannelStatus getChannelStatusById(String id) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel channel : channels) {
                if (pBasics.isEquals(channel.mChannelId, id))
                    return channel.mChannelStatus;
            }
        }
        // An unknown id reports Busy, so a caller treats a missing channel as unavailable rather
        // than free.
        return ChannelStatus.Busy;
    }

    /**
     * Sets every channel with a matching id. An unknown id changes nothing.
     */
    public static void setChannelStatus(String id, ChannelStatus status) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel channel : channels) {
                if (pBasics.isEquals(channel.mChannelId, id))
                    channel.mChannelStatus = status;
            }
        }
    }

    /**
     * Makes the same persistence call as setElementStatus; the handlers use both names.
     */
    public static void updateElementStatus(cQueueElement element, ItemStatus newStatus,
            String lastError, Throwable ex) {
        cQueuePersistence.setQueueElementStatus(element, newStatus, lastError, ex);
    }

    /**
     * classNames are the persistence class names produced by getClassFromItemKind, and refDate is
     * the creation date of the element that is asking.
     */
    public static cQueueElement getPreviousPendingElement(Date refDate,
            ArrayList<String> classNames) {
        return cQueuePersistence.getPreviousClosestPendingElement(refDate, classNames);
    }

    /**
     * Alias for checkPreviousElementsPending, with the same side effects on the element.
     */
    public static boolean isElementAllowed(cChannel channel, cQueueElement element) {
        return checkPreviousElementsPending(channel, element);
    }

    /**
     * Returns true when the element may run now, and Common channels always allow it. For a
     * sequential channel, it collects the persistence class names of every kind routed to that
     * channel. It then asks for the closest pending element created before this one. If one
     * exists, it marks this element Retrying, calls retryAllExpiredActive and returns false.
     * Example: receipt B, created after receipt A while A is still pending, gets false and waits.
     */
    public static boolean checkPreviousElementsPending(final cChannel channel,
            cQueueElement element) {
        boolean result = true;

        if (channel.mChannelKind == ChannelKind.Common)
            return true;

        ArrayList<String> classNames = new ArrayList<String>();
        // Because the set is built from ItemKind.values() and the routing switch, moving a kind to
        // another channel in getChannelIdForElementKind also changes which kinds this ordering
        // check compares.
        for (ItemKind kind : ItemKind.values())
            if (pBasics.isEquals(getChannelIdForElementKind(kind), channel.mChannelId))
                classNames.add(cQueuePersistence.getClassFromItemKind(kind));

        final cQueueElement previousElement = getPreviousPendingElement(element.mCreationDate,
                classNames);
        if (previousElement != null) {
            updateElementStatus(element, ItemStatus.Retrying, "Waiting for previous items to process", null);
            cQueuePersistence.retryAllExpiredActive();
            result = false;
        }

        return result;
    }

    public static void updateChannelStatus(String channelId, ChannelStatus status) {
        setChannelStatus(channelId, status);
    }

    /**
     * startJob and startInnerJob do the same thing: each call starts a new minimum-priority thread
     * running InnerJob and returns at once, without waiting for the job.
     */
    public static void startJob(final cQueueElement element, final ElementCallback callback) {
        startInnerJob(element, callback);
    }

    public static void startInnerJob(final cQueueElement element, final ElementCallback callback) {
        Thread innerJob = new Thread(new InnerJob(element, callback));
        innerJob.setPriority(Thread.MIN_PRIORITY);

        innerJob.start();
    }

    public static void logMessage(String request) {
        if (psCommon.INSTANCE.isExtendedLog()) {
        }
    }

    public static void logQueueMessage(String message) {
        logMessage(message);
    }

    /**
     * Notified after a request handler finishes its status updates. The loop passes an empty
     * implementation.
     */
    public interface ElementCallback {
        void onCompleted();
    }

    /**
     * Runnable for one element. run picks the processor by kind, and each processor builds a REST
     * request whose listener updates the element status, frees the channel and then calls the
     * callback. errorMessage and exception hold failures from processReceiptPDF for the later
     * status update.
     */
    public static class InnerJob implements Runnable {
        public cQueueElement element;
        public String errorMessage;
        public Throwable exception;
        public ElementCallback callback;

        public InnerJob(final cQueueElement element, ElementCallback callback) {
            this.element = element;
            this.callback = callback;
        }

        /**
         * Sends mItemData with mOriginID unchanged. Errors are retried until the count reaches
         * MAX_RETRIES_TIER_0.
         */
        public void processCurrencies() {
            cRestfulSendCurrencies cSendItem = new cRestfulSendCurrencies(element.mOriginID, element.mItemData);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                // Successful sets Finished. Error sets Retrying or Error depending on the retry
                // count. Both paths free the channel before the callback runs.
                public void onFinished(Object httpCode, cRestfulBase.RequestResultStatus requestResultStatus, Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);

                        break;
                        case Error:
                            // Example: an mNumRetries of 3 is below 15 and gives Retrying; 15 or
                            // more gives Error. The helpers at the end of the class extract the
                            // error text and throwable from resultObject.
                            if (element.mNumRetries < MAX_RETRIES_TIER_0) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Same flow and TIER_0 ceiling as processCurrencies, applied to scoreboard data.
         */
        public void processScoreboard() {
            cRestfulSendScoreboard cSendItem = new cRestfulSendScoreboard(element.mOriginID, element.mItemData);

            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, cRestfulBase.RequestResultStatus requestResultStatus, Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_0) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Decodes the job and sets the main order status. In the request callback it first walks
         * the additional order ids one by one. Only after that chain completes does it write the
         * element status, based on the main request's result alone.
         */
        public void processExternalOrderChangeStatus() {
            final cOrderChangeStatusJob orderChange = GsonFactory.createGson().fromJson(element.mItemData, cOrderChangeStatusJob.class);
            cRestfulSetOrderStatus cSendItem = new cRestfulSetOrderStatus(orderChange.orderId, orderChange.status);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    // The walk starts at index 0. The additional requests' results are not
                    // inspected, so a failing additional id does not change the element's outcome.
                    processAdditionalExternalOrderChangeStatus(orderChange.additionalOrderId, 0, orderChange.status, new InnerJob.IAdditionalExternalOrderChangeStatus() {

                        @Override
                        public void completed() {
                            switch (requestResultStatus) {
                                case Successful:
                                    setElementStatus(element, ItemStatus.Finished, "", null);
                                    updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                                    break;
                                case Error:
                                    if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                        updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                    } else {
                                        updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                    }
                                    updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                                    break;
                            }
                            if (callback != null)
                                callback.onCompleted();
                        }
                    });
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * The daily sale payload is parsed and sent for the currently selected store rather than
         * for an id stored on the element. Uses the TIER_2 ceiling.
         */
        public void processDailySale() {
            final cDailySale dailySale = GsonFactory.createGson().fromJson(element.mItemData, cDailySale.class);
            cRestfulBase cSendItem = new cRestfulSendDailySale(cCloudCommon.getSelectedStore(), dailySale);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * The card payment payload is parsed into CardPaymentData and sent without the origin id.
         * The TIER_3 ceiling gives card payments the most retries.
         */
        public void processCardPayment() {
            final CardPaymentData cardData = GsonFactory.createGson().fromJson(element.mItemData, CardPaymentData.class);
            cRestfulBase cSendItem = new cRestfulSendCardPayment(cardData);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_3) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * The payload wraps the Z report together with a notify flag. Only the Z report object is
         * re-serialized and sent, and the flag is passed separately.
         */
        public void processZReport() {
            Gson gson = GsonFactory.createGson();

            //Division of Z and Notification sending flag
            final cZDataWithNotification zDataWithNotification = gson.fromJson(element.mItemData, cZDataWithNotification.class);
            //Send ONLY the z Z OBJECT with NOTIFICATION FLAG
            String zDataJsonString = gson.toJson(zDataWithNotification.ZReport);

            cRestfulBase cSendZ = new cRestfulSendZReport(element.mOriginID, zDataJsonString, zDataWithNotification.Notify);

            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                public void onFinished(Object httpCode, cRestfulBase.RequestResultStatus requestResultStatus, Object resultObject) {

                    switch (requestResultStatus) {
                        case Successful:
                            // Before the element is marked Finished, the local Z record is marked
                            // as sent, using CODIGO_Z parsed as an integer; for example "42"
                            // becomes 42.
                            cZReport.setZReportAsSentToCloud(Integer.parseInt(zDataWithNotification.ZReport.CODIGO_Z));
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            // Z reports use TIER_1, so they are marked Error once the count
                            // reaches 150.
                            if (element.mNumRetries < MAX_RETRIES_TIER_1) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();

                }
            };
            cSendZ.setRequestCallback(listener);
            cSendZ.run();
        }

        /**
         * X report data is sent unchanged, with the TIER_0 ceiling.
         */
        public void processXReport() {
            cRestfulBase cSendItem = new cRestfulSendXReport(element.mOriginID, element.mItemData);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_0) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Daily cash data is sent unchanged, with the TIER_2 ceiling.
         */
        public void processDailyCash() {
            cRestfulBase cSendItem = new cRestfulSendDailyCash(element.mOriginID, element.mItemData);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful:
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        public void processWinWout() {

        }

        /**
         * Besides the element status, this keeps the delivery note's local ticket cloud status in
         * step: Sent on success, PendingToSend while retrying, and Error once the count reaches
         * TIER_2.
         */
        public void processDeliveryNote() {
            cRestfulBase cSendItem = new cRestfulSendDeliveryNote(element.mOriginID, element.mItemData);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        case Successful: {
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            // The channel is released before the local ticket updates below, so
                            // the loop may dispatch the next sequential element while those
                            // updates are still running.
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);

                            // The payload is parsed again here because the listener only has the
                            // element. The terminal and delivery note number identify the local
                            // ticket row.
                            final DeliveryNote deliveryNote = new GsonBuilder().create().fromJson(element.mItemData, DeliveryNote.class);

                            //Actualizamos el estado cloud del albarán y su ID Cloud
                            cTicket.zTicket zTicket = cTicket.getzTicket(false);
                            zTicket.updateTicketCloudStatus(deliveryNote.getHeader().getTerminal(),
                                    deliveryNote.getHeader().getDeliveryNoteNumber(),
                                    cTicket.ReceiptCloudStatus.Sent);

                            // When the response has a body, its id is stored as the ticket's cloud
                            // id through SendDeliveryNoteToCloud.
                            if (resultObject!=null) {
                                SendDeliveryNoteToCloud.AddCloudIdForTicket(false, deliveryNote.getLegacyTicket(), ((cTicketResponse) resultObject).id, true);
                            }

                            break;
                        }
                        case Error:
                            if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));

                                final DeliveryNote deliveryNote = new GsonBuilder().create().fromJson(element.mItemData, DeliveryNote.class);
                                //Actualizamos el estado cloud del albarán
                                cTicket.zTicket zTicket = cTicket.getzTicket(false);
                                zTicket.updateTicketCloudStatus(deliveryNote.getHeader().getTerminal(),
                                        deliveryNote.getHeader().getDeliveryNoteNumber(),
                                        cTicket.ReceiptCloudStatus.PendingToSend);
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));

                                final DeliveryNote deliveryNote = new GsonBuilder().create().fromJson(element.mItemData, DeliveryNote.class);
                                //Actualizamos el estado cloud del albarán
                                cTicket.zTicket zTicket = cTicket.getzTicket(false);
                                zTicket.updateTicketCloudStatus(deliveryNote.getHeader().getTerminal(),
                                        deliveryNote.getHeader().getDeliveryNoteNumber(),
                                        cTicket.ReceiptCloudStatus.Error);
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Queries the fiscal state of a receipt by the annotation ID. It mirrors that state onto
         * the element and onto the local ticket found by Caja and Number.
         */
        public void processFiscalReceipt(final SendReceiptToCloud.FiscalizationAnnotacion fiscalization) {
            cRestfulBase cSendItem = new cRestfulGetReceiptFiscalInformationV2(fiscalization.ID);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {

                    switch (requestResultStatus) {
                        case Successful:
                            // A successful call with no body changes nothing except the channel
                            // status.
                            if (resultObject != null) {
                                cFiscalResponse fiscalResponse = (cFiscalResponse) resultObject;

                                // SNT, PRC and CRT mean still in progress. RJC and ERR are final
                                // errors. ACW, ACP and SGN are accepted. Any other status leaves
                                // the element and the ticket unchanged; the channel is freed below.
                                switch (fiscalResponse.status) {
                                    case "SNT":
                                    case "PRC":
                                    case "CRT":
                                        //Retry
                                        sdTicket pendingTicket = cTicket.getzTicket(false).GetTicketByCodigo(fiscalization.Caja, fiscalization.Number);
                                        pendingTicket.SetInfoExtraTicket("CLOUD_HASH_CODE", fiscalResponse.code);
                                        pendingTicket.SetInfoExtraTicket("CLOUD_FOLIOS", fiscalResponse.folios);
                                        cTicket.getzTicket(false).saveTicketInfoExtra(pendingTicket);

                                       // In-progress answers have their own ceiling of 100,
                                       // independent of the tier constants. A count of 99 keeps
                                       // retrying; a count of 100 marks both the element and the
                                       // ticket Error.
                                       if (element.mNumRetries < 100) {
                                            setElementStatus(element, ItemStatus.Retrying, getXmlProcessMessage(fiscalResponse), null);
                                            cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.PendingToFiscalize);
                                        } else {
                                           setElementStatus(element, ItemStatus.Error, getXmlProcessMessage(fiscalResponse), null);
                                           cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.Error);
                                       }

                                        updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                                        break;

                                    case "RJC":
                                        //Error
                                    case "ERR":
                                        // A rejection or error status stores the response's
                                        // infoExtra as the element's last error.
                                        setElementStatus(element, ItemStatus.Error, fiscalResponse.infoExtra, null);
                                        updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.Error);
                                        break;

                                    case "ACW":
                                    case "ACP":
                                    case "SGN":
                                        setElementStatus(element, ItemStatus.Finished, "", null);
                                        updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);

                                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.Fiscalized);

                                        sdTicket ticket = cTicket.getzTicket(false).GetTicketByCodigo(fiscalization.Caja, fiscalization.Number);

                                        ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", fiscalResponse.code);
                                        ticket.SetInfoExtraTicket("CLOUD_FOLIOS", fiscalResponse.folios);
                                        // Only the accepted path also stores the kind variant.
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", fiscalResponse.kindVariant);

                                        cTicket.getzTicket(false).saveTicketInfoExtra(ticket);

                                        break;
                                }
                            }
                            // Frees the channel for every successful response, including statuses
                            // that no case matches. The matched cases have already set the same
                            // Waiting value.
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            // Error payloads with code 100 or 113 are handled separately from all
                            // other errors.
                            if (!isError_100_113(resultObject)) {

                                if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                    updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.PendingToFiscalize);
                                } else {
                                    updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.Error);
                                }

                            } else {

                                // For code 100 or 113, the element and the ticket are set to Error
                                // only after more than 25 retries. At 25 or fewer, no element
                                // status is written here and only the channel is freed.
                                if (element.mNumRetries > 25) {
                                    cQueuePersistence.setQueueElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(fiscalization.Caja, fiscalization.Number, cTicket.ReceiptFiscalStatus.Error);
                                }

                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }

                    if (callback != null)
                        callback.onCompleted();

                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Regenerates the receipt PDF locally from the ticket found by caja and codigo, then
         * uploads it. If the upload starts, the outcome is reported through finishWithFile. A
         * missing ticket or an exception while previewing or generating ends in the status update
         * at the bottom, which has a fixed ceiling of 15.
         */
        public void processReceiptPDF() {
            final cTicketPDF pdf = GsonFactory.createGson().fromJson(element.mItemData, cTicketPDF.class);
            final sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(pdf.caja, pdf.codigo);

            File file = null;

            // Starts empty, so a failed upload reported through finishWithFile carries an empty
            // message unless an exception text was stored here first.
            errorMessage = "";

            if (ticket != null) {

                // PreviewTicketWithAccountBalance needs balances, so for cashless tickets the
                // identity card and account are fetched first and the PDF is built in the lookup
                // callback.
                if (fpConfigData.CORE_GetCashLess() && cPersistCashLess.hasTicketCashlessInformation(ticket)) {
                    // CASHLESS
                    String identityCardId = cPersistCashLess.getTicketCashlessIdentityCardId(ticket);

                    cPersistCashLess.getIdentityCardAndAccount(identityCardId, new cPersistCashLess.IIdentityCardAndAccountCallback() {
                        @Override
                        public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData operationData) {
                            // The rest of this branch runs on the main looper thread, posted from
                            // the lookup callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    double accountBalance = 0;
                                    Double initialBalance;
                                    Double finalBalance;
                                    // A failed lookup or a null account leaves the fetched balance
                                    // at 0.
                                    if ((operationData.result == cPersistCashLess.CashLessOperationResult.Success) && (operationData.account != null))
                                        accountBalance = operationData.account.balance;

                                    // UPDATE BALANCES (if needed)
                                    if (cPersistCashLess.hasTicketCashlessBalanceInformation(ticket)) {
                                        // Balances stored on the ticket take priority. Only when
                                        // they are missing is the fetched balance used as both
                                        // initial and final, for example 0 and 0 after a failed
                                        // lookup.
                                        initialBalance = cPersistCashLess.getTicketCashlessInitialBalance(ticket);
                                        finalBalance = cPersistCashLess.getTicketCashlessFinalBalance(ticket);
                                    } else {
                                        initialBalance = accountBalance;
                                        finalBalance = accountBalance;
                                    }

                                    // CLNT/FORMATO chooses the template number, and a missing or
                                    // empty value falls back to 1. A non-numeric value makes
                                    // parseInt throw, which lands in the outer catch with its
                                    // message stored.
                                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                                    try {
                                        TemplateManager.TemplatePreview preview;
                                        if (pBasics.isNotNullAndEmpty(formato))
                                            preview = cTicket.getzTicket().PreviewTicketWithAccountBalance(ticket, Integer.parseInt(formato), false, 0, initialBalance, finalBalance);
                                        else
                                            preview = cTicket.getzTicket().PreviewTicketWithAccountBalance(ticket, 1, false, 0, initialBalance, finalBalance);
                                        try {
                                            // Slashes are removed because the invoice code becomes
                                            // part of a file name. For example, the code T1/42
                                            // gives receipt-T142.pdf in the tmp folder of external
                                            // storage.
                                            final String fileName = "receipt-" + cTicket.getzTicket().ComponeCodigoFactura(ticket).replace("/", "") + ".pdf";
                                            final String path = pExternalStorage.getExternalStoragePath("tmp") + "/" + fileName;
                                            final File file = psCommon.INSTANCE.GeneratePDF("", path, preview, true, true);
                                            cRestfulSendTicketPDFV2.Data data = new cRestfulSendTicketPDFV2.Data();
                                            data.Company = cCloudCommon.getSelectedCompany();
                                            data.Store = cCloudCommon.getSelectedStore();
                                            data.TicketId = pdf.id;
                                            data.Filename = file.getCanonicalPath();
                                            data.Token = cCloudCommon.getSessionToken();
                                            cRestfulSendTicketPDFV2 processor = new cRestfulSendTicketPDFV2();
                                            // finishWithFile runs when the upload reports back,
                                            // and deletes the temporary file on success.
                                            processor.setSendTicketPDFCallback(successful -> finishWithFile(file, successful));
                                            processor.execute(data);
                                        } catch (Exception e) {
                                            errorMessage = e.getMessage();
                                            exception = e;
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        errorMessage = e.getMessage();
                                        exception = e;
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Same template choice as the cashless branch, but the preview carries no
                    // balances.
                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                    try {
                        TemplateManager.TemplatePreview preview;
                        if (pBasics.isNotNullAndEmpty(formato))
                            preview = cTicket.getzTicket().PreviewTicket(ticket, Integer.parseInt(formato), false, 0);
                        else
                            preview = cTicket.getzTicket().PreviewTicket(ticket, 1, false, 0);
                        try {
                            String fileName = "receipt-" + cTicket.getzTicket().ComponeCodigoFactura(ticket).replace("/", "") + ".pdf";
                            String path = pExternalStorage.getExternalStoragePath("tmp") + "/" + fileName;
                            file = psCommon.INSTANCE.GeneratePDF("", path, preview, true, true);
                            cRestfulSendTicketPDFV2.Data data = new cRestfulSendTicketPDFV2.Data();
                            data.Company = cCloudCommon.getSelectedCompany();
                            data.Store = cCloudCommon.getSelectedStore();
                            data.TicketId = pdf.id;
                            data.Filename = file.getCanonicalPath();
                            data.Token = cCloudCommon.getSessionToken();
                            cRestfulSendTicketPDFV2 processor = new cRestfulSendTicketPDFV2();
                            // Copied to a final local because the lambda can only capture
                            // effectively final variables, and file is reassigned above.
                            final File fileToProcess = file;
                            processor.setSendTicketPDFCallback(successful -> finishWithFile(fileToProcess, successful));
                            processor.execute(data);
                            // Returning here keeps the fallback status update below from running
                            // after an upload has started; finishWithFile writes the outcome
                            // instead.
                            return;
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                            exception = e;
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                        exception = e;
                    }
                }
            } else {
                // A missing ticket has no exception attached, so the localized message is the only
                // error detail stored.
                errorMessage = psCommon.INSTANCE.getMasterLanguageString("TICKET_NO_LOCALIZADO");
                exception = null;
            }

            // A fixed ceiling of 15 applies here, while upload failures reported to finishWithFile
            // use TIER_2.
            if (element.mNumRetries < 15) {
                updateElementStatus(element, ItemStatus.Retrying, errorMessage, exception);
            } else {
                updateElementStatus(element, ItemStatus.Error, errorMessage, exception);
            }
            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
        }

        // Completes the PDF upload: deletes the temporary file on success or schedules a retry
        public final void finishWithFile(File file, boolean successful) {
            // Errors from deleting the file are swallowed, so a leftover temporary file does not
            // stop the element being marked Finished. This path does not invoke the job's
            // callback.
            if (successful) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
                setElementStatus(element, ItemStatus.Finished, "", null);
            } else if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                // errorMessage here is the field value, which is empty unless processReceiptPDF
                // stored an exception text before the upload started.
                cQueuePersistence.setQueueElementStatus(element, ItemStatus.Retrying, errorMessage, null);
            } else {
                cQueuePersistence.setQueueElementStatus(element, ItemStatus.Error, errorMessage, null);
            }
            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
        }

        /**
         * run supplies emptyKind and cloudId; cloudId is the first CLOUD_ID info extra on the
         * ticket, or null when there is none.
         */
        public void processReceiptV2(boolean emptyKind, String cloudId) {
            cRestfulBase cSendItem = new cRestfulSendReceiptV2(element.mOriginID, element.mItemData, emptyKind, cloudId);
            cRestfulBase.RequestCallback listener = new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object httpCode, final cRestfulBase.RequestResultStatus requestResultStatus, final Object resultObject) {
                    switch (requestResultStatus) {
                        // On success the local ticket is marked Sent. When the response has a
                        // body, the PDF upload and the cloud id are recorded, and fiscal handling
                        // is decided from that body.
                        case Successful: {
                            setElementStatus(element, ItemStatus.Finished, "", null);
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);

                            final Ticket ticket = new GsonBuilder().create().fromJson(element.mItemData, Ticket.class);

                            final sdTicket ticketLegacy = ticket.getLegacyTicket();

                            //Actualizamos el estado cloud del ticket y su ID Cloud
                            cTicket.zTicket zTicket = cTicket.getzTicket(false);
                            zTicket.updateTicketCloudStatus(ticket.getHeader().getTerminal(), ticket.getHeader().getTicketNumber(), cTicket.ReceiptCloudStatus.Sent);

                            if (resultObject!=null) {
                                // The PDF upload is handed to SendReceiptPDFToCloud with the cloud
                                // id from the response, and the same id is then stored on the
                                // local ticket.
                                SendReceiptPDFToCloud.Send(((cTicketResponse)resultObject).id, ticket.getLegacyTicket());
                                SendReceiptToCloud.AddCloudIdForTicket(false, ticket.getLegacyTicket(), ((cTicketResponse) resultObject).id, true);

                                //FISCALIZACION SI PROCEDE
                                cTicket.ReceiptFiscalStatus fiscalStatus = cTicket.getzTicket(false).getReceiptFiscalizeStatus(ticket.getLegacyTicket());
                                // Tickets whose fiscal status is Disabled skip all fiscal
                                // handling.
                                if (fiscalStatus != cTicket.ReceiptFiscalStatus.Disabled) {

                                    // Not fiscalized and no error: mark the ticket as non fiscal
                                    if (((cTicketResponse) resultObject).isNotFiscalizedWithoutError()) {
                                        // This return leaves onFinished early, so the callback at
                                        // the end of the listener is not invoked for this outcome.
                                        // The same applies to every return in the switch below.
                                        ticketLegacy.getTicketFiscalInformation().isFiscal = false;
                                        return;
                                    }

                                    // Check if it is already fiscalized
                                    if (((cTicketResponse) resultObject).signedXml != null) {
                                        // default shares the in-progress branch, so any status
                                        // other than the six listed after it is treated as still
                                        // pending. Case labels placed after default still match
                                        // their own values.
                                        switch (((cTicketResponse) resultObject).signedXml.status) {
                                            case "SNT":
                                            case "PRC":
                                            case "CRT":
                                            default:
                                                cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticketLegacy, cTicket.ReceiptFiscalStatus.PendingToFiscalize, true);

                                                ticketLegacy.SetInfoExtraTicket("CLOUD_HASH_CODE", ((cTicketResponse) resultObject).signedXml.code);
                                                ticketLegacy.SetInfoExtraTicket("CLOUD_FOLIOS", ((cTicketResponse) resultObject).signedXml.folios);

                                                cTicket.getzTicket(false).saveTicketInfoExtra(ticketLegacy);

                                                SendReceiptToCloud.AnnotateForFiscalization(false, ticketLegacy, ((cTicketResponse) resultObject).id);
                                                return;

                                            case "RJC":
                                            case "ERR":
                                                cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticketLegacy, cTicket.ReceiptFiscalStatus.Error, true);
                                                return;

                                            case "ACW":
                                            case "ACP":
                                            case "SGN":
                                                cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticketLegacy, cTicket.ReceiptFiscalStatus.Fiscalized, true);

                                                ticketLegacy.SetInfoExtraTicket("CLOUD_HASH_CODE", ((cTicketResponse) resultObject).signedXml.code);
                                                ticketLegacy.SetInfoExtraTicket("CLOUD_FOLIOS", ((cTicketResponse) resultObject).signedXml.folios);
                                                ticketLegacy.SetInfoExtraTicket("CLOUD_FSC_KIND", ((cTicketResponse) resultObject).signedXml.kindVariant);

                                                cTicket.getzTicket(false).saveTicketInfoExtra(ticketLegacy);
                                                return;
                                        }
                                    } else {
                                        // Without signed XML in the response, the ticket is
                                        // annotated for fiscalization with the response id, the
                                        // same call made by the pending branch above.
                                        SendReceiptToCloud.AnnotateForFiscalization(false, ticketLegacy, ((cTicketResponse) resultObject).id);
                                    }
                                }
                            }
                            break;
                        }
                        case Error:
                            // The ticket's cloud status follows the element: PendingToSend while
                            // retrying, and Error once the count reaches TIER_2.
                            if (element.mNumRetries < MAX_RETRIES_TIER_2) {
                                updateElementStatus(element, ItemStatus.Retrying, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                final Ticket ticket = new GsonBuilder().create().fromJson(element.mItemData, Ticket.class);

                                //Actualizamos el estado cloud del ticket
                                cTicket.zTicket zTicket = cTicket.getzTicket(false);
                                zTicket.updateTicketCloudStatus(ticket.getHeader().getTerminal(), ticket.getHeader().getTicketNumber(), cTicket.ReceiptCloudStatus.PendingToSend);
                            } else {
                                updateElementStatus(element, ItemStatus.Error, getErrorFromResultObject(resultObject), getThrowableFromResultObject(resultObject));
                                final Ticket ticket = new GsonBuilder().create().fromJson(element.mItemData, Ticket.class);

                                //Actualizamos el estado cloud del ticket
                                cTicket.zTicket zTicket = cTicket.getzTicket(false);
                                zTicket.updateTicketCloudStatus(ticket.getHeader().getTerminal(), ticket.getHeader().getTicketNumber(), cTicket.ReceiptCloudStatus.Error);
                            }
                            updateChannelStatus(getChannelIdForElementKind(element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (callback != null)
                        callback.onCompleted();
                }
            };
            cSendItem.setRequestCallback(listener);
            cSendItem.run();
        }

        /**
         * Sends status for list[index]. Through AdditionalChangeCallback, it calls itself with
         * index + 1 when that request finishes, whatever its result. Example: a list of three ids
         * sends indexes 0, 1 and 2, and the call with index 3 reaches the end and fires
         * callback.completed(). A null or empty list completes at once.
         */
        public void processAdditionalExternalOrderChangeStatus(ArrayList<String> list, int index, String status, IAdditionalExternalOrderChangeStatus callback) {
            if (list == null) {
                if (callback != null)
                    callback.completed();
            } else if (list.isEmpty()) {
                if (callback != null)
                    callback.completed();
            } else {
                if (index < list.size()) {
                    cRestfulSetOrderStatus restService = new cRestfulSetOrderStatus(list.get(index), status);
                    AdditionalChangeCallback restCallback = new AdditionalChangeCallback(index, list, status, callback);
                    restService.setRequestCallback(restCallback);
                    restService.run();
                } else {
                    if (callback != null)
                        callback.completed();
                }
            }
        }

        /**
         * Dispatches by kind. Kinds that carry data first reject a null or empty payload: the
         * element gets Error with the QUEUE_DATA_IS_NULL text and the channel is freed. Otherwise
         * the kind publishes a progress notification built from the parsed payload, with "--"
         * placeholders when parsing yields null, and then calls its processor.
         */
        @Override
        public void run() {
            try {
                if (this.element != null) {
                    switch (this.element.mItemKind) {
                        case zReport:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                cZDataWithNotification zDataWithNotification = new GsonBuilder().create().fromJson(this.element.mItemData, cZDataWithNotification.class);
                                // CODIGO_Z goes through Double, so a value such as "7.0" prints as
                                // 7. REFDATE holds only a date, so six zero digits are appended as
                                // the time part before parsing.
                                cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("ZREPORT_IN_PROGRESS"), String.valueOf(Double.valueOf(zDataWithNotification.ZReport.CODIGO_Z).intValue()), pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(zDataWithNotification.ZReport.REFDATE + "000000"))));
                                processZReport();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        // X report, scoreboard and currency elements skip the empty-payload check
                        // and the payload parse, and show a notification without arguments.
                        case xReport:
                            cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("XREPORT_IN_PROGRESS")));
                            processXReport();
                            break;
                        case Scoreboard:
                            cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("SCOREBOARD_IN_PROGRESS")));
                            processScoreboard();
                            break;
                        case Currencies:
                            cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("CURRENCIES_IN_PROGRESS")));
                            processCurrencies();
                            break;
                        case ReceiptV2:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                Ticket ticketToProcess = new GsonBuilder().create().fromJson(this.element.mItemData, Ticket.class);
                                if (ticketToProcess != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_IN_PROGRESS"), cTicket.getzTicket().ComponeCodigoFactura(ticketToProcess.getLegacyTicket()), pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticketToProcess.getHeader().getPaymentDateTime()))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_IN_PROGRESS"), "--", "--"));
                                String cloudId = null;
                                // Only the first CLOUD_ID entry is used; when there is none,
                                // cloudId stays null.
                                if (ticketToProcess != null && ticketToProcess.getInfoExtra() != null) {
                                    for (TicketInfoExtra item : ticketToProcess.getInfoExtra())
                                        if (pBasics.isEquals(item.getInfoExtraClass(), "CLOUD_ID")) {
                                            cloudId = item.getInfoExtraValue();
                                            break;
                                        }
                                }
                                // emptyKind is true for every header kind except "B".
                                processReceiptV2(!pBasics.isEquals("B", ticketToProcess.getHeader().getKind()), cloudId);
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case ReceiptPDF:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                cTicketPDF pdf = new GsonBuilder().create().fromJson(this.element.mItemData, cTicketPDF.class);
                                if (pdf != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_PDF_IN_PROGRESS"), pdf.codigofiscal, pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(pdf.fecha))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_PDF_IN_PROGRESS"), "--", "--"));
                                processReceiptPDF();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case FiscalReceipt:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                SendReceiptToCloud.FiscalizationAnnotacion fiscalization = new GsonBuilder().create().fromJson(this.element.mItemData, SendReceiptToCloud.FiscalizationAnnotacion.class);
                                if (fiscalization != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALRECEIPT_IN_PROGRESS"), fiscalization.InvoiceNumber, pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(fiscalization.InvoiceDate))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALRECEIPT_IN_PROGRESS"), "--", "--"));
                                processFiscalReceipt(fiscalization);
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case DailyCash:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                DailyCash cash = new GsonBuilder().create().fromJson(this.element.mItemData, DailyCash.class);
                                // Example: terminal code 3 and daily cash code 42 are shown as
                                // 3/0000042.
                                if (cash != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DAILYCASH_IN_PROGRESS"), cash.getHeader().getTerminalCode() + "/" + new DecimalFormat("0000000").format(cash.getHeader().getDailyCashCode()), pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(cash.getHeader().getClosingDate()))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DAILYCASH_IN_PROGRESS"), "--", "--"));
                                processDailyCash();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case DeliveryNote:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                DeliveryNote deliveryNote = new GsonBuilder().create().fromJson(this.element.mItemData, DeliveryNote.class);
                                if (deliveryNote != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DELIVERYNOTE_IN_PROGRESS"), cTicket.getzTicket().ComponeCodigoTicket(deliveryNote.getLegacyTicket()), pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(deliveryNote.getHeader().getPaymentDateTime()))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DELIVERYNOTE_IN_PROGRESS"), "--", "--"));
                                processDeliveryNote();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case ClockInOut:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                cWinWout winWout = new GsonBuilder().create().fromJson(this.element.mItemData, cWinWout.class);
                                if (winWout != null) {
                                    String clockDate = "--";
                                    String userName = winWout.employeeName;
                                    // The clock-in date is preferred. The clock-out date is used
                                    // only when clock-in is empty, and "--" is shown when both are
                                    // empty.
                                    if (pBasics.isNotNullAndEmpty(winWout.clockIn))
                                        clockDate = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(winWout.clockIn));
                                    else if (pBasics.isNotNullAndEmpty(winWout.clockOut))
                                        clockDate = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(winWout.clockOut));
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("WINWOUT_IN_PROGRESS"), userName, clockDate));
                                } else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("WINWOUT_IN_PROGRESS"), "--", "--"));
                                processWinWout();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case ExternalOrderStatus:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                cOrderChangeStatusJob changeStatus = new GsonBuilder().create().fromJson(this.element.mItemData, cOrderChangeStatusJob.class);
                                if (changeStatus != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("ORDERCHANGESTATUS_IN_PROGRESS"), changeStatus.friendlyId, pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(changeStatus.date))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("ORDERCHANGESTATUS_IN_PROGRESS"), "--", "--"));
                                processExternalOrderChangeStatus();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case DailySale:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                cDailySale sale = new GsonBuilder().create().fromJson(this.element.mItemData, cDailySale.class);
                                // The sale date holds only a date, so a zero time part is
                                // appended, as for the Z report date.
                                if (sale != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DAILYSALE_IN_PROGRESS"), pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(sale.date + "000000"))));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("DAILYSALE_IN_PROGRESS"), "--"));
                                processDailySale();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        case CardPayment:
                            if (pBasics.isNotNullAndEmpty(this.element.mItemData)) {
                                CardPaymentData cardData = new GsonBuilder().create().fromJson(this.element.mItemData, CardPaymentData.class);
                                if (cardData != null)
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("CARDPAYMENT_IN_PROGRESS"), cardData.codeReference));
                                else
                                    cQueuePersistence.updateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("CARDPAYMENT_IN_PROGRESS"), "--"));
                                processCardPayment();
                            } else {
                                String error = psCommon.INSTANCE.getMasterLanguageString("QUEUE_DATA_IS_NULL");
                                updateElementStatus(this.element, ItemStatus.Error, error, null);
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        // Unknown elements only free the channel; their status is not written
                        // here.
                        case Unknown:
                            if (this.element != null)
                                updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while dispatching frees the channel so later elements can
                // run. The element's status is not changed here.
                if (this.element != null)
                    updateChannelStatus(getChannelIdForElementKind(this.element.mItemKind), ChannelStatus.Waiting);
            }
        }

        public interface IAdditionalExternalOrderChangeStatus {
            void completed();
        }

        /**
         * Chains the additional order updates: each finished request, successful or not, advances
         * to the next index with the same list, status and final callback.
         */
        private class AdditionalChangeCallback implements cRestfulBase.RequestCallback {
            private ArrayList<String> list;
            private int index;
            private IAdditionalExternalOrderChangeStatus callback;
            private String status;

            public AdditionalChangeCallback(int index, ArrayList<String> list, String status, IAdditionalExternalOrderChangeStatus callback) {
                this.index = index;
                this.list = list;
                this.callback = callback;
                this.status = status;
            }

            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object httpCode, cRestfulBase.RequestResultStatus requestResultStatus, Object resultObject) {
                processAdditionalExternalOrderChangeStatus(list, index + 1, status, callback);
            }
        }

    }

    /**
     * Returns true only when the error body's data object maps to a cRestError with code 100 or
     * 113. A String result is parsed as JSON, and a cHttpResponse has its body parsed the same
     * way. Example: {"data":{"code":113}} gives true, while a body without data, or any other
     * result type, gives false.
     */
    public static boolean isError_100_113(Object resultObject) {
        if (resultObject instanceof String) {
            Gson gson = GsonFactory.createGson();
            try {
                cRestError error = gson.fromJson(new JSONObject((String) resultObject).getJSONObject("data").toString(), cRestError.class);
                if (error != null)
                    return (error.code == 100 || error.code == 113);
                else
                    return false;
            } catch (Exception e) {
                // Any failure while parsing a String result counts as neither 100 nor 113.
                return false;
            }
        } else if (resultObject instanceof cHttpResponse) {
            JSONObject data = null;
            try {
                data = new JSONObject(((cHttpResponse) resultObject).getResponse()).getJSONObject("data");
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                cRestError error = gson.fromJson(data.toString(), cRestError.class);
                if (error != null)
                    return (error.code == 100 || error.code == 113);
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the text stored as the element's last error. A String passes through unchanged. An
     * HTTP body's data object gives the localized message followed by the error and code; for
     * example, message key X with error E and code 7 becomes the translation of X plus " (e:E
     * c:7)". A body that is not this JSON is returned raw. An exception gives its message and
     * printed stack trace. Anything else, including null, gives the UNDEFINED_COMM_ERROR text.
     */
    public static String getErrorFromResultObject(Object resultObject) {
        if (resultObject instanceof String) {
            return (String) resultObject;
        } else if (resultObject instanceof cHttpResponse) {
            cHttpResponse response = (cHttpResponse) resultObject;
            JSONObject data = null;
            try {
                data = new JSONObject(response.getResponse()).getJSONObject("data");
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                cRestError error = gson.fromJson(data.toString(), cRestError.class);
                return (psCommon.INSTANCE.getMasterLanguageString(error.message) + " (e:" + error.error + " c:" + error.code + ")");
            } catch (JSONException ex) {
                ex.printStackTrace();
                return response.getResponse();
            }
        } else if (resultObject instanceof Exception) {
            // printStackTrace writes into this in-memory buffer, so the whole trace can be kept as
            // text with the error.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            ((Exception) resultObject).printStackTrace(ps);
            ps.flush();
            Exception ex = (Exception) resultObject;
            return ex.getMessage() + "\n" + baos.toString() + "\n" + ex.getStackTrace().toString();
        }
        return psCommon.INSTANCE.getMasterLanguageString("UNDEFINED_COMM_ERROR");
    }

    /**
     * Only Exception instances are passed on to persistence; every other result gives null.
     */
    public static Throwable getThrowableFromResultObject(Object resultObject) {
        if (resultObject instanceof Exception)
            return (Exception) resultObject;
        else
            return null;
    }

    /**
     * Persisted unit of work. mItemKind chooses the channel and the processor, and mItemData holds
     * the JSON payload each processor parses. mOriginID is passed to most senders, mCreationDate
     * orders sequential elements, and mNumRetries is compared with the retry ceilings.
     */
    public static class cQueueElement {
        public String mOriginID;
        public ItemStatus mItemStatus;
        public Date mCreationDate;
        public Date mStartDate;
        public Date mFinalizationDate;
        public String mLastError;
        public Integer mPriority;
        public Integer mCode;
        public ItemKind mItemKind;
        public String mDestinationNode;
        public String mDescription;
        public String mItemData;
        /**
         * Boxed, so enqueueElement can tell an unset count (null) from zero.
         */
        public Integer mNumRetries;
        public Date mNextExecutionDate;
        public boolean mOnlyOne = false;
    }

    /**
     * Resets the status to Pending before persisting, whatever the caller set, and turns a null
     * retry count into 0. Enqueuing does not start the worker thread; only initializeCloudQueue
     * does that.
     */
    public static void enqueueElement(cQueueElement element) {
        element.mItemStatus = ItemStatus.Pending;
        if (element.mNumRetries == null)
            element.mNumRetries = 0;
        cQueuePersistence.addElement(element);
    }

    /**
     * With detach true, the insert runs on a new thread and this call returns before the element
     * is persisted.
     */
    public static void addElement(cQueueElement queueElement, boolean detach) {
        if (detach)
            new Thread(new addElementRunnable(queueElement)).start();
        else
            addElement(queueElement);
    }

    public static class addElementRunnable implements Runnable {
        public cQueueElement element;

        public addElementRunnable(cQueueElement element) {
            this.element = element;
        }

        @Override
        public void run() {
            addElement(element);
        }
    }

    public static void addElement(cQueueElement queueElement) {
        enqueueElement(queueElement);
    }

    /**
     * Makes the same persistence query as hasPendingElements.
     */
    public static boolean hasPendingQueueElements() {
        return (cQueuePersistence.arePendingElements());
    }

    public static boolean hasPendingElements() {
        return cQueuePersistence.arePendingElements();
    }

    /**
     * Persistence decides which element comes next; the loop only filters by status and channel.
     */
    public static cQueueElement nextPendingElement() {
        return cQueuePersistence.getNextPendingElement();
    }

    public static cQueueElement fetchNextPendingElement() {
        return cQueuePersistence.getNextPendingElement();
    }

    /**
     * Channel status lives only in memory and is not persisted, so each new channel starts
     * Waiting.
     */
    public static class cChannel {
        public ChannelKind mChannelKind;
        public String mChannelId;
        public ChannelStatus mChannelStatus;

        public cChannel(String channelId, ChannelKind channelKind) {
            this.mChannelId = channelId;
            this.mChannelKind = channelKind;
            this.mChannelStatus = ChannelStatus.Waiting;
        }
    }

    public static void setElementStatus(cQueueElement element, ItemStatus status, String lastError, Throwable ex) {
        cQueuePersistence.setQueueElementStatus(element, status, lastError, ex);
    }

    /**
     * Maps the three in-progress statuses to localized messages used as the element's last error.
     * Any other status gives an empty string.
     */
    private static String getXmlProcessMessage(cFiscalResponse response) {
        String message = "";
        if (pBasics.isEquals("CRT", response.status))
            message = psCommon.INSTANCE.getMasterLanguageString("FISCAL_XML_PENDING");
        if (pBasics.isEquals("SNT", response.status))
            message = psCommon.INSTANCE.getMasterLanguageString("FISCAL_XML_SENT");
        if (pBasics.isEquals("PRC", response.status))
            message = psCommon.INSTANCE.getMasterLanguageString("FISCAL_XML_PROCESSING");

        return message;
    }

    /**
     * Calls the parameterless persistence refresh, unlike the progress messages that InnerJob.run
     * sets through the overload that takes a text.
     */
    public static void updateNotification() {
        cQueuePersistence.updateNotification();
    }
}
