/*
 * Keeps a document as a header, a list of lines, a list of discounts and a list of taxes, and
 * keeps the derived tax and total figures in step with them. The header, each line and each
 * discount are wired to an inner listener (DCL, DLL, DDL) that, unless the document is frozen,
 * rebuilds the tax list from active lines, applies header discounts, writes totals into the header
 * and then tells every registered OnDocumentoListener. Taxes are derived: RecalculaImpuestos
 * clears and refills them, so edits made directly to tax objects are lost on the next
 * recalculation. Separate lock objects guard the listener list and each child list.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class sdDocument {
	public interface OnDocumentoListener {
		  void onDocumentoChanged(sdDocument dlinea);
		  void onLineaAdded(sdDocumentLine dlinea);
		}
	/**
	 * When true, the three inner listeners return at once and AddLineaDocumento and
	 * notifyDocumentoLineaAdded skip onLineaAdded; UnFreeze clears it.
	 */
	private boolean IsFreezed = false;
	
	
	private transient final Object onDocumentoListenerLockObject = new Object();
	/**
	 * Iterated while holding onDocumentoListenerLockObject; entries added or removed directly on
	 * this public list rather than through addOnDocumentoListener or removeOnDocumentoListener do
	 * not take that lock.
	 */
	public transient ArrayList<OnDocumentoListener> onDocumentoListener = new ArrayList<OnDocumentoListener>();

	/**
	 * Taken by the lookups and deletions; AddLineaDocumento, AddDtoDocumento and
	 * AddImpuestoDocumento append without them.
	 */
	public final transient Object lineasLockObject = new Object();
	public final transient Object dtosLockObject = new Object();
	public final transient Object impuestosLockObject = new Object();
	
	/**
	 * Header changes trigger a full recalculation; CalculaBrutoCabecera and RecalculaTotales
	 * detach this listener while they write into the header, so their own header setters do not
	 * re-enter here.
	 */
	sdDocumentHeader.OnDocumentoCabeceraListener DCL = new sdDocumentHeader.OnDocumentoCabeceraListener() {
        @Override
        public void onDocumentoCabeceraChanged(sdDocumentHeader cabecera) {
        	if (IsFreezed) return;
        	
            RecalculaImpuestos();
            RecalculaTotales();
            
            if (onDocumentoListener != null)
	        	synchronized (onDocumentoListenerLockObject) {
	        		for (OnDocumentoListener entry:onDocumentoListener)
	        			entry.onDocumentoChanged(sdDocument.this);
	        	}
        }
	};
	
	/**
	 * Same recalculation path as DCL, fired by any line carrying this listener;
	 * DeleteLineaDocumento also calls it directly.
	 */
	sdDocumentLine.OnDocumentoLineaListener DLL = new sdDocumentLine.OnDocumentoLineaListener() {
        @Override
        public void onDocumentoLineaChanged(sdDocumentLine linea) {
        	if (IsFreezed) return;
        	
            RecalculaImpuestos();
            RecalculaTotales();
            
            if (onDocumentoListener != null)
	        	synchronized (onDocumentoListenerLockObject) {
	        		for (OnDocumentoListener entry:onDocumentoListener)
	        			entry.onDocumentoChanged(sdDocument.this);
	        	}
        }
	};
	
    sdDocumentDiscount.OnDocumentoDtoListener DDL = new sdDocumentDiscount.OnDocumentoDtoListener() {
        @Override
        public void onDocumentoDtoChanged(sdDocumentDiscount dto) {
        	if (IsFreezed) return;
        	
            RecalculaImpuestos();
            RecalculaTotales();
            
            if (onDocumentoListener != null)
	        	synchronized (onDocumentoListenerLockObject) {
	        		for (OnDocumentoListener entry:onDocumentoListener)
	        			entry.onDocumentoChanged(sdDocument.this);
	        	}
        }
	};
	
    /**
     * Tax objects get this listener but it does nothing, so the tax setters called during
     * AcumulaLinea and DistribuyeDescuentoCabecera do not start another recalculation.
     */
    sdDocumentTax.OnDocumentoImpuestoListener DIL = new sdDocumentTax.OnDocumentoImpuestoListener() {
        @Override
        public void onDocumentoImpuestoChanged(sdDocumentTax impuesto) {
          
        }
	};
	
	private sdDocumentHeader DocumentoCabecera = null;
	private ArrayList<sdDocumentLine> DocumentoLineas = null;
	private ArrayList<sdDocumentDiscount> DocumentoDtos = null;
	private ArrayList<sdDocumentTax> DocumentoImpuestos = null;
	
	public void ModifyDtoDocumento(){

	}
	
	public void ModifyImpuestoDocumento(){

	}
	
	public void ModifyCabeceraDocumento(){

	}
	
	public void ModifyLineaDocumento(){

	}
	
	/**
	 * Only the header gets its listener here; lines, discounts and taxes get theirs when added
	 * through this class.
	 */
	public sdDocument() {
		DocumentoCabecera = new sdDocumentHeader();
		DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
		
		DocumentoLineas = new ArrayList<sdDocumentLine>();
		DocumentoDtos = new ArrayList<sdDocumentDiscount>();
		DocumentoImpuestos = new ArrayList<sdDocumentTax>();
	}
	
	/**
	 * Marks the line active and wires it to DLL but sends no onLineaAdded;
	 * notifyDocumentoLineaAdded can send it later. The state is set before the listener is
	 * attached, so adding does not itself recalculate. Null is ignored and returned.
	 */
	public sdDocumentLine AddDocumentoLineaNoNotifyCreation(sdDocumentLine value) {
		if (value!=null) {
			value.setEstado("A");
			value.addOnDocumentoLineaListener(DLL);
			DocumentoLineas.add(value);
		}
		
		return value;
	}
	
	/**
	 * As above, setEstado runs before DLL is attached, so creation fires onLineaAdded (unless
	 * frozen) but no recalculation.
	 */
	public sdDocumentLine AddLineaDocumento() {
		sdDocumentLine linea = new sdDocumentLine();
		linea.setEstado("A");
		linea.addOnDocumentoLineaListener(DLL);
		DocumentoLineas.add(linea);
		
		if (!IsFreezed && onDocumentoListener != null)
        	synchronized (onDocumentoListenerLockObject) {
        		for (OnDocumentoListener entry:onDocumentoListener)
        			entry.onLineaAdded(linea);
        	}
	
		return linea;
	}
	
	public void notifyDocumentoLineaAdded(sdDocumentLine linea)
	{
		if (!IsFreezed && onDocumentoListener != null)
        	synchronized (onDocumentoListenerLockObject) {
        		for (OnDocumentoListener entry:onDocumentoListener)
        			entry.onLineaAdded(linea);
        	}
	}
	
	/**
	 * The discount starts without linea or values; totals change only once one of its setters
	 * fires DDL.
	 */
	public sdDocumentDiscount AddDtoDocumento(){
		sdDocumentDiscount dto = new sdDocumentDiscount();
		dto.setOnDocumentoDtoListener(DDL);
		DocumentoDtos.add(dto);
		return dto;
	}
	
	/**
	 * Called from AcumulaLinea during recalculation; DIL keeps the following writes silent.
	 */
	public sdDocumentTax AddImpuestoDocumento(){
		sdDocumentTax impuesto = new sdDocumentTax();
		impuesto.setOnDocumentoLineaListener(DIL);
		DocumentoImpuestos.add(impuesto);
		return impuesto;
	}
	
	/**
	 * Looks up by the line's own linea number, not its position. After removal the list is
	 * re-sorted and DLL is called by hand so taxes, totals and listeners reflect the deletion,
	 * unless frozen.
	 */
	public void DeleteLineaDocumento(int linea){
		sdDocumentLine item = GetLineaDocumento(linea);
		if (item!=null) {
			synchronized (lineasLockObject) {
				DocumentoLineas.remove(item);
			}
			SortLineasDocumento();
			DLL.onDocumentoLineaChanged(item);
		}
	}
	
	/**
	 * Unlike line deletion, removing a discount does not recalculate; totals change only on the
	 * next recalculation.
	 */
	public void DeleteDtoDocumento(int linea){
		sdDocumentDiscount item = GetDtoDocumento(linea);
		if (item!=null) {
			synchronized (dtosLockObject) {
				DocumentoDtos.remove(item);
			}
			SortDtosDocumento();
		}
	}
	
	public void DeleteImpuestoDocumento(int linea){
		sdDocumentTax item = GetImpuestoDocumento(linea);
		if (item!=null) {
			synchronized (impuestosLockObject) {
				DocumentoImpuestos.remove(item);
			}
			SortImpuestosDocumento();
		}
	}

	/**
	 * Ordering comes from each element's compareTo, by linea.
	 */
	private void SortLineasDocumento(){
		Collections.sort(GetLineasDocumento());
	}

	private void SortDtosDocumento(){
		Collections.sort(GetDtosDocumento());
	}
	
	private void SortImpuestosDocumento(){
		Collections.sort(GetImpuestosDocumento());
	}

	/**
	 * Finds the tax bucket whose code matches the line's tax code (the last match wins if
	 * several), creating it with this line's rate if missing, then adds the line's base, tax and
	 * surcharge. ImporteTotal is treated as tax-inclusive, and the rate used is the bucket's,
	 * taken from the first line with that code.
	 */
	private void AcumulaLinea(sdDocumentLine linea) {
		sdDocumentTax impuesto = null;
		for (sdDocumentTax entry:DocumentoImpuestos) {
			if (pBasics.isEquals(entry.getCodigo_Impuesto(), linea.getCodigoImpuesto()))
				impuesto = entry;
		}
		
		if (impuesto==null){
			impuesto = AddImpuestoDocumento();
			impuesto.setCodigo_Impuesto(linea.getCodigoImpuesto());
			impuesto.setPorcentaje(linea.getPorcentajeIva());
			impuesto.setRecargo(0.00);
			impuesto.setBase_Imponible(0.00);
			impuesto.setCuota(0.00);
		}
		
		// La cuota es el total menos la base redondeada; la base es el resto
		double cuota = (linea.getImporteTotal()-(cCore.INSTANCE.roundd(linea.getImporteTotal() / ((impuesto.getPorcentaje()+100.0)/100.0),cCore.INSTANCE.getCurrencyDecimals())));
		double base = linea.getImporteTotal() - cuota;
		impuesto.setBase_Imponible(impuesto.getBase_Imponible() + base);
		impuesto.setCuota(impuesto.getCuota() + cuota);
		// Surcharge is rounded per line from the base: 100.00 at 5.2% adds 5.20.
		impuesto.setRecargo(impuesto.getRecargo() + cCore.INSTANCE.roundd(base * linea.getPorcentajeRecargo() / 100.0, cCore.INSTANCE.getCurrencyDecimals()));
	}

	/**
	 * Gross is base plus cuota over all buckets, taken before header discounts reduce them, so
	 * RecalculaTotales can derive the discount as gross minus net; surcharges are not included.
	 * The header's listeners are cleared first so these setters do not fire DCL, and DCL is
	 * reattached at the end.
	 */
	private void CalculaBrutoCabecera(){
		
		DocumentoCabecera.clearAllListeners();
		
		DocumentoCabecera.setImporte_Bruto(0.00);
		DocumentoCabecera.setImporte_Descuentos(0.00);
		
		for (sdDocumentTax impuesto:GetImpuestosDocumento()) {
			DocumentoCabecera.setImporte_Bruto(DocumentoCabecera.getImporte_Bruto() + impuesto.getBase_Imponible() + impuesto.getCuota());
		}
		
		DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
		
		
	}

	/**
	 * Tipo "1": each base drops by round(base × percent / 100) and cuota is recomputed, e.g.
	 * 100.00 at 21% with 10% becomes base 90.00, cuota 18.90. Tipo "2": 10.00 over three buckets
	 * gives 3.33, 3.33 and 3.34. Discounts apply in list order, so a later one works on already
	 * reduced bases.
	 */
	private void DistribuyeDescuentoCabecera() {
		for (sdDocumentDiscount dto:DocumentoDtos){
			//Si el tipo de descuento es porcentual hay que repartirlo entre los impuestos.
			if (pBasics.isEquals("1", dto.getTipo())) {
				for (sdDocumentTax impuesto:DocumentoImpuestos) {
					impuesto.setBase_Imponible(impuesto.getBase_Imponible()-pBasics.roundd(impuesto.getBase_Imponible() * dto.getDescuento_Percent() / 100d,cCore.INSTANCE.getCurrencyDecimals()));
					impuesto.setCuota(pBasics.roundd(impuesto.getBase_Imponible() * impuesto.getPorcentaje() / 100d, cCore.INSTANCE.getCurrencyDecimals()));
				}
			}

			//Si el tipo de descuento es absoluto hay que repartirlo a partes iguales entre los impuestos y recoger los decimales en el último.
			if (pBasics.isEquals("2", dto.getTipo())) {
				Double temp = dto.getDescuento_Importe();
				for (sdDocumentTax impuesto:DocumentoImpuestos) {
					// The last bucket takes whatever remains of temp, so the parts add up to the
					// full discount amount.
					if (DocumentoImpuestos.indexOf(impuesto)==DocumentoImpuestos.size() - 1) {
						impuesto.setBase_Imponible(impuesto.getBase_Imponible() - temp);
					}
					else {
						double porcion = pBasics.roundd(dto.getDescuento_Importe()/DocumentoImpuestos.size(), cCore.INSTANCE.getCurrencyDecimals());
						impuesto.setBase_Imponible(impuesto.getBase_Imponible() - porcion);
						temp = temp - porcion;
					}
					impuesto.setCuota(pBasics.roundd(impuesto.getBase_Imponible() * impuesto.getPorcentaje() / 100d, cCore.INSTANCE.getCurrencyDecimals()));
				}
			}
		}
	}
		
	/**
	 * Matches the linea stored on the line, not its index, and returns lines in any state.
	 */
	public sdDocumentLine GetLineaDocumento(int linea){
		synchronized (lineasLockObject) {
			for (sdDocumentLine entry:GetLineasDocumento()) {
				if (entry.getLinea()==linea)
					return entry;
			}
		}
		return null;
	}
	
	public int GetActiveLinesCount() {
		int count = 0;
		synchronized (lineasLockObject) {
			for (sdDocumentLine entry:GetLineasDocumento()) {
				if (pBasics.isEquals(entry.getEstado(), "A"))
					count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the active line at zero-based position linea among active lines: for states A, X, A
	 * and linea 1, count becomes 0, stays 0, then 1 at the third entry, which is returned.
	 */
	public sdDocumentLine GetActiveLine(int linea) {
		int count = -1;
		synchronized (lineasLockObject) {
			for (sdDocumentLine entry:GetLineasDocumento()) {
				if (pBasics.isEquals(entry.getEstado(), "A"))
					count++;
				
				if (count == linea) return entry;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first active line with the given article code, or null.
	 */
	public sdDocumentLine GetLineaDocumentoByArticulo(String referencia) {
		for (sdDocumentLine entry:GetLineasDocumento()) {
			if (pBasics.isEquals(entry.getCodigoArticulo(), referencia) && pBasics.isEquals(entry.getEstado(), "A"))
				return entry;
		}
		return null;
	}

	public sdDocumentHeader GetCabecera()
	{
		return DocumentoCabecera;
	}
	
	public sdDocumentTax GetImpuestoDocumento(int linea){
		synchronized (impuestosLockObject) {
			for (sdDocumentTax entry:GetImpuestosDocumento())
				if (entry.getLinea()==linea) return entry;
		}
		return null;
	}
	
	/**
	 * Null entries in the discount list are skipped.
	 */
	public sdDocumentDiscount GetDtoDocumento(int linea){
		synchronized (dtosLockObject) {
			if (DocumentoDtos==null) return null;
			for (sdDocumentDiscount entry:DocumentoDtos)
				if (entry!=null && entry.getLinea()==linea) return entry;
		}
		return null;
	}

	/**
	 * Returns the live list; changing it directly fires no listener and no recalculation.
	 */
	public ArrayList<sdDocumentLine> GetLineasDocumento(){
		return DocumentoLineas;
	}
	
	/**
	 * A read-only view over the same list, so it reflects later additions and removals.
	 */
	public List<sdDocumentLine> GetLineasDocumentoUnmodifiable() {
		return Collections.unmodifiableList(GetLineasDocumento());
	}

	public ArrayList<sdDocumentDiscount> GetDtosDocumento(){
		return DocumentoDtos;
	}
	
	public ArrayList<sdDocumentTax> GetImpuestosDocumento(){
		return DocumentoImpuestos;
	}
	
	/**
	 * Order matters: buckets are rebuilt from active lines, gross is taken, and only then are
	 * discounts applied; taking gross after the discounts would make Importe_Descuentos zero. Runs
	 * even when frozen.
	 */
	public void RecalculaImpuestos() {
		
			DocumentoImpuestos.clear();
			for (sdDocumentLine linea:GetLineasDocumento()) {
				if (pBasics.isEquals(linea.getEstado(),"A"))
					AcumulaLinea(linea);
			}
		
		CalculaBrutoCabecera();
		DistribuyeDescuentoCabecera();
	}
	
	/**
	 * Importe is base plus cuota per bucket, while Impuestos also includes surcharge. Example:
	 * gross 121.00, after a 10% discount 90.00 + 18.90 = 108.90, so Importe_Descuentos is 12.10.
	 */
	public void RecalculaTotales() {
		DocumentoCabecera.clearAllListeners();
		DocumentoCabecera.setBaseImponible(0.00);
		DocumentoCabecera.setImpuestos(0.00);
		double total = 0;
		for (sdDocumentTax impuesto:DocumentoImpuestos) {
			total = total + impuesto.getBase_Imponible() + impuesto.getCuota();
			
			DocumentoCabecera.setImpuestos(DocumentoCabecera.getImpuestos() + impuesto.getCuota() + impuesto.getRecargo());
			DocumentoCabecera.setBaseImponible(DocumentoCabecera.getBaseImponible() + impuesto.getBase_Imponible());
		}
		GetCabecera().setImporte(total);
		DocumentoCabecera.setImporte_Descuentos(DocumentoCabecera.getImporte_Bruto() - DocumentoCabecera.getImporte());
		DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
	}

	public void removeOnDocumentoListener(OnDocumentoListener listener) {
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.remove(listener);
		}
	}
	
	public void addOnDocumentoListener(OnDocumentoListener listener) {
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.add(listener);
		}
	}
	
	public void clearAllListeners(){
		 clearOnDocumentoListener(null);
	}
	
	/**
	 * Removes every registered listener; the argument is not consulted.
	 */
	public void clearOnDocumentoListener(OnDocumentoListener listener){
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.clear();
		}
	}
	
	public void Freeze() {
		IsFreezed = true;
	}
	/**
	 * Recalculates while still frozen, then clears the flag and sends one onDocumentoChanged;
	 * onLineaAdded calls skipped during the freeze are not replayed.
	 */
	public void UnFreeze() { 
		RecalculaImpuestos();
		RecalculaTotales();
		IsFreezed = false;
	    if (onDocumentoListener != null)
        	synchronized (onDocumentoListenerLockObject) {
        		for (OnDocumentoListener entry:onDocumentoListener)
        			entry.onDocumentoChanged(sdDocument.this);
        	}
	}
	
}
