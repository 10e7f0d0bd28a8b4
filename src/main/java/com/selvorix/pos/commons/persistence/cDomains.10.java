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
 * Each add method builds one data domain and appends it to fpCommonDomains.DomainCollection. The
 * collection is shared, so calling a method twice appends a second domain with the same id.
 */
public class cDomains {

	public static void addNextPuestoDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_PUESTO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// The nested calls run from the inside out. The domain is first marked as LookupData with
		// size 60, then given a Database lookup, then given its source field "NEXT", connection
		// "main" and query.
		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_PUESTO", ""),
				"NEXT", gdd, "main",
				"select Zona_Codigo, Codigo \"NEXT\" from tm_PuestosConsumo")
				.setTableName("tm_Clientes");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addSinOMesasDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_SINOMESAS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		// The value returned here is reused for the first CreateValue. After that the lookup is
		// fetched again from gdd, so the later values go into whatever lookup the domain actually
		// holds.
		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 1);
		gddl.CreateValue("N", "En todos los tickes",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("S", "Solo en mesas",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		// The lookup is reconfigured as a List only after its values exist. "Key" is the stored
		// column and "Value" is the displayed one, so the codes above ("N", "S") are what gets
		// persisted.
		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_SINOMESAS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addAutoRecoverDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_AUTORECOVER");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("N", "AUTORECOVER_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// addLookupValue returns a lookup, and "A" is added to that returned object by the chained
		// call. The result is three codes in this order: N, S, A.
		LookupValueAdder.addLookupValue(gdd, "S", "AUTORECOVER_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.False)
				.CreateValue("A", "AUTORECOVER_ASK", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_AUTORECOVER", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addJsonExportSftpModeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("JSON_EXPORT_SFTP_MODO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("A", "JSON_EXPORT_SFTP_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("M", "JSON_EXPORT_SFTP_MANUAL", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "JSON_EXPORT_SFTP_MODO", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addNextTarifaDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_TARIFA");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_TARIFA", ""),
				"NEXT", gdd, "main",
				"select Codigo \"NEXT\" from tm_Tarifas")
				.setTableName("tm_Clientes");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addStockNormalDomain() {
		// This domain is built with the constructor instead of DomainFactory, so the id is set by
		// hand on the next line. The other creation steps match the DomainFactory-based methods.
		fpDataDomain gdd = new fpDataDomain(true);
		gdd.setDomain_Id( "DM_STOCKNORMAL");
		gdd.setDomain_Align( pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind( pEnum.DataDomainInfoKind.Numeric_3_Dec);

		// This sums td_Stocks.Unidades per article on the "main" connection. Only articles whose
		// ControlaStock is 'S' are included. The result is keyed by "Articulo" and read through
		// the "SUMA" alias, and the values are shown with three decimals per InfoKind.
		LookUpConfigurer.configureLookUp(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd, pEnum.DataDomainKind.LookupData, 100),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd, "DM_STOCKNORMAL", "Articulo"), "SUMA", gdd, "main",
				"" +
						"SELECT td_Stocks.Articulo, SUM(td_Stocks.Unidades) \"SUMA\"" +
						" FROM td_Stocks INNER JOIN tm_Articulos ON td_Stocks.Articulo = tm_Articulos.Codigo" +
						" WHERE (tm_Articulos.ControlaStock = 'S')" +
						" GROUP BY td_Stocks.Articulo" +
						" ORDER BY td_Stocks.Articulo"
		);
		// The domain is marked as not subscripted only after the lookup is configured.
		gdd.setDomain_IsSubscripted(false);
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addCalculoTipsDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_CALCULO_TIPS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("A", "ANTES_TAX",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("D", "DESPUES_TAX",
				pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_CALCULO_TIPS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addKioskFamRowDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_KIOSKFAMROW");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("N", "FamRow_Disabled", pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("T", "FamRow_Top", pEnum.gsDataDomainLookUpValueStatEnum.True);
		// The lookup returned by addLookupValue is what gets passed on to configureLookup. This is
		// unlike the earlier methods, which re-read it from gdd.
		gddl = LookupValueAdder.addLookupValue(gdd, "L", "FamRow_Left", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gddl,
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKFAMROW", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addNextServiceTypeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_TIPOSERVICIO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_TIPOSERVICIO", ""),
				"NEXT", gdd, "main",
				"select Codigo \"NEXT\" from tm_TiposServicio")
				.setTableName("tm_TiposServicio");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addStockTrainingDomain() {
		fpDataDomain gdd = new fpDataDomain(true);
		gdd.setDomain_Id( "DM_STOCKTRAINING");
		gdd.setDomain_Align( pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind( pEnum.DataDomainInfoKind.Numeric_3_Dec);

		// This does the same summing as DM_STOCKNORMAL, but on the "training" connection. It has
		// no join and no ControlaStock filter, so every article in td_Stocks is summed.
		LookUpConfigurer.configureLookUp(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd, pEnum.DataDomainKind.LookupData, 100),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd, "DM_STOCKTRAINING", "Articulo"), "SUMA", gdd, "training",
				"" +
						"SELECT Articulo, sum(Unidades) \"SUMA\"" +
						" FROM td_Stocks" +
						" group by Articulo" +
						" order by Articulo"
		);
		gdd.setDomain_IsSubscripted(false);
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addCashlessOperationTypeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_CASHLESS_OPERATION_TYPE");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		// The keys come from cPersistCashLess.OperationType values rather than literals. If those
		// values change, stored operation types will stop matching these entries.
		gddl.CreateValue(cPersistCashLess.OperationType.Recharge.value(), "OperationKind_Recharge",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue(cPersistCashLess.OperationType.Pay.value(), "OperationKind_Payment",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue(cPersistCashLess.OperationType.Refund.value(), "OperationKind_Refund",
				pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_CASHLESS_OPERATION_TYPE", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addKioskMainTextVisibilityDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_KIOSKMAINTEXTVISIBILITY");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("A", "Kiosk_Main_Text_Visible_Standard",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("C", "Kiosk_Main_Text_Visible_Customized",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = LookupValueAdder.addLookupValue(gdd, "I", "Kiosk_Main_Text_Invisible", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gddl,
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKMAINTEXTVISIBILITY", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addNextTicketTypeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_TIPOTICKET");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_TIPOTICKET", ""),
				"NEXT", gdd, "main",
				"select Codigo \"NEXT\" from tm_TiposTicket")
				.setTableName("tm_TiposTicket");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addTariffPriceChangeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_TARIFA_CAMBIOPRECIOS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("P", "Preguntar", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// The values are added in the order P, S, N. "N" goes onto the lookup returned by
		// addLookupValue.
		gddl = LookupValueAdder.addLookupValue(gdd, "S", "Siempre", pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl.CreateValue("N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_TARIFA_CAMBIOPRECIOS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addCatalogCategoriesDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_CATALOG_CATEGORIAS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// The "catalog" connection is used here. The lookup is keyed by the "categoria" column and
		// displays the same column, while the query selects every column of categorias.
		LookUpConfigurer.configureLookUp(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 100),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"DM_CATALOG_CATEGORIAS", "categoria"),
				"categoria", gdd, "catalog",
				"SELECT * FROM categorias order by categoria");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addKioskModeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_KIOSKMODE");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("K", "Modo_Kiosko",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("T", "Modo_Mesa",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = LookupValueAdder.addLookupValue(gdd, "D", "Modo_Carta", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gddl,
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKMODE", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addNextUserDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_USUARIO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_USUARIO", ""),
				"NEXT", gdd, "main",
				"select Codigo \"NEXT\" from ts_Usuarios")
				.setTableName("ts_Usuarios");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addTariffTaxIncludedDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_TARIFA_IMPUESTO_INCLUIDO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("S", "Impuestos incluidos", pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("N", "Impuestos añadidos", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_TARIFA_IMPUESTO_INCLUIDO", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * The lookup is keyed by "nombre" but reads the "imagen" field. The key and the displayed data
	 * therefore come from different columns of the imagenes table.
	 */
	public static void addCatalogImagesDomain() {
		fpDataDomain gdd = new fpDataDomain(true);
		gdd.setDomain_Id( "DM_CATALOG_IMAGENES");
		gdd.setDomain_Align( pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind( pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd, pEnum.DataDomainKind.LookupData, 100),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd, "DM_CATALOG_IMAGENES", "nombre"), "imagen", gdd, "catalog",
				"" +
						"SELECT * FROM imagenes" +
						" order by nombre"
		);
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addKioskPlusMinusDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_KIOSKPLUSMINUS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("N", "PlusMinus_Never",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("P", "PlusMinus_Plus",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		// "M" is added through addLookupValue, and "B" is added to the lookup that call returns.
		// Configuration then re-reads the lookup from gdd, so the final codes are N, P, M, B.
		gddl = LookupValueAdder.addLookupValue(gdd, "M", "PlusMinus_Minus", pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl.CreateValue("B", "PlusMinus_Both", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKPLUSMINUS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	public static void addNextZoneDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_ZONA");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_ZONA", ""),
				"NEXT", gdd, "main",
				"select Codigo \"NEXT\" from tm_Zonas")
				.setTableName("tm_Clientes");
		fpCommonDomains.DomainCollection.add(gdd);
	}

}
