package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;

/*
 * Registers the application's data domains: tariffs, customers, families, kiosk
 * options, kitchen printers and orders, closing, tips, positions, suppliers, fees,
 * rounding and taxes.
 */
public class cDomains {

    /**
     * Tariff lookup read from the "main" connection. Stored key is Codigo and the shown text is
     * Nombre. Only rows with Estado 'A' are offered, in Nombre order, so picker order follows the
     * name rather than the code.
     */
    public static void addTariffLookupDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TARIFAS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_TARIFAS", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");

        // Register only after the lookup is fully configured. Whatever reads DomainCollection then
        // finds a complete domain.
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Static list for the closing type. The stored key is one letter, "A" or "M". The label is the
     * shown text.
     */
    public static void addClosingTypeDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_CIERREZ");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // configureDomain returns the domain's lookup, so the first value is added to the same
        // object that getDomain_Lookup() returns below. "A" is the only value flagged True here.
        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("A", "Automático", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("M", "Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The lookup is configured after its values exist. Key and Value name the columns of the
        // static list, so the stored value is the letter and the label is displayed.
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_CIERREZ", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Three choices for a kiosk product click: "I", "A" and "N". The labels are text keys rather
     * than literal display strings.
     */
    public static void addKioskProductClickDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_KIOSKPRODUCTCLICK");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("I", "Kiosk_Product_Click_Info", pEnum.gsDataDomainLookUpValueStatEnum.False);
        dm.getDomain_Lookup().CreateValue("A", "Kiosk_Product_Click_Add", pEnum.gsDataDomainLookUpValueStatEnum.True);
        // addLookupValue adds the third value, and its result is passed on as the lookup to
        // configure. Both "A" and "N" carry the True flag in this domain.
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "N", "Kiosk_Product_Click_AddNoInfo", pEnum.gsDataDomainLookUpValueStatEnum.True),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_KIOSKPRODUCTCLICK", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Built with the constructor and an explicit id instead of DomainFactory. Every customer row
     * is listed, with no Estado filter, in Codigo order.
     */
    public static void addCustomerNameDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_NOMBRECLIENTES");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_NOMBRECLIENTES", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Clientes order by Codigo");
        // Set after the lookup is configured. The same step closes every constructor-built domain
        // in this class.
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Purchase tariffs are the active tariffs with Tipo '2'. Sales tariffs use Tipo '1', so a
     * tariff of either Tipo appears in DM_TARIFAS but in only one of these two lists.
     */
    public static void addPurchaseTariffDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TARIFAS_COMPRA");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_TARIFAS_COMPRA", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A' order by Nombre");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Active customers for selection. Only Codigo and Nombre are selected, which are exactly the
     * key and display columns the lookup names. The list is ordered by Nombre.
     */
    public static void addCustomerDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_CLIENTES");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_CLIENTES", "Codigo"), "Nombre", dm, "main",
                "SELECT Codigo, Nombre FROM tm_Clientes where Estado='A' order by Nombre");
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Kiosk customer handling: "I", "A" or "C", with "I" flagged True. The labels are text keys.
     */
    public static void addKioskCustomersDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_KIOSKCUSTOMERS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("I", "KC_NO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("A", "KC_YES_NOCREATE", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "C", "KC_YES_CREATE", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_KIOSKCUSTOMERS", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Same source as DM_NOMBRECLIENTES, but limited to Estado 'A'. Rows are ordered by Codigo, not
     * by Nombre.
     */
    public static void addActiveCustomerNameDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_NOMBRECLIENTES_ACTIVOS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_NOMBRECLIENTES_ACTIVOS", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Clientes where Estado = 'A' order by Codigo");
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Sales tariffs are the active tariffs with Tipo '1'.
     */
    public static void addSalesTariffDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TARIFAS_VENTA");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_TARIFAS_VENTA", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Nombre");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Two-value static list keyed "A" and "I". "A" is flagged True. DM_COCINA2 and DM_COCINA3
     * repeat this layout with their own labels.
     */
    public static void addKitchenPrinter1Domain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_COCINA1");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("A", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_COCINA1", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Kitchen order length: "F" or "2". Keys are stored as strings, so "2" is text and not a
     * number.
     */
    public static void addKitchenOrderLengthDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_KITCHENORDERLENGTH");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("F", "KITCHEN_ORDER_LENGTH_FULL", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("2", "KITCHEN_ORDER_LENGTH_2DIGITS", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_KITCHENORDERLENGTH", "Key")
                .setLookupSourceDisplay("Value");
        // This is the only domain here that calls AttachBinding after configuring its lookup. Keep
        // the call after configureLookup so the binding sees the finished lookup.
        dm.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Every family row, keyed by Codigo with Nombre shown, ordered by Codigo.
     */
    public static void addFamilyNameDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_NOMBREFAMILIAS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_NOMBREFAMILIAS", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Familias order by Codigo");
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Tip basis: "S" or "N", with "S" flagged True. The labels are text keys.
     */
    public static void addTipsKindDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TIPKIND");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("S", "Tips_sobre_tickets_creados", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("N", "Tips_sobre_tickets_cobrados", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_TIPKIND", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Same layout as DM_COCINA1, with the second printer's label.
     */
    public static void addKitchenPrinter2Domain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_COCINA2");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("A", "Impresora de Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_COCINA2", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Position options: "I", "F" and "L". Only "I" is flagged True.
     */
    public static void addPositionDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_MP_POSITION");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("I", "Sin_limitaciones", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("F", "Position_first", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "L", "Position_last", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_MP_POSITION", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Every supplier row, keyed by Codigo with Nombre shown, ordered by Codigo.
     */
    public static void addSupplierNameDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_NOMBREPROVEEDORES");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_NOMBREPROVEEDORES", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Proveedores order by Codigo");
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Fee kind keys are single letters: "I", "P" and "T".
     */
    public static void addFeesKindDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_FEESKIND");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // The width passed here is 1, not the 20 used by the other static lists. It matches the
        // one-letter keys.
        DomainConfigurer.configureDomain(dm, true, 1)
                .CreateValue("I", "Fee_Importe_Fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // In this domain the second value, "P", is the one flagged True, not the first.
        dm.getDomain_Lookup().CreateValue("P", "Fee_Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "T", "Fee_Table", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_FEESKIND", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Same layout as DM_COCINA1, with the third printer's label.
     */
    public static void addKitchenPrinter3Domain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_COCINA3");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("A", "Impresora de Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_COCINA3", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Rounding choice: "N" or "H", with "N" flagged True.
     */
    public static void addRoundingDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_MP_ROUNDING");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("N", "Sin_redondeo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("H", "Redondeo_025", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_MP_ROUNDING", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Keyed by Codigo with Nombre shown, ordered by Codigo. The query here is the same text as
     * DM_NOMBREPROVEEDORES.
     */
    public static void addActiveSupplierNameDomain() {
        fpDataDomain dm;
        dm = new fpDataDomain(true);
        dm.setDomain_Id("DM_NOMBREPROVEEDORES_ACTIVOS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 100),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_NOMBREPROVEEDORES_ACTIVOS", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Proveedores order by Codigo");
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Tax treatment keys are the strings "1", "2" and "3", compared as text. "1" is the only value
     * flagged True.
     */
    public static void addTaxSurchargeDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The third value is added inline and its lookup is passed straight to configureLookup, as
        // in the other three-value lists.
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "3", "Impuestos y recargos", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_TIPO_IMPUESTO_ENT_CONRECARGO", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

}
