/*
 * Binds the lines of one sdDocument to a list view and keeps that list in step with changes to the
 * document. A document comes either from go(clase, numDocumento), which runs cComm to fetch it off
 * the UI thread and handles the outcome in onPostExecute, or from go(doc), which attaches a
 * document already in memory. Both routes register documentoListener and then call DataCompleted.
 * DataCompleted rebuilds items with one wrapper per line whose state is not "D" and subscribes
 * lineaListener to each of those lines. Later additions and deletions come in through these
 * listeners, are applied to items and redrawn on the main thread, and getView binds each row to
 * items and to the document's active line at the same index.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentHeader;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.commons.syncro.syDocumentos;

import java.util.ArrayList;

/**
 * Every row view this adapter produces is cast to cDocumentoAdapterItemV2, so the root of the
 * inflated row layout must be of that class. The click listeners rely on the same cast.
 */
public class cDocumentoAdapterV2 extends BaseAdapter {
        /**
         * Request handed to cComm.execute. loadDocument passes TRAINING, CLASE and CODIGO to
         * syDocumentos.getDocumento in that order.
         */
        public class cCommData {
                public String CLASE;
                public Integer CODIGO;
                public Boolean TRAINING;
        }
        /**
         * doInBackground runs loadDocument on a worker thread and leaves the answer in result.
         * onPostExecute then runs on the UI thread and sorts result into three cases: null, a
         * status string, or a document. The Boolean that doInBackground returns is always true and
         * plays no part in picking the case.
         */
        public class cComm extends AsyncTask<cCommData, String, Boolean> {
                /**
                 * Leaves result as null, a String status code or a document object, which are the
                 * three shapes onPostExecute handles. It returns true whatever getDocumento gave
                 * back.
                 */
                public final Boolean loadDocument() {

                        result = syDocumentos.getDocumento(data.TRAINING,data.CLASE,data.CODIGO);

                        return true;
                }


                /**
                 * Written by doInBackground and read afterwards in onPostExecute, so both fields
                 * describe the last run of this task.
                 */
                public cCommData data;
                public Object result;

                /**
                 * Receives the loaded document on success. It receives null on the failure paths,
                 * except for a status string outside the four known codes. It stays null unless
                 * SetOncCommCompleted is called before the task finishes.
                 */
                public OncCommCompleted completedListener = null;

                public void SetOncCommCompleted(OncCommCompleted listener) {
                        completedListener = listener;
                }

                @Override
                public void onCancelled() {

                        super.onCancelled();
                }

                @Override
                public void onPreExecute() {

                        super.onPreExecute();
                }

                @Override
                public Boolean doInBackground(cCommData... params) {

                        // Only the first request is read, and any further arguments to execute are
                        // ignored. Calling execute with no argument would throw here.
                        data = params[0];

                        loadDocument();

                        return true;

                }

                @Override
                public void onPostExecute(final Boolean success) {
                        super.onPostExecute(success);

                        // A null answer is shown as an I/O error. The callback is registered
                        // before the message is displayed so that dismissing it clears documento,
                        // empties the list and reports null to completedListener. The callback
                        // then removes itself, so a later message does not repeat these steps.
                        if (result==null) {
                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                                documento = null;
                                                DataNotCompleted();
                                                if (completedListener!=null) completedListener.onCompleted(null);
                                                pMessage.removeOnMessageCallback();
                                        }
                                });
                                pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("IO_ERROR"));
                        } else if (result instanceof String) {
                                // Any status string drops the bound document at once, before a
                                // message is shown, so getCount reports 0 from here on.
                                documento = null;
                                // Each recognised code shows its own localised message and, once
                                // that message is dismissed, empties the list and reports null. A
                                // string matching none of USRBLOCK, TERMBLOCK, NOTEXIST or IOERROR
                                // only clears documento: no message is shown, DataNotCompleted is
                                // not called and completedListener is not notified.
                                if (pBasics.isEquals((String)result,"USRBLOCK")) {
                                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                        DataNotCompleted();
                                                        if (completedListener!=null) completedListener.onCompleted(null);
                                                        pMessage.removeOnMessageCallback();
                                                }
                                        });
                                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                                }
                                if (pBasics.isEquals((String)result,"TERMBLOCK")) {
                                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                        DataNotCompleted();
                                                        if (completedListener!=null) completedListener.onCompleted(null);
                                                        pMessage.removeOnMessageCallback();
                                                }
                                        });
                                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("TERM_LOCK"));
                                }
                                if (pBasics.isEquals((String)result,"NOTEXIST")) {
                                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                        DataNotCompleted();
                                                        if (completedListener!=null) completedListener.onCompleted(null);
                                                        pMessage.removeOnMessageCallback();
                                                }
                                        });
                                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("NOT_EXISTS"));
                                }
                                if (pBasics.isEquals((String)result,"IOERROR")) {
                                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                        DataNotCompleted();
                                                        if (completedListener!=null) completedListener.onCompleted(null);
                                                        pMessage.removeOnMessageCallback();
                                                }
                                        });
                                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Información al usuario"), psCommon.INSTANCE.getMasterLanguageString("IO_ERROR"));
                                }
                        } else {
                                // Any other object is taken to be a document. If the cast throws,
                                // only completedListener hears of it, with null, while documento
                                // and items keep their previous values.
                                try {
                                        sdDocument document = (sdDocument)result;
                                        if (document!=null) {
                                                // UnFreeze runs before the document is stored and
                                                // listened to. documento must be assigned before
                                                // DataCompleted, because DataCompleted walks
                                                // documento's lines. Inside DataCompleted,
                                                // productoDocumentoListener gets onDocumentoReaded
                                                // before completedListener gets the document.
                                                document.UnFreeze();
                                                documento = document;
                                                documento.addOnDocumentoListener(documentoListener);
                                                DataCompleted();
                                                if (completedListener!=null) completedListener.onCompleted(documento);
                                        }
                                } catch (Exception e) {
                                        if (completedListener!=null) completedListener.onCompleted(null);
                                }
                        }
                }

                @Override
                public void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                }
        }

        /**
         * Receives the outcome of one cComm run: the document, or null when loading failed.
         */
        public interface OncCommCompleted {
                public abstract void onCompleted(sdDocument param);
        }

        /**
         * Outside observer of the bound document. onDocumentoReaded follows both DataCompleted and
         * DataNotCompleted, and after a failure it receives null. onDocumentoLineAdded follows
         * each line added to the document, and onDocumentoChanged forwards document changes.
         */
        public interface OnProductoDocumentoListener {
                public abstract void onDocumentoChanged(sdDocument documento);
                public abstract void onDocumentoLineAdded(sdDocument documento);
                public abstract void onDocumentoReaded(sdDocument documento);
        }

        public sdDocument getDocumento() {
                return documento;
        }
        /**
         * Null before anything is loaded, after a failed load and after Destroy. getCount and
         * getItem check for null, while getView and the line listeners assume a document is bound.
         */
        public sdDocument documento = null;
        public String clase;
        public Integer numDocumento;
        public LayoutInflater inflater;
        public Context context;
        public Boolean IsEdicion = false;
        public Boolean ReadOnly = true;
        public ArrayList<View> Vistas =new ArrayList<View>();
        public OnProductoDocumentoListener productoDocumentoListener = null;

        public void setOnProductoDocumentoListener(OnProductoDocumentoListener listener) {
                this.productoDocumentoListener = listener;
        }

        public sdDocumentLine getSelectedElement() {
                return selectedElement;
        }

        /**
         * Stores the touched line and redraws the list. Because notifyDataSetChanged is called
         * here, this must run on the UI thread, which is where the click listeners call it.
         */
        public void setSelectedElement(sdDocumentLine selectedElement) {
                this.selectedElement = selectedElement;
                notifyDataSetChanged();
        }

        /**
         * Only stores the index and does not redraw. The click listeners call it after
         * setSelectedElement.
         */
        public void setSelectedElementNumber(int value) {
                selectedElementNumber = value;
        }

        public int getSelectedElementNumber() {
                return selectedElementNumber;
        }

        /**
         * The last line chosen by a tap or long press, and its position in items. The position
         * falls back to 0 when the line cannot be found.
         */
        public sdDocumentLine selectedElement = null;
        public int selectedElementNumber = 0;


        /**
         * Returns null instead of throwing when no document is bound.
         */
        public sdDocumentHeader getDocumentoCabecera() {
                if (documento!=null) return documento.GetCabecera();
                else return null;
        }

        /**
         * The context must be able to supply the layout inflater service. The inflater is fetched
         * once here and reused by every getView call.
         */
        public cDocumentoAdapterV2(Context context,Boolean ReadOnly) {
                this.context=context;
                this.ReadOnly = ReadOnly;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returning true from either method lets the adapter mark the touched row as selected,
         * while returning false leaves the selection as it was. With no listener set, every touch
         * selects.
         */
        public interface OnLineSelected {
                public abstract boolean onClick(cDocumentoAdapterItemV2 item);
                public abstract boolean onLongClick(cDocumentoAdapterItemV2 item);
        }

        public OnLineSelected lineSelectedListener = null;

        public void setOnLineSelected(OnLineSelected listener) {
                this.lineSelectedListener = listener;
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {

                        boolean thereAreListeners = false;

                        if (lineSelectedListener!=null) {
                                // The cast assumes v is a row built by getView, and only those
                                // rows are given this listener.
                                if (lineSelectedListener.onClick((cDocumentoAdapterItemV2) v)) thereAreListeners = true;
                        } else thereAreListeners = true;

                        // The index is first taken from items.indexOf on the row's wrapper. It is
                        // then replaced by scanning items for the wrapper that holds the same line
                        // object, compared by reference. For example, with three wrappers and the
                        // tapped row holding the second wrapper's line, the number becomes 1. If
                        // no wrapper matches, or any step throws, it becomes 0.
                        if (thereAreListeners) {
                                setSelectedElement(((cDocumentoAdapterItemV2) v).getDocumentoLinea());
                                try {
                                        setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) v).simple));
                                        for (cDocumentoAdapterItemSimpleV2 item:items) {
                                                if (item.getDocumentoLinea() == ((cDocumentoAdapterItemV2) v).simple.getDocumentoLinea()) {
                                                        setSelectedElementNumber(items.indexOf(item));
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
         * Applies the same selection rules as clickListener. It always returns true, so the long
         * press is consumed and no ordinary click follows it, even when the listener declined the
         * selection.
         */
        public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                        boolean thereAreListeners = false;

                        if (lineSelectedListener!=null) {
                                if (lineSelectedListener.onLongClick((cDocumentoAdapterItemV2) v)) thereAreListeners = true;
                        } else thereAreListeners = true;

                        if (thereAreListeners) {
                                setSelectedElement(((cDocumentoAdapterItemV2) v).getDocumentoLinea());
                                try {
                                        setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) v).simple));
                                        for (cDocumentoAdapterItemSimpleV2 item : items) {
                                                if (item.getDocumentoLinea() == ((cDocumentoAdapterItemV2) v).simple.getDocumentoLinea()) {
                                                        setSelectedElementNumber(items.indexOf(item));
                                                        return true;
                                                }
                                        }
                                        setSelectedElementNumber(0);
                                } catch (Exception e) {
                                        setSelectedElementNumber(0);
                                }
                        }

                        return true;

                }
        };

        /**
         * Lines already in state "D" never get a wrapper. This is the entry point for lines
         * announced by documentoListener.
         */
        public void AddNewLineListener(sdDocumentLine line) {
                if (!pBasics.isEquals(line.getEstado() ,"D")) {
                        AddNewItem(line);
                }

        }

        /**
         * Appends a wrapper at the end of items and subscribes lineaListener to the line, so later
         * state changes on that line reach this adapter. It does not redraw, so callers call
         * notifyDataSetChanged afterwards. Calling it twice for the same line adds a second
         * wrapper.
         */
        public void AddNewItem(sdDocumentLine line) {
                cDocumentoAdapterItemSimpleV2 dtemp = new cDocumentoAdapterItemSimpleV2(line);

                items.add(dtemp);
                line.addOnDocumentoLineaListener(lineaListener);
        }

        /**
         * When any line turns "D", items is rebuilt from the document's lines instead of one
         * wrapper being removed, so items keeps following the document's order. Any other change
         * to a line leaves items alone and only triggers a redraw.
         */
        public sdDocumentLine.OnDocumentoLineaListener lineaListener = new sdDocumentLine.OnDocumentoLineaListener() {
                @Override
                public void onDocumentoLineaChanged(sdDocumentLine line) {

                        try {
                                // Tener en cuenta lineas que han sido borradas
                                if (pBasics.isEquals(line.getEstado() , "D")) {
                                        // Línea borrada, purgar
                                        items.clear();
                                        for (sdDocumentLine linea:documento.GetLineasDocumento()) {
                                                if (!pBasics.isEquals(linea.getEstado() , "D")) {
                                                        AddNewItem(linea);
                                                }
                                        }
                                }

                                // notifyDataSetChanged must run on the UI thread. Off that thread
                                // it is posted through a Handler built on the main looper.
                                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                        notifyDataSetChanged();
                                } else {
                                        // A new Handler on the main looper is created for each
                                        // change. The redraw runs after the calling thread has
                                        // moved on.
                                        Handler h = new Handler(Looper.getMainLooper());
                                        h.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        notifyDataSetChanged();
                                                }
                                        });
                                }
                        } catch (Exception e) {
                                // Any failure here, such as documento being null after Destroy, is
                                // swallowed. It is logged only when extended logging is on.
                                if (psCommon.INSTANCE.isExtendedLog()) Log.e("OTLLISTENER","Fallo onTicketLineaChanged");
                        }
                };
        };

        public sdDocument.OnDocumentoListener documentoListener = new sdDocument.OnDocumentoListener() {
                @Override
                public void onDocumentoChanged(sdDocument documento) {
                        // The parameter shadows the field, so the qualified
                        // cDocumentoAdapterV2.this.documento passes on the adapter's own bound
                        // document.
                        if (productoDocumentoListener!=null) productoDocumentoListener.onDocumentoChanged(cDocumentoAdapterV2.this.documento);
                };

                @Override
                public void onLineaAdded(final sdDocumentLine line) {
                        try {
                                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                        AddNewLineListener(line);
                                        notifyDataSetChanged();
                                        if (documento.GetActiveLine(0)!=null) documento.GetActiveLine(0).IsModified=false;
                                } else {
                                        Handler h = new Handler(Looper.getMainLooper());
                                        h.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        AddNewLineListener(line);
                                                        notifyDataSetChanged();
                                                        if (documento.GetActiveLine(0)!=null) documento.GetActiveLine(0).IsModified=false;
                                                }
                                        });
                                }
                        } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog()) Log.e("OTLISTENER","Fallo onLineaAdded");
                        }
                        // This runs immediately on the calling thread. When the add was posted,
                        // the observer can therefore be told before items holds the new line.
                        if (productoDocumentoListener!=null) productoDocumentoListener.onDocumentoLineAdded(cDocumentoAdapterV2.this.documento);
                };
        };

        /**
         * Holds the wrappers for the shown lines, in document order. getView reads items and
         * documento.GetActiveLine with the same index, so the two must line up one to one. Destroy
         * sets this to null.
         */
        protected ArrayList<cDocumentoAdapterItemSimpleV2> items = new ArrayList<cDocumentoAdapterItemSimpleV2>();

        /**
         * Rebuilds items from every line of documento that is not in state "D", redraws, and tells
         * the observer the document was read. documento must be non-null, and the call must run on
         * the UI thread. onPostExecute runs there, and go(doc) must also be called there.
         */
        public void DataCompleted() {
                items.clear();
                for (sdDocumentLine line:documento.GetLineasDocumento()) {
                        if (!pBasics.isEquals(line.getEstado() , "D")) {
                                AddNewItem(line);
                        }
                }
                notifyDataSetChanged();
                if (productoDocumentoListener!=null) productoDocumentoListener.onDocumentoReaded(this.documento);
        }

        /**
         * Empties the list without touching documento. The observer receives whatever documento
         * holds, which is null on every cComm path that reaches this.
         */
        public void DataNotCompleted() {
                items.clear();
                notifyDataSetChanged();
                if (productoDocumentoListener!=null) productoDocumentoListener.onDocumentoReaded(this.documento);
        }

        // Elimina las referencias al documento y a los elementos
        public void Destroy() {
                // Nothing is released when no document is bound, but the list is invalidated
                // either way. Afterwards getCount reports 0 because documento is null. Since items
                // is left null, this must be the last call that touches the list data.
                if (documento!=null) {
                        documento.removeOnDocumentoListener(documentoListener);
                        items.clear();
                        items = null;
                        documento = null;
                }
                notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
                // The row count comes from the document's active lines, not from items. The two
                // agree only while items mirrors those lines.
                if (documento==null) return 0; else return documento.GetActiveLinesCount();
        }

        @Override
        public Object getItem(int position) {
                // Returns the document line itself, not its wrapper from items.
                if (documento!=null) return documento.GetActiveLine(position);
                return null;
        }

        @Override
        public long getItemId(int position) {
                // Positions double as ids, so an id names a slot in the list rather than a
                // particular line.
                return position;
        }

        /**
         * Binds a row the way getView does, with three differences. It also replaces a reused view
         * when that view is row 0 and the line at index 0 is marked IsModified. It passes refresh
         * to ConstructView unchanged, and it silently drops any binding error.
         */
        public View getView_OLD(final int ix,
                                View convertView, ViewGroup parent) {
                if(convertView == null) {
                        if (documento.GetActiveLine(ix).getEstado().equals("D")) {
                                convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                        } else {
                                convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                        }
                        ((cDocumentoAdapterItemV2)convertView).Adapter=this;

                } else {
                        Boolean HasChanged = false;

                        if (pBasics.isEquals(((cDocumentoAdapterItemV2)convertView).getDocumentoLinea().getEstado(),documento.GetLineasDocumento().get(ix).getEstado())) HasChanged = false;
                            else HasChanged = true;

                        if (HasChanged || (ix==0 && documento.GetLineasDocumento().get(ix).IsModified)){
                                ((cDocumentoAdapterItemV2)convertView).ClearImage();
                                ((cDocumentoAdapterItemV2)convertView).RemoveTicketListener();
                                ((cDocumentoAdapterItemV2)convertView).ClearSelfRef();
                                ((cDocumentoAdapterItemV2)convertView).Adapter=null;
                                if (documento.GetActiveLine(ix).getEstado().equals("D")) {
                                        convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                                } else {
                                        convertView = (cDocumentoAdapterItemV2) inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3, parent, false);
                                }
                                ((cDocumentoAdapterItemV2)convertView).Adapter=this;
                        } else ((cDocumentoAdapterItemV2)convertView).Adapter=this;
                }

                ((cDocumentoAdapterItemV2)convertView).setClickable(true);

                ((cDocumentoAdapterItemV2)convertView).setOnClickListener(clickListener);
                ((cDocumentoAdapterItemV2)convertView).setOnLongClickListener(longClickListener);

                try {
                        Boolean refresh = false;
                        if (!items.get(ix).equals(((cDocumentoAdapterItemV2)convertView).simple)) {
                                ((cDocumentoAdapterItemV2)convertView).RemoveTicketListener();
                                ((cDocumentoAdapterItemV2)convertView).setDocumentoLinea(documento.GetActiveLine(ix));
                                refresh = true;
                        }
                        ((cDocumentoAdapterItemV2)convertView).simple = items.get(ix);
                        ((cDocumentoAdapterItemV2)convertView).LastArtic = items.get(ix).LastArtic;
                        ((cDocumentoAdapterItemV2)convertView).ConstructView(refresh);
                } catch (Exception e) {

                }

                return convertView;
        }

        @Override
        public View getView(final int ix,View convertView, ViewGroup parent) {
                // When there is no view to reuse, a fresh row is inflated from
                // vistadocumento_item_v3 and linked back to this adapter.
                if(convertView == null) {
                        if (documento.GetActiveLine(ix).getEstado().equals("D")) {
                                convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                        } else {
                                convertView = (cDocumentoAdapterItemV2) inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3, parent, false);
                        }
                        ((cDocumentoAdapterItemV2)convertView).Adapter=this;
                } else {
                        Boolean HasChanged = false;

                        // A reused view is kept only if its current line has the same estado as
                        // the document line at this index. A view with no line yet throws during
                        // the comparison and is treated as changed.
                        try {
                                if (pBasics.isEquals(((cDocumentoAdapterItemV2)convertView).getDocumentoLinea().getEstado(),documento.GetLineasDocumento().get(ix).getEstado())) HasChanged = false;
                                else HasChanged = true;
                        }
                        catch (Exception e) {
                                HasChanged = true;
                        }

                        // Before a reused view is discarded it is detached: its image is cleared,
                        // its line listener removed, its self reference cleared and its Adapter
                        // unset, so the old view stops reacting to its former line.
                        if (HasChanged){
                                ((cDocumentoAdapterItemV2)convertView).ClearImage();
                                ((cDocumentoAdapterItemV2)convertView).RemoveTicketListener();
                                ((cDocumentoAdapterItemV2)convertView).ClearSelfRef();
                                ((cDocumentoAdapterItemV2)convertView).Adapter=null;
                                if (documento.GetActiveLine(ix).getEstado().equals("D")) {
                                        convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                                } else {
                                        convertView = (cDocumentoAdapterItemV2)inflater.inflate(com.selvorix.pos.R.layout.vistadocumento_item_v3,parent,false);
                                }
                                ((cDocumentoAdapterItemV2)convertView).Adapter=this;
                        } else ((cDocumentoAdapterItemV2)convertView).Adapter=this;
                }

                ((cDocumentoAdapterItemV2)convertView).setClickable(true);

                ((cDocumentoAdapterItemV2)convertView).setOnClickListener(clickListener);
                ((cDocumentoAdapterItemV2)convertView).setOnLongClickListener(longClickListener);

                try {
                        Boolean refresh = false;
                        // The view is rebound to the active line at ix only when it holds a
                        // different wrapper from the one in items at that index. The wrapper's
                        // equals decides this.
                        if (!items.get(ix).equals(((cDocumentoAdapterItemV2)convertView).simple)) {
                                ((cDocumentoAdapterItemV2)convertView).RemoveTicketListener();
                                ((cDocumentoAdapterItemV2)convertView).setDocumentoLinea(documento.GetActiveLine(ix));
                                refresh = true;
                        } else refresh=false;
                        ((cDocumentoAdapterItemV2)convertView).simple = items.get(ix);
                        ((cDocumentoAdapterItemV2)convertView).LastArtic = items.get(ix).LastArtic;


                        // Tener en cuenta linea 0, que es la que está activa actualmente

                        Boolean isModledVieja = documento.GetActiveLine(0).IsModified;
                        ((cDocumentoAdapterItemV2)convertView).ConstructView(ix==0?true:refresh);

                        if (ix==0) documento.GetActiveLine(0).IsModified=isModledVieja;
                                else documento.GetActiveLine(0).IsModified=false;

                } catch (Exception e) {
                    // Binding errors, such as an index beyond the end of items, are printed, and
                    // the view is returned in whatever state it had reached.
                    e.printStackTrace();
                }

                return convertView;
        }


        /**
         * Starts an asynchronous load and returns at once, and the list fills in when
         * onPostExecute runs. AsyncTask requires execute to be called on the UI thread. The
         * training flag is read from cMainObject now, not when the task runs, and no completion
         * listener is attached to this task.
         */
        public void go(final String clase, final Integer numDocumento) {
                this.clase = clase;
                this.numDocumento = numDocumento;
                cComm comm = new cComm();

                cCommData commData = new cCommData();
                commData.CLASE = this.clase;
                commData.CODIGO = this.numDocumento;
                commData.TRAINING = cMainObject.INSTANCE.getTRAINING();

                comm.execute(commData);
        }

        /**
         * Binds an already loaded document synchronously. doc and its header must be non-null.
         * Unlike the cComm path, UnFreeze is not called here.
         */
        public void go(final sdDocument doc) {
                this.clase = doc.GetCabecera().getClase();
                this.numDocumento = doc.GetCabecera().getNumDocumento();

                this.documento = doc;
                this.documento.addOnDocumentoListener(documentoListener);
                DataCompleted();
        }
}
