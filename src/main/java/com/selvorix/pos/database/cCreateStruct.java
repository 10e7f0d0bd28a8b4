/*
 * Builds and upgrades the SQLite structure of the program's connections, seeds their fixed rows
 * and catalogues, and loads exported scripts. CreateStruct(String) looks up a connection, opens it
 * if needed and passes its database to CreateStruct(SQLiteDatabase). That method runs every
 * statement in TABLES, patches older tables through AddMissingColumns and then calls
 * CreateInitialRows. CreateCatalogue then fills only the "dev" or "glo" catalogue. Each connection
 * gets the whole TABLES list. LoadDemo reuses CreateStruct(SQLiteDatabase) on "main" before
 * running a script split at GO lines and rewritten by toSQLiteLiterals.
 */
package com.selvorix.pos.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Database structure of the program: the permanent tables (t0_ configuration and masters of the
 * terminal, tm_ masters, td_ documents and movements, ts_ users, permissions and logs) with the
 * columns the queries, inserts and ContentValues of the program use, and the loading of demo
 * scripts written by cBulkExport (one statement a block, blocks separated by "GO" lines).
 */
public class cCreateStruct {
    /**
     * Log tag for the failures that CreateStruct(String) and LoadDemo catch and log.
     */
    public static final String TAG = "cCreateStruct";

    /**
     * Version of the structure; an existing file is brought up to it by CreateStruct, which only
     * adds what is missing.
     */
    public static final int STRUCT_VERSION = 1;

    // 87 tables
    public static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS [t0_Allergens] ([Codigo] TEXT, [Orden] INTEGER, [Color] INTEGER, [Estado] TEXT, [Imagen] BLOB, [Nombre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Configuracion] ([Codigo] TEXT, [Clase] TEXT, [Valor] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Diferenciaciones] ([Codigo] TEXT, [Nombre] TEXT, [PosCodigo] INTEGER, [PosCodBarra] INTEGER, [Extender_Articulo] TEXT, [Extender_CodBarras] TEXT, [Codigo_Diferenciacion] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_DiferenciacionesValores] ([Codigo_Diferenciacion] TEXT, [Codigo] TEXT, [Extender_CodBarras] TEXT, [Extender_Articulo] TEXT, [Nombre] TEXT, [PosCodBarra] INTEGER, [PosCodigo] INTEGER)",
            "CREATE TABLE IF NOT EXISTS [t0_Dispositivos] ([device_kind] TEXT, [device_kind_codigo] TEXT, [device_drawer] TEXT, [device_status] TEXT, [device_protocol] TEXT, [device_bluetooth21] TEXT, [device_graphicwidth] INTEGER, [device_graphicmode] TEXT, [device_printpie] TEXT, [device_printcab] TEXT, [device_stopbits] TEXT, [device_bits] TEXT, [device_parity] TEXT, [device_speed] TEXT, [device_port] TEXT, [device_codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Empresa] ([NombreComercial] TEXT, [NombreFiscal] TEXT, [NIF] TEXT, [Direccion] TEXT, [Poblacion] TEXT, [CPostal] TEXT, [Provincia] TEXT, [CabeceraLibre] TEXT, [UsaCabeceraLibre] TEXT, [PieLibre] TEXT, [Telefono] TEXT, [Fax] TEXT, [Email] TEXT, [Urbanizacion] TEXT, [Distrito] TEXT, [IdLocal] TEXT, [Imagen] BLOB, [PIE1] TEXT, [PIE2] TEXT, [PIE3] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_IdiomasTextos] ([Codigo] TEXT, [Nombre] TEXT, [IdiomaRef] INTEGER, [Orden] INTEGER, [Estado] TEXT, [Cocina] TEXT, [Imprimir] TEXT, [Imagen] BLOB, [CodigoKind] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_InternalTasks] ([Status] TEXT, [CreationDate] TEXT, [Priority] INTEGER, [Class] TEXT, [NextExecutionDate] TEXT, [FinalizationDate] TEXT, [Code] INTEGER, [LastError] TEXT, [NumRetries] INTEGER, [Data] TEXT, [Description] TEXT, [DestinationNode] TEXT, [OriginID] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Kiosk] ([Codigo] TEXT, [InfoExtra] TEXT, [Imagen] BLOB, [trIdioma] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Modificadores] ([Codigo] TEXT, [Nombre] TEXT, [trIdioma] INTEGER, [Descripcion] TEXT, [PerteneceA] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_ModificadoresValores] ([Codigo_Modificador] TEXT, [Codigo] TEXT, [Orden] INTEGER, [Nombre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_News] ([Enabled] TEXT, [FromDate] TEXT, [ToDate] TEXT, [Url] TEXT, [Description] TEXT, [Code] TEXT, [Id] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Packs] ([Codigo] TEXT, [Orden] INTEGER, [UnidIncluidas] INTEGER, [UnidSalto] INTEGER, [UnidMaximas] INTEGER, [UnidMinimas] INTEGER, [PoliticaCalculo] TEXT, [Nombre] TEXT, [Codigo_Pack] TEXT, [MustCompleteOnKiosk] TEXT, [MustCompleteOnPos] TEXT, [PrintCompactSize] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_PacksValores] ([Codigo_Pack] TEXT, [Codigo] TEXT, [Nombre] TEXT, [Orden] INTEGER, [UnidIncluidas] INTEGER, [UnidSalto] INTEGER, [UnidMaximas] INTEGER, [UnidMinimas] INTEGER, [PoliticaCalculo] TEXT, [MustCompleteOnKiosk] TEXT, [MustCompleteOnPos] TEXT, [PrintCompactSize] TEXT, [TipoPack] TEXT, [Grupo] TEXT, [Recargo] REAL, [TipoRecargo] TEXT, [AutoInsercion] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Parametros] ([REGION] TEXT, [DISPOSITIVO] TEXT, [CLAVE] TEXT, [VALOR] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_ParametrosByDevice] ([COMPLIANT] TEXT, [DISPOSITIVO] TEXT, [VALOR] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Propiedades] ([Codigo] TEXT, [Nombre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_PropiedadesValores] ([Codigo_Propiedad] TEXT, [Codigo] TEXT, [Nombre] TEXT, [Valor_Propiedad] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Sync] ([Scope] TEXT, [Key] TEXT, [Value] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Tasks] ([Status] TEXT, [Code] INTEGER, [FinalizationDate] TEXT, [NextExecutionDate] TEXT, [Priority] INTEGER, [CreationDate] TEXT, [Class] TEXT, [Data] TEXT, [LastError] TEXT, [NumRetries] INTEGER, [Description] TEXT, [DestinationNode] TEXT, [OriginID] TEXT, [StartDate] TEXT)",
            "CREATE TABLE IF NOT EXISTS [t0_Terminales] ([Caja] TEXT, [Descripcion] TEXT, [Estado] TEXT, [InformationManual] TEXT, [InformationAuto] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_CabecerasDocumento] ([Clase] TEXT, [Analitica] TEXT, [UsuarioCreacion] TEXT, [Tarifa] TEXT, [Codigo] INTEGER, [Estado] TEXT, [Impuestos] REAL, [BaseImponible] REAL, [Descuento] REAL, [Bruto] REAL, [Importe] REAL, [FechaCreacion] TEXT, [CodigoFiscal] INTEGER, [FechaDocumento] TEXT, [Importe_Bruto] REAL, [Importe_Descuentos] REAL, [NumDocumento] INTEGER, [Numfiscal] INTEGER, [Serie] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_CabecerasParte] ([FechaApertura] TEXT, [Caja] TEXT, [FechaCierre] TEXT, [Codigo] INTEGER, [Estado] TEXT, [UsuarioCierre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_CabecerasTicket] ([Estado] TEXT, [Tipo] TEXT, [FechaCobro] TEXT, [Caja] TEXT, [Codigo] INTEGER, [Importe] REAL, [CajaFiscal] TEXT, [SerieFiscal] TEXT, [CodigoFiscal] INTEGER, [IdLocal] TEXT, [UsuarioCobro] TEXT, [Numticket] INTEGER, [ReportZ] INTEGER, [Cliente] TEXT, [Zona] TEXT, [Puesto] TEXT, [UsuarioCreacion] TEXT, [Tarifa] TEXT, [TipoTicket] TEXT, [Comensales] REAL, [BaseImponible] REAL, [Impuestos] REAL, [FechaCreacion] TEXT, [BusinessSourceId] TEXT, [CajaAbonado] TEXT, [CajaAbono] TEXT, [Cliente_Actividad] TEXT, [Cliente_Dni] TEXT, [Cliente_Email] TEXT, [DividirEntre] REAL, [FechaModificacion] TEXT, [FechaTicket] TEXT, [InfoExtra] TEXT, [Jornada] TEXT, [JornadaTxt] TEXT, [NombreParking] TEXT, [NumFiscalCompleto] TEXT, [ProformaPrinted] TEXT, [TipoServicioNombre] TEXT, [TipoTicketNombre] TEXT, [UsuarioTips] TEXT, [TotalDividir] REAL, [Impresiones] REAL, [CodigoCocina] INTEGER, [CodigoAbono] INTEGER, [Importe_Bruto] REAL, [Importe_Descuentos] REAL, [TipoServicio] TEXT, [ImpuestoIncluido] TEXT, [TipoImpuesto] TEXT, [TipoVenta] TEXT, [Owner] TEXT, [CodigoAbonado] INTEGER, [Comensales_originales] INTEGER, [CloudStatus] TEXT, [FiscalizeStatus] TEXT, [DeliveryUserCode] TEXT, [DeliveryDateTime] TEXT, [IsExternalOrder] TEXT, [Delivered] TEXT, [IVAINCLUIDO] INTEGER)",
            "CREATE TABLE IF NOT EXISTS [td_CobrosTicket] ([CodigoCaja] TEXT, [CodigoTicket] TEXT, [Estado] TEXT, [Vale] TEXT, [Importe] REAL, [MedioPago] TEXT, [FechaCreacion] TEXT, [CajaCobro] TEXT, [CajaParte] TEXT, [CodigoParte] INTEGER, [Divisa] TEXT, [ImporteDivisa] REAL, [UsuarioCreacion] TEXT, [Linea] INTEGER, [PAYMENT_AMOUNT] TEXT, [PAYMENT_AUTHCODE] TEXT, [PAYMENT_CARDHOLDERNAME] TEXT, [PAYMENT_CARDHOLDERNUMBER] TEXT, [PAYMENT_DATETIME] TEXT, [PAYMENT_ID] TEXT, [PAYMENT_INFOEXTRA] TEXT, [PAYMENT_ORDERID] TEXT, [PAYMENT_PREAUTH] TEXT, [TotalRecibido] REAL, [TransactionDateTime] TEXT, [TransactionOrder] TEXT, [TransactionSignature] BLOB)",
            "CREATE TABLE IF NOT EXISTS [td_DescuentosDocumento] ([Descuento] TEXT, [CodigoDocumento] INTEGER, [CodigoClase] TEXT, [LineaDescuento] INTEGER, [Importe] REAL, [Percent] REAL, [Tipo] TEXT, [Clase] TEXT, [Codigo] INTEGER, [CodigoFiscal] INTEGER, [FechaCreacion] TEXT, [UsuarioCreacion] TEXT, [Bruto] REAL, [BaseImponible] REAL, [Impuestos] REAL, [Tarifa] TEXT, [Analitica] TEXT, [Estado] TEXT, [Linea] INTEGER, [Descuento_Percent] REAL, [Descuento_Importe] REAL)",
            "CREATE TABLE IF NOT EXISTS [td_DescuentosTicket] ([Descuento] TEXT, [CodigoCaja] TEXT, [CodigoTicket] TEXT, [Linea] INTEGER, [Descuento_Nombre] TEXT, [Descuento_Percent] REAL, [Descuento_Importe] REAL, [Tipo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_ImpuestosDocumento] ([Impuesto] TEXT, [CodigoDocumento] INTEGER, [CodigoClase] TEXT, [LineaImpuesto] INTEGER, [ImporteRecargo] REAL, [ImporteCuota] REAL, [BaseCalculo] REAL, [Base_Imponible] REAL, [Codigo_Impuesto] TEXT, [Cuota] REAL, [Linea] INTEGER, [Porcentaje] REAL, [Recargo] REAL)",
            "CREATE TABLE IF NOT EXISTS [td_ImpuestosTicket] ([CodigoCaja] TEXT, [CodigoTicket] TEXT, [Impuesto] TEXT, [ImporteRecargo] REAL, [BaseCalculo] REAL, [ImporteCuota] REAL, [Linea] INTEGER, [Porcentaje] REAL, [PorcentajeRECARGO] REAL, [Tipo] TEXT, [ImpuestoLineal] REAL, [DescuentoBase] REAL, [DescuentoTotal] REAL)",
            "CREATE TABLE IF NOT EXISTS [td_InfoExtraTicket] ([Clase] TEXT, [Valor] TEXT, [CodigoCaja] TEXT, [CodigoTicket] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_InformesZ] ([DeFecha_Z] TEXT, [AFecha_Z] TEXT, [Codigo_Z] INTEGER, [Generated] TEXT, [Email_Z] TEXT, [Estado_Z] TEXT, [SentToCloud] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_LineasDocumento] ([Articulo] TEXT, [CodigoDocumento] INTEGER, [CodigoClase] TEXT, [Linea] INTEGER, [Unidades] REAL, [FechaCreacion] TEXT, [Estado] TEXT, [Tarifa] TEXT, [PorcentajeRECARGO] REAL, [PorcentajeIVA] REAL, [Impuesto] TEXT, [PorcentajeDescuento] REAL, [ImporteTotal] REAL, [ImporteUnitario] REAL, [Nombre] TEXT, [UsuarioCreacion] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_LineasDocumentoImpuestos] ([Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_LineasParte] ([CodigoCaja] TEXT, [CodigoParte] INTEGER, [Estado] TEXT, [FechaCreacion] TEXT, [ImporteTotal] REAL, [Analitica] TEXT, [Linea] INTEGER, [UsuarioCreacion] TEXT, [Tipo] TEXT, [Nombre] TEXT, [MedioPago] TEXT, [medioPagoNombre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_LineasTicket] ([CodigoCaja] TEXT, [CodigoTicket] TEXT, [Linea] TEXT, [Articulo] TEXT, [Estado] TEXT, [Unidades] REAL, [ImporteUnitario] REAL, [Invitacion] TEXT, [ImporteTotal] REAL, [FechaCreacion] TEXT, [UsuarioCreacion] TEXT, [FechaDescarte] TEXT, [UsuarioDescarte] TEXT, [NombreArticulo] TEXT, [Nombre] TEXT, [Tipo] TEXT, [TipoPack] TEXT, [GrupoPack] TEXT, [GrupoPackNombre] TEXT, [IsPackComplete] INTEGER, [ModoImpresion] TEXT, [AfectaImporte] TEXT, [PerteneceA] INTEGER, [UnidadCodigo] TEXT, [UnidadValor] REAL, [ImporteArticuloCalculado] REAL, [PorcentajeDescuento] REAL, [Tarifa] TEXT, [CodigoImpuesto] TEXT, [PorcentajeIva] REAL, [PorcentajeRecargo] REAL, [IsSinIva] INTEGER, [InfoExtra] TEXT, [IdFiscal] TEXT, [LineaId] TEXT, [TextoCocina] TEXT, [OrderCocina] TEXT, [UnidadesCocina] REAL)",
            "CREATE TABLE IF NOT EXISTS [td_LineasTicketImpuestos] ([CodigoCaja] TEXT, [CodigoTicket] TEXT, [CodigoLinea] INTEGER, [Impuesto] TEXT, [ImpuestoLINEAL] REAL, [PorcentajeIVA] REAL, [PorcentajeRECARGO] REAL, [TipoCalculo] TEXT, [TipoImpuesto] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_LineasTicketModificadores] ([CodigoCaja] TEXT, [CodigoTicket] TEXT, [LineaTicket] INTEGER, [Modificador] TEXT, [ModificadorValor] TEXT, [Linea] INTEGER, [NombreModificador] TEXT, [NombreModificadorValor] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_MediosParte] ([CodigoCaja] TEXT, [CodigoParte] INTEGER, [Linea] INTEGER, [Estado] TEXT, [ImporteDivisa] REAL, [Importe] REAL, [Divisa] TEXT, [MedioPago] TEXT, [Caja] TEXT, [Codigo] INTEGER, [FechaApertura] TEXT, [FechaCierre] TEXT, [UsuarioCierre] TEXT, [Tipo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_PartesCaja] ([Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [td_Stocks] ([Unidades] REAL, [Articulo] TEXT, [PerteneceA] TEXT, [A_Codigo] TEXT, [A_Nombre] TEXT, [F_Nombre] TEXT, [A_StMin] REAL, [Coste] REAL)",
            "CREATE TABLE IF NOT EXISTS [td_StocksMovimientos] ([Clase] TEXT, [Caja] TEXT, [NumeroDocumento] INTEGER, [Fecha] TEXT, [Articulo] TEXT, [Unidades] REAL)",
            "CREATE TABLE IF NOT EXISTS [tm_Articulos] ([Codigo] TEXT, [Familia] TEXT, [Orden] INTEGER, [Tipo] TEXT, [PerteneceA] TEXT, [Imagen] BLOB, [Url] TEXT, [StMin] REAL, [StMax] REAL, [UVendidas] INTEGER, [Allergens] TEXT, [Plu] REAL, [ProductionCircuitCode] TEXT, [PreparationTime] INTEGER, [UnidadDefecto] REAL, [IdFiscal] TEXT, [OrderCocina] TEXT, [AgeVerification] TEXT, [VenderSinStock] TEXT, [ControlaStock] TEXT, [Tare] REAL, [UnidadValor] TEXT, [UnidadCodigo] TEXT, [NombreCocina] TEXT, [Devolucion] TEXT, [FuerzaSuplementos] TEXT, [FuerzaModificadores] TEXT, [TipoPack] TEXT, [GrupoProd] TEXT, [Balanza] TEXT, [HasChildren] TEXT, [IVA2] TEXT, [IVA] TEXT, [Favorito] TEXT, [Estado] TEXT, [PrecioLibre] TEXT, [CodBarras] TEXT, [Nombre] TEXT, [Extender_Articulo] TEXT, [Extender_CodBarras] TEXT, [Visible] TEXT, [Codigo_Permiso] TEXT, [Codigo_Usuario] TEXT, [Color] INTEGER, [SubFamilia] TEXT, [ProductId] TEXT, [Codigo_Articulo] TEXT, [Importe] REAL, [VendingCode] TEXT, [Codigo_Pack] TEXT, [Grupo] TEXT, [Codigo_Suplemento] TEXT, [BusinessSources] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosDiferenciaciones] ([Codigo_Articulo] TEXT, [Codigo_Diferenciacion] TEXT, [Valor_Diferenciacion] TEXT, [Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosInfoExtra] ([Codigo] TEXT, [Imagen] BLOB, [Url] TEXT, [Info] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosModificadores] ([Codigo_Articulo] TEXT, [Codigo_Modificador] TEXT, [GrupoProd] TEXT, [FuerzaSuplementos] TEXT, [Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosPacks] ([Codigo_Articulo] TEXT, [Codigo_Pack] TEXT, [Grupo] TEXT, [Recargo] REAL, [TipoRecargo] TEXT, [ModoImpresion] TEXT, [AutoInsercion] TEXT, [Orden] INTEGER, [Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosPad] ([Codigo] TEXT, [Imagen] BLOB, [Url] TEXT, [Info] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosPropiedades] ([Codigo_Articulo] TEXT, [Codigo_Propiedad] TEXT, [Valor_Propiedad] TEXT, [Codigo] TEXT, [Nombre] TEXT, [Valor] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_ArticulosSuplementos] ([Codigo_Articulo] TEXT, [Codigo_Suplemento] TEXT, [Nombre] TEXT, [Codigo_Modificador] TEXT, [Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_BusinessSources] ([Codigo] TEXT, [BusinessSourceId] TEXT, [Nombre] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Clientes] ([Codigo] TEXT, [Nombre] TEXT, [id] TEXT, [code] TEXT, [Estado] TEXT, [Direccion] TEXT, [Poblacion] TEXT, [CPostal] TEXT, [Provincia] TEXT, [NIF] TEXT, [NIF2] TEXT, [Email] TEXT, [Telefono] TEXT, [Tarifa] TEXT, [DocumentKind] TEXT, [Country] TEXT, [TipoImpuesto] TEXT, [Recargo] TEXT, [CodigoTarjeta] TEXT, [Descuento] TEXT, [SendEmail] TEXT, [PrintTicket] TEXT, [Observaciones] TEXT, [Activity] TEXT, [CustomerId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Descuentos] ([Codigo] TEXT, [Nombre] TEXT, [Tipo] TEXT, [Porcentaje] REAL, [Importe] REAL, [DiscountId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Divisas] ([Codigo] TEXT, [Nombre] TEXT, [Estado] TEXT, [Simbolo] TEXT, [Decimales] INTEGER, [CurrencyCode] TEXT, [Derecha] TEXT, [Conversion] REAL, [Imagen] BLOB, [CurrencyId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Familias] ([Codigo] TEXT, [Orden] TEXT, [Imagen] BLOB, [Url] TEXT, [Info] TEXT, [Visible] TEXT, [Grupo] TEXT, [Nombre] TEXT, [Familia] TEXT, [DepartmentId] TEXT, [Color] TEXT, [Mano] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_FamiliasPad] ([Codigo] TEXT, [Imagen] BLOB, [Url] TEXT, [Info] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Fees] ([Code] TEXT, [Percentage] REAL, [FlatFee] REAL, [Amount] REAL)",
            "CREATE TABLE IF NOT EXISTS [tm_FicheRepas] ([Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Groups] ([Codigo] TEXT, [Imagen] BLOB, [Url] TEXT, [GroupId] TEXT, [Nombre] TEXT, [AccountingCode] TEXT, [Order] INTEGER, [Color] INTEGER, [Orden] TEXT, [Data] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_GruposProduccion] ([Codigo] TEXT, [Nombre] TEXT, [Agrupado] TEXT, [Cabecera] TEXT, [Precios] TEXT, [TipoImpresion] TEXT, [Impresora1] TEXT, [Impresora2] TEXT, [Impresora3] TEXT, [Impresora4] TEXT, [Impresora5] TEXT, [Impresora6] TEXT, [ProductionId] TEXT, [Monitor] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Impuestos] ([Codigo] TEXT, [Nombre] TEXT, [TIPO_IMPUESTO] TEXT, [IMPUESTO_LINEAL] REAL, [CALCULO_IMPUESTO] TEXT, [PorImpuesto] REAL, [PorRecargo] REAL, [PorFicheRepas] REAL, [ImpuestoGrupo_1] TEXT, [ImpuestoGrupo_2] TEXT, [ImpuestoGrupo_3] TEXT, [ImpuestoGrupo_4] TEXT, [ImpuestoGrupo_5] TEXT, [ImpuestoGrupo_6] TEXT, [ImpuestoGrupo_7] TEXT, [BaseAccountingCode] TEXT, [AmountAccountingCode] TEXT, [TaxId] TEXT, [ImpuestoGrupo_8] TEXT, [ImpuestoGrupo_9] TEXT, [ImpuestoGrupo_10] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_LoyaltyCards] ([lcCode] TEXT, [lcCustomerCode] TEXT, [lcKind] TEXT, [lcCreationDate] TEXT, [lcExpirationDate] TEXT, [lcBalance] REAL)",
            "CREATE TABLE IF NOT EXISTS [tm_MediosPago] ([Estado] TEXT, [Tipo] TEXT, [Codigo] TEXT, [Valor] REAL, [AbrirCajon] TEXT, [Imprimir] TEXT, [Nombre] TEXT, [Rounding] TEXT, [Position] TEXT, [Imagen] BLOB, [AccountingCode] TEXT, [Summarizes] TEXT, [PaymentMethodId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Monitors] ([Code] TEXT, [Modo] INTEGER, [Nombre] TEXT, [Codigo] TEXT, [MonitorId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Orders] ([Codigo] TEXT, [ServeDishes] TEXT, [OnDemand] TEXT, [Orden] INTEGER, [Color] INTEGER, [NombreCorto] TEXT, [Nombre] TEXT, [OrderId] TEXT, [Imagen] BLOB)",
            "CREATE TABLE IF NOT EXISTS [tm_Presence] ([Codigo_Usuario] TEXT, [Fecha_Evento] TEXT, [Tipo_Evento] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_PricesTimeSlot] ([Codigo] TEXT, [PricesTimeSlotId] TEXT, [Nombre] TEXT, [Estado] TEXT, [FechaInicio] TEXT, [FechaFin] TEXT, [Data] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Proveedores] ([Codigo] TEXT, [Nombre] TEXT, [Estado] TEXT, [Direccion] TEXT, [Poblacion] TEXT, [CPostal] TEXT, [Provincia] TEXT, [NIF] TEXT, [Email] TEXT, [Telefono] TEXT, [TipoImpuesto] TEXT, [Tarifa] TEXT, [Descuento] TEXT, [SupplierId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Puestos] ([Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_PuestosConsumo] ([Zona_Codigo] TEXT, [Codigo] TEXT, [Imagen] BLOB, [Codigo_Grafico] TEXT, [YRESIZE] REAL, [XRESIZE] REAL, [YPOS] TEXT, [XPOS] TEXT, [HEIGHT] INTEGER, [WIDTH] INTEGER, [NumComensales] INTEGER, [Color] INTEGER, [Agrupable] TEXT, [Tipo] TEXT, [Nombre] TEXT, [IsExternal] TEXT, [Tarifa] TEXT, [ZoneId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_SalesOrder] ([Code] TEXT, [Name] TEXT, [Color] TEXT, [Visible] TEXT, [Enabled] TEXT, [Parent] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_SalesOrders] ([Codigo] TEXT, [Estado] TEXT, [Kind] TEXT, [Nombre] TEXT, [Data] TEXT, [SalesOrderId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_SubFamilias] ([Codigo] TEXT, [Imagen] BLOB, [Url] TEXT, [Familia] TEXT, [Nombre] TEXT, [Color] INTEGER, [Data] TEXT, [Orden] INTEGER, [Visible] TEXT, [SubDepartmentId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Tarifas] ([Codigo] TEXT, [Estado] TEXT, [Tipo] TEXT, [Nombre] TEXT, [CodigoArticulo] TEXT, [Codigo_Articulo] TEXT, [PriceLevelId] TEXT, [ChangePrices] TEXT, [AskCustomer] TEXT, [AskComensales] TEXT, [DefaultComensales] INTEGER, [ImpuestoIncluido] TEXT, [ImpuestoTarifa] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_TarifasArticulos] ([Codigo_Tarifa] TEXT, [Codigo_Articulo] TEXT, [Impuesto] TEXT, [Importe] REAL, [Codigo] TEXT, [Nombre] TEXT, [Tipo] TEXT, [PriceLevelId] TEXT, [Estado] TEXT, [ImpuestoTarifa] TEXT, [ImpuestoIncluido] TEXT, [AskCustomer] TEXT, [AskComensales] TEXT, [DefaultComensales] INTEGER, [ChangePrices] TEXT, [IVA] TEXT, [IVA2] TEXT, [PorImpuesto] REAL, [Tarifa] TEXT, [ACodigo] TEXT, [ANombre] TEXT, [FNombre] TEXT, [ACodBarras] TEXT, [PerteneceA] TEXT, [Tarifa2] REAL, [Tarifa1] REAL, [Diferencia] REAL)",
            "CREATE TABLE IF NOT EXISTS [tm_TiposServicio] ([Codigo] TEXT, [Tipo] TEXT, [Estado] TEXT, [Tarifa] TEXT, [Ambito] TEXT, [Nombre] TEXT, [Imagen] BLOB, [ServiceKindId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_TiposTicket] ([Codigo] TEXT, [Nombre] TEXT, [Estado] TEXT, [Serie] TEXT, [SerieAbono] TEXT, [PermiteCliente] TEXT, [ObligaCliente] TEXT, [AfectaImporte] TEXT, [AfectaMinimo] TEXT, [ObligaImporte] REAL, [MinimoImporte] REAL, [TextoTicket] TEXT, [Kind] TEXT, [DestinationDocumentKind] TEXT, [ReceiptKindId] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Traducciones] ([trIdioma] TEXT, [trCodigo] TEXT, [trClase] TEXT, [Codigo] TEXT, [Descripcion] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_TraduccionesPad] ([trIdioma] TEXT, [trCodigo] TEXT, [trClase] TEXT, [Descripcion] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Unidades] ([Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tm_Zonas] ([Codigo] TEXT, [Nombre] TEXT, [IsExternal] TEXT, [Tarifa] TEXT, [Tipo] TEXT, [Agrupable] TEXT, [ZoneId] TEXT)",
            // cashless accounts, their identity cards and operations (cInterfaceCashLess)
            "CREATE TABLE IF NOT EXISTS [tt_Accounts] ([id] TEXT, [code] TEXT, [companyId] TEXT, [customerId] TEXT, [stores] TEXT, [kind] TEXT, [manuallyOperated] TEXT, [balance] REAL, [status] TEXT, [creationDate] TEXT, [expirationDate] TEXT, [lastUpdateDate] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tt_IdentityCards] ([id] TEXT, [code] TEXT, [iName] TEXT, [accountId] TEXT, [status] TEXT, [creationDate] TEXT, [expirationDate] TEXT, [lastUpdateDate] TEXT)",
            "CREATE TABLE IF NOT EXISTS [tt_AccountOperations] ([id] TEXT, [accountId] TEXT, [identityCardId] TEXT, [description] TEXT, [operationType] TEXT, [amount] REAL, [status] TEXT, [operationReferenceKind] TEXT, [operationReferenceId] TEXT, [creationDate] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_Licenses] ([Class] TEXT, [License] TEXT, [HWKEY] TEXT, [BACKKEY] TEXT, [Date] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_Logger] ([ValueExtra] INTEGER, [InfoExtra] TEXT, [Action] TEXT, [User] TEXT, [Class] TEXT, [Date] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_Permisos] ([Codigo] TEXT, [Nombre] TEXT, [Mano] TEXT, [Imagen] BLOB)",
            "CREATE TABLE IF NOT EXISTS [ts_PermisosUsuario] ([Codigo_Usuario] TEXT, [Codigo_Permiso] INTEGER, [Estado] TEXT, [Imagen] BLOB, [TipoAcceso] TEXT, [SSOC] TEXT, [Nombre] TEXT, [Codigo] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_ProgrammingLog] ([Date] TEXT, [User] TEXT, [Action] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_Trackers] ([tracker] INTEGER PRIMARY KEY AUTOINCREMENT, [action] TEXT, [data] TEXT, [extra] TEXT, [entity] TEXT, [actiondate] TEXT, [mode] TEXT)",
            "CREATE TABLE IF NOT EXISTS [ts_Usuarios] ([Codigo] TEXT, [Nombre] TEXT, [Estado] TEXT, [Password] TEXT, [Direccion] TEXT, [Poblacion] TEXT, [CPostal] TEXT, [Provincia] TEXT, [Telefono] TEXT, [Imagen] BLOB, [TipoAcceso] TEXT, [Mano] TEXT, [SSOC] TEXT, [CodigoTarjeta] TEXT, [UserId] TEXT, [ShortName] TEXT, [Url] TEXT)",
            // the device catalogue (connection "dev"): models and their commands, as fpDevicesData reads them
            "CREATE TABLE IF NOT EXISTS [devices] ([device_codigo] TEXT, [device_kind] TEXT, [device_name] TEXT, [device_port] REAL, [device_image] BLOB)",
            "CREATE TABLE IF NOT EXISTS [commands] ([command_device_kind] TEXT, [command_device_codigo] TEXT, [command] TEXT, [value] TEXT)",
            // the business models of the setup wizard (connection "glo", aModels)
            "CREATE TABLE IF NOT EXISTS [CatalogoModelos] ([Codigo] TEXT, [Nombre] TEXT, [Estado] TEXT, [Orden] INTEGER)"
    };

    /**
     * The device catalogue that ships with the program (connection "dev"): code, name and connection
     * kind (pEnum.DeviceConnectionKindEnum: 0 serial, 3 network, 8 internal) of each model that the
     * code names and handles, then the commands of the model (command, value), as fpDevicePrinter
     * reads them. Each is offered in every region (t0_Parametros REGION '*', VALOR 'S'). The
     * Belgian fiscal box (the FDM, behind its network link) is a fiscal printer whose commands name
     * its model and maker as Fiscal lists them for Belgium.
     * The Ingenico service terminals (TEF00030, TEF00043) are left out: the catalogue probes their
     * service by binding to its package, which psCommon only knows where that service is installed.
     */
    static final String[][] DEVICE_MODELS = {
            {"PRT00009", "Impresora interna PRT00009", "8"}, {"PRT00011", "Impresora interna PRT00011", "8"},
            {"PRT00015", "Impresora interna 58 mm", "8"}, {"PRT00016", "Impresora interna 80 mm", "8"},
            {"PRT00026", "Impresora interna PRT00026", "8"}, {"PRT00029", "Impresora Sunmi", "8"},
            {"PRT00031", "Impresora interna PRT00031", "8"}, {"PRT00034", "Impresora interna PRT00034", "8"},
            {"PRT00036", "Impresora interna PRT00036", "8"}, {"PRT00037", "Impresora interna PRT00037", "8"},
            {"PRT00040", "Impresora interna PRT00040", "8"}, {"PRT00041", "Impresora Sunmi PRT00041", "8"},
            {"PRT00046", "Impresora interna PRT00046", "8"}, {"PRT00050", "Impresora interna PRT00050", "8"},
            {"PRT00051", "Impresora iMin", "8"}, {"PRT00052", "Impresora iMin PRT00052", "8"},
            {"PRT00053", "Impresora interna PRT00053", "8"}, {"PRT90001", "Impresora de red (ESC/POS)", "3"},
            {"PRT90002", "Caja fiscal FDM (Belgica)", "3", "FISCAL", "YES", "FISCAL_PRT", "FDM", "FISCAL_PRV", "BELGIUM"},
            {"DRA00020", "Cajon iMin", "8"}, {"DRA00021", "Cajon de la impresora fiscal", "8"},
            {"DRA90001", "Cajon de la impresora de red", "3"},
            {"VFD00014", "Visor VFD00014", "0"}, {"VFD00015", "Visor Sunmi 7\"", "8"}, {"VFD00016", "Visor Sunmi 14\"", "8"},
            {"VFD00019", "Visor grafico", "8"}, {"VFD00020", "Visor Sunmi VFD00020", "8"}, {"VFD00021", "Visor Sunmi VFD00021", "8"},
            {"VFD00023", "Visor VFD00023", "3"}, {"VFD00024", "Segunda pantalla", "8"}, {"VFD00025", "Visor VFD00025", "8"},
            {"VFD00026", "Visor iMin", "8"}, {"VFD00027", "Visor 1 linea 7 digitos", "0"}, {"VFD00028", "Visor 1 linea 8 digitos", "0"},
            {"SCN00004", "Camara", "8"}, {"SCN00006", "Lector con gatillo", "8"},
            {"SCA00001", "Balanza SCA00001", "0"}, {"SCA00009", "Balanza Sunmi S2", "8"}, {"SCA00012", "Balanza SCA00012", "0"},
            {"SCA00013", "Balanza SCA00013", "0"},
            {"PRX00002", "Lector de proximidad PRX00002", "0"}, {"PRX00003", "Lector de proximidad PRX00003", "0"},
            {"PRX00005", "NFC", "8"},
            {"MON00001", "KDS", "3"}, {"MON00002", "KDS v2", "3"},
            {"EDR00002", "Cajon automatico de pruebas", "3"}, {"EDR00003", "Cajon automatico VNE", "3"},
            {"EDR00004", "Cajon automatico PayComplete", "3"}, {"EDR00005", "Cajon automatico EDR00005", "3"},
            {"TEF00012", "iPay TEF00012", "3"}, {"TEF00013", "iPay TEF00013", "3"}, {"TEF00014", "iPay TEF00014", "3"},
            {"TEF00015", "iPay TEF00015", "3"}, {"TEF00016", "Datacap", "3"}, {"TEF00018", "First Data", "3"},
            {"TEF00019", "PAX", "3"}, {"TEF00022", "ClearOne", "3"}, {"TEF00023", "Laro", "3"},
            {"TEF00025", "Comercia (Lane)", "3"}, {"TEF00026", "Comercia (Itos)", "3"}, {"TEF00027", "Factory gateway", "3"},
            {"TEF00029", "PAX Heartland", "3"}, {"TEF00031", "Selnedex TEF00031", "3"},
            {"TEF00032", "Ingenico Latam", "3"}, {"TEF00033", "myPOS", "8"}, {"TEF00034", "Selnedex TEF00034", "3"},
            {"TEF00035", "Viva Wallet", "3"}, {"TEF00036", "Viva Wallet ECR", "3"}, {"TEF00037", "YavinPay local", "3"},
            {"TEF00039", "Selnedex TEF00039", "3"}, {"TEF00040", "Adyen", "3"}, {"TEF00041", "Selnedex TEF00041", "3"},
            {"TEF00042", "YavinPay", "8"}, {"TEF00044", "Adyen NYC1", "3"}
    };

    /** The business models that the code switches on (CLNT/MODELO "1" to "6"), connection "glo". */
    static final String[] BUSINESS_MODELS = {"1", "2", "3", "4", "5", "6"};

    /**
     * Creates the missing tables, and the missing columns of tables created by an older version,
     * in the given database.
     */
    public static void CreateStruct(SQLiteDatabase db) {
        // A null database is skipped silently, with no exception and nothing created.
        if (db == null) return;
        // Order matters for each statement: execSQL runs first, so the table exists before
        // AddMissingColumns reads its columns. For a new table every column is already there and
        // nothing is added. For an older table, CREATE TABLE IF NOT EXISTS does nothing and the
        // missing columns are added by ALTER TABLE.
        for (String sql : TABLES) {
            db.execSQL(sql);
            AddMissingColumns(db, sql);
        }
        // Runs after the loop because it reads and writes ts_Usuarios and t0_IdiomasTextos, which
        // must already exist with the columns it fills.
        CreateInitialRows(db);
    }

    /**
     * Rows the program expects from the first run, which no part of the program creates: the ADMIN
     * user (without password until one is set in the change-password page) and the main language.
     */
    public static void CreateInitialRows(SQLiteDatabase db) {
        // ts_Usuarios has no unique key, so this check is what keeps repeated calls from inserting
        // a second ADMIN row. The comparison uses SQLite's default case-sensitive equality, so a
        // row coded 'admin' does not count.
        android.database.Cursor c = db.rawQuery("SELECT Codigo FROM ts_Usuarios WHERE Codigo = ?", new String[]{"ADMIN"});
        boolean exists;
        try {
            exists = c.getCount() > 0;
        } finally {
            // Closed in finally, so the cursor is released even if getCount throws.
            c.close();
        }
        if (!exists) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("Codigo", "ADMIN");
            values.put("Nombre", "ADMIN");
            // An empty string rather than NULL, so the column always holds text.
            values.put("Password", "");
            values.put("TipoAcceso", "N");
            values.put("Mano", "L");
            values.put("Estado", "A");
            // The insert targets only the listed columns; every other ts_Usuarios column stays
            // NULL.
            db.insert("ts_Usuarios", null, values);
        }
        // The install's language as the main language of the texts (Codigo 0, which the
        // translations put first), active for the tickets and the kitchen.
        c = db.rawQuery("SELECT count(*) FROM t0_IdiomasTextos", null);
        try {
            // count(*) always returns one row, and moveToFirst guards the read. Any language row
            // at all, whatever its Codigo, stops the insert below, unlike the ADMIN check, which
            // looks for one code.
            exists = c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
        if (!exists) {
            // The program's numeric language becomes an ISO tag and then a Locale. For example, a
            // tag "es" gives the name "español", because the language is named in its own
            // language.
            int language = com.selvorix.pos.cCommon.GetIdioma();
            java.util.Locale locale = java.util.Locale.forLanguageTag(com.selvorix.base.common.psCommon.getIsoForLanguage(language));
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("Codigo", "0");
            values.put("Nombre", locale.getDisplayLanguage(locale));
            // IdiomaRef keeps the program's numeric language code, while Codigo "0" is the key of
            // the row.
            values.put("IdiomaRef", language);
            values.put("Orden", 0);
            values.put("Estado", "A");
            values.put("Cocina", "A");
            values.put("Imprimir", "A");
            db.insert("t0_IdiomasTextos", null, values);
        }
    }

    /**
     * The catalogues that ship with the program, in a database whose catalogue is still empty: the
     * device models in "dev", the business models in "glo".
     */
    public static void CreateCatalogue(SQLiteDatabase db, String connectionId) {
        // Acts only on the "dev" connection, and only while its devices table has no rows. A
        // catalogue with even one row is left alone, so reruns never duplicate models, and models
        // missing from a partly filled catalogue are not added.
        if ("dev".equals(connectionId) && isEmpty(db, "devices")) {
            // One transaction for all models, their t0_Parametros rows and their commands. An
            // exception rolls everything back, so devices stays empty and the next call tries the
            // whole catalogue again.
            db.beginTransaction();
            try {
                for (String[] model : DEVICE_MODELS) {
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put("device_codigo", model[0]);
                    // The kind is the first three characters of the code: "PRT00009" gives "PRT"
                    // and "TEF00040" gives "TEF".
                    values.put("device_kind", model[0].substring(0, 3));
                    values.put("device_name", model[1]);
                    // The connection kind string is parsed to an int, for example "3" to 3. The
                    // column has REAL affinity, so SQLite stores and returns it as 3.0.
                    values.put("device_port", Integer.parseInt(model[2]));
                    db.insert("devices", null, values);
                    values = new android.content.ContentValues();
                    // This row goes into the "dev" database itself, which has a t0_Parametros
                    // table because CreateStruct(SQLiteDatabase) creates every table in every
                    // connection.
                    values.put("REGION", "*");
                    values.put("DISPOSITIVO", model[0]);
                    values.put("VALOR", "S");
                    db.insert("t0_Parametros", null, values);
                    // Elements from index 3 on are command/value pairs. For PRT90002 (9 elements)
                    // the loop writes the pairs at 3–4, 5–6 and 7–8, then stops at i=9. Models
                    // with only 3 elements get no commands, and an unpaired last element is
                    // skipped.
                    for (int i = 3; i + 1 < model.length; i += 2) {
                        values = new android.content.ContentValues();
                        values.put("command_device_kind", model[0].substring(0, 3));
                        values.put("command_device_codigo", model[0]);
                        values.put("command", model[i]);
                        values.put("value", model[i + 1]);
                        db.insert("commands", null, values);
                    }
                }
                // Must be the last step in the try; if an exception skips it, endTransaction rolls
                // back everything above.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Acts only on the "glo" connection with an empty CatalogoModelos. These six inserts run
        // without a transaction, so each row is committed on its own.
        if ("glo".equals(connectionId) && isEmpty(db, "CatalogoModelos")) {
            for (int i = 0; i < BUSINESS_MODELS.length; i++) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("Codigo", BUSINESS_MODELS[i]);
                values.put("Nombre", "Modelo " + BUSINESS_MODELS[i]);
                values.put("Estado", "A");
                // Orden is the 1-based position in BUSINESS_MODELS, so "1" gets 1 and "6" gets 6;
                // Nombre becomes "Modelo 1" to "Modelo 6".
                values.put("Orden", i + 1);
                db.insert("CatalogoModelos", null, values);
            }
        }
    }

    /**
     * The table name is concatenated into the SQL; every call here passes a fixed name. A table
     * that does not exist makes rawQuery throw.
     */
    private static boolean isEmpty(SQLiteDatabase db, String table) {
        android.database.Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
        try {
            // count(*) returns one row even on an empty table; a missing row is also treated as
            // empty.
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    /**
     * Creates the structure in the database of the connection with the given id ("main", "local",
     * "training", "glo", "licenses", "dev"), opening it when it is not open yet. Returns false
     * when the connection does not exist or cannot be opened.
     */
    public static boolean CreateStruct(String connectionId) {
        // Without a configured connection list there is nothing to look up, so the call fails at
        // once.
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return false;
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById(connectionId);
        if (connection == null) return false;
        boolean opened = false;
        // Opens only a connection that is closed or has no database; openDataConnection signals
        // success with 0, and any other result ends the call with false.
        if (!connection.isConnectionOpened || connection.database == null) {
            if (connection.openDataConnection() != 0) return false;
            // Records that this call did the opening, so the finally block closes only such a
            // connection; one that was already open stays open.
            opened = true;
        }
        try {
            // The connection keeps its database as a generic object; it must be an SQLiteDatabase,
            // or the cast throws into the catch below.
            CreateStruct((SQLiteDatabase) connection.database);
            // Runs after the structure, since the catalogue inserts need the devices, commands,
            // t0_Parametros and CatalogoModelos tables.
            CreateCatalogue((SQLiteDatabase) connection.database, connectionId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "CreateStruct " + connectionId + ": " + e.getMessage());
            return false;
        } finally {
            // A connection opened here is left closed, as the data sources expect to find it.
            if (opened) connection.closeDataConnection();
        }
    }

    /**
     * Adds the columns of a CREATE TABLE statement that an existing table lacks.
     */
    public static void AddMissingColumns(SQLiteDatabase db, String createSql) {
        // The table name lies between the first '[' and the next ']': "CREATE TABLE IF NOT EXISTS
        // [t0_Sync] (...)" gives "t0_Sync". Every statement in TABLES names its table in brackets
        // before any column.
        int open = createSql.indexOf('[');
        String table = createSql.substring(open + 1, createSql.indexOf(']', open));
        List<String> existing = new ArrayList<>();
        android.database.Cursor c = db.rawQuery("PRAGMA table_info([" + table + "])", null);
        // The cursor is closed in finally, so it is released even when reading a name throws.
        try {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        } finally {
            c.close();
        }
        // The column list lies between the first '(' and the last ')'. For t0_Sync it is "[Scope]
        // TEXT, [Key] TEXT, [Value] TEXT", split at ", ". This only works while no column
        // definition holds a comma followed by a space.
        String columns = createSql.substring(createSql.indexOf('(') + 1, createSql.lastIndexOf(')'));
        for (String column : columns.split(", ")) {
            // Each definition starts with '[', so the name runs from index 1 to the first ']':
            // "[Key] TEXT" gives "Key".
            String name = column.substring(1, column.indexOf(']'));
            // The whole definition, type included, is appended, for example "ALTER TABLE [t0_Sync]
            // ADD COLUMN [Value] TEXT". Existing rows get NULL in the new column.
            if (!existing.contains(name.toLowerCase()))
                db.execSQL("ALTER TABLE [" + table + "] ADD COLUMN " + column);
        }
    }

    /**
     * Clears the dates of the last synchronizations, so the next synchronization fetches the whole
     * information again (allergens, region properties).
     */
    public static void InvalidateDatesForSync() {
        // Only these two keys are cleared; other sync dates in the configuration keep their
        // values.
        fpConfigData.setConfig("CAJA", "LASTALLERGENSSYNC", "");
        fpConfigData.setConfig("CAJA", "LASTREGPROPERTIESSYNC", "");
    }

    /**
     * Loads a demo or programming script (as written by cBulkExport) into the main database. The
     * path is a "file://" path or an http(s) address; a size above zero must match the bytes read.
     * Everything runs in one transaction: a failing statement leaves the database as it was.
     */
    public static Boolean LoadDemo(String filePath, Integer fileSize) {
        // A null path fails before any file, network or database access.
        if (filePath == null) return false;
        List<String> statements = new ArrayList<>();
        // readLine drops line ends, so each line counts its UTF-8 bytes plus 2, as if it ended in
        // CRLF. A line "GO" counts 4. A file with LF endings counts one byte more per line than
        // its real size.
        long read = 0;
        InputStream input = null;
        HttpURLConnection http = null;
        try {
            if (filePath.startsWith("file://")) {
                input = new FileInputStream(new File(filePath.substring("file://".length())));
            } else if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                http = (HttpURLConnection) new URL(filePath).openConnection();
                // A 15-second connect and 60-second read timeout. When one expires, an exception
                // is thrown, caught below, and the call returns false.
                http.setConnectTimeout(15000);
                http.setReadTimeout(60000);
                // Any status other than 200 returns false. The finally block still runs, closing
                // nothing, since input is still null, and disconnecting.
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                input = http.getInputStream();
            } else {
                // Any other text is taken as a plain file path.
                input = new FileInputStream(new File(filePath));
            }
            // The script is read as UTF-8, which matches the byte count above.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            StringBuilder current = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                read += line.getBytes(StandardCharsets.UTF_8).length + 2;
                // A line that is just GO, in any case and with surrounding spaces, ends the
                // statement. Text only whitespace between two GO lines is dropped. The lines
                // "INSERT ...", "VALUES (...)", "GO" become one statement "INSERT ...\nVALUES
                // (...)".
                if (line.trim().equalsIgnoreCase("GO")) {
                    if (current.toString().trim().length() > 0) statements.add(current.toString());
                    current.setLength(0);
                } else {
                    // A line break goes only between joined lines, never before the first one.
                    if (current.length() > 0) current.append("\n");
                    current.append(line);
                }
            }
            // Keeps a last statement that has no GO after it.
            if (current.toString().trim().length() > 0) statements.add(current.toString());
        } catch (Exception e) {
            // A failure to open or read ends the call here, before the database is touched.
            Log.e(TAG, "LoadDemo: " + e.getMessage());
            return false;
        } finally {
            try {
                // Close errors are ignored, so they cannot replace the result already decided.
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
            if (http != null) http.disconnect();
        }
        // The check runs only for a positive size, and fails only when fewer bytes were counted
        // than declared. With fileSize 1000 and 980 counted, the script is rejected as cut short.
        // Counting more than the size passes.
        if (fileSize != null && fileSize > 0 && read < fileSize) return false;
        // A script with no statements counts as a failure, and the database is not touched.
        if (statements.isEmpty()) return false;

        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return false;
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (connection == null) return false;
        // The main connection is opened when needed and, unlike in CreateStruct(String), left open
        // afterwards.
        if (!connection.isConnectionOpened || connection.database == null) {
            if (connection.openDataConnection() != 0) return false;
        }
        SQLiteDatabase db = (SQLiteDatabase) connection.database;
        // The structure is built first, so the script's tables and columns exist. It runs before
        // the transaction begins, so the tables and columns it adds stay even when the script is
        // rolled back.
        CreateStruct(db);
        // All statements share this transaction. The first statement that throws skips
        // setTransactionSuccessful, and endTransaction then undoes every statement already run.
        db.beginTransaction();
        try {
            for (String sql : statements) {
                // Each statement is rewritten to SQLite literals just before it runs, so the
                // stored statements stay as they were read.
                db.execSQL(toSQLiteLiterals(sql));
            }
            db.setTransactionSuccessful();
            // Returning inside the try still runs the finally block, where endTransaction commits
            // because the transaction was marked successful.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "LoadDemo: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * cBulkExport writes blobs as 0xHEX (and N'' strings for windows targets); SQLite reads
     * X'HEX' and plain '' strings. Text inside quotes is left as it is.
     */
    public static String toSQLiteLiterals(String sql) {
        StringBuilder out = new StringBuilder();
        // Toggled by every single quote. A doubled quote inside a string toggles twice and leaves
        // the state right: in 'O''Brien' the flag is on, off, on, off, so Brien counts as quoted.
        boolean quoted = false;
        // Index of the next character to read; each branch advances it by at least one.
        int n = 0;
        while (n < sql.length()) {
            char ch = sql.charAt(n);
            if (ch == '\'') {
                quoted = !quoted;
                out.append(ch);
                n++;
            } else if (!quoted && ch == 'N' && n + 1 < sql.length() && sql.charAt(n + 1) == '\''
                    && (n == 0 || !Character.isLetterOrDigit(sql.charAt(n - 1)))) {
                // Drops only the N; the quote is handled on the next pass and opens the string, so
                // N'Caja' becomes 'Caja'. An N that follows a letter or digit is kept, since it
                // ends a word rather than prefixing a string.
                n++;
            } else if (!quoted && ch == '0' && n + 1 < sql.length() && (sql.charAt(n + 1) == 'x' || sql.charAt(n + 1) == 'X')
                    && (n == 0 || !Character.isLetterOrDigit(sql.charAt(n - 1)))) {
                // Scans the hex digits after "0x". In "0x1F2A," the digits run to the comma, so
                // "X'1F2A'" is written and n moves to the comma. A 0x right after a letter or
                // digit, as in "10x", is left as it is. A bare "0x" gives X'', an empty blob.
                int end = n + 2;
                while (end < sql.length() && Character.digit(sql.charAt(end), 16) >= 0) end++;
                out.append("X'").append(sql, n + 2, end).append("'");
                n = end;
            } else {
                // Everything else is copied unchanged, including any "0x" or "N'" inside a quoted
                // string.
                out.append(ch);
                n++;
            }
        }
        // The input itself is not changed; a new string is returned.
        return out.toString();
    }
}
