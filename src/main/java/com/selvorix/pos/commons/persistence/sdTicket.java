/*
 * Holds one sales ticket (header, lines with their supplements, discounts, payments, ticket-level
 * tax entries and keyed extra info) and keeps its tax and total figures in step with the lines.
 * Line, discount and header changes run RecalculaImpuestos, which rebuilds TicketImpuestos from
 * each active line's net amount. RecalculaTotales then writes base, taxes and amounts into the
 * header, and doMessage tells the registered OnTicketListener objects. The IsFreezed flag gates
 * that chain: while it is true the line and discount handlers do nothing and the header handler
 * only converts line prices, and UnFreeze runs the full recalculation once before clearing it.
 * BASE_TOTAL, BASE_TOTAL_DTO, A_DESCONTAR and TOTAL_TICKET_CON_IVA are scratch sums that
 * RecalculaImpuestos resets and the methods it calls read and write in a fixed order. Each list
 * except the extra-info list has its own lock object, which these methods synchronize on.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.DoubleAdder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class sdTicket
{
    
	/**
	 * Callbacks for ticket events: onTicketChanged comes from doMessage and
	 * fireTicketChangedListener, while onLineAdded, onInfoExtraAdded and onPaymentAdded come from
	 * the add methods. AddLineaTicket, AddLineaInfoExtra() and AddLineaPago notify only when
	 * IsFreezed is false, whereas AddTicketLinea and notifyTicketLineaAdded notify regardless of
	 * the flag.
	 */
	public interface OnTicketListener
	{
		void onTicketChanged(sdTicket o);
		void onLineAdded(sdTicketLine o);
		void onInfoExtraAdded(sdTicketInfoExtra o);
		void onPaymentAdded(sdTicketPayment o);
	}

	/**
	 * Holder for the fiscal flag. It starts false and is changed only through EnableTicketFiscal
	 * and DisableTicketFiscal, which first recreate the holder if the field is null.
	 */
	public static class TicketFiscalInformation
	{
		public boolean isFiscal = false;
	}

    /**
     * Lock for onTicketListener: adding, removing and clearing listeners and every notification
     * loop synchronize on it, so a change to the list from another thread waits until a
     * notification pass has finished.
     */
    private final transient Object onTicketListenerLockObject = new Object();
	/**
	 * Registered observers, notified in registration order. It is transient like the other
	 * runtime-only fields, and every notifying method except fireTicketChangedListener checks it
	 * for null before use.
	 */
	public transient ArrayList<OnTicketListener> onTicketListener = new ArrayList<>();
    /**
     * The constructor overwrites this literal with psCommon.currentPragma.appTicketCode.
     */
    public String applicationId = "sampleapp";
	public String status;
	public String idStore;
    public String amendedReceiptId;

	/**
	 * One shared line listener. Every line attached through the Add methods and Initialize gets
	 * this same instance, so any line change is routed to gsTL_TicketLineaRecordChanged and, when
	 * the ticket is unfrozen, recalculates the whole ticket.
	 */
	@SuppressWarnings("CanBeFinal")
	protected transient sdTicketLine.OnTicketLineaListener OTLL = new sdTicketLine.OnTicketLineaListener() {
		@Override
		public void onTicketLineaChanged(sdTicketLine o) {
			gsTL_TicketLineaRecordChanged(o);
		}
	};


    private TicketFiscalInformation TicketFiscal;
    /**
     * Header that receives every computed total; SetCabecera replaces it without hooking the
     * header handler.
     */
    private sdTicketHeader TicketCabecera;
    /**
     * Ticket lines in list order, each able to hold supplements. Only lines in state "A" feed the
     * tax entries and TOTAL_TICKET_CON_IVA, while every line not in state "D" counts toward the
     * header gross in CalculaBrutoCabecera.
     */
    private ArrayList<sdTicketLine> TicketLineas;
    private ArrayList<sdTicketDto> TicketDtos;
    private ArrayList<sdTicketPayment> TicketPagos;
    /**
     * Ticket-level tax entries. RecalculaImpuestos clears and rebuilds this list on every run; in
     * the taxed path it holds one entry per pair of tax code and group code. Entries created there
     * carry no change listener, and entries added through AddLineaImpuesto disappear at the next
     * rebuild.
     */
    private ArrayList<sdTicketTax> TicketImpuestos;
    private ArrayList<sdTicketInfoExtra> TicketInfoExtra;

    /**
     * Builds an empty ticket: a fiscal holder with the flag off, a fresh header, empty lists, and
     * a header listener that sends header changes to TicketCabecera_TicketCabeceraRecordChanged.
     * Field initializers have already set IsFreezed to true, so until the ticket is unfrozen that
     * handler only converts line prices and does not recalculate.
     */
    public sdTicket()
    {
        applicationId = psCommon.currentPragma.appTicketCode;
        TicketFiscal = new TicketFiscalInformation();
        TicketCabecera = new sdTicketHeader();
        TicketLineas = new ArrayList<>();
        TicketDtos = new ArrayList<sdTicketDto>();
        TicketPagos = new ArrayList<>();
        TicketImpuestos = new ArrayList<>();
        TicketInfoExtra = new ArrayList<>();

        TicketCabecera.setOnTicketCabeceraListener(new sdTicketHeader.OnTicketCabeceraListener() {
            @Override
            public void onTicketCabeceraChanged(sdTicketHeader o) {
                TicketCabecera_TicketCabeceraRecordChanged(o);
                TicketCabecera_TicketCabeceraRecordChanged(o);
            }
        });
    }

    /**
     * Gate for automatic recalculation and change events. It starts true, so a new ticket stays
     * quiet until UnFreeze or UnFreezeNoRecalc clears it; because it is a boxed Boolean, a null
     * value would make every !IsFreezed check throw on unboxing.
     */
    public Boolean IsFreezed = true;

    /**
     * Sum of the rounded net amounts of every accumulated line and supplement; RecalculaImpuestos
     * resets it and only the two accumulate methods add to it.
     */
    private transient Double BASE_TOTAL = 0.0;

    /**
     * Net base that ends up in the header. The accumulate methods build it like BASE_TOTAL; when
     * prices include taxes, RegularizaLineasImpuestos then rebuilds it as the gross total minus
     * every entry's cuota and recargo. CalculaBrutoCabecera, DistribuyeDescuentoCabecera and
     * RecalculaTotales read it.
     */
    private transient Double BASE_TOTAL_DTO = 0.0;
    /**
     * Amount of the last type "2" or "3" discount found by RecalculaImpuestos.
     * AcumulaLineaExentoIva consumes it line by line, and A_DESCONTAR_CON_IVA records whether that
     * amount came from type "2" (true) or type "3" (false).
     */
    private transient Double A_DESCONTAR = 0.0;
    private transient boolean A_DESCONTAR_CON_IVA = true;



    /**
     * One lock per collection. They are public so that code walking a list returned by a getter
     * can hold the same lock this class uses; the getters return the field lists themselves
     * without locking.
     */
    public final transient Object descuentosLockObject = new Object();
    public final transient Object lineasLockObject = new Object();
    public final transient Object suplementosLockObject = new Object();
    public final transient Object modificadoresLockObject = new Object();
    public final transient Object impuestosLineasLockObject = new Object();
    public final transient Object impuestosTicketLockObject = new Object();
    public final transient Object pagosLockObject = new Object();
    public final transient Object infoextraLockObject = new Object();


    /**
     * Gross total of the active lines and supplements as priced. RecalculaImpuestos sums it,
     * RegularizaLineasImpuestos copies it into BASE_TOTAL_DTO before any discount, and
     * DistribuyeDtoTipoFijo lowers it by the discount and then matches the tax entries to it in
     * its final pass.
     */
    transient double TOTAL_TICKET_CON_IVA = 0.0;

    /**
     * Set to false and never changed in this class; when true, the recalculation paths call
     * psCommon.INSTANCE.isExtendedLog() and ignore its result.
     */
    private transient boolean showLog = false;

    /**
     * Adds one tax-included line to the running sums. It strips the line's taxes to get a net
     * base, rounds it, adds it to BASE_TOTAL and BASE_TOTAL_DTO, and then merges each of the
     * line's non-group taxes into a TicketImpuestos entry. Which stripping path runs depends on
     * whether the tax list holds a type "G" entry and whether that entry's calculation type is
     * "A", the mode in which taxes were applied one after another. The caller must have reset the
     * sums first, as RecalculaImpuestos does.
     */
    private void AcumulaLinea(sdTicketLine aLinea) {

        // Sum of every type "1" discount percentage; in this method it only decides which of the
        // BASE_TOTAL_DTO additions below run.
        Double porcentajeGlobalDto = 0.0;

        // Flags taken from the line's tax list: impuestoG becomes 1 when any entry has type "G",
        // and impuestoG_ModoFinal becomes 1 when such an entry also has calculation type "A".
        int impuestoG = 0;
        int impuestoG_ModoFinal = 0;
        Double baseCalculo = 0.0;
        Double porcentajeIVA = 0.0;

        // The discount scan holds the discounts lock. The tax-list scans below hold
        // impuestosLineasLockObject, a single ticket-wide lock shared by the tax lists of all
        // lines.
        synchronized (descuentosLockObject) {
            for (sdTicketDto linea : TicketDtos) {
                if (pBasics.isEquals(linea.getTipo(), "1")) {
                    porcentajeGlobalDto = porcentajeGlobalDto + linea.getDescuento_Percent();
                }
                if (pBasics.isEquals(linea.getTipo(), "2")) {
                }
            }
        }

        // The line total is taken as tax-included and each path below peels taxes off it. Type "F"
        // entries are one flat amount per line, type "I" entries an amount times units times unit
        // value, and type "N" entries percentage rates. Null entries and entries with an empty tax
        // code are skipped throughout.
        baseCalculo = aLinea.getImporteTotal();

        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineTax imp : aLinea.GetImpuestos()) {
                if (imp != null) {
                    if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                        if (pBasics.isEquals(imp.getTipoImpuesto(), "G")) {
                            impuestoG = 1;
                            if (pBasics.isEquals(imp.getTipoCalculo(), "A")) {
                                impuestoG_ModoFinal = 1;
                            }
                        }
                    }
                }
            }
        }

        // Group without sequential mode: all flat and per-unit amounts come off first, then one
        // division by the summed rates. Example: a total of 13.10 with F 1.00 and N 21 gives
        // 12.10, then 12.10 / 1.21 = 10.00.
        if (impuestoG == 1) {
            if (impuestoG_ModoFinal == 0) {
                synchronized (impuestosLineasLockObject) {
                    for (sdTicketLineTax imp : aLinea.GetImpuestos()) {
                        if (imp != null) {
                            if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                                if (pBasics.isEquals(imp.getTipoImpuesto(), "F")) {
                                    baseCalculo = baseCalculo - imp.getImpuestoLINEAL();
                                }
                            }
                        }
                    }
                }

                synchronized (impuestosLineasLockObject) {
                    for (sdTicketLineTax imp : aLinea.GetImpuestos()) {
                        if (imp != null) {
                            if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                                if (pBasics.isEquals(imp.getTipoImpuesto(), "I")) {
                                    baseCalculo = baseCalculo - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                }
                            }
                        }
                    }
                }

                synchronized (impuestosLineasLockObject) {
                    Iterator<sdTicketLineTax> It2 = aLinea.GetImpuestos().iterator();
                    porcentajeIVA = 0.0;
                    while (It2.hasNext()) {
                        sdTicketLineTax imp = It2.next();
                        if (imp != null) {
                            if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                                if (pBasics.isEquals(imp.getTipoImpuesto(), "N")) {
                                    porcentajeIVA = porcentajeIVA + imp.getPorcentajeIVA();
                                    // The surcharge rate joins the divisor only when the header
                                    // tax type is "3"; for any other type the surcharge percentage
                                    // is ignored in this division.
                                    if (pBasics.isEquals(GetCabecera()
                                            .getTipoImpuesto(), "3")) {
                                        porcentajeIVA = porcentajeIVA + imp.getPorcentajeRECARGO();
                                    }
                                }
                            }
                        }
                    }
                }
                // The division is skipped when no percentage applies, so a line carrying only flat
                // or per-unit taxes keeps the base left after the subtractions.
                if (porcentajeIVA.compareTo(0.0) != 0) {
                    baseCalculo = baseCalculo / (1 + porcentajeIVA / 100.0);
                }
            }
            else {
                // taxes applied in sequence: undo them from the last one to the first
                synchronized (impuestosLineasLockObject) {
                    // Example with N 10 then F 1.00 applied in order on a net 10.00, giving 10.00,
                    // then 11.00, then 12.00: walking back, the F entry gives 11.00 and the N
                    // entry gives 11.00 / 1.10 = 10.00. The rate is reset for each entry because
                    // each percentage is undone on its own.
                    for (int i = aLinea.GetImpuestos().size() - 1; i >= 0; i--) {
                        sdTicketLineTax imp = aLinea.GetImpuestos().get(i);
                        if (imp != null) {
                            if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                                if (pBasics.isEquals(imp.getTipoImpuesto(), "N")) {
                                    porcentajeIVA = 0.0;
                                    porcentajeIVA = porcentajeIVA + imp.getPorcentajeIVA();
                                    if (pBasics.isEquals(GetCabecera()
                                            .getTipoImpuesto(), "3")) {
                                        porcentajeIVA = porcentajeIVA + imp.getPorcentajeRECARGO();
                                    }
                                    if (!porcentajeIVA.equals(0.0)) {
                                        baseCalculo = baseCalculo / (1.0 + porcentajeIVA / 100.0);
                                    }
                                }


                                if (pBasics.isEquals(imp.getTipoImpuesto(), "F")) {
                                    baseCalculo = baseCalculo - imp.getImpuestoLINEAL();
                                }

                                if (pBasics.isEquals(imp.getTipoImpuesto(), "I")) {
                                    baseCalculo = baseCalculo - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                }
                            }
                        }
                    }
                }
            }
        }

        else {
            // No group: flat and per-unit amounts are subtracted and the rates summed in one pass,
            // and the division comes after the loop, so list order does not change the result.
            // Example: a total of 12.60 with F 0.50 and N 21 gives 12.10, then 10.00.
            synchronized (impuestosLineasLockObject) {
                Iterator<sdTicketLineTax> It2 = aLinea.GetImpuestos().iterator();
                porcentajeIVA = 0.0;
                while (It2.hasNext()) {
                    sdTicketLineTax imp = It2.next();
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N")) {
                                porcentajeIVA = porcentajeIVA + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera()
                                        .getTipoImpuesto(), "3")) {
                                    porcentajeIVA = porcentajeIVA + imp.getPorcentajeRECARGO();
                                }
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F")) {
                                baseCalculo = baseCalculo - imp.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I")) {
                                baseCalculo = baseCalculo - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                            }
                        }
                    }
                }
            }
            if (!porcentajeIVA.equals(0.0)) {
                baseCalculo = baseCalculo / (1 + porcentajeIVA / 100.0);
            }
        }

        // Rounding each line before adding it makes BASE_TOTAL a sum of rounded line bases rather
        // than a rounded sum of raw ones.
        baseCalculo = cCore.INSTANCE.roundd(baseCalculo, cCore.INSTANCE.getCurrencyDecimals());

        BASE_TOTAL = DoubleAdder.addAmounts(BASE_TOTAL, baseCalculo);

        if (porcentajeGlobalDto.equals(0.0) && A_DESCONTAR.equals(0.0)) {
            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);
        }
        if (!porcentajeGlobalDto.equals(0.0)) {
            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);
        }

        if (!A_DESCONTAR.equals(0.0) && !A_DESCONTAR_CON_IVA) {
            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);
        }
        if (!A_DESCONTAR.equals(0.0) && A_DESCONTAR_CON_IVA) {
            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);
        }


        // Second phase: the group code is the code of the last "G" entry on the line and stays at
        // its initial value when there is none. Together with the tax code it is the key that
        // merges this line into ticket entries.
        synchronized (impuestosLineasLockObject) {
            String pIdGrupoImpuestos = "";
            for (sdTicketLineTax imp : aLinea.GetImpuestos()) {
                if (imp != null) {
                    if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                        if (pBasics.isEquals(imp.getTipoImpuesto(), "G")) {
                            pIdGrupoImpuestos = imp.getImpuesto();
                        }
                    }
                }
            }

            // Each non-group tax merges into the ticket entry with the same tax code and the same
            // group code. When several entries match, the last in the list wins, and when none
            // does a new entry is created with this line tax's rates and zero sums, so one code
            // under two groups yields two entries.
            for (sdTicketLineTax imp : aLinea.GetImpuestos()) {
                if (imp != null) {
                    if (pBasics.isNotNullAndEmpty(imp.getImpuesto())) {
                        if (!pBasics.isEquals(imp.getTipoImpuesto(), "G")) {
                            sdTicketTax impuestoFinal = null;
                            synchronized (impuestosTicketLockObject) {
                                for (sdTicketTax impT : TicketImpuestos) {
                                    if (pBasics.isEquals(impT.getCodigo_Impuesto(), imp.getImpuesto())) {
                                        if (pBasics.isEquals(pIdGrupoImpuestos, impT.grupoImpuesto)) {
                                            impuestoFinal = impT;
                                        }
                                    }
                                }
                                if (impuestoFinal == null) {
                                    impuestoFinal = new sdTicketTax();
                                    impuestoFinal.setCodigo_Impuesto(imp.getImpuesto());
                                    impuestoFinal.setPorcentaje(imp.getPorcentajeIVA());
                                    impuestoFinal.setPorcentajeRECARGO(imp.getPorcentajeRECARGO());
                                    impuestoFinal.setImpuestoLineal(imp.getImpuestoLINEAL());
                                    impuestoFinal.setBase_Imponible(0.0);
                                    impuestoFinal.setCuota(0.0);
                                    impuestoFinal.setRecargo(0.0);
                                    impuestoFinal.setTipo(imp.getTipoImpuesto());
                                    impuestoFinal.grupoImpuesto = pIdGrupoImpuestos;
                                    TicketImpuestos.add(impuestoFinal);
                                }
                            }

                            // Percentage tax: cuota and recargo are taken on the current base and
                            // added to the entry together with that base. Header type "1" skips
                            // the surcharge and any other type adds it. Example: base 10.00 at 21
                            // and 5.2 gives cuota 2.10 and recargo 0.52.
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N")) {
                                double comodin = baseCalculo;
                                Double calculoCuota;
                                Double calculoRecargo;
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1")) {
                                    calculoCuota = comodin * (imp.getPorcentajeIVA() / 100.0);
                                    calculoRecargo = 0.0;
                                } else {
                                    calculoCuota = comodin * (imp.getPorcentajeIVA() / 100.0);
                                    calculoRecargo = comodin * (imp.getPorcentajeRECARGO() / 100.0);
                                }
                                impuestoFinal.setBase_Imponible(impuestoFinal.getBase_Imponible() + baseCalculo);
                                impuestoFinal.setCuota(impuestoFinal.getCuota() + calculoCuota);
                                impuestoFinal.setRecargo(impuestoFinal.getRecargo() + calculoRecargo);
                                // In sequential mode the base grows by what was just charged, so
                                // the next tax in the list is taken on the taxed amount; in the
                                // example above 10.00 becomes 12.62 for the next entry.
                                if (impuestoG == 1) {
                                    if (impuestoG_ModoFinal == 1) {
                                        baseCalculo = baseCalculo + calculoCuota + calculoRecargo;
                                    }
                                }
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I")) {
                                // Per-unit tax: amount times units times unit value, for example
                                // 0.20 × 3 × 1 = 0.60 of cuota. The base is added to the entry
                                // unchanged.
                                Double calculoCuota = imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                impuestoFinal.setBase_Imponible(impuestoFinal.getBase_Imponible() + baseCalculo);
                                impuestoFinal.setCuota(impuestoFinal.getCuota() + calculoCuota);
                                if (impuestoG == 1) {
                                    if (impuestoG_ModoFinal == 1) {
                                        baseCalculo = baseCalculo + calculoCuota;
                                    }
                                }
                            }

                            // A fixed tax adds its amount as quota, and the loop goes on to merge
                            // any tax listed after it.
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F")) {
                                Double calculoCuota = imp.getImpuestoLINEAL();
                                impuestoFinal.setBase_Imponible(impuestoFinal.getBase_Imponible() + baseCalculo);
                                impuestoFinal.setCuota(impuestoFinal.getCuota() + calculoCuota);
                            }

                            // The size check counts every element of the line's tax list,
                            // including group and null entries. With more than one element, the
                            // entry is rounded and its TotalConIva rebuilt from its own sums; with
                            // a single element, the line's gross total is added to TotalConIva, so
                            // it carries the entered price rather than base plus rounded tax.
                            if (aLinea.GetImpuestos().size() > 1) {
                                impuestoFinal.setCuota(cCore.INSTANCE.roundd(impuestoFinal.getCuota(), cCore.INSTANCE.getCurrencyDecimals()));
                                impuestoFinal.setRecargo(cCore.INSTANCE.roundd(impuestoFinal.getRecargo(), cCore.INSTANCE.getCurrencyDecimals()));
                                impuestoFinal.TotalConIva = impuestoFinal.getBase_Imponible() + impuestoFinal.getCuota() + impuestoFinal.getRecargo();
                            } else {
                                impuestoFinal.TotalConIva = impuestoFinal.TotalConIva + aLinea.getImporteTotal();
                            }


                        }
                    }
                }
            }

        }
    }

    /**
     * Counterpart of AcumulaLinea for header tax type "2", where line prices carry no tax and the
     * line total is itself the base. It rounds the base, adds it to BASE_TOTAL and BASE_TOTAL_DTO,
     * lets the pending amount discount A_DESCONTAR eat into it, and adds what remains to one
     * ticket entry with an empty code and a zero rate.
     */
    private void AcumulaLineaExentoIva(sdTicketLine aLinea)
    {
        Double porcentajeGlobalDto = 0.0;
        Double baseCalculo = aLinea.getImporteTotal();

        synchronized (descuentosLockObject)
        {
            for (sdTicketDto linea : TicketDtos)
            {
                if (pBasics.isEquals(linea.getTipo(), "1"))
                {
                    porcentajeGlobalDto = porcentajeGlobalDto + linea.getDescuento_Percent();
                }
            }
        }


        baseCalculo = cCore.INSTANCE.roundd(baseCalculo, cCore.INSTANCE.getCurrencyDecimals());

        BASE_TOTAL = DoubleAdder.addAmounts(BASE_TOTAL, baseCalculo);

        // BASE_TOTAL_DTO receives the undiscounted base in both branches; the pending discount
        // only reduces the figure written to the tax entry below.
        if (A_DESCONTAR.equals(0.0))
        {
            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);
        } else
        {

            BASE_TOTAL_DTO = DoubleAdder.addAmounts(BASE_TOTAL_DTO, baseCalculo);

            // A positive pending discount is consumed across lines in list order. Example: pending
            // 5.00 with lines of 3.00 then 4.00: the first line drops to 0.00 and leaves 2.00
            // pending, the second drops to 2.00 and clears it. A negative line leaves a positive
            // pending amount as it is.
            if (A_DESCONTAR.compareTo(0.0) > 0)
            {
                if (baseCalculo.compareTo(A_DESCONTAR) >= 0)
                {
                    baseCalculo = baseCalculo - A_DESCONTAR;
                    A_DESCONTAR = 0.0;
                } else if (baseCalculo.compareTo(0.0) > 0)
                {
                    A_DESCONTAR = A_DESCONTAR - baseCalculo;
                    baseCalculo = baseCalculo - baseCalculo;
                }
            } else
            {
                // A negative pending amount is consumed in the mirrored way. Example: pending
                // -5.00 and a line of -3.00 leave the line at 0.00 and -2.00 pending, while a line
                // of -6.00 becomes -1.00 and clears it. A positive line leaves a negative pending
                // amount as it is.
                if (baseCalculo.compareTo(A_DESCONTAR) <= 0)
                {
                    baseCalculo = baseCalculo - A_DESCONTAR;
                    A_DESCONTAR = 0.0;
                } else if (baseCalculo.compareTo(0.0) < 0)
                {
                    A_DESCONTAR = A_DESCONTAR - baseCalculo;
                    baseCalculo = baseCalculo - baseCalculo;
                }
            }
        }

        // Find or create the single empty-code entry that collects the tax-free lines; if several
        // exist, the last one in the list is used.
        sdTicketTax impuestoFinal = null;
        synchronized (impuestosTicketLockObject)
        {
            for (sdTicketTax impT : TicketImpuestos)
            {
                if (pBasics.isEquals(impT.getCodigo_Impuesto(), ""))
                {
                    impuestoFinal = impT;
                }
            }
            if (impuestoFinal == null)
            {
                impuestoFinal = new sdTicketTax();
                impuestoFinal.setCodigo_Impuesto("");
                impuestoFinal.setPorcentaje(0.0);
                impuestoFinal.setBase_Imponible(0.0);
                impuestoFinal.setCuota(0.0);
                impuestoFinal.setRecargo(0.0);
                impuestoFinal.setTipo("");
                TicketImpuestos.add(impuestoFinal);
            }
        }


        // The entry's base and TotalConIva grow by the discounted line base; this method adds no
        // cuota or recargo to it.
        impuestoFinal.setBase_Imponible(impuestoFinal.getBase_Imponible() + baseCalculo);

        impuestoFinal.TotalConIva = DoubleAdder.addAmounts(baseCalculo, impuestoFinal.TotalConIva);
    }

    /**
     * Puts every active line and its supplements into the price form the header tax type asks for.
     * Type "2" wants prices without tax and converts any line still holding taxes; every other
     * type wants tax-included prices and converts lines marked as without tax. Lines not in state
     * "A", and their supplements, are left untouched. The header change handler calls this even
     * while the ticket is frozen.
     */
    private void AjustaImportesIva()
    {
        if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2"))
        {
            synchronized (lineasLockObject)
            {
                for (sdTicketLine linea : TicketLineas)
                {
                    if (pBasics.isEquals(linea.getEstado(), "A"))
                    {
                        if (linea.getIsSinIva()) {
                            fromSinIvaToIva(linea);
                        }

                        for (sdTicketLine spl : linea.GetSuplementos())
                        {
                            if (spl.getIsSinIva()) {
                                fromSinIvaToIva(spl);
                            }
                        }
                    }
                }
            }
        } else
        {
            synchronized (lineasLockObject)
            {
                for (sdTicketLine linea : TicketLineas)
                {
                    if (pBasics.isEquals(linea.getEstado(), "A"))
                    {
                        if (!linea.getIsSinIva()) {
                            fromIvaToSinIva(linea);
                        }
                        for (sdTicketLine spl : linea.GetSuplementos())
                        {
                            if (!spl.getIsSinIva()) {
                                fromIvaToSinIva(spl);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the header amounts and fills them again: taxes as the sum of every entry's cuota and
     * recargo, base from BASE_TOTAL_DTO, and gross from every line and supplement not in state
     * "D". Lines in states other than "A" and "D" therefore count toward the gross although they
     * feed no tax entry. The freeze is restored only if the ticket was unfrozen on entry, and then
     * without recalculation, so this method never lifts a freeze set by its caller.
     */
    private void CalculaBrutoCabecera()
    {
        Boolean wasFreezed = IsFreezed;
        Freeze();
        {
            TicketCabecera.setImporte_Bruto(0.0);
            TicketCabecera.setImporte_Descuentos(0.0);
            TicketCabecera.setBaseImponible(0.0);
            TicketCabecera.setImpuestos(0.0);

            synchronized (impuestosTicketLockObject)
            {
                for (sdTicketTax imp : TicketImpuestos)
                {
                    if (TicketCabecera.getImpuestos() != null) {
                        TicketCabecera.setImpuestos(TicketCabecera.getImpuestos() + imp.getCuota() + imp.getRecargo());
                    } else
                    {
                        TicketCabecera.setImpuestos(imp.getCuota() + imp.getRecargo());
                    }
                }
            }

            TicketCabecera.setBaseImponible(BASE_TOTAL_DTO);

            synchronized (lineasLockObject)
            {
                // The gross uses each line's current total. Under type "2", AjustaImportesIva has
                // already converted the lines to prices without tax, so the gross there is net.
                for (sdTicketLine linea : GetLineasTicket())
                {
                    if (!pBasics.isEquals("D", linea.getEstado()))
                    {
                        TicketCabecera.setImporte_Bruto(TicketCabecera.getImporte_Bruto() + linea.getImporteTotal());

                        synchronized (suplementosLockObject)
                        {
                            for (sdTicketLine spl : linea.GetSuplementos())
                            {
                                if (!pBasics.isEquals("D", spl.getEstado()))
                                {
                                    TicketCabecera.setImporte_Bruto(TicketCabecera.getImporte_Bruto() + spl.getImporteTotal());
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!wasFreezed)
            UnFreezeNoRecalc();
    }

    /**
     * Spreads the header discount over the tax entries through DistribuyeDtoTipoFijo, then
     * recomputes the header taxes from the adjusted entries. The header base goes back to the
     * pre-discount BASE_TOTAL_DTO, and RecalculaTotales subtracts each entry's DescuentoBase from
     * it afterwards. The freeze handling matches CalculaBrutoCabecera.
     */
    private void DistribuyeDescuentoCabecera()
    {
        Boolean wasFreezed = IsFreezed;
        Freeze();
        {
            DistribuyeDtoTipoFijo();

            TicketCabecera.setBaseImponible(0.0);
            TicketCabecera.setImpuestos(0.0);

            synchronized (impuestosTicketLockObject)
            {
                for (sdTicketTax imp : TicketImpuestos)
                {
                    TicketCabecera.setImpuestos(TicketCabecera.getImpuestos() + imp.getCuota() + imp.getRecargo());
                }
            }

            TicketCabecera.setBaseImponible(BASE_TOTAL_DTO);

        }
        if (!wasFreezed)
            UnFreezeNoRecalc();
    }

    /**
     * Applies the header discount to the tax entries. Type "1" is a percentage; types "2" and "3"
     * are amounts, with "2" taken off the tax-included gross and "3" off the net base. For each
     * type the last discount listed wins; between "2" and "3" the last one listed sets both the
     * amount and the mode; and a non-zero percentage takes precedence over any amount. Each entry
     * ends with new base, cuota and recargo plus DescuentoBase and DescuentoTotal,
     * TOTAL_TICKET_CON_IVA drops by the discount, and a final pass pushes any remaining difference
     * into the last entry's cuota.
     */
    private void DistribuyeDtoTipoFijo()
    {
        double porcentajeDescuento = 0.0;
        double importeDescuento = 0.0;
        boolean importeDescuentoActivo = false;

        synchronized (descuentosLockObject)
        {
            Iterator<sdTicketDto> It = TicketDtos.iterator();
            while (It.hasNext())
            {
                sdTicketDto dto = It.next();
                if (pBasics.isEquals(dto.getTipo(), "1"))
                {
                    porcentajeDescuento = dto.getDescuento_Percent();
                }
                if (pBasics.isEquals(dto.getTipo(), "2"))
                {
                    importeDescuento = dto.getDescuento_Importe();
                    importeDescuentoActivo = true;
                }
                if (pBasics.isEquals(dto.getTipo(), "3"))
                {
                    importeDescuento = dto.getDescuento_Importe();
                    importeDescuentoActivo = false;
                }
            }
        }

        // Before any discount, each entry's rounding gap is closed: regularIva is TotalConIva
        // minus base, cuota and recargo. When the header's ImpuestoIncluido is not "N" the gap
        // goes into the cuota; otherwise TotalConIva is pulled down to the sums. Example:
        // TotalConIva 12.10, base 10.00 and cuota 2.09 give a gap of 0.01 and a cuota of 2.10.
        double regularIva = 0.0;

        synchronized (impuestosTicketLockObject)
        {
            for (sdTicketTax imp : TicketImpuestos)
            {
                regularIva = imp.TotalConIva - imp.getBase_Imponible() - imp.getCuota() - imp.getRecargo();

                if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
                {
                    imp.setCuota(imp.getCuota() + regularIva);
                } else
                {
                    imp.TotalConIva = imp.TotalConIva - regularIva;
                }
            }
        }

        // Percentage branch: the gross total is cut by the rounded percentage of itself, so 121.00
        // at 10 becomes 108.90, and acumulado starts at that cut of 12.10 to track how much of it
        // the entries have not yet absorbed.
        if (porcentajeDescuento != 0)
        {
            double totalOriginal = TOTAL_TICKET_CON_IVA;

            TOTAL_TICKET_CON_IVA = totalOriginal
                    - cCore.INSTANCE.roundd(totalOriginal * porcentajeDescuento / 100.0, cCore.INSTANCE.getCurrencyDecimals());


            int contador = 0;
            // cantidadLineas counts every entry so the loop can tell when it reaches the last one.
            int cantidadLineas = TicketImpuestos.size();
            double acumulado = cCore.INSTANCE.roundd(totalOriginal * porcentajeDescuento / 100.0, cCore.INSTANCE.getCurrencyDecimals());

            synchronized (impuestosTicketLockObject)
            {
                for (sdTicketTax impI : TicketImpuestos)
                {
                    contador++;


                    double baseTemp = impI.getBase_Imponible();
                    double cuotaTemp = impI.getCuota();
                    double recargoTemp = impI.getRecargo();


                    // For each entry, the discounted gross diferencia is split back into base and
                    // taxes: removing the rate part leaves diferencia × 100 / (rate + 100), and
                    // under header type "3" the surcharge part is removed the same way. Example: a
                    // gross of 121.00 at 21 with 10 percent gives a cut of 12.10, diferencia
                    // 108.90, a new base of 90.00 and an estimated cuota of 18.90.
                    double tempTotal = cCore.INSTANCE.roundd(baseTemp + cuotaTemp + recargoTemp, cCore.INSTANCE.getCurrencyDecimals());
                    double dtoCorrespondiente = cCore.INSTANCE.roundd(tempTotal * porcentajeDescuento / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                    double diferencia = tempTotal - dtoCorrespondiente;

                    double nuevoBase = cCore.INSTANCE.roundd(diferencia
                            - (diferencia - diferencia * 100.0 / (impI.getPorcentaje() + 100.0))
                            - (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())
                            ? diferencia - diferencia * 100.0 / (impI.getPorcentajeRECARGO() + 100.0) : 0.0),
                            cCore.INSTANCE.getCurrencyDecimals());

                    double cuotaEstimada = cCore.INSTANCE.roundd(impI.getPorcentaje() * nuevoBase / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                    double recargoEstimado = 0.00;

                    if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                    {
                        recargoEstimado = cCore.INSTANCE.roundd(impI.getPorcentajeRECARGO() * nuevoBase / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                    }

                    // dtoBase is the cut in the base. In the example, 100.00 - 90.00 = 10.00 plus
                    // a cuota drop of 21.00 - 18.90 = 2.10 takes acumulado from 12.10 to 0.00.
                    double dtoBase = baseTemp - nuevoBase;
                    // remaining rounding difference of the percentage discount
                    acumulado -= dtoBase + recargoTemp - recargoEstimado + cuotaTemp - cuotaEstimada;

                    impI.setBase_Imponible(nuevoBase);

                    double nuevaCuota = cCore.INSTANCE.roundd(impI.getPorcentaje() * nuevoBase / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                    double nuevoRecargo = recargoEstimado;

                    if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                    {
                        nuevoRecargo = cCore.INSTANCE.roundd(impI.getPorcentajeRECARGO() * nuevoBase / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                    }

                    // A residual under one cent is dropped. Otherwise, unless
                    // TAX_ADJUST_FOR_PERCENT_DISCOUNTS is enabled for the current region, the
                    // entry last in list order takes the residual in its cuota so the entries add
                    // up to the discounted total.
                    if (Math.abs(acumulado) < 0.01)
                        acumulado = 0.0;

                    if (!psCommon.INSTANCE.isConfigurationEnabledForCurrentRegion("TAX_ADJUST_FOR_PERCENT_DISCOUNTS")
                            && contador == cantidadLineas && acumulado != 0.0)
                    {
                        nuevaCuota -= acumulado;
                    }

                    // DescuentoTotal is the combined drop of base, surcharge and cuota; in the
                    // example 10.00 + 0.00 + 2.10 = 12.10.
                    double dtoTotal = dtoBase + recargoTemp - nuevoRecargo + cuotaTemp - nuevaCuota;

                    double dtoRecargo = cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo, cCore.INSTANCE.getCurrencyDecimals());
                    double dtoCuota = cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());

                    impI.setCuota(nuevaCuota);
                    impI.setRecargo(nuevoRecargo);
                    impI.setDescuentoBase(dtoBase);
                    impI.setDescuentoTotal(dtoTotal);
                }
            }

            // The header base was set to BASE_TOTAL_DTO by CalculaBrutoCabecera, so this is the
            // net-side part of the percentage (a base of 100.00 at 10 gives 10.00); the final pass
            // below subtracts it from that base.
            importeDescuento = cCore.INSTANCE.roundd(GetCabecera().getBaseImponible() * porcentajeDescuento / 100.0,
                    cCore.INSTANCE.getCurrencyDecimals());
        } else if (importeDescuento != 0.0)
        {
            // Amount branch: TotalImportesSinDtos is the gross the discount is divided over. For
            // grouped entries the base counts only for the first entry of each group, while every
            // entry's cuota and recargo count. Example: two entries of one group with base 10.00
            // and cuotas 1.00 and 2.00 add 13.00.
            double TotalImportesSinDtos = 0.00;

            ArrayList<String> gruposAnalizados = new ArrayList<>();

            synchronized (impuestosTicketLockObject)
            {
                for (sdTicketTax impI : TicketImpuestos)
                {
                    boolean lineaYaAnalizada = false;
                    if (!pBasics.isNotNullAndEmpty(impI.grupoImpuesto))
                    {
                        TotalImportesSinDtos = TotalImportesSinDtos + impI.getBase_Imponible() + impI.getCuota() + impI.getRecargo();
                    }
                    else
                    {
                        for (String gI : gruposAnalizados)
                        {
                            if (pBasics.isEquals(gI, impI.grupoImpuesto))
                            {
                                lineaYaAnalizada = true;
                            }
                        }
                        if (!lineaYaAnalizada)
                        {
                            TotalImportesSinDtos = TotalImportesSinDtos + impI.getBase_Imponible() + impI.getCuota() + impI.getRecargo();
                            gruposAnalizados.add(impI.grupoImpuesto);
                        } else
                        {
                            TotalImportesSinDtos = TotalImportesSinDtos + impI.getCuota() + impI.getRecargo();
                        }
                    }
                }
                // Cleared so the distribution loops below can reuse the list to mark the groups
                // they have already handled.
                gruposAnalizados.clear();
            }


            // Type "2": the amount comes off the gross total at once and is shared out by each
            // entry's or group's part of TotalImportesSinDtos, with each share rounded. The entry
            // that is last in the list, when processed, takes whatever remains, so the shares add
            // up to the amount. Example: 10.00 over parts of 60.00 and 40.00 gives 6.00, then
            // 10.00 - 6.00 = 4.00.
            if (importeDescuentoActivo)
            {
                TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - importeDescuento;
                double acumulado = 0.0;
                int contador = 0;
                int cantidadLineas = TicketImpuestos.size();
                double acumuladoDescuento = 0.00;

                synchronized (impuestosTicketLockObject)
                {
                    for (sdTicketTax impI : TicketImpuestos)
                    {
                        contador++;

                        boolean descuentoAplicadoAGrupo = false;

                        if (pBasics.isNotNullAndEmpty(impI.grupoImpuesto))
                        {
                            for (String grupoAMirar : gruposAnalizados)
                            {
                                if (pBasics.isEquals(grupoAMirar, impI.grupoImpuesto))
                                {
                                    descuentoAplicadoAGrupo = true;
                                }
                            }

                            if (!descuentoAplicadoAGrupo)
                                gruposAnalizados.add(impI.grupoImpuesto);
                        }

                        if (!descuentoAplicadoAGrupo)
                        {
                            if (!pBasics.isNotNullAndEmpty(impI.grupoImpuesto))
                            {
                                double baseTemp = impI.getBase_Imponible();
                                double cuotaTemp = impI.getCuota();
                                double recargoTemp = impI.getRecargo();

                                double sumaAcumulado = impI.getBase_Imponible() + impI.getCuota() + impI.getRecargo();
                                double valorProporcion = sumaAcumulado / TotalImportesSinDtos * 100.0;
                                double valorDescuento = 0.0;

                                if (contador == cantidadLineas)
                                    valorDescuento = importeDescuento - acumuladoDescuento;
                                else
                                {
                                    valorDescuento = cCore.INSTANCE.roundd(valorProporcion * importeDescuento / 100.0,
                                            cCore.INSTANCE.getCurrencyDecimals());
                                    acumuladoDescuento = acumuladoDescuento + valorDescuento;
                                }

                                // The entry's gross minus its share is split into base and cuota
                                // by backing out the rate, with the base rounded and the cuota
                                // taking the rest. Example: 121.00 - 12.10 = 108.90 at 21 gives a
                                // base of 90.00 and a cuota of 18.90.
                                double nuevoBaseConIva = baseTemp + cuotaTemp + recargoTemp - valorDescuento;

                                double nuevoTotalBase = nuevoBaseConIva;


                                double nuevaCuota = nuevoTotalBase - cCore.INSTANCE.roundd(nuevoTotalBase / ((impI.getPorcentaje() + 100.0) / 100.0), cCore.INSTANCE.getCurrencyDecimals());
                                double nuevoRecargo = 0.00;

                                double nuevoBase = nuevoTotalBase - nuevaCuota;

                                // Under header type "3" the surcharge is backed out of the same
                                // gross with its own rate, and the base loses both parts.
                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                {
                                    nuevoRecargo = nuevoTotalBase - cCore.INSTANCE.roundd(nuevoTotalBase / ((impI.getPorcentajeRECARGO() + 100.0) / 100.0), cCore.INSTANCE.getCurrencyDecimals());
                                    nuevoBase = nuevoTotalBase - nuevaCuota - nuevoRecargo;
                                }

                                impI.setBase_Imponible(nuevoBase);
                                impI.setCuota(nuevaCuota);
                                impI.setRecargo(nuevoRecargo);

                                double dtoBase = baseTemp - nuevoBase;
                                dtoBase = cCore.INSTANCE.roundd(dtoBase, cCore.INSTANCE.getCurrencyDecimals());
                                impI.setDescuentoBase(dtoBase);

                                double dtoRecargo = cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo, cCore.INSTANCE.getCurrencyDecimals());
                                double dtoCuota = cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());

                                double dtoTotal = dtoBase + dtoRecargo + dtoCuota;
                                impI.setDescuentoTotal(dtoTotal);

                                // acumulado sums how much cuota and recargo fell. At the end it is
                                // taken off importeDescuento so that only the base part of the
                                // discount remains for the final pass, for example 12.10 - 2.10 =
                                // 10.00.
                                acumulado = acumulado
                                        + cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo, cCore.INSTANCE.getCurrencyDecimals())
                                        + cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());

                            }
                            else
                            {
                                // Group entry: cuotas, recargos (under type "3" only) and rates
                                // are summed over all entries of the group, and the base is read
                                // from this first entry. The share comes off the group gross, and
                                // the new common base is the rest divided by 1 plus the summed
                                // rates. Example: base 100.00 with rates 10 and 5 is a gross of
                                // 115.00; a share of 11.50 gives 103.50 × 100 / 115 = 90.00, and
                                // then cuotas of 9.00 and 4.50.
                                double baseImponibleDEVol = impI.getBase_Imponible();
                                double recargoFinal = 0.0;
                                double cuotaFinal = 0.0;
                                double pocentajeTOTAL = 0.0;
                                double pocentajeRECARGOTOTAL = 0.0;

                                for (sdTicketTax impC : TicketImpuestos)
                                {
                                    if (pBasics.isEquals(impC.grupoImpuesto, impI.grupoImpuesto))
                                    {
                                        cuotaFinal = cuotaFinal + impC.getCuota();
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            recargoFinal = recargoFinal + impC.getRecargo();
                                        }
                                        pocentajeTOTAL = pocentajeTOTAL + impC.getPorcentaje();
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            pocentajeRECARGOTOTAL = pocentajeRECARGOTOTAL + impC.getPorcentajeRECARGO();
                                        }
                                    }
                                }

                                double totalBaseRecargoCuota = baseImponibleDEVol + recargoFinal + cuotaFinal;

                                double valorProporcion = totalBaseRecargoCuota / TotalImportesSinDtos * 100.0;
                                double valorDescuento = 0.0;

                                if (contador == cantidadLineas)
                                    valorDescuento = importeDescuento - acumuladoDescuento;
                                else
                                {
                                    valorDescuento = cCore.INSTANCE.roundd(valorProporcion * importeDescuento / 100,
                                            cCore.INSTANCE.getCurrencyDecimals());
                                    acumuladoDescuento = acumuladoDescuento + valorDescuento;
                                }

                                double nuevaBaseImpGRUPO = (totalBaseRecargoCuota - valorDescuento) * 100.0 / (100.0 + pocentajeRECARGOTOTAL + pocentajeTOTAL);

                                // Every entry of the group gets the same new base, and its own
                                // cuota and recargo are recomputed on it and rounded.
                                for (sdTicketTax impC : TicketImpuestos)
                                {
                                    if (pBasics.isEquals(impI.grupoImpuesto, impC.grupoImpuesto))
                                    {
                                        double baseTemp = impC.getBase_Imponible();
                                        double cuotaTemp = impC.getCuota();
                                        double recargoTemp = impC.getRecargo();

                                        double nuevaCuota = cCore.INSTANCE.roundd(impC.getPorcentaje() * nuevaBaseImpGRUPO / 100.0,
                                                cCore.INSTANCE.getCurrencyDecimals());
                                        double nuevoRecargo = 0.0;
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            nuevoRecargo = cCore.INSTANCE.roundd(impC.getPorcentajeRECARGO() * nuevaBaseImpGRUPO / 100.0,
                                                    cCore.INSTANCE.getCurrencyDecimals());
                                        }

                                        impC.setBase_Imponible(nuevaBaseImpGRUPO);
                                        impC.setCuota(nuevaCuota);
                                        impC.setRecargo(nuevoRecargo);

                                        double dtoBase = baseTemp - nuevaBaseImpGRUPO;
                                        dtoBase = cCore.INSTANCE.roundd(dtoBase, cCore.INSTANCE.getCurrencyDecimals());

                                        impC.setDescuentoBase(dtoBase);

                                        double dtoRecargo = cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo,
                                                cCore.INSTANCE.getCurrencyDecimals());
                                        double dtoCuota = cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());

                                        double dtoTotal = dtoBase + dtoRecargo + dtoCuota;
                                        impC.setDescuentoTotal(dtoTotal);

                                        acumulado = acumulado
                                                + cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo, cCore.INSTANCE.getCurrencyDecimals())
                                                + cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());
                                    }
                                }
                            }
                        }
                    }
                }
                importeDescuento = importeDescuento - acumulado;
            } else
            {
                // Type "3": the discount is an amount off the net base. Shares are computed as for
                // type "2", but each share comes off the base, the cuota is recomputed on the new
                // base, and TOTAL_TICKET_CON_IVA drops by the share plus the tax that share
                // carried. Example: base 100.00 at 21 with a share of 10.00 ends at base 90.00 and
                // cuota 18.90, and the total falls by 10.00 + 2.10 = 12.10.
                int contador = 0;
                int cantidadLineas = TicketImpuestos.size();
                double acumuladoDescuento = 0.00;

                synchronized (impuestosTicketLockObject)
                {
                    for (sdTicketTax imp : TicketImpuestos)
                    {
                        contador++;

                        boolean descuentoAplicadoAGrupo = false;
                        if (pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                        {
                            descuentoAplicadoAGrupo = false;
                            for (String grupoAMirar : gruposAnalizados)
                            {
                                if (pBasics.isEquals(grupoAMirar, imp.grupoImpuesto))
                                {
                                    descuentoAplicadoAGrupo = true;
                                }
                            }

                            if (!descuentoAplicadoAGrupo)
                                gruposAnalizados.add(imp.grupoImpuesto);
                        }

                        if (!descuentoAplicadoAGrupo)
                        {
                            if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                            {

                                double baseTemp = imp.getBase_Imponible();
                                double cuotaTemp = imp.getCuota();
                                // The old surcharge counts toward the discount figures only under
                                // header type "3", the same condition under which a new surcharge
                                // is computed below.
                                double recargoTemp = pBasics.isEquals("3", GetCabecera().getTipoImpuesto()) ? imp.getRecargo() : 0.0;

                                double sumaTotal = imp.getBase_Imponible() + imp.getCuota() + imp.getRecargo();

                                double valorProporcion = sumaTotal / TotalImportesSinDtos * 100.0;
                                double valorDescuento = 0.0;

                                if (contador == cantidadLineas)
                                    valorDescuento = importeDescuento - acumuladoDescuento;
                                else
                                {
                                    valorDescuento = cCore.INSTANCE.roundd(valorProporcion * importeDescuento / 100.0,
                                            cCore.INSTANCE.getCurrencyDecimals());
                                    acumuladoDescuento = acumuladoDescuento + valorDescuento;
                                }

                                TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - valorDescuento
                                        - cCore.INSTANCE.roundd(imp.getPorcentaje() * valorDescuento / 100.0, cCore.INSTANCE.getCurrencyDecimals());

                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                {
                                    TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - cCore.INSTANCE.roundd(imp.getPorcentajeRECARGO() * valorDescuento / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                                }

                                double novaBase = imp.getBase_Imponible() - valorDescuento;
                                double novaCuota = cCore.INSTANCE.roundd(imp.getPorcentaje() * novaBase / 100.0,
                                        cCore.INSTANCE.getCurrencyDecimals());
                                double novoRecargo = 0.00;
                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                {
                                    novoRecargo = cCore.INSTANCE.roundd(imp.getPorcentajeRECARGO() * novaBase / 100.0,
                                            cCore.INSTANCE.getCurrencyDecimals());
                                }

                                imp.setBase_Imponible(novaBase);
                                imp.setCuota(novaCuota);
                                imp.setRecargo(novoRecargo);

                                double dtoBase = baseTemp - novaBase;
                                imp.setDescuentoBase(cCore.INSTANCE.roundd(dtoBase, cCore.INSTANCE.getCurrencyDecimals()));

                                double dtoRecargo = cCore.INSTANCE.roundd(recargoTemp - novoRecargo, cCore.INSTANCE.getCurrencyDecimals());
                                double dtoCuota = cCore.INSTANCE.roundd(cuotaTemp - novaCuota, cCore.INSTANCE.getCurrencyDecimals());

                                double dtoTotal = cCore.INSTANCE.roundd(dtoBase, cCore.INSTANCE.getCurrencyDecimals())
                                        + dtoRecargo
                                        + dtoCuota;
                                imp.setDescuentoTotal(dtoTotal);

                            }
                            else
                            {
                                double baseImponibleDEVol = imp.getBase_Imponible();
                                double recargoFinal = 0.0;
                                double cuotaFinal = 0.0;
                                double pocentajeTOTAL = 0.0;
                                double pocentajeRECARGOTOTAL = 0.0;

                                for (sdTicketTax impC : TicketImpuestos)
                                {
                                    if (pBasics.isEquals(impC.grupoImpuesto, imp.grupoImpuesto))
                                    {
                                        cuotaFinal = cuotaFinal + impC.getCuota();
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            recargoFinal = recargoFinal + impC.getRecargo();
                                        }

                                        pocentajeTOTAL = pocentajeTOTAL + impC.getPorcentaje();
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            pocentajeRECARGOTOTAL = pocentajeRECARGOTOTAL + impC.getPorcentajeRECARGO();
                                        }
                                    }
                                }

                                double totalBaseRecargoCuota = recargoFinal + baseImponibleDEVol + cuotaFinal;

                                double valorProporcion = totalBaseRecargoCuota / TotalImportesSinDtos * 100.0;
                                double valorDescuento = 0.0;

                                if (contador == cantidadLineas)
                                    valorDescuento = importeDescuento - acumuladoDescuento;
                                else
                                {
                                    valorDescuento = cCore.INSTANCE.roundd(valorProporcion * importeDescuento / 100.0,
                                            cCore.INSTANCE.getCurrencyDecimals());
                                    acumuladoDescuento = acumuladoDescuento + valorDescuento;
                                }

                                // For a group, the share comes off the total once and off the
                                // common base; each member then lowers the total by its own rate,
                                // and under type "3" its surcharge rate, applied to the share, and
                                // recomputes its cuota on the new base.
                                TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - valorDescuento;

                                double intermedioBaseImponible = baseImponibleDEVol - valorDescuento;

                                for (sdTicketTax impC : TicketImpuestos)
                                {
                                    if (pBasics.isEquals(imp.grupoImpuesto, impC.grupoImpuesto))
                                    {
                                        double baseTemp = impC.getBase_Imponible();
                                        double cuotaTemp = impC.getCuota();
                                        double recargoTemp = pBasics.isEquals("3", GetCabecera().getTipoImpuesto()) ? impC.getRecargo() : 0.0;

                                        TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - cCore.INSTANCE.roundd(impC.getPorcentaje() * (valorDescuento) / 100.0, cCore.INSTANCE.getCurrencyDecimals());

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - cCore.INSTANCE.roundd(impC.getPorcentajeRECARGO() * (valorDescuento) / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                                        }

                                        double nuevaCuota = cCore.INSTANCE.roundd(impC.getPorcentaje() * intermedioBaseImponible / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                                        double nuevoRecargo = 0.00;
                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                        {
                                            nuevoRecargo = cCore.INSTANCE.roundd(impC.getPorcentajeRECARGO() * intermedioBaseImponible / 100.0, cCore.INSTANCE.getCurrencyDecimals());
                                        }

                                        impC.setBase_Imponible(intermedioBaseImponible);
                                        impC.setCuota(nuevaCuota);
                                        impC.setRecargo(nuevoRecargo);

                                        double dtoBase = baseTemp - intermedioBaseImponible;
                                        dtoBase = cCore.INSTANCE.roundd(dtoBase, cCore.INSTANCE.getCurrencyDecimals());

                                        impC.setDescuentoBase(dtoBase);

                                        double dtoRecargo = cCore.INSTANCE.roundd(recargoTemp - nuevoRecargo, cCore.INSTANCE.getCurrencyDecimals());
                                        double dtoCuota = cCore.INSTANCE.roundd(cuotaTemp - nuevaCuota, cCore.INSTANCE.getCurrencyDecimals());

                                        double dtoTotal = dtoBase + dtoRecargo + dtoCuota;
                                        impC.setDescuentoTotal(dtoTotal);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else
        {
            // With neither a percentage nor an amount, nothing was discounted and the final pass
            // compares the undiscounted sums.
            importeDescuento = 0.0;
        }

        // Final pass when taxes are included in prices: the header base minus the base part of the
        // discount, plus every entry's cuota and recargo, should equal TOTAL_TICKET_CON_IVA. The
        // comparison is exact, so any floating-point gap counts. When mustAdjustTaxes allows it,
        // the difference goes into the last entry's cuota, and into its DescuentoTotal when that
        // is non-zero. Example: a target of 108.90 and a sum of 108.89 add 0.01.
        if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
        {
            synchronized (impuestosTicketLockObject)
            {
                double acumuladoTotal = (GetCabecera().getBaseImponible() - importeDescuento);
                int contador = 0;
                int cantidadLineas = TicketImpuestos.size();

                for (sdTicketTax impI : this.TicketImpuestos)
                {
                    contador++;
                    acumuladoTotal = acumuladoTotal + impI.getCuota() + impI.getRecargo();
                    if (contador == cantidadLineas )
                    {
                        if (acumuladoTotal != TOTAL_TICKET_CON_IVA)
                        {
                            double diferenca = TOTAL_TICKET_CON_IVA - acumuladoTotal;
                            if (mustAdjustTaxes())
                            {
                                impI.setCuota(impI.getCuota() + diferenca);
                                if (impI.getDescuentoTotal() != 0)
                                {
                                    impI.setDescuentoTotal(impI.getDescuentoTotal() + diferenca);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Default regularization, run before any discount. Each entry's cuota and recargo are rounded.
     * When prices include taxes, each type "N" entry is rebuilt from its TotalConIva, and
     * BASE_TOTAL_DTO becomes the gross total minus every entry's cuota and recargo. Example:
     * TotalConIva 12.10 at 21 gives base 10.00 and cuota 2.10, and a ticket holding only that line
     * gets BASE_TOTAL_DTO 12.10 - 2.10 = 10.00. Any exception ends the pass with nothing reported.
     */
    private void RegularizaLineasImpuestos()
    {
        try
        {
            if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
            {
                BASE_TOTAL_DTO = TOTAL_TICKET_CON_IVA;
            }

            for (sdTicketTax linea : GetImpuestosTicket())
            {
                linea.setCuota(cCore.INSTANCE.roundd(linea.getCuota(), cCore.INSTANCE.getCurrencyDecimals()));
                linea.setRecargo(cCore.INSTANCE.roundd(linea.getRecargo(), cCore.INSTANCE.getCurrencyDecimals()));
                if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
                {
                    if (pBasics.isEquals(linea.getTipo(), "N"))
                    {
                        double valorTotal = linea.TotalConIva;
                        linea.setBase_Imponible(valorTotal / ((100.0 + linea.getPorcentaje()) / 100.0));
                        linea.setBase_Imponible(cCore.INSTANCE.roundd(linea.getBase_Imponible(), cCore.INSTANCE.getCurrencyDecimals()));
                        linea.setCuota(valorTotal - linea.getBase_Imponible());
                        linea.setCuota(cCore.INSTANCE.roundd(linea.getCuota(), cCore.INSTANCE.getCurrencyDecimals()));
                        linea.setRecargo(cCore.INSTANCE.roundd(linea.getRecargo(), cCore.INSTANCE.getCurrencyDecimals()));
                    }

                    BASE_TOTAL_DTO = BASE_TOTAL_DTO - linea.getCuota() - linea.getRecargo();
                }
            }
        } catch (Exception ex)
        {
        }
    }


    /**
     * Variant used for the region codes listed in RecalculaImpuestos: it only rounds each entry's
     * cuota and recargo, leaving bases and BASE_TOTAL_DTO as accumulated.
     */
    private void RegularizaLineasImpuestosLegacy()
    {
        try
        {
            for (sdTicketTax linea : GetImpuestosTicket())
            {
                linea.setCuota(cCore.INSTANCE.roundd(linea.getCuota(), cCore.INSTANCE.getCurrencyDecimals()));
                linea.setRecargo(cCore.INSTANCE.roundd(linea.getRecargo(), cCore.INSTANCE.getCurrencyDecimals()));
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Turns a line priced without tax into a tax-included one by adding each tax to its unit price
     * and total. Outside sequential group mode the taxes are collected and added once after the
     * loop; in that mode each tax is added at once, so later percentages apply to the grown
     * amount. The group flags are set when the loop reaches the "G" entry, so they affect only
     * entries listed after it, and the loop stops at the first "F" entry. Example: unit 10.00 and
     * total 30.00 with N 21 become 12.10 and 36.30.
     */
    private void fromSinIvaToIva(sdTicketLine Linea)
    {
        Double ImporteUnitario = Linea.getImporteArticulo();
        Double ImporteTotal = Linea.getImporteTotal();

        Double cuotaTotal = 0.0;
        Double cuotaUnitario = 0.0;

        Linea.Freeze();

        int impuestoG = 0;
        int impuestoG_ModoFinal = 0;

        synchronized (impuestosLineasLockObject)
        {
            for (sdTicketLineTax imp : Linea.GetImpuestos())
            {
                // Null entries and entries with an empty tax code are skipped.
                if (imp == null || !pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                {
                    continue;
                }

                if (pBasics.isEquals(imp.getTipoImpuesto(), "G"))
                {
                    if (pBasics.isEquals(imp.getTipoCalculo(), "A"))
                    {
                        impuestoG_ModoFinal = 1;
                    }
                    impuestoG = 1;
                    continue;
                }

                Double totalRecargo = 0.0;
                Double unitarioRecargo = 0.0;

                if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                {
                    Double unitarioCuotaIva = imp.getPorcentajeIVA() / 100.0 * ImporteUnitario;
                    Double totalCuotaIva = imp.getPorcentajeIVA() / 100.0 * ImporteTotal;
                    if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1"))
                    {
                        unitarioRecargo = imp.getPorcentajeRECARGO() / 100.0 * ImporteUnitario;
                        totalRecargo = imp.getPorcentajeRECARGO() / 100.0 * ImporteTotal;
                    }

                    // taxes applied in sequence add up on the amount right away
                    if ((impuestoG == 1) && (impuestoG_ModoFinal == 1))
                    {
                        // Example in sequential mode with N 10 then N 5 on 10.00: 11.00 after the
                        // first, then 11.55 after the second.
                        ImporteUnitario = ImporteUnitario + unitarioCuotaIva + unitarioRecargo;
                        ImporteTotal = ImporteTotal + totalCuotaIva + totalRecargo;
                    } else
                    {
                        cuotaUnitario = cuotaUnitario + unitarioCuotaIva + unitarioRecargo;
                        cuotaTotal = cuotaTotal + totalCuotaIva + totalRecargo;
                    }
                }

                if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                {
                    // Per-unit tax: the unit gets amount × unit value and the total amount × units
                    // × unit value. The surcharge variables are still zero here, since they are
                    // reset for each entry and set only for type "N".
                    double unitarioCuota = imp.getImpuestoLINEAL() * Linea.getUnidadValor();
                    double totalCuota = imp.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor();
                    if ((impuestoG == 1) && (impuestoG_ModoFinal == 1))
                    {
                        ImporteUnitario = ImporteUnitario + unitarioCuota + unitarioRecargo;
                        ImporteTotal = ImporteTotal + totalCuota + totalRecargo;
                    } else
                    {
                        cuotaUnitario = cuotaUnitario + unitarioCuota + unitarioRecargo;
                        cuotaTotal = cuotaTotal + totalCuota + totalRecargo;
                    }
                }

                if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                {
                    Double unitarioCuota = imp.getImpuestoLINEAL();
                    Double totalCuota = imp.getImpuestoLINEAL();
                    if ((impuestoG == 1) && (impuestoG_ModoFinal == 1))
                    {
                        ImporteUnitario = ImporteUnitario + unitarioCuota + unitarioRecargo;
                        ImporteTotal = ImporteTotal + totalCuota + totalRecargo;
                    } else
                    {
                        cuotaUnitario = cuotaUnitario + unitarioCuota + unitarioRecargo;
                        cuotaTotal = cuotaTotal + totalCuota + totalRecargo;
                    }
                    break;
                }
            }
        }

        // In sequential mode the amounts were already added inside the loop, so only the other
        // modes add the collected cuota here.
        if ((impuestoG == 0) || (impuestoG_ModoFinal == 0))
        {
            ImporteUnitario = DoubleAdder.addAmounts(cuotaUnitario, ImporteUnitario);
            ImporteTotal = DoubleAdder.addAmounts(cuotaTotal, ImporteTotal);
        }

        Linea.setImporteArticulo(ImporteUnitario);
        Linea.setImporteTotal(ImporteTotal);

        Linea.setIsSinIva(false);
        Linea.UnFreeze();
    }

    /**
     * Reverse of fromSinIvaToIva: strips the taxes from the line's unit price and total with the
     * same three paths AcumulaLinea uses (group, sequential group, no group), writes the results
     * back and marks the line as without tax. Example: unit 12.10 and total 36.30 with N 21 become
     * 10.00 and 30.00.
     */
    private void fromIvaToSinIva(sdTicketLine linea)
    {
        Double ImporteUnitarioSinIva = linea.getImporteArticulo();
        Double ImporteTotalSinIva = linea.getImporteTotal();

        int impuestoG = 0;
        int impuestoG_ModoFinal = 0;

        linea.Freeze();

        synchronized (impuestosLineasLockObject)
        {
            for (sdTicketLineTax imp : linea.GetImpuestos())
            {
                if (imp != null)
                {
                    if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                    {
                        if (pBasics.isEquals(imp.getTipoImpuesto(), "G"))
                        {
                            impuestoG = 1;
                            if (pBasics.isEquals(imp.getTipoCalculo(), "A"))
                            {
                                impuestoG_ModoFinal = 1;
                            }
                        }
                    }
                }
            }
        }


        // Group, not sequential: flat amounts come off unit and total alike, per-unit amounts come
        // off by unit value (and by units as well for the total), and then both are divided by 1
        // plus the summed rates.
        if ((impuestoG == 1) && (impuestoG_ModoFinal == 0))
        {

            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : linea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL();
                            }
                        }
                    }
                }
            }

            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : linea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL() * linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            // Rates of all "N" entries are summed, plus their surcharge rates under header type
            // "3", and divided out once: rates of 21 and 5.2 give a divisor of 1.262.
            Double parteCerenta = 0.0;
            synchronized (impuestosLineasLockObject)
            {
                Iterator<sdTicketLineTax> It = linea.GetImpuestos().iterator();
                while (It.hasNext())
                {
                    sdTicketLineTax imp = It.next();
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                parteCerenta = parteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                {
                                    parteCerenta = parteCerenta + imp.getPorcentajeRECARGO();
                                }
                            }
                        }
                    }
                }
            }

            if (!parteCerenta.equals(0.0))
            {
                ImporteTotalSinIva = ImporteTotalSinIva / (1 + parteCerenta / 100);
                ImporteUnitarioSinIva = ImporteUnitarioSinIva / (1 + parteCerenta / 100);
            }
        }

        else if ((impuestoG == 1) && (impuestoG_ModoFinal == 1))
        {

            // Sequential group: taxes are undone from the last entry back to the first, each
            // percentage on its own.
            synchronized (impuestosLineasLockObject)
            {
                for (int i = linea.GetImpuestos().size() - 1; i >= 0; i--)
                {
                    sdTicketLineTax imp = linea.GetImpuestos().get(i);
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                Double parteCerenta = 0.0;
                                parteCerenta = parteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                {
                                    parteCerenta = parteCerenta + imp.getPorcentajeRECARGO();
                                }
                                if (!parteCerenta.equals(0.0))
                                {
                                    ImporteTotalSinIva = (ImporteTotalSinIva / (1 + (parteCerenta / 100)));
                                    ImporteUnitarioSinIva = (ImporteUnitarioSinIva / (1 + (parteCerenta / 100)));
                                }
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL() * linea.getUnidadValor();
                            }
                        }
                    }
                }
            }
        }

        else
        {

            // No group: flat and per-unit amounts come off in one pass while the rates are summed,
            // and the single division follows the loop.
            Double parteCerenta = 0.0;
            synchronized (impuestosLineasLockObject)
            {
                Iterator<sdTicketLineTax> It = linea.GetImpuestos().iterator();
                while (It.hasNext())
                {
                    sdTicketLineTax imp = It.next();
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                parteCerenta = parteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                {
                                    parteCerenta = parteCerenta + imp.getPorcentajeRECARGO();
                                }
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalSinIva = ImporteTotalSinIva - imp.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
                                ImporteUnitarioSinIva = ImporteUnitarioSinIva - imp.getImpuestoLINEAL() * linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            if (!parteCerenta.equals(0.0))
            {
                ImporteTotalSinIva = ImporteTotalSinIva / (1 + parteCerenta / 100);
                ImporteUnitarioSinIva = ImporteUnitarioSinIva / (1 + parteCerenta / 100);
            }
        }

        linea.setImporteArticulo(ImporteUnitarioSinIva);
        linea.setImporteTotal(ImporteTotalSinIva);

        linea.setIsSinIva(true);
        linea.UnFreeze();
    }

    /**
     * Creates a discount entry wired to gsTL_TicketDtoRecordChanged and appends it under the
     * discounts lock; no add event is sent here.
     */
    public sdTicketDto AddLineaDto()
    {
        sdTicketDto linea = new sdTicketDto();
        linea.setOnTicketDtoListener(new sdTicketDto.OnTicketDtoListener() {
            @Override
            public void onTicketDtoChanged(sdTicketDto o) {
                gsTL_TicketDtoRecordChanged(o);
            }
        });

        synchronized (descuentosLockObject)
        {
            TicketDtos.add(linea);
        }

        return linea;
    }

    /**
     * Creates and appends a tax entry whose listener is gsTL_TicketImpuestoRecordChanged, which
     * has no body. RecalculaImpuestos clears TicketImpuestos, so an entry added here lasts only
     * until the next recalculation.
     */
    public sdTicketTax AddLineaImpuesto()
    {
        sdTicketTax linea = new sdTicketTax();
        linea.setOnTicketImpuestoListener(new sdTicketTax.OnTicketImpuestoListener() {
            @Override
            public void onTicketImpuestoChanged(sdTicketTax o) {
                gsTL_TicketImpuestoRecordChanged(o);
            }
        });

        synchronized (impuestosTicketLockObject)
        {
            TicketImpuestos.add(linea);
        }

        return linea;
    }

    /**
     * Appends a new extra-info entry and tells listeners when the ticket is unfrozen. It does not
     * look for an existing entry with the same Clase; SetInfoExtraTicket does that before calling
     * it. The extra-info list has no lock object of its own.
     */
    public sdTicketInfoExtra AddLineaInfoExtra()
    {
        sdTicketInfoExtra linea = new sdTicketInfoExtra();
        linea.onTicketInfoExtraListener = new sdTicketInfoExtra.OnTicketInfoExtraListener() {
			@Override
			public void onTicketInfoExtraChanged(sdTicketInfoExtra o) {
				gsTL_TicketInfoExtraRecordChanged(o);
			}
		};

        TicketInfoExtra.add(linea);

        if ((!IsFreezed) && (onTicketListener != null)) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener c : onTicketListener) {
                    c.onInfoExtraAdded(linea);
                }
            }
        }

        return linea;
    }

    /**
     * Replaces by Clase: the first entry with the same Clase is removed and the given one
     * appended, with no listener attached and no event sent. Only one earlier duplicate is
     * removed.
     */
    public void AddLineaInfoExtra(sdTicketInfoExtra linea)
    {
        DeleteLineaInfoExtra(linea.getClase());
        TicketInfoExtra.add(linea);
    }

    /**
     * Creates a payment wired to gsTL_TicketPagoRecordChanged, which only sends onTicketChanged;
     * payments take no part in the tax calculation of this class.
     */
    public sdTicketPayment AddLineaPago()
    {
        sdTicketPayment aLinea = new sdTicketPayment();
        aLinea.onTicketPagoListenerINTERNAL = new sdTicketPayment.OnTicketPagoListener() {
            @Override
            public void onTicketPagoChanged(sdTicketPayment o) {
                gsTL_TicketPagoRecordChanged(o);
            }
        };

        synchronized (pagosLockObject)
        {
            TicketPagos.add(aLinea);
        }

        if ((!IsFreezed) && (onTicketListener != null)) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener c : onTicketListener) {
                    c.onPaymentAdded(aLinea);
                }
            }
        }
        return aLinea;
    }

    /**
     * Creates an empty line, links it back to this ticket, marks it active and attaches the shared
     * listener OTLL. Its line number is not set here; GetNextLineaCode gives the next free one.
     * The add event goes out only when the ticket is unfrozen.
     */
    public sdTicketLine AddLineaTicket()
    {
        sdTicketLine aLinea = new sdTicketLine();
        aLinea.TicketRef = this;
        aLinea.setEstado("A");
        aLinea.addOnTicketLineaListener(OTLL);
        synchronized (lineasLockObject)
        {
            TicketLineas.add(aLinea);
        }

        if ((!IsFreezed) && (onTicketListener != null)) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener c : onTicketListener) {
                    c.onLineAdded(aLinea);
                }
            }
        }
        return aLinea;
    }


    /**
     * Adopts an existing line with the same wiring as AddLineaTicket, forcing its state to "A",
     * but sends the add event even while the ticket is frozen.
     */
    public sdTicketLine AddTicketLinea(sdTicketLine aLinea)
    {
        aLinea.TicketRef = this;
        aLinea.setEstado("A");
        aLinea.addOnTicketLineaListener(OTLL);
        synchronized (lineasLockObject)
        {
            TicketLineas.add(aLinea);
        }
        if (onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener c : onTicketListener) {
                    c.onLineAdded(aLinea);
                }
            }
        }

        return aLinea;
    }

    /**
     * Same wiring as AddTicketLinea with no add event.
     */
    public sdTicketLine AddTicketLineaNoNotifyCreation(sdTicketLine aLinea)
    {
        aLinea.TicketRef = this;
        aLinea.setEstado("A");
        aLinea.addOnTicketLineaListener(OTLL);
        synchronized (lineasLockObject)
        {
            TicketLineas.add(aLinea);
        }
        return aLinea;
    }

    /**
     * Drops image data from header, lines and payments, freezing each item around its setter and
     * releasing it with UnFreezeNoMessage. The ticket ends unfrozen without a recalculation,
     * whatever its state on entry.
     */
    public void ClearImages()
    {
        Freeze();
        {
            GetCabecera().setUsuarioCreacion_Foto(null);
            synchronized (lineasLockObject)
            {
                for (sdTicketLine linea : GetLineasTicket())
                {
                    linea.Freeze();
                    linea.setImagenArticulo(null);
                    linea.UnFreezeNoMessage();
                }
            }

            synchronized (pagosLockObject)
            {
                for (sdTicketPayment linea : GetPagosTicket())
                {
                    linea.Freeze();
                    linea.setMedioPago_Imagen(null);
                    linea.UnFreezeNoMessage();
                }
            }
        }
        UnFreezeNoRecalc();
    }

    /**
     * Removes the discount with that number, then sorts and renumbers the rest from 0 through
     * SortDtosTicket.
     */
    public void DeleteDtoTicket(Integer Linea)
    {
        sdTicketDto linea = GetDtoTicket(Linea);
        if (linea != null)
        {
            synchronized (descuentosLockObject)
            {
                GetDtosTicket().remove(linea);
            }
            this.SortDtosTicket();
        }
    }

    public void DeleteImpuestoTicket(Integer Linea)
    {
        sdTicketTax linea = GetImpuestoTicket(Linea);
        if (linea != null)
        {
            synchronized (impuestosTicketLockObject)
            {
                GetImpuestosTicket().remove(linea);
            }
            this.SortImpuestosTicket();
        }
    }

    /**
     * Removes the first entry with that Clase and re-sorts the list; like all extra-info access,
     * this runs without a lock.
     */
    public void DeleteInfoExtraTicket(String Clase)
    {
        sdTicketInfoExtra linea = GetInfoExtraTicket(Clase);
        if (linea != null)
        {
            GetInfoExtraTicket().remove(linea);
            this.SortInfoExtraTicket();
        }
    }


    /**
     * Removes only the first entry with that Clase; the break right after remove also stops the
     * for-each loop from continuing over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void DeleteLineaInfoExtra(String Clase)
    {
        for (sdTicketInfoExtra linea : this.TicketInfoExtra)
        {
            if (pBasics.isEquals(linea.getClase(), Clase))
            {
                TicketInfoExtra.remove(linea);
                break;
            }
        }
    }

    /**
     * Repeats the single removal until no entry with that Clase is left, so every duplicate goes.
     */
    public void DeleteLineaInfoExtraMultiple(String Clase)
    {
        sdTicketInfoExtra found = GetInfoExtraTicket(Clase);
        while (found != null) {
            DeleteLineaInfoExtra(Clase);
            found = GetInfoExtraTicket(Clase);
        }
    }



    /**
     * Removes the given line and renumbers the rest through SortLineasTicket; a null argument does
     * nothing.
     */
    public void DeleteLineaTicket(sdTicketLine aLinea)
    {
        if (aLinea != null)
        {
            synchronized (lineasLockObject)
            {
                GetLineasTicket().remove(aLinea);
            }

            this.SortLineasTicket();
        }
    }

    /**
     * Same as the overload above, after looking the line up by its number.
     */
    public void DeleteLineaTicket(Integer Linea)
    {
        sdTicketLine aLinea = this.GetLineaTicket(Linea);
        if (aLinea != null)
        {
            synchronized (lineasLockObject)
            {
                GetLineasTicket().remove(aLinea);
            }

            this.SortLineasTicket();
        }
    }

    public void DeletePagoTicket(Integer Linea)
    {
        sdTicketPayment aLinea = this.GetPagoTicket(Linea);
        if (aLinea != null)
        {
            synchronized (pagosLockObject)
            {
                GetPagosTicket().remove(aLinea);
            }

            this.SortPagosTicket();
        }
    }

    /**
     * Both fiscal switches recreate the holder if the field is null before setting the flag.
     */
    public void DisableTicketFiscal()
    {
        if (TicketFiscal == null)
            TicketFiscal = new TicketFiscalInformation();

        TicketFiscal.isFiscal = false;
    }

    public void EnableTicketFiscal()
    {
        if (TicketFiscal == null)
            TicketFiscal = new TicketFiscalInformation();
        TicketFiscal.isFiscal = true;
    }

    /**
     * Only sets the flag and does no recalculation. UnFreeze then recalculates and notifies, while
     * UnFreezeNoRecalc just clears the flag.
     */
    public void Freeze()
    {
        IsFreezed = true;
    }




    public sdTicketLine GetActiveLine(int aLinea)
    {
        return this.GetActiveLine(aLinea, null);
    }

    /**
     * Returns the line at zero-based position aLinea among lines in state "A", counting only those
     * whose article code equals CodArticulo when one is given. Example: lines in states A, D, A
     * with aLinea 1 return the third line; when no line reaches the position the result is null.
     */
    public sdTicketLine GetActiveLine(int aLinea, String CodArticulo)
    {
        synchronized (lineasLockObject)
        {
            int indice = -1;
            for (sdTicketLine artLinea : this.GetLineasTicket())
            {
                if (pBasics.isEquals(artLinea.getEstado(), "A"))
                {
                    if (pBasics.isNotNullAndEmpty(CodArticulo))
                    {
                        if (pBasics.isEquals(CodArticulo, artLinea.getCodigoArticulo()))
                            indice++;
                    } else
                        indice++;
                }
                if (indice == aLinea)
                    return artLinea;
            }
        }

        return null;
    }

    /**
     * Counts lines in state "A"; supplements are not counted.
     */
    public int GetActiveLinesCount()
    {
        synchronized (lineasLockObject)
        {
            int count = 0;
            for (sdTicketLine artLinea : this.GetLineasTicket())
            {
                if (pBasics.isEquals(artLinea.getEstado(), "A"))
                    count++;
            }
            return count;
        }
    }

    public sdTicketHeader GetCabecera()
    {
        return TicketCabecera;
    }

    public sdTicketDto GetDtoTicket(Integer Linea)
    {
        synchronized (descuentosLockObject)
        {
            for (sdTicketDto aLinea : TicketDtos)
            {
                if (aLinea.getLinea() == Linea)
                    return aLinea;
            }
        }
        return null;
    }

    public ArrayList<sdTicketDto> GetDtosTicket()
    {
        return TicketDtos;
    }

    public sdTicketTax GetImpuestoTicket(Integer Linea)
    {
        synchronized (impuestosTicketLockObject)
        {
            for (sdTicketTax aLinea : TicketImpuestos)
            {
                if (aLinea.getLinea() == Linea)
                    return aLinea;
            }
        }
        return null;
    }

    public ArrayList<sdTicketTax> GetImpuestosTicket()
    {
        return TicketImpuestos;
    }

    /**
     * First entry whose Clase matches, or null; later duplicates are never reached.
     */
    public sdTicketInfoExtra GetInfoExtraTicket(String Clase)
    {
        for (sdTicketInfoExtra artLinea : this.TicketInfoExtra)
        {
            if (pBasics.isEquals(artLinea.getClase(), Clase))
                return artLinea;
        }
        return null;
    }

    public ArrayList<sdTicketInfoExtra> GetInfoExtraTicket()
    {
        return TicketInfoExtra;
    }

    /**
     * Like GetInfoExtraTicket, but returns the value, or an empty string when no entry matches.
     */
    public String GetInfoExtraTicketValue(String Clase)
    {
        for (sdTicketInfoExtra artLinea : this.TicketInfoExtra)
        {
            if (pBasics.isEquals(artLinea.getClase(), Clase))
                return artLinea.getValor();
        }
        return "";
    }


    /**
     * Line numbers are compared with Objects.equals, which accepts a null Linea and compares boxed
     * values by value.
     */
    public sdTicketLine GetLineaTicket(Integer Linea)
    {
        synchronized (lineasLockObject)
        {
            for (sdTicketLine aLinea : TicketLineas)
            {
                if (Objects.equals(aLinea.getLinea(), Linea))
                    return aLinea;
            }
        }
        return null;
    }

    /**
     * First active line with that article code. Each line's code is read and then compared with
     * equals, so every line scanned must have a non-null article code.
     */
    public sdTicketLine GetLineaTicketByArticulo(String Articulo)
    {
        synchronized (lineasLockObject)
        {
            for (sdTicketLine aLinea : this.GetLineasTicket())
            {
                if (aLinea.getCodigoArticulo().equals(Articulo))
                {
                    if (pBasics.isEquals("A", aLinea.getEstado()))
                        return aLinea;
                }
            }
        }
        return null;
    }

    /**
     * As above, also requiring the line's tipo to equal mode.
     */
    public sdTicketLine GetLineaTicketByArticulo(String Articulo, String mode)
    {
        synchronized (lineasLockObject)
        {
            for (sdTicketLine aLinea : this.GetLineasTicket())
            {
                if (aLinea.getCodigoArticulo().equals(Articulo))
                {
                    if (pBasics.isEquals("A", aLinea.getEstado()))
                        if (pBasics.isEquals(aLinea.getTipo(), mode))
                            return aLinea;
                }
            }
        }
        return null;
    }

    /**
     * Finds an active line that matches article code, tipo, unit price, discount percent,
     * invitacion, nombre and nombreArticulo; warehouse "P" always yields null.
     */
    public sdTicketLine GetLineaTicketByArticuloAndMore(String Articulo, String tipo, double importeArticulo, double porcentajeDescuento, ArrayList<sdTicketLineModifier> modificadores, ArrayList<sdTicketLine> suplementos, String invitacion, String nombre, String nombreArticulo, String warehouse)
    {

        if (pBasics.isEquals(warehouse, "P"))
            return null;

        synchronized (lineasLockObject)
        {
            for (sdTicketLine aLinea : this.GetLineasTicket())
            {
                if (aLinea.getCodigoArticulo().equals(Articulo))
                {
                    if (pBasics.isEquals("A", aLinea.getEstado()))
                        if (pBasics.isEquals(aLinea.getTipo(), tipo))
                            if (pBasics.isEquals(aLinea.getImporteArticulo(), Double.valueOf(importeArticulo)))
                                if (pBasics.isEquals(aLinea.getPorcentajeDescuento(), Double.valueOf(porcentajeDescuento)))
                                    if (pBasics.isEquals(aLinea.getInvitacion(), invitacion))
                                        if (pBasics.isEquals(aLinea.getNombre(), nombre))
                                            if (pBasics.isEquals(aLinea.getNombreArticulo(), nombreArticulo))
                                            {
                                                return aLinea;
                                            }
                }
            }
        }

        return null;
    }

    /**
     * Active line with that article code whose PerteneceA equals the given line's number.
     */
    public sdTicketLine GetLineaTicketByArticuloInPack(String Articulo, sdTicketLine linea)
    {
        synchronized (lineasLockObject)
        {
            for (sdTicketLine aLinea : this.GetLineasTicket())
            {
                if (aLinea.getCodigoArticulo().equals(Articulo))
                {
                    if (pBasics.isEquals("A", aLinea.getEstado()))
                        if (pBasics.isEquals(aLinea.getPerteneceA(), linea.getLinea()))
                            return aLinea;
                }
            }
        }

        return null;
    }

    public ArrayList<sdTicketLine> GetLineasTicket()
    {
        return TicketLineas;
    }

    /**
     * Highest line number plus one: numbers 0, 3 and 5 give 6, and an empty list gives 1.
     */
    public int GetNextLineaCode()
    {
        synchronized (lineasLockObject)
        {
            int max = 0;
            for (sdTicketLine linea : this.GetLineasTicket())
            {
                if (max < linea.getLinea())
                    max = linea.getLinea();
            }
            return max + 1;
        }
    }

    public sdTicketPayment GetPagoTicket(Integer Linea)
    {
        synchronized (pagosLockObject)
        {
            for (sdTicketPayment aLinea : TicketPagos)
            {
                if (pBasics.isEquals(aLinea.getLinea(), Linea))
                    return aLinea;
            }
        }
        return null;
    }

    public ArrayList<sdTicketPayment> GetPagosTicket()
    {
        return TicketPagos;
    }

    /**
     * Hooks the header handler again, attaches OTLL to every line, and restores TicketRef on lines
     * and supplements through InitializeCamposCalculados. Supplements get no line listener here.
     */
    public void Initialize()
    {
        TicketCabecera.setOnTicketCabeceraListener(new sdTicketHeader.OnTicketCabeceraListener() {
            @Override
            public void onTicketCabeceraChanged(sdTicketHeader o) {
                TicketCabecera_TicketCabeceraRecordChanged(o);
            }
        });
        synchronized (lineasLockObject) {
            for (sdTicketLine linea : TicketLineas) {
                linea.addOnTicketLineaListener(OTLL);
            }
        }

        InitializeCamposCalculados();
    }

    /**
     * Points every line and supplement back at this ticket; this runs without the lines lock.
     */
    public void InitializeCamposCalculados()
    {
        for (sdTicketLine linea : this.GetLineasTicket())
        {
            linea.TicketRef = this;
            for (sdTicketLine spl : linea.GetSuplementos())
            {
                spl.TicketRef = this;
            }
        }
    }

    public void ModifyCabeceraTicket()
    {
    }




    /**
     * Rebuilds the tax entries and running sums from scratch. It resets them, picks up the last
     * amount discount, and accumulates each active line and its supplements, using AcumulaLinea
     * for tax-included header types and AcumulaLineaExentoIva for type "2". It then regularizes
     * the entries, fills the header gross and base in CalculaBrutoCabecera, and spreads discounts
     * in DistribuyeDescuentoCabecera. Every caller in this class runs RecalculaTotales right after
     * it.
     */
    public void RecalculaImpuestos()
    {
        // Starting from an empty list is what lets the accumulate methods create entries on demand
        // by code and group.
        TicketImpuestos.clear();
        BASE_TOTAL = 0.0;
        BASE_TOTAL_DTO = 0.0;
        A_DESCONTAR = 0.0;
        A_DESCONTAR_CON_IVA = true;


        TOTAL_TICKET_CON_IVA = 0.0;

        // Only amount discounts are read here, with a later type "2" or "3" entry overriding an
        // earlier one; percentages are read by the accumulate and distribute methods themselves.
        synchronized (descuentosLockObject)
        {
            for (sdTicketDto linea : TicketDtos)
            {
                if (pBasics.isEquals(linea.getTipo(), "1"))
                {
                }
                if (pBasics.isEquals(linea.getTipo(), "2"))
                {
                    A_DESCONTAR = linea.getDescuento_Importe();
                    A_DESCONTAR_CON_IVA = true;
                }
                if (pBasics.isEquals(linea.getTipo(), "3"))
                {
                    A_DESCONTAR = linea.getDescuento_Importe();
                    A_DESCONTAR_CON_IVA = false;
                }
            }
        }

        if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2"))
        {
            synchronized (lineasLockObject)
            {
                for (sdTicketLine linea : TicketLineas)
                {
                    if (pBasics.isEquals(linea.getEstado(), "A"))
                    {
                        // A line still priced without tax is converted and the method returns at
                        // once, so this pass accumulates nothing further, skips regularization and
                        // leaves the header as it was, with TicketImpuestos and the sums only as
                        // far as they were built.
                        if (linea.getIsSinIva())
                        {
                            fromSinIvaToIva(linea);
                            return;
                        }

                        // getArticuloSinIva stores the net prices on the line, while the gross
                        // total feeds TOTAL_TICKET_CON_IVA and AcumulaLinea works from that gross.
                        getArticuloSinIva(linea);
                        TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA + linea.getImporteTotal();
                        this.AcumulaLinea(linea);

                        for (sdTicketLine lineaS : linea.GetSuplementos())
                        {
                            if (lineaS.getIsSinIva())
                            {
                                fromSinIvaToIva(lineaS);
                                return;
                            }

                            getArticuloSinIva(lineaS);
                            TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA + lineaS.getImporteTotal();
                            this.AcumulaLinea(lineaS);
                        }
                    }
                }
            }
        }
        else
        {
            synchronized (lineasLockObject)
            {
                for (sdTicketLine linea : TicketLineas)
                {
                    if (pBasics.isEquals(linea.getEstado(), "A"))
                    {
                        // Mirror case for type "2": a line still holding taxes is converted and
                        // the method returns at once.
                        if (!linea.getIsSinIva())
                        {
                            this.fromIvaToSinIva(linea);
                            return;
                        }

                        // For tax-free prices the net fields are the prices themselves, with the
                        // net total taken as units × unit price.
                        linea.Freeze();
                        linea.ImporteArticuloBase = linea.getImporteArticulo();
                        linea.ImporteTotalBase = linea.getUnidades() * linea.ImporteArticuloBase;
                        linea.setUnidades(linea.getUnidades());
                        linea.UnFreezeNoMessage();


                        TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA + linea.getImporteTotal();

                        AcumulaLineaExentoIva(linea);


                        for (sdTicketLine lineaS : linea.GetSuplementos())
                        {
                            if (!lineaS.getIsSinIva())
                            {
                                this.fromIvaToSinIva(lineaS);
                                return;
                            }

                            this.getArticuloSinIva(lineaS);
                            TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA + lineaS.getImporteTotal();
                            this.AcumulaLineaExentoIva(lineaS);
                        }
                    }
                }
            }
        }



        // Region codes in this list only round the entries; any other region, and a null region,
        // use the full regularization that rebuilds type "N" entries from their gross.
        if (psCommon.INSTANCE.getCURRENT_REGION() != null)
        {
            switch (psCommon.INSTANCE.getCURRENT_REGION())
            {
                case "9":
                case "10":
                case "11":
                case "12":
                case "14":
                case "18":
                case "19":
                case "21":
                case "23":
                case "27":
                case "31":
                case "32":
                case "33":
                case "34":
                case "35":
                case "36":
                    this.RegularizaLineasImpuestosLegacy();
                    break;
                default:
                    RegularizaLineasImpuestos();
                    break;
            }
        } else
            RegularizaLineasImpuestos();

        CalculaBrutoCabecera();

        DistribuyeDescuentoCabecera();
    }

    /**
     * Writes the header totals from the tax entries. The base is BASE_TOTAL_DTO minus each entry's
     * rounded DescuentoBase, with each tax group counted once as TotalImportesSinDtos does; the
     * amount is the rounded cuota and recargo sum plus that base; and Importe_Descuentos is gross
     * minus amount. Example: BASE_TOTAL_DTO 100.00, DescuentoBase 10.00 and cuota 18.90 give base
     * 90.00 and amount 108.90, and a gross of 121.00 gives discounts of 12.10. The freeze handling
     * matches CalculaBrutoCabecera.
     */
    public void RecalculaTotales()
    {
        if (showLog)
        {
            psCommon.INSTANCE.isExtendedLog();
        }

        Boolean wasFreezed = this.IsFreezed;
        this.Freeze();
        {
            Double cuotaIVA = 0.0;

            Double baseIVA = BASE_TOTAL_DTO;
            ArrayList<String> gruposAnalizados = new ArrayList<>();
            synchronized (impuestosTicketLockObject)
            {
                for (sdTicketTax imp : this.TicketImpuestos)
                {
                    cuotaIVA = cuotaIVA + cCore.INSTANCE.roundd(imp.getCuota(), cCore.INSTANCE.getCurrencyDecimals()) + cCore.INSTANCE.roundd(imp.getRecargo(), cCore.INSTANCE.getCurrencyDecimals());

                    if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                    {
                        baseIVA = baseIVA - cCore.INSTANCE.roundd(imp.getDescuentoBase(), cCore.INSTANCE.getCurrencyDecimals());
                    } else
                    {
                        int encontrado = 0;
                        for (String grupoAMirar : gruposAnalizados)
                        {
                            if (pBasics.isEquals(grupoAMirar, imp.grupoImpuesto))
                            {
                                encontrado = 1;
                            }
                        }

                        if (encontrado == 0)
                        {
                            baseIVA = baseIVA - cCore.INSTANCE.roundd(imp.getDescuentoBase(), cCore.INSTANCE.getCurrencyDecimals());
                            gruposAnalizados.add(imp.grupoImpuesto);
                        }
                    }
                }
            }


            GetCabecera().setBaseImponible(baseIVA);
            // The amount is set unrounded first so the discount line can read it, and is replaced
            // by its rounded value two steps later.
            GetCabecera().setImporte(cuotaIVA + TicketCabecera.getBaseImponible());

            TicketCabecera.setImporte_Descuentos(
                    cCore.INSTANCE.roundd(TicketCabecera.getImporte_Bruto(), cCore.INSTANCE.getCurrencyDecimals()) -
                    cCore.INSTANCE.roundd(TicketCabecera.getImporte(), cCore.INSTANCE.getCurrencyDecimals())
            );

            GetCabecera().setImporte(cCore.INSTANCE.roundd(cuotaIVA + TicketCabecera.getBaseImponible(), cCore.INSTANCE.getCurrencyDecimals()));

        }
        if (!wasFreezed)
            this.UnFreezeNoRecalc();
    }

    /**
     * Swaps the header object without hooking the header handler; Initialize does that.
     */
    public void SetCabecera(sdTicketHeader aCabecera)
    {
        TicketCabecera = aCabecera;
    }

    /**
     * Updates the first entry with that Clase or creates one. A new entry comes from
     * AddLineaInfoExtra, which notifies listeners before Clase and Valor are set here.
     */
    public sdTicketInfoExtra SetInfoExtraTicket(String Clase, String Valor)
    {
        for (sdTicketInfoExtra artLinea : this.TicketInfoExtra)
        {
            if (pBasics.isEquals(artLinea.getClase(), Clase))
            {
                artLinea.setValor(Valor);
                return artLinea;
            }
        }

        sdTicketInfoExtra artLinea = AddLineaInfoExtra();
        artLinea.setClase(Clase);
        artLinea.setValor(Valor);

        return artLinea;
    }

    /**
     * Replaces the payment list as given; its entries get no listener here and the swap takes no
     * lock.
     */
    public void SetPagosTicket(ArrayList<sdTicketPayment> aListaPagos)
    {
        TicketPagos = aListaPagos;
    }

    /**
     * Sorts discounts by their natural order and renumbers them 0, 1, 2 and so on by position,
     * under the discounts lock.
     */
    public void SortDtosTicket()
    {
        synchronized (descuentosLockObject)
        {
            Collections.sort(this.GetDtosTicket());

            for (sdTicketDto linea : this.GetDtosTicket())
            {
                linea.setLinea(this.GetDtosTicket().indexOf(linea));
            }
        }
    }

    public void SortImpuestosTicket()
    {
        synchronized (impuestosTicketLockObject)
        {
            Collections.sort(this.GetImpuestosTicket());

            for (sdTicketTax linea : this.GetImpuestosTicket())
            {
                linea.setLinea(this.GetImpuestosTicket().indexOf(linea));
            }
        }
    }

    /**
     * Sorted without a lock and without renumbering, unlike the other lists.
     */
    public void SortInfoExtraTicket()
    {
        Collections.sort(this.GetInfoExtraTicket());
    }

    /**
     * Relinks every line to this ticket, then sorts and renumbers from 0, so each line's number
     * equals its list index afterwards.
     */
    public void SortLineasTicket()
    {
        synchronized (lineasLockObject)
        {
            for (sdTicketLine linea : this.GetLineasTicket())
            {
                linea.TicketRef = this;
            }
        }

        synchronized (lineasLockObject)
        {
            Collections.sort(this.GetLineasTicket());
            for (sdTicketLine linea : this.GetLineasTicket())
            {
                linea.setLinea(this.GetLineasTicket().indexOf(linea));
            }
        }
    }

    public void SortPagosTicket()
    {
        synchronized (pagosLockObject)
        {
            Collections.sort(this.GetPagosTicket());
            for (sdTicketPayment linea : this.GetPagosTicket())
            {
                linea.setLinea(this.GetPagosTicket().indexOf(linea));
            }
        }
    }

    /**
     * Header change handler. AjustaImportesIva runs first, even while frozen, so lines are already
     * in the price form the header tax type needs before any recalculation reads them;
     * recalculation and notification wait for the unfrozen state.
     */
    public void TicketCabecera_TicketCabeceraRecordChanged(sdTicketHeader o)
    {
        this.AjustaImportesIva();
        if (!IsFreezed)
        {
            this.RecalculaImpuestos();
            this.RecalculaTotales();
            doMessage();
        }
    }

    /**
     * Recalculates while the flag is still set, so any change handler reached during the
     * recalculation skips its own recalculation; only then does it clear the flag and send one
     * onTicketChanged.
     */
    public void UnFreeze()
    {
        this.RecalculaImpuestos();
        this.RecalculaTotales();
        IsFreezed = false;
        doMessage();
    }

    public void UnFreezeNoRecalc()
    {
        IsFreezed = false;
    }

    /**
     * Keeps extra order ids as one "|"-joined value under the "ADDITIONAL_ORDER_IDS" entry, so "A"
     * then "B" gives "A|B". Duplicates are kept. A new entry goes through
     * AddLineaInfoExtra(linea), so no listener is attached and no event is sent.
     */
    public void addAdditionalOrderId(String orderId) {
        String elementKey = "ADDITIONAL_ORDER_IDS";
        sdTicketInfoExtra extra = GetInfoExtraTicket(elementKey);
        if (extra == null) {
            extra = new sdTicketInfoExtra();
            extra.setClase(elementKey);
            extra.setValor(orderId);
            AddLineaInfoExtra(extra);
        } else {
            if (extra.getValor() == null) extra.setValor("");
            if (extra.getValor().isEmpty())
                extra.setValor(orderId);
            else
                extra.setValor(extra.getValor() + "|" + orderId);
        }
    }

    public void addOnTicketListener(OnTicketListener aListener) {
		synchronized (onTicketListenerLockObject) {
			onTicketListener.add(aListener);
		}
    }

    /**
     * Same "|"-joined storage under "SDISH", but an id already present is not added again.
     */
    public void addServeDishGroup(String dishGroupId) {
        if (isDishGroupServed(dishGroupId)) return;
        String elementKey = "SDISH";
        sdTicketInfoExtra extra = GetInfoExtraTicket(elementKey);
        if (extra == null) {
            extra = new sdTicketInfoExtra();
            extra.setClase(elementKey);
            extra.setValor(dishGroupId);
            AddLineaInfoExtra(extra);
        } else {
            if (extra.getValor() == null) extra.setValor("");
            if (extra.getValor().isEmpty())
                extra.setValor(dishGroupId);
            else
                extra.setValor(extra.getValor() + "|" + dishGroupId);
        }
    }


    /**
     * Detaches listeners everywhere: the ticket's own list, and those of the header and of every
     * line, discount, tax entry, payment and extra-info entry.
     */
    public void clearAllListeners() {
        clearOnTicketListener(null);
        if (TicketCabecera != null) {
            TicketCabecera.clearAllListeners();
        }
        if (TicketLineas != null) {
            for (sdTicketLine item : TicketLineas) {
                item.clearAllListeners();
            }
        }
        if (TicketDtos != null) {
            for (sdTicketDto item : TicketDtos) {
                item.clearAllListeners();
            }
        }
        if (TicketImpuestos != null) {
            for (sdTicketTax item : TicketImpuestos) {
                item.clearAllListeners();
            }
        }
        if (TicketPagos != null) {
            for (sdTicketPayment item : TicketPagos) {
                item.clearAllListeners();
            }
        }
        if (TicketInfoExtra != null) {
            for (sdTicketInfoExtra item : TicketInfoExtra) {
                item.clearAllListeners();
            }
        }
    }

    public void clearOnTicketListener(OnTicketListener aListener)
    {
		synchronized (onTicketListenerLockObject){
			onTicketListener.clear();
		}
    }

    /**
     * Sends onTicketChanged to each listener in order. An exception from a listener is swallowed
     * and ends the pass, so the listeners after it miss that event.
     */
    public void doMessage()
    {
        if (showLog)
        {
            psCommon.INSTANCE.isExtendedLog();
        }
        if (onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                try {
                    for (OnTicketListener c : onTicketListener) {
                        c.onTicketChanged(this);
                    }
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * Like doMessage but without the null check on the list and without exception handling, so an
     * exception from a listener reaches the caller.
     */
    public void fireTicketChangedListener()
    {
		synchronized (onTicketListenerLockObject){
			for (OnTicketListener c : onTicketListener) {
				c.onTicketChanged(this);
			}
		}
    }

    /**
     * Splits the stored value on "|", escaped because split takes a regular expression. It returns
     * null when no entry exists, and an empty stored value yields a list holding one empty string.
     */
    public ArrayList<String> getAdditionalOrderIds() {
        String elementKey = "ADDITIONAL_ORDER_IDS";
        sdTicketInfoExtra extra = GetInfoExtraTicket(elementKey);
        if (extra == null) return null;
        String[] id = extra.getValor().split("\\|");
        ArrayList<String> orderIds = new ArrayList<>();
        Collections.addAll(orderIds,id);
        return orderIds;
    }


    /**
     * Computes the line's net unit price and total and stores them in ImporteArticuloBase and
     * ImporteTotalBase, leaving the prices themselves unchanged. A line already without tax copies
     * its prices; otherwise the taxes are stripped with the same three paths as AcumulaLinea.
     * Example: unit 12.10 and total 36.30 with N 21 store 10.00 and 30.00.
     */
    public void getArticuloSinIva(sdTicketLine aLinea)
    {
        Double ImporteUnitarioConIVA = aLinea.getImporteArticulo();
        Double ImporteTotalConIVA = aLinea.getImporteTotal();

        boolean impuestoGrupo = false;
        boolean impuestoParaGrupo = true;

        if (aLinea.getIsSinIva())
        {
            aLinea.ImporteArticuloBase = aLinea.getImporteArticulo();
            aLinea.ImporteTotalBase = aLinea.getImporteTotal();
            return;
        }
        synchronized (impuestosLineasLockObject)
        {
            for (sdTicketLineTax imp : aLinea.GetImpuestos())
            {
                if (imp != null)
                {
                    if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                    {
                        if (pBasics.isEquals(imp.getTipoImpuesto(), "G"))
                        {
                            if (pBasics.isEquals(imp.getTipoCalculo(), "A"))
                            {
                                impuestoParaGrupo = false;
                            }
                            impuestoGrupo = true;
                        }
                    }
                }
            }
        }

        // Group, not sequential: flat and per-unit amounts come off first, then one division by
        // the summed rates.
        if ((impuestoParaGrupo) && (impuestoGrupo))
        {
            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : aLinea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA - imp.getImpuestoLINEAL();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL();
                            }
                        }
                    }
                }
            }

            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : aLinea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA
                                        - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL() * aLinea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            Double ParteCerenta = 0.0;
            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : aLinea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                ParteCerenta = ParteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    ParteCerenta = ParteCerenta + imp.getPorcentajeRECARGO();
                            }
                        }
                    }
                }
            }

            if (!ParteCerenta.equals(0.0))
            {
                ImporteTotalConIVA = ImporteTotalConIVA / (1 + ParteCerenta / 100.0);
                ImporteUnitarioConIVA = ImporteUnitarioConIVA / (1 + ParteCerenta / 100.0);
            }
        }

        // Sequential group: taxes are undone from the last entry back to the first, each
        // percentage on its own.
        if ((!impuestoParaGrupo) && (impuestoGrupo))
        {

            synchronized (impuestosLineasLockObject)
            {
                for (int i = aLinea.GetImpuestos().size() - 1; i >= 0; i--)
                {
                    sdTicketLineTax imp = aLinea.GetImpuestos().get(i);
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                Double ParteCerenta = 0.0;
                                ParteCerenta = ParteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    ParteCerenta = ParteCerenta + imp.getPorcentajeRECARGO();

                                if (!ParteCerenta.equals(0.0))
                                {
                                    ImporteTotalConIVA = ImporteTotalConIVA / (1 + ParteCerenta / 100.0);
                                    ImporteUnitarioConIVA = ImporteUnitarioConIVA / (1 + ParteCerenta / 100.0);
                                }
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA - imp.getImpuestoLINEAL();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA
                                        - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL() * aLinea.getUnidadValor();
                            }
                        }
                    }
                }
            }
        }
        // No group: one pass subtracts flat and per-unit amounts and sums the rates, so list order
        // does not change the result.
        if (!impuestoGrupo)
        {

            Double ParteCerenta;
            ParteCerenta = 0.0;
            synchronized (impuestosLineasLockObject)
            {
                for (sdTicketLineTax imp : aLinea.GetImpuestos())
                {
                    if (imp != null)
                    {
                        if (pBasics.isNotNullAndEmpty(imp.getImpuesto()))
                        {
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "N"))
                            {
                                ParteCerenta = ParteCerenta + imp.getPorcentajeIVA();
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    ParteCerenta = ParteCerenta + imp.getPorcentajeRECARGO();
                            }
                            if (pBasics.isEquals(imp.getTipoImpuesto(), "F"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA - imp.getImpuestoLINEAL();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(imp.getTipoImpuesto(), "I"))
                            {
                                ImporteTotalConIVA = ImporteTotalConIVA
                                        - imp.getImpuestoLINEAL() * aLinea.getUnidades() * aLinea.getUnidadValor();
                                ImporteUnitarioConIVA = ImporteUnitarioConIVA - imp.getImpuestoLINEAL() * aLinea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            if (!ParteCerenta.equals(0.0))
            {
                ImporteTotalConIVA = ImporteTotalConIVA / (1.0 + ParteCerenta / 100.0);
                ImporteUnitarioConIVA = ImporteUnitarioConIVA / (1.0 + ParteCerenta / 100.0);
            }
        }

        aLinea.ImporteArticuloBase = ImporteUnitarioConIVA;
        aLinea.ImporteTotalBase = ImporteTotalConIVA;
    }

    public TicketFiscalInformation getTicketFiscalInformation()
    {
        return TicketFiscal;
    }

    /**
     * A discount change redoes taxes and totals and notifies, but only when the ticket is
     * unfrozen.
     */
    public void gsTL_TicketDtoRecordChanged(sdTicketDto o)
    {
        if (!IsFreezed)
        {
            this.RecalculaImpuestos();
            this.RecalculaTotales();
            doMessage();
        }
    }

    public void gsTL_TicketImpuestoRecordChanged(sdTicketTax o)
    {
    }

    /**
     * Extra-info changes feed no totals, so they only notify, and only when unfrozen.
     */
    public void gsTL_TicketInfoExtraRecordChanged(sdTicketInfoExtra o)
    {
        if (!IsFreezed)
            doMessage();
    }

    /**
     * Every line change, when unfrozen, rebuilds all tax entries and header totals, not just this
     * line's share.
     */
    public void gsTL_TicketLineaRecordChanged(sdTicketLine o)
    {
        if (!IsFreezed)
        {
            if (showLog)
            {
                psCommon.INSTANCE.isExtendedLog();
            }
            this.RecalculaImpuestos();
            this.RecalculaTotales();
            doMessage();
        }
    }

    /**
     * Payment changes feed no totals, so they only notify, and only when unfrozen.
     */
    public void gsTL_TicketPagoRecordChanged(sdTicketPayment o)
    {
        if (!IsFreezed)
        {
            doMessage();
        }
    }

    /**
     * True when any payment is in state "A" or "T"; a null list gives false.
     */
    public boolean hasActiveOrInheritedPayments()
    {
        if (this.GetPagosTicket() == null)
            return false;
        for (sdTicketPayment pago : this.GetPagosTicket())
        {
            if (pBasics.isEquals(pago.getEstado(), "A") || pBasics.isEquals(pago.getEstado(), "T"))
                return true;
        }
        return false;
    }

    public boolean hasActivePayments()
    {
        if (this.GetPagosTicket() == null)
            return false;
        for (sdTicketPayment pago : this.GetPagosTicket())
        {
            if (pBasics.isEquals(pago.getEstado(), "A"))
                return true;
        }
        return false;
    }

    /**
     * Exact token match on the "|"-split value, so "1" does not match "11".
     */
    public boolean isDishGroupServed(String dishGroupId) {
        String elementKey = "SDISH";
        sdTicketInfoExtra extra = GetInfoExtraTicket(elementKey);
        if (extra == null) return false;
        String[] id = extra.getValor().split("\\|");
        for (String s : id) {
            if (pBasics.isEquals(s, dishGroupId)) return true;
        }
        return false;
    }

    /**
     * Decides whether the final pass in DistribuyeDtoTipoFijo may adjust the last cuota. It
     * returns true when there are no discounts or the first listed discount is not type "1"; for a
     * first discount of type "1", the region setting TAX_ADJUST_FOR_PERCENT_DISCOUNTS decides.
     * Only the first discount is inspected.
     */
    public boolean mustAdjustTaxes()
    {
        if (TicketDtos == null)
        {
            return true;
        }
        if (TicketDtos.size() == 0)
        {
            return true;
        }

        if (pBasics.isEquals(TicketDtos.get(0).getTipo(), "1"))
        {
            return psCommon.INSTANCE.isConfigurationEnabledForCurrentRegion("TAX_ADJUST_FOR_PERCENT_DISCOUNTS");
        } else
        {
            return true;
        }
    }

    /**
     * Sends onLineAdded without looking at the freeze flag.
     */
    public void notifyTicketLineaAdded(sdTicketLine o)
    {
        if (onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener c : onTicketListener) {
                    c.onLineAdded(o);
                }
            }
        }
    }

    public void recalculateBaseFromTotal()
    {
    }

    /**
     * Removes listeners whose class is nested in the class with the hard-coded fully qualified
     * name, matched by enclosing class name; exceptions during the pass are swallowed.
     */
    public void removeAllSalesComponentTicketListener()
    {
        synchronized (onTicketListenerLockObject)
        {
            if (onTicketListener != null) {
                try {
                    for (OnTicketListener c : onTicketListener) {
                        if (c != null && c.getClass().getEnclosingClass() != null) {
                            if (c.getClass().getEnclosingClass().getName().equals("com.selvorix.pos.components.sales.cTicketViewAdapterV3")) {
                                onTicketListener.remove(c);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Deletes only entries that equal the id exactly. Doubled and edge separators are cleaned up
     * afterwards.
     */
    public void removeDishGroupServed(String dishGroupId) {
        if (!isDishGroupServed(dishGroupId)) return;
        String elementKey = "SDISH";
        sdTicketInfoExtra extra = GetInfoExtraTicket(elementKey);
        if (extra == null) return;
        // Example: "A|B|C" without "B" builds "|A|C", and the trimming below leaves "A|C".
        StringBuilder restantes = new StringBuilder();
        for (String s : extra.getValor().split("\\|")) {
            if (!pBasics.isEquals(s, dishGroupId)) restantes.append("|").append(s);
        }
        extra.setValor(restantes.toString());
        extra.setValor(extra.getValor().replace("||","|"));
        if (extra.getValor().startsWith("|"))
            extra.setValor(extra.getValor().substring(1));
        if (extra.getValor().endsWith("|"))
            extra.setValor(extra.getValor().substring(0,extra.getValor().length()-1));
    }

    public void removeOnTicketListener(OnTicketListener aListener)
    {
		synchronized (onTicketListenerLockObject){
			onTicketListener.remove(aListener);
		}
    }

    public void removeOnTicketListenerAll()
    {
		synchronized (onTicketListenerLockObject) {
			onTicketListener.clear();
		}
    }

    /**
     * Removes every listener whose Class.toString() contains that of listenerClass, which also
     * catches nested and anonymous classes such as Outer$1. After each removal the scan restarts,
     * since going on with the same iterator after remove would throw
     * ConcurrentModificationException.
     */
    public void removeOnTicketListenerByClass(Class<?> listenerClass)
    {
		synchronized (onTicketListenerLockObject) {
			restart:
			while (true) {
				for (OnTicketListener c : onTicketListener) {
					if (c.getClass().toString().contains(listenerClass.toString())) {
						onTicketListener.remove(c);
						continue restart;
					}
				}
				break;
			}
		}
    }

    /**
     * Acts only when the header's ImpuestoIncluido is "N": every line and supplement, whatever its
     * state, is marked as without tax and gets its stored net unit price back. A second pass calls
     * UnFreeze on each item only after all prices are reset, so no item's UnFreeze runs while
     * others still hold tax-included prices.
     */
    public void resetIvaPorLinea()
    {
        if (pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
        {
            synchronized (lineasLockObject)
            {
                for (sdTicketLine aLinea : TicketLineas)
                {
                    aLinea.Freeze();
                    aLinea.setIsSinIva(true);
                    aLinea.setImporteArticulo(aLinea.ImporteArticuloBase);
                    aLinea.UnFreezeNoMessage();

                    for (sdTicketLine lS : aLinea.GetSuplementos())
                    {
                        lS.Freeze();
                        lS.setIsSinIva(true);
                        lS.setImporteArticulo(lS.ImporteArticuloBase);
                        lS.UnFreezeNoMessage();
                    }
                }

                for (sdTicketLine aLinea : TicketLineas)
                {
                    aLinea.UnFreeze();
                    for (sdTicketLine lS : aLinea.GetSuplementos())
                    {
                        lS.UnFreeze();
                    }
                }
            }
        }
    }
}
