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

/**
 * Builds the shared lookup domains and registers each one in fpCommonDomains.DomainCollection.
 * Every method creates a new instance, so calling a method twice adds a second domain with the
 * same id.
 */
public class cDomains {
		/**
		 * Static list domain with two states, "A" and "I". Both carry the same label, so only the
		 * key tells them apart. "A" is the only value created with the True flag.
		 */
		public static void createKitchenPrinter4Domain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_COCINA4");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.TRUE, 20);
			// The keys "A" and "I" are what get stored, so renaming them leaves existing rows
			// pointing at codes this domain no longer has.
			lk.CreateValue("A", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.True);
			dd.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COCINA4", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COCINA4
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * Static on/off domain. The labels are the keys Summarizes_on and Summarizes_off, not
		 * Spanish display text.
		 */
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
		        // Unlike the other methods, this builds the domain with the constructor and sets
		        // the id afterwards. The id must match the lookup name passed below.
		        fpDataDomain domain = new fpDataDomain(Boolean.TRUE);
		        domain.setDomain_Id("DM_NOMBREUSUARIOS");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        // Database lookup with width 100, keyed on Codigo from ts_Usuarios.
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 100);
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_NOMBREUSUARIOS", "Codigo");
		                
		        // Nombre is shown and Codigo is stored. The query must return both columns, and
		        // the order by Codigo fixes the list order.
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		        
		        // Marked as not subscripted, like the other database-backed masters that set this
		        // flag.
		        domain.setDomain_IsSubscripted(Boolean.FALSE);
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Key "1" applies taxes and is created with the True flag. Key "2" is exempt.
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
		 * Same layout as DM_COCINA4. Only the id and the labels differ.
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
		 * Here the True flag goes to "R", the second value, not the first one created. Order of
		 * creation and the flag are independent.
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
		 * Three states. "-" is created with the True flag; "S" and "N" split on whether a client
		 * is present.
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
			// lk is replaced by the lookup returned from addLookupValue, and that returned lookup
			// is the one configured below.
			lk = LookupValueAdder.addLookupValue(dd, "N", "AFECTA_CUANDO_NOCLIENTE", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(lk, gsDataDomainLookUpKindEnum.List, dd, "DM_OBLIGACLIENTE", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_OBLIGACLIENTE
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * The width is 1, not 20 as in the other static lists. That fits the single-character keys
		 * "1" and "2"; a longer key would not fit.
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
		 * Same layout as DM_COCINA4, with the id and labels for printer 6.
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
		/**
		 * Static on/off domain. "A" is Activado and is created with the True flag.
		 */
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
		        // InfoKind is Autoinc here, not String. The lookup below reads the current maximum
		        // of Orden from tm_Articulos.
		        dd.setDomain_Align(DataDomainAlign.Left);
		        dd.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
		        
		        DataDomainConfigurer.configureDomain(dd, DataDomainKind.LookupData, 20).setLookupKind(gsDataDomainLookUpKindEnum.Database);
		        dd.getDomain_Lookup().setLookupName("DM_ORDEN_ARTICULOS");
		        dd.getDomain_Lookup().setDataConnection("main");
		        // Returns a single column, max(Orden), and AddFieldKey names it as the key. On an
		        // empty table max returns one row holding NULL.
		        dd.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
		        dd.getDomain_Lookup().AddFieldKey("Orden");
		        
		        dd.setDomain_IsSubscripted(Boolean.FALSE);
		        
		        fpCommonDomains.DomainCollection.add(dd);
		    }
		    /**
		     * MASTER: DM_TIPOCOBRORAPIDO
		     */
		    public static void createQuickCollectionDomain() {
		        // Database lookup of payment methods, narrowed to a subset of tm_MediosPago.
		        fpDataDomain domain = DomainFactory.createDomain("DM_TIPOCOBRORAPIDO");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_TIPOCOBRORAPIDO", "Codigo");
		        
		        // Only rows with Tipo 'T' or 'C' and Estado 'A' are listed, ordered by Nombre.
		        // DM_MEDIOSPAGO below reads the same table without this filter.
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT * FROM tm_MediosPago where (Tipo = 'T' or Tipo = 'C') and Estado = 'A' order by Nombre");
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Every value is created with the False flag, so no entry here is marked True. N, S and T
		 * mean never, always, and for tables.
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
			// Creation alternates between lk.CreateValue and LookupValueAdder.addLookupValue. lk
			// is reassigned to the returned lookup before the next CreateValue.
			lk = LookupValueAdder.addLookupValue(dd, "S", "COMENSALES_ASK_ALWAYS", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("T", "COMENSALES_ASK_TABLES", gsDataDomainLookUpValueStatEnum.False);
			
			// Defino el tipo de lookup, negociando los campos llave
			LookupConfigurer.configureLookup(dd.getDomain_Lookup(), gsDataDomainLookUpKindEnum.List, dd, "DM_COMENSALES", "Key").setLookupSourceDisplay("Value");
			
			// Añado al almacén general - código: DM_COMENSALES
			fpCommonDomains.DomainCollection.add(dd);
		}
		/**
		 * The only static list that passes Boolean.FALSE to configureDomain. Keys "0" to "9" map
		 * to the labels "00" to "09", e.g. key "7" shows "07".
		 */
		public static void createPrinterMediaDomain() {
			// Creo el dominio
			fpDataDomain dd = DomainFactory.createDomain("DM_MEDIOS_IMPRESORA");
			dd.setDomain_Align(DataDomainAlign.Left);
			dd.setDomain_InfoKind(DataDomainInfoKind.String);
			dd.setDomain_Kind(DataDomainKind.LookupStatic);

			// Añado los valores posibles
			fpDataDomainLookUp lk = DomainConfigurer.configureDomain(dd, Boolean.FALSE, 20);
			// All ten values carry the False flag. Keep the keys as single digits so they stay in
			// step with their two-digit labels.
			lk.CreateValue("0", "00", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "1", "01", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("2", "02", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "3", "03", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("4", "04", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "5", "05", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("6", "06", gsDataDomainLookUpValueStatEnum.False);
			lk = LookupValueAdder.addLookupValue(dd, "7", "07", gsDataDomainLookUpValueStatEnum.False);
			lk.CreateValue("8", "08", gsDataDomainLookUpValueStatEnum.False);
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
		        // Same pattern as DM_ORDEN_ARTICULOS, reading max(Orden) from tm_Familias instead.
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
		 * "1" is a percentage and is created with the True flag. "2" and "3" are amounts with and
		 * without taxes.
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
		 * "S" means stock is controlled and carries the True flag. "N" means it is not.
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
		        // Lists every row of tm_MediosPago ordered by Nombre, keyed on Codigo with width
		        // 60.
		        fpDataDomain domain = DomainFactory.createDomain("DM_MEDIOSPAGO");
		        domain.setDomain_Align(DataDomainAlign.Left);
		        domain.setDomain_InfoKind(DataDomainInfoKind.String);
		        
		        fpDataDomainLookUp lookup = DataDomainConfigurer.configureDomain(domain, DataDomainKind.LookupData, 60);
		        lookup = LookupConfigurer.configureLookup(lookup, gsDataDomainLookUpKindEnum.Database, domain, "DM_MEDIOSPAGO", "Codigo");
		        
		        LookUpConfigurer.configureLookUp(lookup, "Nombre", domain, "main", "SELECT * FROM tm_MediosPago order by Nombre");
		        
		        fpCommonDomains.DomainCollection.add(domain);
		    }
		/**
		 * Database lookup over tm_Orders, keyed on Codigo and displaying Nombre.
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
	
			
			// The query is ordered by Orden ascending. The table name is set explicitly to
			// tm_Orders on the object returned by configureLookUpAndGet.
			LookUpSourceConfigurer.configureLookUpAndGet(lk, "Nombre", DM_ORDENPRODUCCION, "main", "SELECT * FROM tm_Orders order by Orden asc").setTableName("tm_Orders");
			fpCommonDomains.DomainCollection.add(DM_ORDENPRODUCCION);
		}
		/**
		 * Four states: none, ticket, proforma, and ticket plus proforma. "N" is created with the
		 * True flag.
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
}
