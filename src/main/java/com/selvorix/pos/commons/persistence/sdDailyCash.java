/*
 * Holds a daily cash record made of one header, a list of lines and a list of payments, and keeps
 * the header's two totals in step with them. The header, lines from AddLineaParte and payments
 * from either AddPagoParte each carry an internal listener. While the record is not frozen, that
 * listener recalculates the totals and then notifies the registered OnParteListener objects
 * through doMessage. Freeze holds both steps back so a batch of changes can be made, and each
 * UnFreeze variant chooses whether to recalculate and notify afterwards. Deleting a line or
 * payment renumbers the ones that remain to match their list positions.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;

public class sdDailyCash {
	
	/**
	 * Attaches PCL to the new header, so header changes recalculate the totals and notify
	 * listeners.
	 */
	public sdDailyCash() {
		parteCabecera = new sdDailyCashHeader();
		parteCabecera.addOnParteCabeceraListener(PCL);
	}
	
	private sdDailyCashHeader parteCabecera; // CABECERA
	private ArrayList<sdDailyCashLine> parteLineas = new ArrayList<sdDailyCashLine>(); // LINEAS	
	private ArrayList<sdDailyCashPayment> partePagos = new ArrayList<sdDailyCashPayment>(); // PAGOS

	public sdDailyCashHeader GetCabecera() {
		return parteCabecera;
	}
	
	public void SetCabecera(sdDailyCashHeader cabecera) {
		this.parteCabecera = cabecera;
	}

	public ArrayList<sdDailyCashLine> GetLineasParte() {
		return parteLineas;
	}
	
	/**
	 * Searches the list in order and returns the first line with that number, or null if there is
	 * none.
	 */
	public sdDailyCashLine GetLineaParte(int linea) {
		for(sdDailyCashLine currLinea : parteLineas) {
            if(currLinea.getLinea() == linea)
                return currLinea;
		}

		return null;
	}
	
	/**
	 * Only lines in state "A" can match the name; returns null when none does.
	 */
	public sdDailyCashLine GetLineaParteByNombre(String nombreLinea) {
		for(sdDailyCashLine currLinea : parteLineas) {
            if (pBasics.isEquals(currLinea.getNombre(), nombreLinea) && pBasics.isEquals(currLinea.getEstado(), "A"))
                return currLinea;
		}

		return null;
	}
		
	public void ModifyCabeceraParte() {

	}
	
	public void ModifyLineaParte() {

	}
	
	public void ModifyPagoParte() {

	}

	/**
	 * A new line starts in state "A" with number 0 and gets LPL. The list is not re-sorted, and no
	 * notification fires, because setEstado runs before LPL is attached.
	 */
	public sdDailyCashLine AddLineaParte() {
		sdDailyCashLine linea = new sdDailyCashLine();
		
		linea.setEstado("A");
		linea.addOnParteLineaListener(LPL);
		parteLineas.add(linea);
		
		return linea;
	}
	
	/**
	 * Removes the line with that number, renumbers the rest from 0 upward, then fires LPL to
	 * recalculate and notify unless frozen. An unknown number does nothing.
	 */
	public void DeleteLineaParte(int linea) {
		sdDailyCashLine dailyCashLine = GetLineaParte(linea);
		
		if(dailyCashLine != null) {
			GetLineasParte().remove(dailyCashLine);
			this.SortLineasParte();
			LPL.onParteLineaChanged(dailyCashLine);
		}
	}

	public ArrayList<sdDailyCashPayment> GetPagosParte() {
		return partePagos;
	}
	
	public sdDailyCashPayment GetPagoParte(int linea) {
		for(sdDailyCashPayment currPago : partePagos) {
            if(currPago.getLinea() == linea)
                return currPago;
		}

		return null;
	}

	/**
	 * Attaches PPL and announces the payment through onCobroAdded. Unlike the overload that takes
	 * a payment, it does not trigger a recalculation.
	 */
	public sdDailyCashPayment AddPagoParte() {
		sdDailyCashPayment pago = new sdDailyCashPayment();
		pago.onPartePagoListenerINTERNAL = PPL;
		partePagos.add(pago);
				
		if(onParteListener != null) {
			for(OnParteListener accion : onParteListener) {
				accion.onCobroAdded(pago);
			}
		}
		
		return pago;		
	}

	/**
	 * Adds an existing payment and announces it. It then runs PPL, so the payment's amount is
	 * counted in the totals at once unless the record is frozen.
	 */
	public sdDailyCashPayment AddPagoParte(sdDailyCashPayment pago) {
		pago.onPartePagoListenerINTERNAL = PPL;
		partePagos.add(pago);
				
		if(onParteListener != null) {
			for(OnParteListener accion : onParteListener) {
				accion.onCobroAdded(pago);
			}
		}
		
		PPL.onPartePagoChanged(pago);
		
		return pago;		
	}

	/**
	 * Same steps as DeleteLineaParte, applied to payments and PPL.
	 */
	public void DeletePagoParte(int linea) {
		sdDailyCashPayment dailyCashPayment = GetPagoParte(linea);
		
		if(dailyCashPayment != null) {
			GetPagosParte().remove(dailyCashPayment);
			this.SortPagosParte();
			PPL.onPartePagoChanged(dailyCashPayment);
		}
	}

	/**
	 * Sorts by the current line number, then sets each number to its index. For example, numbers
	 * 0, 2, 3 left after a deletion become 0, 1, 2.
	 */
	private void SortLineasParte() {
		Collections.sort(this.GetLineasParte());

		for(sdDailyCashLine currLinea : this.GetLineasParte()) {
			currLinea.setLinea(this.GetLineasParte().indexOf(currLinea));
		}
	}

	/**
	 * Sorts payments by their natural order, then sets each payment's number to its list index.
	 */
	private void SortPagosParte() {
		Collections.sort(this.GetPagosParte());

		for(sdDailyCashPayment currPago : this.GetPagosParte()) {
			currPago.setLinea(this.GetPagosParte().indexOf(currPago));
		}
	}
	
	/**
	 * RecalculaTotales writes header fields while frozen, so this guard stops those writes from
	 * coming back through PCL and recursing.
	 */
	sdDailyCashHeader.OnParteCabeceraListener PCL = new sdDailyCashHeader.OnParteCabeceraListener() {
		@Override
		public void onParteCabeceraChanged(sdDailyCashHeader sdParteCabecera) {
			if(!IsFreezed) {
				RecalculaTotales();				
				doMessage();					
			}
		}
	};
	
	sdDailyCashLine.OnParteLineaListener LPL = new sdDailyCashLine.OnParteLineaListener() {
		@Override
		public void onParteLineaChanged(sdDailyCashLine sdParteLinea) {
			if(!IsFreezed) {
				RecalculaTotales();
				doMessage();
			}
		}
	};
	
	sdDailyCashPayment.OnPartePagoListener PPL = new sdDailyCashPayment.OnPartePagoListener() {
		@Override
		public void onPartePagoChanged(sdDailyCashPayment sdParteCobro) {
			if(!IsFreezed) {
				RecalculaTotales();
				doMessage();
			}
		}		
	};
	
	/**
	 * Shared by PCL, LPL, PPL and doMessage; while it is true, child changes neither recalculate
	 * nor notify.
	 */
	private boolean IsFreezed = false;
	
	public void Freeze() {
		IsFreezed = true;
	}
	
	public void UnFreeze() {
		RecalculaTotales();
		IsFreezed = false;
		doMessage();
	}
	
	public void UnFreezeNoRecalc() {
		IsFreezed = false;
		doMessage();
	}

	public void UnFreezeNoRecalcNoMessage() {
		IsFreezed = false;
	}
	
	/**
	 * Freezes the record so the header setters below do not re-enter through PCL. It ends with
	 * UnFreezeNoRecalc, which leaves the record unfrozen and notifies listeners even if it was
	 * frozen before the call.
	 */
	private void RecalculaTotales() {
		Freeze();
		
		// Both totals restart at zero, so the result depends only on the current lines and
		// payments.
		this.parteCabecera.setImporteTickets(0.0);
		this.parteCabecera.setImporteParte(0.0);

		if(GetLineasParte() != null) {
			for(sdDailyCashLine lineaParte : GetLineasParte()) {
				if(pBasics.isEquals(lineaParte.getEstado(), "A")) {
					if(pBasics.isEquals(lineaParte.getTipo(), "P"))
						parteCabecera.setImporteTickets(parteCabecera.getImporteTickets() - lineaParte.getImporteTotal());
					if(pBasics.isEquals(lineaParte.getTipo(), "I"))
						parteCabecera.setImporteTickets(parteCabecera.getImporteTickets() + lineaParte.getImporteTotal());
				}
			}
		}
		
		// Payments in state "T" add to ImporteTickets and those in "A" add to ImporteParte,
		// skipping null amounts. Continuing the example, a T payment of 10 raises ImporteTickets
		// to 40.
		if(GetPagosParte() != null) {
			for(sdDailyCashPayment pagoParte : GetPagosParte()) {
                if (pBasics.isEquals(pagoParte.getEstado(), "T")) {
                    if (pagoParte.getImporte() != null)
                        parteCabecera.setImporteTickets(parteCabecera.getImporteTickets() + pagoParte.getImporte());
                }

                if (pBasics.isEquals(pagoParte.getEstado(), "A")) {
                    if (pagoParte.getImporte() != null)
                        parteCabecera.setImporteParte(parteCabecera.getImporteParte() + pagoParte.getImporte());
                }
			}
		}
		
		this.UnFreezeNoRecalc();
	}
	
	/**
	 * A listener that is already registered is ignored, so each one is called once per change.
	 */
	public void addOnParteListener(OnParteListener listener) {
		if (!this.onParteListener.contains(listener))
			this.onParteListener.add(listener);		
	}

	public void removeOnParteListener(OnParteListener listener) {
		this.onParteListener.remove(listener);			
	}
	
	public void clearOnParteListener(OnParteListener listener) {
		this.onParteListener.clear();
	}	
	
	/**
	 * Public so callers can force a notification; it does nothing while the record is frozen.
	 */
	public void doMessage() {
		if(onParteListener != null) {
			if(!IsFreezed) {
				for(OnParteListener accion : onParteListener) {
					accion.onParteChanged(this);
				}
			}
		}
	}
	
	/**
	 * Read by doMessage for whole-record changes and by both AddPagoParte methods for
	 * onCobroAdded.
	 */
	public ArrayList<OnParteListener> onParteListener = new ArrayList<OnParteListener>();
	
	public interface OnParteListener {
	    public abstract void onParteChanged(sdDailyCash sdParte);
	    public abstract void onCobroAdded(sdDailyCashPayment sdParteCobro);
	}
}
