package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;

/**
 * Builds and registers the lookup domains used by field definitions. Each method appends one
 * domain to fpCommonDomains.DomainCollection, so calling a method twice registers a second domain
 * with the same name.
 */
public class cDomains {

    public static void registerAccessTypeDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_TIPO_ACCESO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // configureDomain returns the lookup, so the first value is created by the chained call.
        // "N" is the only value marked True, and "T" is added after it as False.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("T", "Training", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_TIPO_ACCESO", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerAmountAffectsDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_AFECTAIMPORTE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // The first value comes from the chained call on configureDomain's result. addLookupValue
        // on the next line adds "C" and returns the lookup, so "N" is chained onto that. The keys
        // are, in order, "S", "C", "N", and none of them is marked True.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "IMPORTE_AUTO_NOCAMBIO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "C", "IMPORTE_AUTO_CAMBIO", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("N", "IMPORTE_NO_AFECTA", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_AFECTAIMPORTE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerProductionGroupsDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_GRUPOS_PRODUCCION");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // The chained calls run inside out. configureDomain runs first and sets the kind to
        // LookupData with a field size of 60. configureLookup then binds the database lookup with
        // "Codigo" as the key column. The outer call sets "Nombre" as the display column and the
        // query against the "main" connection.
        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_GRUPOS_PRODUCCION", "Codigo"), "Nombre", dom, "main", "SELECT * FROM tm_GruposProduccion order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerNextLanguageDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_IDIOMA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // The key column name is empty here. The query aliases Codigo as "NEXT", and "NEXT" is
        // passed as the display column, so the lookup reads back a single column under that alias.
        // If the alias in the SQL is renamed, the display column argument must be renamed with it.
        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_IDIOMA", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from t0_IdiomasTextos");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerPropertiesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PROPIEDADES");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_PROPIEDADES", "Codigo"), "Nombre", dom, "main", "SELECT * FROM t0_Propiedades order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerAccessTypeNoTrainingDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_TIPO_ACCESO_NO_TRAINING");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Same as DM_TIPO_ACCESO but with only the "N" entry, so "T" cannot be picked from this
        // domain.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_TIPO_ACCESO_NO_TRAINING", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerMinimumAmountDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_AFECTAMINIMOIMPORTE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "HAY_IMPORTE_MINIMO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // addLookupValue adds "N" and returns the lookup, which is passed straight into
        // configureLookup. Both entries are marked False.
        LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(dom, "N", "NP_HAY_IMPORTE_MINIMO", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_AFECTAMINIMOIMPORTE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerLanguagesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IDIOMAS");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        dom.setDomain_FieldSize(60);
        // The display values of this domain are marked for translation.
        dom.setMustBeTranstated(Boolean.TRUE);

        // This lookup reads from the "languages" connection, not "main". Only rows with Status =
        // 'A' are listed, keyed by LanguageId and shown by Name. Unlike the other database
        // domains, it sets kind and size directly and passes the domain's existing lookup, instead
        // of going through DataDomainConfigurer.
        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_IDIOMAS", "LanguageId"), "Name", dom, "languages", "SELECT * FROM Idiomas where Status = 'A' order by LanguageId");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerNextTaxDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_IMPUESTO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // Same "NEXT" alias pattern as NEXT_IDIOMA. configureLookUpAndGet returns the lookup
        // source, which then gets the table name tm_Impuestos. That table name must match the
        // table in the query.
        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_IMPUESTO", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from tm_Impuestos").setTableName("tm_Impuestos");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerPropertyValuesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PROPIEDADES_VALORES");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_PROPIEDADES_VALORES", "Codigo"), "Nombre", dom, "main", "SELECT * FROM t0_PropiedadesValores order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerVisibleDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_VISIBLE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("N", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_VISIBLE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerGroupableDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_AGRUPABLE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("N", "No Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_AGRUPABLE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerLanguageParametersDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IDIOMAS_PARAMETROS");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Keys are numeric strings and are not contiguous: "2", "3" and "21" are never created.
        // Some display texts carry an "l" prefix, such as "lChinesse", "lRussian" and "lTurkce".
        // Each addLookupValue line adds one value and chains a second one, so every line below
        // adds two entries.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("0", "Español", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "1", "Català", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("4", "English", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "5", "Français", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("6", "Deutsch", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "7", "Italiano", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("8", "Portugues", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "9", "lChinesse", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("10", "Nederlands", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "11", "lRussian", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("12", "English USA", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "13", "Portugues Brasil", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("14", "Norsk", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "15", "Hebrew", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("16", "lTurkce", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "17", "Arabic", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("18", "Japonés", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "19", "Espanol Perú", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("20", "English_AU", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "22", "Danes", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("23", "Indonesian", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "24", "ChinoTradicional", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("25", "Thai", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // "26" is the last value added. Its lookup is passed directly into configureLookup, which
        // finishes the domain.
        LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(dom, "26", "Korean", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_IDIOMAS_PARAMETROS", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerNextPaymentMethodDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_MEDIO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // The table name set on the source must stay equal to the table in the query,
        // tm_MediosPago.
        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_MEDIO", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from tm_MediosPago").setTableName("tm_MediosPago");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerPosDefaultActionDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PUESTODEFAULTACTION");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "O" is marked True and "P" False, so "O" is the value marked True for this domain.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("O", "PUESTODEFAULTACTION_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("P", "PUESTODEFAULTACTION_PREVIEW", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_PUESTODEFAULTACTION", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerVivaWalletSecondDisplayDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_VIVAWALLET_SECOND_DISPLAY");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "VW_FIRST_DISPLAY", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // Here the second value, "Y", is the one marked True, not the first.
        dom.getDomain_Lookup().CreateValue("Y", "VW_SECOND_DISPLAY", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_VIVAWALLET_SECOND_DISPLAY", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerCurrencyAlignDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_ALINEACION_DIVISA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // The stored key "S" pairs with "Derecha" and "N" pairs with "Izquierda". The key does not
        // name the side directly.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "Derecha", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("N", "Izquierda", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_ALINEACION_DIVISA", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerKitchenPrintersDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IMPRESORAS_COCINA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Keys "1" and "4" are both marked True. Every other static domain in this class marks at
        // most one value.
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("1", "Impresora Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("2", "Impresora Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // addLookupValue returns the lookup, so the chained CreateValue adds "4" to the same
        // domain.
        LookupValueAdder.addLookupValue(dom, "3", "Impresora Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("4", "Impresora Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        LookupValueAdder.addLookupValue(dom, "5", "Impresora Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("6", "Impresora Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_IMPRESORAS_COCINA", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerNextModifierDomain() {
        fpDataDomain dom;
        dom = DomainFactory.createDomain("NEXT_MODIFICADOR");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // The table name set on the source must stay equal to the table in the query,
        // t0_Modificadores.
        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_MODIFICADOR", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from t0_Modificadores").setTableName("t0_Modificadores");
        fpCommonDomains.DomainCollection.add(dom);
    }

    public static void registerSurchargeDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_RECARGO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // The size passed is 1, not the 20 used by the other static domains, which fits the
        // single-character keys "N" and "S".
        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 1).CreateValue("N", "Sin Recargo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // "S" is marked True even though "N" is created first.
        dom.getDomain_Lookup().CreateValue("S", "Con Recargo", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_RECARGO", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

}
