package com.selvorix.pos.fiscalization.lib;

import android.content.Context;

import com.dorrizo.dtpdfiscaljava.DTPDFiscalJavaClass;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterConfiguration;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterConnectionMode;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterFooterLines;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterHeaderLines;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterPaymentMethods;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterPaymentMethods.VenezuelaPrinterPaymentMethod;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon.VenezuelaPrinterStatus;

import java.util.Calendar;

import static com.selvorix.pos.fiscalization.lib.VenezuelaCommon.SUCCESS;

/**
 * Wraps one DTPDFiscalJavaClass device. Most operations return true on success and, on failure,
 * keep the device's result code in lastError. Some calls also keep their raw result in lastResult,
 * even when they succeed.
 */
public class Venezuela {

	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;

	public DTPDFiscalJavaClass printer;
	public VenezuelaPrinterConnectionMode connectionMode;
	public String portName;

	public boolean deviceOpen;
	public int lastClosedZReport;
	public int lastFiscalDocumentNumber;
	public String lastFiscalDocumentSerial;
	public int lastError;
	public int lastResult;

	/**
	 * Only stores the connection settings and creates the driver object. Nothing is opened here,
	 * so openFiscalDevice must be called before any other command.
	 */
	public Venezuela (Context context, VenezuelaPrinterConnectionMode connectionMode, String portName) {
		super();

		this.connectionMode = connectionMode;
		this.portName = portName;
		this.printer = new DTPDFiscalJavaClass(context);
	}

	/**
	 * Cancela un documento fiscal
	 * @return
	 */
	public boolean clearFiscalDocument () {
		// On failure the code is kept in lastError. lastResult is left untouched.
		int result = printer.CancelarCF();
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		else
			return true;
	}

	/**
	 * Cierra el puerto serial de comunicación con el dispositivo fiscal
	 * @return
	 */
	public boolean closeFiscalDevice () {
		// deviceOpen becomes false even when closing the port fails, so callers cannot tell from
		// deviceOpen whether the port is really closed.
		lastResult = printer.CerrarPuerto();
		this.deviceOpen = false;
		return lastResult == SUCCESS;
	}

	/**
	 * Cierra un documento fiscal.
	 * @return
	 */
	public boolean closeFiscalDocument () {
		int result = printer.CerrarCF();
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		else
			return true;
	}

	/**
	 * Cierra un documento no fiscal.
	 * @return
	 */
	public boolean closeNonFiscalDocument () {
		int result = printer.CerrarDNF();
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		else
			return true;
	}

	/**
	 * Cierra la jornada fiscal.
	 * @return
	 */
	public boolean closeZReport() {
		// The returned report number is read only after a successful close, so lastClosedZReport
		// keeps its old value when the close fails.
		int result = printer.ReporteZ(false);
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		lastClosedZReport = printer.getRetornoReporteZ().iNumeroReporte;
		return true;
	}

	/**
	 * Finaliza el reporte de memoria fiscal.
	 * @return
	 */
	public boolean endPrintZReport () {
		int result = printer.FinalizarReporteMf();
		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Obtiene la configuración del dispositivo fiscal.
	 * @return
	 */
	public VenezuelaPrinterConfiguration getFiscalDeviceConfiguration () {

		// Returns null on failure and leaves lastError unchanged; the code is only in lastResult.
		lastResult = printer.ObtenerDatosFiscalizacion();

		if (lastResult != SUCCESS)
			return null;

		VenezuelaPrinterConfiguration config = new VenezuelaPrinterConfiguration();

		config.sRifContribuyente = printer.getRetornoObtenerDatosFiscalizacion().sRifContribuyente;
		config.sRazonSocialContribuyente = printer.getRetornoObtenerDatosFiscalizacion().sRazonSocialContribuyente;
		config.sDireccionFiscalContribuyente = printer.getRetornoObtenerDatosFiscalizacion().sDireccionFiscalContribuyente;
		config.sRazonSocialDistribuidor = printer.getRetornoObtenerDatosFiscalizacion().sRazonSocialDistribuidor;
		config.sRifDistribuidor = printer.getRetornoObtenerDatosFiscalizacion().sRifDistribuidor;
		config.iTasa1 = printer.getRetornoObtenerDatosFiscalizacion().iTasa1;
		config.iTasa2 = printer.getRetornoObtenerDatosFiscalizacion().iTasa2;
		config.iTasa3 = printer.getRetornoObtenerDatosFiscalizacion().iTasa3;
		config.iTasa4 = printer.getRetornoObtenerDatosFiscalizacion().iTasa4;

		return config;
	}

	/**
	 * Obtiene las líneas del footer.
	 * @return
	 */
	public VenezuelaPrinterFooterLines getFiscalDeviceFooterLines () {

		// Reads footer lines 1 to 6 in order. The first line that cannot be read makes the whole
		// result null, so a partial set of lines is never returned.
		VenezuelaPrinterFooterLines lines = new VenezuelaPrinterFooterLines();

		// getFooterLine returns "" for a line the device reports as null, so only a failed command
		// causes the abort.
		String line = getFooterLine(1);

		if (line == null)
			return null;
		else
			lines.sLine1 = line;

		line = getFooterLine(2);

		if (line == null)
			return null;
		else
			lines.sLine2 = line;

		line = getFooterLine(3);

		if (line == null)
			return null;
		else
			lines.sLine3 = line;

		line = getFooterLine(4);

		if (line == null)
			return null;
		else
			lines.sLine4 = line;

		line = getFooterLine(5);

		if (line == null)
			return null;
		else
			lines.sLine5 = line;

		line = getFooterLine(6);

		if (line == null)
			return null;
		else
			lines.sLine6 = line;

		return lines;
	}

	/**
	 * Obtiene las líneas de cabecera.
	 * @return
	 */
	public VenezuelaPrinterHeaderLines getFiscalDeviceHeaderLines () {

		// Same rule as the footer: lines 1 to 6 are read in order, and any failed read returns
		// null instead of a partial set.
		VenezuelaPrinterHeaderLines lines = new VenezuelaPrinterHeaderLines();

		String line = getHeaderLine(1);

		if (line == null)
			return null;
		else
			lines.sLine1 = line;

		line = getHeaderLine(2);

		if (line == null)
			return null;
		else
			lines.sLine2 = line;

		line = getHeaderLine(3);

		if (line == null)
			return null;
		else
			lines.sLine3 = line;

		line = getHeaderLine(4);

		if (line == null)
			return null;
		else
			lines.sLine4 = line;

		line = getHeaderLine(5);

		if (line == null)
			return null;
		else
			lines.sLine5 = line;

		line = getHeaderLine(6);

		if (line == null)
			return null;
		else
			lines.sLine6 = line;

		return lines;
	}

	/**
	 * Obtiene las formas de pago del dispositivo fiscal.
	 * @return
	 */
	public VenezuelaPrinterPaymentMethods getFiscalDevicePaymentMethods () {

		// Fills a fixed array of 14 slots, replacing the empty array made by the constructor.
		VenezuelaPrinterPaymentMethods paymentMethods = new VenezuelaPrinterPaymentMethods();

		paymentMethods.paymentMethods = new VenezuelaPrinterPaymentMethod[14];

		// Only positions 2 to 14 are read. Each goes to index position - 1, so slot 0 always stays
		// null; for example, position 2 lands at index 1.
		for (int position = 2; position <= 14; position++) {
			String method = getPaymentMethodName(position);

			if (method == null) {
				// One unreadable position discards every method already read and returns null.
				return null;
			} else {
				paymentMethods.paymentMethods[position - 1] = new VenezuelaPrinterPaymentMethod();
				paymentMethods.paymentMethods[position - 1].position = position;
				paymentMethods.paymentMethods[position - 1].paymentMethodName = method;
			}
		}

		return paymentMethods;
	}

	/**
	 * Obtiene el estado del dispositivo fiscal.
	 * @return
	 */
	public VenezuelaPrinterStatus getFiscalDeviceStatus () {

		// Returns null when the status query fails. The mechanism query below then overwrites
		// lastResult with its own result.
		lastResult = printer.ObtenerEstado();

		if (lastResult != SUCCESS)
			return null;
		else {
			VenezuelaPrinterStatus status = new VenezuelaPrinterStatus();

			int printerStatus = getFiscalPrinterStatus();

			// A nonzero mechanism status is stored negated, so a mechanism value of 3 gives
			// iPrinterStatus -3. This keeps it apart from the printer's own non-negative status
			// values.
			if (printerStatus != 0) {
				status.iPrinterStatus = -printerStatus;
			}
			else {
				status.iPrinterStatus = printer.getRetornoObtenerEstado().iEstado;
			}
			status.sStatusFiscal = printer.getRetornoObtenerEstado().sStatusFiscal;
			status.iLastCommandStatus = printer.getRetornoObtenerEstado().iRespuestaUltimoComando;
			// Holds the unnegated mechanism value, including 6 when the mechanism query itself
			// failed.
			status.iMechanismStatus = printerStatus;

			return status;
		}
	}

	/**
	 * Obtiene el estado del mecanismo.
	 * @return
	 */
	public int getFiscalPrinterStatus () {

		// When the query fails this returns 6, which cannot be told apart from a device that
		// really reports mechanism state 6.
		lastResult = printer.ObtenerEstadoMecanismo();

		if (lastResult != SUCCESS)
			return 6;
		else
			return printer.getRetornoObtenerEstadoMecanismo().iEstadoMecanismo;
	}

	/**
	 * Obtiene los datos de serialización de la máquina fiscal.
	 * @return
	 */
	public boolean getFiscalizationData () {

		int result = printer.ObtenerDatosSerializacion();

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else {
			// The serial is updated only on success; on failure the previous serial stays in
			// place.
			this.lastFiscalDocumentSerial = printer.getRetornoObtenerDatosSerializacion().sSerialFiscal;
			return true;
		}
	}

	/**
	 * Obtiene el último reporte Z
	 * @return
	 */

	public int getLastClosedZReport () {
		return lastClosedZReport;
	}

	/**
	 * Obtiene el último error.
	 * @return
	 */
	public int getLastError () {
		return lastError;
	}

	/**
	 * Obtiene el último número de documento.
	 * @return
	 */
	public int getLastFiscalDocumentNumber () {
		return this.lastFiscalDocumentNumber;
	}

	/**
	 * Obtiene el último documento fiscal.
	 * @return
	 */
	public String getLastFiscalDocumentSerial () {
		return this.lastFiscalDocumentSerial;
	}

	/**
	 * Rounding is never requested; this value is passed to ConfigurarModoCalculoItem when a fiscal
	 * document is opened.
	 */
	public boolean isParamRoundActivated() {
		return false;
	}

	/**
	 * Whether amounts are sent with tax included depends only on the given price level.
	 */
	public boolean isParamSendAmountsWithTaxActivated (String priceLevelId) {
        return cTicket.IsPriceLevelTaxIncluded(priceLevelId);
	}

	/**
	 * Abre el cajón de dinero.
	 * @return
	 */
	public boolean openCashDrawer () {
		// The cash drawer is opened with mode 0.
		int result = printer.AbrirCajonDinero(MODE_ZERO);
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		else
			return true;
	}

	/**
	 * Abre el puerto serial para comunicar con el dispositivo fiscal.
	 * @return
	 */
	public boolean openFiscalDevice () {

		// This value stays -1 when connectionMode matches neither case, so the method returns
		// false without calling the driver. A null connectionMode makes the switch throw
		// NullPointerException.
		lastResult = -1;

		switch (connectionMode) {
			case USB:
				// USB always passes the literal "USB"; portName is used only in NETWORK mode.
				lastResult = printer.AbrirPuerto("USB");
				break;
			case NETWORK:
				lastResult = printer.AbrirPuerto(portName);
				break;
		}

		deviceOpen = lastResult == SUCCESS;

		return deviceOpen;
	}

	/**
	 * Abre un documento fiscal.
	 * @param documentType
	 * @param customerName
	 * @param customerTaxId
	 * @param additionalField
	 * @param date
	 * @param time
	 * @param amountsWithTax
	 * @return
	 */
	public boolean openFiscalDocument(int documentType, String customerName, String customerTaxId, Integer additionalField, String date, String time, boolean amountsWithTax) {

		// With no date given, the current date and time is used.
		Calendar doIs = Calendar.getInstance();
		if (pBasics.isNotNullAndEmpty(date))
			doIs.setTime(pBasics.getDateFromField(date));

		// Null customer data and a null additional field are replaced by "" and 0 before they
		// reach the driver.
		if (additionalField == null)
			additionalField = 0;

		if (customerName == null)
			customerName = "";

		if (customerTaxId == null)
			customerTaxId = "";

		// The calculation mode must be set before AbrirCF, because the item prices sent later
		// depend on whether tax is included. If this step fails, no document is opened.
		int result = printer.ConfigurarModoCalculoItem(amountsWithTax, isParamRoundActivated());

		if (result != SUCCESS) {
			lastError = result;
			return false;
		}

		result = printer.AbrirCF(documentType, customerName, customerTaxId, additionalField, doIs.toString(), time, false, "");

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else {
			// The document number is updated only when the document opens successfully.
			lastFiscalDocumentNumber = printer.getRetornoAbrirCF().iNumeroDocumento;
			return true;
		}
	}

	/**
	 * Abre el documento no fiscal.
	 * @return
	 */
	public boolean openNonFiscalDocument () {

		int result = printer.AbrirDNF();

		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		else
			return true;
	}

	/**
	 * Imprime el descuento global del documento fiscal.
	 * @param isPercent
	 * @param taxId
	 * @param discount
	 * @param discountPercent
	 * @return
	 */
	public boolean printFiscalDocumentGlobalDiscount (String isPercent, String taxId, Double discount, Double discountPercent) {

		if (taxId == null)
			taxId = "";

		// A "1" selects a percentage discount, sent as type 0 and scaled by 100; for example, 12.5
		// percent becomes 1250. Any other value, including null, selects an amount discount.
		if (pBasics.isEquals(isPercent, "1")) {
			if (discountPercent == null)
				discountPercent = 0D;
			// The value is rounded to 2 decimals and then truncated to long, so any fraction left
			// after scaling is dropped.
			long aux = (long) pBasics.roundd(discountPercent * Math.pow(10, 2), 2);

			int result = printer.ModificacionGlobalCF(0, taxId, (int)aux);

			if (result != SUCCESS) {
				lastError = result;
				return false;
			} else
				return true;

		} else {

			if (discount == null)
				discount = 0D;
            // An amount is sent in hundredths as type 1; for example, 10.30 becomes 1030. The sign
            // is dropped, so -5.00 and 5.00 send the same 500.
            long aux = (long) pBasics.roundd(discount * Math.pow(10, 2), 0);

            aux = Math.abs(aux);

            int result = printer.ModificacionGlobalCF(1, taxId, (int)aux);

            if (result != SUCCESS) {
				lastError = result;
				return false;
			} else
				return true;
		}
	}

	/**
	 * Imprime los ítems de un documento fiscal.
	 * @param commandType
	 * @param itemName
	 * @param itemCode
	 * @param quantity
	 * @param priceWithTax
	 * @param taxId
	 * @param unitMeasure
	 * @param discount
	 * @return
	 */
	public boolean printFiscalDocumentLine (int commandType, String itemName, String itemCode, double quantity, double priceWithTax, int taxId, String unitMeasure, double discount) {

		// Calcular el precio unitario.
		priceWithTax = pBasics.roundd(priceWithTax, 6);

		// Unit price is sent with 6 implied decimals, matching the 6 passed to ItemCF; for
		// example, 1.5 becomes 1500000.
		long price = (long) pBasics.roundd(priceWithTax * Math.pow(10, 6), 0);

		// Cantidad.
		long qty;
		int decimalQty;

		// Quantities for any unit other than "U" are sent with 3 implied decimals, so 2.5 becomes
		// 2500. For "U" the quantity is truncated, so 2.9 becomes 2. unitMeasure must not be null.
		if (!unitMeasure.equals("U")) {
			qty = (long) pBasics.roundd(quantity * Math.pow(10, 3), 0);

			decimalQty = 3;
		} else {
            qty = (long)quantity;
			decimalQty = 0;
		}

		// The sign of the quantity is dropped, so -2 and 2 send the same value.
		qty = Math.abs(qty);

		// The product code is blanked before both item commands unless the configuration asks for
		// it to be printed.
		if (!isProductCodePrinted())
			itemCode = "";

		int result = printer.ItemCF(0, itemName, itemCode, qty, "", price, taxId, 6, decimalQty);

		if (result != SUCCESS) {
			lastError = result;
			return false;
		}

		// A nonzero discount percent adds a second item command of type 2 for the same line. Its
		// price is the unit price times the percent over 100; for example, price 10 and 15 percent
		// give 1.5, sent as 1500000.
		if (discount != 0) {

			price = (long) pBasics.roundd(((priceWithTax * discount) / 100) * Math.pow(10, 6), 0);

			// If the item above was printed but this command fails, the method returns false even
			// though the item stays on the document.
			result = printer.ItemCF(2, itemName, itemCode, qty, "", price, taxId, 6, decimalQty);

			if (result != SUCCESS) {
				lastError = result;
				return false;
			}
		}

		return true;
	}

	/**
	 * Imprime el monto de un pago.
	 * @param paymentFormCode
	 * @param amount
	 * @return
	 */
	public boolean printFiscalDocumentPayment (int paymentFormCode, double amount) {

		// The amount is sent in hundredths with its sign dropped; for example, 12.30 becomes 1230.
		long aux = (long) pBasics.roundd(amount * Math.pow(10, 2), 0);

		aux = Math.abs(aux);

		int result = printer.PagoCF(0, paymentFormCode, "", aux);

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Imprime el subtotal del documento fiscal.
	 * @return
	 */
	public boolean printFiscalDocumentSubtotal () {

		// The subtotal is printed with option 1.
		int result = printer.SubtotalCF(1);

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Imprime una línea no fiscal
	 * @return
	 */
	public boolean printNonFiscalDocumentLine(String text) {
		// The text is passed on with all three formatting options set to 0.
		int result = printer.LineaDNF(text,0, 0, 0);

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Imprime el reporte X de la máquina fiscal.
	 * @return
	 */
	public boolean printXReport () {
		int result = printer.ReporteX();

		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Imprime el reporte Z de la máquina fiscal.
	 * @param start
	 * @return
	 */

	public boolean printZReport (Calendar start) {

		// The same day is passed as both the start and the end of the range, so only that one day
		// is reported.
		int result = printer.IniciarReporteMfRangoFechas(2, start.toString(), start.toString());
		if (result != SUCCESS) {
			lastError = result;
			return false;
		}
		// Each record counted at the start must be fetched in turn. The first failed fetch stops
		// the loop and leaves the remaining records unread.
		int records = printer.getRetornoIniciarReporte().iCantidadRegistros;
        int i = 0;
		while (i < records) {
			int recordResult = printer.ObtenerDatosReporteMf();
			if (recordResult != 0) {
				lastError = recordResult;
				return false;
			}
			++i;
		}
		return true;
	}

	/**
	 * Reimprime documentos fiscales.
	 * @param from
	 * @param to
	 * @return
	 */
	public boolean reprintFiscalDocument (int from, int to) {

		boolean isSerial = true;

		// The range is always searched as serial numbers, not by date.
		int result = printer.BusquedaReimpresionMa(from, to, isSerial);
		if (result != SUCCESS) {
			lastError = result;
			return false;
		} else
			return true;
	}

	/**
	 * Configura el footer de la máquina fiscal.
	 * @param lines
	 * @return
	 */
	public boolean setFiscalDeviceFooterLines (VenezuelaPrinterFooterLines lines) {

		// The && chain stops at the first failed line, so lines written before it stay changed on
		// the device while later lines are not sent.
		return setFooterLine(1, lines.sLine1)
				&& setFooterLine(2, lines.sLine2)
				&& setFooterLine(3, lines.sLine3)
				&& setFooterLine(4, lines.sLine4)
				&& setFooterLine(5, lines.sLine5)
				&& setFooterLine(6, lines.sLine6);
	}

	/**
	 * Configura las líneas de cabeza de la máquina fiscal.
	 * @param line1
	 * @param line2
	 * @param line3
	 * @param line4
	 * @param line5
	 * @param line6
	 * @return
	 */
	public boolean setFiscalDeviceHeaderLines (String line1, String line2, String line3, String line4, String line5, String line6) {

		return setHeaderLine(1, line1)
				&& setHeaderLine (2, line2)
				&& setHeaderLine (3, line3)
				&& setHeaderLine (4, line4)
				&& setHeaderLine (5, line5)
				&& setHeaderLine (6, line6);

	}

	/**
	 * Configura las formas del pago.
	 * @param paymentMethods
	 * @return
	 */
	public boolean setFiscalDevicePaymentMethods(VenezuelaPrinterPaymentMethods paymentMethods) {

		for (int position = 2; position <= 14; position++) {
		}

		// A null array counts as success; an empty array also returns true, without calling the
		// device.
		if (paymentMethods.paymentMethods == null)
			return true;

		boolean result = true;

		// After the first failure no more positions are sent. Methods written before the failure
		// stay on the device.
		for (int i = 0; i < paymentMethods.paymentMethods.length; i++) {
			if (result)
				result = setPaymentMethod(paymentMethods.paymentMethods[i].position, paymentMethods.paymentMethods[i].paymentMethodName);
			else
				result = false;
		}

		return result;
	}

	/**
	 * Asigna los impuestos a las tasas posibles dentro de la máquina fiscal.
	 * @param tax1
	 * @param tax2
	 * @param tax3
	 * @param tax4
	 * @return
	 */
	public boolean setFiscalDeviceTaxes (int tax1, int tax2, int tax3, int tax4) {

		// All four rates are sent in a single command; on failure its code is kept in both
		// lastResult and lastError.
		lastResult = printer.ConfigurarImpuestos(tax1, tax2, tax3, tax4);

		if (lastResult != SUCCESS) {
			lastError = lastResult;
			return false;
		}
		else
			return true;
	}

	/**
	 * Configura las líneas de cabecera de la máquina fiscal.
	 * @param lines
	 * @return
	 */
	public boolean setFiscalDeviceHeaderLines (VenezuelaPrinterHeaderLines lines) {

		// Same stop-at-first-failure rule as the other header setter.
		return setHeaderLine(1, lines.sLine1)
				&& setHeaderLine (2, lines.sLine2)
				&& setHeaderLine (3, lines.sLine3)
				&& setHeaderLine (4, lines.sLine4)
				&& setHeaderLine (5, lines.sLine5)
				&& setHeaderLine (6, lines.sLine6);

	}

	public final boolean isProductCodePrinted() {
		// Only "I" turns the product code off. Any other value, including a missing one, counts as
		// "A".
		String taxOption = fpConfigData.getConfig("CAJA", "FSC_TAX_PRINT_PRODUCT_CODE");

		if (!pBasics.isEquals("I", taxOption))
			taxOption = "A";

		if (pBasics.isEquals("A", taxOption))
			return true;
		else
			return false;
	}

	/**
	 * Obtiene la línea del footer del dispositivo fiscal.
	 * @param line
	 * @return
	 */
	public final String getFooterLine (int line) {
		// Returns null when the command fails, and "" when the device returns no text.
		lastResult = printer.ObtenerLineasCola(line);
		if (lastResult != SUCCESS)
			return null;
		String realLine = printer.getRetornoObtenerLineasEncabezado().sLinea;
		return realLine == null ? "" : realLine;
	}

	/**
	 * Obtiene la línea de la cabecera.
	 * @param line
	 * @return
	 */
	public final String getHeaderLine(int line) {
		// Returns null when the command fails, and "" when the device returns no text.
		lastResult = printer.ObtenerLineasEncabezado(line);
		if (lastResult != SUCCESS)
			return null;
		String realLine = printer.getRetornoObtenerLineasEncabezado().sLinea;
		return realLine == null ? "" : realLine;
	}

	/**
	 * Obtiene el nombre de la forma de pago.
	 * @param position
	 * @return
	 */
	public final String getPaymentMethodName(int position) {
		// Returns null when the command fails, and "" when the device returns no name.
		lastResult = printer.ObtenerFormaPago(position);
		if (lastResult != SUCCESS)
			return null;
		String payment = printer.getRetornoObtenerFormaPago().sNombre;
		return payment == null ? "" : payment;
	}

	/**
	 * Configura la línea del footer.
	 * @param line
	 * @param text
	 * @return
	 */
	public final boolean setFooterLine(int line, String text) {
		// lastError changes only on failure; lastResult is overwritten every time.
		lastResult = printer.ConfigurarLineasCola(line, text);
		if (lastResult != SUCCESS)
			lastError = lastResult;
		return lastResult == SUCCESS;
	}

	/**
	 * Configura la línea de la cabecera.
	 * @param line
	 * @param text
	 * @return
	 */
	public final boolean setHeaderLine(int line, String text) {
		lastResult = printer.ConfigurarLineasEncabezado(line, text);
		if (lastResult != SUCCESS)
			lastError = lastResult;
		return lastResult == SUCCESS;
	}

	/**
	 * Configura el nombre de la forma de pago.
	 * @param position
	 * @param text
	 * @return
	 */

	public final boolean setPaymentMethod(int position, String text) {

		lastResult = printer.ConfigurarFormaPago(position, text);

		if (lastResult != SUCCESS) {
			lastError = lastResult;
		}
		return lastResult == SUCCESS;
	}
}
