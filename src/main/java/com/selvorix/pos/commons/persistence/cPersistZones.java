/*
 * Reads service types from the tm_TiposServicio table for two scopes, point of sale and kiosk, and
 * returns codes, names, code and name pairs, counts, and single fields looked up by code. For the
 * kiosk scope, each list and count query is narrowed by an OR filter built from the kiosk's
 * configured service-type codes. When no codes are configured, the kiosk methods return an empty
 * result without querying. Each query method creates its own data source on the "main" connection,
 * sets the query, activates it, reads the cursor, then closes and destroys the source. Read
 * exceptions are ignored, so callers get whatever was collected, or null or 0.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.StringConcat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryBuilderHelper;

import java.util.ArrayList;

public class cPersistZones {
    /**
     * Pairs a service-type code with its display name; GetTiposServicioStruct returns one of these
     * per row.
     */
    public static class cTipoServicio {
        public String codigo;
        public String nombre;
        public cTipoServicio(String codigo, String nombre) {
            this.codigo = codigo;
            this.nombre = nombre;
        }
    }
    // Doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSqlLiteral(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }
    /**
     * Builds a WHERE fragment from the kiosk's configured service-type codes, with one equality
     * test per code joined by "or". For the codes A and B' it yields Codigo = 'A' or Codigo =
     * 'B'''. Returns an empty string when no parameters, no list or an empty list is defined, and
     * the kiosk callers treat that as "no types".
     */
    public static String getKioskServiceTypeFilter() {
        String serviceTypeFilter = "";
        cPersistKiosk.cKioskExtraParams params = cPersistKiosk.getDefinedParams();
        if (params!=null) {
            if (params.tiposservicio!=null) {
                for (String row : params.tiposservicio) {
                    // The separator goes before every code except the first, so the fragment never
                    // starts or ends with "or".
                    if (pBasics.isNotNullAndEmpty(serviceTypeFilter))
                        serviceTypeFilter += " or ";
                    serviceTypeFilter = StringConcat.concat(serviceTypeFilter, "Codigo = '", escapeSqlLiteral(row), "'");
                }
            }
        }
        return serviceTypeFilter;
    }
    /**
     * True only when more than one active type exists for the scope; zero and one both give false,
     * which GetDefaultTariff relies on.
     */
    public static boolean HasMultiTiposServicio(AmbitoEnum ambito) {
        int count=GetTiposServicioCount(ambito);
        if (count>1)
            return true;
        return false;
    }
    /**
     * Returns the active codes for the scope, ordered by code; each code's array position is what
     * GetPositionForCodigo reports and matches the order of GetTiposServicioNombres.
     */
    public static String[] GetTiposServicio(AmbitoEnum ambito) {
        ArrayList<String> arr = new ArrayList<String>();

        // Computed even for the pos scope, where it goes unused, because the early-return check
        // below needs it for the kiosk case.
        String serviceTypeFilter=getKioskServiceTypeFilter();
        // A kiosk with no configured types gets an empty array rather than every kiosk-scoped
        // type.
        if ((ambito== AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(serviceTypeFilter)))
            return arr.toArray(new String[arr.size()]);

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        switch (ambito) {
            case pos:
                // Only rows with status 'A' are listed, and rows with scope 'B' appear in both
                // scopes.
                ds.setQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                // The filter is wrapped in parentheses so its "or" terms cannot escape the
                // preceding "and" conditions.
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",serviceTypeFilter,") order by Codigo",ds);
                break;
        }
        ds.activateDataConnection();
        try {
            // Rows are walked from the first until the underlying cursor is past the last; an
            // exception stops the walk and the codes read so far are returned.
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                while (ds.getCursor().getCursor().isAfterLast()==false) {
                    arr.add(ds.getCursor().getString(0));
                    ds.getCursor().moveToNext();
                }
            }
        } catch  (Exception e) {}
        // Closing and destroying come after the try block, so the source is released even when
        // reading the rows threw.
        ds.closeDataConnection();
        ds.destroy();
        return arr.toArray(new String[arr.size()]);
    }
    /**
     * Follows the same query rules as GetTiposServicio but returns code and name together, read by
     * column name rather than position.
     */
    public static ArrayList<cTipoServicio> GetTiposServicioStruct(AmbitoEnum ambito) {
        ArrayList<cTipoServicio> arr = new ArrayList<cTipoServicio>();

        String serviceTypeFilter=getKioskServiceTypeFilter();
        if ((ambito== AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(serviceTypeFilter)))
            return arr;

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",serviceTypeFilter,") order by Codigo",ds);
                break;
        }
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                while (ds.getCursor().getCursor().isAfterLast()==false) {
                    arr.add(new cTipoServicio(
                            ds.getCursor().getString("Codigo"),
                            ds.getCursor().getString("Nombre")));
                    ds.getCursor().moveToNext();
                }
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return arr;
    }
    /**
     * Names are read from column 1 of the same code-ordered query, so index i here names the code
     * at index i of GetTiposServicio for the same scope.
     */
    public static String[] GetTiposServicioNombres(AmbitoEnum ambito) {
        ArrayList<String> arr = new ArrayList<String>();

        String serviceTypeFilter=getKioskServiceTypeFilter();
        if ((ambito== AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(serviceTypeFilter)))
            return arr.toArray(new String[arr.size()]);

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",serviceTypeFilter,") order by Codigo",ds);
                break;
        }
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                while (ds.getCursor().getCursor().isAfterLast()==false) {
                    arr.add(ds.getCursor().getString(1));
                    ds.getCursor().moveToNext();
                }
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return arr.toArray(new String[arr.size()]);
    }

    /**
     * Counts active types for the scope with the same filters as the list methods; returns 0 for
     * an unconfigured kiosk or when the count cannot be read.
     */
    public static int GetTiposServicioCount(AmbitoEnum ambito) {
        int retValue=0;

        // Stays null for pos, whose query does not use it.
        String serviceTypeFilter=null;
        if (ambito== AmbitoEnum.kiosk) {
            serviceTypeFilter=getKioskServiceTypeFilter();
            if (!pBasics.isNotNullAndEmpty(serviceTypeFilter))
                return retValue;
        }


        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
        switch (ambito) {
            case pos:
                ds.setQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",serviceTypeFilter,")",ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                retValue = ds.getCursor().getInt(0);
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
    /**
     * Scope of a service type: pos matches Ambito 'P', kiosk matches 'K', and rows with 'B' belong
     * to both.
     */
    public enum AmbitoEnum {
        pos,
        kiosk;

        public static AmbitoEnum[] getAll() {
            return new AmbitoEnum[] {pos, kiosk};
        }
    }
    /**
     * Uses the translation table (class "TSER") only when a specific language other than the
     * default is requested; -1 or the default language reads Nombre straight from
     * tm_TiposServicio. A null or empty code gives null.
     */
    public static String GetTipoServicioNombre(String tipoServicio, int languageIso) {
        if (!pBasics.isNotNullAndEmpty(tipoServicio)) return null;
        if ((languageIso!=-1) && (languageIso!=cTranslations.GetDefaultLanguageIso()))
            return cTranslations.GetTranslationForClassIso("TSER",tipoServicio,languageIso);
        else
            return GetTipoServicioNombreInternal(tipoServicio);
    }
    /**
     * Looks up the name by code regardless of state or scope; returns null when the code is empty
     * or no row matches.
     */
    public static String GetTipoServicioNombreInternal(String tipoServicio) {
        String retValue=null;

        if (!pBasics.isNotNullAndEmpty(tipoServicio)) return null;

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
        ds.setQuery("SELECT Nombre FROM tm_TiposServicio where Codigo = '" + escapeSqlLiteral(tipoServicio) + "'");
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                retValue = ds.getCursor().getString(0);
            }
        } catch (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
    /**
     * Returns the Tarifa column for the code, or null when no row matches or reading fails; the
     * Tipo and Imagen lookups below follow the same pattern.
     */
    public static String GetTipoServicioTarifa(String tipoServicio) {
        String retValue=null;
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        ds.setQuery("SELECT Tarifa FROM tm_TiposServicio where Codigo = '" + escapeSqlLiteral(tipoServicio) + "'");

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                retValue = ds.getCursor().getString(0);
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
    public static String GetTipoServicioTipo(String tipoServicio) {
        String retValue=null;
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        ds.setQuery("SELECT Tipo FROM tm_TiposServicio where Codigo = '" + escapeSqlLiteral(tipoServicio) + "'");

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                retValue = ds.getCursor().getString(0);
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
    public static byte[] GetTipoServicioImage(String tipoServicio) {
        byte[] retValue=null;
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        ds.setQuery("SELECT Imagen FROM tm_TiposServicio where Codigo = '" + escapeSqlLiteral(tipoServicio) + "'");

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                // The image comes back as the raw bytes of the blob column.
                retValue= ds.getCursor().getBlob(0);
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
    /**
     * Returns the zero-based index of the code among active pos types, e.g. 2 for the third code
     * in order; a code not in the list also yields 0, the same as the first position.
     */
    public static int GetPositionForCodigo(String codigo) {
        int nIndice=0;

        String[] list = GetTiposServicio(AmbitoEnum.pos);
        if (list!=null) {
            for (String row : list) {
                if (pBasics.isEquals(row,codigo))
                    return nIndice;
                nIndice++;
            }
        }
        return 0;
    }
    /**
     * Gives a tariff only when the scope has at most one active type. With several it returns null
     * at once, with none the query finds no row and returns null, and with exactly one it returns
     * that type's Tarifa.
     */
    public static String GetDefaultTariff(AmbitoEnum ambito) {
        String retValue=null;

        String serviceTypeFilter=getKioskServiceTypeFilter();
        if ((ambito== AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(serviceTypeFilter)))
            return retValue;

        if (HasMultiTiposServicio(ambito)) return retValue;

        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");

        switch (ambito) {
            case pos:
                // No ordering is needed, since the count check above leaves at most one matching
                // row.
                ds.setQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",serviceTypeFilter,")",ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount()>0) {
                ds.getCursor().moveToFirst();
                retValue = ds.getCursor().getString(0);
            }
        } catch  (Exception e) {}
        ds.closeDataConnection();
        ds.destroy();
        return retValue;
    }
}
