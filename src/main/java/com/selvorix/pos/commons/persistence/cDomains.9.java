package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

/**
 * Static builders, each of which creates one data domain, configures its lookup (a fixed list or a
 * "main" database query), and then adds it to fpCommonDomains.DomainCollection. Stored values are
 * the lookup keys, so changing a key breaks rows that were saved with the old one.
 */
public class cDomains {

	public static void createFinalTaxDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_IMPUESTOS_FINALES");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    // The size 20 is the field size passed together with the LookupData kind. The other NEXT_
	    // and order-tree domains use 60.
	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 20);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_IMPUESTOS_FINALES", "Codigo");

	    // Codigo is the key field and Nombre the display field, so SELECT * must keep returning
	    // both columns. Rows with TIPO_IMPUESTO 'G' are left out, so such a tax can never be
	    // chosen here.
	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_Impuestos where TIPO_IMPUESTO != 'G' order by Nombre")
	            .setTableName("tm_Impuestos");

	    // The domain is registered only after it is fully configured, so anything reading
	    // DomainCollection gets the finished domain.
	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createNextPackDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PACK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PACK", "");

	    // The column is aliased to "NEXT" so that its name matches the display field given as the
	    // second argument. The key field is set to an empty string above, and the only column
	    // returned is this aliased Codigo.
	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT", newDomain,"main","select Codigo \"NEXT\" from t0_Packs")
	            .setTableName("t0_Packs");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createSalesOrderNoCloudDomain()
    {
        fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_NO_CLOUD");

        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.TRUE,20);
		// "F" is the only value, and its label is a text key. configureLookup below is given
		// getDomain_Lookup() rather than the local lookup.
		lookup.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);

        lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_SALESORDER_NO_CLOUD", "Key");

        lookup.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(newDomain);

    }

	public static void createArticleParamsDomain()
    {
	    // This domain is built with the constructor instead of DomainFactory. The id therefore has
	    // to be set by hand and must equal the name passed to configureLookup.
	    fpDataDomain newDomain = new fpDataDomain(Boolean.TRUE);

	    newDomain.setDomain_Id("DM_ARTICULOS_PARAMETROS");
	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 100);
	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_ARTICULOS_PARAMETROS", "Codigo");

	    // Only Codigo and Nombre are selected, so the key and display fields named here must stay
	    // exactly those two columns. Only articles with Estado 'A' are offered.
	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");

	    // Subscripting is switched off explicitly for this domain. It is the only domain in this
	    // class that sets this value.
	    newDomain.setDomain_IsSubscripted(Boolean.FALSE);

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createIngenicoIntegratorDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_INGENICO_INTEGRATOR_APP");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

	    fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.FALSE, 20);

		lookup.CreateValue("santander", "Santander", pEnum.gsDataDomainLookUpValueStatEnum.True);
		// Each chained line adds two entries. addLookupValue adds the first entry and returns the
		// lookup, and CreateValue on that result adds the second. Removing a call therefore drops
		// one entry, not both.
		LookupValueAdder.addLookupValue(newDomain, "mposredsys", "mPos Redsys",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("getnet", "GetNet", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "unicaja", "Unicaja",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("ibercaja", "Ibercaja", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "ingenico", "Ingenico",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("dummy", "Test", pEnum.gsDataDomainLookUpValueStatEnum.True);

	    lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_INGENICO_INTEGRATOR_APP", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createNextPacksValueDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PACKS_VALOR");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PACKS_VALOR", "");

	    // Same pattern as NEXT_PACK: the aliased column name "NEXT" must match the display field
	    // name.
	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT",newDomain, "main","select Codigo \"NEXT\" from t0_PacksValores")
	            .setTableName("t0_PacksValores");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createSalesOrderTreeDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_TREE");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_SALESORDER_TREE", "Codigo");

	    // Only active orders whose Kind contains 'P' are listed. Kind is matched with LIKE, so an
	    // order whose Kind holds both 'P' and 'K' appears here and in DM_SALESORDER_TREE_KIOSK.
	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_SalesOrders where Estado = 'A' and Kind like '%P%' order by Nombre");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createArticleTypeDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_TIPO_ARTICULO");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
	    // Labels such as "Normal" and "Suplemento" are marked for translation, so they work as
	    // text keys as well as display text.
	    newDomain.setMustBeTranstated(Boolean.TRUE);
	    // The kind is LookupStatic and the values are added directly on getDomain_Lookup(), so the
	    // field size is set here instead of through DomainConfigurer.
	    newDomain.setDomain_FieldSize(20);

		// Key "1" means Normal in both branches, so rows saved while the version is 0 still read
		// correctly after it changes. Keys "2" and "3" are only offered when the version is not 0.
		if (cCore.INSTANCE.getVersion()==0) {
			newDomain.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
		}
		else {
			newDomain.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
			newDomain.getDomain_Lookup().CreateValue("2", "Pack", pEnum.gsDataDomainLookUpValueStatEnum.False);
			newDomain.getDomain_Lookup().CreateValue("3", "Suplemento", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}

	    fpDataDomainLookUp lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_TIPO_ARTICULO", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createIngenicoPaymentDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_INGENICO_PAYMENT_APP");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

	    fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.FALSE, 20);

		lookup.CreateValue("santander", "Santander", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "mposredsys", "mPos Redsys",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("comercia", "Comercia",pEnum.gsDataDomainLookUpValueStatEnum.True);
		// The lookup returned here is the one handed to configureLookup below. The other static
		// lists pass newDomain.getDomain_Lookup() instead, so this assignment is what ties the
		// values to the configured list.
		lookup=LookupValueAdder.addLookupValue(newDomain, "dummy", "Test",pEnum.gsDataDomainLookUpValueStatEnum.True);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_INGENICO_PAYMENT_APP", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createNextPropertyDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PROPIEDAD");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PROPIEDAD", "");

	    // Same pattern as NEXT_PACK: the aliased column name "NEXT" must match the display field
	    // name.
	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT", newDomain,"main","select Codigo \"NEXT\" from t0_Propiedades")
	            .setTableName("t0_Propiedades");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createSalesOrderTreeKioskDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_TREE_KIOSK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_SALESORDER_TREE_KIOSK", "Codigo");

	    // This is the kiosk counterpart of DM_SALESORDER_TREE: same query, but it filters on 'K'
	    // in Kind instead of 'P'.
	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_SalesOrders where Estado = 'A' and Kind like '%K%' order by Nombre");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createArticleTypeNoPackDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_TIPO_ARTICULO_NOPACK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
	    newDomain.setMustBeTranstated(Boolean.TRUE);
	    newDomain.setDomain_FieldSize(20);

		// Keys and labels here must match DM_TIPO_ARTICULO, because both lists describe the same
		// stored value. This list differs only by leaving out "2" (Pack), so a row already holding
		// "2" has no entry in this list.
		if (cCore.INSTANCE.getVersion()==0) {
			newDomain.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
		}
		else {
			newDomain.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
			newDomain.getDomain_Lookup().CreateValue("3", "Suplemento", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}

	    fpDataDomainLookUp lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_TIPO_ARTICULO_NOPACK", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createVatRatesDomain()
    {
	    fpDataDomain domain=DomainFactory.createDomain("DM_IVA_TARIFAS");

	    domain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp dmLk=DomainConfigurer.configureDomain(domain, Boolean.TRUE,20);
		// The key is "1" or "2", and the label names the tax slot. The first value goes through
		// dmLk and the second through getDomain_Lookup(), and both calls reach the same list.
		dmLk.CreateValue("1", "Impuesto 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("2", "Impuesto 2", pEnum.gsDataDomainLookUpValueStatEnum.False);

	    dmLk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_IVA_TARIFAS", "Key");
	    dmLk.setLookupSourceDisplay("Value");

	    // AttachBinding is called after the list and its display field are configured, so the
	    // binding sees the finished value set.
	    domain.getDomain_Lookup().AttachBinding();

	    fpCommonDomains.DomainCollection.add(domain);
    }

	public static void createNextPropertyValueDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PROPIEDADES_VALOR");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PROPIEDADES_VALOR", "");

	    // Same pattern as NEXT_PACK: the aliased column name "NEXT" must match the display field
	    // name.
	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT",newDomain, "main","select Codigo \"NEXT\" from t0_PropiedadesValores")
	            .setTableName("t0_PropiedadesValores");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	public static void createShowLastReceiptPaymentDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_SHOWLASTRECEIPTPAYMENT");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		// The single-letter keys N, C and A are what gets stored. The labels are text keys rather
		// than display text.
		lk.CreateValue("N","NO_MOTRAR_NUNCA",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("C","MOSTRAR_COBRO_NORMAL", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// The lookup returned by the third add is the one passed to configureLookup, the same as
		// the object used by the first two adds.
		lk=LookupValueAdder.addLookupValue(domain,"A","MOSTRAR_SIEMPRE", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(lk,pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_SHOWLASTRECEIPTPAYMENT", "Key");
		lk.setLookupSourceDisplay("Value");

		// As in DM_IVA_TARIFAS, the binding is attached only after all three values and the
		// display field are set.
		domain.getDomain_Lookup().AttachBinding();

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createAutoInsertDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_AUTOINSERCION");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		// The single-letter keys N, A and F are what gets stored. A and F differ only in the _ELIM
		// / _NO_ELIM label.
		lk.CreateValue("N","NO_INSERTAR_AUTO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("A","INSERTAR_AUTO_ELIM", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// The lookup returned by the third add is the one passed to configureLookup, the same as
		// the object used by the first two adds.
		lk=LookupValueAdder.addLookupValue(domain,"F","INSERTAR_AUTO_NO_ELIM", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(lk,pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_AUTOINSERCION", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createJsonExportStatusDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("JSON_EXPORT_ESTADO");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		lk.CreateValue("A","JSON_EXPORT_ACTIVO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("I","JSON_EXPORT_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "JSON_EXPORT_ESTADO", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createNextSupplierDomain()
	{
		fpDataDomain domain = DomainFactory.createDomain("NEXT_PROVEEDOR");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		fpDataDomainLookUp lookup=DomainKindConfigurer.configureDomain(domain, pEnum.DataDomainKind.LookupData, 60);

		lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,domain, "NEXT_PROVEEDOR", "");

		// Uses the same "NEXT" alias as the other NEXT_ domains, but goes through LookUpConfigurer
		// and sets no table name.
		LookUpConfigurer.configureLookUp(lookup,"NEXT",domain, "main","select Codigo \"NEXT\" from tm_Proveedores");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createYesNoDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_SINO");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// The field size is 1, so every key in this list must stay a single character. "N" and "S"
		// fit; a longer key would not.
		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,1);
		// The True flag sits on "S" rather than on the first value, unlike most lists in this
		// class. The flag is set per value, so the order of CreateValue calls does not decide
		// which value gets it.
		lk.CreateValue("N","No",pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("S","Si", pEnum.gsDataDomainLookUpValueStatEnum.True);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_SINO", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createAutoManualDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_AUTOMANUAL");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		// A and M are the stored codes. A carries the True flag.
		lk.CreateValue("A","Auto",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("M","Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_AUTOMANUAL", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createJsonExportSftpStatusDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("JSON_EXPORT_SFTP_ESTADO");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		// The codes must match the A/I pair of JSON_EXPORT_ESTADO, while the labels differ by
		// _SFTP_.
		lk.CreateValue("A","JSON_EXPORT_SFTP_ACTIVO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("I","JSON_EXPORT_SFTP_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "JSON_EXPORT_SFTP_ESTADO", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}
}
