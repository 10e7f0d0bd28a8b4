/*
 * Reads service types from tm_TiposServicio and exposes them as codes, names, structs, counts and
 * per-code fields. The list-style methods take an AmbitoEnum and consider only active rows (Estado
 * 'A'): pos sees rows whose Ambito is 'P' or 'B', while kiosk sees 'K' or 'B' rows that also match
 * the code filter built by buildKioskTiposServicioFilter from the kiosk parameters. When that
 * filter is empty, the kiosk variants return an empty result, zero or null without querying. Each
 * query method opens its own data source on the main connection, reads the cursor inside a try
 * whose exceptions are swallowed, then closes and destroys it, so a read error yields whatever had
 * been collected or the default value.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryBuilderHelper;

import java.util.ArrayList;

public class cPersistTiposServicio {

    /***************************************************************************************************************

     FUNCIONES PUBLICAS

     ***************************************************************************************************************/

    public static class cTipoServicio {
        /**
         * Code and name of one tm_TiposServicio row, as built by GetTiposServicioStruct.
         */
        public String codigo;
        public String nombre;

        public cTipoServicio(String codigo, String nombre) {
            this.codigo = codigo;
            this.nombre = nombre;
        }
    }

    /**
     * pos matches Ambito P and kiosk matches K; rows with Ambito B appear in both.
     */
    public enum AmbitoEnum
    {
        pos,
        kiosk;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String sqlEscape(String value) {
        if (value == null) return null;
        return value.replace("'", "''");
    }

    public static String[] GetTiposServicio(AmbitoEnum ambito) {
        ArrayList<String> result = new ArrayList<>();
        fpGenericDataSource ds = null;
        // Only the kiosk branch needs the filter. For kiosk, an empty filter (no kiosk params or
        // no listed types) returns an empty array without querying.
        String AND = buildKioskTiposServicioFilter();

        if ((ambito==AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(AND))) return result.toArray(new String[result.size()]);

        ds = DataSourceFactory.createDataSource(null, "main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                // The OR list is wrapped in parentheses so it stays grouped under the preceding
                // AND conditions.
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",
                        AND,
                        ") order by Codigo",
                            ds);
                break;
        }

        // Activation is outside the try, so a failure there propagates. Only errors while walking
        // the cursor are swallowed, which returns the codes collected so far.
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                while (!ds.getCursor().getCursor().isAfterLast()) {
                    // Column 0 is Codigo; results follow the order by Codigo.
                    result.add(ds.getCursor().getString(0));
                    ds.getCursor().moveToNext();
                }
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result.toArray(new String[result.size()]);
    }

    /**
     * Uses the same filtering and ordering as GetTiposServicio, so index i here holds the name of
     * code i there.
     */
    public static String[] GetTiposServicioNombres(AmbitoEnum ambito) {
        ArrayList<String> result = new ArrayList<>();
        fpGenericDataSource ds = null;
        String AND = buildKioskTiposServicioFilter();

        if ((ambito==AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(AND))) return result.toArray(new String[result.size()]);

        ds = DataSourceFactory.createDataSource(null, "main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",
                        AND,
                        ") order by Codigo",
                        ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                while (!ds.getCursor().getCursor().isAfterLast()) {
                    // Column 1 is Nombre; only the name is collected.
                    result.add(ds.getCursor().getString(1));
                    ds.getCursor().moveToNext();
                }
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result.toArray(new String[result.size()]);
    }

    /**
     * Same query as GetTiposServicioNombres, but keeps code and name together and reads the
     * columns by name.
     */
    public static ArrayList<cTipoServicio> GetTiposServicioStruct(AmbitoEnum ambito) {
        ArrayList<cTipoServicio> result = new ArrayList<cTipoServicio>();
        fpGenericDataSource ds = null;
        String AND = buildKioskTiposServicioFilter();

        if ((ambito==AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(AND))) return result;

        ds = DataSourceFactory.createDataSource(null, "main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",
                        AND,
                        ") order by Codigo",
                        ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                while (!ds.getCursor().getCursor().isAfterLast()) {
                    result.add(new cTipoServicio(ds.getCursor().getString("Codigo"),ds.getCursor().getString("Nombre")));
                    ds.getCursor().moveToNext();
                }
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    public static int GetTiposServicioCount(AmbitoEnum ambito) {
        int result = 0;
        fpGenericDataSource ds = null;
        String AND = null;

        // The kiosk filter is built only in the kiosk case; an empty one returns 0 without
        // querying.
        if (ambito==AmbitoEnum.kiosk) {
            AND = buildKioskTiposServicioFilter();
            if (!pBasics.isNotNullAndEmpty(AND)) return 0;
        }

        ds = DataSourceFactory.createDataSource(null, "main");
        switch (ambito) {
            case pos:
                ds.setQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",
                        AND,
                        ")",
                        ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                // COUNT(*) yields a single row; a read error leaves 0.
                result = ds.getCursor().getInt(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * Returns the index of codigo in the pos list of GetTiposServicio, which matches the order of
     * GetTiposServicioNombres(pos). An unknown code returns 0, the same as the first entry.
     */
    public static int GetPositionForCodigo(String codigo) {
        String[] codes = GetTiposServicio(AmbitoEnum.pos);
        if (codes != null) {
            int pos=0;
            for (String code:codes) {
                if (pBasics.isEquals(code, codigo))
                    return pos;
                ++pos;
            }
        }
        return 0;
    }

    public static boolean HasMultiTiposServicio(AmbitoEnum ambito) {
        // True only when more than one type is available in the scope; zero or one gives false.
        return GetTiposServicioCount(ambito) > 1;
    }

    public static String GetTipoServicioNombre(String codigo, int languageIso) {
        // A null or empty code gives null. For -1 or the default language the stored name is read;
        // any other language uses the TSER translation class.
        if ((pBasics.isNotNullAndEmpty(codigo)==false)) return null;
        if ((languageIso==-1) || (languageIso==cTranslations.GetDefaultLanguageIso())) {
            return GetTipoServicioNombreInternal(codigo);
        } else {
            return cTranslations.GetTranslationForClassIso("TSER", codigo,languageIso);
        }

    }

    /**
     * Looks up by Codigo alone, without the Estado or Ambito filters, and returns null when no row
     * exists or the read fails.
     */
    public static String GetTipoServicioNombreInternal(String codigo) {
        String result = null;
        fpGenericDataSource ds = null;

        if ((pBasics.isNotNullAndEmpty(codigo)==false)) return null;

        ds = DataSourceFactory.createDataSource(null, "main");
        ds.setQuery("SELECT Nombre FROM tm_TiposServicio where Codigo = '" + sqlEscape(codigo) + "'");
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                result = ds.getCursor().getString(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * Looks up Tarifa by Codigo regardless of Estado or Ambito; returns null when no row matches.
     */
    public static String GetTipoServicioTarifa(String codigo) {
        String result = null;
        fpGenericDataSource ds = null;

        ds = DataSourceFactory.createDataSource(null, "main");
        ds.setQuery("SELECT Tarifa FROM tm_TiposServicio where Codigo = '" + sqlEscape(codigo) + "'");
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                result = ds.getCursor().getString(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * A default tariff exists only when the scope has at most one type. An empty kiosk filter or
     * more than one type gives null, and with no types the query finds no row, so result stays
     * null.
     */
    public static String GetDefaultTariff(AmbitoEnum ambito) {
        String result = null;
        fpGenericDataSource ds = null;
        String AND = buildKioskTiposServicioFilter();

        if ((ambito == AmbitoEnum.kiosk) && (!pBasics.isNotNullAndEmpty(AND))) return null;

        // For kiosk this builds the filter a second time, through GetTiposServicioCount.
        if (HasMultiTiposServicio(ambito)) return null;

        ds = DataSourceFactory.createDataSource(null, "main");

        switch (ambito) {
            case pos:
                ds.setQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                break;
            case kiosk:
                QueryBuilderHelper.setConcatenatedQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (",
                        AND,
                        ")",
                        ds);
                break;
        }

        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                // With at most one matching row, the first row's Tarifa is the tariff of the
                // single type.
                result = ds.getCursor().getString(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * Tipo of the given code, or null when no row matches.
     */
    public static String GetTipoServicioTipo(String codigo) {
        String result = null;
        fpGenericDataSource ds = null;

        ds = DataSourceFactory.createDataSource(null, "main");
        ds.setQuery("SELECT Tipo FROM tm_TiposServicio where Codigo = '" + sqlEscape(codigo) + "'");
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                result = ds.getCursor().getString(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * Returns the raw Imagen bytes, or null when no row matches.
     */
    public static byte[] GetTipoServicioImage(String codigo) {
        byte[] result = null;
        fpGenericDataSource ds = null;

        ds = DataSourceFactory.createDataSource(null, "main");
        ds.setQuery("SELECT Imagen FROM tm_TiposServicio where Codigo = '" + sqlEscape(codigo) + "'");
        ds.activateDataConnection();
        try {
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                result = ds.getCursor().getBlob(0);
            }
        } catch (Exception e) {
        }
        ds.closeDataConnection();
        ds.destroy();
        return result;
    }

    /**
     * Example: tiposservicio A and B'C give Codigo = 'A' or Codigo = 'B''C'. Null params, a null
     * list or an empty list give an empty string, which callers treat as no kiosk types.
     */
    public static String buildKioskTiposServicioFilter() {
        String result = "";
        cPersistKiosk.cKioskExtraParams params = cPersistKiosk.getDefinedParams();
        if (params!=null) {
            if (params.tiposservicio!=null) {
                for (String s:params.tiposservicio) {
                    // The separator goes before every code except the first, since result is still
                    // empty at that point.
                    if (pBasics.isNotNullAndEmpty(result)) result += " or ";
                    result += "Codigo = '" + sqlEscape(s) + "'";
                }
            }
        }
        return result;
    }

}
