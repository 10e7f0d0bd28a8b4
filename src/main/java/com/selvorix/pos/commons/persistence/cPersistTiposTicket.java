/*
 * Keeps the ticket types stored in table tm_TiposTicket and answers questions about them. Active
 * rows are read once into the static cache, and each by-code lookup (series, name, text, kind,
 * customer behaviour, destination document) scans that cache and returns "" or a default enum
 * value on a miss. Fill and getDefaultTipo filter the same cache against a ticket's customer
 * fiscal status and total to list the allowed types or pick a default. TiposTicket holds the last
 * list shown, and the create, insert and delete methods write to the table directly without
 * touching either static list.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.TicketCustomerChecks;



import java.util.ArrayList;

public class cPersistTiposTicket {
    /**
     * Built by toTicketKind from the Kind column: "NFS" gives NoFiscal, and every other value,
     * including null or empty, gives Fiscal.
     */
    public enum TipoTicketKindEnum
    {
        Fiscal,NoFiscal;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static TipoTicketKindEnum[] allValues() {
            return new TipoTicketKindEnum[]{
                    Fiscal, NoFiscal};
        }

    }

    /**
     * Built by parseCustomerBehavior from a flag column: "S" gives MustHaveCustomer, "N" gives
     * MustHaveNoCustomer, and any other value gives Optional.
     */
    public enum CustomerBehaviorEnum
    {
        MustHaveNoCustomer,MustHaveCustomer,Optional;

        public static CustomerBehaviorEnum[] allValues() {
            return new CustomerBehaviorEnum[]{ MustHaveNoCustomer,MustHaveCustomer,Optional};
        }

    }

    /**
     * Built by toDestinationDocumentKind: only "DLN" gives DeliveryNote, and everything else gives
     * None.
     */
    public enum TipoTicketDestinationDocumentKindEnum
    {
        DeliveryNote, None;

        public static TipoTicketDestinationDocumentKindEnum[] allValues() {
            return new TipoTicketDestinationDocumentKindEnum[]{
                    DeliveryNote, None};
        }

    }

    /**
     * Light row returned by Fill. It keeps the raw kind and destination strings, and its getters
     * convert them again on each call.
     */
    public static class cTipoTicket{
        public String codigo;
        public String nombre;
        public String kind;
        public String destinationDocumentKind;

        public cTipoTicket (String c, String n,String k,String d){
            codigo = c;
            nombre = n;
            kind = k;
            destinationDocumentKind=d;
        }

        public TipoTicketDestinationDocumentKindEnum getDestinationDocumentKind(){
            return toDestinationDocumentKind(destinationDocumentKind);
        }

        public cPersistTiposTicket.TipoTicketKindEnum getKind() {
            return toTicketKind(kind);
        }
    }

    /**
     * One tm_TiposTicket row as copied by loadCache. The flag columns keep their raw text ("S",
     * "N", "-", "C", ...), which Fill and getDefaultTipo compare with String switches, so those
     * columns must not be null.
     */
    public static class TipoTicketEntry
    {
        public String codigo;
        public String nombre;
        public String estado;
        public String serie;
        public String textoTicket;
        public String obligaCliente;
        public String permiteCliente;
        public String afectaImporte;
        public double obligaImporte;
        public String afectaMinimo;
        public double minimoImporte;
        public String serieAbono;
        public String kind;
        public String destinationDocumentKind;

        public TipoTicketDestinationDocumentKindEnum getDestinationDocumentKind() {
            return toDestinationDocumentKind(this.destinationDocumentKind);
        }

        public cPersistTiposTicket.TipoTicketKindEnum getKind(){
            return toTicketKind(this.kind);
        }
    }

    /**
     * Last list produced by Fill through getTiposTicket, getTiposTicketOnlyFiscal or
     * getAllAvailable. It stays null until one of them runs, and getPositionForCodigo and
     * getLength index into it.
     */
    public static ArrayList<cTipoTicket> TiposTicket = null;

    /**
     * Null means not loaded yet. Once loaded it holds only rows with Estado 'A', in cursor order,
     * and every by-code lookup calls loadCache(false) before scanning it.
     */
    public static ArrayList<TipoTicketEntry> cache;
    /**
     * The next lookup rereads the table. This is needed after insertTipoTicket, deleteTipoTicket
     * or createTypesForRegion, because those change the table but not this list.
     */
    public static void clearFullTiposTicketCache() {
        cache=null;
    }
    /**
     * Queries only when the cache is null or forced is true. Otherwise it returns at once, so
     * repeated lookups cost one query in total.
     */
    public static void loadCache(boolean forced) {
        if (cache == null || forced) {
            // On a forced reload the existing list object is emptied and refilled in place rather
            // than replaced.
            if (cache == null) cache = new ArrayList<TipoTicketEntry>();
            cache.clear();

            fpGenericDataSource fgds = new fpGenericDataSource(null);

            fgds.setConnectionId("main");
            fgds.setQuery("SELECT * from tm_TiposTicket where Estado = 'A'");
            fgds.activateDataConnection();

            // A query with no rows leaves an empty, non-null cache, so later calls do not query
            // again until the cache is cleared or a reload is forced.
            if (fgds.getCursor().getCount() > 0) {
                fgds.getCursor().moveToFirst();
                // The loop ends on the wrapped cursor's isAfterLast, and moveToNext at the end of
                // each pass advances it.
                while (!fgds.getCursor().getCursor().isAfterLast()) {
                    TipoTicketEntry entry = new TipoTicketEntry();
                    entry.codigo = fgds.getCursor().getString("Codigo");
                    entry.nombre = fgds.getCursor().getString("Nombre");
                    entry.estado = fgds.getCursor().getString("Estado");
                    entry.serie = fgds.getCursor().getString("Serie");
                    entry.textoTicket = fgds.getCursor().getString("TextoTicket");
                    entry.obligaCliente = fgds.getCursor().getString("ObligaCliente");
                    entry.permiteCliente = fgds.getCursor().getString("PermiteCliente");
                    entry.afectaImporte = fgds.getCursor().getString("AfectaImporte");
                    entry.obligaImporte = fgds.getCursor().getDouble("ObligaImporte");
                    entry.afectaMinimo = fgds.getCursor().getString("AfectaMinimo");
                    entry.minimoImporte = fgds.getCursor().getDouble("MinimoImporte");
                    entry.serieAbono = fgds.getCursor().getString("SerieAbono");
                    entry.kind=fgds.getCursor().getString("Kind");
                    entry.destinationDocumentKind=fgds.getCursor().getString("DestinationDocumentKind");

                    cache.add(entry);
                    fgds.getCursor().moveToNext();
                }
            }
            // The connection is closed and the data source released after all rows are copied.
            fgds.closeDataConnection();
            fgds.destroy();
        }
    }

    /**
     * Same as Fill(mTicket, false): no restriction on the fiscal kind.
     */
    public static ArrayList<cTipoTicket> Fill(final sdTicket mTicket) {
        return Fill(mTicket,false);
    }

    /**
     * Returns the Serie of the first cached entry whose code matches, or "" when none matches.
     */
    public static String getSerie(String tipo) {
        loadCache(false);
        for (TipoTicketEntry entry : cache) {
            if (pBasics.isEquals(tipo,entry.codigo)) {
                return entry.serie;
            }
        }
        return "";
    }

    /**
     * Falls back to Serie when SerieAbono is null or empty. Example: Serie "B" with SerieAbono ""
     * returns "B".
     */
    public static String getSerieAbono(String tipo) {
        loadCache(false);
        for (TipoTicketEntry entry : cache) {
            if (pBasics.isEquals(tipo,entry.codigo)) {
                if (pBasics.isNotNullAndEmpty(entry.serieAbono))
                    return entry.serieAbono;
                else
                    return entry.serie;
            }
        }
        return "";
    }

    public static String getNombre(String tipo) {
        loadCache(false);
        for (TipoTicketEntry entry : cache) {
            if (pBasics.isEquals(tipo,entry.codigo)) {
                return entry.nombre;
            }
        }
        return "";
    }

    public static String getTextoTicket(String tipo) {
        loadCache(false);
        for (TipoTicketEntry entry : cache) {
            if (pBasics.isEquals(tipo,entry.codigo)) {
                return entry.textoTicket;
            }
        }
        return "";
    }

    /**
     * Returns defecto when countryCode is -1 or equals the default language's ISO code. Otherwise
     * it asks cTranslations for class "TTIK" and this id.
     */
    public static String getTextoTicketTranslated(int countryCode,String id,String defecto){
        if (countryCode==-1) return defecto;
        if (cTranslations.GetDefaultLanguageIso()==countryCode)
            return defecto;
        else {
            return cTranslations.GetTranslationForClassIso("TTIK",id,countryCode);
        }
    }

    /**
     * Gives the index of codigo in TiposTicket. A null list or no match also gives 0, so a missing
     * code cannot be told apart from the first item.
     */
    public static int getPositionForCodigo(final String codigo) {
        if (TiposTicket == null) return 0;
        if (TiposTicket == null) return 0;
        for (int i = 0; i < TiposTicket.size(); i++)
            if (pBasics.isEquals(codigo, TiposTicket.get(i).codigo)) return i;
        return 0;
    }

    /**
     * Size of TiposTicket, or 0 before any Fill result has been stored.
     */
    public static int getLength() {
        if (TiposTicket == null) return 0;
        if (TiposTicket == null) return 0;
        return TiposTicket.size();
    }

    public static ArrayList<cTipoTicket> getTiposTicket(final sdTicket mTicket) {
        TiposTicket = Fill(mTicket);
        return TiposTicket;
    }
    /**
     * TiposTicket keeps the unrestricted list while the caller gets a separate fiscal-only list,
     * so positions from getPositionForCodigo refer to the unrestricted one.
     */
    public static ArrayList<cTipoTicket> getTiposTicketOnlyFiscal(final sdTicket mTicket) {
        TiposTicket = Fill(mTicket);
        return Fill(mTicket,true);
    }

    /**
     * Names come in Fill order, so index i here matches the index getPositionForCodigo returns for
     * the same type.
     */
    public static CharSequence[] getAllAvailable(final sdTicket mTicket)
    {
        // Refreshes TiposTicket with the list Fill returns before reading the names.
        TiposTicket = Fill(mTicket);
        if (TiposTicket == null) return new CharSequence[0];
        CharSequence [] result = new CharSequence[TiposTicket.size()];
        int i = 0;
        for (cTipoTicket ctt : TiposTicket) {
            result[i] = ctt.nombre;
            i++;
        }
        return result;
    }

    /**
     * Reads the table directly, not the cache, so inactive rows count too. Each row contributes
     * SerieAbono, or Serie when SerieAbono is empty, and duplicates are dropped while first-seen
     * order is kept.
     */
    public static String[] getAllSeriesAbonos() {
        ArrayList<String> series = new ArrayList<String>();
        fpGenericDataSource fgds = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_TiposTicket");
        if (fgds.getCursor().getCount() > 0) {
            fgds.getCursor().moveToFirst();
            while (!fgds.getCursor().getCursor().isAfterLast()) {
                String s = fgds.getCursor().getString("SerieAbono");
                if (!pBasics.isNotNullAndEmpty(s)) s = fgds.getCursor().getString("Serie");
                boolean jaExiste = false;
                // Linear scan over the values collected so far. Example: rows giving "B", "B", "F"
                // produce {"B", "F"}.
                for (String exist: series) { if (pBasics.isEquals(exist,s)) jaExiste = true; }
                if (!jaExiste) series.add(s);
                fgds.getCursor().moveToNext();
            }
        }
        fgds.closeDataConnection();
        fgds.destroy();
        String[] aserie = new String[series.size()];
        aserie = series.toArray(aserie);
        return aserie;
    }

    /**
     * Like getAllSeriesAbonos but uses only Serie, again over all rows, active or not.
     */
    public static String[] getAllSeries() {
        ArrayList<String> series = new ArrayList<String>();
        fpGenericDataSource fgds = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_TiposTicket");
        if (fgds.getCursor().getCount() > 0) {
            fgds.getCursor().moveToFirst();
            while (!fgds.getCursor().getCursor().isAfterLast()) {
                String s = fgds.getCursor().getString("Serie");
                boolean jaExiste = false;
                for (String exist: series) { if (pBasics.isEquals(exist,s)) jaExiste = true; }
                if (!jaExiste) series.add(s);
                fgds.getCursor().moveToNext();
            }
        }
        fgds.closeDataConnection();
        fgds.destroy();
        String[] aserie = new String[series.size()];
        aserie = series.toArray(aserie);
        return aserie;
    }

    /**
     * An unknown code gives Fiscal, the same default that toTicketKind uses.
     */
    public static TipoTicketKindEnum getKindByCode(String tipo) {
        loadCache(false);
        for (TipoTicketEntry entry : cache) {
            if (pBasics.isEquals(tipo,entry.codigo)) {
                return toTicketKind(entry.kind);
            }
        }
        return TipoTicketKindEnum.Fiscal;
    }

    /**
     * Returns a three-state flag: true for a fiscal customer, false for no or a non-fiscal
     * customer, and null when the case cannot be decided. A null ticket gives false.
     */
    public static Boolean getFiscalCustomerFlag(final sdTicket mTicket) {
        if (mTicket == null) return false;
        Boolean fiscalCustomer = false;
        String current_region = psCommon.INSTANCE.getCURRENT_REGION();

        // The region string must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (current_region) {
            case "23":{
                // Region "23" decides from the customer's NIF columns. No customer, a customer not
                // found, or an empty NIF gives false, and a non-empty NIF alone gives true.
                if (TicketCustomerChecks.hasCustomer(mTicket)) {
                    ContentValues cValues = cTicket.GetClienteByCodigo(mTicket.GetCabecera().getCliente());
                    if (cValues!=null) {
                        // con ambos NIF informados no se puede decidir
                        if (pBasics.isNotNullAndEmpty(cValues.getAsString("NIF")) && pBasics.isNotNullAndEmpty(cValues.getAsString("NIF2")))
                            return null;
                        else fiscalCustomer = (pBasics.isNotNullAndEmpty(cValues.getAsString("NIF")));
                    }
                }
                break;
            }
            default:{
                // Every other region takes the answer from the ticket header.
                return mTicket.GetCabecera().hasFiscalCustomer();
            }
        }
        return fiscalCustomer;
    }

    /**
     * Builds the list of types offered for a ticket. Each cached entry passes the customer filter,
     * the optional fiscal-kind filter and the minimum-total filter. A null ticket skips the
     * customer and total checks, so all cached entries are listed, subject only to onlyFiscal.
     */
    public static ArrayList<cTipoTicket> Fill(final sdTicket mTicket,boolean onlyFiscal)
    {
        final ArrayList<cTipoTicket> result = new ArrayList<cTipoTicket>();


        loadCache(false);

        Boolean fiscalCustomer = null;

        fiscalCustomer=getFiscalCustomerFlag(mTicket);

        for (TipoTicketEntry entry : cache) {

            boolean isDStandard = false;
            boolean isDMinimo = true;

            boolean bActive = true;

            // mira si se puede mostrar en Clientes
            if (mTicket != null) {
                String aux = entry.permiteCliente;
                // "-" always hides the type. "N" hides it for a fiscal customer and "S" hides it
                // for a non-fiscal one. An undecided (null) flag hides neither, and any other
                // value keeps the type.
                switch (aux) {
                    case "-":
                        bActive = false;
                        break;
                    case "N":
                        if (fiscalCustomer!=null && fiscalCustomer) bActive = false;
                        break;
                    case "S":
                        if (fiscalCustomer!=null && !fiscalCustomer) bActive = false;
                        break;
                    default:
                        break;
                }
            }
            // Entries with an unknown Kind count as Fiscal and are kept.
            if (onlyFiscal) {
                if (entry.getKind()!= TipoTicketKindEnum.Fiscal)
                    bActive = false;
            }
            if (!bActive) continue;

            // mira si tiene el otro modo: Mayor a un importe
            if (mTicket != null) {
                isDStandard = false;

                // AfectaImporte "S" with the total at or above ObligaImporte makes this type the
                // forced one. Example: ObligaImporte 400 and total 450 force it, while total 300
                // does not.
                String aux = entry.afectaImporte;
                switch (aux) {
                    case "S": {
                        double value = entry.obligaImporte;
                        double dx = TicketTotals.getTotal(mTicket);
                        if (dx >= value) isDStandard = true;
                        break;
                    }
                    default:
                        isDStandard = false;
                }


                // AfectaMinimo "S" drops the type when the total is below MinimoImporte, and any
                // other value lets it pass.
                isDMinimo = true;
                aux = entry.afectaMinimo;
                switch (aux) {
                    case "S":
                        double value = entry.minimoImporte;
                        double dx = TicketTotals.getTotal(mTicket);
                        if (dx >= value) isDMinimo = true;
                        else isDMinimo = false;
                        break;
                    default:
                        isDMinimo = true;
                }
            }

            // si no llega al mínimo, no se selecciona..
            if (!isDMinimo)
                continue;

            // A forced type discards every type collected so far and ends the loop, so the result
            // is that single type. Example: A (no limits) and B (forced at 400) give [B] at total
            // 450 and [A, B] at total 300.
            if (isDStandard) {
                result.clear();
            }

            result.add(new cTipoTicket(entry.codigo, entry.nombre,entry.kind,entry.destinationDocumentKind));

            if (isDStandard) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns a new list of the cached entries except code "GERMW". The entry objects themselves
     * are shared with the cache.
     */
    public static ArrayList<TipoTicketEntry> getListWithoutGermw(){
        loadCache(false);
        ArrayList<TipoTicketEntry> _r = new ArrayList<>();
        for (TipoTicketEntry entry : cache) {
            if (!pBasics.isEquals("GERMW",entry.codigo)) {
                _r.add(entry);
            }
        }
        return _r;
    }

    /**
     * Picks the default type code for a ticket. It returns the first Fiscal entry that is active
     * for the customer, meets its minimum, and is marked default either by the customer rule or by
     * the amount rule. Failing that, it returns the only entry if exactly one exists and is
     * active, and otherwise "".
     */
    public static String getDefaultTipo(final sdTicket mTicket)
    {
        loadCache(false);

        boolean unaVez = false;
        boolean isDefault = false;
        boolean isDefaultImporte = false;
        boolean isDMinimo = false;
        String tipoTicket = "";
        boolean bActive = false;

        Boolean fiscalCustomer = null;

        fiscalCustomer=getFiscalCustomerFlag(mTicket);

        // An undecided customer is treated as fiscal here, unlike Fill, which then hides neither
        // "S" nor "N" types.
        if (fiscalCustomer==null) fiscalCustomer=true;

        ArrayList<TipoTicketEntry> withoutGermw = getListWithoutGermw();

        if (withoutGermw.isEmpty()) return tipoTicket;

        // Counted before NoFiscal entries are skipped, so a single NoFiscal entry still sets
        // unaVez but is never chosen, which yields "".
        unaVez = withoutGermw.size()==1;


        for (TipoTicketEntry entry : withoutGermw) {
            if (entry.getKind()==TipoTicketKindEnum.NoFiscal)
                continue;
            isDefault = false;
            isDefaultImporte = false;
            isDMinimo = false;
            // Each flag starts false for every entry. With a null ticket none of the checks below
            // run, so bActive stays false and the result is "".
            bActive = false;
            // mira si se puede mostrar en Clientes
            if (mTicket!=null) {
                String aux = entry.permiteCliente;
                // Unlike Fill, an unknown flag value here explicitly marks the type active, and
                // "-" marks it inactive.
                switch (aux) {
                    case "-":
                        bActive = false;
                        break;
                    case "N":
                        if (fiscalCustomer) bActive = false;
                        else bActive = true;
                        break;
                    case "S":
                        if (!fiscalCustomer) bActive = false;
                        else bActive = true;
                        break;
                    default:
                        bActive = true;
                        break;
                }
            }
            // mira si tiene definido la obligatoriedad de Cliente
            if (mTicket!=null) {
                // ObligaCliente "N" makes the type the default for a non-fiscal customer and "S"
                // for a fiscal one. Other values leave isDefault false, although the amount rule
                // can still select the type.
                String aux = entry.obligaCliente;
                switch (aux) {
                    case "N":
                        if (!fiscalCustomer) isDefault = true;
                        break;
                    case "S":
                        if (fiscalCustomer) isDefault = true;
                        break;
                }
            }
            // mira si tiene definido el identificativo de MINIMO
            if (mTicket!=null) {
                // A null or missing header amount counts as a total of 0.0.
                String aux = entry.afectaMinimo;
                // "S" passes when the total reaches MinimoImporte, as in Fill; any value other than
                // "N" or "S" fails here. Example: minimum 10.00 and total 9.99 fail.
                switch (aux) {
                    case "N":
                        isDMinimo = true;
                        break;
                    case "S":
                        double value = entry.minimoImporte;
                        double dx = (mTicket.GetCabecera() != null && mTicket.GetCabecera().getImporte() != null) ? TicketTotals.getTotal(mTicket) : 0.0;
                        if (dx >= value) isDMinimo = true;
                        else isDMinimo = false;
                        break;
                    default:
                        isDMinimo = false;
                }
            }
            // mira si tiene el otro modo: Mayor a un importe
            if (mTicket!=null) {
                String aux = entry.afectaImporte;
                switch (aux) {
                    // "C" is handled exactly like "S": the type becomes the default once the total
                    // reaches ObligaImporte.
                    case "C":
                    case "S": {
                        double value = entry.obligaImporte;
                        double dx = (mTicket.GetCabecera() != null && mTicket.GetCabecera().getImporte() != null) ? TicketTotals.getTotal(mTicket) : 0.0;
                        if (dx >= value) isDefaultImporte = true;
                        break;
                    }
                    default:
                        isDefaultImporte = false;
                }
            }
            // si ha pasado todos los chequeos, seleccionamos este
            if ((isDefault || isDefaultImporte) && isDMinimo && (bActive))
                return entry.codigo;

            // Only remembered when the list has a single entry, so it is the fallback when that
            // entry failed the default checks but is active.
            if (unaVez && bActive)
            {
                tipoTicket = entry.codigo;
            }
        }

        if (!unaVez)
            return "";
        else
            return tipoTicket;
    }

    /**
     * Deletes by code through a bound parameter. The cache keeps the deleted entry until it is
     * cleared or reloaded.
     */
    public static void deleteTipoTicket(String codigo)
    {
        fpGenericDataSource _r = ConnectionDataSourceOpener.open(null, "main");

        _r.delete("tm_TiposTicket", "Codigo=?",new String [] { codigo });

        _r.closeDataConnection();
        _r.destroy();
    }

    /**
     * A null argument throws NullPointerException because a switch on a null String does.
     * getCustomerBehaviorByCode passes PermiteCliente here.
     */
    public static CustomerBehaviorEnum parseCustomerBehavior(String s){
        switch (s){
            case ("S"):
                return CustomerBehaviorEnum.MustHaveCustomer;
            case ("N"):
                return CustomerBehaviorEnum.MustHaveNoCustomer;
            default:
                return CustomerBehaviorEnum.Optional;
        }

    }

    /**
     * An unknown code gives Optional.
     */
    public static CustomerBehaviorEnum getCustomerBehaviorByCode(String tipo)
    {
        loadCache(false);

        for (TipoTicketEntry entry : cache)
        {
            if (pBasics.isEquals(tipo,entry.codigo))
                return parseCustomerBehavior(entry.permiteCliente);
        }
        return CustomerBehaviorEnum.Optional;
    }

    public static TipoTicketDestinationDocumentKindEnum parseDestinationDocumentKind(String s)
    {
        return toDestinationDocumentKind(s);
    }

    public static TipoTicketKindEnum parseTicketKind(String s)
    {
        return toTicketKind(s);
    }

    /**
     * Null or empty input is caught before the switch, which would throw on null.
     */
    public static TipoTicketDestinationDocumentKindEnum toDestinationDocumentKind(String s)
    {
        TipoTicketDestinationDocumentKindEnum _result;

        if (!pBasics.isNotNullAndEmpty(s))
        {
            _result = TipoTicketDestinationDocumentKindEnum.None;
        }
        else
        {
            switch (s)
            {
                case ("DLN"):
                    _result = TipoTicketDestinationDocumentKindEnum.DeliveryNote;
                    break;
                default:
                    _result = TipoTicketDestinationDocumentKindEnum.None;
                    break;
            }
        }

        return _result;
    }

    /**
     * Null, empty and unknown values all give Fiscal. Only "NFS" gives NoFiscal.
     */
    public static TipoTicketKindEnum toTicketKind(String s)
    {
        TipoTicketKindEnum _result;

        if (!pBasics.isNotNullAndEmpty(s))
        {
            _result = TipoTicketKindEnum.Fiscal;
        }
        else
        {
            switch (s)
            {
                case("FSC"):
                    _result = TipoTicketKindEnum.Fiscal;
                    break;
                case ("NFS"):
                    _result = TipoTicketKindEnum.NoFiscal;
                    break;
                default:
                    _result = TipoTicketKindEnum.Fiscal;
                    break;
            }
        }

        return _result;
    }

    /**
     * An unknown code gives None, the same as an empty DestinationDocumentKind.
     */
    public static TipoTicketDestinationDocumentKindEnum getDocumentDestinationKindByCode(String tipo)
    {
        TipoTicketDestinationDocumentKindEnum _result;

        loadCache(false);

        for (TipoTicketEntry entry : cache)
        {
            if (pBasics.isEquals(tipo,entry.codigo))
                return entry.getDestinationDocumentKind();
        }

        _result = TipoTicketDestinationDocumentKindEnum.None;

        return _result;
    }


    public static void Initialize(String iso)
    {
        createDefaultTypes(iso);
    }
    public static void Initialize()
    {
        createDefaultTypesForCurrentRegion();
    }
    /**
     * Takes the region from psCommon and creates the defaults for it.
     */
    public static void createDefaultTypesForCurrentRegion()
    {
        createDefaultTypes(psCommon.INSTANCE.getCurrentRegion());
    }
    /**
     * Region "38" with the calnovia variant gets a different invoice text; every other case gets
     * the standard type "1".
     */
    public static void createDefaultTypes(String countryCode){
        if (pBasics.isEquals(countryCode, "38") && psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia) {
            cCore c = cCore.INSTANCE;
            // insertTipoTicket skips codes that already exist, so running this again leaves an
            // existing type "1" unchanged.
            insertTipoTicket(
                    "1",
                    c.getMasterLanguageString("TIPO_TICKET_NORMAL"),
                    "",
                    "",
                    c.getMasterLanguageString("FACTURA_NORMAL_ADAPTED"),
                    "-",
                    "B",
                    "N",
                    0.00,
                    "N",
                    0.00
            );
            return;
        }
        cCore c = cCore.INSTANCE;
        insertTipoTicket("1",c.getMasterLanguageString("TIPO_TICKET_NORMAL"),"","",c.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0.00,"N",0.00);
    }

    /**
     * Inserts a row only when no row with this code exists, with Estado always "A". Parameter
     * order maps s to Serie, aux to Obligacliente, active to PermiteCliente, d to AfectaImporte,
     * doubleAux to ObligaImporte, t to AfectaMinimo and downFromDouble to MinimoImporte.
     */
    public static void insertTipoTicket(String codigo, String descripcion,String s,String serieAbono,String textoTiket,String aux,String active,String d,Double doubleAux,String t,Double downFromDouble)
    {
        fpGenericDataSource _r = DataSourceFactory.createDataSource(null, "main");

        // Single quotes in the code are doubled so the value stays inside the SQL literal.
        _r.setQuery("SELECT * from tm_TiposTicket where Codigo = '" + String.valueOf(codigo).replace("'", "''") + "'");
        _r.activateDataConnection();

        if (_r.getCursor().getCount() <= 0)
        {
            ContentValues pars = ContentValuesBuilder.create("Codigo", codigo, "Nombre", descripcion);

            pars.put("Estado","A");
            pars.put("Serie",s);
            pars.put("SerieAbono",serieAbono);
            pars.put("TextoTicket",textoTiket);
            pars.put("Obligacliente",aux);
            pars.put("PermiteCliente",active);
            pars.put("AfectaImporte",d);
            pars.put("ObligaImporte",doubleAux);
            pars.put("AfectaMinimo",t);
            pars.put("MinimoImporte",downFromDouble);

            // The cache is not updated here. Call clearFullTiposTicketCache or loadCache(true) to
            // see the new row.
            _r.insert("tm_TiposTicket" , pars);
        }

        _r.closeDataConnection();
        _r.destroy();
    }

    /**
     * Unless config CLNT/ASISTENTEFINALIZADO equals "S", codes "1", "2" and "GERMW" are deleted
     * first so the inserts write fresh rows. Otherwise the inserts only add codes that are
     * missing.
     */
    public static void createTypesForRegion(final String country)
    {
        switch(country)
        {
            case "22":
            {
                boolean asistente = pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ASISTENTEFINALIZADO"));
                if (!asistente)
                {
                    deleteTipoTicket("1");
                    deleteTipoTicket("2");
                    deleteTipoTicket("GERMW");
                }

                cCore mC = cCore.INSTANCE;

                insertTipoTicket("1",mC.getMasterLanguageString("TIPO_TICKET_NORMAL"),"","",mC.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0.00,"N",0.00);
                // getDefaultTipo leaves this code out through getListWithoutGermw, but Fill still
                // lists it.
                insertTipoTicket("GERMW",mC.getMasterLanguageString("TIPO_TICKET_GERMW"),"","",mC.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0.00,"N", 0.00);

                break;
            }
            case "23": {
                boolean asistente = pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ASISTENTEFINALIZADO"));
                if (!asistente)
                {
                    deleteTipoTicket("1");
                    deleteTipoTicket("2");
                    deleteTipoTicket("GERMW");
                }

                // Type "1" has ObligaCliente "N" and PermiteCliente "N", and type "2" has "S" for
                // both. So in Fill a fiscal customer sees only "2" and a non-fiscal one only "1",
                // and getDefaultTipo picks them the same way.
                insertTipoTicket("1","Boleta","B","B","Boleta","N","N","N",0.00,"N",0.00);
                insertTipoTicket("2","Factura","F","F","Factura","S","S","N",0.00,"N",0.00);

                break;
            }
            case "37": {
                boolean asistente = pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ASISTENTEFINALIZADO"));
                if (!asistente)
                {
                    deleteTipoTicket("1");
                    deleteTipoTicket("2");
                    deleteTipoTicket("GERMW");
                }

                // Same customer flags as region "23" but with different series. Both types share
                // SerieAbono "03".
                insertTipoTicket("1","Boleta","04","03","Boleta","N","N","N",0.00,"N",0.00);
                insertTipoTicket("2","Factura","01","03","Factura","S","S","N",0.00,"N",0.00);

                break;
            }
            default: {
                boolean asistente = pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ASISTENTEFINALIZADO"));
                if (!asistente)
                {
                    deleteTipoTicket("1");
                    deleteTipoTicket("2");
                    deleteTipoTicket("GERMW");
                }

                cCore mC = cCore.INSTANCE;

                insertTipoTicket("1",mC.getMasterLanguageString("TIPO_TICKET_NORMAL"),"","",mC.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0.00,"N",0.00);

                break;
            }
        }
    }

}
