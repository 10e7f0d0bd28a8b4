/*
 * Builds the Spanish help table that maps each HelpIndex screen identifier to a text key and a
 * documentation path, returned as an ArrayList of cHelpWrapper.HelpSection objects.
 * initializeHelper is the entry point: whatever the language tag holds, it asks
 * pBasics.IsFullSize() for the layout and delegates to either initializeHelper_es_tablet or
 * initializeHelper_es_pda. Each builder creates a fresh list on every call, reads
 * psCommon.currentPragma.isLauncher once, and appends entries in a fixed order with no filtering
 * or sorting. The shown entries of the two builders match one for one, so a change to one table
 * needs the same change in the other if both layouts are to show the same help.
 */
package com.selvorix.pos.commons.persistence.help;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields, so it keeps no state between calls; every call rebuilds
 * its table from scratch and nothing is cached here, which means a caller that wants to avoid the
 * rebuild cost must keep the returned list itself.
 */
public class cHelpUnicoPOS {
    /**
     * Returns the help table for languageTag. The switch has only a default label, so "es", "en"
     * or any other non-null string yields the same Spanish table, while a null tag makes the
     * String switch throw NullPointerException before any branch runs. Supporting another language
     * means adding a case label above default that returns a different builder's list.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper(String languageTag) {
        switch (languageTag) {
            default:
                // pBasics.IsFullSize() picks the variant: true selects the tablet builder, false
                // the PDA builder. The check runs on every call, so two calls made under different
                // layout results return different builders' lists even with the same tag.
                if (pBasics.IsFullSize()) {
                    return initializeHelper_es_tablet();
                } else {
                    // Both branches return directly, so no code after the switch is ever reached
                    // and the method has no fallback value of its own.
                    return initializeHelper_es_pda();
                }
        }
    }

    /**
     * Builds the PDA variant of the Spanish table. The list starts empty, is filled by a straight
     * run of add calls and is returned unchanged, so list order equals the order of the lines
     * below. There are 105 entries: one for Wizard, one for MainMenu from the launcher branch, and
     * 103 more from Splash down to Idiomas, giving indices 0 to 104. A HelpIndex value with no add
     * call here is simply absent from the result.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_es_pda() {
        // A new list per call means a caller may add, remove or reorder entries without affecting
        // later calls or the tablet table.
        ArrayList<cHelpWrapper.HelpSection> helpSection = new ArrayList<cHelpWrapper.HelpSection>();

        // The first entry, at index 0, ties the Wizard screen to the documentation root "es/" with
        // the general help key. Every four-argument entry in this method passes false as its last
        // argument, and all but two of those entries have paths beginning with "es/".
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard, "HELPGENERAL", "es/", false));
        // The launcher flag comes from psCommon.currentPragma; either branch appends a MainMenu
        // entry with an empty key and the main-screen path, so MainMenu sits at index 1 whatever
        // the flag holds and every later entry keeps its index.
        if (!psCommon.currentPragma.isLauncher)
            helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "es/pantalla-principal", false));
        else
            helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "es/pantalla-principal", false));
        // Splash shares the "es/" root path with Wizard but passes an empty key instead of the
        // general one; from this line on, an entry's index is its position after Wizard and
        // MainMenu, so Splash is index 2 and Login index 3.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash, "", "es/", false));
        // The entries that follow are mostly grouped by documentation subtree: configuration pages
        // under pantalla-principal/configuracion-de-datos, cash pages under caja, reports under
        // estadisticas, documents under documentos and sales under ventas. The grouping exists
        // only in the order of the add calls; the list keeps no section boundaries.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login, "", "es/pantalla-principal/login-de-usuario", false));
        // Languages and the later Idiomas entry point at different configuration pages, idiomas
        // and idioma-de-los-textos, so they are two separate screens in this table with separate
        // keys.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "", "es/pantalla-principal/configuracion-de-datos/idiomas", false));
        // HELPARTICULOS is reused later by ReportArticulos; a key may back several screens, while
        // each HelpIndex value appears exactly once in this table.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "es/pantalla-principal/configuracion-de-datos/articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing, "HELPREGISTRODROID", "es/pantalla-principal/configuracion-de-datos/licenciar", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo, "HELPDEMO", "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions, "HELPREGIONES", "es/pantalla-principal/configuracion-de-datos/regiones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models, "HELPMODELOS", "es/pantalla-principal/configuracion-de-datos/modelos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices, "HELPDEVICESFAST", "es/pantalla-principal/configuracion-de-datos/dispositivos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData, "HELPINFOEMPRESA", "es/pantalla-principal/configuracion-de-datos/datos-empresa", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies, "HELPDIVISAS", "es/pantalla-principal/configuracion-de-datos/divisas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes, "HELPIMPUESTOS", "es/pantalla-principal/configuracion-de-datos/impuestos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "es/pantalla-principal/configuracion-de-datos/medios-de-pago", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users, "HELPUSUARIOS", "es/pantalla-principal/configuracion-de-datos/usuarios", false));
        // UsersFast points into the first-start setup wizard subtree rather than the configuration
        // screens, so the users topic has one entry for the wizard step and another, Users just
        // above, for the regular screen.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast, "HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "es/pantalla-principal/configuracion-de-datos/cambiar-contrasena-admin", false));
        // The YN entries use the two-argument constructor, passing an index and a key but no path
        // argument, unlike the paired full entry on the next line. Each of these YN entries is
        // added directly before its full counterpart: Matrix, Groups, Modifiers, Packs,
        // Preparation and Areas.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix, "HELPDIFERENCIACIONES", "es/pantalla-principal/configuracion-de-datos/diferenciaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups, "HELPCLASIFICACIONES", "es/pantalla-principal/configuracion-de-datos/clasificaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers, "HELPMODIFICADORES", "es/pantalla-principal/configuracion-de-datos/modificadores", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN, "HELPPACKSSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs, "HELPPACKS", "es/pantalla-principal/configuracion-de-datos/packs", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "es/pantalla-principal/configuracion-de-datos/grupos-de-produccion", false));
        // Prices, PricesFast and PricesAdv are three entries on the price topic: the regular
        // configuration page, the wizard step under primer-inicio-de-la-aplicacion and a separate
        // advanced page with its own key.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices, "HELPTARIFAS", "es/pantalla-principal/configuracion-de-datos/tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast, "HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv, "HELPTARIFASWIDE", "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas", false));
        // AreasYN uses HELPZONASSINO while Areas uses HELPPUESTOS, so the key of a yes/no entry
        // and the key of its full entry need not share a stem.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN, "HELPZONASSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas, "HELPPUESTOS", "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts, "HELPDESCUENTOS", "es/pantalla-principal/configuracion-de-datos/descuentos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers, "HELPCLIENTES", "es/pantalla-principal/configuracion-de-datos/clientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers, "HELPPROVEEDORES", "es/pantalla-principal/configuracion-de-datos/proveedores", false));
        // Parameters, Tips, DataImport and DataExport each have their own key and their own
        // configuration subpage; none of these four shares a key with another entry.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters, "HELPPARAMETROS", "es/pantalla-principal/configuracion-de-datos/parametros-adicionales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips, "HELPPROPINAS", "es/pantalla-principal/configuracion-de-datos/propinas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport, "HELPIMPORTAR", "es/pantalla-principal/configuracion-de-datos/importacion-de-datos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport, "HELPEXPORTAR", "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos", false));
        // The two deletion screens use distinct keys and distinct pages: DeleteSales for the
        // sales-data page and DeleteAll for the whole-database page.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll, "HELPELIMINARTODO", "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos", false));
        // Backup passes an empty key and supplies only its path.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup, "", "es/pantalla-principal/configuracion-de-datos/copia-de-seguridad", false));
        // DailyCash and DailyCashClose share HELPDAILYCASHREPORTS but point at different pages,
        // the caja section root and its close-report subpage; DailyCashMovement then uses its own
        // key for the movements subpage.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "es/pantalla-principal/caja", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "es/pantalla-principal/caja/cerrar-informe-de-caja", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "es/pantalla-principal/caja/movimientos-de-caja", false));
        // Each report entry names one page under estadisticas. Several reuse keys held by other
        // entries, for example ReportArticulos with MantenimientoArticulos, while their paths
        // differ.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos, "HELPARTICULOS", "es/pantalla-principal/estadisticas/lista-de-articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes, "HELPLISTACLIENTES", "es/pantalla-principal/estadisticas/lista-de-clientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "es/pantalla-principal/estadisticas/comparativa-de-tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "es/pantalla-principal/estadisticas/deudas-de-clientes", false));
        // The annual and monthly comparisons both pass HELPCOMPARATIVAMENSUALVENTAS; only their
        // paths, comparativa-anual-ventas and comparativa-mensual-ventas, tell them apart.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-anual-ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-mensual-ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "es/pantalla-principal/estadisticas/lista-de-familias", false));
        // ReportImpuestosDesglosados and ReportVentasImpuestos, a few lines further down, use
        // different keys and pages, ventas-diarias-por-impuesto and ventas-por-impuesto.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "es/pantalla-principal/estadisticas/lineas-anuladas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "es/pantalla-principal/estadisticas/lista-de-proveedores", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "es/pantalla-principal/estadisticas/rollo-fiscal", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "es/pantalla-principal/estadisticas/lista-de-tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "es/pantalla-principal/estadisticas/ticket-medio", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets, "HELPLISTATICKETS", "es/pantalla-principal/estadisticas/lista-de-tickets", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "es/pantalla-principal/estadisticas/tickets-por-cliente", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "es/pantalla-principal/estadisticas/tickets-cancelados", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales, "HELPLISTAVALES", "es/pantalla-principal/estadisticas/lista-de-vales-pendientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "es/pantalla-principal/estadisticas/ventas-por-articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "es/pantalla-principal/estadisticas/beneficios-por-periodo", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "es/pantalla-principal/estadisticas/ventas-por-clasificaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "es/pantalla-principal/estadisticas/ventas-por-cliente", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "es/pantalla-principal/estadisticas/ventas-por-familia", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "es/pantalla-principal/estadisticas/ventas-fiscales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "es/pantalla-principal/estadisticas/ventas-por-impuesto", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "es/pantalla-principal/estadisticas/listado-de-invitaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "es/pantalla-principal/estadisticas/ventas-mensuales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "es/pantalla-principal/estadisticas/listado-de-propinas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "es/pantalla-principal/estadisticas/ventas-por-tramo-horario", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "es/pantalla-principal/estadisticas/ventas-por-usuario", false));
        // ReportX, ReportZ and ReportZClosed all pass HELPINFORMEZ; ReportX still gets its own
        // informe-x page.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-x", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z", false));
        // ReportZClosed repeats ReportZ's key and path exactly, so both identifiers lead to the
        // same help page while remaining two entries, one per HelpIndex value.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z", false));
        // Reports points at the estadisticas section root, the parent of every report page listed
        // above it.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports, "HELPREPORTS", "es/pantalla-principal/estadisticas", false));
        // Configuration and TipoInstalacion point into the first-start setup wizard; Configuration
        // uses the wizard root with an empty key, and TipoInstalacion a subpage with its own key.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration, "", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion", false));
        // Documents targets the documentos root with an empty key; the four document entries that
        // follow all share HELPLISTADOCUMENTOS and differ only in their subpage.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents, "", "es/pantalla-principal/documentos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/propuestas-de-pedido", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/pedidos-de-compra", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/albaranes-de-compra", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/inventario", false));
        // The stock listings each use their own key; the detailed movements entry takes the plain
        // movements key with a _Detalle suffix and has a separate page.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "es/pantalla-principal/documentos/listado-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "es/pantalla-principal/documentos/listado-de-movimientos-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "es/pantalla-principal/documentos/listado-stock-bajo-minimos", false));
        // Sales and Tender cover the ventas subtree; Tender's page is the payment screen below the
        // sales root.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales, "HELPVENTA", "es/pantalla-principal/ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender, "HELPCOBRO", "es/pantalla-principal/ventas/pantalla-de-pagos", false));
        // Plano, SearchScreen, Terminales and ReportEntradasSalidasEmpleados pass empty keys.
        // Terminales and the employee report come after the sales entries although their paths
        // belong to the configuration and report subtrees, so list position does not follow path
        // grouping here.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano, "", "es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen, "", "es/pantalla-principal/ventas/pantalla-de-busqueda", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales, "", "es/pantalla-principal/configuracion-de-datos/terminales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados, "", "es/pantalla-principal/estadisticas/entradas-salidas-empleados", false));
        // LicensesCli's path begins with a slash and lies under /main/setup instead of the "es/"
        // tree used by the other four-argument entries; Datacap, two lines below, has the same
        // form.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/main/setup/clilicenses", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees, "HELPFEESDTI", "es/pantalla-principal/configuracion-de-datos/recargos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap, "HELPDATACAP", "/main/setup/datacap", false));
        // OrdenesYN is built with a three-argument call whose third argument is an empty string,
        // unlike the other YN entries, which pass only an index and a key; it still directly
        // precedes its full entry Ordenes.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes, "HELPORDENESCOCINA", "es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket, "HELPTIPOSTICKET", "es/pantalla-principal/configuracion-de-datos/tipos-de-ticket", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio, "", "es/pantalla-principal/configuracion-de-datos/tipos-de-servicio", false));
        // Idiomas is the last entry, at index 104; appending new screens after it leaves the index
        // of every earlier entry unchanged, while inserting above it shifts all later ones.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas, "HELPIDIOMAS", "es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos", false));

        // The list is returned as built; its size is 105 because the MainMenu branch adds exactly
        // one entry whichever way the flag goes.
        return helpSection;
    }

    /**
     * Builds the tablet variant, chosen when pBasics.IsFullSize() is true. Its entries, keys,
     * paths and order match the PDA builder line for line, so the same HelpIndex sits at the same
     * index in both tables: line offsets map one to one, for example Login at index 3 and Idiomas
     * at index 104. An entry added to only one builder changes that table's size and leaves the
     * other untouched.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_es_tablet() {
        // A separate list is allocated on each call here as well, so the tablet and PDA tables
        // never share a list object and changes to one returned list never appear in the other.
        ArrayList<cHelpWrapper.HelpSection> helpSection = new ArrayList<cHelpWrapper.HelpSection>();

        // The tablet table also starts with Wizard at the "es/" root, so index 0 holds the same
        // entry in both variants.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard, "HELPGENERAL", "es/", false));
        // The same psCommon.currentPragma.isLauncher flag is read as in the PDA builder; both
        // branches add the main-screen entry with an empty key, so MainMenu is at index 1 here
        // too.
        if (!psCommon.currentPragma.isLauncher)
            helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "es/pantalla-principal", false));
        else
            helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "es/pantalla-principal", false));
        // Splash again reuses the root path with an empty key; from here on, an entry's index
        // equals its line's offset below this one plus 2, matching the PDA table.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash, "", "es/", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login, "", "es/pantalla-principal/login-de-usuario", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "", "es/pantalla-principal/configuracion-de-datos/idiomas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "es/pantalla-principal/configuracion-de-datos/articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing, "HELPREGISTRODROID", "es/pantalla-principal/configuracion-de-datos/licenciar", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo, "HELPDEMO", "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions, "HELPREGIONES", "es/pantalla-principal/configuracion-de-datos/regiones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models, "HELPMODELOS", "es/pantalla-principal/configuracion-de-datos/modelos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices, "HELPDEVICESFAST", "es/pantalla-principal/configuracion-de-datos/dispositivos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData, "HELPINFOEMPRESA", "es/pantalla-principal/configuracion-de-datos/datos-empresa", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies, "HELPDIVISAS", "es/pantalla-principal/configuracion-de-datos/divisas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes, "HELPIMPUESTOS", "es/pantalla-principal/configuracion-de-datos/impuestos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "es/pantalla-principal/configuracion-de-datos/medios-de-pago", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users, "HELPUSUARIOS", "es/pantalla-principal/configuracion-de-datos/usuarios", false));
        // The wizard-step users entry precedes AdminPassword and the YN pairs, the same order as
        // in the PDA builder, so any code that walks both tables in step sees identical screens.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast, "HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "es/pantalla-principal/configuracion-de-datos/cambiar-contrasena-admin", false));
        // MatrixYN opens the run of yes/no entries built without a path; each is followed by its
        // full configuration entry, keeping the pairs adjacent.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix, "HELPDIFERENCIACIONES", "es/pantalla-principal/configuracion-de-datos/diferenciaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups, "HELPCLASIFICACIONES", "es/pantalla-principal/configuracion-de-datos/clasificaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers, "HELPMODIFICADORES", "es/pantalla-principal/configuracion-de-datos/modificadores", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN, "HELPPACKSSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs, "HELPPACKS", "es/pantalla-principal/configuracion-de-datos/packs", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "es/pantalla-principal/configuracion-de-datos/grupos-de-produccion", false));
        // The three price entries keep the same keys and pages as in the PDA table, including the
        // wizard-step entry under primer-inicio-de-la-aplicacion.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices, "HELPTARIFAS", "es/pantalla-principal/configuracion-de-datos/tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast, "HELPUSUARIOSFAST", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv, "HELPTARIFASWIDE", "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN, "HELPZONASSINO"));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas, "HELPPUESTOS", "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts, "HELPDESCUENTOS", "es/pantalla-principal/configuracion-de-datos/descuentos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers, "HELPCLIENTES", "es/pantalla-principal/configuracion-de-datos/clientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers, "HELPPROVEEDORES", "es/pantalla-principal/configuracion-de-datos/proveedores", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters, "HELPPARAMETROS", "es/pantalla-principal/configuracion-de-datos/parametros-adicionales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips, "HELPPROPINAS", "es/pantalla-principal/configuracion-de-datos/propinas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport, "HELPIMPORTAR", "es/pantalla-principal/configuracion-de-datos/importacion-de-datos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport, "HELPEXPORTAR", "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll, "HELPELIMINARTODO", "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup, "", "es/pantalla-principal/configuracion-de-datos/copia-de-seguridad", false));
        // The cash entries keep the shared HELPDAILYCASHREPORTS key for the section root and the
        // close-report page, with a separate key for movements.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "es/pantalla-principal/caja", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "es/pantalla-principal/caja/cerrar-informe-de-caja", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "es/pantalla-principal/caja/movimientos-de-caja", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos, "HELPARTICULOS", "es/pantalla-principal/estadisticas/lista-de-articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes, "HELPLISTACLIENTES", "es/pantalla-principal/estadisticas/lista-de-clientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "es/pantalla-principal/estadisticas/comparativa-de-tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "es/pantalla-principal/estadisticas/deudas-de-clientes", false));
        // The annual comparison again passes the monthly comparison key,
        // HELPCOMPARATIVAMENSUALVENTAS; only its path differs from the next entry.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-anual-ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "es/pantalla-principal/estadisticas/comparativa-mensual-ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "es/pantalla-principal/estadisticas/lista-de-familias", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "es/pantalla-principal/estadisticas/lineas-anuladas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "es/pantalla-principal/estadisticas/lista-de-proveedores", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "es/pantalla-principal/estadisticas/rollo-fiscal", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "es/pantalla-principal/estadisticas/lista-de-tarifas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "es/pantalla-principal/estadisticas/ticket-medio", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets, "HELPLISTATICKETS", "es/pantalla-principal/estadisticas/lista-de-tickets", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "es/pantalla-principal/estadisticas/tickets-por-cliente", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "es/pantalla-principal/estadisticas/tickets-cancelados", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales, "HELPLISTAVALES", "es/pantalla-principal/estadisticas/lista-de-vales-pendientes", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "es/pantalla-principal/estadisticas/ventas-por-articulos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "es/pantalla-principal/estadisticas/beneficios-por-periodo", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "es/pantalla-principal/estadisticas/ventas-por-clasificaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "es/pantalla-principal/estadisticas/ventas-por-cliente", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "es/pantalla-principal/estadisticas/ventas-por-familia", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "es/pantalla-principal/estadisticas/ventas-fiscales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "es/pantalla-principal/estadisticas/ventas-por-impuesto", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "es/pantalla-principal/estadisticas/listado-de-invitaciones", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "es/pantalla-principal/estadisticas/ventas-mensuales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "es/pantalla-principal/estadisticas/listado-de-propinas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "es/pantalla-principal/estadisticas/ventas-por-tramo-horario", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "es/pantalla-principal/estadisticas/ventas-por-usuario", false));
        // The X report shares HELPINFORMEZ with both Z entries below while keeping its own page.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-x", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z", false));
        // ReportZClosed again points at exactly ReportZ's key and page, so the two identifiers
        // show the same help in this table as well.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed, "HELPINFORMEZ", "es/pantalla-principal/estadisticas/informe-z", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports, "HELPREPORTS", "es/pantalla-principal/estadisticas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration, "", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion", false));
        // The documents root takes an empty key, and the four entries below it share one key
        // across purchase proposals, purchase orders, delivery notes and inventory.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents, "", "es/pantalla-principal/documentos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/propuestas-de-pedido", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/pedidos-de-compra", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/albaranes-de-compra", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "es/pantalla-principal/documentos/inventario", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "es/pantalla-principal/documentos/listado-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "es/pantalla-principal/documentos/listado-de-movimientos-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "es/pantalla-principal/documentos/listado-stock-bajo-minimos", false));
        // Sales and Tender keep the ventas subtree and the payment screen, with the keys HELPVENTA
        // and HELPCOBRO, as in the PDA table.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales, "HELPVENTA", "es/pantalla-principal/ventas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender, "HELPCOBRO", "es/pantalla-principal/ventas/pantalla-de-pagos", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano, "", "es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen, "", "es/pantalla-principal/ventas/pantalla-de-busqueda", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales, "", "es/pantalla-principal/configuracion-de-datos/terminales", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados, "", "es/pantalla-principal/estadisticas/entradas-salidas-empleados", false));
        // LicensesCli again uses the slash-prefixed /main/setup path rather than an "es/" path, so
        // both tables hand callers the same path form for this screen.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/main/setup/clilicenses", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees, "HELPFEESDTI", "es/pantalla-principal/configuracion-de-datos/recargos", false));
        // Datacap shares that /main/setup form, so exactly two four-argument entries in this table
        // leave the "es/" tree.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap, "HELPDATACAP", "/main/setup/datacap", false));
        // OrdenesYN keeps its three-argument form with an empty third argument here as well,
        // directly before the full Ordenes entry.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes, "HELPORDENESCOCINA", "es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket, "HELPTIPOSTICKET", "es/pantalla-principal/configuracion-de-datos/tipos-de-ticket", false));
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio, "", "es/pantalla-principal/configuracion-de-datos/tipos-de-servicio", false));
        // Idiomas closes the tablet table at index 104, the same position as in the PDA table; new
        // screens appended after it must also be appended in the PDA builder to keep the indices
        // aligned.
        helpSection.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas, "HELPIDIOMAS", "es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos", false));

        // Returns the 105-entry tablet list; as in the PDA builder, no sorting or deduplication
        // runs before the list reaches the caller.
        return helpSection;
    }
}
