/*
 * Builds an in-memory table that links each HelpIndex screen identifier to a text key string and a
 * Spanish help page path. initializeHelper is the entry point. It ignores the language value it is
 * given and delegates to either the tablet builder or the handheld builder, depending on whether
 * pBasics reports a full-size screen. Each builder allocates a new ArrayList on every call and
 * fills it in a fixed order with HelpSection objects from cHelpWrapper, so callers get an
 * independent list and this class keeps no state between calls. Both builders read
 * psCommon.currentPragma, so that global must be set before either of them runs.
 */
package com.selvorix.pos.commons.persistence.help;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper.HelpIndex;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper.HelpSection;

import java.util.ArrayList;

/**
 * Holds only static builders and declares no fields, so an instance offers nothing beyond what the
 * static methods already give.
 */
public class cHelpSabadell {

	/**
	 * Empty public constructor; nothing needs setting up because every table is produced by the
	 * static methods below.
	 */
	public cHelpSabadell()
    {
    }

	/**
	 * Returns the help table for the current device, built fresh on each call. The language
	 * argument only enters the switch, and no case matches a specific value, so "es", "en" or any
	 * other string all yield the same Spanish entries. Java evaluates a switch on a String by
	 * calling methods on it, so a null language throws NullPointerException before any branch is
	 * reached.
	 */
	public static ArrayList<HelpSection> initializeHelper(String language) {
        // Only a default branch exists, so every value falls through to the Spanish tables.
        // Supporting another language means adding a case label here together with a matching
        // builder method.
        switch (language) {
            default:
                // Screen size decides which table is returned: a full-size device gets the tablet
                // list and anything else gets the handheld one. The two lists add the same
                // HelpIndex constants in the same order with the same keys, so each index present
                // in one is present in the other. Only a few page paths differ between them.
                if (pBasics.IsFullSize())
                    return initializeHelper_es_tablet();
                else
                    return initializeHelper_es_pda();
        }
    }

    /**
     * Builds the handheld list. Each entry pairs a HelpIndex with a text key and a page path, and
     * every four-argument entry passes false as its last argument. The list is not sorted, so its
     * order is exactly the order of the add calls below. No HelpIndex constant is added twice.
     */
    public static ArrayList<HelpSection> initializeHelper_es_pda() {

        // A new list is created on each call, so a caller that edits the returned list does not
        // affect later calls or the tablet table.
        ArrayList<HelpSection> retValue = new ArrayList<HelpSection>();

        // Wizard and Splash both use the bare "es/" path, so they point at the same page string.
        // Wizard carries the HELPGENERAL key, while Splash has an empty key.
        retValue.add(new HelpSection(HelpIndex.Wizard,"HELPGENERAL", "es/",false));
        // Reads psCommon.currentPragma, so that field must be non-null when this method runs, or
        // the access throws NullPointerException. Both branches add an identical MainMenu entry,
        // so the isLauncher value does not change the resulting table.
        if (!psCommon.currentPragma.isLauncher)
            retValue.add(new HelpSection(HelpIndex.MainMenu,"","es/pantalla-principal",false));
        else
            retValue.add(new HelpSection(HelpIndex.MainMenu,"","es/pantalla-principal",false));
        retValue.add(new HelpSection(HelpIndex.Splash,"","es/",false));

        // Login uses a handheld-specific path ending in identificacion. The tablet builder points
        // Login at login-de-usuario instead, so the two entries must be edited separately.
        retValue.add(new HelpSection(HelpIndex.Login,"","es/pantalla-principal/identificacion",false));
        retValue.add(new HelpSection(HelpIndex.Languages,"","es/pantalla-principal/configuracion-de-datos/idiomas",false));
        // Every entry with a path from here down to Backup uses the
        // es/pantalla-principal/configuracion-de-datos prefix. The only exceptions are UsersFast
        // and PricesFast, which point under the setup wizard prefix
        // es/primer-inicio-de-la-aplicacion/asistente-de-configuracion.
        retValue.add(new HelpSection(HelpIndex.MantenimientoArticulos,"HELPARTICULOS", "es/pantalla-principal/configuracion-de-datos/articulos",false));
        retValue.add(new HelpSection(HelpIndex.Licensing,"HELPREGISTRODROID", "es/pantalla-principal/configuracion-de-datos/licenciar",false));
        retValue.add(new HelpSection(HelpIndex.Demo,"HELPDEMO", "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo",false));
        retValue.add(new HelpSection(HelpIndex.Regions,"HELPREGIONES","es/pantalla-principal/configuracion-de-datos/regiones",false));
        retValue.add(new HelpSection(HelpIndex.Models,"HELPMODELOS","es/pantalla-principal/configuracion-de-datos/modelos",false));
        retValue.add(new HelpSection(HelpIndex.Devices,"HELPDEVICESFAST", "es/pantalla-principal/configuracion-de-datos/dispositivos",false));
        retValue.add(new HelpSection(HelpIndex.CompanyData,"HELPINFOEMPRESA", "es/pantalla-principal/configuracion-de-datos/datos-empresa",false));
        retValue.add(new HelpSection(HelpIndex.Currencies,"HELPDIVISAS", "es/pantalla-principal/configuracion-de-datos/divisas",false));
        retValue.add(new HelpSection(HelpIndex.Taxes,"HELPIMPUESTOS", "es/pantalla-principal/configuracion-de-datos/impuestos",false));
        retValue.add(new HelpSection(HelpIndex.TenderMedia,"HELPMEDIOSPAGO", "es/pantalla-principal/configuracion-de-datos/medios-de-pago",false));
        retValue.add(new HelpSection(HelpIndex.Users,"HELPUSUARIOS", "es/pantalla-principal/configuracion-de-datos/usuarios",false));
        // UsersFast carries the HELPUSUARIOSFAST key, and the PricesFast entry further down reuses
        // it. Those two indices therefore share one key string.
        retValue.add(new HelpSection(HelpIndex.UsersFast,"HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios",false));
        // The AdminPassword path here is spelled differently from the tablet builder's path for
        // the same index. As a result, the two builders do not give AdminPassword the same page
        // string.
        retValue.add(new HelpSection(HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", "es/pantalla-principal/configuracion-de-datos/cambiar-constrasena-admin",false));
        // The YN entries use the two-argument HelpSection constructor, so they supply a text key
        // and no page path. Each one sits directly before the full entry for the same feature, for
        // example MatrixYN before Matrix and PacksYN before Packs.
        retValue.add(new HelpSection(HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        retValue.add(new HelpSection(HelpIndex.Matrix,"HELPDIFERENCIACIONES", "es/pantalla-principal/configuracion-de-datos/diferenciaciones",false));
        retValue.add(new HelpSection(HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        retValue.add(new HelpSection(HelpIndex.Groups,"HELPCLASIFICACIONES", "es/pantalla-principal/configuracion-de-datos/clasificaciones",false));
        retValue.add(new HelpSection(HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        retValue.add(new HelpSection(HelpIndex.Modifiers,"HELPMODIFICADORES", "es/pantalla-principal/configuracion-de-datos/modificadores",false));
        retValue.add(new HelpSection(HelpIndex.PacksYN,"HELPPACKSSINO"));
        retValue.add(new HelpSection(HelpIndex.Packs,"HELPPACKS", "es/pantalla-principal/configuracion-de-datos/packs",false));
        retValue.add(new HelpSection(HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        // Preparation points at the singular grupo-de-produccion here, while the tablet builder
        // uses the plural grupos-de-produccion. The page string for this index therefore differs
        // by device.
        retValue.add(new HelpSection(HelpIndex.Preparation,"HELPGRUPOSPRODUCCION", "es/pantalla-principal/configuracion-de-datos/grupo-de-produccion",false));
        retValue.add(new HelpSection(HelpIndex.Prices,"HELPTARIFAS", "es/pantalla-principal/configuracion-de-datos/tarifas",false));
        // Tarifas rápido no existe

        retValue.add(new HelpSection(HelpIndex.PricesFast,"HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas",false));
        // PricesAdv has its own HELPTARIFASWIDE key and its own path, so it shares neither value
        // with the Prices entry above it.
        retValue.add(new HelpSection(HelpIndex.PricesAdv,"HELPTARIFASWIDE", "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas",false));
        retValue.add(new HelpSection(HelpIndex.AreasYN,"HELPZONASSINO"));
        retValue.add(new HelpSection(HelpIndex.Areas,"HELPPUESTOS", "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas",false));

        retValue.add(new HelpSection(HelpIndex.Discounts,"HELPDESCUENTOS", "es/pantalla-principal/configuracion-de-datos/descuentos",false));
        retValue.add(new HelpSection(HelpIndex.Customers,"HELPCLIENTES", "es/pantalla-principal/configuracion-de-datos/clientes",false));
        retValue.add(new HelpSection(HelpIndex.Suppliers,"HELPPROVEEDORES", "es/pantalla-principal/configuracion-de-datos/proveedores",false));
        retValue.add(new HelpSection(HelpIndex.Parameters,"HELPPARAMETROS", "es/pantalla-principal/configuracion-de-datos/parametros-adicionales",false));
        retValue.add(new HelpSection(HelpIndex.Tips,"HELPPROPINAS", "es/pantalla-principal/configuracion-de-datos/propinas",false));
        retValue.add(new HelpSection(HelpIndex.DataImport,"HELPIMPORTAR", "es/pantalla-principal/configuracion-de-datos/importacion-de-datos",false));
        retValue.add(new HelpSection(HelpIndex.DataExport,"HELPEXPORTAR", "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos",false));
        retValue.add(new HelpSection(HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta",false));
        retValue.add(new HelpSection(HelpIndex.DeleteAll,"HELPELIMINARTODO", "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos",false));
        // Backup passes an empty key but a full path, as Login, Languages and MainMenu do; an
        // empty string is passed here, not null.
        retValue.add(new HelpSection(HelpIndex.Backup,"","es/pantalla-principal/configuracion-de-datos/copia-de-seguridad",false));

        // The three cash entries share the es/pantalla-principal/caja prefix. DailyCash and
        // DailyCashClose also share the HELPDAILYCASHREPORTS key, so only their paths tell them
        // apart.
        retValue.add(new HelpSection(HelpIndex.DailyCash,"HELPDAILYCASHREPORTS", "es/pantalla-principal/caja",false));
        retValue.add(new HelpSection(HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", "es/pantalla-principal/caja/cerrar-informe-de-caja",false));
        retValue.add(new HelpSection(HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", "es/pantalla-principal/caja/movimientos-de-caja",false));

        // Every Report entry from here through ReportZClosed lives under
        // es/pantalla-principal/estadisticas. ReportArticulos reuses HELPARTICULOS, the same key
        // as MantenimientoArticulos, but points at a different path.
        retValue.add(new HelpSection(HelpIndex.ReportArticulos,"HELPARTICULOS", "es/pantalla-principal/estadisticas/lista-de-articulos",false));
        retValue.add(new HelpSection(HelpIndex.ReportClientes,"HELPLISTACLIENTES", "es/pantalla-principal/estadisticas/lista-de-clientes",false));
        retValue.add(new HelpSection(HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS", "es/pantalla-principal/estadisticas/comparativa-de-tarifas",false));
        retValue.add(new HelpSection(HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES", "es/pantalla-principal/estadisticas/deudas-de-clientes",false));
        // ReportEvolucionAnual and ReportEvolucionMensual share the HELPCOMPARATIVAMENSUALVENTAS
        // key and differ only in their path, which ends in anual or mensual.
        retValue.add(new HelpSection(HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-anual-ventas",false));
        retValue.add(new HelpSection(HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-mensual-ventas",false));
        retValue.add(new HelpSection(HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", "es/pantalla-principal/estadisticas/lista-de-familias",false));
        retValue.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX", "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto",false));
        retValue.add(new HelpSection(HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", "es/pantalla-principal/estadisticas/lineas-anuladas",false));
        retValue.add(new HelpSection(HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES", "es/pantalla-principal/estadisticas/lista-de-proveedores",false));
        retValue.add(new HelpSection(HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL", "es/pantalla-principal/estadisticas/rollo-fiscal",false));
        retValue.add(new HelpSection(HelpIndex.ReportTarifas,"HELPLISTATARIFAS", "es/pantalla-principal/estadisticas/lista-de-tarifas",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", "es/pantalla-principal/estadisticas/ticket-medio",false));
        retValue.add(new HelpSection(HelpIndex.ReportTickets,"HELPLISTATICKETS", "es/pantalla-principal/estadisticas/lista-de-tickets",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", "es/pantalla-principal/estadisticas/tickets-por-cliente",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS", "es/pantalla-principal/estadisticas/tickets-cancelados",false));
        retValue.add(new HelpSection(HelpIndex.ReportVales,"HELPLISTAVALES", "es/pantalla-principal/estadisticas/lista-de-vales-pendientes",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", "es/pantalla-principal/estadisticas/ventas-por-articulos",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", "es/pantalla-principal/estadisticas/beneficios-por-periodo",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", "es/pantalla-principal/estadisticas/ventas-por-clasificaciones",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", "es/pantalla-principal/estadisticas/ventas-por-cliente",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", "es/pantalla-principal/estadisticas/ventas-por-familia",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES", "es/pantalla-principal/estadisticas/ventas-fiscales",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO", "es/pantalla-principal/estadisticas/ventas-por-impuesto",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES", "es/pantalla-principal/estadisticas/listado-de-invitaciones",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO", "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES", "es/pantalla-principal/estadisticas/ventas-mensuales",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS", "es/pantalla-principal/estadisticas/listado-de-propinas",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", "es/pantalla-principal/estadisticas/ventas-por-tramo-horario",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", "es/pantalla-principal/estadisticas/ventas-por-usuario",false));
        // ReportX, ReportZ and ReportZClosed all use HELPINFORMEZ. Of the three, only ReportX has
        // a distinct path, ending in informe-x.
        retValue.add(new HelpSection(HelpIndex.ReportX,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-x",false));
        retValue.add(new HelpSection(HelpIndex.ReportZ,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z",false));
        // ReportZClosed repeats both the key and the path of ReportZ, so these two indices carry
        // identical values in this table.
        retValue.add(new HelpSection(HelpIndex.ReportZClosed,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z",false));

        // Reports is the parent statistics entry; its path is the common prefix of all the Report
        // entries above.
        retValue.add(new HelpSection(HelpIndex.Reports,"HELPREPORTS", "es/pantalla-principal/estadisticas",false));

        // Configuration and TipoInstalacion sit under the first-run wizard path, the same prefix
        // used by UsersFast and PricesFast.
        retValue.add(new HelpSection(HelpIndex.Configuration,"","es/primer-inicio-de-la-aplicacion/asistente-de-configuracion",false));
        retValue.add(new HelpSection(HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION","es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion",false));

        retValue.add(new HelpSection(HelpIndex.Documents,"","es/pantalla-principal/documentos",false));
        // The four document types share the HELPLISTADOCUMENTOS key and differ only by path. The
        // stock listings that follow each have a key of their own.
        retValue.add(new HelpSection(HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/propuestas-de-pedido",false));
        retValue.add(new HelpSection(HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/pedidos-de-compra",false));
        retValue.add(new HelpSection(HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/albaranes-de-compra",false));
        retValue.add(new HelpSection(HelpIndex.Inventario,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/inventario",false));
        retValue.add(new HelpSection(HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL","es/pantalla-principal/documentos/listado-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK","es/pantalla-principal/documentos/listado-de-movimientos-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle","es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS","es/pantalla-principal/documentos/listado-stock-bajo-minimos",false));

        // Sales and Tender carry keys, while Plano and SearchScreen carry empty keys and only a
        // path.
        retValue.add(new HelpSection(HelpIndex.Sales,"HELPVENTA","es/pantalla-principal/ventas",false));
        retValue.add(new HelpSection(HelpIndex.Tender,"HELPCOBRO","es/pantalla-principal/ventas/pantalla-de-pagos",false));
        retValue.add(new HelpSection(HelpIndex.Plano,"","es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas",false));
        // SearchScreen points at busqueda-de-productos here, but the tablet builder points it at
        // pantalla-de-busqueda.
        retValue.add(new HelpSection(HelpIndex.SearchScreen,"","es/pantalla-principal/ventas/busqueda-de-productos",false));

        // Terminales uses an es/menu prefix here, unlike the other configuration entries in this
        // table, which use es/pantalla-principal. The tablet builder uses the
        // es/pantalla-principal form for Terminales.
        retValue.add(new HelpSection(HelpIndex.Terminales,"","es/menu/configuracion-de-datos/terminales",false));

        retValue.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados,"","es/pantalla-principal/estadisticas/entradas-salidas-empleados",false));
        // LicensesCli here and Datacap below use paths that start with a slash and have no es/
        // prefix. These two strings therefore have a different shape from every other path in the
        // list.
        retValue.add(new HelpSection(HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));

        retValue.add(new HelpSection(HelpIndex.Fees,"HELPFEESDTI","es/pantalla-principal/configuracion-de-datos/recargos",false));

        retValue.add(new HelpSection(HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));

        // OrdenesYN uses the three-argument constructor with an empty third string, where the
        // other YN entries use the two-argument form.
        retValue.add(new HelpSection(HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        retValue.add(new HelpSection(HelpIndex.Ordenes,"HELPORDENESCOCINA","es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion",false));

        retValue.add(new HelpSection(HelpIndex.TiposTicket,"HELPTIPOSTICKET","es/pantalla-principal/configuracion-de-datos/tipos-de-ticket",false));
        // TiposServicio has an empty key and only a path, like Plano and Backup.
        retValue.add(new HelpSection(HelpIndex.TiposServicio,"","es/pantalla-principal/configuracion-de-datos/tipos-de-servicio",false));


        retValue.add(new HelpSection(HelpIndex.Idiomas,"HELPIDIOMAS","es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos",false));


        // The finished list is returned directly and nothing here caches it, so each call repeats
        // all of the allocations above.
        return retValue;

    }


    /**
     * Builds the full-size table. It mirrors the handheld builder entry by entry, with the same
     * HelpIndex constants, keys and order. Only the page paths for Login, AdminPassword,
     * Preparation, SearchScreen and Terminales differ. Any new HelpIndex entry must be added to
     * both builders to be present on both device classes.
     */
    public static ArrayList<HelpSection> initializeHelper_es_tablet() {

        // Uses the diamond form; the list type is the same as in the handheld builder.
        ArrayList<HelpSection> retValue = new ArrayList<>();

        retValue.add(new HelpSection(HelpIndex.Wizard,"HELPGENERAL", "es/",false));
        // As in the handheld builder, currentPragma must be non-null here, and both branches add
        // the same MainMenu entry.
        if (!psCommon.currentPragma.isLauncher)
            retValue.add(new HelpSection(HelpIndex.MainMenu,"","es/pantalla-principal",false));
        else
            retValue.add(new HelpSection(HelpIndex.MainMenu,"","es/pantalla-principal",false));
        retValue.add(new HelpSection(HelpIndex.Splash,"","es/",false));

        // On tablets the Login path ends in login-de-usuario instead of the handheld
        // identificacion page.
        retValue.add(new HelpSection(HelpIndex.Login,"","es/pantalla-principal/login-de-usuario",false));
        retValue.add(new HelpSection(HelpIndex.Languages,"","es/pantalla-principal/configuracion-de-datos/idiomas",false));
        retValue.add(new HelpSection(HelpIndex.MantenimientoArticulos,"HELPARTICULOS", "es/pantalla-principal/configuracion-de-datos/articulos",false));
        retValue.add(new HelpSection(HelpIndex.Licensing,"HELPREGISTRODROID", "es/pantalla-principal/configuracion-de-datos/licenciar",false));
        retValue.add(new HelpSection(HelpIndex.Demo,"HELPDEMO", "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo",false));
        retValue.add(new HelpSection(HelpIndex.Regions,"HELPREGIONES","es/pantalla-principal/configuracion-de-datos/regiones",false));
        retValue.add(new HelpSection(HelpIndex.Models,"HELPMODELOS","es/pantalla-principal/configuracion-de-datos/modelos",false));
        retValue.add(new HelpSection(HelpIndex.Devices,"HELPDEVICESFAST", "es/pantalla-principal/configuracion-de-datos/dispositivos",false));
        retValue.add(new HelpSection(HelpIndex.CompanyData,"HELPINFOEMPRESA", "es/pantalla-principal/configuracion-de-datos/datos-empresa",false));
        retValue.add(new HelpSection(HelpIndex.Currencies,"HELPDIVISAS", "es/pantalla-principal/configuracion-de-datos/divisas",false));
        retValue.add(new HelpSection(HelpIndex.Taxes,"HELPIMPUESTOS", "es/pantalla-principal/configuracion-de-datos/impuestos",false));
        retValue.add(new HelpSection(HelpIndex.TenderMedia,"HELPMEDIOSPAGO", "es/pantalla-principal/configuracion-de-datos/medios-de-pago",false));
        retValue.add(new HelpSection(HelpIndex.Users,"HELPUSUARIOS", "es/pantalla-principal/configuracion-de-datos/usuarios",false));
        retValue.add(new HelpSection(HelpIndex.UsersFast,"HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios",false));
        // AdminPassword here uses the contrasena spelling, which differs from the handheld
        // builder's string for the same index.
        retValue.add(new HelpSection(HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", "es/pantalla-principal/configuracion-de-datos/cambiar-contrasena-admin",false));
        retValue.add(new HelpSection(HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        retValue.add(new HelpSection(HelpIndex.Matrix,"HELPDIFERENCIACIONES", "es/pantalla-principal/configuracion-de-datos/diferenciaciones",false));
        retValue.add(new HelpSection(HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        retValue.add(new HelpSection(HelpIndex.Groups,"HELPCLASIFICACIONES", "es/pantalla-principal/configuracion-de-datos/clasificaciones",false));
        retValue.add(new HelpSection(HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        retValue.add(new HelpSection(HelpIndex.Modifiers,"HELPMODIFICADORES", "es/pantalla-principal/configuracion-de-datos/modificadores",false));
        retValue.add(new HelpSection(HelpIndex.PacksYN,"HELPPACKSSINO"));
        retValue.add(new HelpSection(HelpIndex.Packs,"HELPPACKS", "es/pantalla-principal/configuracion-de-datos/packs",false));
        retValue.add(new HelpSection(HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        // Preparation uses the plural grupos-de-produccion in this table, whereas the handheld
        // table uses the singular form.
        retValue.add(new HelpSection(HelpIndex.Preparation,"HELPGRUPOSPRODUCCION", "es/pantalla-principal/configuracion-de-datos/grupos-de-produccion",false));
        retValue.add(new HelpSection(HelpIndex.Prices,"HELPTARIFAS", "es/pantalla-principal/configuracion-de-datos/tarifas",false));

        // Tarifas rápido no existe
        retValue.add(new HelpSection(HelpIndex.PricesFast,"HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas",false));

        // From PricesAdv onward, keys and paths match the handheld builder until SearchScreen.
        retValue.add(new HelpSection(HelpIndex.PricesAdv,"HELPTARIFASWIDE", "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas",false));
        retValue.add(new HelpSection(HelpIndex.AreasYN,"HELPZONASSINO"));
        retValue.add(new HelpSection(HelpIndex.Areas,"HELPPUESTOS", "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas",false));

        retValue.add(new HelpSection(HelpIndex.Discounts,"HELPDESCUENTOS", "es/pantalla-principal/configuracion-de-datos/descuentos",false));
        retValue.add(new HelpSection(HelpIndex.Customers,"HELPCLIENTES", "es/pantalla-principal/configuracion-de-datos/clientes",false));
        retValue.add(new HelpSection(HelpIndex.Suppliers,"HELPPROVEEDORES", "es/pantalla-principal/configuracion-de-datos/proveedores",false));
        retValue.add(new HelpSection(HelpIndex.Parameters,"HELPPARAMETROS", "es/pantalla-principal/configuracion-de-datos/parametros-adicionales",false));
        retValue.add(new HelpSection(HelpIndex.Tips,"HELPPROPINAS", "es/pantalla-principal/configuracion-de-datos/propinas",false));
        retValue.add(new HelpSection(HelpIndex.DataImport,"HELPIMPORTAR", "es/pantalla-principal/configuracion-de-datos/importacion-de-datos",false));
        retValue.add(new HelpSection(HelpIndex.DataExport,"HELPEXPORTAR", "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos",false));
        retValue.add(new HelpSection(HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta",false));
        retValue.add(new HelpSection(HelpIndex.DeleteAll,"HELPELIMINARTODO", "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos",false));
        retValue.add(new HelpSection(HelpIndex.Backup,"","es/pantalla-principal/configuracion-de-datos/copia-de-seguridad",false));

        retValue.add(new HelpSection(HelpIndex.DailyCash,"HELPDAILYCASHREPORTS", "es/pantalla-principal/caja",false));
        retValue.add(new HelpSection(HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", "es/pantalla-principal/caja/cerrar-informe-de-caja",false));
        retValue.add(new HelpSection(HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", "es/pantalla-principal/caja/movimientos-de-caja",false));

        retValue.add(new HelpSection(HelpIndex.ReportArticulos,"HELPARTICULOS", "es/pantalla-principal/estadisticas/lista-de-articulos",false));
        retValue.add(new HelpSection(HelpIndex.ReportClientes,"HELPLISTACLIENTES", "es/pantalla-principal/estadisticas/lista-de-clientes",false));
        retValue.add(new HelpSection(HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS", "es/pantalla-principal/estadisticas/comparativa-de-tarifas",false));
        retValue.add(new HelpSection(HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES", "es/pantalla-principal/estadisticas/deudas-de-clientes",false));
        retValue.add(new HelpSection(HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-anual-ventas",false));
        retValue.add(new HelpSection(HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-mensual-ventas",false));
        retValue.add(new HelpSection(HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", "es/pantalla-principal/estadisticas/lista-de-familias",false));
        retValue.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX", "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto",false));
        retValue.add(new HelpSection(HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", "es/pantalla-principal/estadisticas/lineas-anuladas",false));
        retValue.add(new HelpSection(HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES", "es/pantalla-principal/estadisticas/lista-de-proveedores",false));
        retValue.add(new HelpSection(HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL", "es/pantalla-principal/estadisticas/rollo-fiscal",false));
        retValue.add(new HelpSection(HelpIndex.ReportTarifas,"HELPLISTATARIFAS", "es/pantalla-principal/estadisticas/lista-de-tarifas",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", "es/pantalla-principal/estadisticas/ticket-medio",false));
        retValue.add(new HelpSection(HelpIndex.ReportTickets,"HELPLISTATICKETS", "es/pantalla-principal/estadisticas/lista-de-tickets",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", "es/pantalla-principal/estadisticas/tickets-por-cliente",false));
        retValue.add(new HelpSection(HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS", "es/pantalla-principal/estadisticas/tickets-cancelados",false));
        retValue.add(new HelpSection(HelpIndex.ReportVales,"HELPLISTAVALES", "es/pantalla-principal/estadisticas/lista-de-vales-pendientes",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", "es/pantalla-principal/estadisticas/ventas-por-articulos",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", "es/pantalla-principal/estadisticas/beneficios-por-periodo",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", "es/pantalla-principal/estadisticas/ventas-por-clasificaciones",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", "es/pantalla-principal/estadisticas/ventas-por-cliente",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", "es/pantalla-principal/estadisticas/ventas-por-familia",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES", "es/pantalla-principal/estadisticas/ventas-fiscales",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO", "es/pantalla-principal/estadisticas/ventas-por-impuesto",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES", "es/pantalla-principal/estadisticas/listado-de-invitaciones",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO", "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES", "es/pantalla-principal/estadisticas/ventas-mensuales",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS", "es/pantalla-principal/estadisticas/listado-de-propinas",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", "es/pantalla-principal/estadisticas/ventas-por-tramo-horario",false));
        retValue.add(new HelpSection(HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", "es/pantalla-principal/estadisticas/ventas-por-usuario",false));
        retValue.add(new HelpSection(HelpIndex.ReportX,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-x",false));
        retValue.add(new HelpSection(HelpIndex.ReportZ,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z",false));
        // As in the handheld table, ReportZClosed shares both the key and the path of ReportZ.
        retValue.add(new HelpSection(HelpIndex.ReportZClosed,"HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z",false));

        retValue.add(new HelpSection(HelpIndex.Reports,"HELPREPORTS", "es/pantalla-principal/estadisticas",false));

        retValue.add(new HelpSection(HelpIndex.Configuration,"","es/primer-inicio-de-la-aplicacion/asistente-de-configuracion",false));
        retValue.add(new HelpSection(HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION","es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion",false));

        retValue.add(new HelpSection(HelpIndex.Documents,"","es/pantalla-principal/documentos",false));
        retValue.add(new HelpSection(HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/propuestas-de-pedido",false));
        retValue.add(new HelpSection(HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/pedidos-de-compra",false));
        retValue.add(new HelpSection(HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/albaranes-de-compra",false));
        retValue.add(new HelpSection(HelpIndex.Inventario,"HELPLISTADOCUMENTOS","es/pantalla-principal/documentos/inventario",false));
        retValue.add(new HelpSection(HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL","es/pantalla-principal/documentos/listado-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK","es/pantalla-principal/documentos/listado-de-movimientos-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle","es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock",false));
        retValue.add(new HelpSection(HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS","es/pantalla-principal/documentos/listado-stock-bajo-minimos",false));

        retValue.add(new HelpSection(HelpIndex.Sales,"HELPVENTA","es/pantalla-principal/ventas",false));
        retValue.add(new HelpSection(HelpIndex.Tender,"HELPCOBRO","es/pantalla-principal/ventas/pantalla-de-pagos",false));
        retValue.add(new HelpSection(HelpIndex.Plano,"","es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas",false));
        // On tablets SearchScreen points at pantalla-de-busqueda rather than
        // busqueda-de-productos.
        retValue.add(new HelpSection(HelpIndex.SearchScreen,"","es/pantalla-principal/ventas/pantalla-de-busqueda",false));

        // Terminales here uses the es/pantalla-principal prefix shared by the other configuration
        // entries.
        retValue.add(new HelpSection(HelpIndex.Terminales,"","es/pantalla-principal/configuracion-de-datos/terminales",false));

        retValue.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados,"","es/pantalla-principal/estadisticas/entradas-salidas-empleados",false));

        // LicensesCli and Datacap keep the slash-prefixed /main/setup paths in this table too,
        // with no es/ prefix.
        retValue.add(new HelpSection(HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));

        retValue.add(new HelpSection(HelpIndex.Fees,"HELPFEESDTI","es/pantalla-principal/configuracion-de-datos/recargos",false));

        retValue.add(new HelpSection(HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));

        // OrdenesYN again uses the three-argument form with an empty third argument, as in the
        // handheld builder.
        retValue.add(new HelpSection(HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        retValue.add(new HelpSection(HelpIndex.Ordenes,"HELPORDENESCOCINA","es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion",false));

        retValue.add(new HelpSection(HelpIndex.TiposTicket,"HELPTIPOSTICKET","es/pantalla-principal/configuracion-de-datos/tipos-de-ticket",false));
        retValue.add(new HelpSection(HelpIndex.TiposServicio,"","es/pantalla-principal/configuracion-de-datos/tipos-de-servicio",false));


        retValue.add(new HelpSection(HelpIndex.Idiomas,"HELPIDIOMAS","es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos",false));

        // Returns the new list, so handheld and tablet callers never share one instance.
        return retValue;

    }

	
}
