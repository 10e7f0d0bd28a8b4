package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

/**
 * Each method builds one domain and adds it to fpCommonDomains.DomainCollection. The domain id
 * passed to createDomain is repeated as a literal in the configureLookup call, and the two must
 * stay identical. Keys are the stored codes, so renaming a key would orphan rows that already hold
 * the old code.
 */
public class cDomains {

	/**
	 * Static list of two codes, F and N. Only F is created with the True stat flag.
	 */
	public static void registerPackModeDomain() {
		//DOMAINS.  Modos de impresión de packs: Forzado o Normal
				fpDataDomain dmDomainPM = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PACKMODOIMPRESION");
				dmDomainPM.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainPM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomainPM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup = DomainConfigurer.configureDomain(dmDomainPM, Boolean.TRUE,20);
				// The first value goes through the lookup returned by configureDomain.
				lup.CreateValue("F", "PACKMODOIMPRESION_FORZADO",pEnum.gsDataDomainLookUpValueStatEnum.True);
				// The lookup is read again from the domain before the second value is added, so
				// later values go to the lookup the domain actually holds.
				lup = dmDomainPM.getDomain_Lookup();
				lup.CreateValue("N", "PACKMODOIMPRESION_NORMAL",pEnum.gsDataDomainLookUpValueStatEnum.False);		
				// Static lists store the "Key" column and show the "Value" column. The domain id
				// is passed again here and must match the one given to createDomain.
				LookupConfigurer.configureLookup(dmDomainPM.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainPM, "DM_PACKMODOIMPRESION", "Key").setLookupSourceDisplay("Value");
				// The domain is registered only after its lookup is fully configured, so the
				// collection never holds a half-built entry.
				fpCommonDomains.DomainCollection.add(dmDomainPM);
	}

	/**
	 * Static S/N list. S is the value created with the True flag.
	 */
	public static void registerPedirComensalesDomain() {
		//DOMAINS.  Nuevo Domain Pedir Comensales.
				fpDataDomain dmDomainPC = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PEDIR_COMENSALES");
				dmDomainPC.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainPC.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomainPC.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup9 = DomainConfigurer.configureDomain(dmDomainPC, Boolean.TRUE,20);
				lup9.CreateValue("S", "Pedir_Comensales",pEnum.gsDataDomainLookUpValueStatEnum.True);
				lup9 = dmDomainPC.getDomain_Lookup();
				lup9.CreateValue("N", "No_pedir_Comensales",pEnum.gsDataDomainLookUpValueStatEnum.False);		
				LookupConfigurer.configureLookup(dmDomainPC.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainPC, "DM_PEDIR_COMENSALES", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomainPC);
		
	}

	/**
	 * Three codes: PTO, DEC and FLO. Only PTO carries the True flag.
	 */
	public static void registerTipoPuestoDomain() {
		//DOMAINS.  Nuevo Domain Tipo de Puesto
				fpDataDomain dmDomain9 = com.selvorix.base.persistence.DomainFactory.createDomain("DM_TIPO_PUESTO");
				dmDomain9.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomain9.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomain9.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup9 = DomainConfigurer.configureDomain(dmDomain9, Boolean.TRUE,20);
				lup9.CreateValue("PTO", "Puesto",pEnum.gsDataDomainLookUpValueStatEnum.True);
				lup9 = dmDomain9.getDomain_Lookup();
				lup9.CreateValue("DEC", "Decoración",pEnum.gsDataDomainLookUpValueStatEnum.False);		
				// addLookupValue returns the lookup, and that returned lookup is what gets
				// configured on the next line.
				lup9 = LookupValueAdder.addLookupValue(dmDomain9, "FLO", "Pavimento",pEnum.gsDataDomainLookUpValueStatEnum.False);
				LookupConfigurer.configureLookup(lup9, pEnum.gsDataDomainLookUpKindEnum.List, dmDomain9, "DM_TIPO_PUESTO", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomain9);
	}

	/**
	 * Static S/N list for whether a return is allowed. S carries the True flag.
	 */
	public static void registerDevolucionDomain() {
		//DOMAIN Devolución
				fpDataDomain dmDomainDV = com.selvorix.base.persistence.DomainFactory.createDomain("DM_DEVOLUCION");
				dmDomainDV.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainDV.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomainDV.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup10 = DomainConfigurer.configureDomain(dmDomainDV, Boolean.TRUE,20);
				lup10.CreateValue("S", "Permite Devolución",pEnum.gsDataDomainLookUpValueStatEnum.True);
				lup10 = dmDomainDV.getDomain_Lookup();
				lup10.CreateValue("N", "No Permite Devolución",pEnum.gsDataDomainLookUpValueStatEnum.False);
				LookupConfigurer.configureLookup(dmDomainDV.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainDV, "DM_DEVOLUCION", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomainDV);
	}

	/**
	 * Database lookup on the "main" connection. It stores Codigo and shows Nombre.
	 */
	public static void registerMonitorDomain() {
		fpDataDomain dmd = com.selvorix.base.persistence.DomainFactory.createDomain("DM_MONITOR");
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(DomainKindConfigurer.configureKind(dmd, pEnum.DataDomainKind.LookupData,20), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_MONITOR", "Codigo"),
				"Nombre", dmd, "main", "SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 order by Nombre").setTableName("tm_Monitors");
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Static S/N list. S carries the True flag.
	 */
	public static void registerPedirClienteDomain() {
		//DOMAINS.  Nuevo Domain Pedir Cliente
		fpDataDomain dmDomain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PEDIR_CLIENTE");
		dmDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lup8 = DomainConfigurer.configureDomain(dmDomain, Boolean.TRUE,20);
		lup8.CreateValue("S", "Pedir_Cliente",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lup8 = dmDomain.getDomain_Lookup();
		lup8.CreateValue("N", "No_pedir_Cliente",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(dmDomain.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomain, "DM_PEDIR_CLIENTE", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomain);
	}

	public static void registerTipoRecargoDomain() {
		//DOMAINS.  Tipo recargo en un pack

		fpDataDomain dmDomain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_TIPO_RECARGO");
		dmDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lup = DomainConfigurer.configureDomain(dmDomain, Boolean.TRUE,20);
		lup.CreateValue("N", "PACK_SIN_RECARGO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lup = dmDomain.getDomain_Lookup();
		lup.CreateValue("I", "PACK_RECARGO_IMPORTE",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lup = LookupValueAdder.addLookupValue(dmDomain, "T", "PACK_RECARGO_TARIFA",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(lup, pEnum.gsDataDomainLookUpKindEnum.List, dmDomain, "DM_TIPO_RECARGO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomain);
	}

	/**
	 * Database lookup that stores Codigo and shows Nombre, sorted by name.
	 */
	public static void registerDiferenciacionesDomain() {
		//DOMAIN Diferenciaciones
				fpDataDomain dmDomainDF = com.selvorix.base.persistence.DomainFactory.createDomain("DM_DIFERENCIACIONES");
				dmDomainDF.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainDF.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				// This uses DatabaseLookupConfigurer with no setTableName call, unlike the monitor
				// and currency domains.
				DatabaseLookupConfigurer.configureDatabaseLookup(
						LookupConfigurer.configureLookup(DomainKindConfigurer.configureKind(dmDomainDF, pEnum.DataDomainKind.LookupData,60), pEnum.gsDataDomainLookUpKindEnum.Database, dmDomainDF, "DM_DIFERENCIACIONES", "Codigo"),
						"Nombre", dmDomainDF, "main", "SELECT * FROM t0_Diferenciaciones order by Nombre");
				fpCommonDomains.DomainCollection.add(dmDomainDF);
	}

	/**
	 * Key "0" is the character zero, not a number. It sits beside the letters N and A in a string
	 * domain.
	 */
	public static void registerNamedTenderedReceiptDomain() {
		//Nuevo Domain cuando se imprime forma de pago en un cobro
		//N = No, 0 = Numérico, A = Alfanumérico
		fpDataDomain dmDomainNTR = com.selvorix.base.persistence.DomainFactory.createDomain("DM_NAMEDTENDEREDRECEIPT");
		dmDomainNTR.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainNTR.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainNTR.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lupNTR = DomainConfigurer.configureDomain(dmDomainNTR, Boolean.TRUE,20);
		lupNTR.CreateValue("N", "NAMED_TENDERED_NO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lupNTR = dmDomainNTR.getDomain_Lookup();
		lupNTR.CreateValue("0", "NAMED_TENDERED_NUM",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lupNTR = LookupValueAdder.addLookupValue(dmDomainNTR, "A", "NAMED_TENDERED_ALFA",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(lupNTR, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainNTR, "DM_NAMEDTENDEREDRECEIPT", "Key").setLookupSourceDisplay("Value");
		// AttachBinding runs only after configureLookup, so the binding sees the finished list. No
		// other domain in this class calls it.
		dmDomainNTR.getDomain_Lookup().AttachBinding();
		fpCommonDomains.DomainCollection.add(dmDomainNTR);
	}

	/**
	 * Built with the fpDataDomain constructor and setDomain_Id rather than DomainFactory.
	 */
	public static void registerPermisosDomain() {
		fpDataDomain dmd = new fpDataDomain(Boolean.TRUE);
		dmd.setDomain_Id("DM_PERMISOS");
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		DatabaseLookupConfigurer.configureDatabaseLookup(
				LookupConfigurer.configureLookup(DomainKindConfigurer.configureKind(dmd, pEnum.DataDomainKind.LookupData,100), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_PERMISOS", "Codigo"),
				"Nombre", dmd, "main", "SELECT * FROM ts_Permisos order by Codigo");
		// IsSubscripted is set to FALSE after the lookup is configured, and only this domain sets
		// it.
		dmd.setDomain_IsSubscripted(Boolean.FALSE);
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Four service codes: I, O, D and C. None carries the True flag.
	 */
	public static void registerTipoServicioDomain() {
		//Nuevo Domain tipo de servicio
		//I = In, O = Out, D = Delivery propio, C = Delivery de empresa
		fpDataDomain dmDomainTA = com.selvorix.base.persistence.DomainFactory.createDomain("DM_TIPO_SERVICIO");
		dmDomainTA.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainTA.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainTA.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lupTA = DomainConfigurer.configureDomain(dmDomainTA, Boolean.TRUE,20);
		lupTA.CreateValue("I", "TAKE_IN",pEnum.gsDataDomainLookUpValueStatEnum.False);
		// The lookup returned here is the one that receives D on the next line. C is then added
		// through the domain again.
		lupTA = LookupValueAdder.addLookupValue(dmDomainTA, "O", "TAKE_OUT",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupTA.CreateValue("D", "OWN_DELIVERY",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lupTA = LookupValueAdder.addLookupValue(dmDomainTA, "C", "COMPANY_DELIVERY",pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(lupTA, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainTA, "DM_TIPO_SERVICIO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainTA);
	}

	/**
	 * Currency lookup that stores Codigo and shows Nombre from tm_Divisas.
	 */
	public static void registerDivisasDomain() {
		// Crear dominio
		fpDataDomain dmd = com.selvorix.base.persistence.DomainFactory.createDomain("DM_DIVISAS");

		// Definir propiedades básicas
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Configurar como lookup de base de datos sobre la tabla de divisas
		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(DomainKindConfigurer.configureKind(dmd, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_DIVISAS", "Codigo"),
				"Nombre", dmd, "main", "SELECT *, codigo \"value\" FROM tm_Divisas order by Nombre").setTableName("tm_Divisas");

		// Registrar el dominio
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Customer voucher printing preference: S, A or N. S carries the True flag.
	 */
	public static void registerSelnedexCustomerVoucherDomain() {
		//Preferencia de impresión de voucher
		fpDataDomain dmDomainNCCV = com.selvorix.base.persistence.DomainFactory.createDomain("DM_SELNEDEX_CUSTOMERVOUCHER");		
		dmDomainNCCV.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainNCCV.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainNCCV.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);	
		fpDataDomainLookUp lupNCCV = DomainConfigurer.configureDomain(dmDomainNCCV, Boolean.TRUE,20);
		lupNCCV.CreateValue("S", "NC_ALWAYS",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lupNCCV = dmDomainNCCV.getDomain_Lookup();
		lupNCCV.CreateValue("A", "NC_ASK",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lupNCCV = LookupValueAdder.addLookupValue(dmDomainNCCV, "N", "NC_NEVER",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(lupNCCV, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainNCCV, "DM_SELNEDEX_CUSTOMERVOUCHER", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainNCCV);
	}

	/**
	 * Three codes, N, S and B, matching the three cases in the comment. None carries the True
	 * flag.
	 */
	public static void registerPermiteClienteDomain() {
		//Nuevo Domain uso del cliente
		//Aptado 1 = nunca debe ser cliente
		//Aptado 2 = Debe ser cliente
		//Aptado 3 = Puede ser o no ser cliente
		fpDataDomain dmDomainPC = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PERMITECLIENTE");
		dmDomainPC.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainPC.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainPC.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lupPC = DomainConfigurer.configureDomain(dmDomainPC, Boolean.TRUE,20);		
		// N is added through the lookup from configureDomain, S through the domain, and B through
		// the lookup returned for S.
		lupPC.CreateValue("N", "PERMITE_SOLO_NO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupPC = LookupValueAdder.addLookupValue(dmDomainPC, "S", "PERMITE_SOLO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupPC.CreateValue("B", "PERMITE_SI_NO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		// The lookup is read from the domain here instead of reusing lupPC.
		LookupConfigurer.configureLookup(dmDomainPC.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainPC, "DM_PERMITECLIENTE", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainPC);
	}

	/**
	 * Four scopes, N, P, K and B, matching the four cases in the comment. None carries the True
	 * flag.
	 */
	public static void registerTipoServicioAmbitoDomain() {
		//Domain de los tipo de servicio en las diferentes facetas de aplicación
		//Aptado 1 = No 
		//Aptado 2 = En TPV físico
		//Aptado 3 = En Kiosko
		//Aptado 4 = En ambos
		fpDataDomain dmDomainTS = com.selvorix.base.persistence.DomainFactory.createDomain("DM_TIPO_SERVICIO_AMBITO");
		dmDomainTS.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainTS.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainTS.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);	
		fpDataDomainLookUp lupTS = DomainConfigurer.configureDomain(dmDomainTS, Boolean.TRUE,20);
		lupTS.CreateValue("N", "TS_NONE",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupTS = LookupValueAdder.addLookupValue(dmDomainTS, "P", "TS_POS",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupTS.CreateValue("K", "TS_KIOSK",pEnum.gsDataDomainLookUpValueStatEnum.False);	
		lupTS = LookupValueAdder.addLookupValue(dmDomainTS, "B", "TS_BOTH",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(lupTS, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainTS, "DM_TIPO_SERVICIO_AMBITO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainTS);
	}

	/**
	 * Keys A, C and D are the stored document states. None carries the True flag.
	 */
	public static void registerEstadoDocumentoDomain() {
		//ESTADO DOCUMENTOS EN VENTA
		//Normal =  A
		//Cerrado =  C
		//Descartado = D
		fpDataDomain dmDomainED = com.selvorix.base.persistence.DomainFactory.createDomain("DM_ESTADO_DOCUMENTO");		
		dmDomainED.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainED.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainED.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);	
		fpDataDomainLookUp lupED = DomainConfigurer.configureDomain(dmDomainED, Boolean.TRUE,20);
		lupED.CreateValue("A", "Normal",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupED = LookupValueAdder.addLookupValue(dmDomainED, "C", "Cerrado",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupED.CreateValue("D", "Descartado",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(dmDomainED.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainED, "DM_ESTADO_DOCUMENTO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainED);
	}

	/**
	 * Merchant voucher preference has only S and N. It has no A option, unlike the customer
	 * voucher domain. S carries the True flag.
	 */
	public static void registerSelnedexMerchantVoucherDomain() {
		//Preferencia de impresión de voucher
		fpDataDomain dmDomainNCM = com.selvorix.base.persistence.DomainFactory.createDomain("DM_SELNEDEX_MERCHANTVOUCHER");		
		dmDomainNCM.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainNCM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainNCM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);	
		fpDataDomainLookUp lupNCM = DomainConfigurer.configureDomain(dmDomainNCM, Boolean.TRUE,20);
		lupNCM.CreateValue("S", "NC_ALWAYS",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lupNCM = dmDomainNCM.getDomain_Lookup();
		lupNCM.CreateValue("N", "NC_NEVER",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(lupNCM, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainNCM, "DM_SELNEDEX_MERCHANTVOUCHER", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainNCM);
	}

	/**
	 * H charges the higher prices and L the lower. H carries the True flag.
	 */
	public static void registerPoliticaPacksDomain() {
		//DOMAINS.  Nuevo Domain Politica Packs: cobrar los precios más altos o los más bajos
				fpDataDomain dmDomain8 = com.selvorix.base.persistence.DomainFactory.createDomain("DM_POLITICAPACKS");
				dmDomain8.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomain8.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomain8.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup8 = DomainConfigurer.configureDomain(dmDomain8, Boolean.TRUE,20);
				lup8.CreateValue("H", "COBRAR_PRECIOS_MAS_ALTOS",pEnum.gsDataDomainLookUpValueStatEnum.True);
				lup8 = dmDomain8.getDomain_Lookup();
				lup8.CreateValue("L", "COBRAR_PRECIOS_MAS_BAJOS",pEnum.gsDataDomainLookUpValueStatEnum.False);		
				LookupConfigurer.configureLookup(dmDomain8.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomain8, "DM_POLITICAPACKS", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomain8);
	}

	/**
	 * Keys S, N and D are shown as Pendiente, Aprobado and Denegado. The key letters do not follow
	 * the labels, so check the label, not the letter, when reading stored rows.
	 */
	public static void registerTipoStatusPostAuthDomain() {
		//Nuevo tipo de POSTAUTH stado Pendiente, Aprobado o Denegado
		fpDataDomain dmDomainTS = com.selvorix.base.persistence.DomainFactory.createDomain("DM_TIPOSTATUSPOSTAUTH");
		dmDomainTS.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmDomainTS.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		dmDomainTS.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		fpDataDomainLookUp lupTS = DomainConfigurer.configureDomain(dmDomainTS, Boolean.TRUE,20);
		lupTS.CreateValue("S", "Pendiente",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lupTS = dmDomainTS.getDomain_Lookup();
		lupTS.CreateValue("N", "Aprobado",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lupTS = LookupValueAdder.addLookupValue(dmDomainTS, "D", "Denegado",pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(lupTS, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainTS, "DM_TIPOSTATUSPOSTAUTH", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainTS);
	}

	/**
	 * Runs the two payment type builders in this order: addPaymentTypeDomain, then
	 * createPaymentTypeNoFeeDomain.
	 */
	public static void ReloadTiposPago() {

		addPaymentTypeDomain();
		createPaymentTypeNoFeeDomain();		

	}

}
