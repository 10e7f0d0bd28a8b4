/*
 * Formats a card-terminal response into fixed-width text lines for a printed receipt. Make clears
 * the lines, reads the response fields by key, and calls addHeader, addCardSection,
 * addAmountSection and addFooter in that order, so sections appear top to bottom in call order.
 * Every section writes through addLine, addCenteredLine, addLeftLine or addSeparator, and all of
 * them use lineChars as the width. Label/value rows pad the label to the width left over after the
 * value, so the value ends flush at the right edge. The label strings are static, so changing one
 * changes every Receipt.
 */
package com.selvorix.pos.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Receipt {
	public static String ThankYouLocalizedString = "Thank You!";
	public static String AcceptMessageLocalizedString = "I accept the transaction";
	public static String NoSignRequiredLocalizedString = "Signature is not required";
	public static String VerifiedByPIN = "Verified by PIN";
	public static String SignLocalizedString = "Sign";
	public static String TransactionLocalizedString = "Transaction Is";
	public static String InvoiceLocalizedString = "Invoice";
	public static String AuthCodeLocalizedString = "Auth Code";
	public static String RRNLocalizedString = "RRN";
	public static String AIDLocalizedString = "AID";
	public static String RetainReceiptLocalizedString = "Retain Receipt";
	public static String ApprovedLocalizedString = "Approved";
	public static String DeclinedLocalizedString = "Declined";

	public static String TerminalIDLocalizedString = "Terminal ID";
	public static String MerchantIDLocalizedString = "Merchant ID";
	public static String DateLocalizedString = "Date";
	public static String TimeLocalizedString = "Time";
	public static String CardNumberLocalizedString = "Card Number";
	public static String AmountLocalizedString = "Amount";

	public static String PurchaseLocalizedString = "Purchase";
	public static String ReversalLocalizedString = "Reversal";
	public static String RefundLocalizedString = "Refund";

	/**
	 * Holds the output of Make. The add methods append straight to it, so calling them outside
	 * Make adds lines after the current receipt.
	 */
	public List<String> lines = new ArrayList<String>();

	/**
	 * Width of every line in characters. At 30 the signature row is "Sign" followed by 26 dots.
	 */
	public int lineChars = 30;
	public boolean showIPayName = false;

	public Receipt() {
	}

	/**
	Builds the receipt lines from the fields of the response.
	@param mposResp - MPOSResponse
     */
	public void Make(MPOSResponse mposResp)
	{
		// Clearing first lets one Receipt be reused; without it, a second Make would append a
		// second receipt after the first.
		lines.clear();

		String merchantName = new String(mposResp.getResponse("MERCHANT_NAME"));
		String merchantAddresLine1 = new String(mposResp.getResponse("MERCHANT_AL1"));
		String merchantAddresLine2 = new String(mposResp.getResponse("MERCHANT_AL2"));
		String terminalID = new String(mposResp.getResponse("TERMINAL_ID"));
		String merchantID = new String(mposResp.getResponse("MERCHANT_ID"));
		String date = new String(mposResp.getResponse("TX_DATE_LOCAL"));
		String time = new String(mposResp.getResponse("TX_TIME_LOCAL"));

		addHeader(merchantName, merchantAddresLine1, merchantAddresLine2, terminalID, merchantID, date, time);


		String cardName = new String(mposResp.getResponse("AID_NAME"));
		String cardNumber = new String(mposResp.getResponse("PAN_MASKED"));
		// The EMBOSS_NAME field is what addCardSection prints as the third card line, under the
		// masked number.
		String cardExpiration = new String(mposResp.getResponse("EMBOSS_NAME"));

		String method = new String(mposResp.getResponse("METHOD"));
		String lastTxType = new String(mposResp.getResponse("LAST_TX_TYPE"));
		// Can be null for an unrecognised method, in which case addAmountSection leaves out the
		// heading line.
		String mTransactionType = getTransactionTypeLabel(method, lastTxType);

		addCardSection(cardName, cardNumber,cardExpiration);

		float amount = ByteArray.byteArrayToFloat(mposResp.getResponse("AMOUNT"));
		int currency = ByteArray.byteArrayToInt(mposResp.getResponse("CURRENCY"));
		addAmountSection(mTransactionType, amount, currency);

		// Only the exact text "00", ignoring case, counts as approved; anything else prints the
		// declined label.
		boolean isApproved = new String(mposResp.getResponse("APPROVAL")).equalsIgnoreCase("00");

		String authCode = new String(mposResp.getResponse("AUTH_CODE"));

		String RRN = new String(mposResp.getResponse("RRN"));

		String invoice = new String(mposResp.getResponse("STAN"));

		String aid = new String(mposResp.getResponse("AID"));

		int noSignatureRequired = ByteArray.byteArrayToInt(mposResp.getResponse("SIGNATURE_NOT_REQ"));//0-signature required 1-signature not required

		// The spaces around the text keep it apart from the asterisks it is centred in.
		String thankYouLocalization = " " + ThankYouLocalizedString + " ";

		// Only a value of exactly 1 suppresses the signature line; 0 or any other number prints
		// it.
		addFooter(isApproved, (noSignatureRequired == 1), authCode, RRN, invoice, aid, thankYouLocalization);
	}

	/**
	 * Direct methods map straight to a label. GET_TRN_DATA maps the last transaction code: "00" to
	 * purchase, "02" to reversal, "20" to refund. An unknown code gives an empty label, which
	 * prints a blank centred line. An unknown method gives null, so no heading is printed. A null
	 * method throws NullPointerException.
	 */
	public final String getTransactionTypeLabel(String method, String lastTxType) {
		if(method.equalsIgnoreCase("PURCHASE")) {
			return PurchaseLocalizedString;
		}
		else if(method.equalsIgnoreCase("REVERSAL")) {
			return ReversalLocalizedString;
		}
		else if(method.equalsIgnoreCase("REFUND")) {
			return RefundLocalizedString;
		}
		else if(method.equalsIgnoreCase("GET_TRN_DATA")) {
			if(lastTxType.equalsIgnoreCase("00")) {
				return PurchaseLocalizedString;
			}
			else if(lastTxType.equalsIgnoreCase("02")) {
				return ReversalLocalizedString;
			}
			else if(lastTxType.equalsIgnoreCase("20")) {
				return RefundLocalizedString;
			}
			else {
				return "";
			}
		}
		return null;
	}

	public final void addCardSection(String cardName, String cardNumber, String cardExpiration) {
		addLine(" ");

		if(cardName != null && !cardName.isEmpty()) {
			addCenteredLine(cardName);
			addLine(" ");
		}

		String maskedCardNumber;
		// Only the last four characters survive, so "476173******0119" becomes
		// "XXXX-XXXX-XXXX-0119". Input shorter than four characters is fully masked.
		if(cardNumber.length() >= 4) {
			maskedCardNumber = "XXXX-XXXX-XXXX-" + cardNumber.substring(cardNumber.length() - 4);
		}
		else {
			maskedCardNumber = "XXXX-XXXX-XXXX-XXXX";
		}

		addLeftLine(CardNumberLocalizedString);
		addLeftLine(maskedCardNumber);
		addLeftLine(cardExpiration);
	}

	public final void addFooter(boolean isApproved, boolean noSignatureRequired, String authCode, String RRN, String invoice, String aid, String thankYou) {
		addLine(" ");
		addCenteredLine(AcceptMessageLocalizedString);
		addLine(" ");
		if(noSignatureRequired) { //no need to sign
			addLeftLine(NoSignRequiredLocalizedString);
			// Uses addLine rather than addLeftLine, so this row is not padded to full width.
			addLine(VerifiedByPIN);
		}
		else {
			String signString = ""; //dots after the sign text that fill one line
			// If the Sign label is as long as the width or longer, the loop runs zero times and
			// addLine truncates the label.
			for(int i = 0; i < lineChars - SignLocalizedString.length(); i++){
				signString += ".";
			}
			String signLine = SignLocalizedString + signString;
			addLine(signLine);
			addLine(" ");
		}
		String statusLocalized = isApproved ? ApprovedLocalizedString : DeclinedLocalizedString;
		// With width 30 and "Approved" (8 chars), the label is padded to 22 and the status is
		// appended, giving a 30-character row with the status at the right edge.
		addLine(truncate(padRight(TransactionLocalizedString, lineChars - statusLocalized.length()), lineChars-statusLocalized.length()) + statusLocalized);
		addLine(truncate(padRight(InvoiceLocalizedString, lineChars - invoice.length()), lineChars-invoice.length()) + invoice);
		addLine(truncate(padRight(AuthCodeLocalizedString, lineChars - authCode.length()), lineChars-authCode.length()) + authCode);
		addLine(truncate(padRight(RRNLocalizedString, lineChars - RRN.length()), lineChars-RRN.length()) + RRN);
		// The AID row is printed only when an AID is present; the other rows are always printed.
		if(aid != null && !aid.isEmpty()) {
			addLine(truncate(padRight(AIDLocalizedString, lineChars - aid.length()), lineChars-aid.length()) + aid);
		}
		addLine(" ");
		addCenteredLine(RetainReceiptLocalizedString);
		addLine(" ");

		String thankYouLine = "";
		for(int i = 0 ; i < lineChars; i++ ) {
			thankYouLine += "*";
		}

		StringBuilder strBuilder = new StringBuilder(thankYouLine);
		// insert adds characters rather than overwriting them. With width 30 and " Thank You! "
		// (12 chars), it inserts at 9, making 42 characters. addLine then cuts this to 30, leaving
		// 9 asterisks, the text, and 9 asterisks.
		strBuilder.insert((lineChars-thankYou.length()) / 2, thankYou);
		thankYouLine = strBuilder.toString();

		addLine(thankYouLine);
		addSeparator('*');
	}

	public final void addHeader(String merchantName, String merchantAl1, String merchantAl2, String terminalId, String merchantId, String dateLocal, String timeLocal) {
		// Optional branded heading, controlled by setmShowIPayName.
		if(showIPayName) {
			addLine(" ");
			addCenteredLine("iPayWallet");
			addLine(" ");
		}
		addSeparator('=');
		addCenteredLine(merchantName);
		addSeparator('=');
		addLeftLine(merchantAl1);
		addLeftLine(merchantAl2);
		addLine(truncate(padRight(TerminalIDLocalizedString, lineChars - terminalId.length()), lineChars-terminalId.length()) + terminalId);
		addLine(truncate(padRight(MerchantIDLocalizedString, lineChars - merchantId.length()), lineChars-merchantId.length()) + merchantId);

		// The year comes from the system clock, because only the first four characters of
		// dateLocal are used.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String processedDate = "";
		// Process date
		if(dateLocal.length() >= 4) {
			// Characters 2-4 come first, then 0-2, then the year, so "0315" prints as "15/03/"
			// followed by the current year. Shorter input leaves the value empty and prints the
			// label alone.
			processedDate = "%s/%s/%s";
			processedDate = String.format(processedDate, dateLocal.substring(2, 4), dateLocal.substring(0, 2), year);
		}
		addLine(truncate(padRight(DateLocalizedString, lineChars - processedDate.length()), lineChars-processedDate.length()) + processedDate);

		String processedTime = "";
		if(timeLocal.length() >= 6) {
			processedTime = "%s:%s:%s";
			// "143005" becomes "14:30:05". Input shorter than six characters prints the label with
			// no value.
			processedTime = String.format(processedTime, timeLocal.substring(0, 2), timeLocal.substring(2, 4), timeLocal.substring(4, 6));
		}
		addLine(truncate(padRight(TimeLocalizedString, lineChars - processedTime.length()), lineChars-processedTime.length()) + processedTime);
	}

	public final void addAmountSection(String mTransactionType, float amount, int currency) {
		addLine(" ");
		if(mTransactionType != null) {
			addCenteredLine(mTransactionType);
		}
		addLine(" ");
		// The amount uses Java's default float text plus a trailing space, so 12.5f prints as
		// "12.5 ".
		String mCurrency = amount + " ";
		addLine(truncate(padRight(AmountLocalizedString, lineChars - mCurrency.length()), lineChars-mCurrency.length()) + mCurrency);
	}

	/**
	 * Trims text longer than the width but does not pad shorter text, so those lines stay shorter
	 * than lineChars.
	 */
	public final void addLine(String text)
	{
		if(text.length() > lineChars) {
			lines.add(truncate(text, lineChars));
		}
		else {
			lines.add(text);
		}
	}

	public final void addCenteredLine(String text)
	{
		String line = ""; //a line of spaces the text is centered in
		if(text.length() <  lineChars) {
			for(int i = 0 ; i < lineChars; i++ ) {
				line += " ";
			}
			StringBuilder strBuilder = new StringBuilder(line);
			// With width 30, "Invoice" (7 chars) is inserted at 11 into 30 spaces. addLine trims
			// the result, leaving 11 spaces before the text and 12 after.
			strBuilder.insert((lineChars-text.length()) / 2, text);
			line = strBuilder.toString();
			addLine(line);
		}
		else {
			// Text at least as long as the width is not centred; addLine cuts it to the width.
			addLine(text);
		}
	}

	public int getmLineChars() {
		return lineChars;
	}

	public boolean getmShowIPayName() {
		return showIPayName;
	}

	public final void addLeftLine(String text)
	{
		String line;
		// Shorter text is padded with spaces to exactly lineChars. Longer text goes through
		// addLine and is truncated.
		if(text.length() < lineChars) {
			line = padRight(text, lineChars);
			lines.add(line);
		}
		else {
			addLine(text);
		}
	}

	public final void addRightLine(String text)
	{
		String line;
		if(text.length() < lineChars) {
			// Pads on the left, so the text ends at the right edge.
			line = padLeft(text, lineChars);
			lines.add(line);
		}
		else {
			addLine(text);
		}
	}

	public final void addSeparator(char c)
	{
		String sep = "";
		// Builds exactly lineChars copies of the character, so separators always match the receipt
		// width.
		for (int i = 0; i < lineChars; i++){
			sep += c;
		}
		lines.add(sep);
	}

	public final String truncate(String value, int length)
	{
		if (value.length() > length) {
			return value.substring(0, length);
		}
		return value;
	}

	public static String padLeft(String text, int length){
		// A format width pads but never truncates, so text longer than length comes back
		// unchanged.
		return String.format("%1$" + length + "s", text);
	}

	public static String padRight(String text, int length){
		return String.format("%1$-" + length + "s", text);
	}

	public void setmLineChars(int mLineChars) {
		this.lineChars = mLineChars;
	}

	public void setmShowIPayName(boolean mShowIPayName) {
		this.showIPayName = mShowIPayName;
	}

	@Override
	public String toString()
	{
		StringBuilder sBuilder = new StringBuilder();
		// Produces a readable dump with CRLF line ends and a tab before each line, not the printed
		// receipt form.
		sBuilder.append("Receipt" + "\r\n" + "{\r\n");
		for (int i = 0; i < lines.size(); i++){
			String s = lines.get(i);
			sBuilder.append("\t" + s + "\r\n");
		}
		sBuilder.append("}\r\n");

		return sBuilder.toString();
	}
}
