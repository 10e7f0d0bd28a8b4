/*
 * Keeps the active payment methods from tm_MediosPago in a static list and answers lookups by
 * codigo, falling back to a default when a code is unknown. Which rows load depends on the tips
 * setting and on whether the configured payment gateway allows cashback. The second half compacts
 * a ticket's payments while holding the ticket's pagosLockObject. compactPaymentLines keeps
 * calling compactNextPayment until the ticket list is empty. Each call either moves the head
 * payment to an output list or, for a summarizing method, has mergeSummarizedPayments sum every
 * active payment of that method into one. The output list then replaces the ticket's list.
 */
package com.selvorix.pos.database;

import android.graphics.drawable.Drawable;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.AdvCursorHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.util.ArrayList;

public class cPersistMedios {

    /**
     * One tm_MediosPago row; rounding and position keep the raw code letters, and getRounding and
     * getPosition turn them into enum values.
     */
    public static class cMedioPago {
        public String codigo;
        public String nombre;
        public Drawable imagen;
        public String tipo;
        public Double valor;
        public String rounding;
        public String position;
        public boolean summarizes;

        /**
         * "F" maps to FIRST and "L" to LAST; null, "I" and any other code map to NONE.
         */
        public Position getPosition()
        {
            if (position==null)
                return Position.POSITION_NONE;
            switch (position)
            {
                case "I":
                    return Position.POSITION_NONE;
                case "F":
                    return Position.POSITION_FIRST;
                case "L":
                    return Position.POSITION_LAST;
                default:
                    return Position.POSITION_NONE;
            }
        }

        /**
         * Only "H" gives ROUNDING_025; null and every other code give NONE.
         */
        public Rounding getRounding()
        {
            if (rounding==null)
                return Rounding.ROUNDING_NONE;
            switch (rounding)
            {
                case "H":
                    return Rounding.ROUNDING_025;
                case "N":
                    return Rounding.ROUNDING_NONE;
                default:
                    return Rounding.ROUNDING_NONE;
            }
        }


    }

    public static ArrayList<cMedioPago> medios;

    /**
     * getAllValues returns the constants in declaration order inside a newly built array.
     */
    public static enum Rounding
    {
        ROUNDING_NONE,
        ROUNDING_025;
        public static Rounding[] getAllValues()
        {
            return new Rounding[] {Rounding.ROUNDING_NONE, Rounding.ROUNDING_025};
        }
    }

    public static enum Position
    {
        POSITION_NONE,
        POSITION_FIRST,
        POSITION_LAST;

        public static Position[] getAllValues()
        {
            return new Position[] {Position.POSITION_NONE, Position.POSITION_FIRST, Position.POSITION_LAST};
        }
    }


    /**
     * Cashback is allowed only when a gateway device loads, the exporter for its device code
     * builds a payment object, and that object reports allowCashBack. The CLNT TIPS_ACTIVATED
     * setting then chooses between the two fill methods.
     */
    public static void Fill() {
        boolean allowcashback = false;
        fpBaseDevice dd = dDevices.loadDevicePaymentGateway();
        if (dd!=null)
            if (cExporterPaymentSkeleton.instantiatePayment(dd.getDeviceModel().getDeviceCode(), null)!=null)
                if (cExporterPaymentSkeleton.instantiatePayment(dd.getDeviceModel().getDeviceCode(), null).allowCashBack()) allowcashback = true;


        if (pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED")))
            FillWithTips(allowcashback);
        else
            FillWithoutTips(allowcashback);


    }

    /**
     * Loads active methods and drops type 'B' unless cashback is allowed; type 'P' rows stay in
     * the list in both cases.
     */
    public static void FillWithTips(boolean allowcashback) {
        if (medios == null) medios = new ArrayList<cMedioPago>();
        medios.clear();


        fpGenericDataSource ds;
        advCursor c;

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        if (allowcashback)
            ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' order by nombre");
        else
            ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' and Tipo <> 'B' order by nombre");
        ds.activateDataConnection();
        // If there is no cursor the list stays cleared and empty, but the connection is still
        // closed and destroyed below.
        if (ds.getCursor()!=null) {
            c = ds.getCursor().getCursor();
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                cMedioPago m = new cMedioPago();
                m.codigo = c.getString(c.getColumnIndex("Codigo"));
                m.nombre = c.getString(c.getColumnIndex("Nombre"));
                m.tipo = c.getString(c.getColumnIndex("Tipo"));
                m.valor = c.getDouble(c.getColumnIndex("Valor"));
                // A Drawable is decoded only when the Imagen blob is present; otherwise imagen
                // stays null.
                byte[] bImagen = c.getBlob(c.getColumnIndex("Imagen"));
                if (bImagen == null)
                    m.imagen = null;
                else
                    m.imagen = pImage.getImageFromBytes(bImagen, cCore.INSTANCE.getContext());
                m.rounding = c.getString(c.getColumnIndex("Rounding"));
                m.position = c.getString(c.getColumnIndex("Position"));
                // Only the value "A" in Summarizes marks the method as one whose payments are
                // merged; any other value leaves it false.
                if (AdvCursorHelper.isColumnEqual(c,"Summarizes","A"))
                    m.summarizes = true;
                else
                    m.summarizes = false;
                medios.add(m);
                c.moveToNext();
            }
            c.close();
        }
        ds.closeDataConnection();
        ds.destroy();
    }

    /**
     * The same as FillWithTips except for the query: type 'P' is always excluded, and type 'B' is
     * excluded too unless cashback is allowed. For example, without cashback only rows whose type
     * is neither 'P' nor 'B' load.
     */
    public static void FillWithoutTips(boolean allowcashback) {
        if (medios == null) medios = new ArrayList<cMedioPago>();
        medios.clear();

        fpGenericDataSource ds;
        advCursor c;

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        if (allowcashback)
            ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' and Tipo <> 'P' order by nombre");
        else
            ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' and (Tipo <> 'P' and Tipo <> 'B') order by nombre");
        ds.activateDataConnection();
        if (ds.getCursor()!=null) {
            c = ds.getCursor().getCursor();
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                cMedioPago m = new cMedioPago();
                m.codigo = c.getString(c.getColumnIndex("Codigo"));
                m.nombre = c.getString(c.getColumnIndex("Nombre"));
                m.tipo = c.getString(c.getColumnIndex("Tipo"));
                m.valor = c.getDouble(c.getColumnIndex("Valor"));
                byte[] bImagen = c.getBlob(c.getColumnIndex("Imagen"));
                if (bImagen == null)
                    m.imagen = null;
                else
                    m.imagen = pImage.getImageFromBytes(bImagen, cCore.INSTANCE.getContext());
                m.rounding = c.getString(c.getColumnIndex("Rounding"));
                m.position = c.getString(c.getColumnIndex("Position"));
                if (AdvCursorHelper.isColumnEqual(c,"Summarizes","A"))
                    m.summarizes = true;
                else
                    m.summarizes = false;
                medios.add(m);
                c.moveToNext();
            }
            c.close();
        }
        ds.closeDataConnection();
        ds.destroy();
    }

    /**
     * Unlike Fill, this always puts a new list in place first, so callers that still hold the old
     * list do not see the reload.
     */
    public static void Initialize() {
        medios = new ArrayList<cMedioPago>();
        Fill();
    }

    public static ArrayList<cMedioPago> getMediosPago() {
        if (medios == null) Initialize();
        return medios;
    }

    public static int getLength() {
        if (medios == null) Initialize();
        if (medios == null) return 0;
        return medios.size();
    }

    public static String getNombre(String codigo) {
        if (medios == null) Initialize();
        if (medios == null) return "";
        for (int i = 0; i < medios.size(); i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).nombre;
        }
        return "";
    }

    public static Drawable getImagen(String codigo) {
        if (medios == null) Initialize();
        if (medios == null) return null;
        for (int i = 0; i < medios.size(); i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).imagen;
        }
        return null;
    }

    public static String getTipo(String codigo) {
        if (medios == null) Initialize();
        if (medios == null) return null;
        for (int i = 0; i < medios.size(); i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).tipo;
        }
        return null;
    }

    /**
     * Unknown codes give 0.0 instead of null.
     */
    public static Double getValor(String codigo) {
        Double result = Double.valueOf(0);
        if (medios == null) Initialize();
        if (medios == null) return result;
        for (int i = 0; i < medios.size(); i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).valor;
        }
        return result;
    }

    /**
     * These three checks compare type codes "T", "C" and "B"; an unknown method has a null type
     * and gives false.
     */
    public static boolean isCreditCard(String codigo) {
        return (pBasics.isEquals("T", getTipo(codigo)));
    }

    public static boolean isCash(String codigo) {
        return (pBasics.isEquals("C", getTipo(codigo)));
    }

    public static boolean isCashBack(String codigo) {
        return (pBasics.isEquals("B", getTipo(codigo)));
    }

    public static Rounding getRounding(String codigo) {
        if (medios==null) Initialize();
        if (medios==null) return Rounding.ROUNDING_NONE;
        for (int i=0;i<medios.size();i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).getRounding();
        }
        return Rounding.ROUNDING_NONE;
    }

    public static Position getPosition(String codigo) {
        if (medios==null) Initialize();
        if (medios==null) return Position.POSITION_NONE;
        for (int i=0;i<medios.size();i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).getPosition();
        }
        return Position.POSITION_NONE;
    }

    public static boolean getSummarizes(String codigo) {
        if (medios==null) Initialize();
        if (medios==null) return false;
        for (int i=0;i<medios.size();i++) {
            if (pBasics.isEquals(codigo, medios.get(i).codigo))
                return medios.get(i).summarizes;
        }
        return false;
    }

    /**
     * Takes the payments lock and returns true at the first payment with estado "A" whose method
     * summarizes.
     */
    public static boolean hasSummarizablePayments(sdTicket ti)
    {
        synchronized (ti.pagosLockObject)
        {
            for (sdTicketPayment pago : ti.GetPagosTicket())
            {
                if (pBasics.isEquals("A",pago.getEstado()))
                {
                    if (getSummarizes(pago.getMedioPago()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Every call takes at least the head payment out of the ticket list. In the merge branch the
     * head itself is an active payment of that method, so it is removed too, and this is what lets
     * the loop in compactPaymentLines end.
     */
    public static void compactNextPayment(sdTicket ti, ArrayList<sdTicketPayment> pagosfinal)
    {
        if (ti==null)
            return;
        if (ti.GetPagosTicket()==null)
            return;
        if (ti.GetPagosTicket().size()==0)
            return;
        sdTicketPayment nextPayment = ti.GetPagosTicket().get(0);
        // Payments whose estado is not "A" go to the output unchanged and are never merged.
        switch (nextPayment.getEstado())
        {
            case "A":
                // SOLO EN CASO DE QUE SEA TARJETA O TIPO V SE LO COPIAMOS A LA LISTA DE PAGOS FINALES, SINO
                // LO AGRUPAMOS POR TIPOS
                if (getTipo(nextPayment.getMedioPago())==null) {
                    // A method that is not in the cache has no type and is copied through
                    // unchanged.
                    pagosfinal.add(nextPayment);
                    ti.GetPagosTicket().remove(0);
                    return;
                }
                switch (getTipo(nextPayment.getMedioPago())) {
                    case "T":
                    case "V":
                        pagosfinal.add(nextPayment);
                        ti.GetPagosTicket().remove(0);
                        break;
                    default:
                        // The merged payment lands in the output at the point where its first
                        // payment was at the head, so the output keeps the order of first
                        // appearance.
                        if (cPersistMedios.getSummarizes(nextPayment.getMedioPago()))
                            cPersistMedios.mergeSummarizedPayments(ti,pagosfinal,nextPayment.getMedioPago());
                        else {
                            pagosfinal.add(nextPayment);
                            ti.GetPagosTicket().remove(0);
                        }
                        break;
                }
                break;
            default:
                pagosfinal.add(nextPayment);
                ti.GetPagosTicket().remove(0);
                break;
        }
    }

    /**
     * The first pass adds importe, importeDivisa and totalRecibido into the first matching payment
     * object itself; for example, active payments of 10, 5 and 3 in one method leave the first one
     * with an importe of 18. The second pass then removes every match, the first one included, and
     * only that first object is added to pagosMergeados.
     */
    public static void mergeSummarizedPayments(sdTicket ti, ArrayList<sdTicketPayment> pagosMergeados, String medioPago)
    {
        if (ti==null)
            return;
        if (ti.GetPagosTicket()==null)
            return;
        if (ti.GetPagosTicket().size()==0)
            return;

        sdTicketPayment pagoFinal = null;

        for (int i=0;i<ti.GetPagosTicket().size();i++)
        {
            if (pBasics.isEquals("A",ti.GetPagosTicket().get(i).getEstado()) && pBasics.isEquals(medioPago, ti.GetPagosTicket().get(i).getMedioPago()))
            {
                if (pagoFinal==null)
                {
                    // No necesitamos sumar para el primer pago
                    // Lo que hacemos es asignar el valor a pagofinal.
                    pagoFinal = ti.GetPagosTicket().get(i);
                }
                else
                {
                    // Tenemos multiples pagos a sumar....
                    pagoFinal.setImporte(pagoFinal.getImporte() + ti.GetPagosTicket().get(i).getImporte());
                    pagoFinal.setImporteDivisa(pagoFinal.getImporteDivisa() + ti.GetPagosTicket().get(i).getImporteDivisa());
                    pagoFinal.setTotalRecibido(pagoFinal.getTotalRecibido() + ti.GetPagosTicket().get(i).getTotalRecibido());
                }
            }
        }

        // Each removal sets i to -1, so the scan starts again from index 0 on the shorter list and
        // no element is skipped after a shift; the loop ends after a full scan that removes
        // nothing.
        for (int i=0;i<ti.GetPagosTicket().size();i++)
        {
            boolean modified = false;
            for (int y=0;y<ti.GetPagosTicket().size();y++) {
                if (pBasics.isEquals("A",ti.GetPagosTicket().get(y).getEstado()) && pBasics.isEquals(medioPago, ti.GetPagosTicket().get(y).getMedioPago())) {
                    ti.GetPagosTicket().remove(y);
                    modified = true;
                    break;
                }
            }
            if (modified) i = -1; // Empezamos desde cero
        }

        //ya hemos borrado todos los pagos que se tienen que agrupar, por lo tanto añadimos el pago sumado a la lista final.
        if (pagoFinal!=null && pagosMergeados!=null) pagosMergeados.add(pagoFinal);

    }

    /**
     * This rebuilds the ticket's payments into a new list under pagosLockObject. Summarizing
     * methods are collapsed into one payment each, and the rest keep their order. The list is
     * swapped in before the lock is released.
     */
    public static void compactPaymentLines(sdTicket ti)
    {
        // hasSummarizablePayments takes the lock on its own, before the block below takes it
        // again.
        if (ti==null) return;

        // Optimizamos el array de pagos: reunimos todos los pagos con el mismo id de pago, los sumamos todos en uno
        // y modificamos/añadimos el nuevo objeto. Lo hacemos en un objeto sincronizado y con nuevo array de items que cambiaremos al final por el actual.

        // si no hay pagos a compactar, retornamos sin hacer nada mas
        if (!hasSummarizablePayments(ti))
            return;

        // Output is built in a new list and only swapped in at the end, so the ticket's list is
        // emptied while the output is assembled.
        ArrayList<sdTicketPayment> pagosfinal = new ArrayList<sdTicketPayment>();

        synchronized (ti.pagosLockObject)
        {
            // Ends because every compactNextPayment call removes at least the head payment.
            while (ti.GetPagosTicket().size()>0)
                compactNextPayment(ti,pagosfinal);

            //ya tenemos en pagosfinal los pagos compactados; los asignamos al ticket.

            ti.SetPagosTicket(pagosfinal);
        }
    }

}
