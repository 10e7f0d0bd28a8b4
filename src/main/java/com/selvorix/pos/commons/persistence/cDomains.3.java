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

// Builds the common data domains used by the point of sale.
public class cDomains {

	/**
	 * Two-value static list. "L" (Licenciado) is the only value flagged True, and this is the only
	 * domain here that calls AttachBinding on its lookup before being registered.
	 */
	public static void createDemoDomain() {
		fpDataDomain data = DomainFactory.createDomain("DM_DEMO");
		data.setDomain_Align(pEnum.DataDomainAlign.Left);
		data.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		data.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(data, true, 1);
		lookup.CreateValue("L", "Licenciado", pEnum.gsDataDomainLookUpValueStatEnum.True);
		data.getDomain_Lookup().CreateValue("D", "Demo", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(data.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, data, "DM_DEMO", "Key").setLookupSourceDisplay("Value");

		data.getDomain_Lookup().AttachBinding();
		fpCommonDomains.DomainCollection.add(data);
	}

	public static void createTipPaymentDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MEDIOSPAGO_PROPINAS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Database lookup on tm_MediosPago, keyed on Codigo and displayed by Nombre. It is limited
		// to rows with Tipo 'P' and Estado 'A', in name order.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MEDIOSPAGO_PROPINAS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_MediosPago where Tipo = 'P' and Estado = 'A' order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createPaxBaudsDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_PAXBAUDS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		demodmn.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// Baud-rate list. 9600 is the value flagged True and 115200 the alternative. Keys and
		// displays are the same text.
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(demodmn, false, 20);
		lookup.CreateValue("9600", "9600", pEnum.gsDataDomainLookUpValueStatEnum.True);
		demodmn.getDomain_Lookup().CreateValue("115200", "115200", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(demodmn.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, demodmn, "DM_PAXBAUDS", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createPaymentTypeNoFeeDomain() {
		// Removing any domain with this id first means a repeated call replaces the entry instead
		// of adding a second one with the same id. The three payment-type builders do this; the
		// other builders add without removing.
		fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO_NO_FEE");
		fpDataDomain lookup = new fpDataDomain();
		lookup.setDomain_Id("DM_TIPO_PAGO_NO_FEE");
		lookup.setDomain_Align(pEnum.DataDomainAlign.Left);
		lookup.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		lookup.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// "C" Contado is the only value flagged True in this domain. All the others are added with
		// False.
		DomainConfigurer.configureDomain(lookup, true, 20)
		.CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
		lookup.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(lookup, "P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

		// The hotel value is present only if isHotelOrAmadeusEnabled() is true when this runs. A
		// later change in that setting has no effect until the domain is rebuilt.
		if (isHotelOrAmadeusEnabled()){
			lookup.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}
		lookup.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// "D" Rounding is added only when the region config ALLOW_PAYMENT_ROUNDING is true at
		// build time, so the value set depends on the region loaded beforehand.
		if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) 
			lookup.getDomain_Lookup().CreateValue("D", "Rounding", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// "L" CashLess is added last and its lookup is then configured as a List keyed on "Key"
		// and displayed from "Value", so any value added after this call comes after the lookup
		// configuration.
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(lookup, "L", "CashLess", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_TIPO_PAGO_NO_FEE", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);
	}

	public static void createPackGroupNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRES_GRUPOS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// The query aliases Grupo as "Nombre", so both the key field and the display field refer
		// to that alias. DISTINCT gives one row per group name.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRES_GRUPOS", "Nombre"), "Nombre", demodmn,"main","SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createCardPaymentDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MEDIOSPAGO_TARJETA");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Same shape as the tip-payment domain, but it selects Tipo 'T' rows. Only rows with
		// Estado 'A' are listed.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MEDIOSPAGO_TARJETA", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_MediosPago where Tipo = 'T' and Estado = 'A' order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createPaxCommTypeDomain(){

		fpDataDomain demodmn = DomainFactory.createDomain("DM_PAXTIPOCOMM");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		demodmn.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// Communication types. UART is flagged True, and TCP, SSL, HTTP and HTTPS follow. Keys
		// equal displays, so the stored value is the literal protocol name.
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(demodmn, false, 20);
		lookup.CreateValue("UART", "UART", pEnum.gsDataDomainLookUpValueStatEnum.True);
		demodmn.getDomain_Lookup().CreateValue("TCP", "TCP", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(demodmn, "SSL", "SSL", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("HTTP", "HTTP", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(demodmn, "HTTPS", "HTTPS", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, demodmn, "DM_PAXTIPOCOMM", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createPaymentTypeNoFeeWithCashlessDomain() {
		// Same value set and order as DM_TIPO_PAGO_NO_FEE, under its own id. A value changed in
		// one builder has to be changed in the other to keep them alike.
		fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS");
		fpDataDomain lookup = new fpDataDomain();
		lookup.setDomain_Id("DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS");
		lookup.setDomain_Align(pEnum.DataDomainAlign.Left);
		lookup.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		lookup.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		DomainConfigurer.configureDomain(lookup, true, 20)
		.CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
		lookup.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(lookup, "P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

		if (isHotelOrAmadeusEnabled()){
			lookup.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}
		lookup.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);
		if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) 
			lookup.getDomain_Lookup().CreateValue("D", "Rounding", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(lookup, "L", "CashLess", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);

	}

	public static void createPartNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRESPARTES");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Lists distinct line names from td_LineasParte on the "main" connection.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRESPARTES", "Articulo"), "Nombre", demodmn,"main","SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createVenezuelaPrinterPaymentDomain() {
		fpDataDomain domain = DomainFactory.createDomain("DM_MEDIOS_VENEZUELA_IMPRESORA");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, false, 20);
		// Keys are unpadded while displays have two digits. For example, key "2" shows "02" and
		// key "14" shows "14", so stored values must use the unpadded form. No value here is
		// flagged True.
		lookup.CreateValue("2", "02", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "3", "03", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("4", "04", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "5", "05", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("6", "06", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "7", "07", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("8", "08", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "9", "09", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("10", "10", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "11", "11", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("12", "12", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "13", "13", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("14", "14", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, domain, "DM_MEDIOS_VENEZUELA_IMPRESORA", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	public static void createPacksDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_PACKS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Database lookup over all of t0_Packs, keyed on Codigo and shown by Nombre, in name
		// order.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_PACKS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM t0_Packs order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createPaymentTypeWithCashlessDomain() {
		// Unlike the NO_FEE builders, this one adds "F" Fee after "P" Propina. "M" Mobile_Payment
		// is added on its own line instead of being chained.
		fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO_WITH_CASHLESS");
		fpDataDomain lookup = new fpDataDomain();
		lookup.setDomain_Id("DM_TIPO_PAGO_WITH_CASHLESS");
		lookup.setDomain_Align(pEnum.DataDomainAlign.Left);
		lookup.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		lookup.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		DomainConfigurer.configureDomain(lookup, true, 20)
		.CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
		lookup.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupValueAdder.addLookupValue(lookup, "R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(lookup, "P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("F", "Fee", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lookup.getDomain_Lookup().CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
		if (isHotelOrAmadeusEnabled()){
			lookup.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}
		lookup.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);
		if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) 
			lookup.getDomain_Lookup().CreateValue("D", "Rounding", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(lookup, "L", "CashLess", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_TIPO_PAGO_WITH_CASHLESS", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);

	}

	public static void createTrainingPartNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRESPARTES_TRAINING");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Same query as DM_NOMBRESPARTES, but run on the "training" connection instead of "main".
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRESPARTES_TRAINING", "Articulo"), "Nombre", demodmn,"training","SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createModifiersDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MODIFICADORES");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Database lookup over all of t0_Modificadores, keyed on Codigo and shown by Nombre, in
		// name order.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MODIFICADORES", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM t0_Modificadores order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createBarPaymentDomain() {

		fpDataDomain lookup = DomainFactory.createDomain("DM_PAGOENBARRA");
		lookup.setDomain_Align(pEnum.DataDomainAlign.Left);
		lookup.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		lookup.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// Bar-payment yes/no list. "S" (allow) is flagged True and "N" (do not allow) is the
		// alternative.
		DomainConfigurer.configureDomain(lookup, true, 20)
		.CreateValue("S", "Permitir_pago_barra", pEnum.gsDataDomainLookUpValueStatEnum.True);
		lookup.getDomain_Lookup().CreateValue("N", "No_Permitir_pago_barra", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(lookup.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_PAGOENBARRA", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);
	}

	public static void createPostAuthTypeDomain() {

		fpDataDomain demodmn = DomainFactory.createDomain("DM_TIPOPOSTAUTH");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		demodmn.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		DomainConfigurer.configureDomain(demodmn, true, 20)
		.CreateValue("P", "Pendientes", pEnum.gsDataDomainLookUpValueStatEnum.True);
		demodmn.getDomain_Lookup().CreateValue("D", "Denegados", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(demodmn, "T", "Todos", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, demodmn, "DM_TIPOPOSTAUTH", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	public static void createDiscountsDomain() {

		fpDataDomain demodmn = DomainFactory.createDomain("DM_DESCUENTOS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Database lookup over all of tm_Descuentos, keyed on Codigo and shown by Nombre, in name
		// order.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_DESCUENTOS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_Descuentos order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}
}
