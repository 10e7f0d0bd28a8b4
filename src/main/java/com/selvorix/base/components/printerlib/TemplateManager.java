/*
 * Builds printer byte streams from XML templates and from a data object read through public-field
 * reflection. LoadTemplate parses a template and caches it in documentCache. GenerateRawData first
 * takes PrinterModel from DevicePRT, then loadCommands walks the cached document. processCommand
 * turns each Command element into printer commands by its name attribute, expanding switch and
 * loop elements recursively, and each factory reads its settings through an AttributeMap. The
 * resulting commands are sized, concatenated and handed to the model's driver for final
 * processing. PrinterModel, PrintLanguage, labelMapper and DevicePRT are shared state that every
 * factory reads, so they must be set before generation starts.
 */
package com.selvorix.base.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPrinterCommon;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.devices.printers.cDriverGeneric;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

@SuppressWarnings("rawtypes")
public class TemplateManager {

	public static boolean isLogoLoaded;
	/**
	 * Every factory passes this model to each command it builds. GenerateRawData overwrites it
	 * from DevicePRT before building, so a value assigned by hand only lasts until the next
	 * GenerateRawData call.
	 */
	public pEnum.PrinterModelEnum PrinterModel = pEnum.PrinterModelEnum.Normal;
	/**
	 * Set only by Init. LoadTemplate checks it, but when it is false it only prints a stack trace
	 * and still loads the template.
	 */
	public Boolean initialized = false;
	public DocumentCache documentCache = new DocumentCache();
	/**
	 * loadCommands passes this mapper down the whole command tree, where printlabel and printmoney
	 * use it. It stays null unless assigned from outside.
	 */
	public LocalizeLabelMapper labelMapper = null;
	/**
	 * When set, it supplies the printer model, the paper width and the graphic width in
	 * GenerateRawData, and is handed to the font command. When null, GenerateRawData uses the
	 * Normal model with width 450 and mm80.
	 */
	public fpDevicePrinter DevicePRT = null;
	/**
	 * -1 means "use cComponentsCommon's current language". Any other value is used directly as the
	 * language id for the table, padding, translation and string encoding.
	 */
	public int PrintLanguage = -1;

	/**
	 * Returns -1 when the current region string is null or empty. Otherwise it parses the string
	 * as a decimal int, so a non-numeric region throws NumberFormatException to the caller.
	 */
	public static int getRegionId() {
		int region = -1;
		if (pBasics.isNotNullAndEmpty(psCommon.INSTANCE.getCURRENT_REGION())) {
			String sRegion = psCommon.INSTANCE.getCURRENT_REGION();
			region = Integer.parseInt(sRegion);
		}
		return region;
	}

	/**
	 * Like most factories here, this builds a throwaway CommandPrinter outer instance for
	 * PrinterModel only to create the inner command class. The attrs argument is not read.
	 */
	public final CommandPrinter.CommandPrintLogoHeader createLogoHeader(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandPrintLogoHeader(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandPrintLogoFooter createLogoFooter(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandPrintLogoFooter(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandPrintAndFeed createLineFeed(AttributeMap attrs) {
		// A missing "line" attribute yields 0 through getInt, and a non-numeric value throws
		// NumberFormatException.
		int lines = attrs.getInt("line");
		CommandPrinter.CommandPrintAndFeed command = (new CommandPrinter(
				this.PrinterModel)).new CommandPrintAndFeed(
				this.PrinterModel);
		command.SetLineNumber(lines);
		return command;
	}

	public final CommandPrinter.CommandFeedDots createUnitFeed(AttributeMap attrs) {
		// getByte parses a signed byte, so a unit above 127 throws NumberFormatException and a
		// missing one gives 0.
		byte unit = attrs.getByte("unit");
		return (new CommandPrinter(this.PrinterModel)).new CommandFeedDots(
				this.PrinterModel, unit);
	}

	public final CommandPrinter.CommandSetFont createSetFont(AttributeMap attrs) {
		CommandPrinter.CommandSetFont command = (new CommandPrinter(
				this.PrinterModel)).new CommandSetFont(this.PrinterModel);
		// The "font" value goes through fontMap, with FontLarge as the default. The device is
		// passed along and may be null when no printer is attached.
		command.applyFontType(attrs.getFontType("font"), DevicePRT);
		return command;
	}

	public final CommandPrinter.CommandSetLeftMargin createSetLeftMargin(AttributeMap attrs) {
		int leftmargin = attrs.getInt("margin");
		CommandPrinter.CommandSetLeftMargin command = (new CommandPrinter(
				this.PrinterModel)).new CommandSetLeftMargin(
				this.PrinterModel);
		command.setLeftMarginValue(leftmargin);
		return command;
	}

	public final CommandPrinter.CommandSetAlign createSetHAlign(AttributeMap attrs) {
		pPrinterCommon.HAlignType align = attrs.getHAlign("align");
		return (new CommandPrinter(this.PrinterModel)).new CommandSetAlign(
				this.PrinterModel, align);
	}

	public final CommandPrinter.CommandSetCharSize createSetCharSize(AttributeMap attrs) {
		// The x and y values default to 0 when absent. If the constructor throws, the trace is
		// printed and null is returned, which processCommand then reports as an unknown command.
		byte width = attrs.getByte("x");
		byte height = attrs.getByte("y");
		try {
		return (new CommandPrinter(this.PrinterModel)).new CommandSetCharSize(
				this.PrinterModel, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final CommandPrinter.CommandImage createPrintImage(AttributeMap attrs, Object field) {
		// The mapped value must be a byte[] holding an encoded image; getMappedBitmap decodes it
		// with BitmapFactory.
		Bitmap img = attrs.getMappedBitmap(field);
		return (new CommandPrinter(this.PrinterModel)).new CommandImage(
				this.PrinterModel, img);
	}

	public final CommandPrinter.CommandPrintImage createPrintImageDefined(AttributeMap attrs) {
		pPrinterCommon.PrintModeType printMode = attrs.getPrintMode("printmode");
		return (new CommandPrinter(this.PrinterModel)).new CommandPrintImage(
				this.PrinterModel, printMode);
	}

	public final CommandRasterImage createPrintSmallImage(AttributeMap attrs) {
		// "filename" is a file path decoded from disk. doubledensity is true only for "yes" or
		// "true", and the bitmap is converted to raster bytes with the second flag fixed to true.
		Bitmap img = attrs.getBitmap("filename");
		Boolean doubleDensity = attrs.getBoolean("doubledensity");

		byte[] data = ImageRasterHelper
				.ConvertShortBitmap(img, true, doubleDensity);
		return new CommandRasterImage(this.PrinterModel, data);
	}
	public final CommandPrinter.CommandImage createDefineImage(AttributeMap attrs, Object field) {
		// The mapped value must be the encoded image as a byte[]. It is decoded as is, and the
		// checks below then choose how the driver receives it.
		Bitmap img = ConvertColorImageToBW((byte[]) attrs.getMappedValue(field));
		// Drivers that accept bitmaps get the decoded image directly, and none of the raster
		// conversion below runs.
		if (cDriverGeneric.getDriver(PrinterModel).imageAsBitmap()) {
			return (new CommandPrinter(this.PrinterModel)).new CommandImage(
					this.PrinterModel, img);
		} else {
			byte[] data;
			if (img != null) {
				// A driver with its own bitmap processing takes precedence over the generic
				// ImageRasterHelper conversions.
				if (cDriverGeneric.getDriver(PrinterModel).ownBitmapProcess()) {
					data = cDriverGeneric.getDriver(PrinterModel).doBitmapProcess( img, true, cDriverGeneric.getDriver(PrinterModel).doubleBytesSize());
					return (new CommandPrinter(this.PrinterModel)).new CommandImage(
							this.PrinterModel, data);
				}
				// For drivers without double-byte size, the two Image1C70 models force the third
				// flag to true, and every other model passes the driver's own false. Double-byte
				// drivers use decodeBitmap instead.
				if (cDriverGeneric.getDriver(PrinterModel).doubleBytesSize() == false) {
					if ((PrinterModel == pEnum.PrinterModelEnum.Image1C70) || (PrinterModel == pEnum.PrinterModelEnum.Image1C70_Graphic))
						data = ImageRasterHelper.ConvertBitmap(img, true, true);
					else
						data = ImageRasterHelper.ConvertBitmap(img, true, cDriverGeneric.getDriver(PrinterModel).doubleBytesSize());
					return (new CommandPrinter(this.PrinterModel)).new CommandImage(
							this.PrinterModel, data);
				} else {
					data = ImageRasterHelper.decodeBitmap(img);
					return (new CommandPrinter(this.PrinterModel)).new CommandImage(this.PrinterModel, data);
				}
			} else {
				// Missing or undecodable image bytes still produce a command, carrying a null byte
				// array.
				return (new CommandPrinter(this.PrinterModel)).new CommandImage(
						this.PrinterModel, (byte[])null);
			}
		}
	}
	
	public final CommandPrinter.CommandResetImage createResetImageDefined(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandResetImage(
				this.PrinterModel);
	}
	
	
	public final CommandPrinter.CommandSetTable createSetTable(AttributeMap attrs) {
		int language = PrintLanguage;
		// Falls back to the app's current language when PrintLanguage is -1, the same rule the
		// string factories use.
		if (language == -1) language = cComponentsCommon.INSTANCE.getLanguage();
		return (new CommandPrinter(this.PrinterModel)).new CommandSetTable(this.PrinterModel, language);
	}

	public final CommandPrinter.CommandSetTabs createSetTabs(AttributeMap attrs) {
		String strtabs = (String) attrs.get("tabs");
		if (strtabs == null) {
			try {
				throw new Exception(
						"tabs attribute must be defined");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// "tabs" is a comma-separated list such as "8,16,24", which gives {8,16,24}. Each part
		// goes through Byte.parseByte unchanged, so " 16" with a space, or any value above 127,
		// throws NumberFormatException.
		String[] values = strtabs.split(",");
		byte tabs[] = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			tabs[i] = Byte.parseByte(values[i]);
		}
		return (new CommandPrinter(this.PrinterModel)).new CommandSetTabs(
				this.PrinterModel, tabs);
	}

	public final CommandPrinter.CommandNewLine createNewLine(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandNewLine(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandSeparatorLine createDrawLine(AttributeMap attrs) {
		// The separator width comes from "width" and is 0 when absent.
		int width = attrs.getInt("width");
		return (new CommandPrinter(this.PrinterModel)).new CommandSeparatorLine(
				this.PrinterModel, width);
	}

	public final CommandPrinter.CommandSetUnderline createSetUnderline(AttributeMap attrs) {
		pPrinterCommon.UnderlineType type = attrs.getUnderline("value");
		return (new CommandPrinter(this.PrinterModel)).new CommandSetUnderline(
				this.PrinterModel, type);
	}

	public final CommandPrinter.CommandSetPosition createSetPosition(AttributeMap attrs) {
		// Only the "x" attribute is read, and the column defaults to 0.
		int pos = attrs.getInt("x");
		return (new CommandPrinter(this.PrinterModel)).new CommandSetPosition(
				this.PrinterModel, pos);

	}

	public final CommandPrinter.CommandSetMotionUnits createDefineXYUnit(AttributeMap attrs) {
		// Both motion units are signed bytes parsed from "x" and "y", each 0 when missing.
		byte xunit = attrs.getByte("x");
		byte yunit = attrs.getByte("y");
		return (new CommandPrinter(this.PrinterModel)).new CommandSetMotionUnits(
				this.PrinterModel, xunit, yunit);
	}

	public final CommandPrinter.CommandSetLineSpacing createDefineInterline(AttributeMap attrs) {
		byte unit = attrs.getByte("y");
		return (new CommandPrinter(this.PrinterModel)).new CommandSetLineSpacing(
				this.PrinterModel, unit);
	}

	public final CommandPrinter.CommandDefaultLineSpacing createDefineDefaultInterline(
			AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandDefaultLineSpacing(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandDefineChars createDefineCustomChar(AttributeMap attrs) {
		// Packs several bitmap files into one payload: each image is a width byte followed by its
		// raster bytes. For two images with 10 and 12 raster bytes, size is 11 + 13 = 24, laid out
		// as [w0][10 bytes][w1][12 bytes].
		byte startc = attrs.getByte("startcode");
		byte endc = attrs.getByte("endcode");
		String[] names = ((String) attrs.get("filenames")).split(",");
		int size = 0;
		Bitmap[] raws = new Bitmap[names.length];
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		for (int i = 0; i < names.length; i++) {
			// Paths are trimmed, so "a.bmp, b.bmp" works. decodeFile reads each one from the file
			// system.
			raws[i] = BitmapFactory.decodeFile(names[i].trim());
			byte data[] = ImageRasterHelper.ConvertShortBitmap(
					raws[i], false, false);
			images.add(data);
			size += data.length + 1; // +1 is for image width
		}
		byte[] total = new byte[size];
		int offset = 0;
		for (int i = 0; i < names.length; i++) {
			byte[] data = images.get(i);
			int index = offset;
			// The cast keeps only the low 8 bits of the width, so a width of 300 is stored as 44.
			total[index++] = (byte) raws[i].getWidth();
			System.arraycopy(data, 0, total, index, data.length);
			offset = index + data.length;
		}
		return (new CommandPrinter(this.PrinterModel)).new CommandDefineChars(
				this.PrinterModel, startc, endc, total);
	}

	public final CommandPrinter.CommandUserCharset createSetCustomChar(AttributeMap attrs) {
		// Enables the user-defined character set only for "yes" or "true"; anything else,
		// including a missing value, turns it off.
		Boolean value = attrs.getBoolean("value");
		return (new CommandPrinter(this.PrinterModel)).new CommandUserCharset(
				this.PrinterModel, value);
	}

	public final CommandPrinter.CommandCutPaper createCutPaper(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandCutPaper(
				this.PrinterModel);
	}

	public final CommandPrintString createPrintMoney(AttributeMap attrs,
			Object field, LocalizeLabelMapper labelMapper) {
		// The byte is widened to int here so the region adjustment below can subtract from it.
		int fixedlen = attrs.getByte("fixedlen");
		Boolean fillonleft = attrs.getBoolean("fillonleft");
		Boolean linefeed = attrs.getBoolean("linefeed");
		Boolean showcurrency = attrs.getBoolean("showcurrency");

		Double value;
		try {
			// A missing or non-numeric mapped value falls back to 0.0, so the amount prints as
			// zero rather than failing.
			value = Double.parseDouble(attrs.getMappedValue(field).toString());
		} catch (Exception e) {
			value = 0.0;
		}
		// When the region id is 21 and a fixed width is set, the field is one column narrower; for
		// example, fixedlen 10 pads to 9.
		if (getRegionId() == 21 && fixedlen > 0) {
			fixedlen = fixedlen - 1;
		}
		int langId = PrintLanguage;
		if (langId == -1) langId = cComponentsCommon.INSTANCE.getLanguage();
		// The number's text, including any currency, comes from CommandPrintMoney.getFormatString
		// using the mapper passed in, not the field one.
		String strPrice = (new CommandPrinter(this.PrinterModel)).new CommandPrintMoney(
				this.PrinterModel)
				.getFormatString(labelMapper, value, showcurrency);
		// Casting back to byte is lossless because fixedlen started as a byte and could only
		// decrease by one.
		strPrice = padField(strPrice, (byte) fixedlen, fillonleft, langId);

		CommandPrintString command;
		try {
			command = new CommandPrintString(this.PrinterModel, strPrice,
					linefeed, langId);
		} catch (Exception e) {
			e.printStackTrace();
			command = null;
		}
		return command;
	}

	/**
	 * Decodes encoded image bytes into a Bitmap without changing its colours. It returns null for
	 * null input, and BitmapFactory also yields null for bytes it cannot decode.
	 */
	public Bitmap ConvertColorImageToBW(byte[] input) {
		if (input != null) {
			ByteArrayInputStream anImageAsStream = new ByteArrayInputStream(input);
			Bitmap bitmap = BitmapFactory.decodeStream(anImageAsStream);
			try {
				anImageAsStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Letterboxes the decoded image onto a white 576x168 canvas, scaling it to fit while keeping
	 * its aspect ratio and centring it on the axis that has spare room.
	 */
	public Bitmap ConvertColorImageToBWCASIO(byte[] input) {
		if (input != null) {
			ByteArrayInputStream anImageAsStream = new ByteArrayInputStream(input);
			Bitmap bitmap = BitmapFactory.decodeStream(anImageAsStream);
			try {
				anImageAsStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bigbitmap = Bitmap.createBitmap(576, 168, Bitmap.Config.ARGB_8888);
			bigbitmap.setDensity(72);
			int iWidth = bitmap.getWidth();
			int iHeight = bitmap.getHeight();
			// A ratio above 1 means the image must shrink along that axis; below 1, it grows.
			double dWidthRatio = ((double)iWidth / (double)576);
			double dHeightRatio = ((double)iHeight / (double)168);
			Rect rBiggie;
			
			// scale to fit 576x168 and center the image
			if (dWidthRatio < dHeightRatio) {
				int iNewWidth = (int) ((double)iWidth / dHeightRatio);
				int iLeft = 288 - iNewWidth / 2;
				rBiggie = new Rect(iLeft, 0, iNewWidth + iLeft, (int) ((double)iHeight / dHeightRatio));
			} else {
				int iNewHeight = (int) ((double)iHeight / dWidthRatio);
				int iTop = 84 - iNewHeight / 2;
				rBiggie = new Rect(0, iTop, (int) ((double)iWidth / dWidthRatio), iNewHeight + iTop);
			}
			
			Canvas canvas = new Canvas (bigbitmap); 
	        canvas.drawColor(Color.WHITE);
	        canvas.drawBitmap(bitmap, null, rBiggie, null);
	        return bigbitmap;
		} else {
			return null;
		}
	}
	
	public final CommandPrintString createPrintDecimal(AttributeMap attrs,
			Object field, LocalizeLabelMapper labelMapper) {
		// fixedlen 0 means no padding or truncation (see padField).
		byte fixedlen = attrs.getByte("fixedlen");
		Boolean fillonleft = attrs.getBoolean("fillonleft");
		Boolean linefeed = attrs.getBoolean("linefeed");
		attrs.getBoolean("showcurrency");
		byte numdec = attrs.getByte("numdec");
		// nondec set to yes or true prints no decimals, whatever numdec says.
		Boolean nondec = attrs.getBoolean("nondec");

		Double value;
		try {
			// A missing or non-numeric mapped value prints as 0 with the chosen decimals.
			value = Double.parseDouble(attrs.getMappedValue(field).toString());
		} catch (Exception e) {
			value = 0.0;
		}
		// Three decimals are preset, so a numdec of 0, 4 or absent prints three decimals unless
		// nondec is set.
		String strValue = psCommon.INSTANCE.getValue3Dec().format(value);
		if (nondec)
			strValue = psCommon.INSTANCE.getValue0Dec().format(value);
		else
		switch (numdec) {
		case 1:
			strValue = psCommon.INSTANCE.getValue1Dec().format(value);
			break;
		case 2:
			strValue = psCommon.INSTANCE.getValue2Dec().format(value);
			break;
		case 3:
			strValue = psCommon.INSTANCE.getValue3Dec().format(value);
			break;
		default:
			// numdec invalid, use 3 by default
			break;
		}
		int langId = PrintLanguage;
		if (langId == -1) langId = cComponentsCommon.INSTANCE.getLanguage();
		strValue = padField(strValue, fixedlen, fillonleft, langId);
		CommandPrintString command;
		try {
			command = new CommandPrintString(this.PrinterModel, strValue,
					linefeed, langId);
		} catch (Exception e) {
			e.printStackTrace();
			command = null;
		}
		return command;
	}

	public final CommandPrinter.CommandPrintLabel createPrintLabel(AttributeMap attrs,
			LocalizeLabelMapper mapper) {
		// The key's text is resolved inside CommandPrintLabel through the mapper; a construction
		// failure returns null after printing the trace.
		String labelkey = (String) attrs.get("labelkey");
		Boolean linefeed = attrs.getBoolean("linefeed");
		try {
			return (new CommandPrinter(this.PrinterModel)).new CommandPrintLabel(
					this.PrinterModel, mapper, labelkey, linefeed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final CommandPrintString createPrintString(AttributeMap attrs,
			Object field) {
		// Steps run in this order: mapped value to string, optional translation, padding to
		// fixedlen, RTL reversal, then encoding in CommandPrintString. A null mapped value prints
		// as an empty, possibly padded, field.
		Object value = attrs.getMappedValue(field);

		byte fixedlen = attrs.getByte("fixedlen");
		Boolean fillonleft = attrs.getBoolean("fillonleft");
		Boolean linefeed = attrs.getBoolean("linefeed");
		Boolean translate = attrs.getBoolean("translate");
		String format = ((String) attrs.get("format"));

		String sValue;

		if (format != null && value != null) {
			if (value.getClass().getName().equalsIgnoreCase("Date")) {
				sValue = String.valueOf(value);
			} else
				sValue = String.valueOf(value);
		} else if (value != null)
			sValue = value.toString();
		else
			sValue = "";

		// When PrintLanguage is -1, the single-argument overload uses the app's language;
		// otherwise the explicit language id is passed.
		if (translate) {
			int langId = PrintLanguage;
			if (langId == -1)
				sValue = cComponentsCommon.INSTANCE
						.getMasterLanguageString(sValue);
			else
				sValue = cComponentsCommon.INSTANCE.getMasterLanguageString(
						sValue, langId);
		}
		int langId = PrintLanguage;
		if (langId == -1) langId = cComponentsCommon.INSTANCE.getLanguage();

		sValue = padField(sValue, fixedlen, fillonleft, langId);
		
		// Reversal happens after padding, so padding moves to the other side. Example: "AB"
		// left-padded to width 4 is "  AB"; if it held a char above 255 it would come out reversed
		// as "BA  ". Latin-only text is never reversed, even in an RTL language.
		if (pBasics.IsLanguageRTL(langId)) {
			sValue = reverseIfRtl(sValue);
		}
		
		try {
			return new CommandPrintString(this.PrinterModel, sValue, linefeed,
					langId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reverses UTF-16 code units one by one, and only when at least one char is above 255.
	 */
	public final String reverseIfRtl(String input) {
	    if (hasDoubleByteChars(input)) {
	        return (new StringBuilder(input)).reverse().toString();
	    } else {
	        return input;
	    }
	}
	
	/**
	 * True when any char is above 255, i.e. outside the single-byte range. An empty string gives
	 * false, and the loop scans the whole string even after a match.
	 */
	public final boolean hasDoubleByteChars(String s) {
	    boolean retval = false;
	    for (char c : s.toCharArray()) {
	        if (c > 255) {
	            retval = true;
	        }
	    }
	    return retval;
	}

	public final CommandPrinter.CommandPrinterList loadCommands(String type,
			String language, Object data) {
		// Documents are looked up under the key "type_language", which must match the pair used
		// when the template was loaded.
		Document doc = documentCache.fetchDocument(type, language);
		// Create the command list to return
		CommandPrinter.CommandPrinterList list = (new CommandPrinter(
				this.PrinterModel)).new CommandPrinterList();
		AttributeMap rootattrs = new AttributeMap(doc.getRootElement()
				.getAttributes());
		String langs = (String) rootattrs.get("language");
		String typed = (String) rootattrs.get("path");
		// Only the root's direct children are processed at this level; switch and loop children
		// are expanded recursively through processCommand. The instance's labelMapper is used for
		// the whole tree.
		list.AddRange(processChildren(doc.getRootElement(), data, labelMapper));
		return list;
	}

	/**
	 * Returns an array because switch and loop expand to many commands. Every other name gives a
	 * one-element array, whose entry is null when nothing matched or the factory returned null.
	 */
	public final CommandPrinter[] processCommand(Element command, Object data,
			LocalizeLabelMapper labelMapper) {
		// An element with another name only prints a trace and is still processed as a command.
		if (!command.getName().equalsIgnoreCase("Command"))
			try {
				throw new Exception("Invalid node type. Command element is expected");
			} catch (Exception e) {
				e.printStackTrace();
			}
		AttributeMap attrs = new AttributeMap(command.getAttributes());
		// Lowercasing the name makes template command names case-insensitive.
		String commandName = ((String) attrs.get("name")).toLowerCase();
		CommandPrinter commandResult = null;
		if (commandName.equals("switch"))
			return processSwitch(command, data, labelMapper);
		if (commandName.equals("loop"))
			return processLoop(command, data, labelMapper);
		// These tests all run in sequence without else. Each name can match only one of them, so
		// at most one factory runs.
		if (commandName.equalsIgnoreCase("printlogotipocabecera"))
			commandResult = createLogoHeader(attrs);
		if (commandName.equalsIgnoreCase("printlogotipopie"))
			commandResult = createLogoFooter(attrs);
		if (commandName.equalsIgnoreCase("linefeed"))
			commandResult = createLineFeed(attrs);
		if (commandName.equalsIgnoreCase("unitfeed"))
			commandResult = createUnitFeed(attrs);
		if (commandName.equalsIgnoreCase("setfont"))
			commandResult = createSetFont(attrs);
		if (commandName.equalsIgnoreCase("setleftmargin"))
			commandResult = createSetLeftMargin(attrs);
		if (commandName.equalsIgnoreCase("sethalign"))
			commandResult = createSetHAlign(attrs);
		if (commandName.equalsIgnoreCase("setcharsize"))
			commandResult = createSetCharSize(attrs);
		if (commandName.equalsIgnoreCase("printstring"))
			commandResult = createPrintString(attrs, data);
		if (commandName.equalsIgnoreCase("printbarcode"))
			commandResult = createPrintBarcode(attrs, data);
		if (commandName.equalsIgnoreCase("printsmallimage"))
			commandResult = createPrintSmallImage(attrs);
		if (commandName.equalsIgnoreCase("printimage"))
			commandResult = createPrintImage(attrs, data);
		
		if (commandName.equalsIgnoreCase("defineimage"))
			commandResult = createDefineImage(attrs, data);
		if (commandName.equalsIgnoreCase("printimagedefined"))
			commandResult = createPrintImageDefined(attrs);
		if (commandName.equalsIgnoreCase("resetimagedefined"))
			commandResult = createResetImageDefined(attrs);
		
		if (commandName.equalsIgnoreCase("printlabel"))
			commandResult = createPrintLabel(attrs, labelMapper);
		if (commandName.equalsIgnoreCase("printmoney"))
			commandResult = createPrintMoney(attrs, data, labelMapper);
		if (commandName.equalsIgnoreCase("printdecimal"))
			commandResult = createPrintDecimal(attrs, data, labelMapper);
		if (commandName.equalsIgnoreCase("cutpaper"))
			commandResult = createCutPaper(attrs);
		if (commandName.equalsIgnoreCase("settable"))
			commandResult = createSetTable(attrs);
		if (commandName.equalsIgnoreCase("settabs"))
			commandResult = createSetTabs(attrs);
		if (commandName.equalsIgnoreCase("newline"))
			commandResult = createNewLine(attrs);
		if (commandName.equalsIgnoreCase("drawline"))
			commandResult = createDrawLine(attrs);
		if (commandName.equalsIgnoreCase("setunderline"))
			commandResult = createSetUnderline(attrs);
		if (commandName.equalsIgnoreCase("setposition"))
			commandResult = createSetPosition(attrs);
		if (commandName.equalsIgnoreCase("definexyunit"))
			commandResult = createDefineXYUnit(attrs);
		if (commandName.equalsIgnoreCase("defineinterline"))
			commandResult = createDefineInterline(attrs);
		if (commandName.equalsIgnoreCase("definedefaultinterline"))
			commandResult = createDefineDefaultInterline(attrs);
		if (commandName.equalsIgnoreCase("definecustomchar"))
			commandResult = createDefineCustomChar(attrs);
		if (commandName.equalsIgnoreCase("setcustomchar"))
			commandResult = createSetCustomChar(attrs);
		if (commandName.equalsIgnoreCase("papertocut"))
			commandResult = createPaperToCut(attrs);
		if (commandName.equalsIgnoreCase("reset"))
			commandResult = createReset(attrs);
		if (commandName.equalsIgnoreCase("opendrawer"))
			commandResult = createOpenDrawer(attrs);
		if (commandName.equalsIgnoreCase("color"))
			commandResult = createColor(attrs);
		if (commandName.equalsIgnoreCase("inverted"))
			commandResult = createInverted(attrs);
		if (commandName.equalsIgnoreCase("beep"))
			commandResult = createBeep(attrs);
		if (commandName.equalsIgnoreCase("qrcode"))
			commandResult = createQrCode(attrs, data);
		// An unmatched name only prints a trace. The null entry is later skipped by
		// GenerateRawData, so unknown commands emit no bytes.
		if (commandResult == null)
			try {
				throw new Exception("Command unkown");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return new CommandPrinter[] { commandResult };
	}

	public final CommandPrinter.CommandInverted createInverted(AttributeMap attrs) {
		String value = (String) attrs.get("value");
		int inverted = 0;
		// Only "true" in any case sets inversion. Unlike getBoolean, "yes" is not accepted here.
		if (pBasics.isEqualsIgnoreCase("true", value))
			inverted = 1;
		return (new CommandPrinter(this.PrinterModel)).new CommandInverted(
				this.PrinterModel, inverted);
	}

	public final CommandPrinter.CommandColor createColor(AttributeMap attrs) {
		String color = (String) attrs.get("value");
		// Only "red" in any case selects colour 1; every other value, including a missing one,
		// selects 0.
		if (pBasics.isEqualsIgnoreCase("red", color))
			return (new CommandPrinter(this.PrinterModel)).new CommandColor(
					this.PrinterModel, 1);
		return (new CommandPrinter(this.PrinterModel)).new CommandColor(
				this.PrinterModel, 0);
	}

	public final CommandPrinter.CommandOpenCashDrawer createOpenDrawer(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandOpenCashDrawer(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandReset createReset(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandReset(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandAlignPaperToCut createPaperToCut(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandAlignPaperToCut(
				this.PrinterModel);
	}

	public final CommandPrinter.CommandBeep createBeep(AttributeMap attrs) {
		return (new CommandPrinter(this.PrinterModel)).new CommandBeep(
				this.PrinterModel);
	}

	/**
	 * The "on" attribute names a public field of parentNode that must hold a List. The loop's
	 * children are processed once per list item, with that item as the data object, and the output
	 * is concatenated in list order. A null list yields an empty array.
	 */
	public final CommandPrinter[] processLoop(Element loop, Object parentNode,
			LocalizeLabelMapper labelMapper) {
		AttributeMap attrs = new AttributeMap(loop.getAttributes());
		String on = (String) attrs.get("on");
		Field field;
		try {
			// getField finds only public fields, including inherited ones, so a private list makes
			// the field null here.
			field = parentNode.getClass().getField(on);
		} catch (SecurityException e1) {
			e1.printStackTrace();
			field = null;
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
			field = null;
		}
		List<?> elements = null;
		try {
			elements = (List) field.get(parentNode);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		CommandPrinter.CommandPrinterList list = (new CommandPrinter(
				this.PrinterModel)).new CommandPrinterList();
		if (elements != null)
			for (Object childNode : elements)
				list.AddRange(processChildren(loop, childNode, labelMapper));
		return list.toArray(new CommandPrinter[list.size()]);
	}

	/**
	 * The gate value comes from the switch element's mapping or string attribute and must be a
	 * String. A null value, or "no" in any case, suppresses the children and returns one null
	 * entry; any other value, even an empty string, processes them with the same data.
	 */
	public final CommandPrinter[] processSwitch(Element switchc, Object data,
			LocalizeLabelMapper labelMapper) {
		AttributeMap attrs = new AttributeMap(switchc.getAttributes());
		String on = (String) attrs.get("print");
		String value = (String) attrs.getMappedValue(data);
		if (value == null || value.toLowerCase().equals("no"))
			return new CommandPrinter[] { null };
		CommandPrinter.CommandPrinterList list = (new CommandPrinter(
				this.PrinterModel)).new CommandPrinterList();
		for (Element command : switchc.getChildren()) {
			list.AddRange(processCommand(command, data, labelMapper));
		}
		return list.toArray(new CommandPrinter[list.size()]);
	}

	public final CommandPrinter[] processChildren(Element parent, Object data,
			LocalizeLabelMapper labelMapper) {
		// Concatenates the commands of each child element in document order; an element with no
		// children gives an empty array.
		CommandPrinter.CommandPrinterList list = (new CommandPrinter(
				this.PrinterModel)).new CommandPrinterList();
		for (Element node : parent.getChildren()) {
			list.AddRange(processCommand(node, data, labelMapper));
		}
		return list.toArray(new CommandPrinter[list.size()]);
	}

	/**
	 * Holds one element's attributes, keyed by lowercased name with their string values, plus
	 * name-to-enum lookup tables. The tables start null, so each instance builds its own copies in
	 * the constructor.
	 */
	public class AttributeMap extends Hashtable {
		public Hashtable alignMap = null;
		public Hashtable barcodeTextPositionMap = null;
		public Hashtable barcodeTypeMap = null;
		public Hashtable printModeMap = null;
		public Hashtable underlineMap = null;
		public Hashtable fontMap = null;

		public AttributeMap(List<Attribute> attrs) {
			super(attrs.size());
			if (alignMap == null) {
				alignMap = new Hashtable();
				alignMap.put("left", pPrinterCommon.HAlignType.Left);
				alignMap.put("center", pPrinterCommon.HAlignType.Center);
				alignMap.put("right", pPrinterCommon.HAlignType.Right);
			}
			if (barcodeTextPositionMap == null) {
				barcodeTextPositionMap = new Hashtable();
				barcodeTextPositionMap.put("null",
						pPrinterCommon.BarCodeTextPositionType.Null);
				barcodeTextPositionMap.put("down",
						pPrinterCommon.BarCodeTextPositionType.Down);
				barcodeTextPositionMap.put("upper",
						pPrinterCommon.BarCodeTextPositionType.Upper);
				barcodeTextPositionMap.put("upper down",
						pPrinterCommon.BarCodeTextPositionType.UpperAndDown);
			}
			if (barcodeTypeMap == null) {
				barcodeTypeMap = new Hashtable();
				barcodeTypeMap.put("codabar", pPrinterCommon.BarCodeType.CODABAR);
				barcodeTypeMap.put("code128", pPrinterCommon.BarCodeType.CODE128);
				barcodeTypeMap.put("code32", pPrinterCommon.BarCodeType.CODE32);
				barcodeTypeMap.put("code39", pPrinterCommon.BarCodeType.CODE39);
				barcodeTypeMap.put("code93", pPrinterCommon.BarCodeType.CODE93);
				barcodeTypeMap.put("ean13", pPrinterCommon.BarCodeType.EAN13);
				barcodeTypeMap.put("ean8", pPrinterCommon.BarCodeType.EAN8);
				barcodeTypeMap.put("itf", pPrinterCommon.BarCodeType.ITF);
				barcodeTypeMap.put("upc a", pPrinterCommon.BarCodeType.UPC_A);
				barcodeTypeMap.put("upc e", pPrinterCommon.BarCodeType.UPC_E);
			}
			if (printModeMap == null) {
				printModeMap = new Hashtable();
				printModeMap.put("normal", pPrinterCommon.PrintModeType.Normal);
				printModeMap
						.put("doubledouble", pPrinterCommon.PrintModeType.DoubleDouble);
				printModeMap
						.put("doubleheight", pPrinterCommon.PrintModeType.DoubleHeight);
				printModeMap.put("doublewidth", pPrinterCommon.PrintModeType.DoubleWidth);
			}
			if (underlineMap == null) {
				underlineMap = new Hashtable();
				underlineMap.put("null", pPrinterCommon.UnderlineType.Null);
				underlineMap.put("single", pPrinterCommon.UnderlineType.Single);
				underlineMap.put("double", pPrinterCommon.UnderlineType.Double);
			}
			if (fontMap == null) {
				fontMap = new Hashtable();
				fontMap.put("large", pPrinterCommon.CustomPrinterFontType.FontLarge);
				fontMap.put("small", pPrinterCommon.CustomPrinterFontType.FontSmall);
			}
			// Names are lowercased and values kept as written. If two attributes differ only in
			// case, the later one overwrites the earlier.
			for (Attribute attr : attrs)
				this.put(attr.getName().toLowerCase(), attr.getValue());
		}

		/**
		 * An absent attribute gives Left. An unrecognised value makes lookupCode print a trace and
		 * return null, so the result is null rather than the default.
		 */
		public pPrinterCommon.HAlignType getHAlign(String name) {
			String value = (String) this.get(name);
			pPrinterCommon.HAlignType result = pPrinterCommon.HAlignType.Left;
			if (value != null)
				result = (pPrinterCommon.HAlignType) lookupCode(alignMap, value,
						"horizontal align.");
			return result;
		}

		public pPrinterCommon.CustomPrinterFontType getFontType(String name) {
			String value = (String) this.get(name);
			pPrinterCommon.CustomPrinterFontType result = pPrinterCommon.CustomPrinterFontType.FontLarge;
			if (value != null)
				result = (pPrinterCommon.CustomPrinterFontType) lookupCode(fontMap, value, "font.");
			return result;
		}

		/**
		 * Missing attributes give 0. Present ones must fit a signed byte, -128 to 127, or
		 * NumberFormatException is thrown.
		 */
		public byte getByte(String name) {
			return getByteOrDefault(name, (byte) 0);
		}

		public byte getByteOrDefault(String name, byte def) {
			String value = (String) this.get(name);
			return value == null ? def : Byte.parseByte(value);
		}

		/**
		 * The attribute is a file-system path; decodeFile returns null when the file cannot be
		 * decoded.
		 */
		public Bitmap getBitmap(String name) {
			String value = (String) this.get(name);
			return BitmapFactory.decodeFile(value);
		}

		/**
		 * Only "yes" or "true", in any case, count as true; absent or any other text is false.
		 */
		public Boolean getBoolean(String name) {
			Boolean result = false;
			String value = (String) this.get(name);
			if (value != null && (value.equalsIgnoreCase("yes")
					|| value.equalsIgnoreCase("true")))
				result = true;
			return result;
		}

		/**
		 * Absent gives 0. A non-integer such as "2.5" throws NumberFormatException.
		 */
		public int getInt(String name) {
			String value = (String) this.get(name);
			int result = 0;
			if (value != null)
				result = Integer.parseInt(value);
			return result;
		}

		public pPrinterCommon.PrintModeType getPrintMode(String name) {
			String value = (String) this.get(name);
			pPrinterCommon.PrintModeType result = pPrinterCommon.PrintModeType.Normal;
			if (value != null)
				result = (pPrinterCommon.PrintModeType) lookupCode(printModeMap, value,
						"print mode type.");
			return result;
		}

		public pPrinterCommon.BarCodeType getBarCodeType(String name) {
			String value = (String) this.get(name);
			// CODE39 is the default when no barcode type is given.
			pPrinterCommon.BarCodeType result = pPrinterCommon.BarCodeType.CODE39;
			if (value != null)
				result = (pPrinterCommon.BarCodeType) lookupCode(barcodeTypeMap, value,
						"barcode type.");
			return result;
		}

		public pPrinterCommon.BarCodeTextPositionType getBarCodeTextPosition(String name) {
			String value = (String) this.get(name);
			pPrinterCommon.BarCodeTextPositionType result = pPrinterCommon.BarCodeTextPositionType.Null;
			if (value != null)
				result = (pPrinterCommon.BarCodeTextPositionType) lookupCode(
						barcodeTextPositionMap, value, "barcode text position.");
			return result;
		}

		public pPrinterCommon.UnderlineType getUnderline(String name) {
			String value = (String) this.get(name);
			pPrinterCommon.UnderlineType result = pPrinterCommon.UnderlineType.Null;
			if (value != null)
				result = (pPrinterCommon.UnderlineType) lookupCode(underlineMap, value,
						"underline type.");
			return result;
		}

		/**
		 * Lowercases the code first, so "Center" matches "center". An unknown code prints a trace
		 * and returns null.
		 */
		public final Object lookupCode(Hashtable map, String code, String description) {
			Object value = map.get(code.toLowerCase());
			if (value == null)
				try {
					throw new Exception("Unkown code for " + description);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return value;
		}

		// Resolves the "mapping" attribute via public fields of data, or falls back to the "string" constant
		public Object getMappedValue(Object data) {
			String mappedfield = (String) this.get("mapping");
			String constant = (String) this.get("string");
			if (mappedfield != null) {
				// A dotted mapping walks nested public fields. For example, "customer.name" reads
				// data.customer and then that object's name field, returning the last value.
				String[] subfields = mappedfield.split("\\.");
				Field field = null;
				Object value = null;
				for (int i = 0; i < subfields.length; i++) {
					try {
						field = data.getClass().getField(subfields[i]);
					} catch (SecurityException e1) {
						e1.printStackTrace();
						field = null;
					} catch (NoSuchFieldException e1) {
						e1.printStackTrace();
						field = null;
					}
					try {
						value = field.get(data);
					} catch (IllegalArgumentException e) {
						if (psCommon.INSTANCE.isExtendedLog()) Log.e("TemplateManager", "Field = " + data);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					// Each step's value becomes the object searched in the next step, so every
					// intermediate value must be non-null.
					data = value;
				}
				return value;
			} else if (constant != null)
				return constant;
			return null;
		}

		/**
		 * Requires the mapped value to be a byte[] of an encoded image. decodeByteArray returns
		 * null for bytes it cannot decode.
		 */
		public Bitmap getMappedBitmap(Object data) {
			byte[] blob = (byte[]) this.getMappedValue(data);
			return BitmapFactory.decodeByteArray(blob, 0, blob.length);
		}
	}

	/**
	 * Maps "type_language" keys, for example "receipt_2", to parsed JDOM documents. A later load
	 * with the same pair replaces the earlier document.
	 */
	public class DocumentCache extends Hashtable {

		public void store(Document doc, String type, String language) {
			this.put((type + "_" + language), doc);
		}

		/**
		 * Parses the stream and stores the result under the given pair. Parse errors are only
		 * printed, and store is still attempted with the result.
		 */
		public void load(InputStream stream, String type, String language) {

			SAXBuilder sax = new SAXBuilder();
			// never fetch external entities or DTDs
			sax.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = null;
			try {
				doc = sax.build(stream);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				if (psCommon.INSTANCE.isExtendedLog()) ioe.getMessage();
				ioe.printStackTrace();
			}
			store(doc, type, language);
			doc.getRootElement();
		}

		public Document fetchDocument(String type, String language) {
			return (Document) this.get((type + "_" + language));
		}
	}

	/**
	 * Passes the stream to StringConverterHelper before marking the manager ready. It must run
	 * before LoadTemplate.
	 */
	public void Init(final InputStream certFilesBytesData) {
		StringConverterHelper.Init(certFilesBytesData);
		initialized = true;
	}

	/**
	 * The cache key is built from templateFilePath then type, as "templateFilePath_type".
	 * GenerateRawData must therefore be called with templateFilePath as its type and this type as
	 * its language.
	 */
	public void LoadTemplate(InputStream templateInputStream,
			String templateFilePath, String type) {
		if (!initialized)
			try {
				throw new Exception(
						"Please call Init before to start load templates");
			} catch (Exception e) {
				e.printStackTrace();
			}
		documentCache
				.load(templateInputStream, templateFilePath, type);
	}

	public byte[] GenerateRawData(String type, String language, Object data) {

		// The model is fixed here, before any command is built, so every factory below uses the
		// attached device's protocol.
		if (DevicePRT != null)
			PrinterModel = DevicePRT.getProtocol();
		else
			PrinterModel = pEnum.PrinterModelEnum.Normal;

		CommandPrinter.CommandPrinterList cmdList = loadCommands(type,
				language, data);
		int size = 0;
		// The first pass adds up the sizes so the output array is allocated once, and the second
		// pass copies each command at a running offset. Example: sizes 3, 0 and 5 give 8 bytes
		// with offsets 0, 3 and 3. Null entries from unknown commands or switches are skipped in
		// both passes.
		for (CommandPrinter cmd : cmdList) {
			if (cmd == null)
				continue;
			try {
				size += cmd.SizeInByte();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] pdata = new byte[size];
		int offset = 0;
		for (CommandPrinter cmd : cmdList) {
			if (cmd == null)
				continue;
			try {
				System.arraycopy(cmd.GetRawData(), 0, pdata, offset,
						cmd.SizeInByte());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				offset += cmd.SizeInByte();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a device, the Normal model's driver post-processes the data with graphic width
		// 450 and mm80 paper.
		if (DevicePRT == null)
			return cDriverGeneric.getDriver(PrinterModel).getProcessedData(pdata, 450,
					pEnum.PrinterWidth.mm80);

		pEnum.PrinterWidth width = pEnum.PrinterWidth.mm80;

		// "60", "80nocompress" and any unrecognised value keep mm80. "57", "casio" and
		// "57nocompress" give mm57, and "dotmatrix" gives dotMatrix; matching ignores case.
		if (!DevicePRT.Get_Command_Length().equalsIgnoreCase("60")) {
			if (DevicePRT.Get_Command_Length().equalsIgnoreCase("57"))
				width = pEnum.PrinterWidth.mm57;
			else if (DevicePRT.Get_Command_Length()
					.equalsIgnoreCase("dotmatrix"))
				width = pEnum.PrinterWidth.dotMatrix;
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("casio"))
				width = pEnum.PrinterWidth.mm57;
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase(
					"80nocompress"))
				width = pEnum.PrinterWidth.mm80;
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase(
					"57nocompress"))
				width = pEnum.PrinterWidth.mm57;
		}

		return cDriverGeneric.getDriver(PrinterModel).getProcessedData(pdata, DevicePRT.getGraphicWidth(),
				width);
	}

	/**
	 * Fits data to a fixed width: it truncates when too long, and pads with spaces on the left
	 * when fillonleft is set, otherwise on the right.
	 */
	public final String padField(String data, byte length, Boolean fillonleft, int langId) {
		String sField = data;

		if (length == 0)
			return sField;

		// Asian languages measure width in byte columns, where a char above 255 takes two columns;
		// other languages count chars.
		boolean bIsAsian = (pBasics.getLanguageKind(langId) != pEnum.enumLanguageKind.NotAsian);

		int iLength = 0;
		int iBytesLong = 0;
		if (bIsAsian) {
			// Counting stops once the column total reaches length. Example: two wide chars then
			// "A" with length 4: columns 2 then 4, iLength 2, and the loop breaks, so the result
			// is the two wide chars. "AB" with length 5 gives 2 columns and 3 spaces of padding.
			for (int i = 0; i < sField.length(); i += 1) {
				char c = sField.charAt(i);
				if (iBytesLong >= (int) length)
					break;
				else {
					if (c > 255)
						iBytesLong += 2;
					else iBytesLong += 1;
					iLength += 1;
				}
			}

			// cut or left/right pad to the desired fixed length
			if (iBytesLong >= (int) length) {
				// When the last char counted is wide, the kept text can reach length + 1 columns;
				// for example, "A" then a wide char with length 2 keeps both, taking 3 columns.
				sField = sField.substring(0, iLength);
			} else {
				if (fillonleft) {
					for (int i = 0; i < length - iBytesLong; i++)
						sField = " " + sField;
				} else {
					for (int i = 0; i < length - iBytesLong; i++)
						sField = sField + " ";
				}
			}
		} else {
			// Non-Asian mode counts chars, so "abcdef" with length 4 becomes "abcd". Padding is
			// done by pBasics.
			if (sField.length() >= length) {
				sField = sField.substring(0, length);
			} else {
				if (fillonleft)
					sField = pBasics.padLeft(sField, length);
				else
					sField = pBasics.padRight(sField, length);
			}
		}

		return sField;
	}

	/**
	 * Stretches the whole source to exactly width x height without keeping its aspect ratio, on a
	 * cleared, fully transparent ARGB_4444 bitmap.
	 */
	public final Bitmap resizeBitmap(Bitmap source, int width, int height) {
		Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(resized);
		canvas.drawARGB(0, 0, 0, 0);
		Rect srcRect = new Rect();
		srcRect.top = 0;
		srcRect.left = 0;
		srcRect.right = source.getWidth();
		srcRect.bottom = source.getHeight();
		Rect dstRect = new Rect();
		dstRect.top = 0;
		dstRect.left = 0;
		dstRect.right = width;
		dstRect.bottom = height;
		canvas.drawBitmap(source, srcRect, dstRect, null);
		return resized;
	}

	public final CommandPrinter.CommandQrCode createQrCode(AttributeMap attrs, Object data) {
		// The type comes from the "barcode" attribute, defaulting to CODE39. The mapped value is
		// turned into bytes by CommandPrintString.GetBytes for the current model.
		pPrinterCommon.BarCodeType type = attrs.getBarCodeType("barcode");
		Object value = attrs.getMappedValue(data);
		byte[] barcode = (new CommandPrintString(this.PrinterModel)).GetBytes(
				value.toString(), false, this.PrinterModel);
		attrs.getByteOrDefault("height", (byte) 0xA2);
		return (new CommandPrinter(this.PrinterModel)).new CommandQrCode(
				this.PrinterModel, type, barcode);
	}

	public final CommandPrinter.CommandBarCode createPrintBarcode(AttributeMap attrs, Object data) {
		pPrinterCommon.BarCodeType barcodetype = attrs.getBarCodeType("barcode");
		Object value = attrs.getMappedValue(data);

		byte[] barcode = (new CommandPrintString(this.PrinterModel)).GetBytes(
				value.toString(), false, this.PrinterModel);

		// The default (byte) 0xA2 is -94 as a signed Java byte. Heights given in the template go
		// through Byte.parseByte, so they are limited to -128 to 127.
		byte height = attrs.getByteOrDefault("height", (byte) 0xA2);

		// The human-readable text uses the "font" and "textposition" attributes, defaulting to
		// FontLarge and Null.
		return (new CommandPrinter(this.PrinterModel)).new CommandBarCode(
				this.PrinterModel, attrs.getFontType("font"), attrs.getBarCodeTextPosition("textposition"), height,
				barcodetype, barcode);
	}
}
