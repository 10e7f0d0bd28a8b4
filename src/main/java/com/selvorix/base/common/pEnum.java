package com.selvorix.base.common;

/**
 * Holds the application's enums. Most enums have a getAll() that builds a new array on every call,
 * so a caller may change the returned array without affecting other callers. Each getAll() is a
 * hand-written list, so a constant added to an enum must also be added to its getAll().
 */
public class pEnum {

	//region UserPermissionsEnum
	/**
	 * Valores de los permisos de usuario
	 */
	public enum UserPermissionsEnum {
		//region Enumerado UserPermissionsEnum
		UP_CIERRE_CAJA (1),							// permiso para ver el menu de cierre de caja
		UP_ESTADISTICAS (2),						// permiso para ver el menu de estadisticas
		UP_DESCUENTOS(3),							// permiso para poder meter descuentos o variar un precio
		UP_CAMBIARPRECIOS(4),						// permiso para poder meter cambiar precios (tarifa 1 y 2)
		UP_BORRARLINEAS(5),							// permiso para poder borrar lineas de un ticket sin validacion
		UP_MODIFICARCLIENTES(6),					// permiso para poder modificar clientes
		UP_MODIFICARUSUARIOS(7),					// permiso para poder modificar usuarios (acceso a seguridad)
		UP_ABRIRCAJON(8),							// permiso para ver el boton de apertura del cajon
		UP_COMPRAS(9),								// permiso para poder hacer compras
		UP_UTILIDADES(10),							// permiso para ver el menu de utilidades
		UP_CAMBIARNOMBRE(11),						// permiso para cambiar el nombre de un producto
		UP_VERARQUEO(12),							// permiso para ver el arqueo x
		UP_COBRORAPIDO(13),							// permiso para cobrar con la modalidad de cobro rapido
		UP_INVITACIONES(14),							// permiso para poder usar invitaciones
		UP_CAMBIARCOBRO(15),						// permiso para poder variar el importe introducido al hacer el cobro
		UP_BORRARTICKET(16),						// permiso para poder borrar un ticket
		UP_CONFIGURACION(17),						// permiso para poder acceder a la configuración
		UP_NUEVOMOVIMIENTO(18),					// permiso para poder meter un nuevo movimiento de caja
		UP_EDITARMOVIMIENTO(19),					// permiso para poder meter editar un movimiento de caja
		UP_MODIFICARLINEAS(20),						// permiso para poder modificar la informacion de un producto (tecla correcciones)
		UP_ABONARTICKET(21),						// permiso para poder abonar tickets
		UP_VERARQUEOSCERRADOS(22),					// permiso para ver los arqueos ya cerrados
		UP_RESCATEBLOQUEADO(23),
		UP_PERMISO_Z(24),							// permiso para ver el menu de cierre Z y hacer un cierre Z
		UP_EXTERNALAPPS(25),						// permiso para poder lanzar aplicaciones externas
		UP_ANDROIDCONFIG(26),
		UP_REOPENJORNADA(27),                       // permiso para poder Reabrir la Jornada despues de un cierre
		UP_DELETEIFNOTORDERED(28),                   // permite borrar una linea si no se ha pedido en cocina
		UP_COBRO(29),                                // permiso para poder fijar un importe parcial a cobrar
		UP_CREATE_PRODUCT_SALES(30),                 // Permiso para vender productos no existentes
		UP_DELETE_FEE(31),                           // Permiso para poder borrar fees
		UP_SEARCH_RECEIPTS(32),                      // Permiso para entrar al menu de buscar recibos
		UP_X_IN_SALES(33),                           // Permiso para entrar al menu de ver X (y ver las ventas que hay abiertas, mover)
		UP_DELETE_CASHDISCOUNT(34),                  // Permisos para borrar descuentos
		UP_CONFIGUREFEES(35),                        // Permiso para poder configurar fees
		UP_OVERRIDETICKETLOCK(36),                   // Permiso para poder acceder a facturas que esten siendo editados en otro terminal.
		UP_CREATEDISCOUNTS(37),                      // Permite crear y editar descuentos en el panel de configuración
		UP_CHANGEPRICELEVEL ( 38),                   // Permite cambiar el nivel de precio asociado al ticket
		UP_CHANGE_PAYMENT_GATEWAY( 39),              // Permite indicar el gateway de pago
		UP_CASHBACK( 40),                            // Permite poder hacer devoluciones
		UP_CHANGE_FISCAL(41),
		UP_PROFORMA(42),                             // Permitir ver Proformas
		UP_CLOUD( 43),                               // Configuracion en Cloud
		UP_BUNDLES( 44),                             // Permitir vender Bundles
        UP_SCALEUSER( 45),;                          // Permitir el cambio de usuario atado a una balanza

		//endregion

		public static int GetCount() {
			// Counts the constants, not the highest number. The two agree only while values run
			// from 1 with no gaps or repeats: 45 constants numbered 1 to 45 give 45. A new
			// permission should take the next free number, 46, to keep this true.
			return UserPermissionsEnum.values().length;
		}

		/**
		 * Each permission carries its own number, separate from ordinal(). Numbering starts at 1
		 * while ordinal() starts at 0, so UP_CIERRE_CAJA has value 1 and ordinal 0. Code that
		 * stores or compares permissions by number must use GetValor(), never ordinal().
		 */
		UserPermissionsEnum(int valor) {
			this.permissionValue = valor;
		}

		/**
		 * Public and not final, so any caller can reassign a constant's number at run time. That
		 * change would affect every user of that constant.
		 */
		public int permissionValue;

		public int GetValor() {
			return this.permissionValue;
		}

		public static UserPermissionsEnum[] getAll() {
			// Lists the permissions in declaration order. A new permission missing from this list
			// will not appear to any caller that walks this array, even though values() and
			// GetCount() include it.
			return new UserPermissionsEnum[] { UP_CIERRE_CAJA,  UP_ESTADISTICAS, UP_DESCUENTOS, UP_CAMBIARPRECIOS, UP_BORRARLINEAS, UP_MODIFICARCLIENTES, UP_MODIFICARUSUARIOS, UP_ABRIRCAJON, UP_COMPRAS, UP_UTILIDADES, UP_CAMBIARNOMBRE, UP_VERARQUEO, UP_COBRORAPIDO, UP_INVITACIONES, UP_CAMBIARCOBRO, UP_BORRARTICKET, UP_CONFIGURACION, UP_NUEVOMOVIMIENTO, UP_EDITARMOVIMIENTO, UP_MODIFICARLINEAS, UP_ABONARTICKET, UP_VERARQUEOSCERRADOS, UP_RESCATEBLOQUEADO, UP_PERMISO_Z, UP_EXTERNALAPPS, UP_ANDROIDCONFIG, UP_REOPENJORNADA, UP_DELETEIFNOTORDERED, UP_COBRO, UP_CREATE_PRODUCT_SALES, UP_DELETE_FEE, UP_SEARCH_RECEIPTS, UP_X_IN_SALES, UP_DELETE_CASHDISCOUNT, UP_CONFIGUREFEES, UP_OVERRIDETICKETLOCK, UP_CREATEDISCOUNTS, UP_CHANGEPRICELEVEL, UP_CHANGE_PAYMENT_GATEWAY, UP_CASHBACK, UP_CHANGE_FISCAL, UP_PROFORMA, UP_CLOUD,  UP_BUNDLES, UP_SCALEUSER };
		}
	}
	//endregion

	//region preAuthEnum
	public enum preAuthEnum {
		Never,
		Always,
		OnlyTables;

		public static preAuthEnum[] getAll() {
			return new preAuthEnum[] { Never, Always, OnlyTables };
		}
	}
	//endregion

	//region PrintVoucherEnum
	public enum PrintVoucherEnum {
		Never,
		Standalone,
		Embedded;

		public static PrintVoucherEnum[] getAll() {
			return new PrintVoucherEnum[] { Never, Standalone, Embedded };
		}
	}
	//endregion

	//region PrintVoucherMode
	public enum PrintVoucherMode {
		GatewayLibrary,
		GenericPrint;

		public static PrintVoucherMode[] getAll() {
			return new PrintVoucherMode[] { GatewayLibrary, GenericPrint };
		}
	}
	//endregion

	//region VoidInfoPaymentKind
	public enum VoidInfoPaymentKind {
		CreditCard,
		AutoDrawer;

		public static VoidInfoPaymentKind[] getAll() {
			return new VoidInfoPaymentKind[] { CreditCard, AutoDrawer };
		}
	}
	//endregion

	//region enumLanguageKind
	public enum enumLanguageKind {
		NotAsian,
		Chinese,
		Japanese,
		Thai;

		public static enumLanguageKind[] getAll() {
			return new enumLanguageKind[] { NotAsian, Chinese, Japanese, Thai };
		}
	}
	//endregion

	//region enumItemKind
	public enum enumItemKind {
		Custom,
		Family,
		Product;

		public static enumItemKind[] getAll() {
			return new enumItemKind[] { Custom, Family, Product };
		}
	}
	//endregion

	//region DeviceKindEnum
	public enum DeviceKindEnum {
		/**
		 * The order of these constants is the same as DeviceKindLit, which spells each name as a
		 * label.
		 */
		PRT,
		VFD,
		DRA,
		SCN,
		TEF,
		SCA,
		WAN,
		NNO,
		PRX,
		VMA,
		MON,
		EDR,;

		public static DeviceKindEnum[] getAll() {
			return new DeviceKindEnum[] { PRT, VFD, DRA, SCN, TEF, SCA, WAN, NNO, PRX, VMA, MON, EDR };
		}
	}
	//endregion

	//region PrinterModelEnum
	public enum PrinterModelEnum {
		Normal,
		NormalNoStorage,
		Casio,
		Aclas,
		Protech6610,
		Kaser,
		Citaq,
		Citaq_Graphic,
		AltGraph,
		AltGraphRaw,
		CHDROID,
		CHDROID_Graphic,
		P2C,
		Flytech,
		CITAQV1,
		CITAQV1_Graphic,
		Normal_Graphic,
		AltGraph_Graphic,
		RAW,
		T1_Graphic,
		Velopos,
		Image1C70,
		Image1C70_Graphic,
		AEVI,
		GOOGLE,
		MIT,
		CM5,
		PAX,
		Castles,
        IMIN,
		MYPOS,
		PLAIN,
		SAM4SECR,
		TELPO;

		public static PrinterModelEnum[] getAll() {
			return new PrinterModelEnum[] { Normal, NormalNoStorage, Casio, Aclas, Protech6610, Kaser, Citaq, Citaq_Graphic, AltGraph, AltGraphRaw, CHDROID, CHDROID_Graphic, P2C, Flytech, CITAQV1, CITAQV1_Graphic, Normal_Graphic, AltGraph_Graphic, RAW, T1_Graphic, Velopos, Image1C70, Image1C70_Graphic, AEVI, GOOGLE, MIT, CM5, PAX, Castles, IMIN, MYPOS, PLAIN, SAM4SECR, TELPO };
		}
	}
	//endregion

	public enum tabComponentKind {
		Legacy,
		Bottom,
		Top;

		public static tabComponentKind[] getAll() {
			return new tabComponentKind[] { Legacy, Bottom, Top };
		}
	}

	//region CardCodeKindEnum
	public enum CardCodeKindEnum {
		Customer,
		Employee,
		Unknown;

		public static CardCodeKindEnum[] getAll() {
			return new CardCodeKindEnum[] { Customer, Employee, Unknown };
		}
	}
	//endregion

	//region enum PrinterWidth

	public enum PrinterWidth {
		mm57,
		mm80,
		dotMatrix;

		public static PrinterWidth[] getAll() {
			return new PrinterWidth[] { mm57, mm80, dotMatrix };
		}
	}
	//endregion

	//region enum ColorDominant

	public enum ColorDominant {
		blue,
		green,
		orange,
		red;

		public static ColorDominant[] getAll() {
			return new ColorDominant[] { blue, green, orange, red };
		}
	}
	//endregion

	//region ChartType
	public enum ChartType
	{
		LineOneAxis,
		LineTwoAxis,
		Bar,
		Pie,
		BarInverted;

		public static ChartType[] getAll() {
			return new ChartType[] { LineOneAxis, LineTwoAxis, Bar, Pie, BarInverted };
		}
	}
	//endregion

	//region BackupRestoreOperations
	public enum BackupRestoreOperations
	{
		Backup(0x0),
		Restore(0x1),
		BackupAndRestore(0x2);

		/**
		 * Public and not final, so reassigning it would change what value() returns and what
		 * getByIndex() finds.
		 */
		public int index = 0;

		BackupRestoreOperations (int value) {
			index = value;
		}

		/**
		 * Returns the stored index, which here equals the ordinal. Callers should still use
		 * value() and getByIndex() so that stored numbers do not depend on declaration order.
		 */
		public int value() { return this.index; }

		public static BackupRestoreOperations[] getAll() {
			return new BackupRestoreOperations[] { Backup, Restore, BackupAndRestore };
		}

		/**
		 * Looks up a constant by its stored index, not by ordinal. Any index with no match falls
		 * back to BackupAndRestore rather than null, so an out-of-range value reads as both
		 * operations.
		 */
		public static BackupRestoreOperations getByIndex(int index) {
			for(BackupRestoreOperations item:BackupRestoreOperations.values()){
				if (item.index==index) return item;
			}
			return BackupAndRestore;
		}
	}
	//endregion

	//region StringBase
	public enum StringBase
	{
		Base10,
		Base16;

		public static StringBase[] getAll() {
			return new StringBase[] { Base10, Base16 };
		}
	}
	//endregion

	//region MainBoardStatus
	public enum MainBoardStatus
	{
		notAssigned("N"),
		assigned("S"),
		locked("B"),
		deleted("D"),
		unknown("");

		/**
		 * The code strings are single letters, plus an empty string for unknown. Codes must stay
		 * distinct, because getByCode returns the first match.
		 */
		public String code = "";

		MainBoardStatus (String value) {
			code = value;
		}

		public String value() { return this.code; }

		public static MainBoardStatus[] getAll() { return new MainBoardStatus[] { notAssigned, assigned, locked, deleted, unknown }; }

		/**
		 * Compares codes exactly, so case matters: "n" does not match notAssigned. A null code
		 * matches no constant, because equals(null) is false, and returns unknown. An empty string
		 * also gives unknown, by matching unknown's own code.
		 */
		public static MainBoardStatus getByCode(String code) {
			for(MainBoardStatus item:MainBoardStatus.values())
			{
				if (item.code.equals(code)) return item;
			}
			return unknown;
		}
	}
	//endregion

	//region SerialPortBits
	public static String[] SerialPortBitsLit = {"7 bits", "8 bits"};

	public enum SerialPortBitsEnum
	{
		b_7(0x0),
		b_8(0x1);

		public int index = 0;

		SerialPortBitsEnum (int value) {
			index = value;
		}

		public int value() { return this.index; }

		public static SerialPortBitsEnum[] getAll() {
			return new SerialPortBitsEnum[] { b_7, b_8 };
		}

		/**
		 * Any index other than 0 or 1 gives b_8 rather than null.
		 */
		public static SerialPortBitsEnum getByIndex(int index) {
			for(SerialPortBitsEnum item:SerialPortBitsEnum.values()){
				if (item.index==index) return item;
			}
			return b_8;
		}

		/**
		 * The position of a matched label is passed to getByIndex, so label order must match the
		 * index values. "7 bits" at position 0 gives b_7 (0x0). Text that matches no label gives
		 * b_8, the same default getByIndex uses.
		 */
		public static SerialPortBitsEnum getByLit(String cadena) {
			for(int f=0; f<SerialPortBitsLit.length; f++)
			{
				if (pBasics.isEquals(SerialPortBitsLit[f], cadena)) return getByIndex(f);
			}
			return b_8;
		}
	}
	//endregion

	//region SerialPortProtocol
	public static String[] SerialPortProtocolLit = {"None", "XonXoff", "Hardware"};

	public enum SerialPortProtocolEnum
	{
		None(0x0),
		XonXoff(0x1),
		Hardware(0x2);

		public int index = 0;

		SerialPortProtocolEnum (int value) {
			index = value;
		}

		public int value() { return this.index; }

		public static SerialPortProtocolEnum[] getAll() {
			return new SerialPortProtocolEnum[] { None, XonXoff, Hardware };
		}

		/**
		 * Index values are 0 to 2. Any other value gives None.
		 */
		public static SerialPortProtocolEnum getByIndex(int index) {
			for(SerialPortProtocolEnum item:SerialPortProtocolEnum.values()){
				if (item.index==index) return item;
			}
			return None;
		}

		/**
		 * The label's position becomes the index: "XonXoff" at position 1 gives XonXoff (0x1).
		 * Text that matches no label gives None.
		 */
		public static SerialPortProtocolEnum getByLit(String cadena) {
			for(int f=0; f<SerialPortProtocolLit.length; f++)
			{
				if (pBasics.isEquals(SerialPortProtocolLit[f], cadena)) return getByIndex(f);
			}
			return None;
		}
	}
	//endregion

	//region SerialPortStopBits
	public static String[] SerialPortStopBitsLit = {"0", "1", "1.5", "2"};

	/**
	 * The index runs 0 to 3 in the same order as SerialPortStopBitsLit, so sb_15 carries 0x2, not
	 * a value derived from 1.5.
	 */
	public enum SerialPortStopBitsEnum
	{
		sb_0(0x0),
		sb_1(0x1),
		sb_15(0x2),
		sb_2(0x3);

		public int index = 0;

		SerialPortStopBitsEnum (int value) {
			index = value;
		}

		public int value() { return this.index; }

		public static SerialPortStopBitsEnum[] getAll() {
			return new SerialPortStopBitsEnum[] { sb_0, sb_1, sb_15, sb_2 };
		}

		public static SerialPortStopBitsEnum getByIndex(int index) {
			for(SerialPortStopBitsEnum item:SerialPortStopBitsEnum.values()){
				if (item.index==index) return item;
			}
			return sb_0;
		}

		/**
		 * The label's position becomes the index: "1.5" at position 2 gives sb_15 (0x2). Text that
		 * matches no label gives sb_0, as does an out-of-range index in getByIndex.
		 */
		public static SerialPortStopBitsEnum getByLit(String cadena) {
			for(int f=0; f<SerialPortStopBitsLit.length; f++)
			{
				if (pBasics.isEquals(SerialPortStopBitsLit[f], cadena)) return getByIndex(f);
			}
			return sb_0;
		}
	}
	//endregion

	//region SerialPortParity
	public static String[] SerialPortParityLit = {"Ninguna", "Par", "Impar"};

	public enum SerialPortParityEnum
	{
		prt_None(0x0),
		prt_Even(0x1),
		prt_Odd(0x2);

		public int index = 0;

		SerialPortParityEnum (int value) {
			index = value;
		}

		public int value() { return this.index; }

		public static SerialPortParityEnum[] getAll() {
			return new SerialPortParityEnum[] { prt_None, prt_Even, prt_Odd };
		}

		public static SerialPortParityEnum getByIndex(int index) {
			for(SerialPortParityEnum item:SerialPortParityEnum.values()){
				if (item.index==index) return item;
			}
			return prt_None;
		}

		/**
		 * Matches the labels in SerialPortParityLit, which are Spanish text: "Par" at position 1
		 * gives prt_Even. English words such as "Even" match nothing and fall back to prt_None.
		 */
		public static SerialPortParityEnum getByLit(String cadena) {
			for(int f=0; f<SerialPortParityLit.length; f++)
			{
				if (pBasics.isEquals(SerialPortParityLit[f], cadena)) return getByIndex(f);
			}
			return prt_None;
		}
	}
	//endregion

	//region SerialPortSpeed
	public static String[] SerialPortSpeedLit = {"300 bps", "600 bps", "1200 bps", "2400 bps", "4800 bps", "9600 bps", "14400 bps", "19200 bps", "38400 bps", "57600 bps", "115200 bps", "230400 bps", "460800 bps"};

	/**
	 * The index values must stay the same as the positions in SerialPortSpeedLit. Inserting a
	 * speed in the middle means renumbering every later constant and the label array together.
	 */
	public enum SerialPortSpeedEnum
	{
		bps_300(0x0),
		bps_600(0x1),
		bps_1200(0x2),
		bps_2400(0x3),
		bps_4800(0x4),
		bps_9600(0x5),
		bps_14400(0x6),
		bps_19200(0x7),
		bps_38400(0x8),
		bps_57600(0x9),
		bps_115200(0xa),
		bps_230400(0xb),
		bps_460800(0xc);

		public int index = 0;

		SerialPortSpeedEnum (int value) {
			index = value;
		}

		public int value() { return this.index; }

		public static SerialPortSpeedEnum[] getAll() {
			return new SerialPortSpeedEnum[] { bps_300, bps_600, bps_1200, bps_2400, bps_4800, bps_9600, bps_14400, bps_19200, bps_38400, bps_57600, bps_115200, bps_230400, bps_460800 };
		}

		/**
		 * Any index outside 0x0 to 0xc gives bps_9600, which is the same default that getByLit
		 * uses.
		 */
		public static SerialPortSpeedEnum getByIndex(int index) {
			for(SerialPortSpeedEnum item:SerialPortSpeedEnum.values()){
				if (item.index==index) return item;
			}
			return bps_9600;
		}

		/**
		 * The label's position becomes the index: "9600 bps" at position 5 gives bps_9600 (0x5). A
		 * speed that is not in the list, such as "56000 bps", falls back to bps_9600.
		 */
		public static SerialPortSpeedEnum getByLit(String cadena) {
			for(int f=0; f<SerialPortSpeedLit.length; f++)
			{
				if (pBasics.isEquals(SerialPortSpeedLit[f], cadena)) return getByIndex(f);
			}
			return bps_9600;
		}
	}
	//endregion

	public static String[] DeviceKindLit = {"PRT", "VFD", "DRA", "SCN", "TEF", "SCA", "WAN", "NNO", "PRX", "VMA", "MON", "EDR"};
	/**
	 * The labels match DeviceConnectionKindEnum by position: nine labels for nine constants, with
	 * "Red" at the same position as Network. Reordering either one without the other pairs labels
	 * with the wrong constants.
	 */
	public static String[] DeviceConnectionKindLit = {"Serie", "Paralelo", "USB", "Red", "Windows", "Impresora", "Teclado", "Bluetooth", "Interna Casio_VX200"};

	//region DeviceConnectionKindEnum
	public enum DeviceConnectionKindEnum {
		Serial,
		Paralel,
		USB,
		Network,
		Windows,
		Printer,
		Keyboard,
		Bluetooth,
		Internal;

		public static DeviceConnectionKindEnum[] getAll() {
			return new DeviceConnectionKindEnum[] { Serial, Paralel, USB, Network, Windows, Printer, Keyboard, Bluetooth, Internal };
		}
	}
	//endregion

	//region gsKeyboardPanelKeyButtonColorEnum
	public enum gsKeyboardPanelKeyButtonColorEnum {
		Common,
		Blue,
		Red,
		Orange,
		Green;

		public static gsKeyboardPanelKeyButtonColorEnum[] getAll() {
			return new gsKeyboardPanelKeyButtonColorEnum[] { Common, Blue, Red, Orange, Green };
		}
	}
	//endregion

	//region fposFileSelectorKind
	public enum fposFileSelectorKind {
		SelectDirectory,
		SelectFileToRead,
		SelectFileToWrite;

		public static fposFileSelectorKind[] getAll() {
			return new fposFileSelectorKind[] { SelectDirectory, SelectFileToRead, SelectFileToWrite };
		}
	}
	//endregion

	//region fposDialogKind
	public enum fposDialogKind {
		Help,
		MsgError,
		MsgInfo,
		MsgAlert,
		DataEntry,
		Question,
		None,
		WhatsNew,
		Plano;

		public static fposDialogKind[] getAll() {
			return new fposDialogKind[] { Help, MsgError, MsgInfo, MsgAlert, DataEntry, Question, None, WhatsNew, Plano };
		}
	}
	//endregion

	//region MessageKind
	public enum MessageKind {
		Error,
		Alert,
		Information,
		Custom,
		Question,
		AlertCustom;

		public static MessageKind[] getAll() {
			return new MessageKind[] { Error, Alert, Information, Custom, Question, AlertCustom };
		}
	}
	//endregion

	//region ToolBarAction
	public enum ToolBarAction {
		First,
		Prior,
		Next,
		Last,
		Insert,
		Edit,
		Delete,
		Preview,
		Print,
		Help,
		Custom,
		Ok,
		Cancel,
		ChangeView,
		AddImage,
		CreateNew,
		DeleteAllThis,
		Duplicate,
		EditLookupGrid,
		EditRichText,
		ExportCSV,
		GooglePrint,
		OpenPdf,
		OpenWebLink,
		PrintTicket;

		public static ToolBarAction[] getAll() {
			return new ToolBarAction[] { First, Prior, Next, Last, Insert, Edit, Delete, Preview, Print, Help, Custom, Ok, Cancel, ChangeView, AddImage, CreateNew, DeleteAllThis, Duplicate, EditLookupGrid, EditRichText, ExportCSV, GooglePrint, OpenPdf, OpenWebLink, PrintTicket };
		}
	}
	//endregion

	/**
	 * Owners of the rows of t0_Configuracion: CAJA holds the settings of this terminal, CLNT those
	 * of the store; name() is the value of their Clase column.
	 */
	public enum configSystem {
		CAJA,
		CLNT
	}

	//region PrintAction
	public enum PrintAction {
		Preview,
		PrintTicket,
		ExportCSV,
		ExportPDF,
		TXT,
		GooglePrint,
		SendEmail,
		PrintTicketEmail,
		DirectPrint;

		public static PrintAction[] getAll() {
			return new PrintAction[] { Preview, PrintTicket, ExportCSV, ExportPDF, TXT, GooglePrint, SendEmail, PrintTicketEmail, DirectPrint };
		}
	}
	//endregion

	//region DataDomainKind
	public enum DataDomainKind {
		AsIs,
		ColumnData,
		ColumnStatic,
		LookupData,
		LookupStatic;

		public static DataDomainKind[] getAll() {
			return new DataDomainKind[] { AsIs, ColumnData, ColumnStatic, LookupData, LookupStatic };
		}
	}
	//endregion

	//region DataDomainInfoKind
	public enum DataDomainInfoKind {
		String,
		Password,
		Numeric_0_Dec,
		Numeric_1_Dec,
		Numeric_2_Dec,
		Numeric_3_Dec,
		Numeric_4_Dec,
		Numeric_6_Dec,
		Memo,
		Date,
		Time,
		DateTime,
		Image,
		Percent_0_Dec,
		Percent_1_Dec,
		Percent_2_Dec,
		Percent_3_Dec,
		Percent_4_Dec,
		Money_0_Dec,
		Money_1_Dec,
		Money_2_Dec,
		Money_3_Dec,
		Boolean,
		Numeric_Custom,
		Domain,
		Autoinc;

		public static DataDomainInfoKind[] getAll() { return new DataDomainInfoKind[] { String, Password, Numeric_0_Dec, Numeric_1_Dec, Numeric_2_Dec, Numeric_3_Dec, Numeric_4_Dec, Numeric_6_Dec, Memo, Date, Time, DateTime, Image, Percent_0_Dec, Percent_1_Dec, Percent_2_Dec, Percent_3_Dec, Percent_4_Dec, Money_0_Dec, Money_1_Dec, Money_2_Dec, Money_3_Dec, Boolean, Numeric_Custom, Domain, Autoinc }; }
	}
	//endregion

	//region DataDomainViewMode
	public enum DataDomainViewMode {
		Converted,
		Original,
		ConvertedOriginal,
		OriginalConverted;

		public static DataDomainViewMode[] getAll() { return new DataDomainViewMode[] { Converted, Original, ConvertedOriginal, OriginalConverted };
		}
	}
	//endregion

	//region DataDomainAlign
	public enum DataDomainAlign {
		Left,
		Center,
		Right;

		public static DataDomainAlign[] getAll() {
			return new DataDomainAlign[] { Left, Center, Right };
		}
	}
	//endregion

	//region gsDataDomainLookUpKindEnum
	public enum gsDataDomainLookUpKindEnum {
		Database,
		List;

		public static gsDataDomainLookUpKindEnum[] getAll() {
			return new gsDataDomainLookUpKindEnum[] { Database, List };
		}
	}
	//endregion

	//region gsDataDomainLookUpValueStat
	public enum gsDataDomainLookUpValueStatEnum {
		None,
		True,
		False;

		public static gsDataDomainLookUpValueStatEnum[] getAll() {
			return new gsDataDomainLookUpValueStatEnum[] { None, True, False };
		}
	}
	//endregion

	//region gsGenericDataKindEnum
	public enum gsGenericDataKindEnum {
		OneRecord,
		Grid;

		public static gsGenericDataKindEnum[] getAll() {
			return new gsGenericDataKindEnum[] { OneRecord, Grid };
		}
	}
	//endregion

	//region CardKind
	public enum CardKind {
		None,
		Insert,
		Edit,
		Custom,
		Directory,
		Device,
		Unbound,
		Tables,
		DeviceParams,
		Hide;

		public static CardKind[] getAll() { return new CardKind[] { None, Insert, Edit, Custom, Directory, Device, Unbound, Tables, DeviceParams, Hide }; }
	}
	//endregion

	//region gsUnboundKindEnum
	public enum gsUnboundKindEnum {
		Domain;

		public static gsUnboundKindEnum[] getAll() { return new gsUnboundKindEnum[] { Domain }; }
	}
	//endregion

	//region ButtonsGridModeEnum
	public enum ButtonsGridModeEnum {
		Normal,
		Edit,
		Selection,
		SelectionONE,
		SelectionONEPLUS,
		EditOne;

		public static ButtonsGridModeEnum[] getAll() { return new ButtonsGridModeEnum[] { Normal, Edit, Selection, SelectionONE, SelectionONEPLUS, EditOne }; }
	}
	//endregion

	//region gsGridOrderModeEnum
	public enum gsGridOrderModeEnum {
		Order,
		Code,
		Text,
		Count;

		public static gsGridOrderModeEnum[] getAll() { return new gsGridOrderModeEnum[] { Order, Code, Text, Count }; }
	}
	//endregion

	//region RecordStat
	// Estados posibles de una ficha
	public enum RecordStatEnum {
		rsNone,
		rsRead,
		rsEdit,
		rsInsert;

		public static RecordStatEnum[] getAll() { return new RecordStatEnum[] { rsNone, rsRead, rsEdit, rsInsert }; }
	}
	//endregion

	//region FieldKind
	// Indica que tipo de dato es
	public enum FieldKindEnum {
		Code,
		Name,
		Integer,
		Memo,
		Percent,
		Money,
		Switch,
		Image,
		State;

		public static FieldKindEnum[] getAll() { return new FieldKindEnum[] { Code, Name, Integer, Memo, Percent, Money, Switch, Image, State }; }
	}
	//endregion

	//region EditorKindEnum
	// Indica que tipo de editor es
	public enum EditorKindEnum {
		Edit,
		Switch,
		Grid,
		Memo,
		Text,
		Button,
		Label,
		ButtonsGrid,
		Image,
		Lookup,
		ComboBox,
		Panel,
		ComboDate,
		DateRange,
		TabComponent,
		TabPage,
		Web,
		PanelLinear,
		Chart,
		Posicionator;

		public static EditorKindEnum[] getAll() { return new EditorKindEnum[] { Edit, Switch, Grid, Memo, Text, Button, Label, ButtonsGrid, Image, Lookup, ComboBox, Panel, ComboDate, DateRange, TabComponent, TabPage, Web, PanelLinear, Chart, Posicionator }; }
	}
	//endregion

	//region ColumnOperationKindEnum
	public enum ColumnOperationKindEnum {
		None,
		Count,
		Sum;

		public static ColumnOperationKindEnum[] getAll() { return new ColumnOperationKindEnum[] { None, Count, Sum }; }
	}
	//endregion

	//region imageSize
	public enum imageSize {
		Normal,
		Big,
		BW;

		public static imageSize[] getAll() { return new imageSize[] { Normal, Big, BW }; }
	}
	//endregion

	//region PageLayout
	public enum PageLayout {
		Single,
		Single_Not_Scroll,
		Single_Not_Scroll_Actions,
		Single_Actions,
		Double,
		Double_Actions,
		Manual,
		Simple;
		public static PageLayout[] getAll() { return new PageLayout[] { Single, Single_Not_Scroll, Single_Not_Scroll_Actions, Single_Actions, Double, Double_Actions, Manual, Simple }; }
	}
	//endregion

	//region ImagePickerKind
	public enum ImagePickerKind {
		Premade,
		Color,
		File,
		Camera;

		public static ImagePickerKind[] getAll() { return new ImagePickerKind[] { Premade, Color, File, Camera }; }
	}
	//endregion

	//region GridViewKind
	public enum GridViewKind {
		Default,
		Colors,
		Buttons,
		Permissions,
                Devices,
                Parameters,
                ListWithImage,
                WebImages,
                WebImagesWithText,
		RVButtons;

		public static GridViewKind[] getAll() { return new GridViewKind[] { Default, Colors, Buttons, Permissions, Devices, Parameters, ListWithImage, WebImages, WebImagesWithText, RVButtons }; }
	}
	//endregion

	//region DateRangeModeEnum
	public enum DateRangeModeEnum {
		Year,
		Week,
		Month,
		Day,
		Period,
		All;

		public static DateRangeModeEnum[] getAll() { return new DateRangeModeEnum[] { Year, Week, Month, Day, Period, All }; }
	}
	//endregion
}
