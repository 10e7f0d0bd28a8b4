package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.DataDomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

/**
 * Registers every lookup domain the POS screens bind to by id. Each register method builds one
 * fpDataDomain, attaches its lookup and then adds it to fpCommonDomains.DomainCollection. A domain
 * is only visible to the rest of the program after that final add.
 */
public class cDomains {


    /**
     * Builds DM_YAVINPAY_LOCALDEVICE, a static two-value list with the keys S and N. The display
     * texts are stored as "YP_LOCAL_YES" and "YP_LOCAL_NO".
     */
    public static void registerYavinPayLocalDeviceDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_YAVINPAY_LOCALDEVICE");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // The lookup that configureDomain returns is the one whose values are filled in here. The
        // next line writes to getDomain_Lookup() instead. Both calls must reach the same lookup
        // for S and N to land in one list.
        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "YP_LOCAL_YES", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "YP_LOCAL_NO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // The list is keyed on the "Key" field and shows "Value", so stored data holds S or N and
        // the screen shows the text. If either value were added after this call, it might not be
        // part of the configured list.
        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_YAVINPAY_LOCALDEVICE", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ALLOWPARK with three keys: S (ALLOW_PARK), T (ALLOW_TABLE) and N (FORBID_PARK).
     * Only S is created with the True state.
     */
    public static void registerAllowParkDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_ALLOWPARK");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "ALLOW_PARK", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("T", "ALLOW_TABLE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // LookupValueAdder returns a lookup, and the next call configures that returned object as
        // the list. It is not read again through getDomain_Lookup(), so the two have to be the
        // same lookup for all three values to appear.
        lookUptest = LookupValueAdder.addLookupValue(gloNextModificadoresValor, "N", "FORBID_PARK", pEnum.gsDataDomainLookUpValueStatEnum.False);
        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(lookUptest, pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_ALLOWPARK", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }


    /**
     * Builds DM_IMPRIMIR, a print or no-print choice stored as S or N. The texts "Imprimir" and
     * "No Imprimir" are literal and not resource keys like the ones in the other lists.
     */
    public static void registerPrintDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_IMPRIMIR");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "No Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_IMPRIMIR", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds NEXT_MODIFICADORES_VALOR, a database lookup rather than a static list. It is size 60,
     * has an empty key field and reads the Codigo column of t0_ModificadoresValores under the
     * alias NEXT.
     */
    public static void registerNextModifierValueDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("NEXT_MODIFICADORES_VALOR");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp Lookup = LookupDomainConfigurer.configureDomain(gloNextModificadoresValor, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextModificadoresValor, "NEXT_MODIFICADORES_VALOR", "");
        // The quoted alias "NEXT" in the query has to match the display field passed just before
        // it. If either one is renamed without the other, the display column no longer lines up
        // with the query result. setTableName records the source table on the returned lookup
        // source.
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextModificadoresValor, "main", "select Codigo \"NEXT\" from t0_ModificadoresValores").setTableName("t0_ModificadoresValores");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_GENERATE_RECTIFICATIVE with the keys N (never), A (always) and K (ask). N is the
     * value created with the True state here, unlike most lists, where the first True value is the
     * affirmative one.
     */
    public static void registerGenerateRectificativeDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_GENERATE_RECTIFICATIVE");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("N", "REC_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("A", "REC_ALWAYS", pEnum.gsDataDomainLookUpValueStatEnum.False);

        lookUptest = LookupValueAdder.addLookupValue(gloNextModificadoresValor, "K", "REC_ASK", pEnum.gsDataDomainLookUpValueStatEnum.False);
        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(lookUptest, pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_GENERATE_RECTIFICATIVE", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ZCLOUD_ENVIADO. Y means sent and N means pending. This list uses Y where the other
     * yes/no lists use S.
     */
    public static void registerZCloudSentDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_ZCLOUD_ENVIADO");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("Y", "SentToCloudCompleted", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "SentToCloudPending", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_ZCLOUD_ENVIADO", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ARTICULOS with a direct constructor rather than DomainFactory, so the id is set by
     * hand. The list is keyed on Codigo, shows Nombre and is ordered by Codigo.
     */
    public static void registerArticlesDomain() {
        fpDataDomain spdmArticulos = new fpDataDomain(true);
        spdmArticulos.setDomain_Id("DM_ARTICULOS");
        spdmArticulos.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmArticulos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // configureDomain sets the domain kind to LookupData with size 100. This is why no
        // setDomain_Kind call appears in this method.
        fpDataDomainLookUp lookupSource = LookupDomainConfigurer.configureDomain(spdmArticulos, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmArticulos, "DM_ARTICULOS", "Codigo");
        LookUpConfigurer.configureLookUp(lookupSource, "Nombre", spdmArticulos, "main", "SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        // The domain is marked as not subscripted after its lookup is configured.
        spdmArticulos.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(spdmArticulos);
    }

    public static void registerPrintTicketDomain() {
        fpDataDomain dmImprimirTicket = DomainFactory.createDomain("DM_IMPRIMIR_TICKET");

        dmImprimirTicket.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmImprimirTicket.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dmImprimirTicket.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DataDomainConfigurer.configureDomain(dmImprimirTicket, true, 20);
        lookUptest.CreateValue("S", "Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dmImprimirTicket.getDomain_Lookup().CreateValue("N", "No Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(dmImprimirTicket.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmImprimirTicket, "DM_IMPRIMIR_TICKET", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dmImprimirTicket);
    }

    /**
     * Builds NEXT_ORDEN over the Codigo column of tm_Orders, using the same NEXT alias pattern as
     * NEXT_MODIFICADORES_VALOR.
     */
    public static void registerNextOrderDomain() {
        fpDataDomain gloNextOrdenBaseDatos = DomainFactory.createDomain("NEXT_ORDEN");

        gloNextOrdenBaseDatos.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextOrdenBaseDatos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp Lookup = LookupDomainConfigurer.configureDomain(gloNextOrdenBaseDatos, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextOrdenBaseDatos, "NEXT_ORDEN", "");
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextOrdenBaseDatos, "main", "select Codigo \"NEXT\" from tm_Orders").setTableName("tm_Orders");

        fpCommonDomains.DomainCollection.add(gloNextOrdenBaseDatos);
    }

    /**
     * Builds DM_ROUNDPRODUCTS. N is rectangular and is created with the True state. R is circular.
     */
    public static void registerRoundProductsDomain() {
        fpDataDomain gloCircularSquare = DomainFactory.createDomain("DM_ROUNDPRODUCTS");

        gloCircularSquare.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloCircularSquare.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloCircularSquare.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoCircular = DataDomainConfigurer.configureDomain(gloCircularSquare, true, 20);
        infoCircular.CreateValue("N", "Rectangulares", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloCircularSquare.getDomain_Lookup().CreateValue("R", "Circulares", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoCircularLisat = LookupConfigurer.configureLookup(gloCircularSquare.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloCircularSquare, "DM_ROUNDPRODUCTS", "Key");
        infoCircularLisat.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloCircularSquare);
    }

    public static void registerZEmailSentDomain() {
        fpDataDomain dmEmailEnviado = DomainFactory.createDomain("DM_ZEMAIL_ENVIADO");

        dmEmailEnviado.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmEmailEnviado.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dmEmailEnviado.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUpsEmail = DataDomainConfigurer.configureDomain(dmEmailEnviado, true, 20);
        lookUpsEmail.CreateValue("S", "Email Enviado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dmEmailEnviado.getDomain_Lookup().CreateValue("N", "Email no Enviado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUpListaEmail = LookupConfigurer.configureLookup(dmEmailEnviado.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmEmailEnviado, "DM_ZEMAIL_ENVIADO", "Key");
        lookUpListaEmail.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dmEmailEnviado);
    }

    /**
     * Builds DM_ARTICULOS_ALFA, which matches DM_ARTICULOS except that its rows are ordered by
     * Nombre instead of Codigo. Any change to the column list should be made in both methods.
     */
    public static void registerArticlesAlphaDomain() {
        fpDataDomain spdmArticulosAlfa = new fpDataDomain(true);
        spdmArticulosAlfa.setDomain_Id("DM_ARTICULOS_ALFA");
        spdmArticulosAlfa.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmArticulosAlfa.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupSource = LookupDomainConfigurer.configureDomain(spdmArticulosAlfa, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmArticulosAlfa, "DM_ARTICULOS_ALFA", "Codigo");
        LookUpConfigurer.configureLookUp(lookupSource, "Nombre", spdmArticulosAlfa, "main", "SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Nombre");
        spdmArticulosAlfa.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(spdmArticulosAlfa);
    }

    /**
     * Builds DM_IMPUESTOS from every column of tm_Impuestos. It is keyed on Codigo and shows
     * Nombre. Because the query uses SELECT *, a column added to the table also shows up in the
     * lookup result.
     */
    public static void registerTaxesDomain() {
        fpDataDomain dmImpuestos = DomainFactory.createDomain("DM_IMPUESTOS");

        dmImpuestos.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmImpuestos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookUpsImpuestos = LookupDomainConfigurer.configureDomain(dmImpuestos, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp LookupImpuestos = LookupConfigurer.configureLookup(lookUpsImpuestos, pEnum.gsDataDomainLookUpKindEnum.Database, dmImpuestos, "DM_IMPUESTOS", "Codigo");
        LookUpSourceConfigurer.configureLookUpAndGet(LookupImpuestos, "Nombre", dmImpuestos, "main", "SELECT * FROM tm_Impuestos order by Nombre").setTableName("tm_Impuestos");

        fpCommonDomains.DomainCollection.add(dmImpuestos);
    }

    /**
     * Builds DM_NEXT_ORDEN_ARTICULOS with the Autoinc info kind. The value comes from max(Orden)
     * over tm_Articulos. On an empty table max returns SQL NULL, so the code reading NEXT has to
     * handle a missing value.
     */
    public static void registerNextArticleOrderDomain() {
        fpDataDomain gloNextOrdenBaseDatos = DomainFactory.createDomain("DM_NEXT_ORDEN_ARTICULOS");

        gloNextOrdenBaseDatos.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextOrdenBaseDatos.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);

        fpDataDomainLookUp Lookup = LookupDomainConfigurer.configureDomain(gloNextOrdenBaseDatos, pEnum.DataDomainKind.LookupData, 20);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextOrdenBaseDatos, "DM_NEXT_ORDEN_ARTICULOS", "");
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextOrdenBaseDatos, "main", "SELECT max(Orden) \"NEXT\" FROM tm_Articulos").setTableName("tm_Articulos");

        fpCommonDomains.DomainCollection.add(gloNextOrdenBaseDatos);
    }

    /**
     * Builds DM_SALESORDER with four keys: F, S, G and T. The first two are added through the
     * configured lookup and G is added through LookupValueAdder. T is then added on the lookup
     * that the adder returned.
     */
    public static void registerSalesOrderDomain() {
        fpDataDomain spDMSalesOrder = DomainFactory.createDomain("DM_SALESORDER");

        spDMSalesOrder.setDomain_Align(pEnum.DataDomainAlign.Left);
        spDMSalesOrder.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        spDMSalesOrder.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUplist = DataDomainConfigurer.configureDomain(spDMSalesOrder, true, 20);
        lookUplist.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);
        spDMSalesOrder.getDomain_Lookup().CreateValue("S", "SALES_ORDER_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);

        lookUplist = LookupValueAdder.addLookupValue(spDMSalesOrder, "G", "SALES_ORDER_GROUP_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);
        lookUplist.CreateValue("T", "SALES_ORDER_TREE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // The list is configured on getDomain_Lookup(), not on the object that received T. For T
        // to appear, the adder has to return the domain's own lookup.
        fpDataDomainLookUp lookUpKind = LookupConfigurer.configureLookup(spDMSalesOrder.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, spDMSalesOrder, "DM_SALESORDER", "Key");
        lookUpKind.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(spDMSalesOrder);
    }

    /**
     * Builds DM_ZONAS from tm_Zonas, keyed on Codigo and showing Nombre. The database lookup
     * configuration is nested inside the display-field call.
     */
    public static void registerZonesDomain() {
        fpDataDomain spdmZonas = DomainFactory.createDomain("DM_ZONAS");

        spdmZonas.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmZonas.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupArticuloFamilia = LookupDomainConfigurer.configureDomain(spdmZonas, pEnum.DataDomainKind.LookupData, 60);
        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(lookupArticuloFamilia, pEnum.gsDataDomainLookUpKindEnum.Database, spdmZonas, "DM_ZONAS", "Codigo"), "Nombre", spdmZonas, "main", "SELECT * FROM tm_Zonas order by Nombre");

        fpCommonDomains.DomainCollection.add(spdmZonas);
    }

    public static void registerScaleArticleDomain() {
        fpDataDomain gloBalanzaArticulo = DomainFactory.createDomain("DM_BALANZA_ARTICULO");

        gloBalanzaArticulo.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloBalanzaArticulo.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloBalanzaArticulo.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoBalanza = DataDomainConfigurer.configureDomain(gloBalanzaArticulo, true, 20);
        infoBalanza.CreateValue("S", "Si", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloBalanzaArticulo.getDomain_Lookup().CreateValue("N", "No", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoListaBalanza = LookupConfigurer.configureLookup(gloBalanzaArticulo.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloBalanzaArticulo, "DM_BALANZA_ARTICULO", "Key");
        infoListaBalanza.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloBalanzaArticulo);
    }

    /**
     * Builds DM_TIPO_IMPUESTO_CALCULO with the single key B. It is a one-entry list, so no False
     * value exists.
     */
    public static void registerTaxCalculationTypeDomain() {
        fpDataDomain gloMismaBase = DomainFactory.createDomain("DM_TIPO_IMPUESTO_CALCULO");

        gloMismaBase.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloMismaBase.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloMismaBase.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoMismaBase = DataDomainConfigurer.configureDomain(gloMismaBase, true, 20);
        infoMismaBase.CreateValue("B", "Misma base", pEnum.gsDataDomainLookUpValueStatEnum.True);

        fpDataDomainLookUp infoListaMismaBase = LookupConfigurer.configureLookup(gloMismaBase.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloMismaBase, "DM_TIPO_IMPUESTO_CALCULO", "Key");
        infoListaMismaBase.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloMismaBase);
    }

    /**
     * Builds DM_NEXT_ORDEN_FAMILIAS as an Autoinc lookup on max(Orden) of tm_Familias. It follows
     * the same pattern as DM_NEXT_ORDEN_ARTICULOS, including the NULL result on an empty table.
     */
    public static void registerNextFamilyOrderDomain() {
        fpDataDomain spdmNextOrden = DomainFactory.createDomain("DM_NEXT_ORDEN_FAMILIAS");

        spdmNextOrden.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmNextOrden.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);

        fpDataDomainLookUp lookupSource = LookupDomainConfigurer.configureDomain(spdmNextOrden, pEnum.DataDomainKind.LookupData, 20);

        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmNextOrden, "DM_NEXT_ORDEN_FAMILIAS", "");
        LookUpSourceConfigurer.configureLookUpAndGet(lookupSource, "NEXT", spdmNextOrden, "main", "SELECT max(Orden) \"NEXT\" FROM tm_Familias").setTableName("tm_Familias");

        fpCommonDomains.DomainCollection.add(spdmNextOrden);
    }

    /**
     * Builds DM_SALESORDER_KIOSK with the keys F, S and T. It is the DM_SALESORDER list without
     * the G grouping entry.
     */
    public static void registerKioskSalesOrderDomain() {
        fpDataDomain gloKiosko = DomainFactory.createDomain("DM_SALESORDER_KIOSK");

        gloKiosko.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloKiosko.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloKiosko.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoKiosko = DataDomainConfigurer.configureDomain(gloKiosko, true, 20);
        infoKiosko.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloKiosko.getDomain_Lookup().CreateValue("S", "SALES_ORDER_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);

        infoKiosko = LookupValueAdder.addLookupValue(gloKiosko, "T", "SALES_ORDER_TREE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoListaKiosko = LookupConfigurer.configureLookup(infoKiosko, pEnum.gsDataDomainLookUpKindEnum.List, gloKiosko, "DM_SALESORDER_KIOSK", "Key");
        infoListaKiosko.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloKiosko);
    }

    /**
     * Returns true when either the GHotel or the Amadeus interface is enabled in fpConfigData.
     * GHotel is checked first, so Amadeus is only queried when GHotel is off.
     */
    public static boolean isHotelOrAmadeusEnabled() {
        if (fpConfigData.INTERFACES_IsGHotelEnabled())
            return true;
        if (fpConfigData.INTERFACES_IsAmadeusEnabled())
            return true;
        return false;
    }

    /**
     * Builds DM_ARTICULOSFAMILIAS as a join of articles with their family. The key is ACodigo and
     * the display is FNombre. The connection and query are set straight on the domain's lookup
     * rather than through LookUpConfigurer.
     */
    public static void registerArticleFamiliesDomain() {
        fpDataDomain dmArticulosFamilias = new fpDataDomain(true);
        dmArticulosFamilias.setDomain_Id("DM_ARTICULOSFAMILIAS");
        dmArticulosFamilias.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmArticulosFamilias.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupSource = LookupDomainConfigurer.configureDomain(dmArticulosFamilias, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, dmArticulosFamilias, "DM_ARTICULOSFAMILIAS", "ACodigo");
        lookupSource.setLookupSourceDisplay("FNombre");

        dmArticulosFamilias.getDomain_Lookup().setDataConnection("main");
        // The %% marker sits between the join condition and ORDER BY, and it looks like the point
        // where extra filter text is placed. The join is an inner join on F.Codigo = A.Familia, so
        // an article whose family has no matching row in tm_familias is left out.
        dmArticulosFamilias.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% order by A.Codigo");
        // "A.Codigo" is added to the lookup SQL keys with its table alias, while the key field set
        // above uses the column alias ACodigo.
        dmArticulosFamilias.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");

        dmArticulosFamilias.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(dmArticulosFamilias);
    }

}
