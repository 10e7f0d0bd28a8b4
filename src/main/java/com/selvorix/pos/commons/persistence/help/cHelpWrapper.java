package com.selvorix.pos.commons.persistence.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

/**
 * All members are static, so baseUrl and sections are shared by every caller in the process, and
 * each builder below overwrites what the previous one left.
 */
public class cHelpWrapper {
    /**
     * Keys a help lookup; getHelpSection compares entries with ==, so only the constant's identity
     * matters and its position in this list does not affect any lookup.
     */
    public enum HelpIndex {
        Wizard,
        MainMenu,
        Splash,
        Login,
        MantenimientoArticulos,
        Languages,
        Licensing,
        Demo,
        Regions,
        Models,
        Devices,
        CompanyData,
        Currencies,
        Taxes,
        TenderMedia,
        Users,
        UsersFast,
        AdminPassword,
        MatrixYN,
        Matrix,
        GroupsYN,
        Groups,
        ModifiersYN,
        Modifiers,
        PacksYN,
        Packs,
        PreparationYN,
        Preparation,
        Prices,
        PricesFast,
        PricesAdv,
        AreasYN,
        Areas,
        Discounts,
        Customers,
        Suppliers,
        Parameters,
        Tips,
        DataImport,
        DataExport,
        DeleteSales,
        DeleteAll,
        Backup,
        DailyCash,
        DailyCashClose,
        DailyCashMovement,
        ReportArticulos,
        ReportClientes,
        ReportComparativaTarifas,
        ReportDeudasClientes,
        ReportEvolucionAnual,
        ReportEvolucionMensual,
        ReportFamilias,
        ReportImpuestosDesglosados,
        ReportLineasDescartadas,
        ReportProveedores,
        ReportRolloFiscal,
        ReportTarifas,
        ReportTicketMedio,
        ReportTickets,
        ReportTicketsCliente,
        ReportTicketsDescartados,
        ReportVales,
        ReportVentasArticulo,
        ReportVentasBeneficios,
        ReportVentasClasificaciones,
        ReportVentasClientes,
        ReportVentasFamilias,
        ReportVentasFiscales,
        ReportVentasImpuestos,
        ReportVentasInvitaciones,
        ReportVentasMediosPago,
        ReportVentasMensuales,
        ReportVentasTips,
        ReportVentasTramos,
        ReportVentasUsuarios,
        ReportX,
        ReportZ,
        ReportZClosed,
        Reports,
        Configuration,
        TipoInstalacion,
        Documents,
        PropuestaPedido,
        PedidoCompra,
        AlbaranCompra,
        Inventario,
        ListadoInventario,
        ListadoStocksMinimos,
        ListadoMovientosStock,
        ListadoMovientosStockDetalle,
        Sales,
        Tender,
        Plano,
        SearchScreen,
        Terminales,
        ReportEntradasSalidasEmpleados,
        LicensesCli,
        Fees,
        Datacap,
        OrdenesYN,
        Ordenes,
        TiposTicket,
        TiposServicio,
        Idiomas,
        KitchenDisplay,
        Kiosk
    }

    /**
     * One lookup entry: the screen it belongs to, the reference to return without a network, and
     * the online address, which keeps the language placeholder until getHelpSection passes it
     * through applyLanguage.
     */
    public static class HelpSection {
        /**
         * Matched with == in getHelpSection; only the first entry for an index is ever returned,
         * so a later duplicate would have no effect.
         */
        public HelpIndex mHelpIndex;
        /**
         * Returned unchanged when there is no network or no usable online address; the builders
         * here pass either a help key string such as HELPGENERAL or an empty string, and an entry
         * with an empty key yields an empty result offline.
         */
        public String mHelpRefOffline;
        /**
         * Either null, from the two-argument constructor, or baseUrl joined to the page path;
         * getHelpSection falls back to the offline key when pBasics.isNotNullAndEmpty rejects it.
         */
        public String mHelpRefOnline;

        /**
         * Copies the static baseUrl as it is at construction time, so baseUrl must be set before
         * the list is built; changing baseUrl later does not touch entries already made.
         */
        public HelpSection(HelpIndex index, String offline, String online) {
            mHelpIndex = index;
            mHelpRefOffline = offline;
            // Example: with baseUrl B and path /main/setup/taxes the stored value is
            // B%language%/main/setup/taxes, and the placeholder is replaced only on lookup. An
            // empty path still yields B%language%, so such an entry has a non-empty online
            // address.
            mHelpRefOnline = baseUrl + languagePlaceholder + online;
        }

        /**
         * For screens with no online page, such as the YN entries; the null online address makes
         * getHelpSection return the offline key even while connected.
         */
        public HelpSection(HelpIndex index, String offline) {
            mHelpIndex = index;
            mHelpRefOffline = offline;
            mHelpRefOnline = null;
        }

        /**
         * Joins baseUrl straight to the path without the placeholder, so applyLanguage finds
         * nothing to replace and the address is the same for every language; the boolean only
         * selects this overload and is not read.
         */
        public HelpSection(HelpIndex index, String offline, String online, boolean deleteme) {
            mHelpIndex = index;
            mHelpRefOffline = offline;
            mHelpRefOnline = baseUrl + online;
        }
    }

    /**
     * Marker written into online addresses by the three-argument constructor and replaced by
     * applyLanguage; if it were changed after sections are built, stored addresses would keep the
     * old marker and applyLanguage would no longer find it.
     */
    public static String languagePlaceholder = "%language%";
    public static String baseUrl = "";

    /**
     * Replaces every occurrence of the placeholder with the language code, prefixed with royal.
     * for royal_market and royal_cli_market; for instance, with language 10 the value
     * B%language%/main becomes Bnl/main, or Broyal.nl/main for those two kinds.
     */
    public static String applyLanguage(String uri) {
        String rc = uri;
        // A uri that pBasics.isNotNullAndEmpty rejects is returned as given, so replace is never
        // called on it.
        if (pBasics.isNotNullAndEmpty(uri)) {
            switch (psCommon.currentPragma.pragmaKind) {
                case royal_market:
                case royal_cli_market:
                    rc = uri.replace(languagePlaceholder, "royal." + getLanguageCode());
                    break;
                default:
                    rc = uri.replace(languagePlaceholder, "" + getLanguageCode());
                    break;
            }
        } else
            rc = uri;
        return rc;
    }

    /**
     * Gives the same result as isNetworkAvailable and keeps no cached value, so each call queries
     * the connectivity service again.
     */
    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    /**
     * Shared lookup list, null until initialize or one of the init methods runs; each builder here
     * swaps in a new list rather than editing the old one. getHelpSection needs it non-null,
     * because iterating a null list throws NullPointerException.
     */
    public static ArrayList<HelpSection> sections;

    /**
     * Returns only "es", "nl" or "en". selvorix_sabadell always gets "es", whatever the current
     * language. Elsewhere, language values 0, 1, 2, 3 and 19 give "es", 10 gives "nl", and every
     * other value falls back to "en".
     */
    public static String getLanguageCode() {
        // The language value is read from psCommon.INSTANCE on every call, so a language change
        // shows up on the next lookup of any entry that carries the placeholder.
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_sabadell:
                switch (psCommon.INSTANCE.getCURRENT_LANGUAGE()) {
                    default:
                        return "es";
                }
            default:
                switch (psCommon.INSTANCE.getCURRENT_LANGUAGE()) {
                    case 1:
                    case 2:
                    case 3:
                    case 0:
                    case 19:
                        return "es";
                    case 10:
                        return "nl";
                    default:
                        return "en";
                }
        }
    }

    /**
     * Builds the list with routed page paths, each joined to baseUrl and the placeholder by the
     * three-argument constructor; initialize calls it for the posd and royal kinds only after
     * setting baseUrl.
     */
    public static void initOnlineSections() {
        // A fresh list, so a repeat call discards all earlier entries, including a list built by
        // another helper.
        sections = new ArrayList<>();
        sections.add(new HelpSection(HelpIndex.Wizard, "HELPGENERAL", "/"));
        if (!psCommon.currentPragma.isLauncher) {
            sections.add(new HelpSection(HelpIndex.MainMenu, "", "/main"));
        } else {
            sections.add(new HelpSection(HelpIndex.MainMenu, "", "/maincashr"));
        }
        // Splash shares the root path with Wizard but has an empty offline key, so without a
        // network it yields an empty string.
        sections.add(new HelpSection(HelpIndex.Splash, "", "/"));
        sections.add(new HelpSection(HelpIndex.Login, "", "/main/identification"));
        sections.add(new HelpSection(HelpIndex.Languages, "", "/main/setup/languages"));
        sections.add(new HelpSection(HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "/main/setup/items"));
        sections.add(new HelpSection(HelpIndex.Licensing, "HELPREGISTRODROID", "/main/setup/licensing"));
        sections.add(new HelpSection(HelpIndex.Demo, "HELPDEMO", "/main/setup/demo"));
        sections.add(new HelpSection(HelpIndex.Regions, "HELPREGIONES", "/main/setup/regions"));
        sections.add(new HelpSection(HelpIndex.Models, "HELPMODELOS", "/main/setup/models"));
        sections.add(new HelpSection(HelpIndex.Devices, "HELPDEVICESFAST", "/main/setup/peripherals"));
        sections.add(new HelpSection(HelpIndex.CompanyData, "HELPINFOEMPRESA", "/main/setup/companydata"));
        sections.add(new HelpSection(HelpIndex.Currencies, "HELPDIVISAS", "/main/setup/currencies"));
        sections.add(new HelpSection(HelpIndex.Taxes, "HELPIMPUESTOS", "/main/setup/taxes"));
        sections.add(new HelpSection(HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "/main/setup/tendermedia"));
        sections.add(new HelpSection(HelpIndex.Users, "HELPUSUARIOS", "/main/setup/users"));
        // UsersFast and PricesFast use page-file paths here rather than routed paths, and
        // PricesFast reuses the UsersFast offline key.
        sections.add(new HelpSection(HelpIndex.UsersFast, "HELPUSUARIOSFAST", "/UsersW.html"));
        sections.add(new HelpSection(HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "/main/setup/adminpassword"));
        // The YN screens get no online address, so they return their offline key whether or not a
        // network is up.
        sections.add(new HelpSection(HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        sections.add(new HelpSection(HelpIndex.Matrix, "HELPDIFERENCIACIONES", "/main/setup/matrix"));
        sections.add(new HelpSection(HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        sections.add(new HelpSection(HelpIndex.Groups, "HELPCLASIFICACIONES", "/main/setup/groups"));
        sections.add(new HelpSection(HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        sections.add(new HelpSection(HelpIndex.Modifiers, "HELPMODIFICADORES", "/main/setup/modifiers"));
        sections.add(new HelpSection(HelpIndex.PacksYN, "HELPPACKSSINO"));
        sections.add(new HelpSection(HelpIndex.Packs, "HELPPACKS", "/main/setup/packs"));
        sections.add(new HelpSection(HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        sections.add(new HelpSection(HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "/main/setup/preparation"));
        sections.add(new HelpSection(HelpIndex.Prices, "HELPTARIFAS", "/main/setup/pricelevels"));
        sections.add(new HelpSection(HelpIndex.PricesFast, "HELPUSUARIOSFAST", "/PriceLevelsW.html"));
        sections.add(new HelpSection(HelpIndex.PricesAdv, "HELPTARIFASWIDE", "/main/setup/advpricelevels"));
        sections.add(new HelpSection(HelpIndex.AreasYN, "HELPZONASSINO"));
        sections.add(new HelpSection(HelpIndex.Areas, "HELPPUESTOS", "/main/setup/consumerareas"));
        sections.add(new HelpSection(HelpIndex.Discounts, "HELPDESCUENTOS", "/main/setup/discounts"));
        sections.add(new HelpSection(HelpIndex.Customers, "HELPCLIENTES", "/main/setup/customers"));
        sections.add(new HelpSection(HelpIndex.Suppliers, "HELPPROVEEDORES", "/main/setup/suppliers"));
        sections.add(new HelpSection(HelpIndex.Parameters, "HELPPARAMETROS", "/main/setup/parameters"));
        sections.add(new HelpSection(HelpIndex.Tips, "HELPPROPINAS", "/main/setup/tips"));
        sections.add(new HelpSection(HelpIndex.DataImport, "HELPIMPORTAR", "/main/setup/import"));
        sections.add(new HelpSection(HelpIndex.DataExport, "HELPEXPORTAR", "/main/setup/exports"));
        sections.add(new HelpSection(HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "/main/setup/deletesales"));
        sections.add(new HelpSection(HelpIndex.DeleteAll, "HELPELIMINARTODO", "/main/setup/deletedatabases"));
        // Backup has an empty offline key: lookups without a network return an empty string,
        // connected ones return the backup page.
        sections.add(new HelpSection(HelpIndex.Backup, "", "/main/setup/backup"));
        sections.add(new HelpSection(HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "/main/daily"));
        sections.add(new HelpSection(HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "/main/daily/dailyclose"));
        sections.add(new HelpSection(HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "/main/daily/editcash"));
        sections.add(new HelpSection(HelpIndex.ReportArticulos, "HELPARTICULOS", "/main/reporting/itemslist"));
        sections.add(new HelpSection(HelpIndex.ReportClientes, "HELPLISTACLIENTES", "/main/reporting/customerslist"));
        sections.add(new HelpSection(HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "/main/reporting/pricecomparison"));
        sections.add(new HelpSection(HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "/main/reporting/pendingstore"));
        sections.add(new HelpSection(HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "/main/reporting/yearlycomparison"));
        sections.add(new HelpSection(HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "/main/reporting/monthlycomparison"));
        sections.add(new HelpSection(HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "/main/reporting/departmentslist"));
        sections.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "/main/reporting/taxesday"));
        sections.add(new HelpSection(HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "/main/reporting/cancelledlines"));
        // ReportProveedores shares the customers list path with ReportClientes, as ReportVales
        // shares the pending store path with ReportDeudasClientes, so both indices of each pair
        // open the same page online.
        sections.add(new HelpSection(HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "/main/reporting/customerslist"));
        sections.add(new HelpSection(HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "/main/reporting/electronicjournal"));
        sections.add(new HelpSection(HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "/main/reporting/pricelist"));
        sections.add(new HelpSection(HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "/main/reporting/averagereceipt"));
        sections.add(new HelpSection(HelpIndex.ReportTickets, "HELPLISTATICKETS", "/main/reporting/receiptslist"));
        sections.add(new HelpSection(HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "/main/reporting/customersales"));
        sections.add(new HelpSection(HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "/main/reporting/cancelledreceipts"));
        sections.add(new HelpSection(HelpIndex.ReportVales, "HELPLISTAVALES", "/main/reporting/pendingstore"));
        sections.add(new HelpSection(HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "/main/reporting/itemsales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "/main/reporting/profitreport"));
        sections.add(new HelpSection(HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "/main/reporting/groupsales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "/main/reporting/customersales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "/main/reporting/departmentsales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "/main/reporting/fiscalsales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "/main/reporting/taxsales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "/main/reporting/compsreport"));
        sections.add(new HelpSection(HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "/main/reporting/tendersales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "/main/reporting/monthlysales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "/main/reporting/tipsreport"));
        sections.add(new HelpSection(HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "/main/reporting/hourlysales"));
        sections.add(new HelpSection(HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "/main/reporting/usersales"));
        // ReportX, ReportZ and ReportZClosed share one offline key, and the two Z entries also
        // share one page.
        sections.add(new HelpSection(HelpIndex.ReportX, "HELPINFORMEZ", "/main/reporting/xreport"));
        sections.add(new HelpSection(HelpIndex.ReportZ, "HELPINFORMEZ", "/main/reporting/zreport"));
        sections.add(new HelpSection(HelpIndex.ReportZClosed, "HELPINFORMEZ", "/main/reporting/zreport"));
        sections.add(new HelpSection(HelpIndex.Reports, "HELPREPORTS", "/main/reporting"));
        // Configuration and TipoInstalacion sit under the wizard path rather than under main.
        sections.add(new HelpSection(HelpIndex.Configuration, "", "/wizard"));
        sections.add(new HelpSection(HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "/wizard/network"));
        sections.add(new HelpSection(HelpIndex.Documents, "", "/main/documents"));
        sections.add(new HelpSection(HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "/main/documents/purchaseproposal"));
        sections.add(new HelpSection(HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "/main/documents/purchaseorders"));
        sections.add(new HelpSection(HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "/main/documents/purchasedelivery"));
        sections.add(new HelpSection(HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "/main/documents/inventory"));
        sections.add(new HelpSection(HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "/main/documents/inventorylist"));
        sections.add(new HelpSection(HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "/main/documents/stockmovements"));
        sections.add(new HelpSection(HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "/main/documents/stockmovements"));
        sections.add(new HelpSection(HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "/main/documents/lowstock"));
        sections.add(new HelpSection(HelpIndex.Sales, "HELPVENTA", "/main/sales"));
        sections.add(new HelpSection(HelpIndex.Tender, "HELPCOBRO", "/main/sales/tenderscreen"));
        sections.add(new HelpSection(HelpIndex.Plano, "", "/main/sales/tablesalesscreen"));
        sections.add(new HelpSection(HelpIndex.SearchScreen, "", "/main/sales/searchscreen"));
        sections.add(new HelpSection(HelpIndex.Terminales, "", "/main/setup/terminals"));
        sections.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados, "", "/main/reporting/employees"));
        sections.add(new HelpSection(HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/main/setup/clilicenses"));
        sections.add(new HelpSection(HelpIndex.Fees, "HELPFEESDTI", "/main/setup/fees"));
        sections.add(new HelpSection(HelpIndex.Datacap, "HELPDATACAP", "/main/setup/datacap"));
        // OrdenesYN goes through the three-argument constructor with an empty path, so unlike the
        // other YN entries it returns baseUrl plus the language code when connected.
        sections.add(new HelpSection(HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        sections.add(new HelpSection(HelpIndex.Ordenes, "HELPORDENESCOCINA", "/main/setup/preparationorder"));
        sections.add(new HelpSection(HelpIndex.TiposTicket, "HELPTIPOSTICKET", "/main/setup/receiptyypes"));
        sections.add(new HelpSection(HelpIndex.TiposServicio, "HELPTIPOSSERVICIO", "/main/setup/typesservice"));
        // KitchenDisplay and Kiosk are not added, so with this list getHelpSection returns an
        // empty string for them.
        sections.add(new HelpSection(HelpIndex.Idiomas, "HELPIDIOMAS", "/main/setup/textlanguages"));
    }

    /**
     * Adds the same indices in the same order as initOnlineSections, with page file names in place
     * of routed paths. These still go through the three-argument constructor, so each stored
     * address is baseUrl, the placeholder and the file name, and lookups treat it like the routed
     * list.
     */
    public static void initOfflineSections() {
        // Replaces the whole list, exactly as initOnlineSections does.
        sections = new ArrayList<>();
        sections.add(new HelpSection(HelpIndex.Wizard, "HELPGENERAL", "/Wizard.html"));
        if (!psCommon.currentPragma.isLauncher) {
            sections.add(new HelpSection(HelpIndex.MainMenu, "", "/Main.html"));
        } else {
            sections.add(new HelpSection(HelpIndex.MainMenu, "", "/MainCashR.html"));
        }
        // Splash keeps the bare root path here too, so its address ends without a file name.
        sections.add(new HelpSection(HelpIndex.Splash, "", "/"));
        sections.add(new HelpSection(HelpIndex.Login, "", "/Identification.html"));
        sections.add(new HelpSection(HelpIndex.Languages, "", "/Languages.html"));
        sections.add(new HelpSection(HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "/Items.html"));
        sections.add(new HelpSection(HelpIndex.Licensing, "HELPREGISTRODROID", "/Licensing.html"));
        sections.add(new HelpSection(HelpIndex.Demo, "HELPDEMO", "/Demo.html"));
        sections.add(new HelpSection(HelpIndex.Regions, "HELPREGIONES", "/Regions.html"));
        sections.add(new HelpSection(HelpIndex.Models, "HELPMODELOS", "/Models.html"));
        sections.add(new HelpSection(HelpIndex.Devices, "HELPDEVICESFAST", "/Peripherals.html"));
        sections.add(new HelpSection(HelpIndex.CompanyData, "HELPINFOEMPRESA", "/CompanyData.html"));
        sections.add(new HelpSection(HelpIndex.Currencies, "HELPDIVISAS", "/Currencies.html"));
        sections.add(new HelpSection(HelpIndex.Taxes, "HELPIMPUESTOS", "/Taxes.html"));
        sections.add(new HelpSection(HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "/TenderMedia.html"));
        sections.add(new HelpSection(HelpIndex.Users, "HELPUSUARIOS", "/Users.html"));
        sections.add(new HelpSection(HelpIndex.UsersFast, "HELPUSUARIOSFAST", "/UsersW.html"));
        sections.add(new HelpSection(HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "/AdminPassword.html"));
        sections.add(new HelpSection(HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        sections.add(new HelpSection(HelpIndex.Matrix, "HELPDIFERENCIACIONES", "/Matrix.html"));
        sections.add(new HelpSection(HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        sections.add(new HelpSection(HelpIndex.Groups, "HELPCLASIFICACIONES", "/Groups.html"));
        sections.add(new HelpSection(HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        sections.add(new HelpSection(HelpIndex.Modifiers, "HELPMODIFICADORES", "/Modifiers.html"));
        sections.add(new HelpSection(HelpIndex.PacksYN, "HELPPACKSSINO"));
        sections.add(new HelpSection(HelpIndex.Packs, "HELPPACKS", "/Packs.html"));
        sections.add(new HelpSection(HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        sections.add(new HelpSection(HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "/Preparation.html"));
        sections.add(new HelpSection(HelpIndex.Prices, "HELPTARIFAS", "/PriceLevels.html"));
        sections.add(new HelpSection(HelpIndex.PricesFast, "HELPUSUARIOSFAST", "/PriceLevelsW.html"));
        sections.add(new HelpSection(HelpIndex.PricesAdv, "HELPTARIFASWIDE", "/AdvPriceLevels.html"));
        sections.add(new HelpSection(HelpIndex.AreasYN, "HELPZONASSINO"));
        sections.add(new HelpSection(HelpIndex.Areas, "HELPPUESTOS", "/ConsumerAreas.html"));
        sections.add(new HelpSection(HelpIndex.Discounts, "HELPDESCUENTOS", "/Discounts.html"));
        sections.add(new HelpSection(HelpIndex.Customers, "HELPCLIENTES", "/Customers.html"));
        sections.add(new HelpSection(HelpIndex.Suppliers, "HELPPROVEEDORES", "/Suppliers.html"));
        sections.add(new HelpSection(HelpIndex.Parameters, "HELPPARAMETROS", "/Parameters.html"));
        sections.add(new HelpSection(HelpIndex.Tips, "HELPPROPINAS", "/Tips.html"));
        sections.add(new HelpSection(HelpIndex.DataImport, "HELPIMPORTAR", "/Import.html"));
        sections.add(new HelpSection(HelpIndex.DataExport, "HELPEXPORTAR", "/Export.html"));
        sections.add(new HelpSection(HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "/DeleteSales.html"));
        sections.add(new HelpSection(HelpIndex.DeleteAll, "HELPELIMINARTODO", "/DeleteDatabases.html"));
        sections.add(new HelpSection(HelpIndex.Backup, "", "/Backup.html"));
        sections.add(new HelpSection(HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "/Daily.html"));
        sections.add(new HelpSection(HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "/DailyClose.html"));
        sections.add(new HelpSection(HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "/EditCash.html"));
        sections.add(new HelpSection(HelpIndex.ReportArticulos, "HELPARTICULOS", "/ItemsList.html"));
        sections.add(new HelpSection(HelpIndex.ReportClientes, "HELPLISTACLIENTES", "/CustomersList.html"));
        sections.add(new HelpSection(HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "/PriceComparison.html"));
        sections.add(new HelpSection(HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "/PendingStore.html"));
        sections.add(new HelpSection(HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "/YearlyComparison.html"));
        sections.add(new HelpSection(HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "/MonthlyComparison.html"));
        sections.add(new HelpSection(HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "/DepartmentsList.html"));
        sections.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "/TaxesDay.html"));
        sections.add(new HelpSection(HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "/CancelledLines.html"));
        sections.add(new HelpSection(HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "/CustomersList.html"));
        sections.add(new HelpSection(HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "/ElectronicJournal.html"));
        sections.add(new HelpSection(HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "/PriceList.html"));
        sections.add(new HelpSection(HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "/AverageReceipt.html"));
        sections.add(new HelpSection(HelpIndex.ReportTickets, "HELPLISTATICKETS", "/ReceiptsList.html"));
        sections.add(new HelpSection(HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "/CustomerSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "/CancelledReceipts.html"));
        sections.add(new HelpSection(HelpIndex.ReportVales, "HELPLISTAVALES", "/PendingStore.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "/ItemSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "/ProfitReport.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "/GroupSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "/CustomerSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "/DepartmentSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "/FiscalSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "/TaxSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "/CompsReport.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "/TenderSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "/MonthlySales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "/TipsReport.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "/HourlySales.html"));
        sections.add(new HelpSection(HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "/UserSales.html"));
        sections.add(new HelpSection(HelpIndex.ReportX, "HELPINFORMEZ", "/XReport.html"));
        sections.add(new HelpSection(HelpIndex.ReportZ, "HELPINFORMEZ", "/ZReport.html"));
        sections.add(new HelpSection(HelpIndex.ReportZClosed, "HELPINFORMEZ", "/ZReport.html"));
        sections.add(new HelpSection(HelpIndex.Reports, "HELPREPORTS", "/Reporting.html"));
        sections.add(new HelpSection(HelpIndex.Configuration, "", "/Setup.html"));
        sections.add(new HelpSection(HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "/Network.html"));
        sections.add(new HelpSection(HelpIndex.Documents, "", "/Documents.html"));
        sections.add(new HelpSection(HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "/PurchaseProposal.html"));
        sections.add(new HelpSection(HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "/PurchaseOrders.html"));
        sections.add(new HelpSection(HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "/PurchaseDelivery.html"));
        sections.add(new HelpSection(HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "/Inventory.html"));
        sections.add(new HelpSection(HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "/InventoryList.html"));
        sections.add(new HelpSection(HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "/StockMovements.html"));
        sections.add(new HelpSection(HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "/StockMovements.html"));
        sections.add(new HelpSection(HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "/LowStock.html"));
        sections.add(new HelpSection(HelpIndex.Sales, "HELPVENTA", "/Sales.html"));
        sections.add(new HelpSection(HelpIndex.Tender, "HELPCOBRO", "/TenderScreen.html"));
        sections.add(new HelpSection(HelpIndex.Plano, "", "/TableSalesScreen.html"));
        sections.add(new HelpSection(HelpIndex.SearchScreen, "", "/SearchScreen.html"));
        sections.add(new HelpSection(HelpIndex.Terminales, "", "/Terminals.html"));
        sections.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados, "", "/UsersWorkInOut.html"));
        sections.add(new HelpSection(HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/CliLicenses.html"));
        sections.add(new HelpSection(HelpIndex.Fees, "HELPFEESDTI", "/Fees.html"));
        sections.add(new HelpSection(HelpIndex.Datacap, "HELPDATACAP", "/Datacap.html"));
        sections.add(new HelpSection(HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        sections.add(new HelpSection(HelpIndex.Ordenes, "HELPORDENESCOCINA", "/PreparationOrder.html"));
        sections.add(new HelpSection(HelpIndex.TiposTicket, "HELPTIPOSTICKET", "/ReceiptTypes.html"));
        // TiposServicio is the only entry in this list whose file name is lowercase with
        // underscores; the name is joined exactly as given.
        sections.add(new HelpSection(HelpIndex.TiposServicio, "HELPTIPOSSERVICIO", "/tipos_de_servicio.html"));
        sections.add(new HelpSection(HelpIndex.Idiomas, "HELPIDIOMAS", "/TextLanguages.html"));
    }

    /**
     * Returns true only when the app context is available, the connectivity service exists and the
     * active network reports itself connected; every other outcome gives false.
     */
    public static boolean isNetworkAvailable() {
        boolean rc = false;
        try {
            // The context lookup is wrapped in try, so an exception while reaching it counts as no
            // network instead of escaping into the help lookup.
            if (psCommon.INSTANCE.getContext() == null)
                return false;
        } catch (Exception ex) {
            return rc;
        }
        // getSystemService can return null when the service is unavailable, and the next check
        // turns that into false.
        ConnectivityManager connectivityManager = (ConnectivityManager) psCommon.INSTANCE.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come before isConnected.
        rc = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return rc;
    }

    /**
     * Example: after initialize for a royal kind with language 0 and a connected network, Login
     * returns baseUrl followed by royal.es/main/identification; with no network it returns its
     * empty offline key.
     */
    public static String getHelpSection(HelpIndex index) {
        HelpSection section = null;
        // Linear scan in list order that stops at the first entry whose index matches.
        for (HelpSection h : sections) {
            if (h.mHelpIndex == index) {
                section = h;
                break;
            }
        }
        // Connectivity is checked before the online address is considered, so an entry from the
        // two-argument constructor returns its offline key either way, and an index with no entry
        // returns an empty string.
        if (section != null)
            if (!isNetworkAvailable())
                return section.mHelpRefOffline;
            else if (pBasics.isNotNullAndEmpty(section.mHelpRefOnline))
                return applyLanguage(section.mHelpRefOnline);
            else
                return section.mHelpRefOffline;
        else
            return "";
    }

    public static void initialize() {
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_sabadell:
                // Most kinds choose a tablet or a smaller-screen baseUrl from pBasics.IsFullSize;
                // the posd kinds use pBasics.isPlus8Inch, and the royal kinds use one baseUrl for
                // every size.
                if (pBasics.IsFullSize())
                    baseUrl = "https://help.example/pos-bank-tablet-";
                else
                    baseUrl = "https://help.example/pos-bank-";
                // Another helper builds the list here and receives the language code in effect at
                // this moment; getHelpSection still passes its online addresses through
                // applyLanguage.
                sections = cHelpSabadell.initializeHelper(getLanguageCode());
                break;
            case posd_market:
            case posd_cli_market:
                if (pBasics.isPlus8Inch())
                    baseUrl = "https://help.example/pos-d-tablet-";
                else
                    baseUrl = "https://help.example/pos-d-pda-";
                // baseUrl is already assigned at this point, which the HelpSection constructors
                // need because they copy it into every entry.
                initOnlineSections();
                break;
            case maestro_market:
            case maestro_kiosk:
                if (pBasics.IsFullSize())
                    baseUrl = "https://help.example/brand-c-tablet-";
                else
                    baseUrl = "https://help.example/brand-c-";
                sections = cHelpMaestroPos.initializeHelper(getLanguageCode());
                break;
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_batch:
            case unicopos_makro:
            case unicopos_market:
                if (pBasics.IsFullSize())
                    baseUrl = "https://help.example/brand-b-tablet-";
                else
                    baseUrl = "https://help.example/brand-b-";
                sections = cHelpUnicoPOS.initializeHelper(getLanguageCode());
                break;
            case royal_market:
            case royal_cli_market:
                // The royal kinds also get the royal. prefix on the language code from
                // applyLanguage, on top of this single baseUrl.
                baseUrl = "https://help.example/brand-a-";
                initOnlineSections();
                break;
            default:
                if (pBasics.IsFullSize())
                    baseUrl = "https://help.example/pos-r4-tablet-";
                else
                    baseUrl = "https://help.example/pos-r4-";
                sections = cHelpSelvoRix.initializeHelper(getLanguageCode());
                break;
        }
    }
}
