/*
 * Builds the ordered list of help sections that ties each screen's HelpIndex to a help key and a
 * path in the French help site. initializeHelper takes a language code and uses
 * pBasics.IsFullSize() to pick either the tablet builder or the pda builder. Both builders are
 * public, so callers can also use one directly. Each builder creates a new ArrayList on every
 * call, appends entries in a fixed order and returns it, so the class keeps no state between
 * calls. The builders read psCommon.currentPragma, which must be assigned before either one runs.
 */
package com.selvorix.pos.commons.persistence.help;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields. Every result therefore comes from the constants written
 * in the builders plus two global reads: pBasics.IsFullSize() in the dispatcher and
 * psCommon.currentPragma in the builders.
 */
public class cHelpMaestroPos {
    /**
     * Matches lang case-sensitively against "es" and "fr". Any other value, such as "en" or "FR",
     * goes to the default branch. A null lang throws NullPointerException at the switch, because a
     * Java switch on a null String does that before any case is tested.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper(String lang) {

        // Each branch returns directly, so the switch cannot fall through into the next case even
        // though there is no break.
        switch (lang) {
            case "es":
                // IsFullSize() is called again on every call rather than cached here, so the
                // layout chosen follows whatever that method reports at the moment
                // initializeHelper runs. A true result selects the tablet builder and false
                // selects the pda builder.
                if (pBasics.IsFullSize()) {
                    return initializeHelper_fr_tablet();
                } else {
                    return initializeHelper_fr_pda();
                }
            // Like the first case, this one decides only by the IsFullSize() result and passes no
            // language value on, because neither builder takes a parameter.
            case "fr":
                if (pBasics.IsFullSize()) {
                    return initializeHelper_fr_tablet();
                } else {
                    return initializeHelper_fr_pda();
                }
            // Covers every language code not listed in the cases above, so an unrecognised code
            // still returns a full list and never an empty one or null.
            default:
                if (pBasics.IsFullSize()) {
                    return initializeHelper_fr_tablet();
                } else {
                    return initializeHelper_fr_pda();
                }
        }
    }

    /**
     * Returns a freshly built, mutable list. Every call constructs new HelpSection objects, so a
     * caller that adds, removes or reorders entries changes only its own copy and never affects
     * what later calls return.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_fr_pda() {
        // A local list with default capacity that grows as entries are appended. Insertion order
        // is the order of the add calls below, and nothing sorts the list or removes duplicates
        // afterwards.
        ArrayList<cHelpWrapper.HelpSection> helperSections = new ArrayList<>();

        // The Wizard entry comes first and points to the site root "fr/". Splash below uses the
        // same root path, so a path alone does not identify a single HelpIndex.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard, "HELPGENERAL", "fr/", false));
        // Reads psCommon.currentPragma.isLauncher on every call. If currentPragma has not been
        // assigned yet, this line throws NullPointerException before any further entries are
        // added.
        if (!psCommon.currentPragma.isLauncher) {
            helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "fr/ecran-principal", false));
        } else {
            helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "fr/ecran-principal", false));
        }
        // Splash uses an empty key together with the root path, the same path the Wizard entry
        // uses.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash, "", "fr/", false));
        // Login is the first entry under "fr/ecran-principal/", the main-screen branch that most
        // of the following paths extend.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", "fr/ecran-principal/connexion-utilisateur",false));
        // From here through Backup, most paths sit under "fr/ecran-principal/installation/", the
        // setup pages. The exceptions are UsersFast and PricesFast, which point into the
        // first-start configuration assistant instead.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "", "fr/ecran-principal/installation/langues", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "fr/ecran-principal/installation/articles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing, "HELPREGISTRODROID", "fr/ecran-principal/installation/licence", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo, "HELPDEMO", "fr/ecran-principal/installation/telecharger-la-base-de-donnees-de-demonstration", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions, "HELPREGIONES", "fr/ecran-principal/installation/regions", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models, "HELPMODELOS", "fr/ecran-principal/installation/modeles", false));
        // Devices maps to the peripherals page under installation.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices, "HELPDEVICESFAST", "fr/ecran-principal/installation/peripheriques", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData, "HELPINFOEMPRESA", "fr/ecran-principal/installation/les-donnees-de-la-societe", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies, "HELPDIVISAS", "fr/ecran-principal/installation/devises", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes, "HELPIMPUESTOS", "fr/ecran-principal/installation/taxes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "fr/ecran-principal/installation/methodes-de-paiement", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users, "HELPUSUARIOS", "fr/ecran-principal/installation/utilisateurs", false));
        // UsersFast shares its topic with Users two lines above but points to the configuration
        // assistant branch rather than the installation branch. The same subject can therefore
        // open different pages depending on which index a screen passes.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast, "HELPUSUARIOSFAST", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/utilisateurs", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "fr/ecran-principal/installation/changer-le-mot-de-passe-admin", false));
        // MatrixYN uses the shorter two-argument constructor, which supplies only an index and a
        // key and gives no path and no flag. GroupsYN, ModifiersYN, PacksYN, PreparationYN and
        // AreasYN follow the same pattern. Each of these entries sits directly before its partner
        // index, which carries the full four-argument form with a path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix, "HELPDIFERENCIACIONES", "fr/ecran-principal/installation/matrice", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups, "HELPCLASIFICACIONES", "fr/ecran-principal/installation/groupes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        // Modifiers uses the key HELPMODIFICADORES and maps to the "commentaires" page, so the
        // path segment does not repeat the index name.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers, "HELPMODIFICADORES", "fr/ecran-principal/installation/commentaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN, "HELPPACKSSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs, "HELPPACKS", "fr/ecran-principal/installation/menus", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "fr/ecran-principal/installation/zones-de-preparation", false));
        // Prices, PricesFast and PricesAdv are three separate indexes with three different paths:
        // the installation page, the configuration-assistant page and the advanced price-levels
        // page.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices, "HELPTARIFAS", "fr/ecran-principal/installation/niveaux-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast, "HELPUSUARIOSFAST", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/niveaux-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv, "HELPTARIFASWIDE", "fr/ecran-principal/installation/niveaux-de-prix-avances", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN, "HELPZONASSINO"));
        // Areas uses the key HELPPUESTOS and maps to the tables-and-plans page. Its YN partner,
        // added just before it, uses a different key, HELPZONASSINO.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas, "HELPPUESTOS", "fr/ecran-principal/installation/tables-et-plans", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts, "HELPDESCUENTOS", "fr/ecran-principal/installation/reductions", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers, "HELPCLIENTES", "fr/ecran-principal/installation/clients", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers, "HELPPROVEEDORES", "fr/ecran-principal/installation/fournisseurs", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters, "HELPPARAMETROS", "fr/ecran-principal/installation/parametres-supplementaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips, "HELPPROPINAS", "fr/ecran-principal/installation/pourboires", false));
        // DataImport and DataExport are paired entries with matching key and path shapes, one for
        // importing and one for exporting.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport, "HELPIMPORTAR", "fr/ecran-principal/installation/importation-de-donnees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport, "HELPEXPORTAR", "fr/ecran-principal/installation/exportation-de-donnees", false));
        // DeleteSales and DeleteAll use separate keys and separate paths under installation, so
        // the two deletion screens open different help pages.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "fr/ecran-principal/installation/supprimer-les-donnees-de-vente", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll, "HELPELIMINARTODO", "fr/ecran-principal/installation/supprimer-les-bases-de-donnees", false));
        // Backup passes an empty key with an installation path, as do several other entries such
        // as MainMenu, Login and Languages.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup, "", "fr/ecran-principal/installation/sauvegarde", false));
        // Three daily-cash indexes share the branch "rapport-des-reglements-journaliers".
        // DailyCash and DailyCashClose use the same key, HELPDAILYCASHREPORTS, and differ only in
        // the path, where the close page is nested one level below. DailyCashMovement has its own
        // key.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "fr/ecran-principal/rapport-des-reglements-journaliers", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "fr/ecran-principal/rapport-des-reglements-journaliers/cloturer-le-rapport-quotidien", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "fr/ecran-principal/rapport-des-reglements-journaliers/mouvements-de-tresorerie", false));

        // Starts the reports block under "fr/ecran-principal/rapports/". ReportArticulos reuses
        // HELPARTICULOS, the key already given to MantenimientoArticulos. A key is therefore not
        // unique across the list, and only the HelpIndex tells the two entries apart.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos, "HELPARTICULOS", "fr/ecran-principal/rapports/liste-des-articles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes, "HELPLISTACLIENTES", "fr/ecran-principal/rapports/liste-des-clients", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "fr/ecran-principal/rapports/comparaison-des-niveaux-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "fr/ecran-principal/rapports/dettes-clients",false));
        // ReportEvolucionAnual and ReportEvolucionMensual share the key
        // HELPCOMPARATIVAMENSUALVENTAS. They map to separate annual and monthly comparison pages.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "fr/ecran-principal/rapports/comparaison-des-ventes-annuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "fr/ecran-principal/rapports/comparaison-des-ventes-mensuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "fr/ecran-principal/rapports/liste-des-familles", false));
        // ReportImpuestosDesglosados uses HELPDAILYTAX and the daily-sales-tax page. This key
        // differs from the one ReportVentasImpuestos uses further down.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "fr/ecran-principal/rapports/taxe-sur-les-ventes-quotidiennes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "fr/ecran-principal/rapports/lignes-annulees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "fr/ecran-principal/rapports/liste-des-fournisseurs",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "fr/ecran-principal/rapports/journal-electronique", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "fr/ecran-principal/rapports/liste-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "fr/ecran-principal/rapports/recette-moyenne",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets, "HELPLISTATICKETS", "fr/ecran-principal/rapports/liste-des-tickets", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "fr/ecran-principal/rapports/tickets-par-client",false));
        // ReportTicketsDescartados maps to the longest report path, the page for tickets cancelled
        // before payment.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "fr/ecran-principal/rapports/liste-des-tickets-annules-avant-encaissement", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales, "HELPLISTAVALES", "fr/ecran-principal/rapports/liste-des-avoirs-generes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "fr/ecran-principal/rapports/ventes-darticles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "fr/ecran-principal/rapports/benefice-par-periode", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "fr/ecran-principal/rapports/ventes-par-groupes-darticles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "fr/ecran-principal/rapports/ventes-par-client", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "fr/ecran-principal/rapports/ventes-par-famille",false));
        // ReportVentasFiscales and ReportVentasImpuestos point to the same "ventes-fiscales" path
        // but carry different keys. For these two indexes the path is shared and the key is what
        // differs.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "fr/ecran-principal/rapports/ventes-fiscales",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "fr/ecran-principal/rapports/ventes-fiscales",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "fr/ecran-principal/rapports/articles-offerts",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "fr/ecran-principal/rapports/mode-de-paiement-ventes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "fr/ecran-principal/rapports/ventes-mensuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "fr/ecran-principal/rapports/rapport-des-pourboires",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "fr/ecran-principal/rapports/ventes-horaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "fr/ecran-principal/rapports/ventes-par-vendeur",false));
        // ReportX, ReportZ and ReportZClosed all use the key HELPINFORMEZ. ReportX has its own
        // "rapport-x" path, while ReportZ and ReportZClosed share "rapport-z". The open and closed
        // Z states therefore reach the same page.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-x",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-z",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-z",false));
        // The parent Reports entry, mapped to "fr/ecran-principal/rapports", is appended after all
        // of its child report entries. The list is not ordered parent-first, so code must not
        // assume a section's parent comes before it.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports, "HELPREPORTS", "fr/ecran-principal/rapports",false));

        // Configuration maps to the root of the first-start configuration assistant with an empty
        // key. TipoInstalacion on the next line is nested under that same assistant path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration, "", "fr/premier-demarrage-de-lapplication/assistant-de-configuration", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/type-dinstallation",false));

        // Documents maps to the stock root with an empty key. The four purchase and stock document
        // indexes that follow share the key HELPLISTADOCUMENTOS, and each has its own page under
        // "fr/ecran-principal/stock/".
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents, "", "fr/ecran-principal/stock",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/proposition-de-bons-de-commandes-dachats",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/bon-de-commande",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/bons-de-livraison",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/inventaires",false));

        // The stock listing indexes use separate keys. ListadoMovientosStock and
        // ListadoMovientosStockDetalle map to summary and detail pages for stock movements.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "fr/ecran-principal/stock/inventaire-par-liste",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "fr/ecran-principal/stock/mouvements-de-stocks",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "fr/ecran-principal/stock/details-des-mouvements-de-stock",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "-es/ecran-principal/stock/liste-stock-mini",false));

        // Sales and Tender map to the sales branch and its payment-screen child. They use the keys
        // HELPVENTA and HELPCOBRO.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales, "HELPVENTA", "fr/ecran-principal/ventes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender, "HELPCOBRO", "fr/ecran-principal/ventes/ecran-de-paiement",false));

        // Plano, SearchScreen, Terminales and ReportEntradasSalidasEmpleados all pass an empty
        // key. Each still has its own French path, spread across the sales, installation and
        // reports branches.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano, "", "fr/ecran-principal/ventes/tickets-et-operations-de-table",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen, "", "fr/ecran-principal/ventes/recherche-de-produit",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales, "", "fr/ecran-principal/installation/terminaux",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados, "", "fr/ecran-principal/rapports/rapport-des-entrees-et-sorties-des-employes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/main/setup/clilicenses",false));
        // Fees uses the key HELPFEESDTI and maps to the fees page under installation.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees, "HELPFEESDTI", "fr/ecran-principal/installation/frais",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap, "HELPDATACAP", "/main/setup/datacap",false));
        // OrdenesYN uses the three-argument constructor, unlike the other YN entries, which use
        // the two-argument form. Its partner Ordenes follows on the next line with the full form
        // and the kitchen-preparation-orders path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes, "HELPORDENESCOCINA", "fr/ecran-principal/installation/ordres-de-preparation-cuisine",false));
        // TiposTicket and TiposServicio map to neighbouring installation pages for ticket types
        // and service types. Only TiposTicket has a non-empty key.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket, "HELPTIPOSTICKET", "fr/ecran-principal/installation/types-de-tickets-de-vente",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio, "", "fr/ecran-principal/installation/types-de-services",false));
        // Idiomas maps to the text-languages page. It is a separate index from Languages near the
        // top, which points to "installation/langues" with an empty key.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas, "HELPIDIOMAS", "fr/ecran-principal/installation/langues-du-texte",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay, "HELPIDIOMAS", "fr/ecran-principal/installation/maestrokds",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Kiosk, "HELPIDIOMAS", "fr/ecran-principal/installation/configuration-du-kiosque",false));

        // Returns the filled list to the caller, who becomes its only holder. Nothing here keeps a
        // reference, so the next call starts again from an empty list.
        return helperSections;
    }

    /**
     * Builds the full-size layout list, with the same indexes in the same order and with the same
     * keys and paths as initializeHelper_fr_pda. The two methods share no code, so an entry added
     * to or changed in one does not carry over to the other.
     */
    public static ArrayList<cHelpWrapper.HelpSection> initializeHelper_fr_tablet() {
        // A fresh list on each call, as in the pda builder. Callers get an independent, mutable
        // result.
        ArrayList<cHelpWrapper.HelpSection> helperSections = new ArrayList<>();

        // The Wizard and Splash entries both resolve to the root "fr/", matching the pda builder's
        // opening entries.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Wizard, "HELPGENERAL", "fr/", false));
        // Reads the same global psCommon.currentPragma.isLauncher flag, with the same precondition
        // that currentPragma is assigned before this method is called.
        if (!psCommon.currentPragma.isLauncher) {
            helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "fr/ecran-principal", false));
        } else {
            helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MainMenu, "", "fr/ecran-principal", false));
        }
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Splash, "", "fr/", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Login,"", "fr/ecran-principal/connexion-utilisateur",false));
        // The installation block starts here and runs under "fr/ecran-principal/installation/"
        // through Backup, apart from the two configuration-assistant entries UsersFast and
        // PricesFast.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Languages, "", "fr/ecran-principal/installation/langues", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "fr/ecran-principal/installation/articles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Licensing, "HELPREGISTRODROID", "fr/ecran-principal/installation/licence", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Demo, "HELPDEMO", "fr/ecran-principal/installation/telecharger-la-base-de-donnees-de-demonstration", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Regions, "HELPREGIONES", "fr/ecran-principal/installation/regions", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Models, "HELPMODELOS", "fr/ecran-principal/installation/modeles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Devices, "HELPDEVICESFAST", "fr/ecran-principal/installation/peripheriques", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.CompanyData, "HELPINFOEMPRESA", "fr/ecran-principal/installation/les-donnees-de-la-societe", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Currencies, "HELPDIVISAS", "fr/ecran-principal/installation/devises", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Taxes, "HELPIMPUESTOS", "fr/ecran-principal/installation/taxes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "fr/ecran-principal/installation/methodes-de-paiement", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Users, "HELPUSUARIOS", "fr/ecran-principal/installation/utilisateurs", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.UsersFast, "HELPUSUARIOSFAST", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/utilisateurs", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "fr/ecran-principal/installation/changer-le-mot-de-passe-admin", false));
        // The YN entries use the two-argument constructor, which gives an index and a key only,
        // and each one directly precedes the full entry with a path for the same topic.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Matrix, "HELPDIFERENCIACIONES", "fr/ecran-principal/installation/matrice", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Groups, "HELPCLASIFICACIONES", "fr/ecran-principal/installation/groupes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Modifiers, "HELPMODIFICADORES", "fr/ecran-principal/installation/commentaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PacksYN, "HELPPACKSSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Packs, "HELPPACKS", "fr/ecran-principal/installation/menus", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "fr/ecran-principal/installation/zones-de-preparation", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Prices, "HELPTARIFAS", "fr/ecran-principal/installation/niveaux-de-prix", false));
        // PricesFast points into the configuration assistant, while Prices and PricesAdv stay
        // under installation, as in the pda list.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesFast, "HELPUSUARIOSFAST", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/niveaux-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PricesAdv, "HELPTARIFASWIDE", "fr/ecran-principal/installation/niveaux-de-prix-avances", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AreasYN, "HELPZONASSINO"));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Areas, "HELPPUESTOS", "fr/ecran-principal/installation/tables-et-plans", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Discounts, "HELPDESCUENTOS", "fr/ecran-principal/installation/reductions", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Customers, "HELPCLIENTES", "fr/ecran-principal/installation/clients", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Suppliers, "HELPPROVEEDORES", "fr/ecran-principal/installation/fournisseurs", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Parameters, "HELPPARAMETROS", "fr/ecran-principal/installation/parametres-supplementaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tips, "HELPPROPINAS", "fr/ecran-principal/installation/pourboires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataImport, "HELPIMPORTAR", "fr/ecran-principal/installation/importation-de-donnees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DataExport, "HELPEXPORTAR", "fr/ecran-principal/installation/exportation-de-donnees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "fr/ecran-principal/installation/supprimer-les-donnees-de-vente", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DeleteAll, "HELPELIMINARTODO", "fr/ecran-principal/installation/supprimer-les-bases-de-donnees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Backup, "", "fr/ecran-principal/installation/sauvegarde", false));
        // The daily-cash trio shares one branch. DailyCash and DailyCashClose share the key
        // HELPDAILYCASHREPORTS and are told apart by path and index.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "fr/ecran-principal/rapport-des-reglements-journaliers", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashClose, "HELPDAILYCASHREPORTS", "fr/ecran-principal/rapport-des-reglements-journaliers/cloturer-le-rapport-quotidien", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "fr/ecran-principal/rapport-des-reglements-journaliers/mouvements-de-tresorerie", false));

        // The reports block begins here. ReportArticulos again reuses HELPARTICULOS, so finding an
        // entry by key can match two different indexes.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportArticulos, "HELPARTICULOS", "fr/ecran-principal/rapports/liste-des-articles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportClientes, "HELPLISTACLIENTES", "fr/ecran-principal/rapports/liste-des-clients", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "fr/ecran-principal/rapports/comparaison-des-niveaux-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "fr/ecran-principal/rapports/dettes-clients",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "fr/ecran-principal/rapports/comparaison-des-ventes-annuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "fr/ecran-principal/rapports/comparaison-des-ventes-mensuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "fr/ecran-principal/rapports/liste-des-familles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "fr/ecran-principal/rapports/taxe-sur-les-ventes-quotidiennes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "fr/ecran-principal/rapports/lignes-annulees", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "fr/ecran-principal/rapports/liste-des-fournisseurs",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "fr/ecran-principal/rapports/journal-electronique", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "fr/ecran-principal/rapports/liste-de-prix", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "fr/ecran-principal/rapports/recette-moyenne",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTickets, "HELPLISTATICKETS", "fr/ecran-principal/rapports/liste-des-tickets", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "fr/ecran-principal/rapports/tickets-par-client",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "fr/ecran-principal/rapports/liste-des-tickets-annules-avant-encaissement", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVales, "HELPLISTAVALES", "fr/ecran-principal/rapports/liste-des-avoirs-generes", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "fr/ecran-principal/rapports/ventes-darticles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "fr/ecran-principal/rapports/benefice-par-periode", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "fr/ecran-principal/rapports/ventes-par-groupes-darticles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "fr/ecran-principal/rapports/ventes-par-client", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "fr/ecran-principal/rapports/ventes-par-famille",false));
        // The fiscal-sales and tax-sales report indexes share the path "ventes-fiscales" while
        // keeping distinct keys.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "fr/ecran-principal/rapports/ventes-fiscales",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "fr/ecran-principal/rapports/ventes-fiscales",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "fr/ecran-principal/rapports/articles-offerts",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "fr/ecran-principal/rapports/mode-de-paiement-ventes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "fr/ecran-principal/rapports/ventes-mensuelles", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "fr/ecran-principal/rapports/rapport-des-pourboires",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "fr/ecran-principal/rapports/ventes-horaires", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "fr/ecran-principal/rapports/ventes-par-vendeur",false));
        // The X and Z report indexes share HELPINFORMEZ. ReportZ and ReportZClosed also share the
        // "rapport-z" path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportX, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-x",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZ, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-z",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportZClosed, "HELPINFORMEZ", "fr/ecran-principal/rapports/rapport-z",false));
        // The parent Reports entry is added after its children, the same order as in the pda
        // builder.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Reports, "HELPREPORTS", "fr/ecran-principal/rapports",false));

        // The configuration-assistant root, followed by its installation-type child page.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Configuration, "", "fr/premier-demarrage-de-lapplication/assistant-de-configuration", false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION", "fr/premier-demarrage-de-lapplication/assistant-de-configuration/type-dinstallation",false));

        // Documents and the four document indexes that follow it. All four children share
        // HELPLISTADOCUMENTOS and differ by path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Documents, "", "fr/ecran-principal/stock",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/proposition-de-bons-de-commandes-dachats",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/bon-de-commande",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/bons-de-livraison",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "fr/ecran-principal/stock/inventaires",false));

        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "fr/ecran-principal/stock/inventaire-par-liste",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "fr/ecran-principal/stock/mouvements-de-stocks",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "fr/ecran-principal/stock/details-des-mouvements-de-stock",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "-es/ecran-principal/stock/liste-stock-mini",false));

        // Sales and Tender under "fr/ecran-principal/ventes", with the payment screen nested below
        // sales.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Sales, "HELPVENTA", "fr/ecran-principal/ventes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Tender, "HELPCOBRO", "fr/ecran-principal/ventes/ecran-de-paiement",false));

        // This group of entries passes an empty key and relies on the index and path alone.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Plano, "", "fr/ecran-principal/ventes/tickets-et-operations-de-table",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.SearchScreen, "", "fr/ecran-principal/ventes/recherche-de-produit",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Terminales, "", "fr/ecran-principal/installation/terminaux",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados, "", "fr/ecran-principal/rapports/rapport-des-entrees-et-sorties-des-employes",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/main/setup/clilicenses",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Fees, "HELPFEESDTI", "fr/ecran-principal/installation/frais",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Datacap, "HELPDATACAP", "/main/setup/datacap",false));
        // OrdenesYN is built with the three-argument form here as well, directly before Ordenes,
        // which carries the full path.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO", ""));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Ordenes, "HELPORDENESCOCINA", "fr/ecran-principal/installation/ordres-de-preparation-cuisine",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposTicket, "HELPTIPOSTICKET", "fr/ecran-principal/installation/types-de-tickets-de-vente",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.TiposServicio, "", "fr/ecran-principal/installation/types-de-services",false));
        // The text-languages index, followed by the kitchen-display and kiosk installation pages.
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Idiomas, "HELPIDIOMAS", "fr/ecran-principal/installation/langues-du-texte",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.KitchenDisplay, "HELPIDIOMAS", "fr/ecran-principal/installation/maestrokds",false));
        helperSections.add(new cHelpWrapper.HelpSection(cHelpWrapper.HelpIndex.Kiosk, "HELPIDIOMAS", "fr/ecran-principal/installation/configuration-du-kiosque",false));

        // Hands back the newly built tablet list. Like the pda result, it is not stored here and
        // is rebuilt on the next call.
        return helperSections;
    }
}
