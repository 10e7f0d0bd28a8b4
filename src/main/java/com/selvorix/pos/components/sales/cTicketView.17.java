package com.selvorix.pos.components.sales;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBProducts;
import com.selvorix.pos.database.cDBTicket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * View-side holder of one ticket (TICKET) that adds, merges and removes lines through
 * AddProductoThread workers and reports changes to the listeners held below.
 */
public class cTicketView extends Object {
    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLine linea);
    }

	public class InfoPackChildren
	{
		public String codigopack;
		public String grupopack;
		public String grupopacknombre;
		public sdTicketLine lineamaster;
	}

    public interface AddProductoThreadListener {
        void OnFinish(boolean success, sdTicketLine line);
    }

    public interface FinishCallback {
        void finished();
    }

    public class AddProductoRequest {
        public String articleCode;
        public Double units;
        public String clientCode;
        public Double importe;
        public sdTicketLine existingLine;
        public String kitchenOrder;
        public cPersistProducts.cArticulo article = null;
        public InfoPackChildren packInfo = null;
        public Double price = null;
        public Double basePrice = null;
        public Boolean isIncrement = Boolean.FALSE;
        public boolean deletePack = false;
    }

    /**
     * Worker that applies one AddProductoRequest to TICKET. Each path ends either in
     * notifyFinished(false, ...) after a rejection or in addLineToTicket, so the caller always
     * gets exactly one outcome per run.
     */
    public class AddProductoThread extends Thread {
        public int index;
        public sdTicketLine currentLine = null;
        public boolean running = true;
        public AddProductoRequest currentRequest;
        public AddProductoThreadListener listener = null;
        public Semaphore semaphore;

        public class LineHolder {
            public sdTicketLine line;
            public double units;
            public boolean flag;
        }

        @Override
        public void run() {
            // The sign is read once, before any branch. Nonzero means the ticket accepts only
            // lines whose units times unit price keep that sign; zero means both signs are
            // allowed.
            int ticketSign = getTicketSign();
            // A pack-delete request only trims the pack's children for the given group. It reports
            // failure so that no line is added or shown as added.
            if (currentRequest.deletePack) {
                limitPackChildren(TICKET, currentRequest.packInfo.lineamaster, currentRequest.packInfo.grupopack);
                notifyFinished(false, null, null);
                return;
            }
            // In increment mode, importe holds the units delta, not an amount. For example, 3
            // existing units with importe -1 give 2 units.
            if (currentRequest.isIncrement) {
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        // The check uses the resulting units times the unit price. With 2 units at
                        // 5.0 and a delta of -3, the product is -5.0, so a positive-only ticket
                        // rejects the change.
                        if ((currentRequest.existingLine.getUnidades() + currentRequest.importe)*currentRequest.existingLine.getImporteArticulo()<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null, null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if ((currentRequest.existingLine.getUnidades() + currentRequest.importe)*currentRequest.existingLine.getImporteArticulo()>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null, null);
                            return;
                        }
                    }
                }
                // The existing line is frozen before it is edited, and it is never unfrozen on
                // this path; addLineToTicket receives it still frozen.
                currentRequest.existingLine.Freeze();
                // A reduction that leaves units behind is recorded as a separate line in state "D"
                // carrying the removed quantity as a positive number. For example, a delta of -2
                // gives a "D" line with 2 units. When the line drops to exactly zero, the line
                // itself becomes "D" further below instead.
                if (currentRequest.importe < 0.0d) {
                    if (currentRequest.existingLine.getUnidades() + currentRequest.importe != 0.0d) {
                        sdTicketLine linea = new sdTicketLine();
                        linea.Freeze();
                        cTicket.getzTicket().DuplicateLinea(currentRequest.existingLine, linea);
                        linea.setEstado("D");
                        // The id is cleared so the copy is treated as a new record rather than the
                        // same row as the original.
                        linea.setLineaId(null);
                        linea.setUnidades(currentRequest.importe * -1.0d);
                        linea.Freeze();
                        TICKET.AddTicketLineaNoNotifyCreation(linea);
                        // The number is taken after the add, so it equals the new list size, which
                        // is the copy's own 1-based position at the end.
                        linea.setLinea(TICKET.GetLineasTicket().size());
                        // State "D" is set again after the add, so the copy is still discarded
                        // even if the add changed its state.
                        linea.setEstado("D");
                        linea.UnFreezeNoMessage();
                    }
                }
                // Exact double comparison: only a delta that brings units to exactly 0.0 discards
                // the line. Any fractional remainder keeps it alive.
                if (currentRequest.existingLine.getUnidades()+currentRequest.importe != 0.0d) {
                    currentRequest.existingLine.setUnidades(currentRequest.existingLine.getUnidades() + currentRequest.importe);
                    // Tax-included price levels total from the displayed unit price; otherwise the
                    // total is rebuilt from ImporteArticuloBase.
                    if (cCachePriceLevel.getPriceLevelTaxIncluded(currentRequest.existingLine.TicketRef.GetCabecera().getTarifa())==true) {
                        currentRequest.existingLine.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.existingLine.getCodigoArticulo(),currentRequest.existingLine.TicketRef.GetCabecera().getTarifa(), currentRequest.article, currentRequest.existingLine.getImporteArticulo(), currentRequest.existingLine.TicketRef.GetCabecera(), currentRequest.existingLine.getUnidades(), currentRequest.existingLine.getPorcentajeDescuento()));
                    } else {
                        currentRequest.existingLine.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.existingLine.getCodigoArticulo(),currentRequest.existingLine.TicketRef.GetCabecera().getTarifa(), currentRequest.article, currentRequest.existingLine.ImporteArticuloBase, currentRequest.existingLine.TicketRef.GetCabecera(), currentRequest.existingLine.getUnidades(), currentRequest.existingLine.getPorcentajeDescuento()));
                    }
                    if (currentRequest.existingLine.TicketRef != null) {
                        currentRequest.existingLine.TicketRef.GetCabecera();
                    }
                } else {
                    // A negative unit count is reset to zero before the line is discarded, so the
                    // discarded line never shows negative units.
                    if (currentRequest.existingLine.getUnidades() < 0.0d) {
                        currentRequest.existingLine.setUnidades(Double.valueOf(0.0d));
                    }
                    currentRequest.existingLine.setEstado("D");
                    if (discardedLineListener!=null) discardedLineListener.LineaDescartada(currentRequest.existingLine);
                    // The action bar is a view and may only be touched on the main thread, so
                    // calls from this worker thread are posted to the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (actionBar!=null) actionBar.Hide();
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar!=null) actionBar.Hide();
                            }
                        });
                    }
                }
                addLineToTicket(currentRequest.existingLine, false, null);
                return;
            }
            // Plain products, not pack components.
            if (currentRequest.packInfo == null) {
                if (!pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    currentRequest.kitchenOrder = cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                // Weighable articles are article type "1".
                boolean pesable = currentRequest.article != null && pBasics.isEquals(currentRequest.article.tipo, "1");
                // Merging into an existing line happens only when a header is selected and the
                // article is weighable. cabeceraSelected is a Boolean, so a null value fails on
                // unboxing here. Every other case always creates a new line.
                if (cabeceraSelected && pesable) {
                    // The line list is iterated under the ticket's lock so that other threads
                    // cannot modify it during iteration.
                    synchronized (TICKET.lineasLockObject) {
                        Iterator it = TICKET.GetLineasTicket().iterator();
                        while (it.hasNext()) {
                            sdTicketLine lineaTicket = (sdTicketLine) it.next();
                            // Discarded lines and pack children (type "3") are never merge
                            // targets.
                            boolean disp = lineaTicket.getEstado().equals("D") || pBasics.isEquals(lineaTicket.getTipo(), "3");
                            if (!disp) {
                                if (lineaTicket.getCodigoArticulo().equals(currentRequest.articleCode)
                                        && pBasics.isEquals(currentRequest.kitchenOrder, lineaTicket.getOrderCocina())
                                        && (lineaTicket.getImporteArticulo().equals(currentRequest.price) || currentRequest.price == null)) {
                                		if (ticketSign!=0) {
	                                		if (ticketSign>0) {
	                                			if (((lineaTicket.getUnidades()+currentRequest.units)*lineaTicket.getImporteArticulo())<0.0d) {
	                                				cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
	                                				notifyFinished(false, null,null);
	                                				return;
	                                			}
	                                		}
                                		if (ticketSign<0) {
                                			if (((lineaTicket.getUnidades()+currentRequest.units)*lineaTicket.getImporteArticulo())>0.0d) {
                                				cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                				notifyFinished(false, null,null);
                                				return;
                                			}
                                		}
                                		}
                                    lineaTicket.Freeze();
                                    // When a price is given, the merged units take that price,
                                    // replacing the line's unit price before the total is
                                    // recomputed.
                                    lineaTicket.setUnidades(Double.valueOf(lineaTicket.getUnidades() + currentRequest.units));
                                    if (currentRequest.price != null) {
                                        lineaTicket.setImporteArticulo(currentRequest.price);
                                    }
                                    if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                                        lineaTicket.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket.getImporteArticulo(), TICKET.GetCabecera(), lineaTicket.getUnidades(), lineaTicket.getPorcentajeDescuento()));
                                    } else {
                                        lineaTicket.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket.ImporteArticuloBase, TICKET.GetCabecera(), lineaTicket.getUnidades(), lineaTicket.getPorcentajeDescuento()));
                                    }
                                    addLineToTicket(lineaTicket, false, null);
                                    // Only the first matching line absorbs the units.
                                    return;
                                }
                            }
                        }
                    }
                }
                sdTicketLine lineaTicket2 = new sdTicketLine();
                lineaTicket2.Freeze();
                lineaTicket2.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                lineaTicket2.setTarifa(TICKET.GetCabecera().getTarifa());
                // The creation timestamp uses a 14-digit local-time format, for example
                // 20240131235959.
                lineaTicket2.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                lineaTicket2.setCodigoArticulo(currentRequest.articleCode);
                // Type "1" marks a normal sale line, as opposed to "3" for pack children.
                lineaTicket2.setTipo("1");
                lineaTicket2.setUnidades(currentRequest.units);
                if (pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    lineaTicket2.setOrderCocina(currentRequest.kitchenOrder);
                } else if (currentRequest.article != null) {
                    lineaTicket2.setOrderCocina(currentRequest.article.ordercocina);
                } else {
                    // The kitchen order looked up here is not assigned to the line.
                    cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                // The sign check must come after FillLinea, because the unit price it tests is
                // filled in there.
                cDBTicket.FillLinea(lineaTicket2, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode,currentRequest.article, currentRequest.price, TICKET.GetCabecera());
                // Chekeamos quese haya añadido en modo positivo o negativo
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        if (((lineaTicket2.getUnidades())*lineaTicket2.getImporteArticulo())<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if (((lineaTicket2.getUnidades())*lineaTicket2.getImporteArticulo())>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                }
                // Both branches pass the same arguments.
                if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                    lineaTicket2.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(),currentRequest.article, currentRequest.price, TICKET.GetCabecera(), currentRequest.units, lineaTicket2.getPorcentajeDescuento()));
                } else {
                    lineaTicket2.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(),currentRequest.article, currentRequest.price, TICKET.GetCabecera(), currentRequest.units, lineaTicket2.getPorcentajeDescuento()));
                }
                cCacheTaxes.fillTicketProductTaxes(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), lineaTicket2, currentRequest.article);
                addLineToTicket(lineaTicket2, true, null);
                return;
            }
            if (currentRequest.packInfo != null) {
                sdTicketLine lineaTicket3 = new sdTicketLine();
                lineaTicket3.Freeze();
                lineaTicket3.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                lineaTicket3.setTarifa(TICKET.GetCabecera().getTarifa());
                lineaTicket3.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                lineaTicket3.setCodigoArticulo(currentRequest.articleCode);
                lineaTicket3.setUnidades(currentRequest.units);
                if (pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    lineaTicket3.setOrderCocina(currentRequest.kitchenOrder);
                } else if (currentRequest.article != null) {
                    lineaTicket3.setOrderCocina(currentRequest.article.ordercocina);
                } else {
                    cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                // The kind of price change decides how a pack component affects the amount. "N"
                // and unknown kinds do not change the amount. "I" adds a stored increment. "T"
                // leaves the price null, so the full article price is used.
                String change = cDBProducts.GetPackComponentKindOfIncrement("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode);
                Double precioComponente = 0.0;
                switch (change) {
                    case "N":
                        lineaTicket3.setAfectaImporte("N");
                        break;
                    case "I":
                        precioComponente = cDBProducts.GetPackComponentPriceIncrement("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode);
                        lineaTicket3.setAfectaImporte("S");
                        break;
                    case "T":
                        lineaTicket3.setAfectaImporte("S");
                        precioComponente = null;
                        break;
                    default:
                        lineaTicket3.setAfectaImporte("N");
                        break;
                }
                lineaTicket3.setModoImpresion(cDBProducts.GetPackComponentModoImpresion("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode));
                cDBTicket.FillLinea(lineaTicket3, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode, currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.packInfo.lineamaster, currentRequest.packInfo.codigopack, currentRequest.packInfo.grupopack);
                // The calculated price starts equal to the unit price. For kinds other than "I"
                // and "T", it is then recomputed separately.
                lineaTicket3.setImporteArticuloCalculado(lineaTicket3.getImporteArticulo());
                if (!pBasics.isEquals("I", change) && !pBasics.isEquals("T", change)) {
                    cDBTicket.FillLineaImporteCalculado(lineaTicket3, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode, currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.packInfo.lineamaster, currentRequest.packInfo.codigopack, currentRequest.packInfo.grupopack);
                }
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        if (((lineaTicket3.getUnidades())*lineaTicket3.getImporteArticulo())<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if (((lineaTicket3.getUnidades())*lineaTicket3.getImporteArticulo())>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                }
                lineaTicket3.setInvitacion("");
                lineaTicket3.setGrupoPack(currentRequest.packInfo.grupopack);
                lineaTicket3.setGrupoPackNombre(currentRequest.packInfo.grupopacknombre);
                // The child points to its master line by number, so the master's line number must
                // already be assigned.
                lineaTicket3.setPerteneceA(currentRequest.packInfo.lineamaster.getLinea());
                lineaTicket3.setTipoPack(currentRequest.packInfo.codigopack);
                lineaTicket3.setTipo("3");
                if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                    lineaTicket3.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode,TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket3.getImporteArticulo(), TICKET.GetCabecera(), currentRequest.units, lineaTicket3.getPorcentajeDescuento()));
                } else {
                    // Without tax included, the total uses precioComponente, which is 0.0 for "N",
                    // the increment for "I", and null for "T". With tax included, the filled unit
                    // price is used instead.
                    lineaTicket3.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.units, lineaTicket3.getPorcentajeDescuento()));
                }
                cCacheTaxes.fillTicketProductTaxes(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), lineaTicket3, currentRequest.article);
                // Children are limited only after the new line has been added, so the count
                // includes this line.
                addLineToTicket(lineaTicket3, true, new FinishCallback() {
                    @Override
                    public void finished() {
                        limitPackChildren(TICKET, currentRequest.packInfo.lineamaster, currentRequest.packInfo.grupopack);
                    }
                });
            }
        }

    }
	
	public sdTicket TICKET;
	
	public Context context;

	public fpActionBar actionBar;
	public fpDeviceCustomerDisplay customerDisplay;
    public String ticketKey;
    public IShowSupplementsModifiersCallback showSupplementsModifiersCallback;

    public OnTicketListener ticketListener;
    public OnNewTicketListener newTicketListener;
    public OnInternalNewTicketListener internalNewTicketListener;
    public OnLineaDescartadaListener discardedLineListener;
    public OnCanDeleteLineListener canDeleteLineListener;


    /**
     * Plain per-view flags. This class reads only cabeceraSelected, whose null value would fail in
     * the weighable merge check.
     */
    public boolean frozen;
    public boolean autoMerge;
    public Boolean cabeceraSelected;

    public RecyclerView recyclerView;
    public cTicketViewAdapterV3 adapter = null;


}
