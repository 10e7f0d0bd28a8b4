package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum.DataDomainAlign;
import com.selvorix.base.common.pEnum.DataDomainInfoKind;
import com.selvorix.base.common.pEnum.DataDomainKind;
import com.selvorix.base.common.pEnum.gsDataDomainLookUpKindEnum;
import com.selvorix.base.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

/**
 * Registers the lookup domains used by the persistence layer. Each add method builds one
 * fpDataDomain and appends it to fpCommonDomains.DomainCollection. Calling a method twice creates
 * and appends a second domain with the same name.
 */
public class cDomains {


	/**
	 * Database-backed domain with a width of 60. It lists the existing PosCodBarra values of
	 * t0_Diferenciaciones.
	 */
	public static void addNextDiferenciacionBarcodeDomain() {
		// NEXT_DIFERENCIACION_POSCODIGOBARRA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIFERENCIACION_POSCODIGOBARRA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		// The query aliases the column as "NEXT", and "NEXT" is also passed as the display field,
		// so the two must change together. The key field passed to configureLookup is empty,
		// unlike the static lists, which use "Key". The query runs on the "main" connection, and
		// the table name set afterwards repeats the table in the FROM clause.
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIFERENCIACION_POSCODIGOBARRA", ""), "NEXT", domain, "main", "select PosCodBarra \"NEXT\" from t0_Diferenciaciones").setTableName("t0_Diferenciaciones");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Static list with the same keys and labels as DM_PRINT_SERVICE_KIND (N, R, K, A). Only the
	 * first value, "N", is flagged True.
	 */
	public static void addPrintExternalIdDomain() {
		// DM_PRINT_EXTERNAL_ID
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PRINT_EXTERNAL_ID");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("N","PSK_NONE",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("R","PSK_RECEIPT",gsDataDomainLookUpValueStatEnum.False);
		// LookupValueAdder returns a lookup, so "A" is chained onto it and ends up after "K".
		LookupValueAdder.addLookupValue(domain, "K","PSK_KITCHEN",gsDataDomainLookUpValueStatEnum.False).CreateValue("A","PSK_ALL",gsDataDomainLookUpValueStatEnum.False);
		// Static list lookup: "Key" is the stored field and "Value" is the display field, the same
		// pair used by all List domains here.
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINT_EXTERNAL_ID", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	public static void addUnitsDomain() {
		// DM_UNIDADES
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_UNIDADES");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		// Width 60, whereas the other static lists use 20.
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 60);
		lookup.CreateValue("U","UNIT_UNIDADES",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("P","UNIT_PESO",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "V", "UNIT_VOLUMEN", gsDataDomainLookUpValueStatEnum.False).CreateValue("M","UNIT_MEDIDA",gsDataDomainLookUpValueStatEnum.False);
		// The last value "T" is added inline, and its returned lookup is what gets configured.
		// This makes the value order U, P, V, M, T.
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(domain, "T", "UNIT_TIEMPO", gsDataDomainLookUpValueStatEnum.False), gsDataDomainLookUpKindEnum.List, domain, "DM_UNIDADES", "Key").setLookupSourceDisplay("Value");
		// This is the only domain here that calls AttachBinding. It runs after every value has
		// been created and the lookup has been configured.
		domain.getDomain_Lookup().AttachBinding();
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Two-value S/N list. The display texts are literal strings rather than PSK_-style keys.
	 */
	public static void addForceModifiersDomain() {
		// DM_FUERZAMODIFICADORES
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_FUERZAMODIFICADORES");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("S","Forzar Modificadores",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("N","No Forzar Modificadores",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_FUERZAMODIFICADORES", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Database-backed domain that lists the Codigo values of t0_DiferenciacionesValores under the
	 * alias "NEXT".
	 */
	public static void addNextDiferenciacionValueDomain() {
		// NEXT_DIFERENCIACIONES_VALOR
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIFERENCIACIONES_VALOR");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIFERENCIACIONES_VALOR", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from t0_DiferenciacionesValores").setTableName("t0_DiferenciacionesValores");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Same four values and flags as DM_PRINT_EXTERNAL_ID. A change to one list does not carry over
	 * to the other.
	 */
	public static void addPrintServiceKindDomain() {
		// DM_PRINT_SERVICE_KIND
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PRINT_SERVICE_KIND");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("N","PSK_NONE",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("R","PSK_RECEIPT",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "K","PSK_KITCHEN",gsDataDomainLookUpValueStatEnum.False).CreateValue("A","PSK_ALL",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINT_SERVICE_KIND", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	public static void addUseFreeHeaderDomain() {
		// DM_USACABECERALIBRE
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_USACABECERALIBRE");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("S","Usa cabecera libre",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("N","Usa cabecera est\u00e1ndar",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_USACABECERALIBRE", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * S/N list with "S" flagged True, following the same pattern as DM_FUERZAMODIFICADORES.
	 */
	public static void addForceSupplementsDomain() {
		// DM_FUERZASUPLEMENTOS
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_FUERZASUPLEMENTOS");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("S","Forzar Suplementos",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("N","No Forzar Suplementos",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_FUERZASUPLEMENTOS", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Database-backed domain that lists the Codigo values of tm_Divisas under the alias "NEXT".
	 */
	public static void addNextCurrencyDomain() {
		// NEXT_DIVISA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIVISA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIVISA", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_Divisas").setTableName("tm_Divisas");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Keys N, T, C, B. Only "N" is flagged True.
	 */
	public static void addPrintTariffDomain() {
		// DM_PRINTTARIFF
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PRINTTARIFF");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("N","PTA_NEVER",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("T","PTA_TICKET",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "C", "PTA_KITCHEN", gsDataDomainLookUpValueStatEnum.False).CreateValue("B","PTA_TICKET_KITCHEN",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINTTARIFF", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Two-value list with "U" flagged True and "A" flagged False.
	 */
	public static void addUserProfileDomain() {
		// DM_PERFIL_USUARIO
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PERFIL_USUARIO");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("U","Acceso_Usuario",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("A","Acceso_Admin",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PERFIL_USUARIO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	public static void addOpenDrawerDomain() {
		// DM_ABRIR_CAJON
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_ABRIR_CAJON");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("S","Abrir Caj\u00f3n",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("N","No Abrir Caj\u00f3n",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_ABRIR_CAJON", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * A/M list with "A" flagged True.
	 */
	public static void addGermanWorkDomain() {
		// DM_GERMANWORK
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_GERMANWORK");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("A","PEDIR_WORK_GERMAN",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("M","NOPEDIR_WORK_GERMAN",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_GERMANWORK", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Database-backed domain that lists the Codigo values of tm_Familias under the alias "NEXT".
	 */
	public static void addNextFamilyDomain() {
		// NEXT_FAMILIA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_FAMILIA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_FAMILIA", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_Familias").setTableName("tm_Familias");
		fpCommonDomains.DomainCollection.add(domain);
	}
	public static void addPrintTaxDomain() {
		//DM_PRINTTAX
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PRINTTAX");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		// Here the True flag sits on the last value "B", not on the first value as in the other
		// static lists. The creation order is N, T, P, B.
		lookup.CreateValue("N","PTX_NEVER",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "T", "PTX_TICKET", gsDataDomainLookUpValueStatEnum.False).CreateValue("P","PTX_PROFORMA",gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("B","PTX_TICKET_PROFORMA",gsDataDomainLookUpValueStatEnum.True);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINTTAX", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Unlike the NEXT_ domains, this database lookup has a real key column and a separate display
	 * column.
	 */
	public static void addUsersDomain() {
		// DM_USUARIOS
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_USUARIOS");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		// Key field "Codigo" and display field "Nombre" must both be columns returned by SELECT *.
		// Only users with Estado = 'A' are listed, sorted by name, so inactive users drop out of
		// the lookup.
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_USUARIOS", "Codigo"), "Nombre", domain, "main", "SELECT * FROM ts_Usuarios where Estado = 'A' order by Nombre");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * S/N list with "S" flagged True.
	 */
	public static void addActiveDomain() {
		// DM_ACTIVO
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_ACTIVO");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("S","Activo",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("N","Inactivo",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_ACTIVO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * A/I list with "A" flagged True.
	 */
	public static void addGermanWorkActiveDomain() {
		// DM_GERMANWORKACT
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_GERMANWORKACT");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("A","GERMAN_WORK_ACTIVO",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("I","GERMAN_WORK_INACTIVO",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_GERMANWORKACT", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Database-backed domain that lists the Codigo values of tm_GruposProduccion under the alias
	 * "NEXT".
	 */
	public static void addNextProductionGroupDomain() {
		// NEXT_GRUPOPRODUCCION
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_GRUPOPRODUCCION");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DomainKindConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_GRUPOPRODUCCION", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_GruposProduccion").setTableName("tm_GruposProduccion");
		fpCommonDomains.DomainCollection.add(domain);
	}
	public static void addProformaCloudDomain() {
		// DM_PROFORMA_CLOUD
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PROFORMA_CLOUD");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		// None of the three values is flagged True, unlike every other static list in this class.
		// The order is N, C, B.
		lookup.CreateValue("N","PROFORMACLOUD_PRINT",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "C", "PROFORMACLOUD_CLOUD", gsDataDomainLookUpValueStatEnum.False).CreateValue("B","PROFORMACLOUD_BOTH",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PROFORMA_CLOUD", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}

}
