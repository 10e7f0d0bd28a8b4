/*
 * Runs a background work queue for fiscalization jobs. Elements are stored through
 * cInternalQueuePersistence, a single low-priority iterator thread pulls the next pending one, and
 * each element is handed to its own job thread only while its channel is Waiting. A channel is
 * marked Busy before the job starts and is set back to Waiting by the job's fiscalization callback
 * or by its failure paths, which keeps one job per channel in flight. Jobs load the referenced
 * tickets, post a progress notification and pass them to the configured signature engine; outcomes
 * are written back as Finished, Retriying or Error. InitializeChannels must run before
 * dispatching, and InitializeInternalQueue (re)starts the iterator, which exits once nothing is
 * pending.
 */
package com.selvorix.pos.queue.system;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cZDataWithNotification;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.structs.cAbonoObject;
import com.selvorix.pos.queue.structs.cTicketObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class cInternalQueueManager {
    /**
     * Shared channel table; every method here reads or writes it inside
     * SYNC_CHANNEL_ACCESS_OBJECT. It starts empty, so lookups find nothing until
     * InitializeChannels fills it.
     */
    static public ArrayList<cChannel> channels=new ArrayList<cInternalQueueManager.cChannel>();
    static protected Object SYNC_CHANNEL_ACCESS_OBJECT = new Object();
    /**
     * The iterator thread; job threads started by startInnerJob are not tracked here.
     */
    static public Thread t = null;
    /**
     * Pause after each dispatch attempt, whether or not the channel was free, in milliseconds.
     */
    static public int DELAY_BETWEEN_FETCHING_SHORT = 1000; // 1 segundo de espera entre los items
    /**
     * Pause used when no element is ready yet but pending ones still exist, e.g. 60000 ms between
     * polls.
     */
    static public  int DELAY_BETWEEN_FETCHING_LONG = 1000 * 60; // 1 minuto de espera
    public static enum ChannelStatus {Waiting,Busy}
    public static enum ItemKind {DocumentPeruFiscalization,AbonoPeruFiscalization,Unknown}
    public static enum ItemStatus {Pending, Running, Finished, Retriying, Error, Unknown}

    /**
     * One unit of queued work as handed to and returned from the persistence layer.
     */
    static public class cQueueElement {
        public String   mDescription;
        public ItemKind mItemKind;
        /**
         * JSON payload; read as cTicketObject for DocumentPeruFiscalization and as cAbonoObject
         * for AbonoPeruFiscalization, and the job's process methods also read it as
         * cZDataWithNotification.
         */
        public String   mItemData;
        public Date     mCreationDate;
        public Date     mNextExecutionDate;
        public Date     mFinalizationDate;
        public String   mDestinationNode;
        public String   mOriginID;
        /**
         * Compared against 15 on every failure path: 14 gives Retriying, 15 or more gives Error.
         * Nothing in this class increments it.
         */
        public Integer  mNumRetries;
        public String   mLastError;
        public ItemStatus mItemStatus;
        public Integer  mCode;
        public Integer  mPriority;
        public boolean  mOnlyOne = false;
    }

    /**
     * Dispatch lane; its status is the only thing that stops a second element of the same lane
     * from starting while one is running.
     */
    static public class cChannel {
        public String mChannelId;
        public ChannelStatus mChannelStatus;
        public cChannel(String aChannel) {
            mChannelId = aChannel;
            mChannelStatus = ChannelStatus.Waiting;
        }
    }

    /**
     * Returns immediately; the element runs on its own minimum-priority thread and reports back
     * only through status updates.
     */
    static public void startInnerJob(cQueueElement anElement, JobCallback aCallBack) {
        Thread job = new Thread(new InnerJob(anElement,aCallBack));
        job.setPriority(Thread.MIN_PRIORITY);
        job.start();
    }

    /**
     * Idempotent: the two lanes are added only when the table is empty, so repeated calls do not
     * create duplicates.
     */
    static public void InitializeChannels() {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            if (channels == null) {
                channels = new ArrayList<cInternalQueueManager.cChannel>();
            }
            if (channels.size() == 0) {
                channels.add(new cChannel("peru_fiscalization"));
                channels.add(new cChannel("selvorix_common"));
            }
        }
    }

    /**
     * Maps kind to lane id, then looks the id up; returns null if InitializeChannels has not
     * filled the table.
     */
    static public cChannel GetChannelForElementKind(ItemKind anItemKind) {
        String theChannelID = GetChannelIdForElementKind(anItemKind);
        return findChannelById(theChannelID);
    }

    /**
     * Returns the first channel whose id matches, or null when none does.
     */
    static public cChannel findChannelById(String aChannel) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel e : channels) {
                if (pBasics.isEquals(e.mChannelId,aChannel)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Updates every entry with a matching id; an unknown id is silently ignored.
     */
    static public void updateChannelStatus(String aChannel,ChannelStatus aStatus) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel e : channels) {
                if (pBasics.isEquals(e.mChannelId,aChannel)) {
                    e.mChannelStatus = aStatus;
                }
            }
        }
    }

    /**
     * Defaults to Busy for an unknown id, so a missing lane is treated as unavailable rather than
     * free.
     */
    static public ChannelStatus getChannelStatusById(String aChannel) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel e : channels) {
                if (pBasics.isEquals(e.mChannelId,aChannel)) {
                    return e.mChannelStatus;
                }
            }
        }
        return ChannelStatus.Busy;
    }

    /**
     * Forces the element back to Pending whatever status it had, then persists it. This does not
     * start the iterator thread.
     */
    static public void enqueueElement(cQueueElement anElement) {
        anElement.mItemStatus = ItemStatus.Pending;
        // A null retry count becomes 0 so the later "< 15" comparisons do not unbox null.
        if (anElement.mNumRetries == null) anElement.mNumRetries = 0;
        cInternalQueuePersistence.AddElement(anElement);
    }

    static public void updateElementStatus(cQueueElement anElement, ItemStatus aStatus, String aMessage, Throwable anException) {
        cInternalQueuePersistence.SetQueueElementStatus(anElement,aStatus,aMessage,anException);
    }

    public static void UpdateNotification() {
        cInternalQueuePersistence.UpdateNotification();
    }

    /**
     * Both Peru kinds share one lane, so a refund and a receipt never run together; every other
     * kind, including Unknown, uses the common lane.
     */
    static public String GetChannelIdForElementKind(ItemKind anItemKind) {
        switch(anItemKind) {
            case DocumentPeruFiscalization:
            case AbonoPeruFiscalization:  return "peru_fiscalization";
            default: return "selvorix_common";
        }
    }

    /**
     * A live iterator is kept, so calling this repeatedly is harmless; a finished one is replaced
     * by a fresh thread. Needed after enqueueing, because the iterator stops when nothing is
     * pending.
     */
    static public void InitializeInternalQueue() {
        if (t!=null) {
            if (t.isAlive()) {
                return ;
            } else{
                t.interrupt();
            }
        }
        t = new Thread(new InternalQueueIteractor());
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    static public cQueueElement nextPendingElement() {
        return cInternalQueuePersistence.GetNextPendingElement();
    }

    /**
     * Turns a failure result into display text. A String passes through; an HTTP response is
     * parsed for a "data" object mapped to cRestError; an Exception yields its message plus full
     * stack trace; anything else, null included, gives the localized UNDEFINED_COMM_ERROR text.
     */
    static public String GetErrorFromResultObject(Object aResultObject) {
        if (aResultObject instanceof String) return ((String) aResultObject);
        if (aResultObject instanceof cHttpResponse) {
            cHttpResponse theResponse = (cHttpResponse) aResultObject;
            JSONObject rObject;
            try {
                rObject = new JSONObject(theResponse.getResponse());
                JSONObject data = rObject.getJSONObject("data");
                // Example: data {"message":"KEY","error":3,"code":401} becomes the translated KEY
                // followed by " (e:3 c:401)".
                cRestError r = new GsonBuilder().create().fromJson(data.toString(), cRestError.class);
                return psCommon.INSTANCE.getMasterLanguageString(r.message)+" (e:"+r.error+" c:"+r.code+")";
            } catch (JSONException e) {
                e.printStackTrace();
                return theResponse.getResponse();
            }
        }
        if (aResultObject instanceof Exception) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            Exception exception = (Exception)aResultObject;
            exception.printStackTrace(ps);
            ps.flush();
            String exceptionAsString = new String(baos.toByteArray());
            return exception.getMessage()+"\n"+exceptionAsString;
        }
        return psCommon.INSTANCE.getMasterLanguageString("UNDEFINED_COMM_ERROR");
    }

    static public boolean anyPendingElements() {
        return cInternalQueuePersistence.ArePendingElements();
    }

    static public void logIfExtended(String aString) {
        psCommon.INSTANCE.isExtendedLog();
    }

    /**
     * Polling loop: take the next pending element, dispatch it if its lane is free, pause, and
     * repeat until interrupted or nothing is pending at all.
     */
    static public class InternalQueueIteractor implements Runnable {
        public InternalQueueIteractor () {
        }

        @Override
        public void run() {
            try {
                boolean stopExec = false;
                while (!t.interrupted() && !stopExec)
                {
                    cQueueElement el = nextPendingElement();
                    if (el == null) {
                        logIfExtended("No new elements");
                        // No element is ready but some are still pending, so wait the long delay
                        // and poll again; only when none remain at all does the loop end and the
                        // thread exit.
                        if (anyPendingElements()) {
                            Thread.sleep(DELAY_BETWEEN_FETCHING_LONG);
                            continue;
                        } else stopExec = true;
                    } else {
                        logIfExtended ("Next Element Readed");
                        cChannel theChannel = GetChannelForElementKind(el.mItemKind);
                        // With no lane found, the element is not dispatched and is left as it was.
                        if (theChannel != null)
                        {
                             logIfExtended("Channel is not NULL");
                            // A busy lane just skips this round; the element was not marked
                            // Running, so it can be picked up again later.
                            if (theChannel.mChannelStatus == ChannelStatus.Waiting) {
                                logIfExtended ("Channel is FREE");
                                // Lane goes Busy before the element is marked Running and the job
                                // starts, so the next poll cannot dispatch a second job into the
                                // same lane.
                                updateChannelStatus(theChannel.mChannelId,ChannelStatus.Busy);
                                updateElementStatus(el,ItemStatus.Running,"",null);
                                // The callback body is empty; completion is signalled by the job
                                // resetting the lane status, not through this callback.
                                startInnerJob(el,new JobCallback() {
                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            } else {
                                logIfExtended("Channel is BUSY");
                            }
                        } else {
                            logIfExtended("Channel is NULL");
                        }
                        // Runs after every fetched element, free lane or not, to space out polls.
                        Thread.sleep(DELAY_BETWEEN_FETCHING_SHORT);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    static public void logMessage(String aMessage) {
        logIfExtended(aMessage);
    }


    /**
     * Executes one element on its own thread; on every path shown it ends by writing a final or
     * retry status and setting its lane back to Waiting.
     */
    static public class InnerJob implements Runnable {
        public cQueueElement mElement;
        public JobCallback mCallBack;

        public InnerJob(cQueueElement anElement, JobCallback aCallBack) {
            mElement = anElement;
            mCallBack = aCallBack;
        }

        /**
         * Fiscalizes one receipt asynchronously; the lane stays Busy until the engine invokes the
         * callback.
         */
        public void processPeruReceipt(boolean isTraining,sdTicket aTicket) {
            Gson gson = GsonFactory.createGson();
            // Parses the payload as cZDataWithNotification even though run() read the same text as
            // cTicketObject.
            cZDataWithNotification zd= gson.fromJson(mElement.mItemData,cZDataWithNotification.class);
            String zut = gson.toJson(zd.ZReport);

            cSignatureSkeleton.iFiscalizeCallback theRealCallBack = new cSignatureSkeleton.iFiscalizeCallback() {
                @Override
                public void processed(cSignatureSkeleton.FiscalizeResult aResult, String aDetail) {
                    // Results other than the four listed leave both the element and the lane
                    // untouched.
                    switch (aResult) {
                        case FiscalizedOK: {
                            // Extra ticket info is saved to the training or live ticket store,
                            // matching the flag taken from the payload.
                            cTicket.getzTicket(isTraining).saveTicketInfoExtra(aTicket);
                            updateElementStatus(mElement,ItemKind.DocumentPeruFiscalization == mElement.mItemKind ? ItemStatus.Finished : ItemStatus.Finished,"",null);
                            updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                        // All three failures are handled the same way: retry below 15 attempts,
                        // Error from 15 on, with the engine's detail kept as the error text.
                        case ServerNotFound:
                        case ReceiptIsNull:
                        case FiscalizationError: {
                            if (mElement.mNumRetries<15) {
                                updateElementStatus(mElement,ItemStatus.Retriying, aDetail, null);
                            } else {
                                updateElementStatus(mElement,ItemStatus.Error, aDetail, null);
                            }
                            updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                    } // fin switch
                }
            }; // Fin clase
            // The engine is chosen from the current fiscal configuration on each call.
            cSignatureSkeleton signa = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
            signa.fiscalizeTicket(aTicket,true,theRealCallBack);
        }

        /**
         * Same flow as processPeruReceipt, but sends the refund together with the ticket it
         * refunds, and saves extra info only for the refund ticket.
         */
        public void processPeruAbono(boolean isTraining,sdTicket  aTicket,sdTicket aTicketAbonado) {
            Gson gson = GsonFactory.createGson();
            cZDataWithNotification zd= gson.fromJson(mElement.mItemData,cZDataWithNotification.class);
            String zut = gson.toJson(zd.ZReport);

            cSignatureSkeleton.iFiscalizeCallback theRealCallBack = new cSignatureSkeleton.iFiscalizeCallback() {
                @Override
                public void processed(cSignatureSkeleton.FiscalizeResult aResult, String aDetail) {
                    switch (aResult) {
                        case FiscalizedOK: {
                            cTicket.getzTicket(isTraining).saveTicketInfoExtra(aTicket);
                            updateElementStatus(mElement,ItemKind.DocumentPeruFiscalization == mElement.mItemKind ? ItemStatus.Finished : ItemStatus.Finished,"",null);
                            updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                        case ServerNotFound:
                        case ReceiptIsNull:
                        case FiscalizationError: {
                            if (mElement.mNumRetries<15) {
                                updateElementStatus(mElement,ItemStatus.Retriying, aDetail, null);
                            } else {
                                updateElementStatus(mElement,ItemStatus.Error, aDetail, null);
                            }
                            updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                    } // fin switch
                }
            }; // Fin clase
            cSignatureSkeleton signa = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
            signa.fiscalizeAmend(aTicket,aTicketAbonado,true,theRealCallBack);
        }

        /**
         * Every branch except success hands off to the engine; the others free the lane at once so
         * later elements of that kind are not blocked.
         */
        @Override
        public void run() {
            try {
                if (mElement != null) {
                    switch (mElement.mItemKind)  {
                        case AbonoPeruFiscalization: {
                            logMessage("AbonoPeruFiscalization");
                            Gson gson = new GsonBuilder().create();
                            // Payload names both tickets by till and ticket number; both are
                            // looked up in the store chosen by its Training flag.
                            cAbonoObject aAbonoObject = gson.fromJson(mElement.mItemData, cAbonoObject.class);
                            sdTicket theTicket = cTicket.getzTicket(aAbonoObject.Training).GetTicketByCodigo(aAbonoObject.Caja, aAbonoObject.Numticket);
                            sdTicket theTicketAbonado = cTicket.getzTicket(aAbonoObject.Training).GetTicketByCodigo(aAbonoObject.CajaAbonado, aAbonoObject.NumticketAbonado);
                            // Both tickets must exist; if either lookup fails, the element is
                            // retried as "Ticket not found".
                            if ((theTicketAbonado != null) & (theTicket != null)) {
                                // Builds the printable invoice code and payment date of the refund
                                // ticket for the progress notification.
                                String theCodFactura = cTicket.getzTicket().ComponeCodigoFactura(theTicket.GetCabecera().getSerieFiscal(),
                                        theTicket.GetCabecera().getIdLocal(),
                                        theTicket.GetCabecera().getCajaFiscal(),
                                        theTicket.GetCabecera().getNumfiscal().doubleValue());

                                String theFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(theTicket.GetCabecera().getFechaCobro()));

                                Object[] dvld = new Object[2];
                                dvld[0]=theCodFactura;
                                dvld[1]=theFecha;

                                // The localized template receives the invoice code and date as its
                                // two format arguments.
                                cInternalQueuePersistence.UpdateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("ABONOFISCALIZATION_QUEUE_ITEM_PROCESSING"),dvld));

                                String infoTicket = "SF: "+(theTicket.GetCabecera().getSerieFiscal())+" IL: "+(theTicket.GetCabecera().getIdLocal())+" CF: "+(theTicket.GetCabecera().getCajaFiscal())+" NF: "+(theTicket.GetCabecera().getNumfiscal())+" - "+theTicket.GetCabecera().getCaja()+"/"+theTicket.GetCabecera().getNumticket();
                                infoTicket = "TICKET ABONO ... " + infoTicket;
                                logIfExtended(infoTicket);
                                String infoTicketAbonado = "SF: "+(theTicketAbonado.GetCabecera().getSerieFiscal())+" IL: "+(theTicketAbonado.GetCabecera().getIdLocal())+" CF: "+(theTicketAbonado.GetCabecera().getCajaFiscal())+" NF: "+(theTicketAbonado.GetCabecera().getNumfiscal())+" - "+theTicketAbonado.GetCabecera().getCaja()+"/"+theTicketAbonado.GetCabecera().getNumticket();
                                infoTicketAbonado = "TICKET ABONADO ... " + infoTicketAbonado;
                                logIfExtended(infoTicketAbonado);

                                // The lane is freed later, by the fiscalization callback.
                                processPeruAbono(aAbonoObject.Training,theTicket,theTicketAbonado);
                            } else {
                                // Missing tickets count as a retryable failure, so an element
                                // enqueued before its ticket is stored can succeed on a later
                                // attempt.
                                if (mElement.mNumRetries<15) {
                                    updateElementStatus(mElement,ItemStatus.Retriying, "Ticket not found", null);
                                } else {
                                    updateElementStatus(mElement,ItemStatus.Error, "Ticket not found", null);
                                }
                                updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        }

                        case DocumentPeruFiscalization: {
                            logMessage("DocumentPeruFiscalization");
                            Gson gson = new GsonBuilder().create();
                            // Single-ticket payload; same lookup and notification steps as the
                            // refund branch, then processPeruReceipt.
                            cTicketObject aTicketObject = gson.fromJson(mElement.mItemData, cTicketObject.class);
                            sdTicket theTicket = cTicket.getzTicket(aTicketObject.Training).GetTicketByCodigo(aTicketObject.Caja, aTicketObject.Numticket);
                            if (theTicket != null) {
                                String theCodFactura = cTicket.getzTicket().ComponeCodigoFactura(theTicket.GetCabecera().getSerieFiscal(),
                                        theTicket.GetCabecera().getIdLocal(),
                                        theTicket.GetCabecera().getCajaFiscal(),
                                        theTicket.GetCabecera().getNumfiscal().doubleValue());

                                String theFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(theTicket.GetCabecera().getFechaCobro()));

                                Object[] dvld = new Object[2];
                                dvld[0]=theCodFactura;
                                dvld[1]=theFecha;

                                cInternalQueuePersistence.UpdateNotification(String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALIZATION_QUEUE_ITEM_PROCESSING"),dvld));

                                processPeruReceipt(aTicketObject.Training,theTicket);
                            } else {
                                if (mElement.mNumRetries<15) {
                                    updateElementStatus(mElement,ItemStatus.Retriying, "Ticket not found", null);
                                } else {
                                    updateElementStatus(mElement,ItemStatus.Error, "Ticket not found", null);
                                }
                                updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            }
                            break;
                        }

                        // Unknown runs on the common lane, so that is the lane released below.
                        case Unknown: {
                            logMessage("Unknown");
                            if (mElement.mNumRetries<15) {
                                updateElementStatus(mElement,ItemStatus.Retriying, "Unknown task kind", null);
                            } else {
                                updateElementStatus(mElement,ItemStatus.Error, "Unknown task kind", null);
                            }
                            updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                    }
                } else {
                    logMessage("mElement is null");
                    updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                }
            } catch (Exception e) {
                // Any exception thrown on this thread is recorded with its stack trace as the
                // error text and passed on to persistence, then follows the same 15-attempt retry
                // rule and frees the lane.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String stackTrace = sw.toString();
                logMessage("Exception: "+e.getMessage()+"\n"+stackTrace);
                if (mElement.mNumRetries<15) {
                    updateElementStatus(mElement, ItemStatus.Retriying, e.getMessage()+"\n"+stackTrace, e);
                } else {
                    updateElementStatus(mElement, ItemStatus.Error, e.getMessage()+"\n"+stackTrace, e);
                }
                updateChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
            }
        }
    }

    /**
     * Passed to each job; the job code never invokes it.
     */
    static public interface JobCallback {
        public abstract void onComplete();
    }


    /**
     * With isAsync, persistence runs on a new thread and this returns before the element is
     * stored; two async calls may reach storage in either order.
     */
    static public void addElement(cQueueElement anElement,boolean isAsync) {
        if (isAsync) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    cInternalQueueManager.AddElement(anElement);
                }
            });
            t.start();
        } else {
            cInternalQueueManager.AddElement(anElement);
        }
    }

    /**
     * Alias for enqueueElement, used by both paths of addElement.
     */
    static public void AddElement(cQueueElement anElement) {
        enqueueElement(anElement);
    }
}
