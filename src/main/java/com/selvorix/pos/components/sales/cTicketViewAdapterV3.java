/*
 * Shows the lines of a sales ticket in a RecyclerView: one row per line kept in items, or a single
 * placeholder row when no line is visible. A ticket is attached either directly with go(sdTicket)
 * or fetched asynchronously through the inner cComm, whose handleResult shows a message on failure
 * and otherwise installs the ticket. Both routes register ticketListener and rebuild items through
 * DataCompleted. After that, ticketListener and lineaListener keep items in step as lines are
 * added, changed or given state "D", and they apply their changes on the main thread. Row clicks,
 * long clicks, kitchen-order and delete gestures update the selection and are forwarded to an
 * OnLineSelected callback, gated by ReadOnly and AllowKitchenManagement.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class cTicketViewAdapterV3 extends RecyclerView.Adapter<cTicketViewAdapterV3.DataObjectHolder> {

    /**
     * The attached ticket. It is null until go or a successful handleResult sets it, and Destroy
     * and the failure paths of handleResult set it back to null; while it is null, getItemCount
     * returns 0 and nothing is drawn.
     */
    public sdTicket ticket = null;
    /**
     * One wrapper per shown line, in the order AddNewItem received them; a row position is an
     * index into this list. Destroy sets it to null, after which getItemPosition returns -1.
     */
    protected ArrayList<cTicketViewAdapterItemSimpleV3> items = new ArrayList<>();
    public Context context;
    public Boolean IsEdicion = false;
    /**
     * Chooses the fetch path in cComm.execute (true: plain get, false: get and lock) and blocks
     * the kitchen-order click and delete callbacks when true. The constructors always overwrite
     * this default.
     */
    public Boolean ReadOnly = true;
    /**
     * Lets a long click on the kitchen order reach onLinePrintKitchen even when ReadOnly is true.
     */
    public boolean AllowKitchenManagement = false;
    public LayoutInflater inflater = null;
    public Boolean IsKiosk = false;
    public boolean IsPackEdit = false;
    /**
     * When not empty, AddNewItem keeps only lines whose article code equals this value, and every
     * GetActiveLine lookup by position passes it along, so positions count the filtered lines.
     */
    public String PRODUCT_ONLY = null;
    public ArrayList<View> Vistas = new ArrayList<View>();
    public String caja;
    public Integer numTicket;
    /**
     * Line and index set by the click handlers; setSelectedElement also redraws the old and the
     * new row.
     */
    public sdTicketLine selectedElement = null;
    public int selectedElementNumber = 0;
    public RecyclerView recyclerView;

    /**
     * Wraps the line in an item and registers lineaListener on it, so later changes to the line
     * reach this adapter. With PRODUCT_ONLY set, a line with a different article code is neither
     * added nor listened to. No duplicate check is made; getItemPosition returns the first match.
     */
    public void AddNewItem(sdTicketLine line) {
        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            if (pBasics.isEquals(line.getCodigoArticulo(),PRODUCT_ONLY)) {
                cTicketViewAdapterItemSimpleV3 simple = new cTicketViewAdapterItemSimpleV3(line);
                items.add(simple);
                line.addOnTicketLineaListener(lineaListener);
            }
        } else {
            cTicketViewAdapterItemSimpleV3 simple = new cTicketViewAdapterItemSimpleV3(line);
            items.add(simple);
            line.addOnTicketLineaListener(lineaListener);
        }
    }

    /**
     * Rebuilds items from the ticket while holding the ticket's lineasLockObject, so the loop and
     * other code that takes the same lock do not run at once. Lines with state "D" are skipped,
     * the whole list is redrawn, and then onTicketReaded is reported. The ticket must not be null
     * here.
     */
    public void DataCompleted() {
        items.clear();
        synchronized (ticket.lineasLockObject) {
            for (sdTicketLine linea : ticket.GetLineasTicket())
                if (!pBasics.isEquals(linea.getEstado(), "D")) {
                    AddNewItem(linea);
                }
        }
        notifyDataSetChanged();

        if (productoTicketListener!=null) productoTicketListener.onTicketReaded(ticket);

    }

    /**
     * Empties the list and reports onTicketReaded with the current ticket. Every failure path in
     * handleResult sets ticket to null first, so the listener receives null there.
     */
    public void DataNotCompleted() {
        items.clear();
        notifyDataSetChanged();

        if (productoTicketListener!=null) productoTicketListener.onTicketReaded(ticket);
    }

    /**
     * Same rebuild as DataCompleted, but without telling productoTicketListener.
     */
    public void DataReconstruct() {
        items.clear();
        synchronized (ticket.lineasLockObject) {
            for (sdTicketLine linea : ticket.GetLineasTicket())
                if (!pBasics.isEquals(linea.getEstado(), "D")) {
                    AddNewItem(linea);
                }
        }
        notifyDataSetChanged();
    }

    /**
     * Detaches ticketListener and drops items and ticket; with ticket null, the final notify
     * leaves getItemCount at 0. When no ticket is attached, only the notify runs.
     */
    public void Destroy() {
        if (ticket!=null) {
            ticket.removeOnTicketListener(ticketListener);
            items.clear();
            items = null;
            ticket=null;
        }
        notifyDataSetChanged();
    }

    /**
     * Entry used by onLineAdded, so a line that arrives already in state "D" never gets a row.
     */
    public void AddNewLineListener(sdTicketLine linea) {
        if (!pBasics.isEquals(linea.getEstado(), "D")) AddNewItem(linea);
    }

    /**
     * Listens to the attached ticket; go and handleResult register it and Destroy removes it.
     */
    public sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
        @Override
        public void onLineAdded(final sdTicketLine linea) {
            try {
                // RecyclerView notifications have to happen on the main thread. On it, the work
                // runs at once; from any other thread the same steps are posted through a Handler
                // on the main Looper.
                if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    AddNewLineListener(linea);
                    int where = getItemPosition(linea);
                    // where is -1 when the line was not added (state "D" or filtered out by
                    // PRODUCT_ONLY). If the new line is the only visible one, the placeholder was
                    // at position 0: the count goes from 1 (placeholder) to 1 (one line), so the
                    // row is changed rather than inserted. With two or more lines, a true insert
                    // is announced.
                    if (where!=-1) { if (getRealItemCount()==1) notifyItemChanged(where); else notifyItemInserted(where); }
                    if (ticket.GetActiveLine(0)!=null) ticket.GetActiveLine(0).IsModified = false;
                } else {
                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AddNewLineListener(linea);
                            int where = getItemPosition(linea);
                            if (where!=-1) { if (getRealItemCount()==1) notifyItemChanged(where); else notifyItemInserted(where); }
                            if (ticket.GetActiveLine(0)!=null) ticket.GetActiveLine(0).IsModified = false;
                        };
                    });
                }
            } catch (Exception e) { }
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra extra) {

        }

        @Override
        public void onPaymentAdded(sdTicketPayment payment) {

        }

        @Override
        public void onTicketChanged(sdTicket ticket) {
            // The parameter hides the field, so the adapter's own ticket is forwarded through the
            // qualified this.
            if (productoTicketListener!=null) productoTicketListener.onTicketChanged(cTicketViewAdapterV3.this.ticket);
        }

    };

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnProductoTicketListener(OnProductoTicketListener listener) {
        productoTicketListener = listener;
    }

    public interface OnProductoTicketListener {
        void onTicketReaded(sdTicket ticket);
        void onTicketChanged(sdTicket ticket);
    }

    public OnProductoTicketListener productoTicketListener = null;

    /**
     * Receives the loaded ticket, or null on every failure path of handleResult.
     */
    public interface OncCommCompleted {
        public void onCompleted(sdTicket parameter);
    }

    /**
     * Values that execute passes to syTickets; go(String, Integer) fills them from its arguments
     * and from cMainObject's training flag.
     */
    public class cCommData {
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    /**
     * Inner, not static, so its callbacks can set the adapter's ticket field and call
     * DataCompleted or DataNotCompleted.
     */
    public class cComm {
        public OncCommCompleted completedListener = null;

        public void SetOncCommCompleted(OncCommCompleted listener) {
            completedListener = listener;
        }

        public void cCommGetTicket() {
        }

        /**
         * Takes null, a String code or an sdTicket, and always handles it on the main thread
         * through a posted Runnable. A null result shows the IO_ERROR message. Only when the
         * message callback runs is ticket cleared, the list emptied and null reported. Each
         * message callback unregisters itself from pMessage after running.
         */
        public void handleResult(final Object result) {
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        // The callback is registered before ShowMessage so that the end of this
                        // message reaches it.
                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                ticket = null;
                                DataNotCompleted();
                                if (completedListener != null) {
                                    completedListener.onCompleted(null);
                                }
                                pMessage.removeOnMessageCallback();
                            }
                        });
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),  psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("IO_ERROR"));
                        return;
                    }
                    // A String is an error code. ticket is cleared right away. USRBLOCK,
                    // TERMBLOCK, NOTEXIST or NOTEXISTS, and IOERROR pick the USR_LOCK, TERM_LOCK,
                    // NOT_EXISTS and IO_ERROR texts; any other string also shows IO_ERROR. Each
                    // case empties the list and reports null only from its message callback.
                    if (result instanceof String) {
                        ticket=null;
                        if (pBasics.isEquals((String)result,"USRBLOCK"))  {
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    DataNotCompleted();
                                    if (completedListener != null) {
                                        completedListener.onCompleted(null);
                                    }
                                    pMessage.removeOnMessageCallback();
                                }
                            });
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),  psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                            return;
                        }
                        if (pBasics.isEquals((String)result,"TERMBLOCK"))  {
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    DataNotCompleted();
                                    if (completedListener != null) {
                                        completedListener.onCompleted(null);
                                    }
                                    pMessage.removeOnMessageCallback();
                                }
                            });
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),  psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("TERM_LOCK"));
                            return;
                        }
                        if ((pBasics.isEquals((String)result,"NOTEXIST")) || (pBasics.isEquals((String)result,"NOTEXISTS")))  {
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    DataNotCompleted();
                                    if (completedListener != null) {
                                        completedListener.onCompleted(null);
                                    }
                                    pMessage.removeOnMessageCallback();
                                }
                            });
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),  psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("NOT_EXISTS"));
                            return;
                        }
                        if (pBasics.isEquals((String)result,"IOERROR"))  {
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    DataNotCompleted();
                                    if (completedListener != null) {
                                        completedListener.onCompleted(null);
                                    }
                                    pMessage.removeOnMessageCallback();
                                }
                            });
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),  psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("IO_ERROR"));
                            return;
                        }
                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                DataNotCompleted();
                                if (completedListener != null) {
                                    completedListener.onCompleted(null);
                                }
                                pMessage.removeOnMessageCallback();
                            }
                        });
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("IO_ERROR"));
                        return;
                    }
                    try {
                        // An object that is neither null, a String nor an sdTicket fails this
                        // cast; the catch below then reports null. The new ticket is initialized
                        // and unfrozen before it becomes the adapter's ticket. ticketListener is
                        // added before DataCompleted rebuilds the list, so lines added afterwards
                        // also get rows.
                        sdTicket newTicket = (sdTicket) result;
                        if (newTicket!=null) {
                            newTicket.Initialize();
                            newTicket.UnFreeze();
                            ticket = newTicket;
                            ticket.removeAllSalesComponentTicketListener();
                            ticket.addOnTicketListener(ticketListener);
                            DataCompleted();
                            if (completedListener != null) {
                                // getOuter().ticket is the ticket field just set, so the listener
                                // receives the installed ticket.
                                completedListener.onCompleted(getOuter().ticket);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        if (completedListener != null) {
                            completedListener.onCompleted(null);
                            return;
                        }
                    }
                }
            });
        }

        /**
         * With ReadOnly true the ticket is only fetched. Otherwise it is fetched and locked,
         * passing the configured CAJA value, a lock string that TicketUserLockHelper builds for
         * UP_OVERRIDETICKETLOCK from the current zTicket, and the current user. The answer always
         * ends in handleResult.
         */
        public void execute(cCommData params) {
            if (ReadOnly) {
                syTickets.getTicket(params.TRAINING, params.CAJA, params.CODIGO, new syTickets.IGetTicket() {
                    @Override
                    public void completed(sdTicket newTicket) {
                        handleResult(newTicket);
                    }
                });
            } else {
                // This local zTicket hides the adapter's ticket field inside this branch.
                cTicket.zTicket ticket = cTicket.getzTicket();
                String tipoanulacion = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticket);
                syTickets.getTicketAndLock(params.TRAINING, params.CAJA, params.CODIGO, fpConfigData.getConfig("CAJA", "CAJA"), tipoanulacion, cMainObject.INSTANCE.getUSUARIO(), new syTickets.IGetTicketAndLock() {
                    @Override
                    public void completed(String result, sdTicket ticket) {
                        // In the lock path, cDBTicket is told first; a ticket is preferred over
                        // the result string, so a result string counts only when no ticket came
                        // back.
                        cDBTicket.OtherTicketOperationCompleted();
                        if (ticket != null) {
                            handleResult(ticket);
                        } else {
                            handleResult(result);
                        }
                    }
                });
            }
        }

        final cTicketViewAdapterV3 getOuter() {
            return cTicketViewAdapterV3.this;
        }
    }

    /**
     * Registered on every line that AddNewItem accepts. A change that leaves the line not in state
     * "D" redraws its row, on the main thread, like onLineAdded.
     */
    public sdTicketLine.OnTicketLineaListener lineaListener = new sdTicketLine.OnTicketLineaListener() {

        @Override
        public void onTicketLineaChanged(sdTicketLine linea) {
            try {
                // A line that becomes deleted ("D") is taken out of items on the main thread,
                // either right away or by posting to it.
                if (pBasics.isEquals(linea.getEstado(), "D")) {
                    if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        removeLineItem(linea);
                    } else {
                        final Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeLineItem(linea);
                            }
                        });
                    }
                } else {
                    if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        notifyItemChanged(getItemPosition(linea));
                    } else {
                        final Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(getItemPosition(linea));
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Does nothing if the line has no row. Removing the last visible line makes the placeholder
     * take position 0: with one item at index 0, after the removal getRealItemCount is 0 and
     * getItemCount stays 1, so notifyItemChanged(0) redraws that row as the placeholder instead of
     * removing it.
     */
    private void removeLineItem(sdTicketLine linea) {
        int index = getItemPosition(linea);
        if (index == -1) return;
        items.remove(index);
        if (getRealItemCount() == 0) notifyItemChanged(index); else notifyItemRemoved(index);
    }

    /**
     * Compares by reference (==), not equals, and returns the first matching index; -1 when the
     * line is absent or items is null.
     */
    public int getItemPosition(sdTicketLine linea) {
        int item = -1;
        if (items==null) return item;
        for (cTicketViewAdapterItemSimpleV3 itemData : items) {
            if (itemData.getTicketLinea()==linea) {
                item = items.indexOf(itemData);
                break;
            }
        }
        return item;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // The placeholder row only gets its localized texts. Newlines become <br /> because
        // Html.fromHtml treats a plain newline as ordinary whitespace.
        if ((position==0) && (getRealItemCount()==0)) {
            TextView emptyLabelHeader = (TextView) holder.rootView.findViewById(R.id.emptyListLabelHeader);
            TextView emptyLabelBody = (TextView) holder.rootView.findViewById(R.id.emptyListLabelBody);
            if (emptyLabelHeader != null)
                emptyLabelHeader.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_TICKET_GRID_HEADER").replaceAll("\n","<br />")));
            if (emptyLabelBody != null)
                emptyLabelBody.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_TICKET_GRID_BODY").replaceAll("\n","<br />")));
            return;
        }

        // Any other row is a cTicketViewAdapterItemV3. Views are recycled, so the adapter's
        // listeners and flags are set again on every bind. The line comes from
        // ticket.GetActiveLine and the wrapper from items at the same position, so both lists must
        // share order. An exception is printed and leaves the row as it was.
        cTicketViewAdapterItemV3 newone = ((cTicketViewAdapterItemV3) holder.itemView);
        newone.IsKiosk = IsKiosk;
        newone.IsPackEdit = IsPackEdit;
        newone.setClickable(true);
        newone.setOnClickListener(clickListener);
        newone.setOnLongClickListener(longClickListener);
        newone.setOnChangeKitchenOrder(kitchenOrderListener);
        newone.setOnDeleteLinea(deleteLineListener);
        newone.holder = holder;
        try {
            newone.RemoveTicketListener();
            newone.setTicketLinea(ticket.GetActiveLine(position, PRODUCT_ONLY));
            newone.simple = items.get(position);
            newone.LastArtic = items.get(position).LastArtic;
            newone.Adapter = this;
            newone.ConstructView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the LayoutInflater from the context's system service; onCreateViewHolder uses it for
     * every row.
     */
    public cTicketViewAdapterV3(Context context, Boolean readOnly) {
        this.context = context;
        this.ReadOnly = readOnly;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public cTicketViewAdapterV3(Context context, Boolean readOnly, Boolean AllowKitchenManagement) {
        this(context, readOnly);
        this.AllowKitchenManagement = AllowKitchenManagement;
    }

    /**
     * The position doubles as the id, so an id does not follow a line when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * 99 marks the placeholder (position 0 with no visible line). 1 marks a line whose type is
     * "3". 0 covers the rest, including a missing line or one in state "D". For example, with two
     * visible lines where the second has type "3", positions 0 and 1 give 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        if ((position==0) && (getRealItemCount()==0)) return 99;
        if (ticket.GetActiveLine(position, PRODUCT_ONLY) == null) {
            return 0;
        } else {
            if (ticket.GetActiveLine(position, PRODUCT_ONLY).getEstado().equals("D")) {
                return 0;
            } else {
                if (ticket.GetActiveLine(position, PRODUCT_ONLY).getTipo().equals("3")) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Looks the line up in the ticket with the PRODUCT_ONLY filter, not in items; null when no
     * ticket is attached.
     */
    public Object getItem(int ix) {
        if (this.ticket != null) {
            return this.ticket.GetActiveLine(ix, PRODUCT_ONLY);
        } else {
            return null;
        }
    }

    /**
     * Gives 0 without a ticket, 1 (the placeholder) when a ticket has no visible line, and
     * otherwise the size of items. For example, an attached ticket whose lines are all "D" yields
     * 1.
     */
    @Override
    public int getItemCount() {
        if (this.ticket ==null) {
            return 0;
        } else {
            if (getRealItemCount()==0) return 1;
            return this.items.size();
        }
    }

    /**
     * Counts the items whose line is present and not in state "D"; 0 when no ticket is attached,
     * before items is touched.
     */
    public int getRealItemCount() {
        if (this.ticket ==null) return 0;
        int rc = 0;
        for (cTicketViewAdapterItemSimpleV3 simple : items) {
            if ((simple.getTicketLinea()!=null) && (!pBasics.isEquals("D",simple.getTicketLinea().getEstado()))) {
                rc++;
            }
        }
        return rc;
    }

    /**
     * Both positions are found before and after the swap, so the old and the new row both redraw.
     * A line that has no row is not redrawn, and null clears the selection.
     */
    public void setSelectedElement(sdTicketLine value) {
        int lastIndex = -1;
        if (selectedElement!= null) lastIndex = getItemPosition(selectedElement);
        selectedElement = value;
        int newIndex = -1;
        if (selectedElement!=null) newIndex = getItemPosition(selectedElement);
        if (lastIndex!=-1)  notifyItemChanged(lastIndex);
        if (newIndex!=-1)  notifyItemChanged(newIndex);
    }

    public sdTicketLine getSelectedElement() {
        return selectedElement;
    }

    public int getSelectedElementNumber() {
        return selectedElementNumber;
    }

    public void setSelectedElementNumber(int value) {
        selectedElementNumber = value;
    }

    public sdTicket getTicket() {
        return this.ticket;
    }

    public sdTicketHeader getTicketCabecera() {
        if (this.ticket != null) {
            return this.ticket.GetCabecera();
        } else {
            return null;
        }
    }

    /**
     * Type 99 inflates empty_ticket at full height, with sizes, fonts and colours from
     * fpEditBaseControl and psCommon; its texts are set in onBindViewHolder. Type 0 uses the plain
     * item layout, and any other type the "componente" layout. In kiosk mode,
     * pBasics.isPlusMiniKiosk picks between the two kiosk variants. The inflated root must be a
     * cTicketViewAdapterItemV3.
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View element = null;

        if (viewType==99) {
            View convertView = inflater.inflate(R.layout.empty_ticket, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // The empty placeholder fills the list's height.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(layoutParams);


            TextView emptyLabelHeader = (TextView) convertView.findViewById(R.id.emptyListLabelHeader);
            TextView emptyLabelBody = (TextView) convertView.findViewById(R.id.emptyListLabelBody);
            if (emptyLabelHeader != null) {
                emptyLabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyHeaderTextSize());
                emptyLabelHeader.setTypeface(psCommon.INSTANCE.getTf_Bold());
                emptyLabelHeader.setTextColor(fpEditBaseControl.getEmptyHeaderTextColor());
            }
            if (emptyLabelBody != null) {
                emptyLabelBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyBodyTextSize());
                emptyLabelBody.setTypeface(psCommon.INSTANCE.getTf_Normal());
                emptyLabelBody.setTextColor(fpEditBaseControl.getEmptyBodyTextColor());
            }

            return new DataObjectHolder(convertView, false);
        } else {
            if (viewType == 0) {
                int resource_ID = R.layout.vistaticket_item_v3;
                if (IsKiosk) {
                    if (pBasics.isPlusMiniKiosk()) {
                        resource_ID = R.layout.vistakiosk_item_v4;
                    } else {
                        resource_ID = R.layout.vistakioskmini_item_v4;
                    }
                }
                element = inflater.inflate(resource_ID, parent, false);
                cTicketViewAdapterItemV3 singleton = (cTicketViewAdapterItemV3) element;
                return new DataObjectHolder(singleton, IsKiosk);
            } else {
                int resource_ID = R.layout.vistaticket_item_v3;
                if (IsKiosk) {
                    if (pBasics.isPlusMiniKiosk()) {
                        resource_ID = R.layout.vistakiosk_item_componente_v4;
                    } else {
                        resource_ID = R.layout.vistakioskmini_item_componente_v4;
                    }
                } else resource_ID = R.layout.vistaticket_item_componente_v3;
                element = inflater.inflate(resource_ID, parent, false);
                cTicketViewAdapterItemV3 singleton = (cTicketViewAdapterItemV3) element;
                return new DataObjectHolder(singleton, IsKiosk);
            }
        }
    }


    // inner class to hold a reference to each item of RecyclerView
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View rootView;
        public CircleImageView avatarImage;
        public LinearLayout variableLayout;
        public View textsView;
        public ImageView estadoImage;
        public RelativeLayout orderLayout;
        public TextView kitchenOrderText;
        public LinearLayout pendingOrderLayout;
        public ImageView pendingOrderImage;
        public LinearLayout claimedLayout;
        public ImageView claimedImage;
        public ImageView deleteButton;

        /**
         * Looks up the row's sub-views once; ids absent from a layout leave their field null, and
         * deleteButton is only looked up in kiosk mode. The holder's own click handlers do nothing
         * and its long click returns true. Item rows get the adapter's listeners at bind, so only
         * the placeholder keeps these.
         */
        public DataObjectHolder(View listItemView, boolean IsKiosk) {
            super(listItemView);

            rootView=listItemView;

            avatarImage = listItemView.findViewById(R.id.vistaticket_item_imagenproducto);
            variableLayout = listItemView.findViewById(R.id.vistaticket_layout_variableticket);
            textsView = listItemView.findViewById(R.id.vistaticket_item_textos);
            estadoImage = listItemView.findViewById(R.id.vistaticket_item_estado);
            orderLayout = listItemView.findViewById(R.id.vistaticket_layout_order);
            kitchenOrderText = listItemView.findViewById(R.id.vistaticket_item_ordercocina);
            pendingOrderLayout = listItemView.findViewById(R.id.vistaticket_layout_pendingorder);
            pendingOrderImage = listItemView.findViewById(R.id.vistaticket_image_pendingorder);
            claimedLayout = listItemView.findViewById(R.id.vistaticket_layout_claimed);
            claimedImage = listItemView.findViewById(R.id.vistaticket_image_claimed);


            if (IsKiosk) deleteButton = (ImageView) listItemView.findViewById(R.id.vistaticket_deletebutton);

            listItemView.setOnClickListener(this);


            listItemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    /**
     * Does nothing in kiosk mode. onLineSelected can veto by returning false. Otherwise the line
     * is selected, and its number becomes the index of the first wrapper holding the same line, or
     * 0 if none is found or an exception occurs.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            if (!IsKiosk) {
                if (onLineSelected != null) {
                    if (!onLineSelected.onClick((cTicketViewAdapterItemV3) v)) return;
                }
                setSelectedElement(((cTicketViewAdapterItemV3) v).getTicketLinea());
                try {
                    setSelectedElementNumber(items.indexOf(((cTicketViewAdapterItemV3) v).simple));
                    for (cTicketViewAdapterItemSimpleV3 simple : items) {
                        if (simple.getTicketLinea() == ((cTicketViewAdapterItemV3) v).simple.getTicketLinea()) {
                            setSelectedElementNumber(items.indexOf(simple));
                            return;
                        }
                    }
                    setSelectedElementNumber(0);
                } catch (Exception e) {
                    setSelectedElementNumber(0);
                }
            }
        }
    };

    /**
     * Works like clickListener but also in kiosk mode, and returns true on every path, so the long
     * press is always consumed.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onLineSelected != null) {
                if (!onLineSelected.onLongClick((cTicketViewAdapterItemV3) v)) return true;
            }
            setSelectedElement(((cTicketViewAdapterItemV3) v).getTicketLinea());
            try {
                setSelectedElementNumber(items.indexOf(((cTicketViewAdapterItemV3) v).simple));
                for (cTicketViewAdapterItemSimpleV3 simple : items) {
                    if (simple.getTicketLinea() == ((cTicketViewAdapterItemV3) v).simple.getTicketLinea()) {
                        setSelectedElementNumber(items.indexOf(simple));
                        return true;
                    }
                }
                setSelectedElementNumber(0);
            } catch (Exception e) {
                setSelectedElementNumber(0);
            }
            return true;
        }
    };


    public void setOnLineSelected(cTicketViewAdapterV3.OnLineSelected monLineSelected) {
        onLineSelected = monLineSelected;
    }


    /**
     * Handlers for row gestures. onClick and onLongClick can stop the selection by returning
     * false; the other three are gated by ReadOnly and AllowKitchenManagement.
     */
    public interface OnLineSelected {
        boolean onClick(cTicketViewAdapterItemV3 v);
        boolean onLongClick(cTicketViewAdapterItemV3 v);
        void onLineChangeOrder(cTicketViewAdapterItemV3 v);
        void onLinePrintKitchen(cTicketViewAdapterItemV3 v);
        void onLineDelete(cTicketViewAdapterItemV3 v);
    }

    public OnLineSelected onLineSelected = null;

    /**
     * A click on the kitchen order is forwarded only when not ReadOnly. A long click needs
     * !ReadOnly || AllowKitchenManagement: with ReadOnly true and AllowKitchenManagement false, it
     * is dropped.
     */
    public cTicketViewAdapterItemV3.KitchenOrderListener kitchenOrderListener = new cTicketViewAdapterItemV3.KitchenOrderListener() {
        @Override
        public void onKitchenOrderClick(cTicketViewAdapterItemV3 v) {
            if (!ReadOnly) if (onLineSelected != null) {
                onLineSelected.onLineChangeOrder(v);
            }
        }

        @Override
        public void onKitchenOrderLongClick(cTicketViewAdapterItemV3 v) {
            if ((!ReadOnly) || ((ReadOnly) && (AllowKitchenManagement))) if (onLineSelected != null) {
                onLineSelected.onLinePrintKitchen(v);
            }

        }
    };

    /**
     * Deleting is forwarded only when not ReadOnly.
     */
    public cTicketViewAdapterItemV3.DeleteLineaListener deleteLineListener = new cTicketViewAdapterItemV3.DeleteLineaListener() {
        @Override
        public void onLineaDelete(cTicketViewAdapterItemV3 v) {
            if (!ReadOnly) if (onLineSelected != null) {
                onLineSelected.onLineDelete(v);
            }

        }
    };

    /**
     * Attaches a ticket already in memory, synchronously. The ticket and its header must not be
     * null. Its earlier sales-component listeners are cleared before ticketListener is added and
     * the list is rebuilt.
     */
    public void go(sdTicket myTicket) {
        caja = myTicket.GetCabecera().getCaja();
        numTicket = myTicket.GetCabecera().getNumticket();
        ticket = myTicket;
        myTicket.removeAllSalesComponentTicketListener();
        ticket.addOnTicketListener(ticketListener);
        DataCompleted();
    }


    /**
     * Fetches the ticket asynchronously: the list changes later, when handleResult runs on the
     * main thread. Each call uses a new cComm with no completedListener, so only
     * productoTicketListener learns of the result.
     */
    public void go(String caja, Integer numTicket) {
        this.caja = caja;
        this.numTicket = numTicket;

        cComm comm = new cComm();
        cCommData data = new cCommData();
        data.CAJA = this.caja;
        data.CODIGO = this.numTicket;
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();

        comm.execute(data);
    }
    /**
     * Keeps the RecyclerView this adapter is attached to.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
