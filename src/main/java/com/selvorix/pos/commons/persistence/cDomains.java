/*
 * Registers the program's shared lookup domains, each built by one static method and appended to
 * fpCommonDomains.DomainCollection. Most builders create an fpDataDomain, set its alignment and
 * info kind, and then attach one of two kinds of lookup. A fixed list is filled with CreateValue
 * and LookupValueAdder and typed by LookupConfigurer as List, with key field Key and display field
 * Value. A database lookup names a key column, a display column, a connection name and an SQL
 * query. Initialize calls the builders in one fixed sequence, and ReloadTiposPago later rebuilds
 * two payment type lists whose contents depend on configuration flags read at build time.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum.DataDomainAlign;
import com.selvorix.base.common.pEnum.DataDomainInfoKind;
import com.selvorix.base.common.pEnum.DataDomainKind;
import com.selvorix.base.common.pEnum.gsDataDomainLookUpKindEnum;
import com.selvorix.base.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.LookupValueAdder;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.DataDomainConfigurer;

/**
 * A static holder with no fields: its only state is what the builders append to
 * fpCommonDomains.DomainCollection. Each builder creates, configures and appends one domain
 * object, and these methods never read one another's output. A new domain needs a builder here and
 * a call from Initialize. Each builder appends unconditionally. Only the four payment type
 * builders remove an existing entry by id first, so they are the only ones here written to be run
 * again safely.
 */
public class cDomains {
		/**
		 * Builds the fixed list DM_COCINA4 with two keys: A, flagged True, and I, flagged False.
		 * Both keys carry the label "Impresora de Cocina 4", so only the key tells them apart. The
		 * list is typed as List on key field Key with display field Value and then appended.
		 * createKitchenPrinter5Domain, createKitchenPrinter6Domain and addKitchenPrinter1Domain to
		 * 3 have the same shape and differ only in the id and the number in the label.
		 */
		public static void createKitchenPrinter4Domain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_COCINA4");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			// The kind is set to LookupStatic before configureDomain runs. The database builders
			// instead pass LookupData to DataDomainConfigurer and never call setDomain_Kind
			// themselves.
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("A", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COCINA4", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COCINA4
			fpCommonDomains.DomainCollection.add(dd);
		}
		public static void createSummarizesDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_MP_SUMMARIZES");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("A", "Summarizes_on", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Summarizes_off", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_MP_SUMMARIZES", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_MP_SUMMARIZES
			fpCommonDomains.DomainCollection.add(dd);
		}
		    /**
		     * MASTER: DM_NOMBREUSUARIOS
		     */
		    public static void createUserNamesDomain() {
		        // Builds DM_NOMBREUSUARIOS from the constructor with Boolean.TRUE plus
		        // setDomain_Id, rather than from DomainFactory. It then sets up a database lookup
		        // on ts_Usuarios with key Codigo and display Nombre. The query selects only Codigo
		        // and Nombre and applies no Estado filter. Rows come out in Codigo order, so a
		        // user code 002 lists before 010 whatever the names. addUsersDomain covers the
		        // same table but keeps only Estado 'A' rows and sorts by Nombre.
		        fpDataDomain domain = new fpDataDomain(Boolean.TRUE);
		        domain.setDomain_Id("DM_NOMBREUSUARIOS");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        // DataDomainConfigurer sets the LookupData kind and returns the lookup that the
		        // next two calls keep configuring. Its third argument is 100 here, while most
		        // database domains in this class pass 60.
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 100);
		        // The reassignment keeps the object returned by LookupConfigurer, so
		        // LookUpConfigurer below receives the lookup as it stands after the Database kind,
		        // the name and the Codigo key were applied.
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_NOMBREUSUARIOS", "Codigo");
		                
		        // LookUpConfigurer takes the display column, the owning domain, the connection
		        // name main and the query. No table name is set here, unlike the builders that go
		        // through LookUpSourceConfigurer.
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		        
		        // IsSubscripted is turned off only after the lookup is fully configured and before
		        // the domain is appended. createArticleOrderDomain, registerArticlesDomain and the
		        // customer and supplier name builders follow the same order.
		        domain.setDomain_IsSubscripted(Boolean.FALSE);
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Builds DM_TIPO_IMPUESTO_ENT_SINRECARGO with key 1 "Aplicar impuestos" (flagged True) and
		 * key 2 "Exento impuestos". addTaxSurchargeDomain builds DM_TIPO_IMPUESTO_ENT_CONRECARGO
		 * with these same two keys and labels plus a third key, 3 "Impuestos y recargos". A stored
		 * 3 therefore only has a label in the surcharge variant.
		 */
		public static void createTaxTypeNoSurchargeDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("1", "Aplicar impuestos", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("2", "Exento impuestos", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_TIPO_IMPUESTO_ENT_SINRECARGO", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_TIPO_IMPUESTO_ENT_SINRECARGO
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_COCINA5 with keys A (True) and I (False), both labelled "Impresora de Cocina
		 * 5". The steps are the same as in createKitchenPrinter4Domain. Initialize registers it
		 * between the printer 4 and printer 6 builders.
		 */
		public static void createKitchenPrinter5Domain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_COCINA5");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("A", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COCINA5", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COCINA5
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_MANO_USUARIO with L "ZURDO" flagged False and R "DIESTRO" flagged True. Here
		 * the True flag sits on the second value, reached through getDomain_Lookup(), not on the
		 * value added through the lookup that configureDomain returns. Reordering the two lines
		 * would change which key comes first but not which key carries True.
		 */
		public static void createHandednessDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_MANO_USUARIO");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("L", "ZURDO", gsDataDomainLookUpValueStatEnum.False);
			dd.getDomain_Lookup().CreateValue("R", "DIESTRO", gsDataDomainLookUpValueStatEnum.True);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_MANO_USUARIO", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_MANO_USUARIO
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_OBLIGACLIENTE with three keys: "-" for NO_AFECTA_CLIENTE (True), S for
		 * AFECTA_CUANDO_CLIENTE and N for AFECTA_CUANDO_NOCLIENTE. The dash is a real
		 * one-character key, not an empty value. Any code that tests for it must compare against
		 * "-" literally.
		 */
		public static void createClientObligationDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_OBLIGACLIENTE");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("-", "NO_AFECTA_CLIENTE", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("S", "AFECTA_CUANDO_CLIENTE", gsDataDomainLookUpValueStatEnum.False);
			// LookupValueAdder adds N to dd and returns a lookup, which replaces lk. That returned
			// lookup, not dd.getDomain_Lookup(), is what configureLookup receives below. Any value
			// added after this line has to go through the same object to sit in the typed list.
			lk = LookupValueAdder.addLookupValue(dd, "N", "AFECTA_CUANDO_NOCLIENTE", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(lk, gsDataDomainLookUpKindEnum.List, dd, "DM_OBLIGACLIENTE", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_OBLIGACLIENTE
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_TIPO_TARIFA with 1 "Venta" (True) and 2 "Compra". It passes 1 as the third
		 * configureDomain argument, while most static lists here pass 20. The same two keys drive
		 * the tariff queries: addSalesTariffDomain keeps tm_Tarifas rows with Tipo '1' and
		 * addPurchaseTariffDomain keeps rows with Tipo '2'. A tariff stored as 2 therefore appears
		 * only in the purchase list.
		 */
		public static void createRateTypeDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_TIPO_TARIFA");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 1);
			lk.CreateValue("1", "Venta", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("2", "Compra", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_TIPO_TARIFA", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_TIPO_TARIFA
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_COCINA6 with A (True) and I (False), both labelled "Impresora de Cocina 6". It
		 * is the last of the six per-printer builders that Initialize calls in a row, after
		 * addKitchenPrinter1Domain to 3 and the printer 4 and 5 builders.
		 */
		public static void createKitchenPrinter6Domain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_COCINA6");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("A", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COCINA6", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COCINA6
			fpCommonDomains.DomainCollection.add(dd);
		}
		public static void createTimeClockDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_MARCAJES");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("A", "Activado", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_MARCAJES", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_MARCAJES
			fpCommonDomains.DomainCollection.add(dd);
		}
		    /**
		     * MASTER: DM_ORDEN_ARTICULOS
		     */
		    public static void createArticleOrderDomain() {
		        // Creo el dominio
		        fpDataDomain dd = DomainFactory.createDomain("DM_ORDEN_ARTICULOS");
		        // Builds DM_ORDEN_ARTICULOS with info kind Autoinc, setting the lookup's name,
		        // connection, query and key field one by one instead of through LookupConfigurer
		        // and LookUpConfigurer. The query returns a single row holding the highest Orden
		        // in tm_Articulos. For Orden values 3, 7 and 12 that row is 12. On an empty table
		        // SQL max still returns one row, holding NULL. registerNextArticleOrderDomain runs
		        // the same max query under the column alias NEXT.
		        dd.setDomain_Align(DataDomainAlign.Left);
		        dd.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
		        
		        // setLookupKind is called on the lookup that DataDomainConfigurer returns, while
		        // the lines below go through dd.getDomain_Lookup(). No List or Database kind is
		        // set anywhere else in this builder.
		        DataDomainConfigurer.configureDomain(dd, DataDomainKind.LookupData, 20).setLookupKind(gsDataDomainLookUpKindEnum.Database);
		        dd.getDomain_Lookup().setLookupName("DM_ORDEN_ARTICULOS");
		        dd.getDomain_Lookup().setDataConnection("main");
		        dd.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
		        // AddFieldKey names Orden as the key column, which matches the unaliased
		        // max(Orden) column only by the name given here. The query itself returns the
		        // column as max(Orden), with no alias.
		        dd.getDomain_Lookup().AddFieldKey("Orden");
		        
		        dd.setDomain_IsSubscripted(Boolean.FALSE);
		        
		        fpCommonDomains.DomainCollection.add(dd);
		    }
		    /**
		     * MASTER: DM_TIPOCOBRORAPIDO
		     */
		    public static void createQuickCollectionDomain() {
		        // Builds DM_TIPOCOBRORAPIDO from tm_MediosPago, keyed by Codigo and shown by
		        // Nombre, listing only active payment methods whose Tipo is T or C. These are the
		        // letters addPaymentTypeDomain labels Tarjeta and Contado.
		        fpDataDomain domain = DomainFactory.createDomain("DM_TIPOCOBRORAPIDO");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_TIPOCOBRORAPIDO", "Codigo");
		        
		        // The parentheses matter because SQL binds AND tighter than OR. Without them, a
		        // row with Tipo 'T' and Estado 'I' would pass through the first branch alone. With
		        // them, a Tipo 'C' row is kept only when its Estado is 'A'.
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT * FROM tm_MediosPago where (Tipo = 'T' or Tipo = 'C') and Estado = 'A' order by Nombre");
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Builds DM_COMENSALES with three keys, all flagged False: N COMENSALES_ASK_NEVER, S
		 * COMENSALES_ASK_ALWAYS and T COMENSALES_ASK_TABLES. registerPedirComensalesDomain builds
		 * a separate two-key S/N list with its own id.
		 */
		public static void createDinersDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_COMENSALES");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("N", "COMENSALES_ASK_NEVER", gsDataDomainLookUpValueStatEnum.False);
			// The lookup returned for S replaces lk, so T on the next line is added through that
			// returned object. configureLookup below still receives dd.getDomain_Lookup(), not lk.
			lk = LookupValueAdder.addLookupValue(dd, "S", "COMENSALES_ASK_ALWAYS", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("T", "COMENSALES_ASK_TABLES", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COMENSALES", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COMENSALES
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_MEDIOS_IMPRESORA with ten keys, "0" to "9", each labelled with the two-digit
		 * form of the key: "7" shows "07". All ten are flagged False. It passes Boolean.FALSE to
		 * configureDomain, unlike most static lists here. createVenezuelaPrinterPaymentDomain
		 * builds a similar list that starts at "2" and runs to "14".
		 */
		public static void createPrinterMediaDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_MEDIOS_IMPRESORA");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.FALSE, 20);
			// Values alternate between CreateValue on lk and LookupValueAdder, with lk reassigned
			// each time. Every odd key therefore goes through the adder and every even key through
			// the lookup the adder last returned.
			lk.CreateValue("0", "00", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "1", "01", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("2", "02", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "3", "03", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("4", "04", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "5", "05", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("6", "06", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "7", "07", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("8", "08", gsDataDomainLookUpValueStatEnum.False);
			// The lookup returned for key 9 is the one passed to configureLookup below. Adding a
			// tenth pair after this line would need the same handover.
			lk = LookupValueAdder.addLookupValue(dd, "9", "09", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(lk, gsDataDomainLookUpKindEnum.List, dd, "DM_MEDIOS_IMPRESORA", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_MEDIOS_IMPRESORA
			fpCommonDomains.DomainCollection.add(dd);
		}
		    /**
		     * MASTER: DM_ORDEN_FAMILIAS
		     */
		    public static void createFamilyOrderDomain() {
		        // Creo el dominio
		        fpDataDomain dd = DomainFactory.createDomain("DM_ORDEN_FAMILIAS");
		        // Builds DM_ORDEN_FAMILIAS the same way createArticleOrderDomain builds its
		        // article list: Autoinc info kind, lookup fields set one by one, and a query
		        // returning max(Orden) from tm_Familias under field key Orden. For families with
		        // Orden 1, 2 and 5 the single row holds 5. registerNextFamilyOrderDomain runs the
		        // same query aliased NEXT.
		        dd.setDomain_Align(DataDomainAlign.Left);
		        dd.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
		        
		        DataDomainConfigurer.configureDomain(dd, DataDomainKind.LookupData, 20).setLookupKind(gsDataDomainLookUpKindEnum.Database);
		        dd.getDomain_Lookup().setLookupName("DM_ORDEN_FAMILIAS");
		        dd.getDomain_Lookup().setDataConnection("main");
		        dd.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Familias");
		        dd.getDomain_Lookup().AddFieldKey("Orden");

		        dd.setDomain_IsSubscripted(Boolean.FALSE);
		        
		        fpCommonDomains.DomainCollection.add(dd);
		    }
		/**
		 * Builds DM_TIPO_DESCUENTO with 1 "Porcentaje" (True), 2 "Importe con impuestos" and 3
		 * "Importe sin impuestos". Key 3 is added through LookupValueAdder, and the lookup that
		 * call returns is the one passed to configureLookup.
		 */
		public static void createDiscountTypeDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_TIPO_DESCUENTO");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("1", "Porcentaje", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("2", "Importe con impuestos", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "3", "Importe sin impuestos", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(lk, gsDataDomainLookUpKindEnum.List, dd, "DM_TIPO_DESCUENTO", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_TIPO_DESCUENTO
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Builds DM_CONTROLASTOCK with S "Controla Stock" (True) and N "No Controla Stock".
		 * addStockNormalDomain only sums stock for articles whose tm_Articulos.ControlaStock
		 * equals 'S', the same literal key, so an article set to N drops out of DM_STOCKNORMAL.
		 */
		public static void createStockControlDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_CONTROLASTOCK");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("S", "Controla Stock", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("N", "No Controla Stock", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_CONTROLASTOCK", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_CONTROLASTOCK
			fpCommonDomains.DomainCollection.add(dd);
		}
		    /**
		     * MASTER: DM_MEDIOSPAGO
		     */
		    public static void createPaymentMethodsDomain() {
		        // Builds DM_MEDIOSPAGO over every tm_MediosPago row sorted by Nombre, with no Tipo
		        // or Estado filter. Inactive methods and every payment type letter are listed. The
		        // narrower DM_MEDIOSPAGO_* domains below add WHERE clauses to this same base
		        // query.
		        fpDataDomain domain = DomainFactory.createDomain("DM_MEDIOSPAGO");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_MEDIOSPAGO", "Codigo");
		        
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT * FROM tm_MediosPago order by Nombre");
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Builds DM_ORDENPRODUCCION from tm_Orders, keyed by Codigo, shown by Nombre and sorted by
		 * Orden. The local variable carries the domain id as its name. Because it goes through
		 * LookUpSourceConfigurer, the returned object also gets the table name tm_Orders.
		 * registerNextOrderDomain reads Codigo from the same table.
		 */
		public static void createProductionOrderDomain() {
			/**
			 * -----------------------------------------------------------------<br>
			 * Master: DM_ORDENPRODUCCION<br>
			 * -----------------------------------------------------------------<br>
			 * */
			fpDataDomain DM_ORDENPRODUCCION = DomainFactory.createDomain("DM_ORDENPRODUCCION");
			DM_ORDENPRODUCCION.setDomain_Align(DataDomainAlign.Left);
			DM_ORDENPRODUCCION.setDomain_InfoKind(DataDomainInfoKind.String);
			
			fpDataDomainLookUp lk = DataDomainConfigurer.configureDomain(DM_ORDENPRODUCCION, DataDomainKind.LookupData, 20);
			lk = LookupConfigurer.configureLookup(lk, gsDataDomainLookUpKindEnum.Database, DM_ORDENPRODUCCION, "DM_ORDENPRODUCCION", "Codigo");
	
			
			// LookUpSourceConfigurer.configureLookUpAndGet takes the same arguments as
			// LookUpConfigurer.configureLookUp but returns an object, and setTableName is called
			// on that object in the same expression.
			LookUpSourceConfigurer.configureLookUpAndGet(lk, "Nombre", DM_ORDENPRODUCCION, "main", "SELECT * FROM tm_Orders order by Orden asc").setTableName("tm_Orders");
			fpCommonDomains.DomainCollection.add(DM_ORDENPRODUCCION);
		}
		/**
		 * Builds DM_CODBARRIMPORTE with four keys: N "Ninguno" (True), T "Ticket", P "Proforma"
		 * and A "Ticket y Proforma". A is added through the lookup returned for P, while
		 * configureLookup receives dd.getDomain_Lookup().
		 */
		public static void createBarcodeImportDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_CODBARRIMPORTE");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			lk.CreateValue("N", "Ninguno", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("T", "Ticket", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "P", "Proforma", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("A", "Ticket y Proforma", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_CODBARRIMPORTE", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_CODBARRIMPORTE
			fpCommonDomains.DomainCollection.add(dd);
		}

    /**
     * Builds DM_MEDIOSPAGO_FEES from the tm_MediosPago rows whose Tipo is 'F', the letter
     * addPaymentTypeDomain labels Fee, sorted by Nombre. There is no Estado filter, so inactive
     * fee methods are listed too. DataDomainConfigurer's result goes straight into
     * LookupConfigurer, and that result into LookUpConfigurer.
     */
    public static void addMealPaymentFeesDomain() {
        fpDataDomain cmpFeesKind = DomainFactory.createDomain("DM_MEDIOSPAGO_FEES");

        cmpFeesKind.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpFeesKind.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpFeesKindLU = LookupConfigurer.configureLookup(
            DataDomainConfigurer.configureDomain(cmpFeesKind, pEnum.DataDomainKind.LookupData, 60),
            pEnum.gsDataDomainLookUpKindEnum.Database, cmpFeesKind, "DM_MEDIOSPAGO_FEES", "Codigo");

        LookUpConfigurer.configureLookUp(cmpFeesKindLU, "Nombre", cmpFeesKind, "main", "SELECT * FROM tm_MediosPago where Tipo = 'F' order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpFeesKind);
    }

    /**
     * Builds DM_CUSTOMERDOUMENTKIND with five three-letter keys: NIF (True), then PAS, DOC, CER
     * and OTH, each labelled DK_ plus its key. The id is spelled as it stands, and lookups must
     * use that exact string. The statements are chained so that no local lookup variable is kept.
     */
    public static void addCustomerDocumentKindDomain() {
        fpDataDomain cmpDocumentKind = DomainFactory.createDomain("DM_CUSTOMERDOUMENTKIND");

        cmpDocumentKind.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDocumentKind.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDocumentKind.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpDocumentKind, Boolean.TRUE, 20)
                .CreateValue("NIF", "DK_NIF", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDocumentKind.getDomain_Lookup().CreateValue("PAS", "DK_PAS", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(cmpDocumentKind, "DOC", "DK_DOC", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("CER", "DK_CER", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // OTH is created inside the argument of configureLookup, so it exists before the List kind
        // is applied. The lookup it returns is the one configured, and the display field Value is
        // then set on LookupConfigurer's result.
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(cmpDocumentKind, "OTH", "DK_OTH", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDocumentKind, "DM_CUSTOMERDOUMENTKIND", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDocumentKind);
    }

    /**
     * Builds DM_ORDER_ON_DEMAND with I SEND_AUTO (False) and A SEND_MANUAL (True). The first value
     * added is not the flagged one, so the flag does not depend on insertion order.
     */
    public static void addOrderOnDemandDomain() { // DM_ORDER_ON_DEMAND
        fpDataDomain cmpDMOrderOnDemand = DomainFactory.createDomain("DM_ORDER_ON_DEMAND");

        cmpDMOrderOnDemand.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDMOrderOnDemand.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDMOrderOnDemand.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpDMOrderOnDemand, Boolean.TRUE, 20)
                .CreateValue("I", "SEND_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpDMOrderOnDemand.getDomain_Lookup().CreateValue("A", "SEND_MANUAL", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(
                cmpDMOrderOnDemand.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDMOrderOnDemand, "DM_ORDER_ON_DEMAND", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDMOrderOnDemand);
    }

    /**
     * Builds DM_TIPOIMPRESIONTICKETCOCINA with D IMPRESION_COCINA_DEFECTO (True) and L
     * IMPRESION_COCINA_LARGE. The configured lookup is kept in a local so setLookupSourceDisplay
     * can run as its own statement. AttachBinding then runs on the domain's lookup before the
     * domain is appended, as it also does in addDallasBehaviorDomain, addPartLineTypeDomain and
     * createDemoDomain.
     */
    public static void addKitchenTicketPrintTypeDomain() {
        fpDataDomain cmpTicketTypeKitchenPrint = DomainFactory.createDomain("DM_TIPOIMPRESIONTICKETCOCINA");

        cmpTicketTypeKitchenPrint.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpTicketTypeKitchenPrint.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpTicketTypeKitchenPrint.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpTicketTypeKitchenPrint, Boolean.TRUE, 20)
                .CreateValue("D", "IMPRESION_COCINA_DEFECTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpTicketTypeKitchenPrint.getDomain_Lookup()
                .CreateValue("L", "IMPRESION_COCINA_LARGE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpTicketTypeKitchenPrintLU = LookupConfigurer.configureLookup(
                cmpTicketTypeKitchenPrint.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpTicketTypeKitchenPrint, "DM_TIPOIMPRESIONTICKETCOCINA", "Key");

        cmpTicketTypeKitchenPrintLU.setLookupSourceDisplay("Value");

        // AttachBinding is called after the kind, the key and the display field are all set and
        // before registration. Moving it above configureLookup would run it on a lookup that does
        // not yet have those settings.
        cmpTicketTypeKitchenPrint.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpTicketTypeKitchenPrint);
    }

    /**
     * Builds DM_DCC_SALE with S DCC_ENABLED (True) and N DCC_DISABLED. The labels are upper-case
     * tokens rather than readable text, as in several other lists in this class.
     */
    public static void addDccSaleDomain() {
        fpDataDomain cmpDccOption = DomainFactory.createDomain("DM_DCC_SALE");

        cmpDccOption.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDccOption.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDccOption.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpDccOption, Boolean.TRUE, 20)
                .CreateValue("S", "DCC_ENABLED", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDccOption.getDomain_Lookup().CreateValue("N", "DCC_DISABLED", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(
                cmpDccOption.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDccOption, "DM_DCC_SALE", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpDccOption);
    }

    /**
     * Builds DM_MEDIOSPAGO_NOPROPINASNOFEES from tm_MediosPago, excluding Tipo P, F and B: the
     * letters addPaymentTypeDomain labels Propina, Fee and Cash_Back. There is no Estado filter. A
     * Tipo 'T' method stays and a Tipo 'F' method drops. A row whose Tipo is NULL also drops,
     * because SQL does not treat NULL <> 'P' as true.
     */
    public static void addPaymentMethodsNoFeesNoProfitDomain() {
        fpDataDomain cmpPayMethodsNFNP = DomainFactory.createDomain("DM_MEDIOSPAGO_NOPROPINASNOFEES");

        cmpPayMethodsNFNP.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayMethodsNFNP.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpPayMethodsNFNPLU = LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(cmpPayMethodsNFNP, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, cmpPayMethodsNFNP, "DM_MEDIOSPAGO_NOPROPINASNOFEES", "Codigo");

        LookUpConfigurer.configureLookUp(cmpPayMethodsNFNPLU, "Nombre", cmpPayMethodsNFNP, "main", "SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F' and Tipo <> 'B') order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpPayMethodsNFNP);
    }

    /**
     * Builds DM_ORDER_SERVE_DISHES with I "Desactivado" (False) added first and A "Activado"
     * (True) second. This is the reverse of createTimeClockDomain, which puts the True flag on the
     * first value it adds.
     */
    public static void addOrderServeDishesDomain() {
        fpDataDomain cmpOrderServeDishes = DomainFactory.createDomain("DM_ORDER_SERVE_DISHES");

        cmpOrderServeDishes.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpOrderServeDishes.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpOrderServeDishes.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpOrderServeDishes, Boolean.TRUE, 20)
                .CreateValue("I", "Desactivado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        cmpOrderServeDishes.getDomain_Lookup().CreateValue("A", "Activado", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(
                cmpOrderServeDishes.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpOrderServeDishes, "DM_ORDER_SERVE_DISHES", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpOrderServeDishes);
    }

    /**
     * Builds DM_TIPO_IMPUESTO with N "Normal" (True), I "Importe x cantidad", F "Importe fijo" and
     * G "Grupo". createFinalTaxDomain filters tm_Impuestos with TIPO_IMPUESTO != 'G', the key
     * labelled Grupo here, so group taxes are absent from DM_IMPUESTOS_FINALES.
     */
    public static void addTaxTypeDomain() {
        fpDataDomain cmpTaxType = DomainFactory.createDomain("DM_TIPO_IMPUESTO");

        cmpTaxType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpTaxType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpTaxType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpTaxType, Boolean.TRUE, 20)
                .CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpTaxType.getDomain_Lookup().CreateValue("I", "Importe x cantidad", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // F goes through LookupValueAdder, and G is chained onto the lookup it returns.
        // configureLookup below then receives cmpTaxType.getDomain_Lookup() rather than that
        // returned object.
        LookupValueAdder.addLookupValue(cmpTaxType, "F", "Importe fijo", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("G", "Grupo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(
                cmpTaxType.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpTaxType, "DM_TIPO_IMPUESTO", "Key").setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpTaxType);
    }

    /**
     * Builds DM_DALLASBEHAVIOR with P DALLAS_PARK_RECEIPT (True) and T DALLAS_TENDER_RECEIPT. The
     * steps match addKitchenTicketPrintTypeDomain: keep the configured lookup in a local, set its
     * display field, attach the binding, append.
     */
    public static void addDallasBehaviorDomain() {
        fpDataDomain cmpDallasBehavior = DomainFactory.createDomain("DM_DALLASBEHAVIOR");

        cmpDallasBehavior.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDallasBehavior.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDallasBehavior.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpDallasBehavior, Boolean.TRUE, 20)
                .CreateValue("P", "DALLAS_PARK_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpDallasBehavior.getDomain_Lookup().CreateValue("T", "DALLAS_TENDER_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpDallasBehaviorLU = LookupConfigurer.configureLookup(
                cmpDallasBehavior.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpDallasBehavior, "DM_DALLASBEHAVIOR", "Key");

        cmpDallasBehaviorLU.setLookupSourceDisplay("Value");

        cmpDallasBehavior.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpDallasBehavior);
    }

    /**
     * Builds DM_MEDIOSPAGO_NOPROPINASNOFEESNOVALES with the exclusions of
     * DM_MEDIOSPAGO_NOPROPINASNOFEES plus Tipo V and A, which addPaymentTypeDomain labels Vale and
     * Aplazado. Local names are reused from that sibling builder. A Tipo 'V' row is excluded here
     * but kept there.
     */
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
     * Builds DM_OSS_AUTODELETE with numeric string keys 1 to 5. Key 1 is oos_remove_manually and
     * key 5 is oos_remove_72h, and all five are flagged False. Pairs 2/3 and 4/5 are each added as
     * one LookupValueAdder call plus a chained CreateValue. Key 1 comes from configureDomain's
     * result.
     */
    public static void addOssAutoDeleteDomain() {
        fpDataDomain cmpDeleteOos = DomainFactory.createDomain("DM_OSS_AUTODELETE");

        cmpDeleteOos.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDeleteOos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDeleteOos.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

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

    /**
     * Builds DM_TIPO_LINEA_PARTE with P "Pago" (True) and I "Ingreso". Like
     * addDallasBehaviorDomain, it keeps the configured lookup in a local and calls AttachBinding
     * on the domain's lookup before registering.
     */
    public static void addPartLineTypeDomain() {
        fpDataDomain cmpPartLineType = DomainFactory.createDomain("DM_TIPO_LINEA_PARTE");

        cmpPartLineType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPartLineType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpPartLineType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpPartLineType, Boolean.TRUE, 20)
                .CreateValue("P", "Pago", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpPartLineType.getDomain_Lookup().CreateValue("I", "Ingreso", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpPartLineTypeLU = LookupConfigurer.configureLookup(
                cmpPartLineType.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, cmpPartLineType, "DM_TIPO_LINEA_PARTE", "Key");

        cmpPartLineTypeLU.setLookupSourceDisplay("Value");

        cmpPartLineType.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(cmpPartLineType);
    }

    /**
     * Builds DM_DARKTHEME with C "Tema_Claro" (False) and O "Tema_Oscuro" (True). It sets the
     * display field on the configured lookup but does not call AttachBinding, unlike
     * addPartLineTypeDomain just above.
     */
    public static void addDarkThemeDomain() {
        fpDataDomain cmpDarkTheme = DomainFactory.createDomain("DM_DARKTHEME");

        cmpDarkTheme.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpDarkTheme.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpDarkTheme.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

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

    /**
     * Builds DM_MEDIOSPAGO_NOPROPINAS_NOVALES: active tm_MediosPago rows whose Tipo is none of A,
     * R, P, V and B. Fee (F) is not excluded here. An active Tipo 'F' row therefore appears in
     * this list but not in DM_MEDIOSPAGO_NOPROPINASNOFEES, and an active Tipo 'R' row appears
     * there but not here.
     */
    public static void addPaymentMethodsNoProfitNoCouponsDomain() {
        // Active payment methods without deferred payments, restaurant tickets, tips, vouchers and cash back

        fpDataDomain cmpPayMethodsNPNC = DomainFactory.createDomain("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");

        cmpPayMethodsNPNC.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayMethodsNPNC.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp cmpPayMethodsNPNCLU = LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(cmpPayMethodsNPNC, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, cmpPayMethodsNPNC, "DM_MEDIOSPAGO_NOPROPINAS_NOVALES", "Codigo");

        // The exclusions are wrapped in parentheses and ANDed with Estado = 'A', so both
        // conditions must hold. A Tipo 'C' row with Estado 'I' is dropped.
        LookUpConfigurer.configureLookUp(cmpPayMethodsNPNCLU, "Nombre", cmpPayMethodsNPNC, "main", "SELECT * FROM tm_MediosPago where (Tipo <> 'A' and Tipo <> 'R' and Tipo <> 'P' and Tipo <> 'V' and Tipo <> 'B') and Estado = 'A' order by Nombre");

        fpCommonDomains.DomainCollection.add(cmpPayMethodsNPNC);
    }

    /**
     * Builds DM_OSS_YESNO with S oss_yes (True) and N oss_no. It is aligned Center, where the
     * other builders in this class use Left. Otherwise it follows the usual two-value list steps.
     */
    public static void addOssYesNoDomain() {
        fpDataDomain cmpYOSS = DomainFactory.createDomain("DM_OSS_YESNO");

        cmpYOSS.setDomain_Align(pEnum.DataDomainAlign.Center);
        cmpYOSS.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpYOSS.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(cmpYOSS, Boolean.TRUE, 20)
                .CreateValue("S", "oss_yes", pEnum.gsDataDomainLookUpValueStatEnum.True);
        cmpYOSS.getDomain_Lookup().CreateValue("N", "oss_no", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp cmpYOSSLU = LookupConfigurer.configureLookup(
                cmpYOSS.getDomain_Lookup(),
                pEnum.gsDataDomainLookUpKindEnum.List, cmpYOSS, "DM_OSS_YESNO", "Key");

        cmpYOSSLU.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(cmpYOSS);
    }

    /**
     * Builds DM_TIPO_PAGO from scratch. With both the hotel interface check and
     * ALLOW_PAYMENT_ROUNDING off, the list has ten keys in the order C, Q, T, A, R, V, P, F, M, B.
     * With both on it has twelve, with H inserted after M and D after B. Only C is flagged True.
     * ReloadTiposPago calls this again so the list follows flag changes made after Initialize.
     */
    public static void addPaymentTypeDomain() {
        // Removing the id first means a second call replaces the earlier DM_TIPO_PAGO entry
        // instead of appending another one beside it. That is what lets ReloadTiposPago rerun this
        // builder.
        fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO");
        // Uses the no-argument constructor plus setDomain_Id, where most builders call
        // DomainFactory.createDomain. The three sibling payment type builders do the same.
        fpDataDomain cmpPayType = new fpDataDomain();

        cmpPayType.setDomain_Id("DM_TIPO_PAGO");
        cmpPayType.setDomain_Align(pEnum.DataDomainAlign.Left);
        cmpPayType.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        cmpPayType.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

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

        // The hotel payment value is decided when this method runs. If an interface is switched on
        // later, H appears only after the list is rebuilt.
        if (isHotelOrAmadeusEnabled()) {
            cmpPayType.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
        }

        cmpPayType.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);

        // The rounding value depends on the region setting at build time. With
        // ALLOW_PAYMENT_ROUNDING false, D is never offered, even for stored rows that already use
        // it.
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
     * Registers the domains by calling the builders one after another. This fixes both the order
     * in which entries enter fpCommonDomains.DomainCollection and the moment each payment type
     * list reads its configuration flags. It does not clear the collection first, and only the
     * payment type builders remove an entry before adding one. ReloadTiposPago is not called from
     * here.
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
        createDiscountTypeDomain();
        registerTipoRecargoDomain();
        addTicketTypeSearchDomain();
        createDiscountsDomain();
        // The four payment type builders run back to back here, each reading
        // isHotelOrAmadeusEnabled and ALLOW_PAYMENT_ROUNDING at this point. Later, ReloadTiposPago
        // reruns only addPaymentTypeDomain and createPaymentTypeNoFeeDomain.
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
        createPrinterMediaDomain();
        createVenezuelaPrinterPaymentDomain();
        addUsersDomain();
        addOpenDrawerDomain();
        registerPrintTicketDomain();
        registerPrintDomain();
        createQuickCollectionDomain();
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
        registerEstadoDocumentoDomain();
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
        addOssAutoDeleteDomain();
        addProformaCloudDomain();



    }

	/**
	 * Builds DM_DEMO with L "Licenciado" (True) and D "Demo". It passes the primitive true and 1
	 * to configureDomain, and it calls AttachBinding on the domain's lookup after the List
	 * configuration and before registering.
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

	/**
	 * Builds DM_MEDIOSPAGO_PROPINAS: active tm_MediosPago rows whose Tipo is 'P', the letter
	 * addPaymentTypeDomain labels Propina. The whole lookup setup is a single nested expression:
	 * DataDomainConfigurer feeds LookupConfigurer, which feeds LookUpConfigurer.
	 */
	public static void createTipPaymentDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MEDIOSPAGO_PROPINAS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MEDIOSPAGO_PROPINAS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_MediosPago where Tipo = 'P' and Estado = 'A' order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_PAXBAUDS with two numeric-string keys that are their own labels: 9600 (True) and
	 * 115200. configureDomain receives false here, as in the other communication and printer code
	 * lists. Callers read the key as text and must parse it themselves to get a number.
	 */
	public static void createPaxBaudsDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_PAXBAUDS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		demodmn.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(demodmn, false, 20);
		lookup.CreateValue("9600", "9600", pEnum.gsDataDomainLookUpValueStatEnum.True);
		demodmn.getDomain_Lookup().CreateValue("115200", "115200", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(demodmn.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, demodmn, "DM_PAXBAUDS", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_TIPO_PAGO_NO_FEE. The value list is the DM_TIPO_PAGO list without F, with L
	 * "CashLess" appended. With both flags off there are ten keys, C, Q, T, A, R, V, P, M, B and
	 * L. With both on there are twelve. ReloadTiposPago reruns this builder together with
	 * addPaymentTypeDomain.
	 */
	public static void createPaymentTypeNoFeeDomain() {
		// Removes the previous entry by id so that a rebuild from ReloadTiposPago replaces the old
		// list.
		fpCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO_NO_FEE");
		fpDataDomain lookup = new fpDataDomain();
		lookup.setDomain_Id("DM_TIPO_PAGO_NO_FEE");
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
		// M is chained onto the lookup returned for P. This is how the list moves straight from
		// Propina to Mobile_Payment without the Fee key.
		LookupValueAdder.addLookupValue(lookup, "P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False)
		.CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

		if (isHotelOrAmadeusEnabled()){
			lookup.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
		}
		lookup.getDomain_Lookup().CreateValue("B", "Cash_Back", pEnum.gsDataDomainLookUpValueStatEnum.False);
		if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) 
			lookup.getDomain_Lookup().CreateValue("D", "Rounding", pEnum.gsDataDomainLookUpValueStatEnum.False);
		// L is created inside the argument of configureLookup, so it is always last, after the
		// conditional D. That returned lookup is the one typed as List.
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(lookup, "L", "CashLess", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_TIPO_PAGO_NO_FEE", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);
	}

	/**
	 * Builds DM_NOMBRES_GRUPOS from the distinct Grupo values of tm_ArticulosPacks, aliased
	 * Nombre. The alias is both the key field and the display field. If three pack rows have the
	 * groups Bebidas, Bebidas and Postres, the lookup holds two rows.
	 */
	public static void createPackGroupNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRES_GRUPOS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRES_GRUPOS", "Nombre"), "Nombre", demodmn,"main","SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_MEDIOSPAGO_TARJETA: active tm_MediosPago rows with Tipo 'T', the letter
	 * addPaymentTypeDomain labels Tarjeta. It uses the same nested single-expression setup as
	 * createTipPaymentDomain, so a Tipo 'T' row with Estado 'I' is excluded.
	 */
	public static void createCardPaymentDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MEDIOSPAGO_TARJETA");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MEDIOSPAGO_TARJETA", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_MediosPago where Tipo = 'T' and Estado = 'A' order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_PAXTIPOCOMM with five protocol keys that are their own labels: UART (True), TCP,
	 * SSL, HTTP and HTTPS. configureDomain receives false. HTTPS is created inside
	 * configureLookup's argument, so its returned lookup is the one configured.
	 */
	public static void createPaxCommTypeDomain(){

		fpDataDomain demodmn = DomainFactory.createDomain("DM_PAXTIPOCOMM");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		demodmn.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(demodmn, false, 20);
		lookup.CreateValue("UART", "UART", pEnum.gsDataDomainLookUpValueStatEnum.True);
		demodmn.getDomain_Lookup().CreateValue("TCP", "TCP", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(demodmn, "SSL", "SSL", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("HTTP", "HTTP", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(demodmn, "HTTPS", "HTTPS", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, demodmn, "DM_PAXTIPOCOMM", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS with exactly the same value list as
	 * createPaymentTypeNoFeeDomain under a different id, L included. It removes its old entry
	 * first like its siblings. ReloadTiposPago does not call it, so after a reload this list still
	 * reflects the flags as they were when Initialize ran.
	 */
	public static void createPaymentTypeNoFeeWithCashlessDomain() {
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
		// L is appended last, inside configureLookup's argument, after the optional H and D, as in
		// createPaymentTypeNoFeeDomain.
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(lookup, "L", "CashLess", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, lookup, "DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS", "Key").setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(lookup);

	}

	/**
	 * Builds DM_NOMBRESPARTES from the distinct Nombre values of td_LineasParte on the main
	 * connection, aliased Nombre for display. Two lines that share a name collapse into one entry.
	 * createTrainingPartNamesDomain runs the same query against the training connection.
	 */
	public static void createPartNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRESPARTES");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRESPARTES", "Articulo"), "Nombre", demodmn,"main","SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_MEDIOS_VENEZUELA_IMPRESORA with thirteen keys, "2" to "14", all flagged False.
	 * Single-digit keys get a two-digit label ("9" shows "09") and two-digit keys show themselves
	 * ("10" shows "10"). configureDomain receives false. configureLookup receives
	 * domain.getDomain_Lookup() rather than the last adder's result.
	 */
	public static void createVenezuelaPrinterPaymentDomain() {
		fpDataDomain domain = DomainFactory.createDomain("DM_MEDIOS_VENEZUELA_IMPRESORA");
		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, false, 20);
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

	/**
	 * Builds DM_PACKS over every t0_Packs row, keyed by Codigo and shown by Nombre, using the
	 * nested one-expression setup. The query has no status filter.
	 */
	public static void createPacksDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_PACKS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_PACKS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM t0_Packs order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_TIPO_PAGO_WITH_CASHLESS: the full DM_TIPO_PAGO list, F included, with L "CashLess"
	 * appended last. With both flags off there are eleven keys, C, Q, T, A, R, V, P, F, M, B and
	 * L. With both on there are thirteen. It removes its previous entry first but is not part of
	 * ReloadTiposPago.
	 */
	public static void createPaymentTypeWithCashlessDomain() {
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

	/**
	 * Builds DM_NOMBRESPARTES_TRAINING with the same distinct-name query as createPartNamesDomain,
	 * but on the connection named training. The two lists read the same table name from different
	 * connections and can differ.
	 */
	public static void createTrainingPartNamesDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_NOMBRESPARTES_TRAINING");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_NOMBRESPARTES_TRAINING", "Articulo"), "Nombre", demodmn,"training","SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_MODIFICADORES over every t0_Modificadores row, keyed by Codigo and shown by
	 * Nombre. registerNextModifierDomain reads the Codigo column of the same table.
	 */
	public static void createModifiersDomain() {
		fpDataDomain demodmn = DomainFactory.createDomain("DM_MODIFICADORES");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_MODIFICADORES", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM t0_Modificadores order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_PAGOENBARRA with S Permitir_pago_barra (True) and N No_Permitir_pago_barra. The
	 * local is named lookup but holds the domain itself.
	 */
	public static void createBarPaymentDomain() {

		fpDataDomain lookup = DomainFactory.createDomain("DM_PAGOENBARRA");
		lookup.setDomain_Align(pEnum.DataDomainAlign.Left);
		lookup.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		lookup.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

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

	/**
	 * Builds DM_DESCUENTOS over every tm_Descuentos row, keyed by Codigo and shown by Nombre.
	 * addNextDescuentoDomain reads Codigo from the same table.
	 */
	public static void createDiscountsDomain() {

		fpDataDomain demodmn = DomainFactory.createDomain("DM_DESCUENTOS");
		demodmn.setDomain_Align(pEnum.DataDomainAlign.Left);
		demodmn.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(demodmn, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, demodmn, "DM_DESCUENTOS", "Codigo"), "Nombre", demodmn,"main","SELECT * FROM tm_Descuentos order by Nombre");

		fpCommonDomains.DomainCollection.add(demodmn);
	}

	/**
	 * Builds DM_PACKMODOIMPRESION with F PACKMODOIMPRESION_FORZADO (True) and N
	 * PACKMODOIMPRESION_NORMAL. Its fully qualified DomainFactory call names the same package that
	 * is already imported.
	 */
	public static void registerPackModeDomain() {
		//DOMAINS.  Modos de impresión de packs: Forzado o Normal
				fpDataDomain dmDomainPM = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PACKMODOIMPRESION");
				dmDomainPM.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainPM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				dmDomainPM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
				fpDataDomainLookUp lup = DomainConfigurer.configureDomain(dmDomainPM, Boolean.TRUE,20);
				lup.CreateValue("F", "PACKMODOIMPRESION_FORZADO",pEnum.gsDataDomainLookUpValueStatEnum.True);
				// lup is pointed at the domain's own lookup before the second value is added, so N
				// goes in through the object that configureLookup receives on the next line.
				lup = dmDomainPM.getDomain_Lookup();
				lup.CreateValue("N", "PACKMODOIMPRESION_NORMAL",pEnum.gsDataDomainLookUpValueStatEnum.False);		
				LookupConfigurer.configureLookup(dmDomainPM.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainPM, "DM_PACKMODOIMPRESION", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomainPM);
	}

	/**
	 * Builds DM_PEDIR_COMENSALES with S Pedir_Comensales (True) and N No_pedir_Comensales. Its
	 * shape matches registerPedirClienteDomain. This is a separate id from the three-key
	 * DM_COMENSALES list.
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
	 * Builds DM_TIPO_PUESTO with three-letter keys: PTO "Puesto" (True), DEC and FLO. The label
	 * for FLO is "Pavimento". The lookup returned for FLO is passed to configureLookup, so it is
	 * the object typed as List.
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
				lup9 = LookupValueAdder.addLookupValue(dmDomain9, "FLO", "Pavimento",pEnum.gsDataDomainLookUpValueStatEnum.False);
				LookupConfigurer.configureLookup(lup9, pEnum.gsDataDomainLookUpKindEnum.List, dmDomain9, "DM_TIPO_PUESTO", "Key").setLookupSourceDisplay("Value");
				fpCommonDomains.DomainCollection.add(dmDomain9);
	}

	/**
	 * Builds DM_DEVOLUCION with S "Permite Devolución" (True) and N "No Permite Devolución". The
	 * labels carry accented characters directly in the string literal.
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
	 * Builds DM_MONITOR from tm_Monitors rows whose Modo is 1 or 2, sorted by Nombre, with the
	 * table name set. A monitor with Modo 3 is not listed. The query does not filter on Estado,
	 * unlike several payment method queries.
	 */
	public static void registerMonitorDomain() {
		fpDataDomain dmd = com.selvorix.base.persistence.DomainFactory.createDomain("DM_MONITOR");
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dmd, pEnum.DataDomainKind.LookupData,20), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_MONITOR", "Codigo"),
				"Nombre", dmd, "main", "SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 order by Nombre").setTableName("tm_Monitors");
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Builds DM_PEDIR_CLIENTE with S Pedir_Cliente (True) and N No_pedir_Cliente. lup8 is switched
	 * to the domain's lookup before N is added.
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

	/**
	 * Builds DM_TIPO_RECARGO with N PACK_SIN_RECARGO (True), I PACK_RECARGO_IMPORTE and T
	 * PACK_RECARGO_TARIFA. The lookup returned when T is added is the one configured.
	 */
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
	 * Builds DM_DIFERENCIACIONES over every t0_Diferenciaciones row, keyed by Codigo and shown by
	 * Nombre.
	 */
	public static void registerDiferenciacionesDomain() {
		//DOMAIN Diferenciaciones
				fpDataDomain dmDomainDF = com.selvorix.base.persistence.DomainFactory.createDomain("DM_DIFERENCIACIONES");
				dmDomainDF.setDomain_Align(pEnum.DataDomainAlign.Left);
				dmDomainDF.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
				// This uses LookUpConfigurer with no setTableName call, unlike the monitor
				// and currency domains.
				LookUpConfigurer.configureLookUp(
						LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dmDomainDF, pEnum.DataDomainKind.LookupData,60), pEnum.gsDataDomainLookUpKindEnum.Database, dmDomainDF, "DM_DIFERENCIACIONES", "Codigo"),
						"Nombre", dmDomainDF, "main", "SELECT * FROM t0_Diferenciaciones order by Nombre");
				fpCommonDomains.DomainCollection.add(dmDomainDF);
	}

	/**
	 * Builds DM_NAMEDTENDEREDRECEIPT with N (True), 0 and A, in that order. It configures the
	 * lookup returned when A is added, and then calls AttachBinding on the domain's lookup before
	 * appending.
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
		dmDomainNTR.getDomain_Lookup().AttachBinding();
		fpCommonDomains.DomainCollection.add(dmDomainNTR);
	}

	/**
	 * Builds DM_PERMISOS with the constructor taking Boolean.TRUE. It reads every ts_Permisos row
	 * ordered by Codigo, keyed by Codigo and shown by Nombre, and turns IsSubscripted off before
	 * appending, as createUserNamesDomain does.
	 */
	public static void registerPermisosDomain() {
		fpDataDomain dmd = new fpDataDomain(Boolean.TRUE);
		dmd.setDomain_Id("DM_PERMISOS");
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		LookUpConfigurer.configureLookUp(
				LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dmd, pEnum.DataDomainKind.LookupData,100), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_PERMISOS", "Codigo"),
				"Nombre", dmd, "main", "SELECT * FROM ts_Permisos order by Codigo");
		dmd.setDomain_IsSubscripted(Boolean.FALSE);
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Builds DM_TIPO_SERVICIO with four keys, all flagged False: I TAKE_IN, O TAKE_OUT, D
	 * OWN_DELIVERY and C COMPANY_DELIVERY. The values alternate between the adder and the lookup
	 * it returns, and the lookup returned for C is configured.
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
		lupTA = LookupValueAdder.addLookupValue(dmDomainTA, "O", "TAKE_OUT",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupTA.CreateValue("D", "OWN_DELIVERY",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		lupTA = LookupValueAdder.addLookupValue(dmDomainTA, "C", "COMPANY_DELIVERY",pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(lupTA, pEnum.gsDataDomainLookUpKindEnum.List, dmDomainTA, "DM_TIPO_SERVICIO", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainTA);
	}

	/**
	 * Builds DM_DIVISAS from tm_Divisas, keyed by Codigo and shown by Nombre, with the table name
	 * set. The query selects every column and also repeats codigo under the alias "value". For a
	 * currency row with codigo EUR, the row carries EUR both as Codigo and as value.
	 */
	public static void registerDivisasDomain() {
		// Crear dominio
		fpDataDomain dmd = com.selvorix.base.persistence.DomainFactory.createDomain("DM_DIVISAS");

		// Definir propiedades básicas
		dmd.setDomain_Align(pEnum.DataDomainAlign.Left);
		dmd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		// Configurar como lookup de base de datos sobre la tabla de divisas
		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dmd, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dmd, "DM_DIVISAS", "Codigo"),
				"Nombre", dmd, "main", "SELECT *, codigo \"value\" FROM tm_Divisas order by Nombre").setTableName("tm_Divisas");

		// Registrar el dominio
		fpCommonDomains.DomainCollection.add(dmd);
	}

	/**
	 * Builds DM_SELNEDEX_CUSTOMERVOUCHER with S NC_ALWAYS (True), A NC_ASK and N NC_NEVER. The
	 * merchant variant shares the S and N keys and labels but has no A key. A stored A is only
	 * valid for this customer list.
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
	 * Builds DM_PERMITECLIENTE with N PERMITE_SOLO_NO_CLIENTE, S PERMITE_SOLO_CLIENTE and B
	 * PERMITE_SI_NO_CLIENTE, all flagged False. B is added on the lookup returned for S, yet
	 * configureLookup receives the domain's own lookup.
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
		lupPC.CreateValue("N", "PERMITE_SOLO_NO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupPC = LookupValueAdder.addLookupValue(dmDomainPC, "S", "PERMITE_SOLO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);
		lupPC.CreateValue("B", "PERMITE_SI_NO_CLIENTE",pEnum.gsDataDomainLookUpValueStatEnum.False);		
		LookupConfigurer.configureLookup(dmDomainPC.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmDomainPC, "DM_PERMITECLIENTE", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(dmDomainPC);
	}

	/**
	 * Builds DM_TIPO_SERVICIO_AMBITO with N TS_NONE, P TS_POS, K TS_KIOSK and B TS_BOTH, all
	 * flagged False. addServiceTypesPosDomain keeps tm_TiposServicio rows whose Ambito is 'P' or
	 * 'B', so a service type scoped K or N is left out of that list.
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
	 * Builds DM_ESTADO_DOCUMENTO with A "Normal", C "Cerrado" and D "Descartado", all flagged
	 * False. D is added on the lookup returned for C, and configureLookup receives the domain's
	 * own lookup.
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
	 * Builds DM_SELNEDEX_MERCHANTVOUCHER with S NC_ALWAYS (True) and N NC_NEVER. It configures
	 * lupNCM, which at that point has been reassigned to the domain's own lookup.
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
	 * Builds DM_POLITICAPACKS with H COBRAR_PRECIOS_MAS_ALTOS (True) and L
	 * COBRAR_PRECIOS_MAS_BAJOS. It follows the same reassign-then-add steps as
	 * registerPackModeDomain.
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
	 * Builds DM_TIPOSTATUSPOSTAUTH with S "Pendiente" (True), N "Aprobado" and D "Denegado". The
	 * keys are used as they stand. Code that maps a state to a key must use S for Pendiente and N
	 * for Aprobado.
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
	 * Rebuilds DM_TIPO_PAGO and DM_TIPO_PAGO_NO_FEE in place. Each builder removes its old entry
	 * by id first, so repeated reloads keep one entry per id. For example, if
	 * ALLOW_PAYMENT_ROUNDING turns on after Initialize, a reload adds D to both lists. The two
	 * cashless variants are not rebuilt here and keep the values they were built with.
	 */
	public static void ReloadTiposPago() {

		addPaymentTypeDomain();
		createPaymentTypeNoFeeDomain();		

	}

	/**
	 * Builds DM_ABRIR with A "OPEN" (True) and I "NOT_OPEN". It binds through AttachBinding after
	 * the List setup, as addDuplicateDomain does with the same A/I keys.
	 */
	public static void addOpenStatusDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_ABRIR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("A", "OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("I", "NOT_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		LookupConfigurer.configureLookup(
	    dom.getDomain_Lookup(), 
	    pEnum.gsDataDomainLookUpKindEnum.List, 
	    dom, 
	    "DM_ABRIR", 
	    "Key"
	).setLookupSourceDisplay(
	    "Value"
	);
		
		dom.getDomain_Lookup().AttachBinding();
				
		fpCommonDomains.DomainCollection.add(dom);	
	}
	
	/**
	 * Builds NEXT_ARTICULO: the key field is left empty and the display column is the alias NEXT.
	 * The query returns the Codigo of every tm_Articulos row that has no PerteneceA value. Both
	 * NULL and the empty string count as empty, so an article with PerteneceA 'X' is skipped. The
	 * table name is set.
	 */
	public static void addNextArticuloDomain() {
		fpDataDomain dom = DomainFactory.createDomain("NEXT_ARTICULO");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"NEXT_ARTICULO",
				""
				);
		
		// The OR covers both ways an empty PerteneceA can be stored. Dropping the NULL test would
		// drop every article whose PerteneceA was never set.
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
	 * Builds DM_POSTAUTH_NEVER_SELECTOR with a single value, N PostAuth_Nunca, flagged False. It
	 * uses the same N key and label as addPostAuthSelectorDomain, so a value chosen here is also
	 * valid in that full list.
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
	 * Builds DM_TIPO_TICKET with six keys, all flagged False: N "Normal", B "Abonado", A "Abono",
	 * X "Albaran", Y "Albaran_Anulado" and Z "Albaran_Anulacion". Z is created inside
	 * configureLookup's argument, so it is the last value and its returned lookup is the one
	 * configured.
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
	 * Builds DM_DUPLICAR with A "DUPLICATE" (True) and I "NOT_DUPLICATE", and calls AttachBinding
	 * after the List setup.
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
	
	/**
	 * Builds NEXT_CLIENTE from the Codigo column of tm_Clientes, aliased NEXT, with an empty key
	 * field. It goes through LookUpConfigurer, so no table name is set. addNextDescuentoDomain and
	 * most other NEXT_ builders use LookUpSourceConfigurer instead and do set one.
	 */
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
	 * Builds DM_POSTAUTH_SELECTOR with S PostAuth_Siempre (True), N PostAuth_Nunca and T
	 * PostAuth_Mesas. T is created inside configureLookup's argument.
	 */
	public static void addPostAuthSelectorDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_POSTAUTH_SELECTOR");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		
		DomainConfigurer.configureDomain(dom, true, 20)
			.CreateValue("S", "PostAuth_Siempre", pEnum.gsDataDomainLookUpValueStatEnum.True);
		
		dom.getDomain_Lookup().CreateValue("N", "PostAuth_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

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
	 * Builds DM_TIPOTICKETCOCINA with P TICKET_POR_PEDIDO (True) and A TICKET_POR_ARTICULO.
	 * AttachBinding runs after the List setup.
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
	 * Builds DM_ESTADO_PARTES with A "Cerrado" (True) and P "Abierto", and calls AttachBinding.
	 * Here key A means Cerrado, so it must not be read as the A of the active/inactive lists.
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
	
	/**
	 * Builds NEXT_DESCUENTO from every tm_Descuentos Codigo, aliased NEXT, with an empty key field
	 * and the table name set through LookUpSourceConfigurer.
	 */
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
		
		LookUpSourceConfigurer.configureLookUpAndGet(
				lk,
				"NEXT",
				dom,
				"main",
				"select Codigo \"NEXT\" from tm_Descuentos"
		).setTableName("tm_Descuentos");
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}
	
	/**
	 * Builds DM_PRECIOLIBRE with S "Siempre", N "Nunca" and U "Usuario", all flagged False.
	 * addFreePriceNeverDomain offers only the N key, with the same label.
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
	 * Builds DM_TIPO_TICKET_SEARCH with F S_FISCAL, N S_NOFISCAL and B S_BOTH, all flagged False.
	 * It uses the same chained adder steps as addFreePriceDomain.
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
	 * Builds DM_FAMILIAVISIBLE with A "Visible" (True) and I "Oculto". registerVisibleDomain uses
	 * the same labels under the keys S and N, so the two lists store different letters for the
	 * same choice.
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
	
	/**
	 * Builds NEXT_DIFERENCIACION from every t0_Diferenciaciones Codigo, aliased NEXT, with an
	 * empty key field and the table name t0_Diferenciaciones.
	 */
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
	 * Builds DM_PRECIOLIBRE_NEVER with the single key N "Nunca", flagged False. It is the
	 * one-value counterpart of DM_PRECIOLIBRE.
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
	
	/**
	 * Builds DM_TIPOS_SERVICIO_POS from tm_TiposServicio rows that are active and scoped P or B:
	 * the keys registerTipoServicioAmbitoDomain labels TS_POS and TS_BOTH. An active type with
	 * Ambito 'K' is excluded. The parentheses keep the OR inside the Estado test.
	 */
	public static void addServiceTypesPosDomain() {
		fpDataDomain dom = DomainFactory.createDomain("DM_TIPOS_SERVICIO_POS");
		dom.setDomain_Align(pEnum.DataDomainAlign.Left);
		dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);	
		
		fpDataDomainLookUp lk = LookupConfigurer.configureLookup(
				DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60),
				pEnum.gsDataDomainLookUpKindEnum.Database,
				dom,
				"DM_TIPOS_SERVICIO_POS",
				"Codigo"
				);
		
		LookUpConfigurer.configureLookUp(
				lk,
				"Nombre",
				dom,
				"main",
				"SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre"
		);
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}	
	
	/**
	 * Builds DM_FAMILIA over every tm_Familias row, keyed by Codigo, shown and sorted by Nombre.
	 * addFamilyNameDomain reads the same table sorted by Codigo, built with the boolean
	 * constructor and with IsSubscripted off.
	 */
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
		
		LookUpConfigurer.configureLookUp(
				lk,
				"Nombre",
				dom,
				"main",
				"SELECT * FROM tm_Familias order by Nombre"
		);
		
		fpCommonDomains.DomainCollection.add(dom);		
		
	}	
	
	/**
	 * Builds NEXT_DIFERENCIACION_POSCODIGO from the PosCodigo column of t0_Diferenciaciones,
	 * aliased NEXT. It reads a different column of the same table than NEXT_DIFERENCIACION does.
	 */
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
	 * Builds DM_PRINTVOUCHER_SELECTOR with S PrintVoucher_Siempre (True), N PrintVoucher_Nunca and
	 * C PrintVoucher_Consolidado. C is added inside configureLookup's argument.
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
	
	/**
	 * Builds DM_TRANDEVICE_KIND with S Conexion_Serie, I Red_Ip_Fija and D Red_Ip_Dinamica, all
	 * flagged False.
	 */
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
	 * Builds DM_FAVORITO with S "Activo" (True) and N "Inactivo". addActiveDomain builds DM_ACTIVO
	 * with the same keys, labels and flags under its own id.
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


	/**
	 * Builds NEXT_DIFERENCIACION_POSCODIGOBARRA from the PosCodBarra column of
	 * t0_Diferenciaciones, aliased NEXT, with the table name set. It uses the imported enum names
	 * directly rather than the pEnum-qualified ones.
	 */
	public static void addNextDiferenciacionBarcodeDomain() {
		// NEXT_DIFERENCIACION_POSCODIGOBARRA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIFERENCIACION_POSCODIGOBARRA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIFERENCIACION_POSCODIGOBARRA", ""), "NEXT", domain, "main", "select PosCodBarra \"NEXT\" from t0_Diferenciaciones").setTableName("t0_Diferenciaciones");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_PRINT_EXTERNAL_ID with N PSK_NONE (True), R PSK_RECEIPT, K PSK_KITCHEN and A
	 * PSK_ALL. addPrintServiceKindDomain uses exactly the same keys, labels and flags under
	 * another id, so a change to one list does not carry over to the other.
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
		LookupValueAdder.addLookupValue(domain, "K","PSK_KITCHEN",gsDataDomainLookUpValueStatEnum.False).CreateValue("A","PSK_ALL",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINT_EXTERNAL_ID", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_UNIDADES with U UNIT_UNIDADES (True), P UNIT_PESO, V UNIT_VOLUMEN, M UNIT_MEDIDA
	 * and T UNIT_TIEMPO. It passes 60 to configureDomain where most static lists pass 20. T is
	 * created inside configureLookup's argument, and AttachBinding follows.
	 */
	public static void addUnitsDomain() {
		// DM_UNIDADES
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_UNIDADES");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 60);
		lookup.CreateValue("U","UNIT_UNIDADES",gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("P","UNIT_PESO",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "V", "UNIT_VOLUMEN", gsDataDomainLookUpValueStatEnum.False).CreateValue("M","UNIT_MEDIDA",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(domain, "T", "UNIT_TIEMPO", gsDataDomainLookUpValueStatEnum.False), gsDataDomainLookUpKindEnum.List, domain, "DM_UNIDADES", "Key").setLookupSourceDisplay("Value");
		domain.getDomain_Lookup().AttachBinding();
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_FUERZAMODIFICADORES with S "Forzar Modificadores" (True) and N "No Forzar
	 * Modificadores". addForceSupplementsDomain has the same shape for supplements.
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
	 * Builds NEXT_DIFERENCIACIONES_VALOR from every t0_DiferenciacionesValores Codigo, aliased
	 * NEXT, with the table name set.
	 */
	public static void addNextDiferenciacionValueDomain() {
		// NEXT_DIFERENCIACIONES_VALOR
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIFERENCIACIONES_VALOR");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIFERENCIACIONES_VALOR", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from t0_DiferenciacionesValores").setTableName("t0_DiferenciacionesValores");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_PRINT_SERVICE_KIND with the same four PSK_ keys as addPrintExternalIdDomain, N
	 * flagged True, through the same chained calls.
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
	/**
	 * Builds DM_USACABECERALIBRE with S "Usa cabecera libre" (True) and N. The second label is
	 * written with a Unicode escape in the literal rather than with the character itself.
	 */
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
	 * Builds DM_FUERZASUPLEMENTOS with S "Forzar Suplementos" (True) and N "No Forzar
	 * Suplementos".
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
	 * Builds NEXT_DIVISA from every tm_Divisas Codigo, aliased NEXT, with the table name set.
	 * registerDivisasDomain reads the same table for the full currency list.
	 */
	public static void addNextCurrencyDomain() {
		// NEXT_DIVISA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_DIVISA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_DIVISA", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_Divisas").setTableName("tm_Divisas");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_PRINTTARIFF with N PTA_NEVER (True), T PTA_TICKET, C PTA_KITCHEN and B
	 * PTA_TICKET_KITCHEN. Here the kitchen choice has the key C, not K.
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
	 * Builds DM_PERFIL_USUARIO with U Acceso_Usuario (True) and A Acceso_Admin.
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
	/**
	 * Builds DM_ABRIR_CAJON with S and N. The labels write their accented character as a Unicode
	 * escape.
	 */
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
	 * Builds NEXT_FAMILIA from every tm_Familias Codigo, aliased NEXT, with the table name set.
	 */
	public static void addNextFamilyDomain() {
		// NEXT_FAMILIA
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_FAMILIA");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_FAMILIA", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_Familias").setTableName("tm_Familias");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_PRINTTAX with N PTX_NEVER (False), T PTX_TICKET, P PTX_PROFORMA and B
	 * PTX_TICKET_PROFORMA (True). B is added last, through the domain's own lookup, so in this
	 * list the True flag sits on the final key.
	 */
	public static void addPrintTaxDomain() {
		//DM_PRINTTAX
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PRINTTAX");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("N","PTX_NEVER",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "T", "PTX_TICKET", gsDataDomainLookUpValueStatEnum.False).CreateValue("P","PTX_PROFORMA",gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("B","PTX_TICKET_PROFORMA",gsDataDomainLookUpValueStatEnum.True);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PRINTTAX", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_USUARIOS from the active ts_Usuarios rows sorted by Nombre, keyed by Codigo.
	 * createUserNamesDomain lists every user sorted by Codigo instead.
	 */
	public static void addUsersDomain() {
		// DM_USUARIOS
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_USUARIOS");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_USUARIOS", "Codigo"), "Nombre", domain, "main", "SELECT * FROM ts_Usuarios where Estado = 'A' order by Nombre");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_ACTIVO with S "Activo" (True) and N "Inactivo". The keys are S/N, not the A/I pair
	 * used by DM_MARCAJES and DM_FAMILIAVISIBLE.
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
	 * Builds DM_GERMANWORKACT with A GERMAN_WORK_ACTIVO (True) and I GERMAN_WORK_INACTIVO.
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
	 * Builds NEXT_GRUPOPRODUCCION from every tm_GruposProduccion Codigo, aliased NEXT, with the
	 * table name set.
	 */
	public static void addNextProductionGroupDomain() {
		// NEXT_GRUPOPRODUCCION
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("NEXT_GRUPOPRODUCCION");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "NEXT_GRUPOPRODUCCION", ""), "NEXT", domain, "main", "select Codigo \"NEXT\" from tm_GruposProduccion").setTableName("tm_GruposProduccion");
		fpCommonDomains.DomainCollection.add(domain);
	}
	/**
	 * Builds DM_PROFORMA_CLOUD with N PROFORMACLOUD_PRINT, C PROFORMACLOUD_CLOUD and B
	 * PROFORMACLOUD_BOTH, all flagged False. Initialize calls it last.
	 */
	public static void addProformaCloudDomain() {
		// DM_PROFORMA_CLOUD
		fpDataDomain domain = com.selvorix.base.persistence.DomainFactory.createDomain("DM_PROFORMA_CLOUD");
		domain.setDomain_Align(DataDomainAlign.Left );
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		fpDataDomainLookUp lookup = DomainConfigurer.configureDomain(domain, true, 20);
		lookup.CreateValue("N","PROFORMACLOUD_PRINT",gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(domain, "C", "PROFORMACLOUD_CLOUD", gsDataDomainLookUpValueStatEnum.False).CreateValue("B","PROFORMACLOUD_BOTH",gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(domain.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, domain, "DM_PROFORMA_CLOUD", "Key").setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(domain);
	}

    /**
     * Builds DM_TIPO_ACCESO with N "Normal" (True) and T "Training".
     * registerAccessTypeNoTrainingDomain builds the same list without T.
     */
    public static void registerAccessTypeDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_TIPO_ACCESO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("T", "Training", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_TIPO_ACCESO", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_AFECTAIMPORTE with S IMPORTE_AUTO_NOCAMBIO, C IMPORTE_AUTO_CAMBIO and N
     * IMPORTE_NO_AFECTA, all flagged False. C and N come from one adder call with a chained
     * CreateValue.
     */
    public static void registerAmountAffectsDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_AFECTAIMPORTE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "IMPORTE_AUTO_NOCAMBIO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "C", "IMPORTE_AUTO_CAMBIO", pEnum.gsDataDomainLookUpValueStatEnum.False).CreateValue("N", "IMPORTE_NO_AFECTA", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_AFECTAIMPORTE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_GRUPOS_PRODUCCION over every tm_GruposProduccion row, keyed by Codigo and shown by
     * Nombre, in one nested expression.
     */
    public static void registerProductionGroupsDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_GRUPOS_PRODUCCION");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_GRUPOS_PRODUCCION", "Codigo"), "Nombre", dom, "main", "SELECT * FROM tm_GruposProduccion order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds NEXT_IDIOMA from every t0_IdiomasTextos Codigo, aliased NEXT. It goes through
     * LookUpConfigurer, so unlike most NEXT_ builders it sets no table name.
     */
    public static void registerNextLanguageDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_IDIOMA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_IDIOMA", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from t0_IdiomasTextos");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_PROPIEDADES over every t0_Propiedades row, keyed by Codigo and shown by Nombre.
     */
    public static void registerPropertiesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PROPIEDADES");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_PROPIEDADES", "Codigo"), "Nombre", dom, "main", "SELECT * FROM t0_Propiedades order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_TIPO_ACCESO_NO_TRAINING with the single key N "Normal", flagged True. It is
     * DM_TIPO_ACCESO without the T entry.
     */
    public static void registerAccessTypeNoTrainingDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_TIPO_ACCESO_NO_TRAINING");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_TIPO_ACCESO_NO_TRAINING", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_AFECTAMINIMOIMPORTE with S HAY_IMPORTE_MINIMO and N NP_HAY_IMPORTE_MINIMO, both
     * flagged False. N is created inside configureLookup's argument.
     */
    public static void registerMinimumAmountDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_AFECTAMINIMOIMPORTE");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "HAY_IMPORTE_MINIMO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(dom, "N", "NP_HAY_IMPORTE_MINIMO", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_AFECTAMINIMOIMPORTE", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_IDIOMAS without a configurer for the domain. It sets the LookupData kind,
     * setDomain_FieldSize(60) and setMustBeTranstated directly, then passes dom.getDomain_Lookup()
     * to LookupConfigurer. The lookup reads the Idiomas rows with Status 'A' from the languages
     * connection, keyed by LanguageId and shown by Name. Initialize calls this first.
     */
    public static void registerLanguagesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IDIOMAS");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        dom.setDomain_FieldSize(60);
        dom.setMustBeTranstated(Boolean.TRUE);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_IDIOMAS", "LanguageId"), "Name", dom, "languages", "SELECT * FROM Idiomas where Status = 'A' order by LanguageId");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds NEXT_IMPUESTO from every tm_Impuestos Codigo, aliased NEXT, with the table name set.
     */
    public static void registerNextTaxDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_IMPUESTO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_IMPUESTO", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from tm_Impuestos").setTableName("tm_Impuestos");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_PROPIEDADES_VALORES over every t0_PropiedadesValores row, keyed by Codigo and
     * shown by Nombre.
     */
    public static void registerPropertyValuesDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PROPIEDADES_VALORES");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "DM_PROPIEDADES_VALORES", "Codigo"), "Nombre", dom, "main", "SELECT * FROM t0_PropiedadesValores order by Nombre");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_VISIBLE with S "Visible" (True) and N "Oculto".
     */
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

    /**
     * Builds DM_AGRUPABLE with S "Agrupable" (True) and N "No Agrupable".
     */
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

    /**
     * Builds DM_IDIOMAS_PARAMETROS with numeric string keys, all flagged False, running 0, 1, 4 to
     * 20 and 22 to 26. Keys 2, 3 and 21 are not used. For example, key 4 is "English" and key 12
     * is "English USA". Labels are kept exactly as written. The final key, 26 "Korean", is created
     * inside configureLookup's argument.
     */
    public static void registerLanguageParametersDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IDIOMAS_PARAMETROS");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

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
        LookupConfigurer.configureLookup(LookupValueAdder.addLookupValue(dom, "26", "Korean", pEnum.gsDataDomainLookUpValueStatEnum.False), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_IDIOMAS_PARAMETROS", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds NEXT_MEDIO from every tm_MediosPago Codigo, aliased NEXT, with the table name set. It
     * ignores Tipo and Estado, unlike the DM_MEDIOSPAGO_* filters.
     */
    public static void registerNextPaymentMethodDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("NEXT_MEDIO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_MEDIO", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from tm_MediosPago").setTableName("tm_MediosPago");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_PUESTODEFAULTACTION with O PUESTODEFAULTACTION_OPEN (True) and P
     * PUESTODEFAULTACTION_PREVIEW.
     */
    public static void registerPosDefaultActionDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_PUESTODEFAULTACTION");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("O", "PUESTODEFAULTACTION_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("P", "PUESTODEFAULTACTION_PREVIEW", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_PUESTODEFAULTACTION", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_VIVAWALLET_SECOND_DISPLAY with N VW_FIRST_DISPLAY (False) and Y VW_SECOND_DISPLAY
     * (True). Here the keys are N and Y, not S.
     */
    public static void registerVivaWalletSecondDisplayDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_VIVAWALLET_SECOND_DISPLAY");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("N", "VW_FIRST_DISPLAY", pEnum.gsDataDomainLookUpValueStatEnum.False);
        dom.getDomain_Lookup().CreateValue("Y", "VW_SECOND_DISPLAY", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_VIVAWALLET_SECOND_DISPLAY", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_ALINEACION_DIVISA with S "Derecha" (True) and N "Izquierda", so S stands for right
     * alignment in this list.
     */
    public static void registerCurrencyAlignDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_ALINEACION_DIVISA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("S", "Derecha", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("N", "Izquierda", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_ALINEACION_DIVISA", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_IMPRESORAS_COCINA with keys 1 to 6, labelled "Impresora Cocina" plus the number.
     * Keys 1 and 4 are flagged True and the rest False. The separate per-printer lists DM_COCINA1
     * to DM_COCINA6 use A/I keys instead.
     */
    public static void registerKitchenPrintersDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_IMPRESORAS_COCINA");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 20).CreateValue("1", "Impresora Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dom.getDomain_Lookup().CreateValue("2", "Impresora Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupValueAdder.addLookupValue(dom, "3", "Impresora Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("4", "Impresora Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        LookupValueAdder.addLookupValue(dom, "5", "Impresora Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False)
                .CreateValue("6", "Impresora Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_IMPRESORAS_COCINA", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds NEXT_MODIFICADOR from every t0_Modificadores Codigo, aliased NEXT, with the table
     * name set.
     */
    public static void registerNextModifierDomain() {
        fpDataDomain dom;
        dom = DomainFactory.createDomain("NEXT_MODIFICADOR");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpSourceConfigurer.configureLookUpAndGet(LookupConfigurer.configureLookup(DataDomainConfigurer.configureDomain(dom, pEnum.DataDomainKind.LookupData, 60), pEnum.gsDataDomainLookUpKindEnum.Database, dom, "NEXT_MODIFICADOR", ""), "NEXT", dom, "main", "select Codigo \"NEXT\" from t0_Modificadores").setTableName("t0_Modificadores");
        fpCommonDomains.DomainCollection.add(dom);
    }

    /**
     * Builds DM_RECARGO with N "Sin Recargo" (False) and S "Con Recargo" (True). It passes 1 to
     * configureDomain, like createRateTypeDomain and createYesNoDomain.
     */
    public static void registerSurchargeDomain() {
        fpDataDomain dom;

        dom = DomainFactory.createDomain("DM_RECARGO");
        dom.setDomain_Align(pEnum.DataDomainAlign.Left);
        dom.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dom.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dom, Boolean.TRUE, 1).CreateValue("N", "Sin Recargo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        dom.getDomain_Lookup().CreateValue("S", "Con Recargo", pEnum.gsDataDomainLookUpValueStatEnum.True);

        LookupConfigurer.configureLookup(dom.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dom, "DM_RECARGO", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(dom);
    }


    /**
     * Builds DM_YAVINPAY_LOCALDEVICE with S YP_LOCAL_YES (True) and N YP_LOCAL_NO. The local
     * variable names are shared with other builders and only hold this domain.
     */
    public static void registerYavinPayLocalDeviceDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_YAVINPAY_LOCALDEVICE");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "YP_LOCAL_YES", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "YP_LOCAL_NO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_YAVINPAY_LOCALDEVICE", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ALLOWPARK with S ALLOW_PARK (True), T ALLOW_TABLE and N FORBID_PARK. The lookup
     * returned when N is added is the one configured.
     */
    public static void registerAllowParkDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_ALLOWPARK");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "ALLOW_PARK", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("T", "ALLOW_TABLE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        lookUptest = LookupValueAdder.addLookupValue(gloNextModificadoresValor, "N", "FORBID_PARK", pEnum.gsDataDomainLookUpValueStatEnum.False);
        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(lookUptest, pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_ALLOWPARK", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }


    /**
     * Builds DM_IMPRIMIR with S "Imprimir" (True) and N "No Imprimir". registerPrintTicketDomain
     * has the same shape under DM_IMPRIMIR_TICKET.
     */
    public static void registerPrintDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_IMPRIMIR");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("S", "Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "No Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_IMPRIMIR", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds NEXT_MODIFICADORES_VALOR from every t0_ModificadoresValores Codigo, aliased NEXT,
     * with the table name set. The three configurer results are held in separate locals rather
     * than nested.
     */
    public static void registerNextModifierValueDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("NEXT_MODIFICADORES_VALOR");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp Lookup = DataDomainConfigurer.configureDomain(gloNextModificadoresValor, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextModificadoresValor, "NEXT_MODIFICADORES_VALOR", "");
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextModificadoresValor, "main", "select Codigo \"NEXT\" from t0_ModificadoresValores").setTableName("t0_ModificadoresValores");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_GENERATE_RECTIFICATIVE with N REC_NEVER (True), A REC_ALWAYS and K REC_ASK. Here
     * the ask option has the key K.
     */
    public static void registerGenerateRectificativeDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_GENERATE_RECTIFICATIVE");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("N", "REC_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("A", "REC_ALWAYS", pEnum.gsDataDomainLookUpValueStatEnum.False);

        lookUptest = LookupValueAdder.addLookupValue(gloNextModificadoresValor, "K", "REC_ASK", pEnum.gsDataDomainLookUpValueStatEnum.False);
        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(lookUptest, pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_GENERATE_RECTIFICATIVE", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ZCLOUD_ENVIADO with Y SentToCloudCompleted (True) and N SentToCloudPending.
     * registerZEmailSentDomain uses S rather than Y for its sent state.
     */
    public static void registerZCloudSentDomain() {
        fpDataDomain gloNextModificadoresValor = DomainFactory.createDomain("DM_ZCLOUD_ENVIADO");

        gloNextModificadoresValor.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextModificadoresValor.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloNextModificadoresValor.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(gloNextModificadoresValor, true, 20);
        lookUptest.CreateValue("Y", "SentToCloudCompleted", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloNextModificadoresValor.getDomain_Lookup().CreateValue("N", "SentToCloudPending", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(gloNextModificadoresValor.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloNextModificadoresValor, "DM_ZCLOUD_ENVIADO", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloNextModificadoresValor);
    }

    /**
     * Builds DM_ARTICULOS with the boolean constructor. It reads six tm_Articulos columns for
     * every article ordered by Codigo, keyed by Codigo and shown by Nombre, and turns
     * IsSubscripted off. registerArticlesAlphaDomain runs the same query ordered by Nombre.
     */
    public static void registerArticlesDomain() {
        fpDataDomain spdmArticulos = new fpDataDomain(true);
        spdmArticulos.setDomain_Id("DM_ARTICULOS");
        spdmArticulos.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmArticulos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupSource = DataDomainConfigurer.configureDomain(spdmArticulos, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmArticulos, "DM_ARTICULOS", "Codigo");
        LookUpConfigurer.configureLookUp(lookupSource, "Nombre", spdmArticulos, "main", "SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        spdmArticulos.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(spdmArticulos);
    }

    /**
     * Builds DM_IMPRIMIR_TICKET with S "Imprimir Ticket" (True) and N "No Imprimir Ticket".
     */
    public static void registerPrintTicketDomain() {
        fpDataDomain dmImprimirTicket = DomainFactory.createDomain("DM_IMPRIMIR_TICKET");

        dmImprimirTicket.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmImprimirTicket.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dmImprimirTicket.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUptest = DomainConfigurer.configureDomain(dmImprimirTicket, true, 20);
        lookUptest.CreateValue("S", "Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dmImprimirTicket.getDomain_Lookup().CreateValue("N", "No Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUplist = LookupConfigurer.configureLookup(dmImprimirTicket.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmImprimirTicket, "DM_IMPRIMIR_TICKET", "Key");
        lookUplist.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dmImprimirTicket);
    }

    /**
     * Builds NEXT_ORDEN from every tm_Orders Codigo, aliased NEXT, with the table name set.
     * createProductionOrderDomain lists the same table for display.
     */
    public static void registerNextOrderDomain() {
        fpDataDomain gloNextOrdenBaseDatos = DomainFactory.createDomain("NEXT_ORDEN");

        gloNextOrdenBaseDatos.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextOrdenBaseDatos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp Lookup = DataDomainConfigurer.configureDomain(gloNextOrdenBaseDatos, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextOrdenBaseDatos, "NEXT_ORDEN", "");
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextOrdenBaseDatos, "main", "select Codigo \"NEXT\" from tm_Orders").setTableName("tm_Orders");

        fpCommonDomains.DomainCollection.add(gloNextOrdenBaseDatos);
    }

    /**
     * Builds DM_ROUNDPRODUCTS with N "Rectangulares" (True) and R "Circulares".
     */
    public static void registerRoundProductsDomain() {
        fpDataDomain gloCircularSquare = DomainFactory.createDomain("DM_ROUNDPRODUCTS");

        gloCircularSquare.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloCircularSquare.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloCircularSquare.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoCircular = DomainConfigurer.configureDomain(gloCircularSquare, true, 20);
        infoCircular.CreateValue("N", "Rectangulares", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloCircularSquare.getDomain_Lookup().CreateValue("R", "Circulares", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoCircularLisat = LookupConfigurer.configureLookup(gloCircularSquare.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloCircularSquare, "DM_ROUNDPRODUCTS", "Key");
        infoCircularLisat.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloCircularSquare);
    }

    /**
     * Builds DM_ZEMAIL_ENVIADO with S "Email Enviado" (True) and N "Email no Enviado".
     */
    public static void registerZEmailSentDomain() {
        fpDataDomain dmEmailEnviado = DomainFactory.createDomain("DM_ZEMAIL_ENVIADO");

        dmEmailEnviado.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmEmailEnviado.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dmEmailEnviado.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUpsEmail = DomainConfigurer.configureDomain(dmEmailEnviado, true, 20);
        lookUpsEmail.CreateValue("S", "Email Enviado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dmEmailEnviado.getDomain_Lookup().CreateValue("N", "Email no Enviado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUpListaEmail = LookupConfigurer.configureLookup(dmEmailEnviado.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dmEmailEnviado, "DM_ZEMAIL_ENVIADO", "Key");
        lookUpListaEmail.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dmEmailEnviado);
    }

    /**
     * Builds DM_ARTICULOS_ALFA with the same six-column query as DM_ARTICULOS but ordered by
     * Nombre. An article named Agua therefore lists before one named Zumo whatever their codes.
     */
    public static void registerArticlesAlphaDomain() {
        fpDataDomain spdmArticulosAlfa = new fpDataDomain(true);
        spdmArticulosAlfa.setDomain_Id("DM_ARTICULOS_ALFA");
        spdmArticulosAlfa.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmArticulosAlfa.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupSource = DataDomainConfigurer.configureDomain(spdmArticulosAlfa, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmArticulosAlfa, "DM_ARTICULOS_ALFA", "Codigo");
        LookUpConfigurer.configureLookUp(lookupSource, "Nombre", spdmArticulosAlfa, "main", "SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Nombre");
        spdmArticulosAlfa.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(spdmArticulosAlfa);
    }

    /**
     * Builds DM_IMPUESTOS from every tm_Impuestos row sorted by Nombre, keyed by Codigo, with the
     * table name set. createFinalTaxDomain reads the same table without group taxes.
     */
    public static void registerTaxesDomain() {
        fpDataDomain dmImpuestos = DomainFactory.createDomain("DM_IMPUESTOS");

        dmImpuestos.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmImpuestos.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookUpsImpuestos = DataDomainConfigurer.configureDomain(dmImpuestos, pEnum.DataDomainKind.LookupData, 60);

        fpDataDomainLookUp LookupImpuestos = LookupConfigurer.configureLookup(lookUpsImpuestos, pEnum.gsDataDomainLookUpKindEnum.Database, dmImpuestos, "DM_IMPUESTOS", "Codigo");
        LookUpSourceConfigurer.configureLookUpAndGet(LookupImpuestos, "Nombre", dmImpuestos, "main", "SELECT * FROM tm_Impuestos order by Nombre").setTableName("tm_Impuestos");

        fpCommonDomains.DomainCollection.add(dmImpuestos);
    }

    /**
     * Builds DM_NEXT_ORDEN_ARTICULOS with info kind Autoinc and an empty key field. The query
     * returns one row with the highest tm_Articulos Orden, aliased NEXT, so for Orden values 3, 7
     * and 12 NEXT holds 12. It repeats the max query of createArticleOrderDomain through the
     * configurer chain instead of setting the lookup fields one by one.
     */
    public static void registerNextArticleOrderDomain() {
        fpDataDomain gloNextOrdenBaseDatos = DomainFactory.createDomain("DM_NEXT_ORDEN_ARTICULOS");

        gloNextOrdenBaseDatos.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloNextOrdenBaseDatos.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);

        fpDataDomainLookUp Lookup = DataDomainConfigurer.configureDomain(gloNextOrdenBaseDatos, pEnum.DataDomainKind.LookupData, 20);

        fpDataDomainLookUp gloSource = LookupConfigurer.configureLookup(Lookup, pEnum.gsDataDomainLookUpKindEnum.Database, gloNextOrdenBaseDatos, "DM_NEXT_ORDEN_ARTICULOS", "");
        LookUpSourceConfigurer.configureLookUpAndGet(gloSource, "NEXT", gloNextOrdenBaseDatos, "main", "SELECT max(Orden) \"NEXT\" FROM tm_Articulos").setTableName("tm_Articulos");

        fpCommonDomains.DomainCollection.add(gloNextOrdenBaseDatos);
    }

    /**
     * Builds DM_SALESORDER with F SALES_ORDER_FAMILY (True), S, G and T. T is added on the lookup
     * returned for G, while configureLookup receives the domain's own lookup. The kiosk variant
     * has no G key.
     */
    public static void registerSalesOrderDomain() {
        fpDataDomain spDMSalesOrder = DomainFactory.createDomain("DM_SALESORDER");

        spDMSalesOrder.setDomain_Align(pEnum.DataDomainAlign.Left);
        spDMSalesOrder.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        spDMSalesOrder.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookUplist = DomainConfigurer.configureDomain(spDMSalesOrder, true, 20);
        lookUplist.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);
        spDMSalesOrder.getDomain_Lookup().CreateValue("S", "SALES_ORDER_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);

        lookUplist = LookupValueAdder.addLookupValue(spDMSalesOrder, "G", "SALES_ORDER_GROUP_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);
        lookUplist.CreateValue("T", "SALES_ORDER_TREE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp lookUpKind = LookupConfigurer.configureLookup(spDMSalesOrder.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, spDMSalesOrder, "DM_SALESORDER", "Key");
        lookUpKind.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(spDMSalesOrder);
    }

    /**
     * Builds DM_ZONAS over every tm_Zonas row, keyed by Codigo and shown by Nombre. The local
     * carries an unrelated name but only holds this domain's lookup.
     */
    public static void registerZonesDomain() {
        fpDataDomain spdmZonas = DomainFactory.createDomain("DM_ZONAS");

        spdmZonas.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmZonas.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupArticuloFamilia = DataDomainConfigurer.configureDomain(spdmZonas, pEnum.DataDomainKind.LookupData, 60);
        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(lookupArticuloFamilia, pEnum.gsDataDomainLookUpKindEnum.Database, spdmZonas, "DM_ZONAS", "Codigo"), "Nombre", spdmZonas, "main", "SELECT * FROM tm_Zonas order by Nombre");

        fpCommonDomains.DomainCollection.add(spdmZonas);
    }

    /**
     * Builds DM_BALANZA_ARTICULO with S "Si" (True) and N "No".
     */
    public static void registerScaleArticleDomain() {
        fpDataDomain gloBalanzaArticulo = DomainFactory.createDomain("DM_BALANZA_ARTICULO");

        gloBalanzaArticulo.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloBalanzaArticulo.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloBalanzaArticulo.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoBalanza = DomainConfigurer.configureDomain(gloBalanzaArticulo, true, 20);
        infoBalanza.CreateValue("S", "Si", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloBalanzaArticulo.getDomain_Lookup().CreateValue("N", "No", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoListaBalanza = LookupConfigurer.configureLookup(gloBalanzaArticulo.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloBalanzaArticulo, "DM_BALANZA_ARTICULO", "Key");
        infoListaBalanza.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloBalanzaArticulo);
    }

    /**
     * Builds DM_TIPO_IMPUESTO_CALCULO with the single key B "Misma base", flagged True. So the
     * list offers exactly one choice.
     */
    public static void registerTaxCalculationTypeDomain() {
        fpDataDomain gloMismaBase = DomainFactory.createDomain("DM_TIPO_IMPUESTO_CALCULO");

        gloMismaBase.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloMismaBase.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloMismaBase.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoMismaBase = DomainConfigurer.configureDomain(gloMismaBase, true, 20);
        infoMismaBase.CreateValue("B", "Misma base", pEnum.gsDataDomainLookUpValueStatEnum.True);

        fpDataDomainLookUp infoListaMismaBase = LookupConfigurer.configureLookup(gloMismaBase.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, gloMismaBase, "DM_TIPO_IMPUESTO_CALCULO", "Key");
        infoListaMismaBase.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloMismaBase);
    }

    /**
     * Builds DM_NEXT_ORDEN_FAMILIAS, the family counterpart of DM_NEXT_ORDEN_ARTICULOS: Autoinc,
     * empty key, and max(Orden) from tm_Familias aliased NEXT. For families with Orden 1, 2 and 5,
     * NEXT is 5.
     */
    public static void registerNextFamilyOrderDomain() {
        fpDataDomain spdmNextOrden = DomainFactory.createDomain("DM_NEXT_ORDEN_FAMILIAS");

        spdmNextOrden.setDomain_Align(pEnum.DataDomainAlign.Left);
        spdmNextOrden.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);

        fpDataDomainLookUp lookupSource = DataDomainConfigurer.configureDomain(spdmNextOrden, pEnum.DataDomainKind.LookupData, 20);

        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, spdmNextOrden, "DM_NEXT_ORDEN_FAMILIAS", "");
        LookUpSourceConfigurer.configureLookUpAndGet(lookupSource, "NEXT", spdmNextOrden, "main", "SELECT max(Orden) \"NEXT\" FROM tm_Familias").setTableName("tm_Familias");

        fpCommonDomains.DomainCollection.add(spdmNextOrden);
    }

    /**
     * Builds DM_SALESORDER_KIOSK with F (True), S and T. It matches DM_SALESORDER without the G
     * key, and configures the lookup returned when T is added.
     */
    public static void registerKioskSalesOrderDomain() {
        fpDataDomain gloKiosko = DomainFactory.createDomain("DM_SALESORDER_KIOSK");

        gloKiosko.setDomain_Align(pEnum.DataDomainAlign.Left);
        gloKiosko.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gloKiosko.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp infoKiosko = DomainConfigurer.configureDomain(gloKiosko, true, 20);
        infoKiosko.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gloKiosko.getDomain_Lookup().CreateValue("S", "SALES_ORDER_FAMILIY_SUBFAMILY", pEnum.gsDataDomainLookUpValueStatEnum.False);

        infoKiosko = LookupValueAdder.addLookupValue(gloKiosko, "T", "SALES_ORDER_TREE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        fpDataDomainLookUp infoListaKiosko = LookupConfigurer.configureLookup(infoKiosko, pEnum.gsDataDomainLookUpKindEnum.List, gloKiosko, "DM_SALESORDER_KIOSK", "Key");
        infoListaKiosko.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(gloKiosko);
    }

    /**
     * Returns true when either interface flag on fpConfigData is on, and false only when both are
     * off. The GHotel flag is checked first, so when it is on the Amadeus flag is not read. The
     * four payment type builders call this while building, so its answer at build time decides
     * whether key H is added.
     */
    public static boolean isHotelOrAmadeusEnabled() {
        if (fpConfigData.INTERFACES_IsGHotelEnabled())
            return true;
        if (fpConfigData.INTERFACES_IsAmadeusEnabled())
            return true;
        return false;
    }

    /**
     * Builds DM_ARTICULOSFAMILIAS by setting the connection and query directly on the domain's
     * lookup after LookupConfigurer. The join pairs each article with its family. Columns get
     * A/F-prefixed aliases, so the key ACodigo and the display FNombre refer to aliases. The query
     * text contains a %% marker before ORDER BY, kept as written. A.Codigo is registered as the
     * qualified SQL key.
     */
    public static void registerArticleFamiliesDomain() {
        fpDataDomain dmArticulosFamilias = new fpDataDomain(true);
        dmArticulosFamilias.setDomain_Id("DM_ARTICULOSFAMILIAS");
        dmArticulosFamilias.setDomain_Align(pEnum.DataDomainAlign.Left);
        dmArticulosFamilias.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        fpDataDomainLookUp lookupSource = DataDomainConfigurer.configureDomain(dmArticulosFamilias, pEnum.DataDomainKind.LookupData, 100);
        lookupSource = LookupConfigurer.configureLookup(lookupSource, pEnum.gsDataDomainLookUpKindEnum.Database, dmArticulosFamilias, "DM_ARTICULOSFAMILIAS", "ACodigo");
        lookupSource.setLookupSourceDisplay("FNombre");

        dmArticulosFamilias.getDomain_Lookup().setDataConnection("main");
        dmArticulosFamilias.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% order by A.Codigo");
        // The SQL key uses the qualified column A.Codigo, while the lookup key uses the alias
        // ACodigo set above. The two names refer to the same column in different parts of the
        // query.
        dmArticulosFamilias.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");

        dmArticulosFamilias.setDomain_IsSubscripted(false);

        fpCommonDomains.DomainCollection.add(dmArticulosFamilias);
    }

	/**
	 * Builds DM_IMPUESTOS_FINALES from tm_Impuestos, excluding rows whose TIPO_IMPUESTO is 'G',
	 * the key addTaxTypeDomain labels Grupo. A row whose TIPO_IMPUESTO is NULL is also left out,
	 * because SQL does not treat NULL != 'G' as true.
	 */
	public static void createFinalTaxDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_IMPUESTOS_FINALES");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 20);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_IMPUESTOS_FINALES", "Codigo");

	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_Impuestos where TIPO_IMPUESTO != 'G' order by Nombre")
	            .setTableName("tm_Impuestos");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds NEXT_PACK from every t0_Packs Codigo, aliased NEXT, with the table name set.
	 */
	public static void createNextPackDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PACK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PACK", "");

	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT", newDomain,"main","select Codigo \"NEXT\" from t0_Packs")
	            .setTableName("t0_Packs");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_SALESORDER_NO_CLOUD with the single key F SALES_ORDER_FAMILY, flagged True. It is
	 * the DM_SALESORDER list cut down to its first entry.
	 */
	public static void createSalesOrderNoCloudDomain()
    {
        fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_NO_CLOUD");

        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.TRUE,20);
		lookup.CreateValue("F", "SALES_ORDER_FAMILY", pEnum.gsDataDomainLookUpValueStatEnum.True);

        lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_SALESORDER_NO_CLOUD", "Key");

        lookup.setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(newDomain);

    }

	/**
	 * Builds DM_ARTICULOS_PARAMETROS with the boolean constructor. It lists the Codigo and Nombre
	 * of active tm_Articulos rows sorted by Nombre and turns IsSubscripted off. Inactive articles,
	 * which DM_ARTICULOS still lists, are left out.
	 */
	public static void createArticleParamsDomain()
    {
	    fpDataDomain newDomain = new fpDataDomain(Boolean.TRUE);

	    newDomain.setDomain_Id("DM_ARTICULOS_PARAMETROS");
	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 100);
	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_ARTICULOS_PARAMETROS", "Codigo");

	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");

	    newDomain.setDomain_IsSubscripted(Boolean.FALSE);

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds a static list with seven lowercase keys, each flagged True. Six name providers and
	 * the last, dummy, is labelled Test. configureDomain receives Boolean.FALSE. The final List
	 * configuration is applied to the domain's own lookup.
	 */
	public static void createIngenicoIntegratorDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_INGENICO_INTEGRATOR_APP");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

	    fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.FALSE, 20);

		lookup.CreateValue("santander", "Santander", pEnum.gsDataDomainLookUpValueStatEnum.True);
		// Each adder call returns a lookup, and one more CreateValue is chained onto it, so the
		// six lines after the first add two keys each.
		LookupValueAdder.addLookupValue(newDomain, "mposredsys", "mPos Redsys",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("getnet", "GetNet", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "unicaja", "Unicaja",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("ibercaja", "Ibercaja", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "ingenico", "Ingenico",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("dummy", "Test", pEnum.gsDataDomainLookUpValueStatEnum.True);

	    lookup=LookupConfigurer.configureLookup(newDomain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_INGENICO_INTEGRATOR_APP", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds NEXT_PACKS_VALOR from every t0_PacksValores Codigo, aliased NEXT, with the table name
	 * set.
	 */
	public static void createNextPacksValueDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PACKS_VALOR");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PACKS_VALOR", "");

	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT",newDomain, "main","select Codigo \"NEXT\" from t0_PacksValores")
	            .setTableName("t0_PacksValores");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_SALESORDER_TREE from active tm_SalesOrders rows whose Kind contains the letter P
	 * anywhere. A row with Kind 'PK' also matches the kiosk variant's '%K%' test, so it appears in
	 * both lists.
	 */
	public static void createSalesOrderTreeDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_TREE");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_SALESORDER_TREE", "Codigo");

	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_SalesOrders where Estado = 'A' and Kind like '%P%' order by Nombre");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_TIPO_ARTICULO without calling DomainConfigurer. It sets setMustBeTranstated and
	 * setDomain_FieldSize(20) directly and adds the values through getDomain_Lookup(). When
	 * cCore.INSTANCE.getVersion() is 0, the list holds only 1 "Normal". Otherwise it holds 1
	 * "Normal" (True), 2 "Pack" and 3 "Suplemento". createArticleTypeNoPackDomain has the same
	 * structure without key 2.
	 */
	public static void createArticleTypeDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_TIPO_ARTICULO");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
	    newDomain.setMustBeTranstated(Boolean.TRUE);
	    newDomain.setDomain_FieldSize(20);

		// Both branches add key 1 with the same label and flag, so version 0 differs only by the
		// missing Pack and Suplemento keys.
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

	/**
	 * Builds a static list with four lowercase keys, all flagged True, ending with dummy labelled
	 * Test. configureDomain receives Boolean.FALSE. lookup is reassigned to the lookup returned
	 * when dummy is added, and that object is the one configured.
	 */
	public static void createIngenicoPaymentDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_INGENICO_PAYMENT_APP");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

	    fpDataDomainLookUp lookup=DomainConfigurer.configureDomain(newDomain, Boolean.FALSE, 20);

		lookup.CreateValue("santander", "Santander", pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupValueAdder.addLookupValue(newDomain, "mposredsys", "mPos Redsys",pEnum.gsDataDomainLookUpValueStatEnum.True).CreateValue("comercia", "Comercia",pEnum.gsDataDomainLookUpValueStatEnum.True);
		lookup=LookupValueAdder.addLookupValue(newDomain, "dummy", "Test",pEnum.gsDataDomainLookUpValueStatEnum.True);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.List,newDomain, "DM_INGENICO_PAYMENT_APP", "Key");

	    lookup.setLookupSourceDisplay("Value");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds NEXT_PROPIEDAD from every t0_Propiedades Codigo, aliased NEXT, with the table name
	 * set.
	 */
	public static void createNextPropertyDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PROPIEDAD");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PROPIEDAD", "");

	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT", newDomain,"main","select Codigo \"NEXT\" from t0_Propiedades")
	            .setTableName("t0_Propiedades");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_SALESORDER_TREE_KIOSK from active tm_SalesOrders rows whose Kind contains K, the
	 * kiosk counterpart of createSalesOrderTreeDomain's '%P%' filter. LIKE matches the letter case
	 * as the database compares it.
	 */
	public static void createSalesOrderTreeKioskDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_SALESORDER_TREE_KIOSK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "DM_SALESORDER_TREE_KIOSK", "Codigo");

	    LookUpConfigurer.configureLookUp(lookup,"Nombre",newDomain, "main","SELECT * FROM tm_SalesOrders where Estado = 'A' and Kind like '%K%' order by Nombre");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_TIPO_ARTICULO_NOPACK with the same version test as createArticleTypeDomain. When
	 * getVersion() is not 0, the list is 1 "Normal" (True) and 3 "Suplemento", with no key 2. At
	 * version 0 both builders produce the same single-key list.
	 */
	public static void createArticleTypeNoPackDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("DM_TIPO_ARTICULO_NOPACK");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
	    newDomain.setMustBeTranstated(Boolean.TRUE);
	    newDomain.setDomain_FieldSize(20);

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

	/**
	 * Builds DM_IVA_TARIFAS with 1 "Impuesto 1" (True) and 2 "Impuesto 2", and calls AttachBinding
	 * after the List setup.
	 */
	public static void createVatRatesDomain()
    {
	    fpDataDomain domain=DomainFactory.createDomain("DM_IVA_TARIFAS");

	    domain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp dmLk=DomainConfigurer.configureDomain(domain, Boolean.TRUE,20);
		dmLk.CreateValue("1", "Impuesto 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("2", "Impuesto 2", pEnum.gsDataDomainLookUpValueStatEnum.False);

	    dmLk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_IVA_TARIFAS", "Key");
	    dmLk.setLookupSourceDisplay("Value");

	    domain.getDomain_Lookup().AttachBinding();

	    fpCommonDomains.DomainCollection.add(domain);
    }

	/**
	 * Builds NEXT_PROPIEDADES_VALOR from every t0_PropiedadesValores Codigo, aliased NEXT, with
	 * the table name set.
	 */
	public static void createNextPropertyValueDomain()
    {
	    fpDataDomain newDomain = DomainFactory.createDomain("NEXT_PROPIEDADES_VALOR");

	    newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

	    fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(newDomain, pEnum.DataDomainKind.LookupData, 60);

	    lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,newDomain, "NEXT_PROPIEDADES_VALOR", "");

	    LookUpSourceConfigurer.configureLookUpAndGet(lookup,"NEXT",newDomain, "main","select Codigo \"NEXT\" from t0_PropiedadesValores")
	            .setTableName("t0_PropiedadesValores");

	    fpCommonDomains.DomainCollection.add(newDomain);
    }

	/**
	 * Builds DM_SHOWLASTRECEIPTPAYMENT with N NO_MOTRAR_NUNCA (True), C MOSTRAR_COBRO_NORMAL and A
	 * MOSTRAR_SIEMPRE. It configures the lookup returned when A is added and then calls
	 * AttachBinding on the domain's lookup.
	 */
	public static void createShowLastReceiptPaymentDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_SHOWLASTRECEIPTPAYMENT");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		lk.CreateValue("N","NO_MOTRAR_NUNCA",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("C","MOSTRAR_COBRO_NORMAL", pEnum.gsDataDomainLookUpValueStatEnum.False);
		lk=LookupValueAdder.addLookupValue(domain,"A","MOSTRAR_SIEMPRE", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(lk,pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_SHOWLASTRECEIPTPAYMENT", "Key");
		lk.setLookupSourceDisplay("Value");

		domain.getDomain_Lookup().AttachBinding();

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds DM_AUTOINSERCION with N NO_INSERTAR_AUTO (True), A INSERTAR_AUTO_ELIM and F
	 * INSERTAR_AUTO_NO_ELIM. The lookup returned when F is added is the one configured.
	 */
	public static void createAutoInsertDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_AUTOINSERCION");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		lk.CreateValue("N","NO_INSERTAR_AUTO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("A","INSERTAR_AUTO_ELIM", pEnum.gsDataDomainLookUpValueStatEnum.False);
		lk=LookupValueAdder.addLookupValue(domain,"F","INSERTAR_AUTO_NO_ELIM", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(lk,pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_AUTOINSERCION", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds JSON_EXPORT_ESTADO with A JSON_EXPORT_ACTIVO (True) and I JSON_EXPORT_INACTIVO.
	 * Unlike most ids here, this one has no DM_ prefix, so lookups must use it exactly as written.
	 */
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

	/**
	 * Builds NEXT_PROVEEDOR from every tm_Proveedores Codigo, aliased NEXT. It goes through
	 * LookUpConfigurer, so no table name is set.
	 */
	public static void createNextSupplierDomain()
	{
		fpDataDomain domain = DomainFactory.createDomain("NEXT_PROVEEDOR");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		fpDataDomainLookUp lookup=DataDomainConfigurer.configureDomain(domain, pEnum.DataDomainKind.LookupData, 60);

		lookup=LookupConfigurer.configureLookup(lookup,pEnum.gsDataDomainLookUpKindEnum.Database,domain, "NEXT_PROVEEDOR", "");

		LookUpConfigurer.configureLookUp(lookup,"NEXT",domain, "main","select Codigo \"NEXT\" from tm_Proveedores");

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds DM_SINO with N "No" (False) and S "Si" (True). It passes 1 to configureDomain, as
	 * DM_RECARGO does.
	 */
	public static void createYesNoDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_SINO");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,1);
		lk.CreateValue("N","No",pEnum.gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("S","Si", pEnum.gsDataDomainLookUpValueStatEnum.True);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_SINO", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds DM_AUTOMANUAL with A "Auto" (True) and M "Manual". addClosingTypeDomain uses the same
	 * A/M keys under DM_CIERREZ.
	 */
	public static void createAutoManualDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("DM_AUTOMANUAL");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		lk.CreateValue("A","Auto",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("M","Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "DM_AUTOMANUAL", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds JSON_EXPORT_SFTP_ESTADO with A (True) and I, mirroring JSON_EXPORT_ESTADO with SFTP
	 * labels.
	 */
	public static void createJsonExportSftpStatusDomain()
	{
		fpDataDomain domain= DomainFactory.createDomain("JSON_EXPORT_SFTP_ESTADO");

		domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp lk=DomainConfigurer.configureDomain(domain,Boolean.TRUE,20);
		lk.CreateValue("A","JSON_EXPORT_SFTP_ACTIVO",pEnum.gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("I","JSON_EXPORT_SFTP_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

		lk=LookupConfigurer.configureLookup(domain.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,domain, "JSON_EXPORT_SFTP_ESTADO", "Key");
		lk.setLookupSourceDisplay("Value");

		fpCommonDomains.DomainCollection.add(domain);
	}

	/**
	 * Builds NEXT_PUESTO from tm_PuestosConsumo. The query returns Zona_Codigo alongside Codigo
	 * aliased NEXT, so each row carries its zone as well. The table name is set.
	 */
	public static void addNextPuestoDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("NEXT_PUESTO");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

		LookUpSourceConfigurer.configureLookUpAndGet(
				LookupConfigurer.configureLookup(
						DataDomainConfigurer.configureDomain(gdd,
								pEnum.DataDomainKind.LookupData, 60),
						pEnum.gsDataDomainLookUpKindEnum.Database, gdd,
						"NEXT_PUESTO", ""),
				"NEXT", gdd, "main",
				"select Zona_Codigo, Codigo \"NEXT\" from tm_PuestosConsumo")
				.setTableName("tm_PuestosConsumo");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds DM_SINOMESAS with N (False) and S "Solo en mesas" (True), passing 1 to
	 * configureDomain. The N label is kept exactly as written in the literal.
	 */
	public static void addSinOMesasDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_SINOMESAS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 1);
		gddl.CreateValue("N", "En todos los tickes",
				pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("S", "Solo en mesas",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_SINOMESAS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds DM_AUTORECOVER with N AUTORECOVER_NEVER, S AUTORECOVER_AUTO and A AUTORECOVER_ASK,
	 * all flagged False. The List configuration goes to the domain's own lookup.
	 */
	public static void addAutoRecoverDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_AUTORECOVER");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("N", "AUTORECOVER_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupValueAdder.addLookupValue(gdd, "S", "AUTORECOVER_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.False)
				.CreateValue("A", "AUTORECOVER_ASK", pEnum.gsDataDomainLookUpValueStatEnum.False);
		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_AUTORECOVER", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds JSON_EXPORT_SFTP_MODO with A JSON_EXPORT_SFTP_AUTO (True) and M
	 * JSON_EXPORT_SFTP_MANUAL.
	 */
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

	/**
	 * Builds NEXT_TARIFA from every tm_Tarifas Codigo, aliased NEXT, with the table name set.
	 */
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
				.setTableName("tm_Tarifas");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds DM_STOCKNORMAL with the Numeric_3_Dec info kind. It sums td_Stocks.Unidades per
	 * article on the main connection, but only for articles whose tm_Articulos.ControlaStock is
	 * 'S'. For an article with stock rows of 5 and -2 the row shows SUMA 3. An article with no
	 * stock rows, or with ControlaStock N, has no row at all. Key Articulo, display SUMA.
	 */
	public static void addStockNormalDomain() {
		fpDataDomain gdd = new fpDataDomain(true);
		gdd.setDomain_Id( "DM_STOCKNORMAL");
		gdd.setDomain_Align( pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind( pEnum.DataDomainInfoKind.Numeric_3_Dec);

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
		gdd.setDomain_IsSubscripted(false);
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds DM_CALCULO_TIPS with A ANTES_TAX (True) and D DESPUES_TAX.
	 */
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

	/**
	 * Builds DM_KIOSKFAMROW with N FamRow_Disabled (False), T FamRow_Top (True) and L FamRow_Left
	 * (True). The lookup returned when L is added is the one configured.
	 */
	public static void addKioskFamRowDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_KIOSKFAMROW");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("N", "FamRow_Disabled", pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = gdd.getDomain_Lookup();
		gddl.CreateValue("T", "FamRow_Top", pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl = LookupValueAdder.addLookupValue(gdd, "L", "FamRow_Left", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gddl,
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKFAMROW", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds NEXT_TIPOSERVICIO from every tm_TiposServicio Codigo, aliased NEXT, with the table
	 * name set.
	 */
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

	/**
	 * Builds DM_STOCKTRAINING with the Numeric_3_Dec info kind, summing td_Stocks.Unidades per
	 * article on the training connection. Unlike DM_STOCKNORMAL, it has no join to tm_Articulos
	 * and no ControlaStock filter, so every article with stock rows is summed.
	 */
	public static void addStockTrainingDomain() {
		fpDataDomain gdd = new fpDataDomain(true);
		gdd.setDomain_Id( "DM_STOCKTRAINING");
		gdd.setDomain_Align( pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind( pEnum.DataDomainInfoKind.Numeric_3_Dec);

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

	/**
	 * Builds DM_CASHLESS_OPERATION_TYPE with keys taken from cPersistCashLess.OperationType values
	 * rather than literals: Recharge (True), then Pay and Refund. A change in what value() returns
	 * changes the stored keys.
	 */
	public static void addCashlessOperationTypeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_CASHLESS_OPERATION_TYPE");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue(cPersistCashLess.OperationType.Recharge.value(), "OperationKind_Recharge",
				pEnum.gsDataDomainLookUpValueStatEnum.True);
		// gddl is pointed at the domain's own lookup before each later value is added. The List
		// configuration below also receives getDomain_Lookup().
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

	/**
	 * Builds NEXT_TIPOTICKET from every tm_TiposTicket Codigo, aliased NEXT, with the table name
	 * set.
	 */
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

	/**
	 * Builds DM_TARIFA_CAMBIOPRECIOS with P "Preguntar", S "Siempre" and N "Nunca", all flagged
	 * False. N is chained onto the lookup returned for S, and configureLookup receives the
	 * domain's own lookup.
	 */
	public static void addTariffPriceChangeDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_TARIFA_CAMBIOPRECIOS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gdd.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

		fpDataDomainLookUp gddl = DomainConfigurer.configureDomain(gdd, true, 20);
		gddl.CreateValue("P", "Preguntar", pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl = LookupValueAdder.addLookupValue(gdd, "S", "Siempre", pEnum.gsDataDomainLookUpValueStatEnum.False);
		gddl.CreateValue("N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_TARIFA_CAMBIOPRECIOS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds DM_CATALOG_CATEGORIAS from the categorias table on the connection named catalog. The
	 * column categoria is both key and display, so each category is stored and shown as the same
	 * text.
	 */
	public static void addCatalogCategoriesDomain() {
		fpDataDomain gdd = DomainFactory.createDomain("DM_CATALOG_CATEGORIAS");
		gdd.setDomain_Align(pEnum.DataDomainAlign.Left);
		gdd.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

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

	/**
	 * Builds DM_KIOSKMODE with K Modo_Kiosko (False), T Modo_Mesa (True) and D Modo_Carta (True).
	 * The lookup returned when D is added is the one configured.
	 */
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

	/**
	 * Builds NEXT_USUARIO from every ts_Usuarios Codigo, aliased NEXT, with the table name set.
	 */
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

	/**
	 * Builds DM_TARIFA_IMPUESTO_INCLUIDO with S "Impuestos incluidos" (True) and N "Impuestos
	 * añadidos".
	 */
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
	 * Builds DM_CATALOG_IMAGENES with the boolean constructor from the imagenes table on the
	 * catalog connection, keyed by nombre and shown by imagen, ordered by nombre. Unlike the other
	 * boolean-constructor builders, it does not call setDomain_IsSubscripted.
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

	/**
	 * Builds DM_KIOSKPLUSMINUS with N PlusMinus_Never (False), then P, M and B, each flagged True.
	 * B is added on the lookup returned for M, while configureLookup receives the domain's own
	 * lookup.
	 */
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
		gddl = LookupValueAdder.addLookupValue(gdd, "M", "PlusMinus_Minus", pEnum.gsDataDomainLookUpValueStatEnum.True);
		gddl.CreateValue("B", "PlusMinus_Both", pEnum.gsDataDomainLookUpValueStatEnum.True);

		LookupConfigurer.configureLookup(gdd.getDomain_Lookup(),
				pEnum.gsDataDomainLookUpKindEnum.List, gdd, "DM_KIOSKPLUSMINUS", "Key")
				.setLookupSourceDisplay("Value");
		fpCommonDomains.DomainCollection.add(gdd);
	}

	/**
	 * Builds NEXT_ZONA from every tm_Zonas Codigo, aliased NEXT, with the table name set.
	 */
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
				.setTableName("tm_Zonas");
		fpCommonDomains.DomainCollection.add(gdd);
	}

    /**
     * Builds DM_TARIFAS from the active tm_Tarifas rows of both types. addSalesTariffDomain and
     * addPurchaseTariffDomain add Tipo '1' and Tipo '2' to the same filter, so an active purchase
     * tariff appears here and in DM_TARIFAS_COMPRA but not in DM_TARIFAS_VENTA.
     */
    public static void addTariffLookupDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TARIFAS");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);

        LookUpConfigurer.configureLookUp(LookupConfigurer.configureLookup(
                DataDomainConfigurer.configureDomain(dm, pEnum.DataDomainKind.LookupData, 60),
                pEnum.gsDataDomainLookUpKindEnum.Database, dm, "DM_TARIFAS", "Codigo"), "Nombre", dm, "main",
                "SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_CIERREZ with A "Automático" (True) and M "Manual".
     */
    public static void addClosingTypeDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_CIERREZ");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("A", "Automático", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("M", "Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(dm.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_CIERREZ", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_KIOSKPRODUCTCLICK with I Kiosk_Product_Click_Info (False), A
     * Kiosk_Product_Click_Add (True) and N Kiosk_Product_Click_AddNoInfo (True). N is created
     * inside configureLookup's argument.
     */
    public static void addKioskProductClickDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_KIOSKPRODUCTCLICK");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("I", "Kiosk_Product_Click_Info", pEnum.gsDataDomainLookUpValueStatEnum.False);
        dm.getDomain_Lookup().CreateValue("A", "Kiosk_Product_Click_Add", pEnum.gsDataDomainLookUpValueStatEnum.True);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "N", "Kiosk_Product_Click_AddNoInfo", pEnum.gsDataDomainLookUpValueStatEnum.True),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_KIOSKPRODUCTCLICK", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_NOMBRECLIENTES with the boolean constructor, listing every tm_Clientes row by
     * Codigo with display Nombre, and turns IsSubscripted off. addActiveCustomerNameDomain adds an
     * Estado = 'A' filter to the same query.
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
        dm.setDomain_IsSubscripted(false);
        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_TARIFAS_COMPRA from active tm_Tarifas rows with Tipo '2', the key
     * createRateTypeDomain labels Compra.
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
     * Builds DM_CLIENTES with the boolean constructor. It selects only Codigo and Nombre of active
     * customers, sorted by Nombre, and turns IsSubscripted off.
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
     * Builds DM_KIOSKCUSTOMERS with I KC_NO (True), A KC_YES_NOCREATE and C KC_YES_CREATE. C is
     * created inside configureLookup's argument.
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
     * Builds DM_NOMBRECLIENTES_ACTIVOS: the DM_NOMBRECLIENTES query restricted to Estado 'A',
     * still ordered by Codigo, with IsSubscripted off.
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
     * Builds DM_TARIFAS_VENTA from active tm_Tarifas rows with Tipo '1', the key
     * createRateTypeDomain labels Venta.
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
     * Builds DM_COCINA1 with A (True) and I (False), both labelled "Impresora de Cocina 1". It
     * uses the chained pEnum form of the kitchen printer builders above.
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
     * Builds DM_KITCHENORDERLENGTH with F KITCHEN_ORDER_LENGTH_FULL (True) and the digit key 2
     * KITCHEN_ORDER_LENGTH_2DIGITS, then calls AttachBinding.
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
        dm.getDomain_Lookup().AttachBinding();

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_NOMBREFAMILIAS with the boolean constructor, listing every tm_Familias row by
     * Codigo with display Nombre, and turns IsSubscripted off.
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
     * Builds DM_TIPKIND with S Tips_sobre_tickets_creados (True) and N
     * Tips_sobre_tickets_cobrados.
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
     * Builds DM_COCINA2 with A (True) and I (False), both labelled "Impresora de Cocina 2".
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
     * Builds DM_MP_POSITION with I Sin_limitaciones (True), F Position_first and L Position_last.
     * L is created inside configureLookup's argument.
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
     * Builds DM_NOMBREPROVEEDORES with the boolean constructor, listing every tm_Proveedores row
     * by Codigo with display Nombre, and turns IsSubscripted off.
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
     * Builds DM_FEESKIND with I Fee_Importe_Fijo (False), P Fee_Porcentaje (True) and T Fee_Table,
     * passing 1 to configureDomain. T is created inside configureLookup's argument.
     */
    public static void addFeesKindDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_FEESKIND");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 1)
                .CreateValue("I", "Fee_Importe_Fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        dm.getDomain_Lookup().CreateValue("P", "Fee_Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "T", "Fee_Table", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_FEESKIND", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }

    /**
     * Builds DM_COCINA3 with A (True) and I (False), both labelled "Impresora de Cocina 3".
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
     * Builds DM_MP_ROUNDING with N Sin_redondeo (True) and H Redondeo_025.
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
     * Builds DM_NOMBREPROVEEDORES_ACTIVOS with the boolean constructor, running the same query
     * text as addSupplierNameDomain: every tm_Proveedores row by Codigo. It turns IsSubscripted
     * off before appending under its own id.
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
     * Builds DM_TIPO_IMPUESTO_ENT_CONRECARGO with 1 "Aplicar impuestos" (True), 2 "Exento
     * impuestos" and 3 "Impuestos y recargos". Key 3 is created inside configureLookup's argument.
     * The first two keys and labels match createTaxTypeNoSurchargeDomain.
     */
    public static void addTaxSurchargeDomain() {
        fpDataDomain dm = DomainFactory.createDomain("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DomainConfigurer.configureDomain(dm, true, 20)
                .CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        dm.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        LookupConfigurer.configureLookup(
                LookupValueAdder.addLookupValue(dm, "3", "Impuestos y recargos", pEnum.gsDataDomainLookUpValueStatEnum.False),
                pEnum.gsDataDomainLookUpKindEnum.List, dm, "DM_TIPO_IMPUESTO_ENT_CONRECARGO", "Key")
                .setLookupSourceDisplay("Value");

        fpCommonDomains.DomainCollection.add(dm);
    }
}
