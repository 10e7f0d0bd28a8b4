/*
 * Turns a byte stream of CRLF-separated printer commands into receipt lines, then posts them as
 * JSON to a printer service at this device's local IPv4 address. Formatting in the commands is
 * given by angle-bracket tags. print builds a Receipt, and setCommandToProcess copies the bytes
 * into pendingBytes and calls processNextCommand until they are used up. Each call cuts off one
 * command and hands it to processNextCommand_internal, which appends text, image, QR code, barcode
 * or line-break entries to the shared lines list. Alignment, font size, double width and height,
 * color and inversion live in fields, so a tag formats its own line and every later one until
 * another tag resets it.
 */
package com.selvorix.devices.cm5;

import android.graphics.Color;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.cm5.components.cHttpPaymentResponse;
import com.selvorix.devices.cm5.components.cHttpPrinterRequest;
import com.selvorix.devices.cm5.printerDevice.Receipt.ReceiptLine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import com.selvorix.base.common.JsonDeserializer;
import org.apache.commons.text.StringEscapeUtils;

public class printerDevice {
	/**
	 * Font sizes that the charsizefontlarge and charsizefontsmall tags switch to.
	 */
	public int largeFontSize=18;
	public int smallFontSize=16;

	/**
	 * Formatting state carried from one command to the next; processNextCommand_internal reads it
	 * at the start of each command and writes it back once the tags are applied.
	 */
	public Alignment alignment=Alignment.Left;
	public int fontSize=18;
	public boolean doubleWidth=false;
	public boolean doubleHeight=false;
	public int color = Color.BLACK;
	public boolean inverted=false;
	/**
	 * Set by a noinverted tag; the next line or line break that is emitted clears both inverted
	 * and this flag.
	 */
	public boolean invertPending=false;


	/**
	 * Bytes still to be split into commands; setCommandToProcess fills it and each
	 * processNextCommand call shrinks it.
	 */
	public byte[] pendingBytes;
	/**
	 * The caller's list, set by setCommandToProcess; entries are appended to it in place.
	 */
	public List<Receipt.ReceiptLine> lines;
	/**
	 * A line break is a text entry holding only a newline at font size 8, and it keeps the
	 * ReceiptLine default alignment of CENTER.
	 */
	public static ReceiptLine createLineBreak() {
		ReceiptLine result=new ReceiptLine();
		result.setLineType(ReceiptLine.LineType.TEXT);
		result.setText("\n");
		result.setFontSize(8);
		return result;
	}
	public enum Alignment {Left,Center,Right};
	/**
	 * Gson turns this into the JSON body, so every public field here, the print settings as well
	 * as lines, appears in it.
	 */
	public static class Receipt {
		public ArrayList<ReceiptLine> lines=new ArrayList<Receipt.ReceiptLine>();

		public String fontName="Droid Sans Mono";
		public boolean bold=true;
		public int leftMargin=0;
		public int lineSpacing=2;

		public static class ReceiptLine {
			public enum LineType {TEXT,IMAGE,BARCODE,QRCODE};
			/**
			 * Stores the type as the string carried in the JSON; QRCODE is sent as "QR".
			 */
			public ReceiptLine setLineType(LineType value) {
				switch (value) {
					case TEXT: this.type="TEXT";
						break;
					case IMAGE: this.type="IMAGE";
						break;
					case BARCODE: this.type="BARCODE";
						break;
					case QRCODE: this.type="QR";
						break;
				}
				return this;
			}
			public ReceiptLine setText(String text) {
				// Text is escaped for ECMAScript here, which is why print later removes Gson's
				// second level of backslashes; null stays null.
				this.text = text!=null ? StringEscapeUtils.escapeEcmaScript(text) : text;
				return this;
			}
			public ReceiptLine setQrSize(int value) {
				this.qrSize=value;
				return this;
			}
			public ReceiptLine setBarcodeScale(int value) {
				this.barcodeScale=value;
				return this;
			}
			public ReceiptLine setImageData(String value) {
				this.imageData=value;
				return this;
			}
			public ReceiptLine setBarcodeHeight(int value) {
				this.barcodeHeight=value;
				return this;
			}
			public ReceiptLine setFontSize(int value) {
				this.fontSize=value;
				return this;
			}
			public ReceiptLine setCode(String value) {
				this.code = value;
				return this;
			}
			public ReceiptLine setBold(boolean value) {
				this.bold = value;
				return this;
			}
			public enum BarcodeType {
				CODABAR, CODE_39, CODE_93, CODE_128, EAN_8, EAN_13, ITF, UPC_A, UPC_E
			}

			public ReceiptLine setBarcodeType(BarcodeType value) {
				switch (value) {
					case CODABAR: this.barcodeTypeName="CODABAR";
						break;
					case CODE_39: this.barcodeTypeName="CODE_39";
						break;
					case CODE_93: this.barcodeTypeName="CODE_93";
						break;
					case CODE_128: this.barcodeTypeName="CODE_128";
						break;
					case EAN_8: this.barcodeTypeName="EAN_8";
						break;
					case EAN_13: this.barcodeTypeName="EAN_13";
						break;
					case ITF: this.barcodeTypeName="ITF";
						break;
					case UPC_A: this.barcodeTypeName="UPC_A";
						break;
					case UPC_E: this.barcodeTypeName="UPC_E";
						break;
				}
				return this;
			}
			public ReceiptLine setAlign(Alignment value) {
				switch (value) {
					case Left: this.align="LEFT";
						break;
					case Center: this.align="CENTER";
						break;
					case Right: this.align="RIGHT";
						break;
				}
				return this;
			}

			public String type;
			public String text;
			public String extra;
			public boolean bold;
			public String code;
			/**
			 * Lines whose alignment is never set, such as line breaks and QR codes, are centered.
			 */
			public String align="CENTER";
			public int fontSize;
			public int barcodeHeight;
			public int barcodeWidth;
			public int barcodeScale;
			public String barcodeTypeName;
			public String imageData;
			public int qrSize;
			public boolean inverted;
		}
	}
	// Returns the first position of find inside value, or -1 if it does not occur.
	public int indexOf(byte[] value,byte[]find) {
		int i;
		int len=find.length;
		// i runs from 0 to value.length - len, so only matches that fit completely are checked; if
		// find is longer than value the loop never runs and -1 results, and an empty find matches
		// at 0.
		for (i=0;i<=(value.length-len+1)-1;i++) {
			boolean found=true;
			for (int j=0;j<len;j++) {
				if (value[i+j]!=find[j]) {
					found=false;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}
	public byte[] rawBytes;
	public boolean isEnded(){
		if (pendingBytes==null) return true;
		return pendingBytes.length<=0;
	}

	public static String getLocalIpAddress(){
		try {
			// Returns the first non-loopback IPv4 address over all interfaces, in the order the
			// platform lists them, and null when there is none or listing fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			if (psCommon.INSTANCE.isExtendedLog())
				Log.e("ServerActivity", ex.toString());
		}
		return null;
	}

	public void print(int commandNumber, byte[] commandToProcess) {
		// setCommandToProcess appends into receipt.lines, so the serialized receipt holds
		// everything parsed from commandToProcess.
		Receipt receipt=new Receipt();
		setCommandToProcess(commandToProcess, receipt.lines);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = gson.toJson(receipt,Receipt.class);
		// setText has already escaped the text for ECMAScript, and Gson escapes each backslash
		// again. This undoes Gson's escaping of those backslashes and of the quotes they escape, so
		// the receiver sees a single level of escaping.
		json = json.replaceAll("\\\\\\\\(?:\\\\(\"))?", "\\\\$1");

		String ip = getLocalIpAddress();
		// The printer endpoint is reached over HTTPS on port 2001 of this device's own address.
		String url="https://"+ip+":2001/v1/device/printer";
		cHttpPaymentResponse response = new cHttpPrinterRequest().doRequest(url, "POST", json);
		if (psCommon.INSTANCE.isExtendedLog())
			response.getCode();
	}
	// Takes the next CRLF-terminated command off the pending bytes and processes it.
	public void processNextCommand(){
		int pos = indexOf(pendingBytes, new byte[]{0x0D, 0x0A});
		String cmd;
		try {
			if (pos>=0) {
				// Bytes are decoded with the platform default charset; with no CRLF left, the
				// whole remainder is one command.
				cmd = new String(Arrays.copyOfRange(pendingBytes, 0, pos));
			} else cmd = new String(pendingBytes);
		} catch (Exception e) {
			e.printStackTrace();
			cmd = "";
		}
		// A found CRLF always has both bytes inside the array, so the remainder starts after it
		// and may be empty. For example, "AB\r\nC" yields "AB" and leaves "C", and the next call
		// yields "C" and empties the buffer. A trailing CRLF therefore adds no extra empty
		// command.
		if (pos>=0 && pos<pendingBytes.length-1)
			pendingBytes = Arrays.copyOfRange(pendingBytes, pos + 2, pendingBytes.length);
		else pendingBytes = new byte[0];

		processNextCommand_internal(cmd);
	}
	/**
	 * Shape of the JSON inside a printbarcode tag; only codeValue is read.
	 */
	public class CodeBarClass {
		public byte[] codeValue;
		public int codeHeight;
		public int codeType;

	}

	public void processNextCommand_internal(String command){


		// An empty command, for example from two CRLFs in a row, prints a line break and leaves
		// the formatting state untouched.
		if (!pBasics.isNotNullAndEmpty(command)){

			lines.add(createLineBreak());
			return;
		}
		if (pBasics.isEquals("\r\n",command)) {

			lines.add(createLineBreak());
			return;
		}
		// Commands with any of these image tags are dropped whole, with no line added.
		if (command.contains("<printimagedefinednormal>")){
			command=command.replace("<printimagedefinednormal>","");
			return;
		}
		if (command.contains("<printimagedefineddwidth>")){
			command=command.replace("<printimagedefineddwidth>","");
			return;
		}
		if (command.contains("<printimagedefineddheight>")){
			command=command.replace("<printimagedefineddheight>","");
			return;
		}
		if (command.contains("<printimagedefineddouble>")){
			command=command.replace("<printimagedefineddouble>","");
			return;
		}
		Alignment currentAlign=Alignment.Left;
		int currentFontSize=20;
		boolean currentDoubleWidth = false;
		boolean currentDoubleHeight = false;
		int currentColor = Color.BLACK;

		// The working values start from the stored state, so a command without tags inherits the
		// previous format.
		currentFontSize=fontSize;
		currentDoubleWidth=doubleWidth;
		currentDoubleHeight=doubleHeight;
		currentColor=color;
		currentAlign=alignment;
		boolean currentInverted=inverted;

		// Each tag is removed from the text once handled. When opposite tags share a command, the
		// later check wins, not the later position: black beats red, center beats left, right
		// beats both, and small beats large.
		if (command.contains("<colorred>")) {
			command = command.replace("<colorred>", "");
			currentColor = Color.RED;
		}
		if (command.contains("<colorblack>")) {
			command = command.replace("<colorblack>", "");
			currentColor = Color.BLACK;
		}
		// When both tags are present, the one that comes last wins.
		if (command.contains("<inverted>") && command.contains("<noinverted>")) {
			int mPosInv = command.indexOf("<inverted>");
			int mPosNInv = command.indexOf("<noinverted>");
			if (mPosInv>=mPosNInv) {
				inverted=true;
				invertPending = false;
				currentInverted=true;
			} else {
				inverted=false;
				invertPending = true;
				currentInverted=false;
			}
			command=command.replace("<inverted>", "").replace("<noinverted>", "");
		}
		// These fire only when just one of the two tags is present, because the block above
		// removes both.
		if (command.contains("<inverted>")) {
			command = command.replace("<inverted>", "");
			inverted=true;
			currentInverted=true;
			invertPending = false;
		}
		if (command.contains("<noinverted>")) {
			command = command.replace("<noinverted>", "");
			inverted=false;
			currentInverted=false;
			invertPending = true;
		}

		if (command.contains("<alignleft>")) {
			currentAlign=Alignment.Left;
			command=command.replace("<alignleft>","");
		}
		if (command.contains("<aligncenter>")) {
			currentAlign=Alignment.Center;
			command=command.replace("<aligncenter>","");
		}
		if (command.contains("<alignright>")) {
			currentAlign=Alignment.Right;
			command=command.replace("<alignright>","");
		}

		if (command.contains("<charsizefontlarge>")) {
			currentFontSize=largeFontSize;
			command=command.replace("<charsizefontlarge>","");
		}
		if (command.contains("<charsizefontsmall>")) {
			currentFontSize=smallFontSize;
			command=command.replace("<charsizefontsmall>","");
		}
		if (command.contains("<charsizenormalwidth>")) {
			command=command.replace("<charsizenormalwidth>","");
			currentDoubleWidth=false;
		}
		if (command.contains("<charsizedoublewidth>")) {
			command=command.replace("<charsizedoublewidth>","");
			currentDoubleWidth=true;
		}
		if (command.contains("<charsizenormalheight>")) {
			command=command.replace("<charsizenormalheight>","");
			currentDoubleHeight=false;
		}
		if (command.contains("<charsizedoubleheight>")) {
			command=command.replace("<charsizedoubleheight>","");
			currentDoubleHeight=true;
		}
		// Strips the whole "<leftmargin value=...>" tag; its value is not used.
		if (command.contains("<leftmargin value=")) {
			int iStart=command.indexOf("<leftmargin value=");
			// 18 is the length of "<leftmargin value=", so the scan for the closing '>' starts
			// right after it; if no '>' follows, the tag stays in the text.
			int cnt = iStart+18;
			while (cnt<command.length()) {
				if (pBasics.isEquals(">",command.substring(cnt,cnt+1))) {
					command = command.replace(command.substring(iStart,cnt+1),"");
					break;
				}
				cnt=cnt+1;
			}
		}
		// A rawdata command adds no line and returns before the state is saved, so alignment, size
		// and color tags in it are lost, while inversion changes made above are already in the
		// fields.
		if (command.contains("<rawdata>")){
			int pos=command.indexOf("</rawdata>");
			byte[] display = (pos < 0) ? new byte[0] : Arrays.copyOfRange(command.getBytes(), 9, pos);
			return;
		}
		// Expects both bitmap tags. The hex between them goes through pBasics.fromHexString and
		// becomes a centered image line. The return discards any text after the closing tag and
		// the command's other formatting changes.
		if (command.contains("<printbitmap>")) {
			int iStart = command.indexOf("<printbitmap>")+"<printbitmap>".length();
			int iEnd = command.indexOf("</printbitmap>");
			String resValues=command.substring(iStart,iEnd);
			int len=(iEnd+"</printbitmap>".length());
			command=command.substring(len);
			String fileData=pBasics.fromHexString(resValues);

			ReceiptLine line = new ReceiptLine();
			line.setLineType(ReceiptLine.LineType.IMAGE);
			line.setAlign(Alignment.Center);
			line.setImageData(fileData);
			lines.add(line);
			return;
		}

		if (command.contains("<printqrcode>")) {
			int iEnd=command.indexOf("</printqrcode>");
			// The code is taken from character 13, the length of "<printqrcode>", so the tag must
			// open what is left of the command. No return follows, so text after the closing tag
			// becomes a text line below the QR code.
			byte[] display=command.substring("<printqrcode>".length(),iEnd).getBytes();
			int len=(iEnd+"</printqrcode>".length());
			command=command.substring(len);
			String code = new String(display);
			ReceiptLine line = new ReceiptLine();
			line.setLineType(ReceiptLine.LineType.QRCODE);
			line.setCode(code);
			line.setQrSize(120);
			lines.add(line);
		}

		if (command.contains("<printbarcode>")) {
			int iEnd=command.indexOf("</printbarcode>");

			byte[] resValues=Arrays.copyOfRange(command.getBytes(),"<printbarcode>".length(),iEnd);
			int len=(iEnd+"</printbarcode>".length());
			command=command.substring(len);
			String resCode = new String(resValues);
			// The tag's content is parsed as JSON into CodeBarClass, and only codeValue, as a
			// string, reaches the line; height 50, CODE_128 and scale 1 are fixed here.
			CodeBarClass obj = (CodeBarClass) JsonDeserializer.fromJson(resCode, CodeBarClass.class);

			ReceiptLine line = new ReceiptLine();
			line.setLineType(ReceiptLine.LineType.BARCODE);
			line.setAlign(Alignment.Center);
			line.setCode(new String(obj.codeValue));
			line.setBarcodeHeight(50);
				ReceiptLine.BarcodeType codeType = ReceiptLine.BarcodeType.CODE_128;
			line.setBarcodeType(codeType);
			line.setBarcodeScale(1);

			lines.add(line);
		}

		// Saves this command's format for the commands that follow.
		alignment=currentAlign;
		fontSize=currentFontSize;
		doubleHeight=currentDoubleHeight;
		doubleWidth=currentDoubleWidth;
		color=currentColor;
		inverted=currentInverted;

		// A command made only of tags, such as "<aligncenter><charsizefontlarge>", still prints a
		// blank line after changing the state.
		if (!pBasics.isNotNullAndEmpty(command)){
			if (invertPending){
				inverted=false;
				invertPending=false;
			}

			lines.add(createLineBreak());
			return;
		}

		// Text is bold whenever double width or double height is active.
		boolean currentIsBold = false;
		if (currentInverted) {
			if ((currentDoubleWidth==false) && (currentDoubleHeight==false)) currentIsBold=false; else currentIsBold=true;
		} else {
			if ((currentDoubleWidth==true) || (currentDoubleHeight==true)) currentIsBold=true; else currentIsBold=false;

		}
		// The text line takes size, bold and alignment; color and inversion are not written into
		// the line.
		ReceiptLine line = new ReceiptLine();
		line.setLineType(ReceiptLine.LineType.TEXT);
		line.setText(command);
		line.setFontSize(currentFontSize);
		line.setBold(currentIsBold);
		line.setAlign(currentAlign);
		lines.add(line);
		 if (invertPending){
			inverted=false;
			invertPending=false;
		}
	}


	public void setCommandToProcess(byte[] value, List<Receipt.ReceiptLine> lines) {
		if (value!=null)
			pendingBytes=value.clone(); else pendingBytes=new byte[0];
		this.lines=lines;
		// Every processNextCommand call shortens or empties pendingBytes, so the loop ends.
		while (!isEnded()){
			processNextCommand();
		}

	}
}
