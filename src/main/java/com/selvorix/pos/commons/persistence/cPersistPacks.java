/*
 * Reads pack definitions from the "main" data source and checks a ticket's pack lines against
 * them. Group limits come from t0_PacksValores and auto-inserted products from tm_ArticulosPacks,
 * and each query opens its own data source and closes and destroys it before returning. A group
 * check first loads the group's limits with fillPackGroupDefinition and scales them by the
 * absolute units of the pack line. It then sums the absolute units of active ("A") ticket lines
 * whose PerteneceA equals the pack line's Linea and whose GrupoPack is the group. Whole-pack
 * checks run a group check for every group row of the pack and combine the results with AND.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryBuilderHelper;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cPersistPacks {
    /**
     * Pack code this instance was built for, as returned by getPack.
     */
    public String pack;
    /**
     * Groups of the pack in ascending Orden, filled once by the constructor.
     */
    public ArrayList<PackGroupDefinition> packGroups;

    public cPersistPacks(String pack) {
        this.pack = pack;
        packGroups=new ArrayList<>();
        synchronized (packGroups) {
            // The list is replaced by a new list from loadPackGroups, so an empty result gives an
            // empty list, never null.
            packGroups = loadPackGroups(this.pack);
        }
    }

    /**
     * Insertion policy of an auto-inserted product: GetPrecreateElements maps AutoInsercion 'A' to
     * PermiteBorrar and 'F' to NoPermiteBorrar.
     */
    public enum PoliticaInsercionEnum {
        PermiteBorrar,
        NoPermiteBorrar,
    }

    /**
     * Price policy of a group: readPackGroup maps PoliticaCalculo "L" to PrecioMasBajo and any
     * other value to PrecioMasAlto.
     */
    public enum PoliticaCalculoEnum {
        PrecioMasBajo,
        PrecioMasAlto,
    }

    /**
     * One tm_ArticulosPacks row for a pack article: the product to add, the group it goes into and
     * whether it may be removed.
     */
    public static class PrecreateElement {
        public String Grupo;
        public String CodigoProducto;
        public PoliticaInsercionEnum PoliticaInsercion;
    }

    /**
     * One t0_PacksValores row. The unit counts are per unit of the pack line, and the checks below
     * multiply them by the absolute units of that line.
     */
    public static class PackGroupDefinition {
        public String Group;
        public String Nombre;
        public int Orden;
        public int UnidMinimas;
        public int UnidMaximas;
        public int UnidSalto;
        public int UnidIncluidas;
        public PoliticaCalculoEnum PoliticaCalculo;
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, so the callers' string concatenation puts the text null between
        // the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts the forced rows (AutoInsercion 'F') of an article in one group from the cursor's row
     * count. isAutoPack_AllAuto needs exactly one such row and isAutoPack_OldStyle needs none.
     */
    public static int GetPackGroupNumForcedItems(String codigoArticulo, String grupoPack) {
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '"+escapeSql(codigoArticulo)+"' and Grupo = '"+escapeSql(grupoPack)+"' and (AutoInsercion = 'F') order by Orden");
        myData.activateDataConnection(false);
        int res = myData.getCursor().getCount();
        myData.closeDataConnection();
        myData.destroy();
        return res;
    }

    /**
     * Lists every auto-inserted row of an article, 'A' or 'F', in Orden order, and returns an
     * empty list when the article has none.
     */
    public static ArrayList<PrecreateElement> GetPrecreateElements(String codigoArticulo) {
        ArrayList<PrecreateElement> res=new ArrayList<>();
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        QueryBuilderHelper.setConcatenatedQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '",escapeSql(codigoArticulo),"' and (AutoInsercion = 'A' or AutoInsercion = 'F') order by Orden",myData);
        if (RowCounter.countRows(myData,false)>0) {
            myData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                PrecreateElement el=new PrecreateElement();
                el.CodigoProducto = myData.getCursor().getString("Codigo_Pack");
                // The query only selects 'A' and 'F' rows, so one of the two cases sets the
                // policy.
                switch (myData.getCursor().getString("AutoInsercion")) {
                    case "A" :
                        el.PoliticaInsercion = PoliticaInsercionEnum.PermiteBorrar;
                        break;
                    case "F" :
                        el.PoliticaInsercion = PoliticaInsercionEnum.NoPermiteBorrar;
                        break;
                }
                el.Grupo = myData.getCursor().getString("Grupo");
                res.add(el);
                myData.getCursor().moveToNext();
            }
        }

        myData.closeDataConnection();
        myData.destroy();
        return res;
    }

    /**
     * Returns the group's included units, or 0 when there is no ticket line.
     */
    public static int GetPackGroupUnidIncluidas(sdTicketLine ticketLine,String codigoGrupo) {
        if (ticketLine!=null) return fillPackGroupDefinition(ticketLine.getTipoPack(),codigoGrupo).UnidIncluidas;
        else return 0;
    }

    /**
     * Returns the group's minimum units per pack unit, or 0 when there is no ticket line.
     */
    public static int GetPackGroupUnidMinimas(sdTicketLine ticketLine,String codigoGrupo) {
        if (ticketLine!=null) return fillPackGroupDefinition(ticketLine.getTipoPack(),codigoGrupo).UnidMinimas;
        else return 0;
    }

    /**
     * Evaluates every group of the line's pack, without stopping at the first failure, and returns
     * true when all are complete. A pack with no group rows counts as complete.
     */
    public static Boolean IsPackComplete(sdTicket tTicket, sdTicketLine localTTLIN) {
        fpGenericDataSource myData =DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '"+escapeSql(localTTLIN.getTipoPack())+"'");
        myData.activateDataConnection(false);
        Boolean resultado = true;
        myData.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(myData)) {
            // The group code is read from the Codigo column of the current t0_PacksValores row.
            if (!IsPackGroupComplete(tTicket,localTTLIN, myData.getCursor().getCursor().getString(myData.getCursor().getCursor().getColumnIndex("Codigo"))))
                resultado = false;
            myData.getCursor().moveToNext();
        }
        myData.closeDataConnection();
        myData.destroy();
        return resultado;
    }

    /**
     * Example: UnidMinimas 2 and pack line units -3 need 6 units. Active child lines of the group
     * with units 4 and -2 sum to 6 by absolute value, so the group is complete. The result is
     * false when the ticket or the line is null.
     */
    public static Boolean IsPackGroupComplete(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        if ((tTicket!=null) && (localTTLIN!=null)) {
            double tmpMin = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidMinimas;
            double tmpCntMin = Math.abs(localTTLIN.getUnidades()) * tmpMin;
            double tmpAcumulado = 0;
            // The ticket's lines are walked while holding lineasLockObject, so the list is not
            // changed by other code that takes the same lock.
            synchronized (tTicket.lineasLockObject) {
                for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                    if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                        if ("A".equals(linea.getEstado())) {
                            if (pBasics.isNotNullAndEquals(linea.getGrupoPack(),grupoId)) {
                                tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                            }
                        }
                    }
                }
            }

            if (tmpAcumulado >= tmpCntMin) return true;
            else return false;
        } else return false;
    }

    /**
     * Works like IsPackGroupComplete, except that an optional group (minimum 0, maximum at least
     * 1) counts as complete only once something has been chosen for it.
     */
    public static Boolean IsPackGroupCompleteOverZero(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        if ((tTicket!=null) && (localTTLIN!=null)) {
            double tmpMin = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidMinimas;
            double tmpCntMin = Math.abs(localTTLIN.getUnidades()) * tmpMin;

            double tmpMax = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidMaximas;
            double tmpCntMax = Math.abs(localTTLIN.getUnidades()) * tmpMax;

            double tmpAcumulado = 0;
            synchronized (tTicket.lineasLockObject) {
                for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                    if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                        if ("A".equals(linea.getEstado())) {
                            if (pBasics.isNotNullAndEquals(linea.getGrupoPack(),grupoId)) {
                                tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                            }
                        }
                    }
                }
            }

            // Example: UnidMinimas 0, UnidMaximas 2 and pack units 1 give a minimum of 0 and a
            // maximum of 2. With nothing chosen the result is false, and after one item it is
            // true.
            if ((tmpCntMin==0) && (tmpCntMax>=1) && (tmpAcumulado==0)) return Boolean.valueOf(false);
            else if (tmpAcumulado >= tmpCntMin) return Boolean.valueOf(true);
            else return Boolean.valueOf(false);
        }
        else return Boolean.valueOf(false);
    }

    /**
     * Unlike the other group checks, this one returns true when the ticket or the line is null.
     */
    public static boolean IsPackGroupMinComplete(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        if ((tTicket!=null) && (localTTLIN!=null)) {
            double tmpMin = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidMinimas;
            double tmpCntMin = Math.abs(localTTLIN.getUnidades()) * tmpMin;
            double tmpAcumulado = 0;
            for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                    if ("A".equals(linea.getEstado())) {
                        if (pBasics.isNotNullAndEquals(linea.getGrupoPack(),grupoId)) {
                            tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                        }
                    }
                }
            }

            // A zero minimum always counts as met, whatever has been chosen.
            if ((tmpCntMin==0) && (tmpAcumulado>0)) return true;
            if ((tmpCntMin==0) && (tmpAcumulado==0)) return true;

            if (tmpAcumulado >= tmpCntMin) return true;
            else return false;
        } else return true;
    }
    /**
     * Returns true only when every group of the line's pack has reached its minimum, by
     * IsPackGroupMinComplete.
     */
    public static Boolean IsPackMinComplete(sdTicket tTicket, sdTicketLine localTTLIN) {
        fpGenericDataSource myData =DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '"+escapeSql(localTTLIN.getTipoPack())+"'");
        myData.activateDataConnection(false);
        Boolean resultado = true;
        myData.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(myData)) {
            if (!IsPackGroupMinComplete(tTicket,localTTLIN, myData.getCursor().getCursor().getString(myData.getCursor().getCursor().getColumnIndex("Codigo"))))
                resultado = false;
            myData.getCursor().moveToNext();
        }
        myData.closeDataConnection();
        myData.destroy();
        return resultado;
    }

    /**
     * Example: UnidMaximas 1 and pack units 2 give a limit of 2, so the group is full once its
     * active child lines sum to 2 or more.
     */
    public static Boolean IsPackGroupMaxComplete(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        if ((tTicket!=null) && (localTTLIN!=null)) {
            double tmpMax = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidMaximas;
            double tmpCntMax = Math.abs(localTTLIN.getUnidades()) * tmpMax;
            double tmpAcumulado = 0;
            synchronized (tTicket.lineasLockObject) {
                for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                    if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                        if ("A".equals(linea.getEstado())) {
                            if (pBasics.isNotNullAndEquals(linea.getGrupoPack(),grupoId)) {
                                tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                            }
                        }
                    }
                }
            }

            if (tmpAcumulado >= tmpCntMax) return true;
            else return false;
        } else return false;
    }

    /**
     * True once the group's active child units reach UnidSalto times the absolute pack units. For
     * example, a salto of 1 on a pack of 3 units is raised at 3.
     */
    public static Boolean IsPackGroupSaltoRaised(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        if ((tTicket!=null) && (localTTLIN!=null)) {
            double tmpSalto = fillPackGroupDefinition(localTTLIN.getTipoPack(),grupoId).UnidSalto;
            double tmpCntSalto = Math.abs(localTTLIN.getUnidades()) * tmpSalto;
            double tmpAcumulado = 0;
            synchronized (tTicket.lineasLockObject) {
                for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                    if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                        if ("A".equals(linea.getEstado())) {
                            if (pBasics.isNotNullAndEquals(linea.getGrupoPack(),grupoId)) {
                                tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                            }
                        }
                    }
                }
            }

            if (tmpAcumulado >= tmpCntSalto) return true;
            else return false;
        } else return false;
    }

    /**
     * Returns true only when every group of the line's pack has reached its maximum.
     */
    public static Boolean IsPackMaxComplete(sdTicket tTicket, sdTicketLine localTTLIN) {
        fpGenericDataSource myData =DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '"+escapeSql(localTTLIN.getTipoPack())+"'");
        myData.activateDataConnection(false);
        Boolean resultado = true;
        myData.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(myData)) {
            if (!IsPackGroupMaxComplete(tTicket,localTTLIN, myData.getCursor().getCursor().getString(myData.getCursor().getCursor().getColumnIndex("Codigo"))))
                resultado = false;
            myData.getCursor().moveToNext();
        }
        myData.closeDataConnection();
        myData.destroy();
        return resultado;
    }

    /**
     * Sums the absolute units of the active child lines in the group, and returns 0 when the
     * ticket or the line is null. grupoId must not be null, because equals is called on it.
     */
    public static Double PackGroupCount(sdTicket tTicket, sdTicketLine localTTLIN,String grupoId) {
        double tmpAcumulado = 0;
        if ((tTicket!=null) && (localTTLIN!=null)) {
            synchronized (tTicket.lineasLockObject) {
                for (sdTicketLine linea : tTicket.GetLineasTicket()) {
                    if (localTTLIN.getLinea().equals(linea.getPerteneceA())) {
                        if ("A".equals(linea.getEstado())) {
                            if (grupoId.equals(linea.getGrupoPack())) {
                                tmpAcumulado = tmpAcumulado + Math.abs(linea.getUnidades());
                            }
                        }
                    }
                }
            }
        }
        return tmpAcumulado;
    }

    /**
     * Reads every group of a pack in ascending Orden, and returns an empty list when the pack has
     * none.
     */
    public static ArrayList<PackGroupDefinition> loadPackGroups(String pack) {
        ArrayList<PackGroupDefinition> res=new ArrayList<>();
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '",escapeSql(pack),"' order by Orden asc",myData);
        if (RowCounter.countRows(myData,false)>0) {
            myData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                res.add(readPackGroup(myData.getCursor()));
                myData.getCursor().moveToNext();
            }
        }
        myData.closeDataConnection();
        myData.destroy();
        return res;
    }

    /**
     * Loads one group of a pack from the first matching row, and returns null when no row matches
     * both codes.
     */
    public static PackGroupDefinition fillPackGroupDefinition(String pack, String grupoId) {
        PackGroupDefinition packGroupDefinition=null;
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '"+escapeSql(pack)+"' and Codigo = '"+escapeSql(grupoId)+"'");
        if (RowCounter.countRows(myData,false)>0) {
            myData.getCursor().moveToFirst();
            packGroupDefinition = readPackGroup(myData.getCursor());
        }
        myData.closeDataConnection();
        myData.destroy();
        return packGroupDefinition;
    }

    /**
     * Maps the cursor's current row and leaves the cursor where it is, so callers handle
     * positioning and moving on.
     */
    public static PackGroupDefinition readPackGroup(pCursor groupCursor) {
        PackGroupDefinition res=new PackGroupDefinition();
        res.Group=groupCursor.getString("Codigo");
        res.Nombre=groupCursor.getString("Nombre");
        res.Orden=groupCursor.getInt("Orden");
        res.UnidMinimas=groupCursor.getInt("UnidMinimas");
        res.UnidMaximas=groupCursor.getInt("UnidMaximas");
        res.UnidSalto=groupCursor.getInt("UnidSalto");
        res.UnidIncluidas=groupCursor.getInt("UnidIncluidas");
        if (pBasics.isEquals("L",groupCursor.getString("PoliticaCalculo"))) res.PoliticaCalculo=PoliticaCalculoEnum.PrecioMasBajo;
        else res.PoliticaCalculo=PoliticaCalculoEnum.PrecioMasAlto;
        return res;
    }

    public String getPack() {
        return pack;
    }

    /**
     * A pack counts as automatic if it matches either the all-auto layout or the old-style layout.
     */
    public static boolean isAutoPack(String codigoArticulo) {
        if (isAutoPack_AllAuto(codigoArticulo)) return true;
        if (isAutoPack_OldStyle(codigoArticulo)) return true;
        return false;
    }

    /**
     * Every group must take exactly one unit (minimum, maximum and step all 1) and have exactly
     * one forced product. Each group costs an extra query, and a pack with no groups returns true.
     */
    public static boolean isAutoPack_AllAuto(String codigoArticulo) {
        String _Pack = cTicket.GetTipoPackArticulo(codigoArticulo);
        for (PackGroupDefinition groupDefinition : loadPackGroups(_Pack)) {
            if (groupDefinition.UnidMinimas != 1) return false;
            if (groupDefinition.UnidMaximas != 1) return false;
            if (groupDefinition.UnidSalto != 1) return false;
            if (GetPackGroupNumForcedItems(codigoArticulo, groupDefinition.Group)!=1) return false;
        }
        return true;
    }

    /**
     * Every group must take exactly one unit, include exactly one unit and have no forced product.
     * A pack with no groups returns true.
     */
    public static boolean isAutoPack_OldStyle(String codigoArticulo) {
        String _Pack = cTicket.GetTipoPackArticulo(codigoArticulo);
        for (PackGroupDefinition groupDefinition : loadPackGroups(_Pack)) {
            if (groupDefinition.UnidMinimas != 1) return false;
            if (groupDefinition.UnidMaximas != 1) return false;
            if (groupDefinition.UnidSalto != 1) return false;
            if (groupDefinition.UnidIncluidas != 1) return false;
            if (GetPackGroupNumForcedItems(codigoArticulo, groupDefinition.Group)!=0) return false;
        }
        return true;
    }
}
