package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

public class cDomains {

    public static void addMealPaymentFeesDomain() {
        // The domain id and the lookup id passed below are the same string; they must match, as
        // they do in every method of this class.
        fpDataDomain cmpFeesKind = DomainFactory.createDomain("DM_MEDIOSPAGO_FEES");

        cmpFeesKind.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpFeesKind.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        // Database-backed lookup: the stored value is the Codigo column and the width is 60, wider
        // than the 20 used by the static lists.
        fpDataDomainLookUp cmpFeesKindLU = LookupConfigurer.configureLookup(
            DataDomainConfigurer.configureDomain(cmpFeesKind, pEnum.DataDomainKind.LookupData, 60),
            pEnum.gsDataDomainLookUpKindEnum.Database, cmpFeesKind, "DM_MEDIOSPAGO_FEES", "Codigo");

        // Only methods whose Tipo is 'F', the key labelled Fee in DM_TIPO_PAGO, are offered; the
        // rows are shown by Nombre and stored by Codigo.
        LookUpConfigurer.configureLookUp(cmpFeesKindLU, "Nombre", cmpFeesKind, "main", "SELECT * FROM tm_MediosPago where Tipo = 'F' order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpFeesKind);
    }

    public static void addCustomerDocumentKindDomain() {
        // The id string is used verbatim in both places below; renaming one without the other
        // splits the domain from its lookup.
        fpDataDomain cmpDocumentKind = DomainFactory.createDomain("DM_CUSTOMERDOUMENTKIND");

        cmpDocumentKind.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDocumentKind.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDocumentKind.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "NIF" is created with stat True, the only key in this list created that way; PAS, DOC,
        // CER and OTH are created with False.
        DomainConfigurer.configureDomain(cmpDocumentKind, Boolean.TRUE, 20)
                .CreateValue("NIF", "DK_NIF", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDocumentKind.getDomain_Lookup().CreateValue("PAS", "DK_PAS", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpDocumentKind, "DOC", "DK_DOC", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("CER", "DK_CER", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // The last value "OTH" is added inside the call that configures the List lookup, so it is
        // created before the lookup's key and display columns are set.
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(cmpDocumentKind, "OTH", "DK_OTH", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDocumentKind, "DM_CUSTOMERDOUMENTKIND", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDocumentKind);
    }

    public static void addOrderOnDemandDomain() { // DM_ORDER_ON_DEMAND
        fpDataDomain cmpDMOrderOnDemand = DomainFactory.createDomain("DM_ORDER_ON_DEMAND");

        cmpDMOrderOnDemand.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDMOrderOnDemand.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDMOrderOnDemand.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "A" (SEND_MANUAL) is the entry created with stat True, not the first one, "I".
        DomainConfigurer.configureDomain(cmpDMOrderOnDemand, Boolean.TRUE, 20)
                .CreateValue("I", "SEND_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpDMOrderOnDemand.getDomain_Lookup().CreateValue("A", "SEND_MANUAL", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(
                cmpDMOrderOnDemand.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDMOrderOnDemand, "DM_ORDER_ON_DEMAND", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDMOrderOnDemand);
    }

    public static void addKitchenTicketPrintTypeDomain() {
        fpDataDomain cmpTicketTypeKitchenPrint = DomainFactory.createDomain("DM_TIPOIMPRESIONTICKETCOCINA");

        cmpTicketTypeKitchenPrint.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpTicketTypeKitchenPrint.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpTicketTypeKitchenPrint.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "D" is the entry created with stat True; "L" is the only other choice.
        DomainConfigurer.configureDomain(cmpTicketTypeKitchenPrint, Boolean.TRUE, 20)
                .CreateValue("D", "IMPRESION_COCINA_DEFECTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpTicketTypeKitchenPrint.getDomain_Lookup()
                .CreateValue("L", "IMPRESION_COCINA_LARGE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpTicketTypeKitchenPrintLU = LookupConfigurer.configureLookup(
                cmpTicketTypeKitchenPrint.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpTicketTypeKitchenPrint, "DM_TIPOIMPRESIONTICKETCOCINA", "Key");

        cmpTicketTypeKitchenPrintLU.setLookupSourceDisplay("Value");

        // Unlike most static lists here, this lookup calls AttachBinding after its key and display
        // columns are set; the call comes last, just before registration.
        cmpTicketTypeKitchenPrint.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpTicketTypeKitchenPrint);
    }

    public static void addDccSaleDomain() {
        fpDataDomain cmpDccOption = DomainFactory.createDomain("DM_DCC_SALE");

        cmpDccOption.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDccOption.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDccOption.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "S" is created with stat True, so DCC_ENABLED is the entry marked True.
        DomainConfigurer.configureDomain(cmpDccOption, Boolean.TRUE, 20)
                .CreateValue("S", "DCC_ENABLED", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDccOption.getDomain_Lookup().CreateValue("N", "DCC_DISABLED", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(
                cmpDccOption.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDccOption, "DM_DCC_SALE", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDccOption);
    }

    public static void addPaymentMethodsNoFeesNoProfitDomain() {
        fpDataDomain cmpPayMethodsNFNP = DomainFactory.createDomain("DM_MEDIOSPAGO_NOPROPINASNOFEES");

        cmpPayMethodsNFNP.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayMethodsNFNP.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpPayMethodsNFNPLU = LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(cmpPayMethodsNFNP, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, cmpPayMethodsNFNP, "DM_MEDIOSPAGO_NOPROPINASNOFEES", "Codigo");

        // Excludes the Tipo keys P, F and B, which addPaymentTypeDomain labels Propina, Fee and
        // Cash_Back; adding a new Tipo to DM_TIPO_PAGO makes it appear here unless it is also
        // excluded.
        LookUpConfigurer.configureLookUp(cmpPayMethodsNFNPLU, "Nombre", cmpPayMethodsNFNP, "main", "SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F' and Tipo <> 'B') order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpPayMethodsNFNP);
    }

    public static void addOrderServeDishesDomain() {
        fpDataDomain cmpOrderServeDishes = DomainFactory.createDomain("DM_ORDER_SERVE_DISHES");

        cmpOrderServeDishes.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpOrderServeDishes.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpOrderServeDishes.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "A" (Activado) is marked True even though "I" (Desactivado) is created first.
        DomainConfigurer.configureDomain(cmpOrderServeDishes, Boolean.TRUE, 20)
                .CreateValue("I", "Desactivado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpOrderServeDishes.getDomain_Lookup().CreateValue("A", "Activado", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(
                cmpOrderServeDishes.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpOrderServeDishes, "DM_ORDER_SERVE_DISHES", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpOrderServeDishes);
    }

    public static void addTaxTypeDomain() {
        fpDataDomain cmpTaxType = DomainFactory.createDomain("DM_TIPO_IMPUESTO");

        cmpTaxType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpTaxType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpTaxType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Four keys: N is marked True, and I, F and G are marked False.
        DomainConfigurer.configureDomain(cmpTaxType, Boolean.TRUE, 20)
                .CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpTaxType.getDomain_Lookup().CreateValue("I", "Importe x cantidad", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpTaxType, "F", "Importe fijo", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("G", "Grupo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(
                cmpTaxType.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpTaxType, "DM_TIPO_IMPUESTO", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpTaxType);
    }

    public static void addDallasBehaviorDomain() {
        fpDataDomain cmpDallasBehavior = DomainFactory.createDomain("DM_DALLASBEHAVIOR");

        cmpDallasBehavior.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDallasBehavior.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDallasBehavior.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "P" is marked True; "T" is the only alternative.
        DomainConfigurer.configureDomain(cmpDallasBehavior, Boolean.TRUE, 20)
                .CreateValue("P", "DALLAS_PARK_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDallasBehavior.getDomain_Lookup().CreateValue("T", "DALLAS_TENDER_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpDallasBehaviorLU = LookupConfigurer.configureLookup(
                cmpDallasBehavior.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDallasBehavior, "DM_DALLASBEHAVIOR", "Key");

        cmpDallasBehaviorLU.setLookupSourceDisplay("Value");

        // AttachBinding is called after setLookupSourceDisplay, as in the kitchen print type
        // domain.
        cmpDallasBehavior.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpDallasBehavior);
    }

    public static void addPaymentMethodsNoProfitNoVouchersDomain() {
        // Payment methods without tips, fees, cash back, vouchers and deferred payments
        fpDataDomain cmpPayMethodsNFNP = DomainFactory.createDomain("DM_MEDIOSPAGO_NOPROPINASNOFEESNOVALES");

        cmpPayMethodsNFNP.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayMethodsNFNP.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpPayMethodsNFNPLU = LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(cmpPayMethodsNFNP, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, cmpPayMethodsNFNP, "DM_MEDIOSPAGO_NOPROPINASNOFEESNOVALES", "Codigo");

        LookUpConfigurer.configureLookUp(cmpPayMethodsNFNPLU, "Nombre", cmpPayMethodsNFNP,
                "main",
                "SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F' and Tipo <> 'B' and Tipo <> 'V' and Tipo <> 'A') order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpPayMethodsNFNP);
    }

    /**
     * No entry is created with stat True, so none of the five options is marked True.
     */
    public static void addOssAutoDeleteDomain() {
        fpDataDomain cmpDeleteOos = DomainFactory.createDomain("DM_OSS_AUTODELETE");

        cmpDeleteOos.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDeleteOos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDeleteOos.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Keys "1" to "5" are strings, not numbers, and map to removal manually, tomorrow morning,
        // after 24h, 48h or 72h.
        DomainConfigurer.configureDomain(cmpDeleteOos, Boolean.TRUE, 20)
                .CreateValue("1", "oos_remove_manually", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpDeleteOos, "2", "oos_remove_tomorrow_morning", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("3", "oos_remove_24h", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpDeleteOos, "4", "oos_remove_48h", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("5", "oos_remove_72h", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(
                cmpDeleteOos.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDeleteOos, "DM_OSS_AUTODELETE", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDeleteOos);

    }

    public static void addPartLineTypeDomain() {
        fpDataDomain cmpPartLineType = DomainFactory.createDomain("DM_TIPO_LINEA_PARTE");

        cmpPartLineType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPartLineType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpPartLineType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "P" (Pago) is marked True and "I" (Ingreso) is the other choice; AttachBinding follows
        // the display setup, as in DM_DALLASBEHAVIOR.
        DomainConfigurer.configureDomain(cmpPartLineType, Boolean.TRUE, 20)
                .CreateValue("P", "Pago", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpPartLineType.getDomain_Lookup().CreateValue("I", "Ingreso", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpPartLineTypeLU = LookupConfigurer.configureLookup(
                cmpPartLineType.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, cmpPartLineType, "DM_TIPO_LINEA_PARTE", "Key");

        cmpPartLineTypeLU.setLookupSourceDisplay("Value");

        cmpPartLineType.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpPartLineType);
    }

    public static void addDarkThemeDomain() {
        fpDataDomain cmpDarkTheme = DomainFactory.createDomain("DM_DARKTHEME");

        cmpDarkTheme.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDarkTheme.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDarkTheme.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "O" (Tema_Oscuro) is marked True although "C" is created first.
        DomainConfigurer.configureDomain(cmpDarkTheme, Boolean.TRUE, 20)
                .CreateValue("C", "Tema_Claro", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpDarkTheme.getDomain_Lookup().CreateValue("O", "Tema_Oscuro", pEnum.gsDataDomainLookUpValueStatEnum.True);

        fpDataDomainLookUp cmpDarkThemeLU = LookupConfigurer.configureLookup(
                cmpDarkTheme.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List,
                cmpDarkTheme,
                "DM_DARKTHEME",
                "Key"
        );

        cmpDarkThemeLU.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDarkTheme);
    }

    public static void addPaymentMethodsNoProfitNoCouponsDomain() {
        // Active payment methods without deferred payments, restaurant tickets, tips, vouchers and cash back

        fpDataDomain cmpPayMethodsNPNC = DomainFactory.createDomain("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");

        cmpPayMethodsNPNC.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayMethodsNPNC.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpPayMethodsNPNCLU = LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(cmpPayMethodsNPNC, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, cmpPayMethodsNPNC, "DM_MEDIOSPAGO_NOPROPINAS_NOVALES", "Codigo");

        // Unlike the other tm_MediosPago lookups this one excludes R but not F, and keeps only
        // rows with Estado = 'A', so fee methods stay in while inactive methods drop out.
        LookUpConfigurer.configureLookUp(cmpPayMethodsNPNCLU, "Nombre", cmpPayMethodsNPNC, "main", "SELECT * FROM tm_MediosPago where (Tipo <> 'A' and Tipo <> 'R' and Tipo <> 'P' and Tipo <> 'V' and Tipo <> 'B') and Estado = 'A' order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpPayMethodsNPNC);
    }

    public static void addOssYesNoDomain() {
        fpDataDomain cmpYOSS = DomainFactory.createDomain("DM_OSS_YESNO");

        // Center aligned, unlike every other domain in this class, which all use Left.
        cmpYOSS.setDomain_Align(pEnum.DataDomainAlign.Center);
        cmpYOSS.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpYOSS.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "S" is marked True and "N" is the only other choice.
        DomainConfigurer.configureDomain(cmpYOSS, Boolean.TRUE, 20)
                .CreateValue("S", "oss_yes", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpYOSS.getDomain_Lookup().CreateValue("N", "oss_no", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpYOSSLU = LookupConfigurer.configureLookup(
                cmpYOSS.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpYOSS, "DM_OSS_YESNO", "Key");

        cmpYOSSLU.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpYOSS);
    }

    public static void addPaymentTypeDomain() {
        // Drops any domain already registered as DM_TIPO_PAGO first, so a repeated call replaces
        // the entry in DomainCollection instead of leaving two domains with the same id.
        fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO");
        // Built with new fpDataDomain and setDomain_Id rather than DomainFactory.createDomain, so
        // the removal above is what guards against a duplicate id here.
        fpDataDomain cmpPayType = new fpDataDomain();

        cmpPayType.setDomain_Id("DM_TIPO_PAGO");
        cmpPayType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpPayType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // "C" is the only value created with stat True in this list; every other payment type is
        // created with False.
        DomainConfigurer.configureDomain(cmpPayType, Boolean.TRUE, 20)
                .CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpPayType.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpPayType, "T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpPayType, "R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpPayType, "P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("F", "Fee", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpPayType.getDomain_Lookup().CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // The "H" key exists only when isHotelOrAmadeusEnabled() is true at the moment this runs;
        // a stored "H" value has no lookup entry to display when the flag is off.
        if (isHotelOrAmadeusEnabled()) {
            cmpPayType.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
        }

        // "B" is always created, after the optional "H" and before the optional "D", so the list
        // order depends on which flags are on.
        cmpPayType.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // "D" is added only when the region config ALLOW_PAYMENT_ROUNDING is true, read once here;
        // changing that setting later has no effect on this domain until it is rebuilt.
        if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) {
            cmpPayType.getDomain_Lookup().CreateValue("D", "Rounding", pEnum.gsDataDomainLookUpValueStatEnum.False);
        }

        fpDataDomainLookUp cmpPayTypeLU = LookupConfigurer.configureLookup(
                cmpPayType.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List,
                cmpPayType,
                "DM_TIPO_PAGO",
                "Key"
        );

        cmpPayTypeLU.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpPayType);
    }

    /**
     * Registers every domain into fpCommonDomains.DomainCollection in the order listed; the order
     * also fixes the position of each domain in that collection.
     */
    public static void Initialize(){

        registerLanguagesDomain();
        registerLanguageParametersDomain();
        registerKitchenPrintersDomain();
        registerProductionGroupsDomain();
        addFamilyDomain();
        createFamilyOrderDomain();
        createArticleOrderDomain();
        registerAccessTypeDomain();
        registerAccessTypeNoTrainingDomain();
        registerCurrencyAlignDomain();
        createArticleTypeDomain();
        createArticleTypeNoPackDomain();
        registerVisibleDomain();
        addActiveDomain();
        addFavoriteDomain();
        createAutoManualDomain();
        addFamilyVisibleDomain();
        registerScaleArticleDomain();
        addUseFreeHeaderDomain();
        addCatalogCategoriesDomain();
        addCatalogImagesDomain();
        registerPermisosDomain();
        addDiscountTypeDomain();
        registerTipoRecargoDomain();
        addTicketTypeSearchDomain();
        createDiscountsDomain();
        // addPaymentTypeDomain runs before the payment-method lookups further down, so
        // DM_TIPO_PAGO is in the collection before the domains that query tm_MediosPago by Tipo,
        // such as addMealPaymentFeesDomain, are added.
        addPaymentTypeDomain();
        createPaymentTypeWithCashlessDomain();
        createPaymentTypeNoFeeDomain();
        createPaymentTypeNoFeeWithCashlessDomain();
        addRoundingDomain();
        addPositionDomain();
        createSummarizesDomain();
        registerTipoPuestoDomain();
        registerZonesDomain();
        registerGroupableDomain();
        createBarPaymentDomain();
        addCustomerDomain();
        registerArticlesDomain();
        registerArticlesAlphaDomain();
        registerArticleFamiliesDomain();
        addTariffLookupDomain();
        addTicketTypeDomain();
        registerTipoServicioDomain();
        registerTipoServicioAmbitoDomain();
        registerPrinterMediaDomain();
        createVenezuelaPrinterPaymentDomain();
        addUsersDomain();
        addOpenDrawerDomain();
        registerPrintTicketDomain();
        registerPrintDomain();
        addQuickCollectionDomain();
        createPaymentMethodsDomain();
        createCardPaymentDomain();
        createTipPaymentDomain();
        addMealPaymentFeesDomain();
        addPaymentMethodsNoProfitNoCouponsDomain();
        addPaymentMethodsNoFeesNoProfitDomain();
        addPaymentMethodsNoProfitNoVouchersDomain();
        addServiceTypesPosDomain();
        addSalesTariffDomain();
        addPurchaseTariffDomain();
        createPackGroupNamesDomain();
        createPartNamesDomain();
        createTrainingPartNamesDomain();
        registerPropertiesDomain();
        registerPropertyValuesDomain();
        createModifiersDomain();
        createPacksDomain();
        registerDiferenciacionesDomain();
        registerDivisasDomain();
        addFreePriceDomain();
        addFreePriceNeverDomain();
        createRateTypeDomain();
        registerSurchargeDomain();
        registerTaxesDomain();
        addCustomerNameDomain();
        addActiveCustomerNameDomain();
        addSupplierNameDomain();
        addActiveSupplierNameDomain();
        addFamilyNameDomain();
        createUserNamesDomain();
        addPartStatusDomain();
        addPartLineTypeDomain();
        addPartLinesDomain();
        addStockNormalDomain();
        addStockTrainingDomain();
        registerNextOrderDomain();
        registerNextLanguageDomain();
        addNextClienteDomain();
        createNextSupplierDomain();
        addNextTarifaDomain();
        addNextZoneDomain();
        addNextDescuentoDomain();
        addNextTicketTypeDomain();
        addNextServiceTypeDomain();
        addNextPuestoDomain();
        addNextArticuloDomain();
        addNextFamilyDomain();
        registerNextFamilyOrderDomain();
        registerNextArticleOrderDomain();
        createNextPropertyDomain();
        createNextPropertyValueDomain();
        registerNextModifierDomain();
        registerNextModifierValueDomain();
        createNextPackDomain();
        createNextPacksValueDomain();
        addNextDifferentiationDomain();
        addNextDifferentiationPosCodeDomain();
        addNextDiferenciacionBarcodeDomain();
        addNextDiferenciacionValueDomain();
        addNextCurrencyDomain();
        registerNextTaxDomain();
        registerNextPaymentMethodDomain();
        addNextProductionGroupDomain();
        addNextUserDomain();
        addKitchenPrinter1Domain();
        addKitchenPrinter2Domain();
        addKitchenPrinter3Domain();
        createKitchenPrinter4Domain();
        createKitchenPrinter5Domain();
        createKitchenPrinter6Domain();
        createStockControlDomain();
        registerDevolucionDomain();
        addForceModifiersDomain();
        addForceSupplementsDomain();
        createVatRatesDomain();
        createArticleParamsDomain();
        addFeesKindDomain();
        createDemoDomain();
        addUnitsDomain();
        addTaxSurchargeDomain();
        createTaxTypeNoSurchargeDomain();
        addTariffTaxIncludedDomain();
        addTaxTypeDomain();
        createFinalTaxDomain();
        registerTaxCalculationTypeDomain();
        createYesNoDomain();
        addSinOMesasDomain();
        createTimeClockDomain();
        addClosingTypeDomain();
        registerZEmailSentDomain();
        registerZCloudSentDomain();
        addUserProfileDomain();
        addPrintVoucherSelectorDomain();
        addPostAuthSelectorDomain();
        addPostAuthNeverSelectorDomain();
        createPostAuthTypeDomain();
        registerTipoStatusPostAuthDomain();
        addDuplicateDomain();
        addOpenStatusDomain();
        addCalculoTipsDomain();
        createBarcodeImportDomain();
        addGermanWorkDomain();
        addGermanWorkActiveDomain();
        createHandednessDomain();
        // Dark Theme
        addDarkThemeDomain();
        // Dark Theme
        addKioskModeDomain();
        addKioskFamRowDomain();
        addKioskPlusMinusDomain();
        addKioskMainTextVisibilityDomain();
        addKioskProductClickDomain();
        addKitchenTicketTypeDomain();
        createShowLastReceiptPaymentDomain();
        addDallasBehaviorDomain();
        registerNamedTenderedReceiptDomain();
        addKitchenOrderLengthDomain();
        addKitchenTicketPrintTypeDomain();
        createJsonExportStatusDomain();
        createJsonExportSftpStatusDomain();
        addJsonExportSftpModeDomain();
        addPrintTariffDomain();
        addPrintTaxDomain();
        registerGenerateRectificativeDomain();
        addKioskCustomersDomain();
        registerPedirComensalesDomain();
        registerPedirClienteDomain();
        addTariffPriceChangeDomain();
        addTranDeviceKindDomain();
        registerMonitorDomain();
        createProductionOrderDomain();
        createPaxCommTypeDomain();
        createPaxBaudsDomain();
        createClientObligationDomain();
        registerPermiteClienteDomain();
        registerAmountAffectsDomain();
        registerMinimumAmountDomain();
        registerPoliticaPacksDomain();
        createAutoInsertDomain();
        addTipsKindDomain();
        // DCC
        addDccSaleDomain();
        // DCC
        registerRoundProductsDomain();
        registerPackModeDomain();
        createIngenicoPaymentDomain();
        createIngenicoIntegratorDomain();
        // SelneDex
        registerSelnedexMerchantVoucherDomain();
        registerSelnedexCustomerVoucherDomain();
        // SelneDex
        // Customer Document Kind
        addCustomerDocumentKindDomain();
        // Customer Document Kind
        // Order on Demand
        addOrderOnDemandDomain();
        // Order on Demand
        // Serve dishes
        addOrderServeDishesDomain();
        // Serve dishes
        addPrintServiceKindDomain();
        // Ext ID
        addPrintExternalIdDomain();
        // Ext ID
        registerSalesOrderDomain();
        registerKioskSalesOrderDomain();
        createSalesOrderNoCloudDomain();
        createSalesOrderTreeDomain();
        createSalesOrderTreeKioskDomain();
        registerVivaWalletSecondDisplayDomain();

        // DINNERS CLUB
        createDinersDomain();
        // DINNERS CLUB
        addAutoRecoverDomain();
        registerPosDefaultActionDomain();
        registerAllowParkDomain();
        registerYavinPayLocalDeviceDomain();
        addCashlessOperationTypeDomain();
        // OSS
        addOssYesNoDomain();
        // Both OSS domains are added at the end, after the yes/no domain.
        addOssAutoDeleteDomain();
        addProformaCloudDomain();



    }


}
