/*
 * Declares the device operations every concrete exporter must implement (configure, reboot,
 * levels, door, emptying, fill, stacker cancellation) and supplies shared screen and print code
 * for them. The fillDialog field is the only state kept here: showFillDialog sets it,
 * dismissFillDialog clears it, and the two text setters write into it from any thread by posting
 * to the main looper when needed. Level reports go through showLevels, then confirmPrintLevels,
 * then a PrintLevelsTask posted to the main looper, and that task calls doPrintLevels only on an
 * OK answer. Daily-close printing follows the same path through printDailyClose,
 * PrintDailyCloseTask and doPrintDailyClose. The dialogs and question boxes are built on mContext,
 * which this class reads but does not set.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cGenericPrint;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.structs.GenericPrintData;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public abstract class cExporterEDRSkeleton extends cExporterPaymentSkeleton {

	// Dialog state
	public ContentBox fillDialog = null;

	/**
	 * Only forwards the two codes to the payment skeleton; this class adds no construction-time
	 * state.
	 */
	public cExporterEDRSkeleton(String hardwareCode, String hardwareDescription) {
		super(hardwareCode, hardwareDescription);
	}

	// One-shot config/diagnostic operations (abstract)
	public abstract boolean doSetConfig(Context context);
	public abstract boolean doReboot(Context context);

	// Level query and door control (abstract)
	public abstract boolean doGetLevels(Context context);
	/**
	 * Subclasses return the entered, requested and returned amounts for the given hardware code in
	 * an EdrInfoExtra holder.
	 */
	public abstract EdrInfoExtra getEdrInfoExtra(String hardwareCode);

	/**
	 * Chooses which peripheral doStackerCancellation acts on; CoinsAndBanknotes addresses both in
	 * one call.
	 */
	public enum EdrPeripheral {
		Coins,
		Banknotes,
		CoinsAndBanknotes
	}

	public abstract boolean doOpenDoor(Context context, boolean isOpen);

	// Stacker cancellation for the given peripheral (abstract)
	public abstract boolean doStackerCancellation(Context context, EdrPeripheral edrPeripheral);

	// Part selector for emptying operations
	public enum EdrPart {
		Hopper,
		Recycler
	}

	// Empty a hardware storage part (abstract)
    public abstract boolean doEmptying(Context context, EdrPart part, boolean isClosing);

	public abstract boolean doFill(Context context);

	// Callback for fill dialog completion
	public interface FillDialogCallback {
		/**
		 * Called each time the dialog built by showFillDialog reports a result; the dialog
		 * reference is not cleared here, so the caller must still call dismissFillDialog.
		 */
		void onResult();
	}

	// Amount to return for the given document (abstract)
	public abstract double getAmountToReturn(String idDoc);

	/**
	 * True only at log level 9 or higher; for example, level 8 gives false and level 9 gives true.
	 */
	public boolean isLogLevelEnabled() {
		return fpConfigData.getLogLevel() >= 9;
	}
	
	// ========================================================================
	// Shared dialog UI - show/dismiss/append methods
	// ========================================================================

	public void setFillDialogMainText(String mainText) {
		// Views may only be touched on the main thread, so a call from any other thread is
		// re-posted to the main looper and returns at once, with the text applied later and
		// asynchronously.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler h = new Handler(Looper.getMainLooper());
			h.post(() -> {
				applyFillDialogMainText(mainText);
			});
			// Without this return the text would also be applied from the calling thread, touching
			// the view off the main thread.
			return;
		}
		applyFillDialogMainText(mainText);
	}

	/**
	 * Writes the message into textAction1 and colours its background by status: Normal gives
	 * green, High gives orange, Error gives red, and any other value keeps the current background.
	 * Off the main thread the same work is posted and run later.
	 */
	public void setFillDialogStatus(final String message, final cExporterPaymentSkeleton.StatusKind status) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					// fillDialog is read when the runnable runs, not when it was posted, so a
					// dismiss that happens in between turns the update into a no-op.
					if (fillDialog != null) {
						try {
							TextView textAction = (TextView) fillDialog.getAlertDialog().findViewById(R.id.textAction1);
							if (textAction != null) {
								textAction.setText(message);
								switch (status) {
									case Normal:
										textAction.setBackgroundResource(R.drawable.backgroudusbinfo_green);
										break;
									case High:
										textAction.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
										break;
									case Error:
										textAction.setBackgroundResource(R.drawable.backgroudusbinfo_red);
										break;
								}
							}
						} catch (Exception e) {
						}
					}
				}
			});
			return;
		}
		// Main-thread path with the same effect as the posted one; any exception from the lookup
		// or cast is swallowed, so a layout without textAction1 fails silently.
		if (fillDialog != null) {
			try {
				TextView textAction = (TextView) fillDialog.getAlertDialog().findViewById(R.id.textAction1);
				if (textAction != null) {
					textAction.setText(message);
					switch (status) {
						case Normal:
							textAction.setBackgroundResource(R.drawable.backgroudusbinfo_green);
							break;
						case High:
							textAction.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
							break;
						case Error:
							textAction.setBackgroundResource(R.drawable.backgroudusbinfo_red);
							break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes the dialog and clears the reference so that later text or status updates find null
	 * and do nothing; with no dialog open the call does nothing.
	 */
	public void dismissFillDialog() {
		if (fillDialog != null) {
			fillDialog.Close();
			fillDialog = null;
		}
	}

	/**
	 * Any previous fill dialog is closed first, so the field never refers to two dialogs and a
	 * stale one cannot receive status updates. Only the first button gets a language string
	 * ("Finalizar"); the other two captions are passed as "*HIDE*". The dialog is shown
	 * non-modally, so this method returns before the user answers.
	 */
	public void showFillDialog(final FillDialogCallback callback) {
		dismissFillDialog();
		int layout = R.layout.payment_edr_dialog;
		fillDialog = new ContentBox("",
				layout,
				mContext,
				ContentBox.ContentBoxKind.Regular,
				cComponentsCommon.INSTANCE.getMasterLanguageString("Finalizar"),
				"*HIDE*",
				"*HIDE*",
				new ContentBox.OnDialogResult() {
					@Override
					public boolean onResult(View view, ContentBox.DialogResult which) {
						// A null callback is allowed; the result is then ignored.
						if (callback != null) {
							callback.onResult();
						}
						return false;
					}
				}).setCleanHeader(true).RunNoModal();
	}

	// --- Text formatting helpers ---
	public final GenericPrintData.ReceiptLegData buildTextLeg(GenericPrintData data, int charsPerLine, String text) {
		// Puts the text on the first line unchanged, with no padding or truncation; the second
		// line is left at whatever GenericPrintData gives a new leg.
		GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
		leg.TextoLinea1 = text;
		return leg;
	}

	/**
	 * Builds one line with the label padded to charsPerLine-10 columns and the formatted amount
	 * right-aligned in 10. With 40 columns, label "Total" and a 5-character amount, this gives 35
	 * characters of label plus spaces, then 5 spaces, then the amount, for 40 in all. Labels or
	 * amounts that are too long are not cut, so the line can run past the width.
	 */
	public final GenericPrintData.ReceiptLegData buildAmountLeg(GenericPrintData data, int charsPerLine, String label, double amount) {
		GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
		String numericValue = psCommon.INSTANCE.getNFormat().format(amount);
		leg.TextoLinea1 = padRight(label, charsPerLine - 10) + padLeft(numericValue, 10);
		leg.TextoLinea2 = "";
		return leg;
	}

	public final GenericPrintData.ReceiptLegData buildDenominationLeg(GenericPrintData data, int charsPerLine, String name, long count, double subtotal) {
		GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
		String subtotalStr = psCommon.INSTANCE.getNFormat().format(subtotal);
		// The "Stacker" entry is printed by name alone; every other entry shows its count in
		// parentheses, as in "2.00 (3)" for name "2.00" and count 3.
		if (pBasics.isEquals("Stacker", name)) {
			leg.TextoLinea1 = padRight(name, charsPerLine - 10) + padLeft(subtotalStr, 10);
		} else {
			String denomCount = name + " (" + count + ")";
			leg.TextoLinea1 = padRight(denomCount, charsPerLine - 10) + padLeft(subtotalStr, 10);
		}
		leg.TextoLinea2 = "";
		return leg;
	}

	/**
	 * Appends spaces until the string reaches totalWidth and never shortens it, so a string
	 * already that long or longer, or a zero or negative width, returns s unchanged; a null s
	 * throws NullPointerException on length().
	 */
	public final String padRight(String s, int totalWidth) {
		while (s.length() < totalWidth) s = s + " ";
		return s;
	}

	/**
	 * Same rule as padRight, but spaces are prepended so the text ends at the right edge.
	 */
	public final String padLeft(String s, int totalWidth) {
		while (s.length() < totalWidth) s = " " + s;
		return s;
	}

	// ========================================================================
	// Rows for the levels dialog
	// ========================================================================

	// Create a section header row for the levels dialog
	public final LinearLayout createHeaderRow(String text) {
		// Uses the same 5-part weight sum as createLevelRow and gives the header weight 3, so the
		// header lines up with the name column and the last 2 parts stay empty.
		LinearLayout linear = new LinearLayout(mContext);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams pbotones = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(pbotones);
		linear.setWeightSum(5);
		TextView textHeader = new TextView(mContext);
		// A width of 0 with a weight lets LinearLayout size the view from its share of the weight
		// sum instead of its content.
		LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
		textHeader.setLayoutParams(paramsHeader);
		textHeader.setPadding(0, pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3));
		textHeader.setTypeface(psCommon.INSTANCE.getTf_Bold());
		textHeader.setText(text);
		textHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textHeader.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		textHeader.setTextColor(Color.WHITE);
		linear.addView(textHeader);
		return linear;
	}

	// Create a level row with denomination name and value
	public final LinearLayout createLevelRow(String name, long count, double subtotal) {
		// Two columns split 3:2 by weight, name on the left and formatted subtotal on the right,
		// in white 11sp text to match the header rows.
		LinearLayout linear = new LinearLayout(mContext);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams phorizontal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(phorizontal);
		linear.setWeightSum(5);

		// Denomination text (left, larger)
		TextView textDenom = new TextView(mContext);
		LinearLayout.LayoutParams paramsDenom = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
		textDenom.setLayoutParams(paramsDenom);
		textDenom.setPadding(0, pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3));
		// Same naming rule as buildDenominationLeg, so the dialog and the printout label rows
		// alike.
		if (pBasics.isEquals("Stacker", name)) {
			textDenom.setText(name);
		} else {
			textDenom.setText(name + " (" + count + ")");
		}
		textDenom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textDenom.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		textDenom.setTextColor(Color.WHITE);

		// Subtotal value (right, bold)
		TextView textValue = new TextView(mContext);
		LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		textValue.setLayoutParams(paramsValue);
		textValue.setPadding(0, pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3));
		textValue.setTypeface(psCommon.INSTANCE.getTf_Bold());
		textValue.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textValue.setText(psCommon.INSTANCE.getNFormat().format(subtotal));
		textValue.setTextColor(Color.WHITE);

		linear.addView(textDenom);
		linear.addView(textValue);
		return linear;
	}

	// Show a dialog displaying current cassette levels and print button
	public void showLevels(final EdrLevels levels) {
		// The Close and Print captions go to the first two buttons. A Cancel result opens the
		// print confirmation and returns false; any other result returns true.
		int layout = R.layout.payment_edr_levels;
		ContentBox levelsDialog = new ContentBox("",
				layout,
				mContext,
				ContentBox.ContentBoxKind.Regular,
				cComponentsCommon.INSTANCE.getMasterLanguageString("Cerrar"),
				cComponentsCommon.INSTANCE.getMasterLanguageString("Imprimir"),
				"*HIDE*",
				new ContentBox.OnDialogResult() {
					@Override
					public boolean onResult(View view, ContentBox.DialogResult which) {
						switch (which) {
							case Cancel:
								confirmPrintLevels(levels);
								return false;
							default:
								return true;
						}
					}
				}).setCleanHeader(true).RunNoModal();

		// Set section headers
		levelsDialog.getDialogView().<TextView>findViewById(R.id.captionMonedas).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_MONEDAS"));
		levelsDialog.getDialogView().<TextView>findViewById(R.id.captionBilletes).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_BILLETES"));
		levelsDialog.getDialogView().<TextView>findViewById(R.id.captionMonedas).setTypeface(psCommon.INSTANCE.getTf_Bold());
		levelsDialog.getDialogView().<TextView>findViewById(R.id.captionBilletes).setTypeface(psCommon.INSTANCE.getTf_Bold());

		// Add coin levels
		LinearLayout layoutCoins = levelsDialog.getDialogView().findViewById(R.id.layoutCoins);
		// Every coin entry gets a row, including zero counts. The "Stacker" entry's subtotal is
		// its count divided by 100 (count 1250 gives 12.5); every other entry uses count times
		// value (7 coins of 0.5 give 3.5).
		for (EdrLevels.CoinLevel coinLevel : levels.coinLevels) {
			if (pBasics.isEquals("Stacker", coinLevel.name)) {
				LinearLayout row = createLevelRow(coinLevel.name, coinLevel.count, (double) coinLevel.count / 100.0d);
				layoutCoins.addView(row);
			} else {
				LinearLayout row = createLevelRow(coinLevel.name, coinLevel.count, coinLevel.count * coinLevel.value);
				layoutCoins.addView(row);
			}
		}

		// Add bill levels
		LinearLayout layoutBills = levelsDialog.getDialogView().findViewById(R.id.layoutBills);

		// Recycler section
		LinearLayout headerRecycler = createHeaderRow("Recycler:");
		// The "Recycler:" and "Stacker:" header texts are literals and are not looked up as
		// language strings, unlike the other captions.
		layoutBills.addView(headerRecycler);
		for (EdrLevels.BillLevel billLevel : levels.recyclerLevels) {
			// Bill rows with a count of 0 or less are skipped, so an empty recycler shows only its
			// header.
			if (billLevel.count > 0) {
				LinearLayout row = createLevelRow(billLevel.name, billLevel.count, billLevel.count * billLevel.value);
				layoutBills.addView(row);
			}
		}

		// Stacker section
		LinearLayout headerStacker = createHeaderRow("Stacker:");
		layoutBills.addView(headerStacker);
		for (EdrLevels.BillLevel billLevel : levels.stackerLevels) {
			if (billLevel.count > 0) {
				LinearLayout row = createLevelRow(billLevel.name, billLevel.count, billLevel.count * billLevel.value);
				layoutBills.addView(row);
			}
		}

		// Total amount
		levelsDialog.getDialogView().<TextView>findViewById(R.id.textAction1).setText(
				cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_TOTAL") + ": " +
				psCommon.INSTANCE.getNFormat().format(levels.coinsTotal + levels.notesTotal));
		// The total shown above comes from the snapshot's coinsTotal and notesTotal fields, not
		// from the rows added here, so whoever fills EdrLevels must set those totals to match.
		levelsDialog.getDialogView().<TextView>findViewById(R.id.textAction1).setTypeface(psCommon.INSTANCE.getTf_Bold());
	}

	// ========================================================================
	// EdrLevels - snapshot of the content of the cassettes of the device
	// ========================================================================

	public static class EdrLevels {
		/**
		 * The three lists start empty rather than null, but being public they can be replaced,
		 * which is why each finder below checks for null.
		 */
		public ArrayList<CoinLevel> coinLevels = new ArrayList<>();
		public ArrayList<BillLevel> recyclerLevels = new ArrayList<>();
		public ArrayList<BillLevel> stackerLevels = new ArrayList<>();
		/**
		 * coinsTotal and notesTotal are only summed for the displayed and printed total; nothing
		 * here derives them from the lists.
		 */
		public double coinsTotal;
		public double notesTotal;

		/**
		 * One coin row: value is the worth of a single coin and count the number held; the entry
		 * named "Stacker" is treated apart by every consumer in this class.
		 */
		public static class CoinLevel {
			public String name;
			public double value;
			public long count;

			public CoinLevel(String name, double value, long count) {
				this.name = name;
				this.value = value;
				this.count = count;
			}
		}

		public static class BillLevel {
			public String name;
			public double value;
			public long count;

			public BillLevel(String name, double value, long count) {
				this.name = name;
				this.value = value;
				this.count = count;
			}
		}

		// Helper: find stacker coin entry (name = "Stacker")
		public CoinLevel findStackerEntry() {
			// Returns the first entry named "Stacker", or null when the list is null or holds
			// none.
			if (coinLevels == null) return null;
			for (CoinLevel cl : coinLevels) {
				if (pBasics.isEquals(cl.name, "Stacker")) return cl;
			}
			return null;
		}

		// Helper: find coin level by value (excludes the virtual stacker entry)
		public CoinLevel findCoinByValue(double denomination) {
			// Uses exact double equality, so a stored 0.5 matches 0.5, while a computed 0.1+0.2
			// would not match a stored 0.3; the first match wins.
			if (coinLevels == null) return null;
			for (CoinLevel cl : coinLevels) {
				if (cl.value == denomination && !pBasics.isEquals(cl.name, "Stacker")) return cl;
			}
			return null;
		}

		// Helper: find recycler bill level by denomination
		public BillLevel findRecyclerByValue(double denomination) {
			// Returns the first recycler bill whose value equals the denomination exactly, or
			// null.
			if (recyclerLevels == null) return null;
			for (BillLevel bl : recyclerLevels) {
				if (bl.value == denomination) return bl;
			}
			return null;
		}

		// Helper: find stacker bill level by denomination
		public BillLevel findStackerByValue(double denomination) {
			// Same lookup as findRecyclerByValue, over the stacker list.
			if (stackerLevels == null) return null;
			for (BillLevel bl : stackerLevels) {
				if (bl.value == denomination) return bl;
			}
			return null;
		}
	}

	/**
	 * Plain holder filled by subclasses in getEdrInfoExtra; it has no behaviour of its own.
	 */
	public static class EdrInfoExtra {
		public double amountEntered;
		public double amountRequested;
		public double amountReturned;
	}

	// ========================================================================
	// DailyCloseData - date range and totals from a cash closing
	// ========================================================================

	public static class DailyCloseData {
		/**
		 * The two dates form the printed range line and the six totals are printed as amount rows
		 * in declaration order by doPrintDailyClose.
		 */
		public Date fromDate;
		public Date toDate;
		public double totalIn;
		public double totalOut;
		public double totalPayments;
		public double totalOpIn;
		public double totalOpOut;
		public double totalContent;
	}

	// ========================================================================
	// isDailyCloseAvailable - whether the given exporter can print a daily close
	// ========================================================================

	public static boolean isDailyCloseAvailable(String exporterCode) {
		// Only the VNE exporter can report a daily close.
		if (cExporterEDRVNE.isInstanciable(exporterCode)) return cExporterEDRVNE.isDailyCloseAvailable();
		// Any exporter code that the VNE class does not accept reports no daily close.
		return false;
	}

	// ========================================================================
	// printDailyClose - confirms with user then prints daily close report
	// ========================================================================

	public void printDailyClose(final DailyCloseData closeData) {
		// Whatever the answer, a PrintDailyCloseTask is posted to the main looper, and that task
		// decides whether to print, so printing runs after this callback has returned.
		pQuestion.RunNoModal(
			cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
			cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_DAILYCLOSE_QUESTION"),
			mContext, (sender, result) -> {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new PrintDailyCloseTask(cExporterEDRSkeleton.this, result, closeData));
			});
	}

	/**
	 * The line width starts at 40 and is chosen from the printer's command-length string, compared
	 * without regard to case: "57" and "57NOCOMPRESS" give 31, "60" gives 56, and "80NOCOMPRESS"
	 * gives 40. Any other value, or no printer at all, keeps 40.
	 */
	public final void doPrintDailyClose(DailyCloseData closeData) {
		fpDevicePrinter xImpresora = dDevices.loadDevicePrinter();
		int numMed = 40;
		if (xImpresora != null) {
			if (pBasics.isEqualsIgnoreCase("57", xImpresora.Get_Command_Length())) numMed = 31;
			if (pBasics.isEqualsIgnoreCase("60", xImpresora.Get_Command_Length())) numMed = 56;
			if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", xImpresora.Get_Command_Length())) numMed = 40;
			if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", xImpresora.Get_Command_Length())) numMed = 31;
		}

		GenericPrintData xdatos = new GenericPrintData();
		// The report is stamped with the name of the user currently logged in to the core and with
		// the current date and time.
		xdatos.Empleado = cTicket.getNombreUsuario(cCore.INSTANCE.getCodigoUsuario());
		xdatos.titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION");
		// The range is fromDate's date and time, a dash, then toDate's date and time, each
		// formatted by the culture-aware helpers.
		xdatos.rango = pBasics.getStringFromDateDDMMYYYYCulture(closeData.fromDate) + " " + pBasics.getStringFromTimeHHMMCulture(closeData.fromDate)
				+ " - " + pBasics.getStringFromDateDDMMYYYYCulture(closeData.toDate) + " " + pBasics.getStringFromTimeHHMMCulture(closeData.toDate);
		xdatos.Fecha = pBasics.getStringFromDateDDMMYYYYCulture(new Date());
		xdatos.Hora = pBasics.getStringFromTimeHHMMCulture(new Date());
		xdatos.ISPRINT2LINEAS = "No";
		xdatos.ISNOTPRINT2LINEAS = "Yes";

		// The separator is a row of dashes exactly numMed long, for example 31 dashes for a "57"
		// printer.
		xdatos.LINE = "";
		while (xdatos.LINE.length() < (numMed))
			xdatos.LINE += "-";

		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_IN"), closeData.totalIn));
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_OUT"), closeData.totalOut));
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_PAYMENTS"), closeData.totalPayments));
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_OP_IN"), closeData.totalOpIn));
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_OP_OUT"), closeData.totalOpOut));
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_DAILYCLOSE_CAPTION_TOTAL_CONTENT"), closeData.totalContent));

		// Two blank lines end the report after the six amount rows.
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));
		// An IOException from printing is only written to the stack trace; no message reaches the
		// user and nothing is retried.
		try {
			cGenericPrint.GenericPrint(xdatos, true, psCommon.INSTANCE.getCURRENT_LANGUAGE());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ========================================================================
	// confirmPrintLevels - confirms with user then prints cassette levels report
	// ========================================================================

	public final void confirmPrintLevels(final EdrLevels levels) {
		pQuestion.RunNoModal(
			cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
			cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_LEVELS_QUESTION"),
			mContext, (sender, result) -> {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new PrintLevelsTask(cExporterEDRSkeleton.this, result, levels));
			});
	}

	/**
	 * Picks the same line width as doPrintDailyClose, then prints sections for coins, recycler
	 * notes and stacker notes, each after a blank line, followed by the grand total.
	 */
	public final void doPrintLevels(EdrLevels levels) {
		fpDevicePrinter xImpresora = dDevices.loadDevicePrinter();
		int numMed = 40;
		if (xImpresora != null) {
			if (pBasics.isEqualsIgnoreCase("57", xImpresora.Get_Command_Length())) numMed = 31;
			if (pBasics.isEqualsIgnoreCase("60", xImpresora.Get_Command_Length())) numMed = 56;
			if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", xImpresora.Get_Command_Length())) numMed = 40;
			if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", xImpresora.Get_Command_Length())) numMed = 31;
		}

		GenericPrintData xdatos = new GenericPrintData();
		GenericPrintData.ReceiptLegData linea = xdatos.new ReceiptLegData();
		xdatos.Empleado = cTicket.getNombreUsuario(cCore.INSTANCE.getCodigoUsuario());
		xdatos.titulo = cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_PRINTLEVELS_CAPTION");
		// The levels report is a point-in-time snapshot, so its range line is left empty.
		xdatos.rango = "";
		xdatos.Fecha = pBasics.getStringFromDateDDMMYYYYCulture(new Date());
		xdatos.Hora = pBasics.getStringFromTimeHHMMCulture(new Date());
		xdatos.ISPRINT2LINEAS = "No";
		xdatos.ISNOTPRINT2LINEAS = "Yes";

		xdatos.LINE = "";
		while (xdatos.LINE.length() < (numMed))
			xdatos.LINE += "-";

		// Blank line
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));

		// --- Coins section ---
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("SECTION_COINS")));
		// The coin subtotals follow the same rule as showLevels: the "Stacker" entry is count
		// divided by 100, every other entry is value times count, and zero counts are still
		// printed.
		for (EdrLevels.CoinLevel coinLevel : levels.coinLevels) {
			if (pBasics.isEquals("Stacker", coinLevel.name)) {
				xdatos.AddLeg(buildDenominationLeg(xdatos, numMed, coinLevel.name, coinLevel.count, (double) coinLevel.count / 100.0d));
			} else {
				xdatos.AddLeg(buildDenominationLeg(xdatos, numMed, coinLevel.name, coinLevel.count, coinLevel.value * coinLevel.count));
			}
		}

		// Blank line
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));

		// --- Recycler section ---
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("SECTION_NOTES_RECYCLER")));
		// Zero-count recycler and stacker bills are left out, matching the dialog.
		for (EdrLevels.BillLevel billLevel : levels.recyclerLevels) {
			if (billLevel.count > 0) {
				xdatos.AddLeg(buildDenominationLeg(xdatos, numMed, billLevel.name, billLevel.count, billLevel.count * billLevel.value));
			}
		}

		// Blank line
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));

		// --- Stacker section ---
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("SECTION_NOTES_STACKER")));
		for (EdrLevels.BillLevel billLevel : levels.stackerLevels) {
			if (billLevel.count > 0) {
				xdatos.AddLeg(buildDenominationLeg(xdatos, numMed, billLevel.name, billLevel.count, billLevel.count * billLevel.value));
			}
		}

		// Blank line
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));

		// Totals
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("SECTION_TOTALS")));
		// As in the dialog, the printed total is coinsTotal plus notesTotal rather than the sum of
		// the printed rows.
		xdatos.AddLeg(buildAmountLeg(xdatos, numMed, cComponentsCommon.INSTANCE.getMasterLanguageString("REPORT_TOTAL_AMOUNT"), levels.coinsTotal + levels.notesTotal));

		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));
		xdatos.AddLeg(buildTextLeg(xdatos, numMed, ""));
		try {
			cGenericPrint.GenericPrint(xdatos, true, psCommon.INSTANCE.getCURRENT_LANGUAGE());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run on the main thread; both paths of setFillDialogMainText make sure of this. It
	 * writes the textAction view, which is separate from the textAction1 status view, and swallows
	 * any lookup or cast exception.
	 */
	private void applyFillDialogMainText(String mainText) {
		if (fillDialog != null) {
			try {
				TextView textAction = (TextView) fillDialog.getAlertDialog().findViewById(R.id.textAction);
				if (textAction != null) {
					textAction.setText(mainText);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Carries the skeleton, the question result and the data into a Runnable posted to the main
	 * looper; a static class with an explicit reference keeps that capture explicit.
	 */
	private static class PrintDailyCloseTask implements Runnable {

		private final cExporterEDRSkeleton skel;
		private final pQuestion.DialogResult result;
		private final DailyCloseData closeData;

		public PrintDailyCloseTask(final cExporterEDRSkeleton skel, final pQuestion.DialogResult result, final DailyCloseData closeData) {
			this.skel = skel;
			this.result = result;
			this.closeData = closeData;
		}

		@Override
		public void run() {
				// Only an OK answer prints; any other result ends the task without output.
				if (this.result == pQuestion.DialogResult.OK) {
					skel.doPrintDailyClose(this.closeData);
				}
		}

	}

	/**
	 * Same pattern as PrintDailyCloseTask, applied to a levels snapshot.
	 */
	private static class PrintLevelsTask implements Runnable {

		private final cExporterEDRSkeleton skel;
		private final pQuestion.DialogResult result;
		private final EdrLevels levels;

		public PrintLevelsTask(final cExporterEDRSkeleton skel, final pQuestion.DialogResult result, final EdrLevels levels) {
			this.skel = skel;
			this.result = result;
			this.levels = levels;
		}

		@Override
		public void run() {
				// Printing happens only when the user confirmed with OK.
				if (this.result == pQuestion.DialogResult.OK) {
					skel.doPrintLevels(this.levels);
				}
		}

	}

}
