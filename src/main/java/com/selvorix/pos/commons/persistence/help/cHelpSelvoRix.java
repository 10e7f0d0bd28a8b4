/*
 * Builds the table that maps each help index of the point-of-sale screens to a help resource key
 * and a relative documentation path, in Spanish, English or Dutch. One dispatcher picks one of six
 * list builders. It uses the requested language code and whether pBasics reports a full-size
 * screen, then returns whatever list that builder creates. Each builder allocates a fresh
 * ArrayList of cHelpWrapper.HelpSection entries, appends them in a fixed order and returns it, so
 * no state survives between calls. Every builder reads the shared psCommon.currentPragma while
 * adding the MainMenu entry, so that object must be assigned before any of them runs.
 */
package com.selvorix.pos.commons.persistence.help;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

/**
 * Holds only static builders and declares no fields, so callers never need an instance. Each
 * call's result is independent of earlier calls, because every builder returns a list it allocated
 * itself.
 */
public class cHelpSelvoRix {
    /**
     * Chooses a builder from two inputs. The language code selects the locale, and
     * pBasics.IsFullSize() selects the tablet list when true or the pda list when false. For
     * example, language "en" on a full-size device returns initializeHelper_en_tablet(), while
     * "en" on a smaller device returns initializeHelper_en_pda(). The returned ArrayList is the
     * builder's own new object, so a caller that edits it changes only that returned table.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper(String language) {
        // A switch on a String compares with equals, so matching is exact and case-sensitive:
        // "ES", "es-ES" or " es" match no case and fall to the default branch. Java's switch on a
        // String dereferences it first, so a null language throws NullPointerException here
        // instead of reaching the default branch.
        switch (language){
            case "es":
                // IsFullSize() is evaluated inside each case on every call and its answer is not
                // cached. If what it reports changes between calls, the next call picks the other
                // size variant.
                if (pBasics.IsFullSize())
                    return initializeHelper_es_tablet();
                else
                    return initializeHelper_es_pda();
            // The two English lists differ by more than the Kiosk entry. The tablet list places
            // setup pages under "en/main-screen/setup/", while the pda list uses
            // "en/main-screen/data-settings/". So the same index resolves to a different path
            // depending on screen size.
            case "en":
                if (pBasics.IsFullSize())
                    return initializeHelper_en_tablet();
                else
                    return initializeHelper_en_pda();
            // The two Dutch builders add the same entries with the same keys and paths, so for
            // "nl" the size check only chooses between two builders with equal content.
            case "nl":
                if (pBasics.IsFullSize())
                    return initializeHelper_nl_tablet();
                else
                    return initializeHelper_nl_pda();
            // Reached for every code other than the three exact matches, for example "", "fr",
            // "EN" or "nl-NL". The size rule still applies here, so "fr" on a full-size device
            // yields the Spanish tablet list, including its Kiosk entry.
            default:
                // Any other language falls back to Spanish
                if (pBasics.IsFullSize())
                    return initializeHelper_es_tablet();
                else
                    return initializeHelper_es_pda();
        }

    }

    /**
     * Builds the Spanish list for devices that are not full-size. Its slugs sit under "es/" and
     * are grouped by the area they document: "pantalla-principal/configuracion-de-datos" for
     * setup, "caja" for cash, "estadisticas" for reports, "documentos" for stock documents and
     * "ventas" for selling. The first-run wizard pages live under
     * "primer-inicio-de-la-aplicacion/asistente-de-configuracion". The result holds one entry per
     * add call, in call order, and each index is added once.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_es_pda() {
        // A new list is allocated on every call, so repeated calls build repeated tables. A caller
        // that wants to reuse one must keep the returned reference itself.
        ArrayList<cHelpWrapper.HelpSection> helper_es_pda = new ArrayList<>();
        // path is prepended to every relative slug in this builder, so editing it re-roots all
        // prefixed entries at once. It does not touch the LicensesCli and Datacap entries, which
        // are built from literal "/main/setup/" strings. It is a local, so other builders keep
        // their own prefix.
        String path = "";

        // Wizard is the first entry added by every builder in this class. It points at the
        // language root "es/" with the general help key.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "es/",false));
        // This check reads psCommon.currentPragma.isLauncher, which dereferences currentPragma. If
        // that object has not been assigned before this builder runs, the builder throws
        // NullPointerException and no list is returned.
        if (!psCommon.currentPragma.isLauncher)
            helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "es/pantalla-principal",false));
        else
            helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "es/pantalla-principal",false));
        // Splash resolves to the same "es/" root as Wizard. Of the two, only Wizard carries a
        // resource key; Splash passes "".
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "es/",false));
        // Login passes "" as its key, like MainMenu, Splash, Languages, Backup and several later
        // screens. For these entries only the index and the path set them apart from one another.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "es/pantalla-principal/login-de-usuario",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages,"", path + "es/pantalla-principal/configuracion-de-datos/idiomas",false));
        // MantenimientoArticulos uses the HELPARTICULOS key, and ReportArticulos reuses it further
        // down with a report path. Because keys repeat across entries, a key value alone does not
        // identify an entry; the index is what stays unique within each list.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS", path + "es/pantalla-principal/configuracion-de-datos/articulos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "es/pantalla-principal/configuracion-de-datos/licenciar",false));
        // The Demo slug is a Spanish phrase, "carga-datos-de-demo". The English and Dutch lists
        // use "download-demo-database" for the same index. Slugs are translated per language, not
        // derived from one another, so each list's paths must be edited by hand.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "es/pantalla-principal/configuracion-de-datos/regiones",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "es/pantalla-principal/configuracion-de-datos/modelos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "es/pantalla-principal/configuracion-de-datos/dispositivos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "es/pantalla-principal/configuracion-de-datos/datos-empresa",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "es/pantalla-principal/configuracion-de-datos/divisas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "es/pantalla-principal/configuracion-de-datos/impuestos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "es/pantalla-principal/configuracion-de-datos/medios-de-pago",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "es/pantalla-principal/configuracion-de-datos/usuarios",false));
        // UsersFast covers the same topic as Users but points into the first-run wizard branch
        // rather than the setup branch. That gives the topic one page for each context, each with
        // its own key.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "es/pantalla-principal/configuracion-de-datos/cambiar-contrasena-admin",false));
        // The YN entries use the two-argument constructor, which receives an index and a key but
        // no path string. Each one is added directly before the full entry of the same topic:
        // MatrixYN before Matrix, GroupsYN before Groups, then ModifiersYN, PacksYN, PreparationYN
        // and AreasYN. The same pairing and order repeat in all six builders.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "es/pantalla-principal/configuracion-de-datos/diferenciaciones",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "es/pantalla-principal/configuracion-de-datos/clasificaciones",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "es/pantalla-principal/configuracion-de-datos/modificadores",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "es/pantalla-principal/configuracion-de-datos/packs",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION",path + "es/pantalla-principal/configuracion-de-datos/grupos-de-produccion",false));
        // Prices, PricesFast and PricesAdv split one topic over three pages. They are the setup
        // page "tarifas", the wizard page under "asistente-de-configuracion/tarifas" and the
        // advanced page "tarifas-avanzadas", each with its own index.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS",path + "es/pantalla-principal/configuracion-de-datos/tarifas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE",path + "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        // Areas uses the key HELPPUESTOS with the "zonas-y-mesas" page, while AreasYN above it
        // uses HELPZONASSINO. The pair is linked by index name and adjacent position, not by a
        // shared key.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS", path + "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS", path + "es/pantalla-principal/configuracion-de-datos/descuentos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES",path + "es/pantalla-principal/configuracion-de-datos/clientes",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES",path + "es/pantalla-principal/configuracion-de-datos/proveedores",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS",path + "es/pantalla-principal/configuracion-de-datos/parametros-adicionales",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS",path + "es/pantalla-principal/configuracion-de-datos/propinas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR",path + "es/pantalla-principal/configuracion-de-datos/importacion-de-datos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR",path + "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos",false));
        // The two deletion entries point to separate pages with separate keys. DeleteSales points
        // to "vaciado-de-datos-de-venta" and DeleteAll to "vaciado-de-bases-de-datos", so they can
        // be documented independently.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "es/pantalla-principal/configuracion-de-datos/copia-de-seguridad",false));
        // DailyCash points at the "caja" section root, and the next two entries point at pages
        // beneath it. DailyCash and DailyCashClose share the HELPDAILYCASHREPORTS key but differ
        // in path, so the section root and the closing page still resolve to different locations.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS", path + "es/pantalla-principal/caja",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS",path + "es/pantalla-principal/caja/cerrar-informe-de-caja",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS",path + "es/pantalla-principal/caja/movimientos-de-caja",false));
        // From here to Reports every path sits under "es/pantalla-principal/estadisticas/". The
        // report indexes are added in alphabetical order of their names up to ReportZClosed, the
        // same order the other five builders use, so parallel lines can be compared side by side
        // when a slug changes.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS", path + "es/pantalla-principal/estadisticas/lista-de-articulos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES", path + "es/pantalla-principal/estadisticas/lista-de-clientes",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS", path + "es/pantalla-principal/estadisticas/comparativa-de-tarifas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES",path + "es/pantalla-principal/estadisticas/deudas-de-clientes",false));
        // ReportEvolucionAnual and ReportEvolucionMensual share HELPCOMPARATIVAMENSUALVENTAS but
        // point to "comparativa-anual-ventas" and "comparativa-mensual-ventas". So the path, not
        // the key, separates the yearly page from the monthly page.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS",path + "es/pantalla-principal/estadisticas/comparativa-anual-ventas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS",path + "es/pantalla-principal/estadisticas/comparativa-mensual-ventas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS",path + "es/pantalla-principal/estadisticas/lista-de-familias",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX",path + "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS",path + "es/pantalla-principal/estadisticas/lineas-anuladas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES",path + "es/pantalla-principal/estadisticas/lista-de-proveedores",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL",path + "es/pantalla-principal/estadisticas/rollo-fiscal",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS",path + "es/pantalla-principal/estadisticas/lista-de-tarifas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO",path + "es/pantalla-principal/estadisticas/ticket-medio",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS",path + "es/pantalla-principal/estadisticas/lista-de-tickets",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE",path + "es/pantalla-principal/estadisticas/tickets-por-cliente",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS",path + "es/pantalla-principal/estadisticas/tickets-cancelados",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "es/pantalla-principal/estadisticas/lista-de-vales-pendientes",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "es/pantalla-principal/estadisticas/ventas-por-articulos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO",path + "es/pantalla-principal/estadisticas/beneficios-por-periodo",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "es/pantalla-principal/estadisticas/ventas-por-clasificaciones",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "es/pantalla-principal/estadisticas/ventas-por-cliente",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", path + "es/pantalla-principal/estadisticas/ventas-por-familia",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES",path + "es/pantalla-principal/estadisticas/ventas-fiscales",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO",path + "es/pantalla-principal/estadisticas/ventas-por-impuesto",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES",path + "es/pantalla-principal/estadisticas/listado-de-invitaciones",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO",  path + "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES",path + "es/pantalla-principal/estadisticas/ventas-mensuales",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS",path + "es/pantalla-principal/estadisticas/listado-de-propinas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS",path + "es/pantalla-principal/estadisticas/ventas-por-tramo-horario",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO",path + "es/pantalla-principal/estadisticas/ventas-por-usuario",false));
        // ReportX, ReportZ and ReportZClosed all carry HELPINFORMEZ. ReportZ and ReportZClosed
        // also share the "informe-z" path, so those two indexes resolve to identical data, while
        // ReportX keeps its own "informe-x" page.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-x",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-z",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-z",false));
        // Reports is the parent "estadisticas" section, yet it is added after all its child pages.
        // List position therefore does not follow the page hierarchy, and inserting a new report
        // entry anywhere in this block keeps the parent reachable by its index.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS",path + "es/pantalla-principal/estadisticas",false));
        // Configuration is the root of the first-run wizard branch, "asistente-de-configuracion".
        // UsersFast, PricesFast and TipoInstalacion point to pages beneath it, so renaming this
        // branch means editing all four slugs.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion", false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "es/pantalla-principal/documentos",false));
        // The four purchasing and inventory documents, PropuestaPedido, PedidoCompra,
        // AlbaranCompra and Inventario, share HELPLISTADOCUMENTOS and differ only in path. The
        // stock listings that follow each have their own key.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/propuestas-de-pedido",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/pedidos-de-compra",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/albaranes-de-compra",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/inventario",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL",path + "es/pantalla-principal/documentos/listado-de-stock",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK",path + "es/pantalla-principal/documentos/listado-de-movimientos-de-stock",false));
        // The detailed stock-movements key is the summary key plus the suffix "_Detalle". That
        // mixed-case suffix is written identically in all six builders.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle",path + "es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS",path + "es/pantalla-principal/documentos/listado-stock-bajo-minimos",false));
        // Sales points at the "ventas" root. Tender, Plano and SearchScreen point to pages under
        // it, and Plano and SearchScreen pass "" as their key.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "es/pantalla-principal/ventas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO", path + "es/pantalla-principal/ventas/pantalla-de-pagos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "es/pantalla-principal/ventas/pantalla-de-busqueda",false));
        // Terminales is a "configuracion-de-datos" page, yet it is added after the sales entries.
        // Grouping by path does not decide position, so a new setup entry can be appended at the
        // end without affecting lookups by index.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "es/pantalla-principal/configuracion-de-datos/terminales",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "es/pantalla-principal/estadisticas/entradas-salidas-empleados",false));
        // LicensesCli, and Datacap two lines down, take literal paths that start with
        // "/main/setup/", with no path prefix and no language folder. All six builders use these
        // same two strings, so these pages do not change with the selected language.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "es/pantalla-principal/configuracion-de-datos/recargos",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN is built with a third argument of "" and no trailing boolean, instead of the
        // two-argument form the other YN entries use. The same three-argument call appears in all
        // six builders.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        // Ordenes is the full entry paired with OrdenesYN and follows it directly, like the other
        // YN pairs. It points to the "ordenes-de-preparacion" setup page.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "es/pantalla-principal/configuracion-de-datos/tipos-de-ticket",false));
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "es/pantalla-principal/configuracion-de-datos/tipos-de-servicio",false));
        // Idiomas is a different index from Languages near the top of the list. Languages points
        // to "idiomas" with an empty key, while Idiomas points to "idioma-de-los-textos" with
        // HELPIDIOMAS, so the two resolve to separate pages.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos",false));
        // KitchenDisplay is the last entry of the Spanish pda list. Its slug "factorykds" is kept
        // verbatim in both the Spanish and English builders rather than translated.
        helper_es_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay,"HELPIDIOMAS", path + "es/pantalla-principal/configuracion-de-datos/factorykds",false));

        // The caller receives the list filled above. The list is never passed to any constructor
        // or stored elsewhere here, so after return only the caller holds it.
        return helper_es_pda;
    }

    /**
     * Repeats the Spanish pda entries in the same order, with the same keys and paths, and then
     * appends Kiosk. Because the two builders are separate copies, a change to any Spanish entry
     * has to be made in both to keep phones and tablets in step.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_es_tablet() {
        ArrayList<cHelpWrapper.HelpSection> helper_es_tablet = new ArrayList<>();
        // The prefix plays the same role as in the pda builder but is a separate local. Changing
        // it here re-roots only the tablet list's prefixed entries.
        String path = "";

        // As in every builder, Wizard is added first and points at the language root with the
        // general help key.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "es/",false));
        // The tablet builder reads psCommon.currentPragma.isLauncher as well, so it has the same
        // precondition: currentPragma must be assigned, or the call throws NullPointerException.
        if (!psCommon.currentPragma.isLauncher)
            helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "es/pantalla-principal",false));
        else
            helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "es/pantalla-principal",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "es/",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "es/pantalla-principal/login-de-usuario",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages,"", path + "es/pantalla-principal/configuracion-de-datos/idiomas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS", path + "es/pantalla-principal/configuracion-de-datos/articulos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "es/pantalla-principal/configuracion-de-datos/licenciar",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "es/pantalla-principal/configuracion-de-datos/carga-datos-de-demo",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "es/pantalla-principal/configuracion-de-datos/regiones",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "es/pantalla-principal/configuracion-de-datos/modelos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "es/pantalla-principal/configuracion-de-datos/dispositivos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "es/pantalla-principal/configuracion-de-datos/datos-empresa",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "es/pantalla-principal/configuracion-de-datos/divisas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "es/pantalla-principal/configuracion-de-datos/impuestos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "es/pantalla-principal/configuracion-de-datos/medios-de-pago",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "es/pantalla-principal/configuracion-de-datos/usuarios",false));
        // The wizard entries keep their "primer-inicio-de-la-aplicacion" branch on tablets too.
        // The size variant does not move wizard pages for Spanish.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/usuarios",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "es/pantalla-principal/configuracion-de-datos/cambiar-contrasena-admin",false));
        // The YN entries use the same two-argument form as in the pda list, each followed directly
        // by its full entry. This keeps the two Spanish lists line-for-line parallel.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "es/pantalla-principal/configuracion-de-datos/diferenciaciones",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "es/pantalla-principal/configuracion-de-datos/clasificaciones",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "es/pantalla-principal/configuracion-de-datos/modificadores",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "es/pantalla-principal/configuracion-de-datos/packs",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION", path + "es/pantalla-principal/configuracion-de-datos/grupos-de-produccion",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS", path + "es/pantalla-principal/configuracion-de-datos/tarifas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST", path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tarifas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE", path + "es/pantalla-principal/configuracion-de-datos/tarifas-avanzadas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS", path + "es/pantalla-principal/configuracion-de-datos/zonas-y-mesas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS", path + "es/pantalla-principal/configuracion-de-datos/descuentos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES",path + "es/pantalla-principal/configuracion-de-datos/clientes",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES",path + "es/pantalla-principal/configuracion-de-datos/proveedores",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS",path + "es/pantalla-principal/configuracion-de-datos/parametros-adicionales",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS",path + "es/pantalla-principal/configuracion-de-datos/propinas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR",path + "es/pantalla-principal/configuracion-de-datos/importacion-de-datos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR",path + "es/pantalla-principal/configuracion-de-datos/exportacion-de-datos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "es/pantalla-principal/configuracion-de-datos/vaciado-de-datos-de-venta",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "es/pantalla-principal/configuracion-de-datos/vaciado-de-bases-de-datos",false));
        // Backup passes "" as its key in both Spanish lists. Its slug "copia-de-seguridad" is the
        // only thing that locates its page.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "es/pantalla-principal/configuracion-de-datos/copia-de-seguridad",false));
        // The cash block again starts with the "caja" section root, followed by its close and
        // movements pages. Two of the three share HELPDAILYCASHREPORTS.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS",path + "es/pantalla-principal/caja",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS",path + "es/pantalla-principal/caja/cerrar-informe-de-caja",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS",path + "es/pantalla-principal/caja/movimientos-de-caja",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS", path + "es/pantalla-principal/estadisticas/lista-de-articulos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES",path + "es/pantalla-principal/estadisticas/lista-de-clientes",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS",path + "es/pantalla-principal/estadisticas/comparativa-de-tarifas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES",path + "es/pantalla-principal/estadisticas/deudas-de-clientes",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS",path + "es/pantalla-principal/estadisticas/comparativa-anual-ventas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS", path + "es/pantalla-principal/estadisticas/comparativa-mensual-ventas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", path + "es/pantalla-principal/estadisticas/lista-de-familias",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX", path + "es/pantalla-principal/estadisticas/ventas-diarias-por-impuesto",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", path + "es/pantalla-principal/estadisticas/lineas-anuladas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES", path + "es/pantalla-principal/estadisticas/lista-de-proveedores",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL", path + "es/pantalla-principal/estadisticas/rollo-fiscal",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS",path + "es/pantalla-principal/estadisticas/lista-de-tarifas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO",path + "es/pantalla-principal/estadisticas/ticket-medio",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS",path + "es/pantalla-principal/estadisticas/lista-de-tickets",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE",path + "es/pantalla-principal/estadisticas/tickets-por-cliente",false));
        // The Spanish lists use "tickets-cancelados" for cancelled tickets on both screen sizes.
        // In the English lists, by contrast, the tablet slug differs from the pda one.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS",path + "es/pantalla-principal/estadisticas/tickets-cancelados",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "es/pantalla-principal/estadisticas/lista-de-vales-pendientes",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "es/pantalla-principal/estadisticas/ventas-por-articulos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO",path + "es/pantalla-principal/estadisticas/beneficios-por-periodo",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "es/pantalla-principal/estadisticas/ventas-por-clasificaciones",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "es/pantalla-principal/estadisticas/ventas-por-cliente",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", path + "es/pantalla-principal/estadisticas/ventas-por-familia",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES",path + "es/pantalla-principal/estadisticas/ventas-fiscales",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO",path + "es/pantalla-principal/estadisticas/ventas-por-impuesto",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES",path + "es/pantalla-principal/estadisticas/listado-de-invitaciones",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO",  path + "es/pantalla-principal/estadisticas/ventas-por-medios-de-pago",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES",path + "es/pantalla-principal/estadisticas/ventas-mensuales",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS",path + "es/pantalla-principal/estadisticas/listado-de-propinas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS",path + "es/pantalla-principal/estadisticas/ventas-por-tramo-horario",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO",path + "es/pantalla-principal/estadisticas/ventas-por-usuario",false));
        // As in the pda list, ReportZClosed repeats ReportZ's key and path. An edit to the Z
        // report page should update both entries, and in both Spanish builders.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-x",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-z",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ",path + "es/pantalla-principal/estadisticas/informe-z",false));
        // The "estadisticas" parent is added after its children here as well. Its key HELPREPORTS
        // is shared by no other entry in this list.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS",path + "es/pantalla-principal/estadisticas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion", false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "es/primer-inicio-de-la-aplicacion/asistente-de-configuracion/tipo-de-instalacion",false));
        // Documents passes "" as its key. The document pages below it each carry their own or a
        // shared listing key.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "es/pantalla-principal/documentos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/propuestas-de-pedido",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/pedidos-de-compra",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/albaranes-de-compra",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS",path + "es/pantalla-principal/documentos/inventario",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL",path + "es/pantalla-principal/documentos/listado-de-stock",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK",path + "es/pantalla-principal/documentos/listado-de-movimientos-de-stock",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle",path + "es/pantalla-principal/documentos/listado-detallado-de-movimientos-de-stock",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS",path + "es/pantalla-principal/documentos/listado-stock-bajo-minimos",false));
        // Sales and the three screens after it use the "ventas" branch on tablets too, matching
        // the pda list path for path.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "es/pantalla-principal/ventas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO", path + "es/pantalla-principal/ventas/pantalla-de-pagos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "es/pantalla-principal/ventas/tickets-abiertos-y-operaciones-con-mesas",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "es/pantalla-principal/ventas/pantalla-de-busqueda",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "es/pantalla-principal/configuracion-de-datos/terminales",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "es/pantalla-principal/estadisticas/entradas-salidas-empleados",false));
        // The same literal "/main/setup/clilicenses" string is used here as in every other
        // builder, so the tablet list needs no language-specific edit for this entry.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "es/pantalla-principal/configuracion-de-datos/recargos",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN keeps its three-argument form on tablets, so both Spanish lists create it the
        // same way.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "es/pantalla-principal/configuracion-de-datos/ordenes-de-preparacion",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "es/pantalla-principal/configuracion-de-datos/tipos-de-ticket",false));
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "es/pantalla-principal/configuracion-de-datos/tipos-de-servicio",false));
        // Idiomas comes after TiposServicio and before KitchenDisplay, the same relative order as
        // in the Spanish pda list.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "es/pantalla-principal/configuracion-de-datos/idioma-de-los-textos",false));
        // KitchenDisplay is the last entry this list shares with the Spanish pda list. Only the
        // Kiosk entry is added after it.
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay,"HELPIDIOMAS", path + "es/pantalla-principal/configuracion-de-datos/factorykds",false));
        //Solo tablet
        helper_es_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Kiosk,"HELPIDIOMAS", path + "es/pantalla-principal/configuracion-de-datos/configuracion-kiosco",false));

        // The returned list holds every Spanish pda entry plus Kiosk, the one index these two
        // builders do not share.
        return helper_es_tablet;
    }

    /**
     * Builds the English list for devices that are not full-size. Keys match the Spanish lists
     * entry for entry, and only the paths are localized. The sections are
     * "main-screen/data-settings" for setup, "daily-cash", "reporting", "documents", "sales" and
     * the wizard branch "first-start-of-application/configuration-wizard". Entries follow the
     * Spanish order, so a parallel edit lands at the same position in each list.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_en_pda() {
        ArrayList<cHelpWrapper.HelpSection> helper_en_pda = new ArrayList<>();
        // The prefix is a local of this builder, applied to every English slug except the two
        // "/main/setup/" literals.
        String path = "";

        // The English root is "en/". Wizard and Splash both point there, as the Spanish pair does
        // with "es/".
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "en/",false));
        // Same isLauncher read as in the Spanish builders, with the same requirement that
        // psCommon.currentPragma be assigned beforehand.
        if (!psCommon.currentPragma.isLauncher)
            helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "en/main-screen",false));
        else
            helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "en/main-screen",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "en/",false));
        // Login uses "user-login" under "main-screen", translated rather than transliterated from
        // the Spanish "login-de-usuario".
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "en/main-screen/user-login",false));
        // On this pda list setup pages sit under "main-screen/data-settings/". The English tablet
        // list uses "main-screen/setup/" for the same indexes, so edits to an English setup slug
        // must be made in both builders.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages,"", path + "en/main-screen/data-settings/languages",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS",path + "en/main-screen/data-settings/items",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "en/main-screen/data-settings/licensing",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "en/main-screen/data-settings/download-demo-database",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "en/main-screen/data-settings/regions",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "en/main-screen/data-settings/models",false));
        // Devices points to "peripherals", while the Spanish slug is "dispositivos". Slugs are
        // chosen per language and cannot be derived mechanically from the index name.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "en/main-screen/data-settings/peripherals",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "en/main-screen/data-settings/company-data",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "en/main-screen/data-settings/currencies",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "en/main-screen/data-settings/taxes",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "en/main-screen/data-settings/payment-methods",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "en/main-screen/data-settings/users",false));
        // The wizard users page is "first-start-of-application/configuration-wizard/users". This
        // wizard branch is identical in the English pda and tablet lists.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "en/first-start-of-application/configuration-wizard/users",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "en/main-screen/data-settings/change-admin-password",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "en/main-screen/data-settings/matrix",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "en/main-screen/data-settings/groups",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "en/main-screen/data-settings/modifiers",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        // Packs points to "item-bundles", while PacksYN above it carries only a key. That keeps
        // the English list in the same YN-then-full pairing as the Spanish ones.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "en/main-screen/data-settings/item-bundles",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION",path + "en/main-screen/data-settings/preparation-areas",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS",path + "en/main-screen/data-settings/price-levels",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST",path + "en/first-start-of-application/configuration-wizard/price-levels",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE",path + "en/main-screen/data-settings/advanced-price-levels",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        // Areas points to "consumer-areas-and-tables" with the key HELPPUESTOS, matching the
        // Spanish Areas entry key for key.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS",path + "en/main-screen/data-settings/consumer-areas-and-tables",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS",path + "en/main-screen/data-settings/discounts",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES",path + "en/main-screen/data-settings/customers",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES",path + "en/main-screen/data-settings/suppliers",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS",path + "en/main-screen/data-settings/additional-parameters",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS",path + "en/main-screen/data-settings/tips",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR",path + "en/main-screen/data-settings/data-import",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR",path + "en/main-screen/data-settings/data-export",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "en/main-screen/data-settings/delete-sales-data",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "en/main-screen/data-settings/delete-databases",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "en/main-screen/data-settings/backup-copy",false));
        // The cash pages are under "daily-cash" directly below "main-screen", not under
        // "data-settings". This is one of the English branches the tablet list keeps unchanged.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS",path + "en/main-screen/daily-cash",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", path + "en/main-screen/daily-cash/close-daily-report",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", path + "en/main-screen/daily-cash/cash-movements",false));
        // Report pages sit under "main-screen/reporting/", which the English tablet list shares.
        // The index order matches the Spanish report block.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS",path + "en/main-screen/reporting/items-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES",path + "en/main-screen/reporting/customers-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS",path + "en/main-screen/reporting/price-levels-comparison",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES",path + "en/main-screen/reporting/customer-debts",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", path + "en/main-screen/reporting/yearly-sales-comparison",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS",path + "en/main-screen/reporting/monthly-sales-comparison",false));
        // ReportFamilias resolves to "departments-list" and ReportVentasFamilias further down to
        // "department-sales". The Spanish "familias" pages are named departments in English.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", path + "en/main-screen/reporting/departments-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX",path + "en/main-screen/reporting/tax-daily-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", path + "en/main-screen/reporting/cancelled-lines",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES",path + "en/main-screen/reporting/suppliers-list",false));
        // ReportRolloFiscal points to "electronic-journal". The key HELPROLLOFISCAL is unchanged
        // from the Spanish lists.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL",path + "en/main-screen/reporting/electronic-journal",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS", path + "en/main-screen/reporting/price-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", path + "en/main-screen/reporting/average-receipt",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS",path + "en/main-screen/reporting/receipts-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", path + "en/main-screen/reporting/receipts-per-customer",false));
        // On the English pda list cancelled receipts resolve to "cancelled-receipts". The English
        // tablet list uses "cancelled-receipts-list" for the same index.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS",path + "en/main-screen/reporting/cancelled-receipts",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "en/main-screen/reporting/pending-store-credits-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "en/main-screen/reporting/item-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", path + "en/main-screen/reporting/profit-per-period",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "en/main-screen/reporting/item-group-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "en/main-screen/reporting/customers-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA",path + "en/main-screen/reporting/department-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES",path + "en/main-screen/reporting/fiscal-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO",path + "en/main-screen/reporting/tax-sales",false));
        // ReportVentasInvitaciones points to "invitations" here. The English tablet list points
        // the same index to "comps-report".
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES",path + "en/main-screen/reporting/invitations",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO",  path + "en/main-screen/reporting/payment-method-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES",path + "en/main-screen/reporting/monthly-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS",path + "en/main-screen/reporting/tips-report",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", path + "en/main-screen/reporting/hourly-sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", path + "en/main-screen/reporting/user-sales",false));
        // ReportX, ReportZ and ReportZClosed share HELPINFORMEZ. ReportZ and ReportZClosed also
        // share "z-report", as in the Spanish lists.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ",path + "en/main-screen/reporting/x-report",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ", path + "en/main-screen/reporting/z-report",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ", path + "en/main-screen/reporting/z-report",false));
        // The English "reporting" parent is added after its children, the same placement as in the
        // Spanish builders.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS", path + "en/main-screen/reporting",false));
        // Configuration is the English wizard root, and UsersFast, PricesFast and TipoInstalacion
        // point to pages beneath it.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "en/first-start-of-application/configuration-wizard",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "en/first-start-of-application/configuration-wizard/installation-type",false));
        // Documents passes "" as its key. The four document entries that follow share
        // HELPLISTADOCUMENTOS and differ only by path.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "en/main-screen/documents",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-orders-proposal",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-orders",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-delivery-notes",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS",path + "en/main-screen/documents/inventory",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL", path + "en/main-screen/documents/inventory-list",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK",path + "en/main-screen/documents/stock-movements",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle",path + "en/main-screen/documents/stock-movements-details",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS",path + "en/main-screen/documents/low-stock-minimums",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "en/main-screen/sales",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO",path + "en/main-screen/sales/payment-screen",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "en/main-screen/sales/open-receipts-and-table-operations",false));
        // SearchScreen points to "product-search", while the Spanish slug describes a search
        // screen. Both entries pass "" as their key.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "en/main-screen/sales/product-search",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "en/main-screen/data-settings/terminals",false));
        // The employee clock-in report passes "" as its key. Its path is the only localized data
        // it carries.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "en/main-screen/reporting/clock-in-clock-out-employees-report",false));
        // LicensesCli uses the shared "/main/setup/clilicenses" literal here too, so it is the
        // same in every language.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "en/main-screen/data-settings/fees",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN is created with the same three-argument call as in the Spanish builders.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        // Ordenes points to "kitchen-course-orders" and follows OrdenesYN directly, completing the
        // pair.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "en/main-screen/data-settings/kitchen-course-orders",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "en/main-screen/data-settings/sales-receipt-types",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "en/main-screen/data-settings/service-types",false));
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "en/main-screen/data-settings/text-languages",false));
        // KitchenDisplay keeps the untranslated "factorykds" slug under "data-settings" and is the
        // last entry of the English pda list.
        helper_en_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay,"HELPIDIOMAS", path + "en/main-screen/data-settings/factorykds",false));

        // Returns the freshly filled English pda list, which has no Kiosk entry.
        return helper_en_pda;
    }

    /**
     * Builds the English list for full-size devices. Its entries follow the English pda order with
     * the same keys, but setup pages sit under "main-screen/setup/" instead of
     * "main-screen/data-settings/". A few report slugs also differ, and Kiosk is appended at the
     * end. The daily-cash, reporting, documents, sales and wizard branches use the same section
     * names as the English pda list.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_en_tablet() {
        ArrayList<cHelpWrapper.HelpSection> helper_en_tablet = new ArrayList<>();
        // The prefix is again a builder-local value prepended to each English slug except the two
        // "/main/setup/" literals.
        String path = "";

        // Wizard comes first and points at "en/", as in the English pda list.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "en/",false));
        // The isLauncher read repeats here, so the English tablet list also requires
        // psCommon.currentPragma to be assigned before the call.
        if (!psCommon.currentPragma.isLauncher)
            helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "en/main-screen",false));
        else
            helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "en/main-screen",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "en/",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "en/main-screen/user-login",false));
        // From Languages onward, setup pages use the "setup" segment. For example, Languages
        // resolves to "en/main-screen/setup/languages", where the pda list has
        // "en/main-screen/data-settings/languages".
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages,"", path + "en/main-screen/setup/languages",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS",path + "en/main-screen/setup/items",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "en/main-screen/setup/licensing",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "en/main-screen/setup/download-demo-database",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "en/main-screen/setup/regions",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "en/main-screen/setup/models",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "en/main-screen/setup/peripherals",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "en/main-screen/setup/company-data",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "en/main-screen/setup/currencies",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "en/main-screen/setup/taxes",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "en/main-screen/setup/payment-methods",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "en/main-screen/setup/users",false));
        // The wizard users page is the same string as in the English pda list. Only the
        // main-screen setup pages moved to the "setup" segment.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "en/first-start-of-application/configuration-wizard/users",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "en/main-screen/setup/change-admin-password",false));
        // MatrixYN keeps the two-argument form and comes directly before Matrix, which resolves to
        // "en/main-screen/setup/matrix".
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "en/main-screen/setup/matrix",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "en/main-screen/setup/groups",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "en/main-screen/setup/modifiers",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "en/main-screen/setup/item-bundles",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION",path + "en/main-screen/setup/preparation-areas",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS",path + "en/main-screen/setup/price-levels",false));
        // PricesFast keeps the wizard path "configuration-wizard/price-levels". Prices and
        // PricesAdv around it use the tablet "setup" segment.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST",path + "en/first-start-of-application/configuration-wizard/price-levels",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE",path + "en/main-screen/setup/advanced-price-levels",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS",path + "en/main-screen/setup/consumer-areas-and-tables",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS",path + "en/main-screen/setup/discounts",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES",path + "en/main-screen/setup/customers",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES",path + "en/main-screen/setup/suppliers",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS",path + "en/main-screen/setup/additional-parameters",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS",path + "en/main-screen/setup/tips",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR",path + "en/main-screen/setup/data-import",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR",path + "en/main-screen/setup/data-export",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "en/main-screen/setup/delete-sales-data",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "en/main-screen/setup/delete-databases",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "en/main-screen/setup/backup-copy",false));
        // The cash pages are unchanged from the English pda list. DailyCash and DailyCashClose
        // share HELPDAILYCASHREPORTS under "daily-cash".
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS",path + "en/main-screen/daily-cash",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", path + "en/main-screen/daily-cash/close-daily-report",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", path + "en/main-screen/daily-cash/cash-movements",false));
        // The reporting block starts here with the same order as the English pda list. Only the
        // individual slugs noted below differ.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS",path + "en/main-screen/reporting/items-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES",path + "en/main-screen/reporting/customers-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS",path + "en/main-screen/reporting/price-levels-comparison",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES",path + "en/main-screen/reporting/customer-debts",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", path + "en/main-screen/reporting/yearly-sales-comparison",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS",path + "en/main-screen/reporting/monthly-sales-comparison",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", path + "en/main-screen/reporting/departments-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX",path + "en/main-screen/reporting/tax-daily-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", path + "en/main-screen/reporting/cancelled-lines",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES",path + "en/main-screen/reporting/suppliers-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL",path + "en/main-screen/reporting/electronic-journal",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS", path + "en/main-screen/reporting/price-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", path + "en/main-screen/reporting/average-receipt",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS",path + "en/main-screen/reporting/receipts-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", path + "en/main-screen/reporting/receipts-per-customer",false));
        // The tablet slug for cancelled receipts is "cancelled-receipts-list". The English pda
        // list uses "cancelled-receipts", so this index resolves differently by device size.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS",path + "en/main-screen/reporting/cancelled-receipts-list",false));

        // ReportVales points to "pending-store-credits-list", the same slug as in the English pda
        // list.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "en/main-screen/reporting/pending-store-credits-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "en/main-screen/reporting/item-saless",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", path + "en/main-screen/reporting/profit-per-period",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "en/main-screen/reporting/item-group-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "en/main-screen/reporting/customers-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", path + "en/main-screen/reporting/department-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES",path + "en/main-screen/reporting/fiscal-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO",path + "en/main-screen/reporting/tax-sales",false));
        // ReportVentasInvitaciones points to "comps-report" on tablets. The English pda list uses
        // "invitations" with the same HELPLISTADOINVITACIONES key.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES",path + "en/main-screen/reporting/comps-report",false));

        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO",  path + "en/main-screen/reporting/payment-method-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES",path + "en/main-screen/reporting/monthly-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS",path + "en/main-screen/reporting/tips-report",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", path + "en/main-screen/reporting/hourly-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", path + "en/main-screen/reporting/user-sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ",path + "en/main-screen/reporting/x-report",false));
        // ReportZ and ReportZClosed share key and "z-report" path here too, so both resolve to the
        // same English page.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ", path + "en/main-screen/reporting/z-report",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ", path + "en/main-screen/reporting/z-report",false));

        // The reporting parent again follows its children and carries HELPREPORTS, the same as in
        // the pda list.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS", path + "en/main-screen/reporting",false));
        // The wizard root is identical to the English pda list, so wizard pages resolve the same
        // way on both sizes.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "en/first-start-of-application/configuration-wizard",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "en/first-start-of-application/configuration-wizard/installation-type",false));
        // The documents block uses "main-screen/documents" with the same slugs as the English pda
        // list. The four purchasing entries share HELPLISTADOCUMENTOS.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "en/main-screen/documents",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-orders-proposal",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-orders",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", path + "en/main-screen/documents/purchase-delivery-notes",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS",path + "en/main-screen/documents/inventory",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL", path + "en/main-screen/documents/inventory-list",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK",path + "en/main-screen/documents/stock-movements",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle",path + "en/main-screen/documents/stock-movements-details",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS",path + "en/main-screen/documents/low-stock-minimums",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "en/main-screen/sales",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO",path + "en/main-screen/sales/payment-screen",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "en/main-screen/sales/open-receipts-and-table-operations",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "en/main-screen/sales/product-search",false));
        // Terminales resolves to "setup/terminals" here, while the English pda list uses
        // "data-settings/terminals".
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "en/main-screen/setup/terminals",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "en/main-screen/reporting/clock-in-clock-out-employees-report",false));
        // The LicensesCli literal path is shared by every builder. Language or size never affects
        // this entry.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "en/main-screen/setup/fees",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN keeps the three-argument form on English tablets too.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "en/main-screen/setup/kitchen-course-orders",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "en/main-screen/setup/sales-receipt-types",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "en/main-screen/setup/service-types",false));
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "en/main-screen/setup/text-languages",false));
        // KitchenDisplay uses the "setup" segment with the "factorykds" slug, followed by the
        // tablet-only Kiosk entry.
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay,"HELPIDIOMAS", path + "en/main-screen/setup/factorykds",false));
        // Kiosk is added only in the two tablet builders for Spanish and English. Its English slug
        // is "kiosk-setup".
        helper_en_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Kiosk,"HELPIDIOMAS", path + "en/main-screen/setup/kiosk-setup",false));

        // Returns the English tablet list, which holds one entry more than the English pda list:
        // Kiosk.
        return helper_en_tablet;
    }

    /**
     * Builds the Dutch list for devices that are not full-size, using the same indexes, keys and
     * order as the other languages. Setup pages sit under "nl/hoofdscherm/setup/", reports under
     * "statistieken", cash under "dagelijks-kasrapport", documents under "documenten" and sales
     * under "verkoop". The wizard lives under
     * "eerste-keer-de-applicatie-starten/configuratie-wizard". The list ends at Idiomas; it adds
     * no KitchenDisplay or Kiosk entry, so those indexes appear only in Spanish and English lists.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_nl_pda() {
        ArrayList<cHelpWrapper.HelpSection> helper_nl_pda = new ArrayList<>();
        // The prefix is local to this builder and prepended to each Dutch slug except the two
        // "/main/setup/" literals.
        String path = "";

        // Wizard points at the Dutch root "nl/", which Splash also uses.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "nl/",false));
        // The isLauncher read is present here as well, so psCommon.currentPragma must be assigned
        // before building the Dutch list.
        if (!psCommon.currentPragma.isLauncher)
            helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "nl/hoofdscherm",false));
        else
            helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "nl/hoofdscherm",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "nl/",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "nl/hoofdscherm/gebruikers-login",false));
        // Dutch setup pages use the segment "setup" on both screen sizes. Unlike English, Dutch
        // has no pda-specific setup folder.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "",path + "nl/hoofdscherm/setup/talen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS",path + "nl/hoofdscherm/setup/artikelen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "nl/hoofdscherm/setup/licenseren",false));
        // Demo keeps the English slug "download-demo-database" inside the Dutch tree. Not every
        // Dutch slug is a Dutch word, so a path cannot be checked by language alone.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "nl/hoofdscherm/setup/download-demo-database",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "nl/hoofdscherm/setup/regios",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "nl/hoofdscherm/setup/modellen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "nl/hoofdscherm/setup/randapparatuur",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "nl/hoofdscherm/setup/bedrijfsgegevens",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "nl/hoofdscherm/setup/valutas",false));
        // Taxes points to "btw". ReportImpuestosDesglosados and ReportVentasImpuestos reuse that
        // word in "btw-dag" and "btw-verkoop".
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "nl/hoofdscherm/setup/btw",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "nl/hoofdscherm/setup/betaal-methode",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "nl/hoofdscherm/setup/gebruikers",false));
        // The Dutch users wizard page sits under "configuratie-wizard", and the same string is
        // used in the Dutch tablet list.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/gebruikers",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "nl/hoofdscherm/setup/verander-admin-wachtwoord",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "nl/hoofdscherm/setup/matrix",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "nl/hoofdscherm/setup/groupen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "nl/hoofdscherm/setup/modifiers",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "nl/hoofdscherm/setup/artikel-bundels",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION",path + "nl/hoofdscherm/setup/voorbereidingsgebieden",false));
        // Prices, PricesFast and PricesAdv point to "prijs-niveaus", the wizard "prijs-niveaus"
        // page and "geadvanceerde-prijs-niveaus". This is the same three-way split as in the other
        // languages.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS",path + "nl/hoofdscherm/setup/prijs-niveaus",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/prijs-niveaus",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE",path + "nl/hoofdscherm/setup/geadvanceerde-prijs-niveaus",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS", path + "nl/hoofdscherm/setup/klantgebieden-and-tafels",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS", path + "nl/hoofdscherm/setup/kortingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES", path + "nl/hoofdscherm/setup/klanten",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES", path + "nl/hoofdscherm/setup/leveranciers",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS", path + "nl/hoofdscherm/setup/aanvullende-parameters",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS", path + "nl/hoofdscherm/setup/tips",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR", path + "nl/hoofdscherm/setup/data-import",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR", path + "nl/hoofdscherm/setup/data-export",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "nl/hoofdscherm/setup/verwijder-verkoop-data",false));
        // DeleteAll keeps the English slug "delete-databases", while DeleteSales above uses the
        // Dutch "verwijder-verkoop-data".
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "nl/hoofdscherm/setup/delete-databases",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "nl/hoofdscherm/setup/backup-kopie",false));
        // The Dutch cash section root is "dagelijks-kasrapport", with the close and movements
        // pages beneath it, mirroring the Spanish "caja" block.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS",path + "nl/hoofdscherm/dagelijks-kasrapport",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", path + "nl/hoofdscherm/dagelijks-kasrapport/dagelijks-sluiting-rapport",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", path + "nl/hoofdscherm/dagelijks-kasrapport/geldbewegingen",false));
        // Dutch report pages sit under "hoofdscherm/statistieken/" and follow the same
        // alphabetical index order as the other builders.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS", path + "nl/hoofdscherm/statistieken/artikelen-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES", path + "nl/hoofdscherm/statistieken/klanten-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS",path + "nl/hoofdscherm/statistieken/prijs-niveaus-vergelijkingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES", path + "nl/hoofdscherm/statistieken/schulden-van-klanten",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", path + "nl/hoofdscherm/statistieken/jaarlijkse-verkoop-vergelijkingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS", path + "nl/hoofdscherm/statistieken/maandelijkse-verkoop-vergelijkingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", path + "nl/hoofdscherm/statistieken/afdelingen-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX", path + "nl/hoofdscherm/statistieken/btw-dag",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", path + "nl/hoofdscherm/statistieken/verwijderde-regels",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES", path + "nl/hoofdscherm/statistieken/leveranciers-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL", path + "nl/hoofdscherm/statistieken/electronisch-journal",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS", path + "nl/hoofdscherm/statistieken/prijs-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", path + "nl/hoofdscherm/statistieken/gemiddelde-bon",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS", path + "nl/hoofdscherm/statistieken/ontvangstenlijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", path + "nl/hoofdscherm/statistieken/kwitanties-per-klant",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS", path + "nl/hoofdscherm/statistieken/geannuleerde-bonnen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "es/pantalla-principal/nl/hoofdscherm/statistieken/winkeltegoed-in-behandeling",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "nl/hoofdscherm/statistieken/artikelverkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", path + "nl/hoofdscherm/statistieken/winst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "nl/hoofdscherm/statistieken/groepen-verkopen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "nl/hoofdscherm/statistieken/klanten-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", path + "nl/hoofdscherm/statistieken/afdelingen-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES", path + "nl/hoofdscherm/statistieken/fiscale-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO", path + "nl/hoofdscherm/statistieken/btw-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES", path + "nl/hoofdscherm/statistieken/uitnodigingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO", path + "nl/hoofdscherm/statistieken/betaalmethode-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES", path + "nl/hoofdscherm/statistieken/maandelijks-verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS", path + "nl/hoofdscherm/statistieken/fooi",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", path + "nl/hoofdscherm/statistieken/verkopen-per-uur",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", path + "nl/hoofdscherm/statistieken/gebruiker-verkoop",false));
        // ReportX, ReportZ and ReportZClosed share HELPINFORMEZ. ReportZ and ReportZClosed also
        // share "z-rapport".
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/x-rapport",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/z-rapport",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/z-rapport",false));
        // The "statistieken" parent follows its children, as in every builder here.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS", path + "nl/hoofdscherm/statistieken",false));
        // Configuration is the Dutch wizard root. TipoInstalacion's "type-installatie" page sits
        // beneath it.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/type-installatie",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "nl/hoofdscherm/documenten",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/voorstel-voor-inkooporders",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/inkooporders",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/inkoop-bezorgnotities",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/voorraad",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL", path + "nl/hoofdscherm/documenten/voorraad-lijst",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK", path + "nl/hoofdscherm/documenten/voorraadbewegingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle", path + "nl/hoofdscherm/documenten/voorraadbewegingen-details",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS", path + "nl/hoofdscherm/documenten/voorraad-minimums",false));
        // Sales points at "verkoop", with the payment, open-receipts and search pages under it.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "nl/hoofdscherm/verkoop",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO", path + "nl/hoofdscherm/verkoop/betaalscherm",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "nl/hoofdscherm/verkoop/open-bonnen-en-tafelbewerkingen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "nl/hoofdscherm/verkoop/product-zoeken",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "nl/hoofdscherm/setup/terminals",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "nl/hoofdscherm/statistieken/medewerkers-inklokken-uitklokken",false));
        // LicensesCli uses the same "/main/setup/clilicenses" literal as the Spanish and English
        // lists, without a Dutch folder.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "nl/hoofdscherm/setup/vergoeding",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN uses the three-argument call here too and is followed by Ordenes at
        // "keuken-gangen-orde".
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "nl/hoofdscherm/setup/keuken-gangen-orde",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "nl/hoofdscherm/setup/soorten-verkoopbonnen",false));
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "nl/hoofdscherm/setup/soorten-service",false));
        // Idiomas, pointing to "tekst-talen", is the last entry of the Dutch pda list.
        helper_nl_pda.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "nl/hoofdscherm/setup/tekst-talen",false));

        // Returns the Dutch pda list, ending with Idiomas.
        return helper_nl_pda;
    }

    /**
     * Builds the Dutch list for full-size devices. It adds the same entries, keys and paths as the
     * Dutch pda builder in the same order, and it also ends at Idiomas. A change to any Dutch
     * entry has to be repeated in both builders to keep the two sizes identical.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_nl_tablet() {
        ArrayList<cHelpWrapper.HelpSection> helper_nl_tablet = new ArrayList<>();
        // The prefix is a separate local from the Dutch pda builder's one, with the same role.
        String path = "";

        // Wizard comes first and points at "nl/", as in the Dutch pda list.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard,"HELPGENERAL",path + "nl/",false));
        // Same isLauncher read and the same requirement that psCommon.currentPragma be assigned.
        if (!psCommon.currentPragma.isLauncher)
            helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "nl/hoofdscherm",false));
        else
            helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu,"", path + "nl/hoofdscherm",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash,"", path + "nl/",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", path + "nl/hoofdscherm/gebruikers-login",false));
        // Languages uses the "setup" segment on tablets as on pdas, so the Dutch tablet list does
        // not switch folders the way the English one does.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "",path + "nl/hoofdscherm/setup/talen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos,"HELPARTICULOS",path + "nl/hoofdscherm/setup/artikelen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing,"HELPREGISTRODROID", path + "nl/hoofdscherm/setup/licenseren",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo,"HELPDEMO", path + "nl/hoofdscherm/setup/download-demo-database",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions,"HELPREGIONES", path + "nl/hoofdscherm/setup/regios",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models,"HELPMODELOS", path + "nl/hoofdscherm/setup/modellen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices,"HELPDEVICESFAST", path + "nl/hoofdscherm/setup/randapparatuur",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData,"HELPINFOEMPRESA", path + "nl/hoofdscherm/setup/bedrijfsgegevens",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies,"HELPDIVISAS", path + "nl/hoofdscherm/setup/valutas",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes,"HELPIMPUESTOS", path + "nl/hoofdscherm/setup/btw",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia,"HELPMEDIOSPAGO", path + "nl/hoofdscherm/setup/betaal-methode",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users,"HELPUSUARIOS", path + "nl/hoofdscherm/setup/gebruikers",false));
        // The wizard users page matches the Dutch pda string exactly.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast,"HELPUSUARIOSFAST",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/gebruikers",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword,"HELPCAMBIARPASSWORDUSUARIOADMIN", path + "nl/hoofdscherm/setup/verander-admin-wachtwoord",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN,"HELPDIFERENCIACIONESSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix,"HELPDIFERENCIACIONES", path + "nl/hoofdscherm/setup/matrix",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN,"HELPCLASIFICACIONESSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups,"HELPCLASIFICACIONES", path + "nl/hoofdscherm/setup/groupen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN,"HELPMODIFICADORESSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers,"HELPMODIFICADORES", path + "nl/hoofdscherm/setup/modifiers",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN,"HELPPACKSSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs,"HELPPACKS", path + "nl/hoofdscherm/setup/artikel-bundels",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN,"HELPGRUPOSPRODUCCIONSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation,"HELPGRUPOSPRODUCCION",path + "nl/hoofdscherm/setup/voorbereidingsgebieden",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices,"HELPTARIFAS",path + "nl/hoofdscherm/setup/prijs-niveaus",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast,"HELPUSUARIOSFAST",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/prijs-niveaus",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv,"HELPTARIFASWIDE",path + "nl/hoofdscherm/setup/geadvanceerde-prijs-niveaus",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN,"HELPZONASSINO"));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas,"HELPPUESTOS", path + "nl/hoofdscherm/setup/klantgebieden-and-tafels",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts,"HELPDESCUENTOS", path + "nl/hoofdscherm/setup/kortingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers,"HELPCLIENTES", path + "nl/hoofdscherm/setup/klanten",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers,"HELPPROVEEDORES", path + "nl/hoofdscherm/setup/leveranciers",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters,"HELPPARAMETROS", path + "nl/hoofdscherm/setup/aanvullende-parameters",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips,"HELPPROPINAS", path + "nl/hoofdscherm/setup/tips",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport,"HELPIMPORTAR", path + "nl/hoofdscherm/setup/data-import",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport,"HELPEXPORTAR", path + "nl/hoofdscherm/setup/data-export",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales,"HELPELIMINARHISTORICOS", path + "nl/hoofdscherm/setup/verwijder-verkoop-data",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll,"HELPELIMINARTODO", path + "nl/hoofdscherm/setup/delete-databases",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup,"", path + "nl/hoofdscherm/setup/backup-kopie",false));
        // The cash block repeats the "dagelijks-kasrapport" root and its two child pages with the
        // same keys as the Dutch pda list.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash,"HELPDAILYCASHREPORTS",path + "nl/hoofdscherm/dagelijks-kasrapport",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose,"HELPDAILYCASHREPORTS", path + "nl/hoofdscherm/dagelijks-kasrapport/dagelijks-sluiting-rapport",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement,"HELPDAILYCASHMOVEMENTS", path + "nl/hoofdscherm/dagelijks-kasrapport/geldbewegingen",false));
        // The report block under "statistieken" repeats the Dutch pda slugs in the same order.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos,"HELPARTICULOS", path + "nl/hoofdscherm/statistieken/artikelen-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes,"HELPLISTACLIENTES", path + "nl/hoofdscherm/statistieken/klanten-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas,"HELPCOMPARATIVATARIFAS",path + "nl/hoofdscherm/statistieken/prijs-niveaus-vergelijkingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes,"HELPDEUDASCLIENTES", path + "nl/hoofdscherm/statistieken/schulden-van-klanten",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual,"HELPCOMPARATIVAMENSUALVENTAS", path + "nl/hoofdscherm/statistieken/jaarlijkse-verkoop-vergelijkingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual,"HELPCOMPARATIVAMENSUALVENTAS", path + "nl/hoofdscherm/statistieken/maandelijkse-verkoop-vergelijkingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias,"HELPLISTAFAMILIAS", path + "nl/hoofdscherm/statistieken/afdelingen-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados,"HELPDAILYTAX", path + "nl/hoofdscherm/statistieken/btw-dag",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas,"HELPLISTALINEASDESCARTADAS", path + "nl/hoofdscherm/statistieken/verwijderde-regels",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores,"HELPLISTAPROVEEDORES", path + "nl/hoofdscherm/statistieken/leveranciers-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal,"HELPROLLOFISCAL", path + "nl/hoofdscherm/statistieken/electronisch-journal",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas,"HELPLISTATARIFAS", path + "nl/hoofdscherm/statistieken/prijs-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio,"HELPTICKETMEDIO", path + "nl/hoofdscherm/statistieken/gemiddelde-bon",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets,"HELPLISTATICKETS", path + "nl/hoofdscherm/statistieken/ontvangstenlijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente,"HELPTICKETSPORCLIENTE", path + "nl/hoofdscherm/statistieken/kwitanties-per-klant",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados,"HELPLISTATICKETSDESCARTADOS", path + "nl/hoofdscherm/statistieken/geannuleerde-bonnen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales,"HELPLISTAVALES",path + "es/pantalla-principal/nl/hoofdscherm/statistieken/winkeltegoed-in-behandeling",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo,"HELPVENTASPORARTICULO", path + "nl/hoofdscherm/statistieken/artikelverkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios,"HELPBENEFICIOPERIODO", path + "nl/hoofdscherm/statistieken/winst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones,"HELPVENTASPORCLASIFICACION", path + "nl/hoofdscherm/statistieken/groepen-verkopen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes,"HELPVENTASPORCLIENTE", path + "nl/hoofdscherm/statistieken/klanten-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias,"HELPVENTASPORFAMILIA", path + "nl/hoofdscherm/statistieken/afdelingen-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales,"HELPVENTASFISCALES", path + "nl/hoofdscherm/statistieken/fiscale-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos,"HELPVENTASIMPUESTO", path + "nl/hoofdscherm/statistieken/btw-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones,"HELPLISTADOINVITACIONES", path + "nl/hoofdscherm/statistieken/uitnodigingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago,"HELPVENTASMEDIOSPAGO", path + "nl/hoofdscherm/statistieken/betaalmethode-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales,"HELPVENTASMENSUALES", path + "nl/hoofdscherm/statistieken/maandelijks-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips,"HELPLISTADOPROPINAS", path + "nl/hoofdscherm/statistieken/fooi",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos,"HELPVENTASTRAMOS", path + "nl/hoofdscherm/statistieken/verkopen-per-uur",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios,"HELPVENTASUSUARIO", path + "nl/hoofdscherm/statistieken/gebruiker-verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/x-rapport",false));
        // ReportZ and ReportZClosed again share key and "z-rapport" path, so both resolve to one
        // Dutch page.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/z-rapport",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed,"HELPINFORMEZ", path + "nl/hoofdscherm/statistieken/z-rapport",false));
        // The reporting parent is placed after its children, matching the Dutch pda list.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports,"HELPREPORTS", path + "nl/hoofdscherm/statistieken",false));
        // The Dutch wizard root is identical on both sizes.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration,"",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION",path + "nl/eerste-keer-de-applicatie-starten/configuratie-wizard/type-installatie",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents,"", path + "nl/hoofdscherm/documenten",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/voorstel-voor-inkooporders",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/inkooporders",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/inkoop-bezorgnotities",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario,"HELPLISTADOCUMENTOS", path + "nl/hoofdscherm/documenten/voorraad",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario,"HELPLISTADOSTOCKACTUAL", path + "nl/hoofdscherm/documenten/voorraad-lijst",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock,"HELPLISTADOMOVIMIENTOSSTOCK", path + "nl/hoofdscherm/documenten/voorraadbewegingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle,"HELPLISTADOMOVIMIENTOSSTOCK_Detalle", path + "nl/hoofdscherm/documenten/voorraadbewegingen-details",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos,"HELPLISTADOSTOCKBAJOMINIMOS", path + "nl/hoofdscherm/documenten/voorraad-minimums",false));
        // The sales branch "verkoop" and its three child pages match the Dutch pda list.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales,"HELPVENTA", path + "nl/hoofdscherm/verkoop",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender,"HELPCOBRO", path + "nl/hoofdscherm/verkoop/betaalscherm",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano,"", path + "nl/hoofdscherm/verkoop/open-bonnen-en-tafelbewerkingen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen,"", path + "nl/hoofdscherm/verkoop/product-zoeken",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales,"", path + "nl/hoofdscherm/setup/terminals",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados,"", path + "nl/hoofdscherm/statistieken/medewerkers-inklokken-uitklokken",false));
        // The shared LicensesCli literal is used once more; it is the same string in every
        // builder.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli,"HELPLICENCIASCLI","/main/setup/clilicenses",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees,"HELPFEESDTI", path + "nl/hoofdscherm/setup/vergoeding",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap,"HELPDATACAP","/main/setup/datacap",false));
        // OrdenesYN keeps the three-argument form in the Dutch tablet list.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN,"HELPORDENESCOCINASINO",""));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes,"HELPORDENESCOCINA", path + "nl/hoofdscherm/setup/keuken-gangen-orde",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket,"HELPTIPOSTICKET", path + "nl/hoofdscherm/setup/soorten-verkoopbonnen",false));
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio,"", path + "nl/hoofdscherm/setup/soorten-service",false));
        // Idiomas is the final Dutch tablet entry. Like the Dutch pda list, this one adds no Kiosk
        // or KitchenDisplay entry.
        helper_nl_tablet.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas,"HELPIDIOMAS", path + "nl/hoofdscherm/setup/tekst-talen",false));

        // Returns the Dutch tablet list, whose content equals the Dutch pda list.
        return helper_nl_tablet;
    }
}
