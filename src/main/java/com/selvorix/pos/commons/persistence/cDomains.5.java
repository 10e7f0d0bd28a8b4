package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

/*
 * Builds and registers static and database lookup data domains, such as open
 * status, ticket types, part status, family and favorite domains.
 */
public class cDomains  {

	/**
	 * Static two-value list: "A" is OPEN and "I" is NOT_OPEN. The key is stored, and the "Value"
	 * text is what gets displayed.
	 */
	public static void addOpenStatusDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_ABRIR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		// configureDomain returns the domain's lookup, so the first value is created on it
		// directly. Later values go through getDomain_Lookup() or LookupValueAdder onto that same
		// lookup.
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("A", "OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("I", "NOT_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		// The list lookup reads its entries through the "Key" and "Value" fields. These names must
		// match the fields that CreateValue fills.
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_ABRIR", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		// Binding is attached only after every value and the lookup source are set. DM_DUPLICAR,
		// DM_TIPOTICKETCOCINA and DM_ESTADO_PARTES do the same, while the other static domains
		// skip this step.
		dom.getDomain_Lookup().AttachBinding();
				
		// Registration comes last, so the collection only ever receives a fully configured domain.
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	public static void addNextArticuloDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_ARTICULO");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		// Database lookup with an empty key field, unlike DM_FAMILIA, which keys on "Codigo". The
		// display field "NEXT" must match the alias in the query below.
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_ARTICULO",
				""
				);
		
		// The query aliases Codigo as "NEXT" so the column name matches the display field passed
		// just before it; renaming either one alone breaks the lookup. Only rows whose PerteneceA
		// is null or empty are read, so articles that belong to another article are left out.
		LookUpSourceConfigurer.configureLookUpAndGet(
				lk,
				"NEXT",
				dom,
				"main",
				"select Codigo \"NEXT\" from tm_Articulos where (PerteneceA is null or PerteneceA = '')"
		).setTableName("tm_Articulos");
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}	
	
	/**
	 * Single-option variant of DM_POSTAUTH_SELECTOR that offers only "N" (never).
	 */
	public static void addPostAuthNeverSelectorDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_POSTAUTH_NEVER_SELECTOR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("N", "PostAuth_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_POSTAUTH_NEVER_SELECTOR", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
				
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * Ticket types: N Normal, B Abonado, A Abono, X Albaran, Y Albaran_Anulado, Z
	 * Albaran_Anulacion. None of them is marked True.
	 */
	public static void addTicketTypeDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TIPO_TICKET");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupValueAdder
		    .addLookupValue(dom, "B", "Abonado", pEnum.gsDataDomainLookUpValueStatEnum.False)
		    .CreateValue("A", "Abono", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupValueAdder
		    .addLookupValue(dom, "X", "Albaran", pEnum.gsDataDomainLookUpValueStatEnum.False)
		    .CreateValue("Y", "Albaran_Anulado", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		// The last value is added inline; the lookup returned by addLookupValue is the one that
		// gets configured.
		LookupConfigurer.configureLookup(
				LookupValueAdder.addLookupValue(
			dom, 
			"Z", 
			"Albaran_Anulacion", 
			pEnum.gsDataDomainLookUpValueStatEnum.False),
		    pEnum.gsDataDomainLookUpKindEnum.List, 
		    dom, 
		    "DM_TIPO_TICKET", 
		    "Key"
		).setLookupSourceDisplay(
		    "Value"
		);		
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * "A" means DUPLICATE and is marked True; "I" means NOT_DUPLICATE.
	 */
	public static void addDuplicateDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_DUPLICAR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("A", "DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("I", "NOT_DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_DUPLICAR", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		dom.getDomain_Lookup().AttachBinding();	
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	public static void addNextClienteDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_CLIENTE");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData,60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_CLIENTE",
				""
				);
		
		// The alias "NEXT" has to match the display field. No table name is set here, unlike the
		// domains built with configureLookUpAndGet.
		LookUpConfigurer.configureLookUp(
				lk,
				"NEXT",
				dom,
				"main",
				"select Codigo \"NEXT\" from tm_Clientes"
		);
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}
	
	/**
	 * Keys are S (always), N (never) and T (tables), with S marked True.
	 */
	public static void addPostAuthSelectorDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_POSTAUTH_SELECTOR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "PostAuth_Siempre", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("N", "PostAuth_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

		// The value for "T" is added inline, and the lookup that addLookupValue returns is then
		// configured as a list.
		LookupConfigurer.configureLookup(
				LookupValueAdder.addLookupValue(
			dom, 
			"T", 
			"PostAuth_Mesas", 
			pEnum.gsDataDomainLookUpValueStatEnum.False),
		    pEnum.gsDataDomainLookUpKindEnum.List, 
		    dom, 
		    "DM_POSTAUTH_SELECTOR", 
		    "Key"
		).setLookupSourceDisplay(
		    "Value"
		);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * Kitchen ticket mode: "P" prints one ticket per order and is marked True; "A" prints one per
	 * article.
	 */
	public static void addKitchenTicketTypeDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TIPOTICKETCOCINA");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("P", "TICKET_POR_PEDIDO", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("A", "TICKET_POR_ARTICULO", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_TIPOTICKETCOCINA", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
				
		dom.getDomain_Lookup().AttachBinding();	
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * "A" is displayed as Cerrado and is marked True, while "P" is Abierto.
	 */
	public static void addPartStatusDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_ESTADO_PARTES");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("A", "Cerrado", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("P", "Abierto", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_ESTADO_PARTES", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
				
		dom.getDomain_Lookup().AttachBinding();	
				
		fpCommonDomains.DomainCollection.add(dom);	
	}	
	
	public static void addNextDescuentoDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_DESCUENTO");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_DESCUENTO",
				""
				);
		
		// The alias "NEXT" has to match the display field passed to this call.
		LookUpSourceConfigurer.configureLookUpAndGet(
				lk,
				"NEXT",
				dom,
				"main",
				"select Codigo \"NEXT\" from tm_Descuentos"
		).setTableName("tm_Clientes");
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}
	
	/**
	 * Free-price policy: S always, N never, U decided by the user. No value is marked True.
	 */
	public static void addFreePriceDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_PRECIOLIBRE");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "Siempre", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupValueAdder
		    .addLookupValue(dom, "N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False)
		    .CreateValue("U", "Usuario", pEnum.gsDataDomainLookUpValueStatEnum.False);
				
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_PRECIOLIBRE", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}	
	
	/**
	 * Ticket search filter: F fiscal, N non-fiscal, B both.
	 */
	public static void addTicketTypeSearchDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TIPO_TICKET_SEARCH");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("F", "S_FISCAL", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupValueAdder
		    .addLookupValue(dom, "N", "S_NOFISCAL", pEnum.gsDataDomainLookUpValueStatEnum.False)
		    .CreateValue("B", "S_BOTH", pEnum.gsDataDomainLookUpValueStatEnum.False);
				
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_TIPO_TICKET_SEARCH", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * "A" means Visible and is marked True; "I" means Oculto.
	 */
	public static void addFamilyVisibleDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_FAMILIAVISIBLE");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("A", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("I", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_FAMILIAVISIBLE", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	public static void addNextDifferentiationDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_DIFERENCIACION");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData,60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_DIFERENCIACION",
				""
				);	
		
		// The alias "NEXT" has to match the display field; the table name is set to the table the
		// query reads.
		LookUpSourceConfigurer.configureLookUpAndGet(
				lk,
				"NEXT",
				dom,
				"main",
				"select Codigo \"NEXT\" from t0_Diferenciaciones"
		).setTableName("t0_Diferenciaciones");

		fpCommonDomains.DomainCollection.add(dom);			
	}	
	
	/**
	 * Single-option variant of DM_PRECIOLIBRE that offers only "N".
	 */
	public static void addFreePriceNeverDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_PRECIOLIBRE_NEVER");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
				
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_PRECIOLIBRE_NEVER", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}	
	
	public static void addServiceTypesPosDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TIPOS_SERVICIO_POS");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		// Unlike the NEXT_* domains, this lookup keys on "Codigo", so the stored value is the code
		// while the name is shown.
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"DM_TIPOS_SERVICIO_POS",
				"Codigo"
				);
		
		// The display field "Nombre" and the key "Codigo" given above must both be columns
		// returned by SELECT *. Only service types with Estado 'A' and an Ambito of 'P' or 'B' are
		// listed, ordered by name.
		LookUpConfigurer.configureLookUp(
				lk,
				"Nombre",
				dom,
				"main",
				"SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre"
		);
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}	
	
	public static void addFamilyDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_FAMILIA");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"DM_FAMILIA",
				"Codigo"
				);
		
		// SELECT * must return both "Codigo", the key, and "Nombre", the display field. Every
		// family is listed, with no status filter, ordered by name.
		LookUpConfigurer.configureLookUp(
				lk,
				"Nombre",
				dom,
				"main",
				"SELECT * FROM tm_Familias order by Nombre"
		);
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}	
	
	public static void addNextDifferentiationPosCodeDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_DIFERENCIACION_POSCODIGO");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_DIFERENCIACION_POSCODIGO",
				""
				);	
		
		// Same pattern as NEXT_DIFERENCIACION, but it reads PosCodigo, aliased as "NEXT" so it
		// matches the display field.
		LookUpSourceConfigurer.configureLookUpAndGet(
				lk,
				"NEXT",
				dom,
				"main",
				"select PosCodigo \"NEXT\" from t0_Diferenciaciones"
		).setTableName("t0_Diferenciaciones");

		fpCommonDomains.DomainCollection.add(dom);			
	}	
	
	/**
	 * Keys are S always, N never and C consolidated, with S marked True. The "C" value is added
	 * inline to the configured lookup.
	 */
	public static void addPrintVoucherSelectorDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_PRINTVOUCHER_SELECTOR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "PrintVoucher_Siempre", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("N", "PrintVoucher_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(
		LookupValueAdder.addLookupValue(
			dom, 
			"C", 
			"PrintVoucher_Consolidado", 
			pEnum.gsDataDomainLookUpValueStatEnum.False),
		    pEnum.gsDataDomainLookUpKindEnum.List, 
		    dom, 
		    "DM_PRINTVOUCHER_SELECTOR", 
		    "Key"
		).setLookupSourceDisplay(
		    "Value"
		);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}	
	
	public static void addTranDeviceKindDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TRANDEVICE_KIND");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "Conexion_Serie", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder
		    .addLookupValue(dom, "I", "Red_Ip_Fija", pEnum.gsDataDomainLookUpValueStatEnum.False)
		    .CreateValue("D", "Red_Ip_Dinamica", pEnum.gsDataDomainLookUpValueStatEnum.False);
				
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_TRANDEVICE_KIND", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * "S" means Activo and is marked True; "N" means Inactivo.
	 */
	public static void addFavoriteDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_FAVORITO");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("N", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_FAVORITO", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		fpCommonDomains.DomainCollection.add(dom);	
	}
}
