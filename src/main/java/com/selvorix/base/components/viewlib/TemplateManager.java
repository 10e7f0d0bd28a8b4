/*
 * Turns an XML print template into a list of text lines and images, and can render those lines as
 * preview bitmaps. Parsed JDOM documents are held in DocumentCache objects, which the static
 * templateCache shares between instances and keys by source key, template name and culture. The
 * expected call order is Init, then LoadTemplate, then GenerateRawData. GenerateRawData walks each
 * Command element of the root through dispatchCommand, and switch and loop commands recurse into
 * their children. AttributeMap reads the attributes and resolves values from rootObject by
 * reflection. The handlers write text, alignment, size tags and images into items, using column
 * and fontTag as shared cursor state. TemplatePreview later turns each item's text into a bitmap.
 */
package com.selvorix.base.components.viewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Gravity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;


/**
 * Holds per-run state (items, column, fontTag) that the handlers read and write in turn. Init
 * recreates items but leaves column and fontTag as the previous run left them.
 */
public class TemplateManager {

	/**
	 * Shared by every instance in the process. Each entry pairs a source key, template name and
	 * culture with its parsed documents. ClearTemplateCache replaces the list, so later lookups
	 * parse their streams again.
	 */
	public static ArrayList<TemplateCache> templateCache = new ArrayList();

	public Context mContext;
	/**
	 * Text sizes stored on lines by setfont: small selects sizeCompress and large selects
	 * sizeNormal. New lines copy the previous line's size.
	 */
	public float sizeNormal = 12f;
	public float sizeCompress = 7.9f;
	public Boolean initialized = false;
	public DocumentCache documentCache = new DocumentCache();
	/**
	 * Passed to every handler through processChildren; printMoney hands it to the money formatter.
	 */
	public LocalizeLabelMapper labelMapper = null;
	/**
	 * Handed to the font command that setfont builds.
	 */
	public fpDevicePrinter DevicePRT = null;
	/**
	 * -1 means use the language from cComponentsCommon. Any other value overrides it for
	 * translation and for the width rules in formatField.
	 */
	public int PrintLanguage = -1;
	/**
	 * Output rows in order. After Init the last element is the line being written, and every
	 * handler reaches it through items.get(items.size() - 1).
	 */
	public ArrayList<TemplateCreatedItem> items;
	/**
	 * Character position in the current line where the next appendText writes. It is reset to 0
	 * whenever a new line or image item is added.
	 */
	public int column = 0;
	/**
	 * Two-character size tag copied onto each line written. The first digit comes from setcharsize
	 * x and the second from y, each 1 or 2. processElement turns the tag into font and scale
	 * choices.
	 */
	public String fontTag = "11";
	
	/**
	 * One output row: either an image in _Image, or a line of text in _AccessText that
	 * TemplatePreview later renders into _TextImage.
	 */
	public class TemplateCreatedItem    	{
		public TemplateCreatedItem(){
			
		};
		/**
		 * Set by the image, barcode and QR handlers; processElement skips any item that has one.
		 */
		public Bitmap _Image;
		public Bitmap _TextImage;
		public AccessText _AccessText = new AccessText();
		public Boolean _IsNewPage = false;
	}
	
	/**
	 * Drops the parsed templates for every instance, so the next getTemplateCache call for any key
	 * parses its stream again.
	 */
	public static void ClearTemplateCache(){
		templateCache = new ArrayList<TemplateCache>();
	}
	
	/**
	 * Preview renderer. It draws TemplateCreatedItem text into fixed-width bitmaps, with text
	 * sizes derived so that a set number of monospace characters fills mAreaWidth pixels.
	 */
	public static class TemplatePreview{
		/**
		 * FontSizeBig and FontSizeSmall serve as selectors. textAsBitmap compares the requested
		 * size against them and takes the real text size from the measured widths below, not from
		 * these numbers.
		 */
		public Float FontSizeBig = 20f;
		public Float FontSizeSmall = 16f;
		public int mAreaWidth = 600;
		public Float normalCharWidth;
		public Float normalWideCharWidth;
		public Float boldCharWidth;
		public Float boldWideCharWidth;
		public Float narrowScale;
		public Float wideScale;
		public ArrayList<TemplateCreatedItem> TCI;
		/**
		 * computeCharWidths runs in the constructor with this default. Changing printerWidth or
		 * mAreaWidth afterwards needs another computeCharWidths call to take effect.
		 */
		public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;
		public TemplatePreview(){			
			computeCharWidths();
		};
		// Splits leading and trailing spaces off into separate pieces.
		public static ArrayList<String> splitSpaces(String text){
			// Assumes text is not null; textAsBitmap replaces null with an empty string before
			// calling.
			ArrayList<String> result = new ArrayList<>();
			String firstSpaces = "";
			String lastSpaces = "";
			int ia = text.indexOf(" ");
			// Leading spaces are removed one at a time, so the trailing loop below can never empty
			// the string: its first character is then either absent or not a space.
			while (ia == 0){
				firstSpaces += " ";
				text = text.substring(1);
				ia = text.indexOf(" ");
			}
			if (pBasics.isNotNullAndEmpty(firstSpaces)) result.add(firstSpaces);
			// Example: " ab  " gives [" ", "ab", "  "]. An all-space string gives [spaces, ""],
			// because the middle piece is added even when empty.
			if (text.length() > 0){
				String a = text.substring(text.length() - 1);
				while (pBasics.isEquals(a," ")){
					lastSpaces += " ";
					text = text.substring(0, text.length() - 1);
					a = text.substring(text.length() - 1);
				}
			}
			result.add(text);
			if (pBasics.isNotNullAndEmpty(lastSpaces)) result.add(lastSpaces);
			return result;
		}
		/**
		 * Returns count copies of Z, e.g. 3 gives ZZZ. Zero or a negative count gives an empty
		 * string.
		 */
		public final String buildPlaceholder(int count) {
            String value = "";
            while (value.length() < count) {
                value += 'Z';
            }
            return value;
        }
		/**
		 * For the current printerWidth, measures the text size at which a row of placeholder
		 * characters fills mAreaWidth, once per style. narrowScale and wideScale are ratios of two
		 * such sizes.
		 */
		public final void computeCharWidths() {
            final pEnum.PrinterWidth pw = printerWidth;

            int normalChars, boldChars, normalWideChars, boldWideChars;

            // The counts differ per paper width. An unknown width leaves them at 0, which makes
            // every placeholder empty, so each measurement returns 10 and both scales become 1.
            switch (pw) {
                case mm80:
                    normalChars = 40;
                    boldChars = 26;
                    normalWideChars = 21;
                    boldWideChars = 54;
                    break;
                case mm57:
                    normalChars = 31;
                    boldChars = 20;
                    normalWideChars = 16;
                    boldWideChars = 41;
                    break;
                case dotMatrix:
                    normalChars = 33;
                    boldChars = 19;
                    normalWideChars = 16;
                    boldWideChars = 39;
                    break;
                default:
                    normalChars = 0;
                    boldChars = 0;
                    normalWideChars = 0;
                    boldWideChars = 0;
                    break;
            }

            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setTypeface(Typeface.MONOSPACE);
            normalCharWidth = measureTextSize(mTextPaint, buildPlaceholder(normalChars), mAreaWidth);

            mTextPaint.setTypeface(Typeface.MONOSPACE);
            // normalWideCharWidth is measured from boldWideChars characters in the plain face, and
            // boldCharWidth from normalChars characters in the bold face. textAsBitmap relies on
            // these exact pairings.
            normalWideCharWidth = measureTextSize(mTextPaint, buildPlaceholder(boldWideChars), mAreaWidth);

            mTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
            boldCharWidth = measureTextSize(mTextPaint, buildPlaceholder(normalChars), mAreaWidth);

            mTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
            boldWideCharWidth = measureTextSize(mTextPaint, buildPlaceholder(boldWideChars), mAreaWidth);

            mTextPaint.setTypeface(Typeface.MONOSPACE);
            // Monospace width grows about linearly with size, so each scale is roughly a count
            // ratio. For mm80, narrowScale is about 40/21, or 1.9, and wideScale about 54/26, or
            // 2.1.
            narrowScale = measureTextSize(mTextPaint, buildPlaceholder(normalWideChars), mAreaWidth) / normalCharWidth;

            mTextPaint.setTypeface(Typeface.MONOSPACE);
            wideScale = measureTextSize(mTextPaint, buildPlaceholder(boldChars), mAreaWidth) / normalWideCharWidth;
        }
		// Finds the largest text size at which the text still fits in the area width.
		public final Float measureTextSize(TextPaint p, String text, int areaWidth) {
            // Changes the flags and text size of the paint passed in, so the caller gets it back
            // set to the last size tried.
            if (p == null) return 10f;
            p.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (!pBasics.isNotNullAndEmpty(text) || areaWidth <= 0) return 10f;

            // The coarse pass grows the size by 1 until the text reaches areaWidth, then steps
            // back one. The fine pass climbs from there in 0.01 steps. Example: if 15 is the first
            // size to reach the width, the search restarts at 14 and stops at the first hundredth
            // that reaches it again.
            float currentTextSize = 0f;
            float measuredWidth = 0f;
            while (measuredWidth < areaWidth) {
                currentTextSize++;
                p.setTextSize(currentTextSize);
                measuredWidth = p.measureText(text);
            }

            currentTextSize--;
            float targetTextSize = 0;
            while (targetTextSize < areaWidth) {
                currentTextSize = currentTextSize + 0.01f;
                p.setTextSize(currentTextSize);
                targetTextSize = p.measureText(text);
            }
            // Returns one 0.01 step below the first size that reached areaWidth, so the text
            // measures just under the width.
            return currentTextSize - 0.01f;
        }
		public final void renderTextImage(TemplateCreatedItem printed, Float fontSize, boolean normalWide, boolean bold) {
            // Gravity.CENTER_HORIZONTAL and Gravity.LEFT map to their own alignments. Every other
            // value, including an unset 0, draws right-aligned.
            int al = printed._AccessText.getGravity();
            switch (al) {
                case Gravity.CENTER_HORIZONTAL:
					printed._TextImage = textAsBitmap(printed._AccessText.getText(), fontSize, Color.BLACK, Paint.Align.CENTER, normalWide, bold, false, false);
                    break;
                case Gravity.LEFT:
					printed._TextImage = textAsBitmap(printed._AccessText.getText(), fontSize, Color.BLACK, Paint.Align.LEFT, normalWide, bold, false, false);
                    break;
                default:
                    printed._TextImage = textAsBitmap(printed._AccessText.getText(), fontSize, Color.BLACK, Paint.Align.RIGHT, normalWide, bold, false, false);
            }
        }
		/**
		 * Renders only items with no image, no new-page flag and no rendered text yet, and only
		 * while GRAPHIC_PREVIEW is on. Calling it again on an already rendered item does nothing.
		 */
		public void processElement(TemplateCreatedItem printed) {
			if (printed._Image != null) return;
			if (printed._IsNewPage) return;
			if (printed._TextImage != null) return;
			if ((printed._AccessText != null) && (printed._TextImage == null)) {
				if (printed._TextImage == null){
					if (psCommon.INSTANCE.getGRAPHIC_PREVIEW()){
						// A null tag or 11 draws small plain text; 12 big plain; 21 small bold and
						// wide; 22 big bold and wide. Any other tag leaves _TextImage null.
						if ((printed._AccessText.getTag() != null) && (!pBasics.isEquals(printed._AccessText.getTag(), "11"))){
							if (pBasics.isEquals(printed._AccessText.getTag(), "12")) renderTextImage(printed, FontSizeBig, false, false);
							if (pBasics.isEquals(printed._AccessText.getTag(), "21")) renderTextImage(printed, FontSizeSmall, true, true);
							if (pBasics.isEquals(printed._AccessText.getTag(), "22")) renderTextImage(printed, FontSizeBig, true, true);
						} else renderTextImage(printed, FontSizeSmall, false, false);
					}
				}
			}
		}
		public Bitmap textAsBitmap(String text, float textSizePref, int textColor, Paint.Align align, boolean normalWide, boolean bold, boolean BoW, boolean original){
			Paint tp = new Paint();
			tp.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);

			tp.setTypeface(bold ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) : Typeface.MONOSPACE);

			// A textSizePref that matches neither selector leaves the size at 0. Big takes
			// normalCharWidth, and Small takes normalWideCharWidth, which was measured from the
			// longer placeholder and so is smaller.
			float textSize = 0f;
			if (textSizePref == FontSizeBig) textSize = normalCharWidth;
			if (textSizePref == FontSizeSmall) textSize = normalWideCharWidth;
			if (!bold && !normalWide)
				tp.setTextSize(textSize);
			// Bold and wide uses a bigger size with normal horizontal scale. Plain wide keeps the
			// size and stretches it with setTextScaleX. Bold alone uses the bigger size squeezed
			// back by the inverse scale, so glyphs are taller while the advance stays close to the
			// plain width.
			if (bold && normalWide) {
				if (textSizePref == FontSizeBig) textSize = boldCharWidth * narrowScale;
				if (textSizePref == FontSizeSmall)
					textSize = boldWideCharWidth * wideScale;
				tp.setTextSize(textSize);
			} else if (!bold && normalWide) {
				if (textSizePref == FontSizeBig) tp.setTextScaleX(narrowScale);
				if (textSizePref == FontSizeSmall) tp.setTextScaleX(wideScale);
				tp.setTextSize(textSize);
			} else if (bold) {
				if (textSizePref == FontSizeBig) textSize = boldCharWidth * narrowScale;
				if (textSizePref == FontSizeSmall)
					textSize = boldWideCharWidth * wideScale;
				if (textSizePref == FontSizeBig) tp.setTextScaleX(1f / narrowScale);
				if (textSizePref == FontSizeSmall) tp.setTextScaleX(1f / wideScale);
				tp.setTextSize(textSize);
			}
			if (!BoW)
				tp.setColor(textColor);
			else tp.setColor(Color.WHITE);

			// Paint ascent is negative, so negating it gives the baseline offset from the top. The
			// bitmap height is that ascent plus the descent, rounded to the nearest pixel.
			float ascent = -tp.ascent();

			int areaWidth = mAreaWidth;

			int areaHeight = (int) (tp.descent() + ascent + 0.5f);

			// Every row is mAreaWidth pixels wide whatever the text length; drawing that falls
			// outside the bitmap is clipped.
			Bitmap image = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			canvas.drawColor(Color.WHITE);
			float textOffset = 0;
			if (text == null) text = "";
			// The 0.5 added here is part of the layout, so a centered line starts at half the area
			// minus half this length. Example: 200-pixel text on a 600-pixel row starts at 300 -
			// 100.25 = 199.75.
			float length = tp.measureText(text) + 0.5f;

			switch(align){
				case CENTER:
					textOffset = (areaWidth/2) - (length/2);
					break;
				case RIGHT: 
					textOffset = areaWidth - length;
					break;
				case LEFT:
				default:
					textOffset = 0;
			}
			
			// With BoW the white fill is covered by a black band, and the paint was already set to
			// white, giving white text on black.
			if (BoW){
				Paint rectPaint = new Paint();
				rectPaint.setColor(Color.BLACK);
				Rect rect = new Rect(0, 0, areaWidth, areaHeight);
				canvas.drawRect(rect, rectPaint);
			}
			
			// Pieces from splitSpaces are drawn left to right, and each advances the pen by its
			// own measured width plus 0.5.
			ArrayList<String>words = splitSpaces(text);
			for(String word : words){
				canvas.drawText(word, textOffset, ascent, tp);
				textOffset += tp.measureText(word) + 0.5f;
			}
			words.clear();
			return image;
		}
	}
	
	/**
	 * Plain holder for one line's text, its alignment as a Gravity constant, its text size, and
	 * the fontTag in force when it was last written.
	 */
	public class AccessText{
		public String  text;
		public float textSize;
		public int gravity;
		public String tag;
		public String getText(){ return this.text; };
		public void setText(String text){ this.text = text; };
		public float getTextSize(){ return this.textSize; };
		public void setTextSize(float textSize){ this.textSize = textSize; };
		public int getGravity(){ return this.gravity; };
		public void setGravity(int gravity){ this.gravity = gravity; };
		public String getTag(){ return this.tag; };
		public void setTag(String tag){ this.tag = tag; };
	}
	
	/**
	 * One static cache entry; getTemplateCache needs all three keys to match. An inner-class
	 * DocumentCache can only be created with an enclosing instance, which the new TemplateManager
	 * provides.
	 */
	public class TemplateCache{
		public String sourceKey;
		public String templateName;
		public String variantName;
		public DocumentCache documentCache = new TemplateManager().new DocumentCache();
	}
	
	/**
	 * The attribute values of one element, keyed by lower-cased attribute name, plus lookup tables
	 * that turn attribute text into CommandView enum values.
	 */
	public class AttributeMap extends Hashtable {
		public Hashtable hAlignMap = null;
		public Hashtable barCodeTextMap = null;
		public Hashtable barCodeTypeMap = null;
		public Hashtable printModeMap = null;
		public Hashtable underlineMap = null;
		public Hashtable fontMap = null;
		
		public AttributeMap(List<Attribute> attributes) {
			super(attributes.size());
			// The field initializers run first and leave every table null, so each instance builds
			// all five tables itself.
			hAlignMap = new Hashtable<String, CommandView.HAlignType>();
			hAlignMap.put("left", CommandView.HAlignType.Left);
			hAlignMap.put("center", CommandView.HAlignType.Center);
			hAlignMap.put("right", CommandView.HAlignType.Right);
			if (barCodeTextMap == null){
				barCodeTextMap = new Hashtable<String, CommandView.BarCodeTextPositionType>();
				barCodeTextMap.put("null", CommandView.BarCodeTextPositionType.Null);
				barCodeTextMap.put("down", CommandView.BarCodeTextPositionType.Down);
				barCodeTextMap.put("upper", CommandView.BarCodeTextPositionType.Upper);
				barCodeTextMap.put("upper down", CommandView.BarCodeTextPositionType.UpperAndDown);
			}
			if (barCodeTypeMap == null){
				barCodeTypeMap = new Hashtable<String, CommandView.BarCodeType>();
				barCodeTypeMap.put("codabar", CommandView.BarCodeType.CODABAR);
				barCodeTypeMap.put("code128", CommandView.BarCodeType.CODE128);
				barCodeTypeMap.put("code32", CommandView.BarCodeType.CODE32);
				barCodeTypeMap.put("code39", CommandView.BarCodeType.CODE39);
				barCodeTypeMap.put("code93", CommandView.BarCodeType.CODE93);
				barCodeTypeMap.put("ean13", CommandView.BarCodeType.EAN13);
				barCodeTypeMap.put("ean8", CommandView.BarCodeType.EAN8);
				barCodeTypeMap.put("itf", CommandView.BarCodeType.ITF);
				barCodeTypeMap.put("upc a", CommandView.BarCodeType.UPC_A);
				barCodeTypeMap.put("upc e", CommandView.BarCodeType.UPC_E);
			}
			if (this.printModeMap == null){
				printModeMap = new Hashtable<String, CommandView.PrintModeType>();
				printModeMap.put("normal", CommandView.PrintModeType.Normal);
				printModeMap.put("doubledouble", CommandView.PrintModeType.DoubleDouble);
				printModeMap.put("doubleheight", CommandView.PrintModeType.DoubleHeight);
				printModeMap.put("doublewidth", CommandView.PrintModeType.DoubleWidth);
			}
			if (this.underlineMap == null){
				underlineMap = new Hashtable<String, CommandView.UnderlineType>();
				underlineMap.put("null", CommandView.UnderlineType.Null);
				underlineMap.put("single", CommandView.UnderlineType.Single);
				underlineMap.put("double", CommandView.UnderlineType.Double);
			}
			if (this.fontMap == null){
				fontMap = new Hashtable<String, CommandView.FontType>();
				fontMap.put("large", CommandView.FontType.FontLarge);
				fontMap.put("small", CommandView.FontType.FontSmall);
			}
			Iterator iter = attributes.iterator();
			while (iter.hasNext()) {
				Attribute att = (Attribute) iter.next();

				// Names are lower-cased but values are kept as written, so getters must be called
				// with lower-case keys. If two names differ only in case, the later attribute
				// wins.
				this.put(att.getName().toLowerCase(), att.getValue());
			}
		}

		/**
		 * Each enum getter follows one rule: a missing attribute gives the default, a known value
		 * gives its enum, and an unknown value gives null after lookupCode logs a stack trace.
		 */
		public CommandView.BarCodeTextPositionType getBarCodeTextPosition(String key) {
			CommandView.BarCodeTextPositionType defaultValue = CommandView.BarCodeTextPositionType.Null;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.BarCodeTextPositionType) lookupCode(barCodeTextMap, value, "barcode text position.");

			return defaultValue;
		}

		public CommandView.BarCodeType getBarCodeType(String key) {
			CommandView.BarCodeType defaultValue = CommandView.BarCodeType.CODE39;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.BarCodeType) lookupCode(barCodeTypeMap, value, "barcode type.");

			return defaultValue;
		}

		public Bitmap getBitmap(String key) {
			String value = (String) this.get(key);

			// The attribute is taken as a file path; BitmapFactory returns null when the file
			// cannot be decoded.
			Bitmap b = BitmapFactory.decodeFile(value);

			return b;
		}

		/**
		 * Only yes or true, in any letter case, give true. Any other value and a missing attribute
		 * give false.
		 */
		public Boolean getBoolean(String key) {
			Boolean defaultValue = false;

			String value = (String) this.get(key);
			if (value != null)
				if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))
					return true;
				else
					return false;

			return defaultValue;
		}

		public byte getByte(String key) {
			return getByteOrDefault(key, (byte) 0x00);
		}

		/**
		 * Byte.parseByte accepts only -128 to 127; any other text throws NumberFormatException to
		 * the caller.
		 */
		public byte getByteOrDefault(String key, byte defaultValue) {
			String valueStr = (String) this.get(key);
			if (valueStr == null)
				return defaultValue;
			return Byte.parseByte(valueStr);
		}

		/**
		 * Matches the value in lower case, so CENTER and center both find Center.
		 */
		public final Object lookupCode(Hashtable hashcode, String key, String description) {
			Object ht = hashcode.get(key.toLowerCase());

			if (ht != null)
				return ht;
			
			// An unknown code is only logged, and the method then returns null.
			try{
				throw(new Exception("Unkown code for " + description));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return ht;
		}
		
		public CommandView.FontType getFont(String key) {
			CommandView.FontType defaultValue = CommandView.FontType.FontLarge;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.FontType) lookupCode(fontMap, value, "font.");

			return defaultValue;
		}

		public CommandView.HAlignType getHAlign(String key) {
			CommandView.HAlignType defaultValue = CommandView.HAlignType.Left;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.HAlignType) lookupCode(hAlignMap, value, "horizontal align.");

			return defaultValue;
		}

		/**
		 * A missing attribute gives 0; non-numeric text throws NumberFormatException.
		 */
		public int getInt(String key) {
			String valueStr = (String) this.get(key);
			if (valueStr == null)
				return 0;
			return Integer.parseInt(valueStr);
		}

		/**
		 * Resolves the element's value. mapping is a dot-separated path of public fields walked
		 * from rootObject; e.g. customer.name reads rootObject.customer and then its name field.
		 * Without mapping the literal string attribute is returned, and with neither the result is
		 * null.
		 */
		public Object getMappedValue(Object rootObject) {
			String mapping = (String) this.get("mapping");
			String label = (String) this.get("string");

			if (mapping != null) {
				String[] tokens = mapping.split("\\.");

				Field field = null;
				Object ret = null;
				for (int i = 0; i < tokens.length; i++) {

					try {

						// getField finds only public fields, including inherited ones.
						field = rootObject.getClass().getField(tokens[i]);

					} catch (SecurityException e) {

						e.printStackTrace();
						field = null;

					} catch (NoSuchFieldException e) {

						e.printStackTrace();
						field = null;

					}
					try {

						ret = field.get(rootObject);

					} catch (IllegalArgumentException e) {

						e.printStackTrace();

					} catch (IllegalAccessException e) {

						e.printStackTrace();

					}
					// Each step's result becomes the object that the next token is read from.
					rootObject = ret;
				}
				return ret;
			}

			if (label != null)
				return (Object) label;

			return null;
		}

		public CommandView.PrintModeType getPrintMode(String key) {
			CommandView.PrintModeType defaultValue = CommandView.PrintModeType.Normal;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.PrintModeType) lookupCode(printModeMap, value, "print mode type.");

			return defaultValue;
		}

		public CommandView.UnderlineType getUnderline(String key) {
			CommandView.UnderlineType defaultValue = CommandView.UnderlineType.Null;

			String value = (String) this.get(key);
			if (value != null)
				return (CommandView.UnderlineType) lookupCode(underlineMap, value, "underline type.");

			return defaultValue;
		}

	}

	/**
	 * Parsed documents keyed by templateName + "_" + culture; e.g. template receipt with culture
	 * en is stored under receipt_en.
	 */
	public class DocumentCache extends Hashtable {		
		

		public void addDocument(Document document, String templateName, String culture) {
			this.put(templateName + "_" + culture, document);
		}

		/**
		 * Parses the whole stream with JDOM and stores the result under templateName and culture.
		 * Parse errors are only logged.
		 */
		public void load(InputStream fs, String templateName, String culture) {
			Document doc = null;
			
			SAXBuilder jdomBuilder = new SAXBuilder();
			// external entities resolve to empty content
			jdomBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			try {
				doc = jdomBuilder.build(fs);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			addDocument(doc, templateName, culture);

			Element root = doc.getRootElement();

		}

		public Document getDocument(String templateName, String culture) {
			return (Document) this.get(templateName + "_" + culture);
		}
	}
	
	/**
	 * Must run before LoadTemplate and GenerateRawData. It creates items with one empty,
	 * left-aligned line at sizeCompress for the handlers to write into.
	 */
	public void Init(InputStream fs) {
		StringConverterHelper.Init(fs);
		initialized = true;        
		items = new ArrayList<TemplateCreatedItem>();
		items.add(new TemplateCreatedItem());
		items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
		items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress);
	}
	
	/**
	 * Appends the template's output to items and returns that same list. items is recreated only
	 * by Init, so a second call without Init adds to the previous run's lines.
	 */
	public ArrayList<TemplateCreatedItem> GenerateRawData(String templateName, String culture, Object rootObject){
		buildCommandList(templateName, culture, rootObject);
		return items;
	}

	/**
	 * A missing Init is only logged, and loading still goes ahead. When a cache entry for useKey,
	 * templateName and culture already exists, fs is not read.
	 */
	public void LoadTemplate(InputStream fs, String templateName, String culture, String useKey) {
		if (!initialized) {
			try{
				throw(new Exception( "Please call Init before to start load templates"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		documentCache = getTemplateCache(fs, templateName, culture, useKey);
	}

	/**
	 * Stretches the whole source onto a transparent newWidth by newHeight ARGB_4444 bitmap,
	 * without keeping the aspect ratio.
	 */
	public final Bitmap resizeBitmap(Bitmap loadedImage, int newWidth, int newHeight) {
		Bitmap result;
		result = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(result);
		canvas.drawARGB(0, 0, 0, 0);

		Rect srcRect = new Rect();
		srcRect.top = 0;
		srcRect.left = 0;
		srcRect.right = loadedImage.getWidth();
		srcRect.bottom = loadedImage.getHeight();

		Rect dstRect = new Rect();
		dstRect.top = 0;
		dstRect.left = 0;
		dstRect.right = newWidth;
		dstRect.bottom = newHeight;

		canvas.drawBitmap(loadedImage, srcRect, dstRect, null);

		return result;
	}
	
	/**
	 * Writes value into the current line starting at column, overwriting what is there and keeping
	 * any text beyond it. Then it tags the line and, on linefeed, opens a new one.
	 */
	public final void appendText(String value, Boolean linefeed) {
		String text = items.get(items.size() - 1)._AccessText.getText();
		if (text == null) text = "";
		// padRight must make the line at least column characters long for substring(0, column) to
		// succeed.
		text = pBasics.padRight(text,column);
		String headText = text.substring(0,column);
		headText += value;
		// Example: line ABCDEFGH, column 2, value xy. The head is ABxy, and the line is longer
		// than that, so EFGH is appended, giving ABxyEFGH; column then becomes 4.
		if (text.length()>(headText.length())) headText += text.substring(headText.length(),headText.length()+(text.length()-headText.length()));
		text = headText;
		items.get(items.size() - 1)._AccessText.setText(text);
		// The line takes the fontTag in force at its last write, not at its first.
		items.get(items.size() - 1)._AccessText.setTag(fontTag);
		column += value.length();
		
		if (linefeed) {
			// The new current line copies gravity and text size from the line just closed and gets
			// the current fontTag.
			items.add(new TemplateCreatedItem());
			if (items.size()<=1){
				items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
				items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress);
				items.get(items.size() - 1)._AccessText.setTag(fontTag);
			}
			else{
				items.get(items.size() - 1)._AccessText.setGravity(items.get(items.size() - 2)._AccessText.getGravity());
				items.get(items.size() - 1)._AccessText.setTextSize(items.get(items.size() - 2)._AccessText.getTextSize());
				items.get(items.size() - 1)._AccessText.setTag(fontTag);
			}
			column = 0;
		}
	}

	/**
	 * Returns the cached documents for useKey, culture and templateName, or parses fs into a new
	 * entry on a miss. If several entries match, the last one in the list wins.
	 */
	public static DocumentCache getTemplateCache(InputStream fs, String templateName, String culture, String useKey) {
		DocumentCache dc = null;
		TemplateCache tc = null;
		for (TemplateCache fc : templateCache) {
			if (pBasics.isEquals(fc.sourceKey, useKey)
					&& pBasics.isEquals(fc.variantName,culture)
					&& pBasics.isEquals(fc.templateName,templateName))
				dc = fc.documentCache;
		}

		if (dc != null)
			return dc;

		tc = new TemplateManager().new TemplateCache();
		tc.sourceKey = useKey;
		tc.templateName = templateName;
		tc.variantName = culture;
		tc.documentCache.load(fs, templateName, culture);
		templateCache.add(tc);

		dc = tc.documentCache;

		return dc;
	}
	
	/**
	 * Only decodes the bytes into a Bitmap, with no color change. Null input, undecodable data or
	 * an OutOfMemoryError give null.
	 */
	public Bitmap ConvertColorImageToBW(byte[] colored){
		Bitmap Image = null;
		try{
			if (colored != null){
				Image = BitmapFactory.decodeStream(new ByteArrayInputStream(colored));
			}
		}catch( OutOfMemoryError e ){
			Image = null;
		}

		return Image;
	}	
	
	/**
	 * Requires LoadTemplate for this templateName and culture. The output of a run is what
	 * dispatchCommand writes into items and column while it walks the root's children.
	 */
	public final CommandView.CommandPrinterList buildCommandList(String templateName, String culture, Object rootObject) {

		Document doc = documentCache.getDocument(templateName, culture);

		CommandView.CommandPrinterList commandTree = new CommandView().new CommandPrinterList();

		Element root = doc.getRootElement();

		AttributeMap attributes = new AttributeMap(root.getAttributes());

		String keepLanguage = (String) attributes.get("language");

		String path = (String) attributes.get("path");
		commandTree.AddRange(processChildren(root, rootObject,labelMapper));

		return commandTree;
	}

	/**
	 * Dispatches each child element in document order with the given rootObject. Recursion for
	 * switch and loop comes back through here or through dispatchCommand.
	 */
	public final CommandView[] processChildren(Element node, Object rootObject, LocalizeLabelMapper labelMapper) {
		CommandView.CommandPrinterList children = new CommandView().new CommandPrinterList();

		for (Object obj : node.getChildren()) {
			Element child = (Element) obj;
			dispatchCommand(child, rootObject, labelMapper);
		}

		return children.toArray(new CommandView[children.size()]);
	}

	/**
	 * Name matching ignores case, and each recognised name runs one handler; an unrecognised name
	 * fails every test and does nothing. A node that is not Command is only logged and is still
	 * handled by its name attribute.
	 */
	public final void dispatchCommand(Element node, Object rootObject, LocalizeLabelMapper labelMapper) {
		if (!node.getName().equalsIgnoreCase("Command")) {
			try {
				throw new Exception("Invalid node type. Command element is expected");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AttributeMap attributes = new AttributeMap(node.getAttributes());

		String commandName = (String) attributes.get("name");

		commandName = commandName.toLowerCase();

		if (commandName.equals("switch")) {
			switchCommand(node, rootObject, labelMapper);
		}

		if (commandName.equals("loop")) {
			loopCommand(node, rootObject, labelMapper);
		}

		if (commandName.equalsIgnoreCase("printlogotipocabecera")) {
			handleLogoHeader(attributes);
		}

		if (commandName.equalsIgnoreCase("printlogotipopie")) {
			handleLogoFooter(attributes);
		}

		if (commandName.equalsIgnoreCase("linefeed")) {
			appendLineFeeds(attributes);
		}

		if (commandName.equalsIgnoreCase("unitfeed")) {
			handleUnitFeed(attributes);
		}
		
		if (commandName.equalsIgnoreCase("setfont")) {
			buildFontCommand(attributes);
		}
		
		if (commandName.equalsIgnoreCase("setleftmargin")) {
			buildLeftMarginCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("sethalign")) {
			setHAlign(attributes);
		}

		if (commandName.equalsIgnoreCase("setcharsize")) {
			setCharSize(attributes);
		}

		if (commandName.equalsIgnoreCase("printstring")) {
			printString(attributes, rootObject);
		}

		if (commandName.equalsIgnoreCase("printbarcode")) {
			printBarcode(attributes, rootObject);
		}

		if (commandName.equalsIgnoreCase("printsmallimage")) {
			printSmallImage(attributes);
		}

		if (commandName.equalsIgnoreCase("defineimage")) {
			defineImage(attributes,rootObject);
		}

		if (commandName.equalsIgnoreCase("printimagedefined")) {
			printImageDefined(attributes);
		}

		if (commandName.equalsIgnoreCase("resetimagedefined")) {
			handleResetImageDefined(attributes);
		}

		if (commandName.equalsIgnoreCase("printlabel")) {
			printLabel(attributes, labelMapper);
		}

		if (commandName.equalsIgnoreCase("printmoney")) {
			printMoney(attributes, rootObject, labelMapper);
		}

		if (commandName.equalsIgnoreCase("printdecimal")) {
			printDecimal(attributes, rootObject, labelMapper);
		}

		if (commandName.equalsIgnoreCase("cutpaper")) {
			handleCutPaper(attributes);
		}

		if (commandName.equalsIgnoreCase("settable")) {
			handleSetTable(attributes);
		}

		if (commandName.equalsIgnoreCase("settabs")) {

			buildTabsCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("newline")) {
			appendNewLine(attributes);
		}

		if (commandName.equalsIgnoreCase("drawline")) {
			buildDrawLineCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("setunderline")) {
			buildUnderlineCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("setposition")) {
			setPosition(attributes);
		}

		if (commandName.equalsIgnoreCase("definexyunit")) {
			buildXyUnitCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("defineinterline")) {
			buildInterlineCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("definedefaultinterline")) {
			buildDefaultInterlineCommand(attributes);
		}

		if (commandName.equalsIgnoreCase("definecustomchar")) {
			handleFontStub(attributes);
		}

		if (commandName.equalsIgnoreCase("setcustomchar")) {
			handleSetCustomChar(attributes);
		}

		if (commandName.equalsIgnoreCase("papertocut")) {
			handlePaperToCut(attributes);
		}

		if (commandName.equalsIgnoreCase("reset")) {
			handleResetCommand(attributes);
		}
		if (commandName.equalsIgnoreCase("opendrawer")) {
			handleUnitFeedStub(attributes);
		}

		if (commandName.equalsIgnoreCase("qrcode")) {
			printQrCode(attributes, rootObject);
		}
	}

	/**
	 * tabs holds comma-separated byte values, e.g. 8,16,24 gives {8, 16, 24}. A missing attribute
	 * is logged.
	 */
	public final CommandView.SetTabPositionsCommand buildTabsCommand(
			AttributeMap attributes) {
		String tabs = (String) attributes.get("tabs");

		if (tabs == null) {
			try {
				throw new Exception("tabs attribute must be defined");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		String[] tabStops = tabs.split(",");

		byte[] result = new byte[tabStops.length];

		for (int i = 0; i < tabStops.length; i++) {
			result[i] = Byte.parseByte(tabStops[i]);
		}

		CommandView.SetTabPositionsCommand cmd = new CommandView().new SetTabPositionsCommand(
				result);

		return cmd;
	}

	public final CommandView.UnderlineCommand buildUnderlineCommand(
			AttributeMap attributes) {
		CommandView.UnderlineType type = attributes.getUnderline("value");

		CommandView.UnderlineCommand cmd = new CommandView().new UnderlineCommand(
				type);

		return cmd;
	}

	/**
	 * Accepts unitfeed without changing items, column or fontTag.
	 */
	public final void handleUnitFeed(AttributeMap attributes) {
	}

	/**
	 * x and y default to 0 when missing.
	 */
	public final CommandView.SetMotionUnitsCommand buildXyUnitCommand(
			AttributeMap attributes) {
		byte x = attributes.getByte("x");
		byte y = attributes.getByte("y");

		CommandView.SetMotionUnitsCommand cmd = new CommandView().new SetMotionUnitsCommand(x, y);

		return cmd;
	}
	public final CommandView.SetLineSpacingCommand buildInterlineCommand(
			AttributeMap attributes) {
		byte y = attributes.getByte("y");

		CommandView.SetLineSpacingCommand cmd = new CommandView().new SetLineSpacingCommand(y);

		return cmd;
	}

	public final CommandView.RasterCommand buildDrawLineCommand(
			AttributeMap attributes) {
		int width = attributes.getInt("width");

		CommandView.RasterCommand cmd = new CommandView().new RasterCommand(width);

		return cmd;
	}

	public final CommandView.NoParamCommand buildDefaultInterlineCommand(
			AttributeMap attributes) {
		CommandView.NoParamCommand cmd = new CommandView().new NoParamCommand();

		return cmd;
	}

	// Runs the child commands once for every element of the list field named by "on".
	public final CommandView[] loopCommand(Element node, Object rootObject, LocalizeLabelMapper labelMapper) {
		// on names a public field of rootObject that must hold a List. Each element becomes the
		// rootObject for one pass over the children, so mappings inside the loop read that
		// element's fields.
		AttributeMap attributes = new AttributeMap(node.getAttributes());

		String on = (String) attributes.get("on");
	
		Field field = null;
	
		List<Object> collection = null;
	
		try {
	
			field = rootObject.getClass().getField(on);
	
		} catch (SecurityException e) {
	
			e.printStackTrace();
	
		} catch (NoSuchFieldException e) {
	
			e.printStackTrace();
	
		}
	
		try {
			collection = (List<Object>) field.get(rootObject);
	
		} catch (IllegalArgumentException e) {
	
			e.printStackTrace();
	
		} catch (IllegalAccessException e) {
	
			e.printStackTrace();
	
		}
		
		CommandView.CommandPrinterList result = new CommandView().new CommandPrinterList();
	
		// A null list, or one that could not be read, skips the children entirely.
		if (collection != null) {
	
			for (Object obj : collection) {
	
				result.AddRange(processChildren(node, obj, labelMapper));
			}
	
		}
	
		return result.toArray(new CommandView[result.size()]);
	}
	
	// Runs the child commands unless the mapped value is "no".
	public final CommandView[] switchCommand(Element node, Object rootObject, LocalizeLabelMapper labelMapper) {
		// The children run with the same rootObject as the switch. Examples: a mapped value of No
		// or NO skips them, yes or an empty string runs them, and a null value skips them.
		AttributeMap attributes = new AttributeMap(node.getAttributes());

		String print = (String) attributes.get("print");
		
		String value = (String) attributes.getMappedValue(rootObject);
		
		if (value != null && !value.toLowerCase().equals("no"))
		{
			CommandView.CommandPrinterList result = new CommandView().new CommandPrinterList();
			
			for (Object obj : node.getChildren()) {
			
				Element child = (Element) obj;
			
				dispatchCommand(child,rootObject,labelMapper);
			}				
			
			return result.toArray(new CommandView[result.size()]);
		} 
		
		return new CommandView[]{null};
	}	

	/**
	 * Sets alignment on the current line only; later lines inherit it when appendText or an image
	 * handler adds them.
	 */
	public final void setHAlign(AttributeMap attributes) {
		CommandView.HAlignType align = attributes.getHAlign("align");

		switch (align) {
		case Left:
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
			break;
		case Right:
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.RIGHT);
			break;
		case Center:
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		}
	}

	/**
	 * Each dimension becomes 1 when its byte is 1 and 2 otherwise, so x=1, y=2 gives 12, and a
	 * missing x (0) counts as 2. The tag is set on the current line and on later writes.
	 */
	public final void setCharSize(AttributeMap attributes) {
		byte widthValue = attributes.getByte("x");
		byte heightValue = attributes.getByte("y"); 
		fontTag = widthValue == 1 ? "1" : "2";
		fontTag = heightValue == 1 ? fontTag + "1" : fontTag + "2";
		items.get(items.size() - 1)._AccessText.setTag(fontTag);
	}

	/**
	 * Text comes from getMappedValue. With translate=yes it passes through the master language
	 * lookup, then formatField pads or cuts it to fixedlen, and appendText writes it at column.
	 */
	public final void printString(AttributeMap attributes, Object rootObject) {

		Object logicalName = attributes.getMappedValue(rootObject);
		Boolean linefeed = attributes.getBoolean("linefeed");
		Boolean limit80 = attributes.getBoolean("translate");
		String format = (String) attributes.get("format");
		Byte fixedlen = attributes.getByte("fixedlen");
		Boolean fillonleft = attributes.getBoolean("fillonleft");
		
		String strValue = "";
		
		if (format != null && logicalName != null) {
			if (logicalName.getClass().getName().equalsIgnoreCase("Date")) strValue = String.valueOf(logicalName);
			else strValue = String.valueOf(logicalName);
		} else {
			if (logicalName != null) {
				strValue = logicalName.toString();
			}
		}

		// PrintLanguage -1 defers to the global language; the result also selects the width rules
		// in formatField.
		int reallyLang = PrintLanguage == -1 ? cComponentsCommon.INSTANCE.getLanguage() : PrintLanguage;
		
		if (limit80) {
			if (reallyLang == -1)
				strValue = cComponentsCommon.INSTANCE.getMasterLanguageString(strValue);
			else
				strValue = cComponentsCommon.INSTANCE.getMasterLanguageString(strValue, reallyLang);
		}		 
		
		strValue = formatField(strValue, fixedlen, fillonleft, reallyLang);
		
		appendText(strValue, linefeed);
		return;
	}    
	
	/**
	 * The mapped value must be a byte array. Its decoded image goes on the current item, or null
	 * if decoding fails, and then a new text line is opened.
	 */
	public final void defineImage(AttributeMap attributes, Object rootObject) {
		byte[] logicalName = (byte[])attributes.getMappedValue(rootObject);
		Bitmap colored = ConvertColorImageToBW(logicalName);
		if (colored != null){
			items.get(items.size() - 1)._Image = colored;
		} else items.get(items.size() - 1)._Image = null;
		items.add(new TemplateCreatedItem());
		// The new line copies gravity and text size but gets no tag, so processElement draws it as
		// small plain text.
		if (items.size()<=1){
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
			items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress);
		}
		else{
			items.get(items.size() - 1)._AccessText.setGravity(items.get(items.size() - 2)._AccessText.getGravity());
			items.get(items.size() - 1)._AccessText.setTextSize(items.get(items.size() - 2)._AccessText.getTextSize());
		}
		column = 0;
		return;
	}
	
	/**
	 * Encodes the mapped value as a 350-pixel-wide CODE_128 image whatever the barcode attribute
	 * says. An encoder error leaves the item's image null, and a new line is opened either way.
	 */
	public final void printBarcode(AttributeMap attributes, Object rootObject) {
		CommandView.BarCodeType type = attributes.getBarCodeType("barcode");
		
		Object barCodeValue = attributes.getMappedValue(rootObject);
		
		String hcText = barCodeValue.toString();
		
		// GetBytes converts the text first; the bytes are then turned back into a String with the
		// platform default charset for the encoder.
		byte[] ByteR = new CommandPrintString().GetBytes(hcText,false);
		
		// The height is read as an unsigned byte, so the default 0xA2 is 162, and any height of
		// 128 or more from the template is rejected by parseByte.
		int height = attributes.getByteOrDefault("height", (byte) 0xA2) & 0xFF;
		
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Bitmap bitmap = null;
		try {
			BitMatrix bitMatrix = multiFormatWriter.encode(new String(ByteR), BarcodeFormat.CODE_128, 350, height);
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			bitmap = barcodeEncoder.createBitmap(bitMatrix);
		} catch (WriterException e) {
		} catch (IllegalArgumentException e) {
		}
		if (bitmap != null){
			Bitmap nuevaBase = bitmap;
			// The encoder's bitmap is copied onto a fresh 350 by height ARGB_8888 bitmap at the
			// origin.
			bitmap = Bitmap.createBitmap(350, height, Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(bitmap);		
			can.drawBitmap(nuevaBase, 0, 0f, null);
			items.get(items.size() - 1)._Image = bitmap;
		} else items.get(items.size() - 1)._Image = null;
		items.add(new TemplateCreatedItem());
		if (items.size()<=1){
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
			items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress);
		}
		else{
			items.get(items.size() - 1)._AccessText.setGravity(items.get(items.size() - 2)._AccessText.getGravity());
			items.get(items.size() - 1)._AccessText.setTextSize(items.get(items.size() - 2)._AccessText.getTextSize());
		}
		column = 0;
		return;
	}

	/**
	 * Reads the image file named by filename and returns a command holding its converted bytes;
	 * items is not touched.
	 */
	public final CommandPrintSmallImage printSmallImage(AttributeMap attributes) {
		Bitmap bitmap = attributes.getBitmap("filename");
		Boolean doubleDensity = attributes.getBoolean("doubledensity");
		byte[] byteData = ImageRasterHelper.ConvertShortBitmap(bitmap, true,
				doubleDensity);
		return new CommandPrintSmallImage(byteData);
	}

	public final CommandView.PrintModeCommand printImageDefined(AttributeMap attributes) {
		CommandView.PrintModeType printMode = attributes.getPrintMode("printmode");
		return new CommandView().new PrintModeCommand(printMode);
	}
	
	/**
	 * These handlers accept their commands and change neither items, column nor fontTag.
	 */
	public final void handleResetImageDefined(AttributeMap attributes) {
	}

	public final void handleLogoHeader(AttributeMap attributes) {
	}

	public final void handleLogoFooter(AttributeMap attributes) {
	}

	public final void handleFontStub(AttributeMap attributes) {
	}

	public final void handleSetCustomChar(AttributeMap attributes) {
	}

	public final void handlePaperToCut(AttributeMap attributes) {
	}

	public final void handleResetCommand(AttributeMap attributes) {
	}

	public final void handleUnitFeedStub(AttributeMap attributes) {
	}
	
	public final void handleCutPaper(AttributeMap attributes) {
	}
	
	public final void handleSetTable(AttributeMap attributes) {
	}

	/**
	 * Moves the insertion column for the next appendText on the current line; a missing x sets it
	 * to 0. A column past the end of the line makes appendText pad the line first.
	 */
	public final void setPosition(AttributeMap attributes) {
		column = attributes.getInt("x");
	}

	public final CommandView.LineFeedCommand buildLeftMarginCommand(AttributeMap attributes) {

		int margin = attributes.getInt("margin");

		CommandView.LineFeedCommand cmd = new CommandView().new LineFeedCommand();
		
		cmd.setLineFeed(margin);

		return cmd;
	}
	
	/**
	 * small sets sizeCompress and large sets sizeNormal on the current line. fontTag returns to
	 * 11, which cancels any earlier setcharsize for later writes.
	 */
	public final CommandView.FontSelectCommand buildFontCommand(AttributeMap attributes) {
		CommandView.FontSelectCommand fType = new CommandView().new FontSelectCommand();
		
		fType.setFont(attributes.getFont("font"), this.DevicePRT);
		
		switch (attributes.getFont("font")){
        case FontSmall: items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress); break;
        case FontLarge: items.get(items.size() - 1)._AccessText.setTextSize(sizeNormal); break;
		}
        fontTag = "11";
		items.get(items.size() - 1)._AccessText.setTag(fontTag);
        
		return fType;
	}
	
	/**
	 * The labelkey text is written as given, at column.
	 */
	public final void printLabel(AttributeMap attributes, LocalizeLabelMapper labelMapper) {

		String labelKey = (String) attributes.get("labelkey");

		Boolean linefeed = attributes.getBoolean("linefeed");
		
		appendText(labelKey, linefeed);
	}

	public final void printMoney(AttributeMap attributes, Object rootObject,
			LocalizeLabelMapper labelMapper) {

		byte fixedlen = attributes.getByte("fixedlen");
		Boolean fillonleft = attributes.getBoolean("fillonleft");
		Boolean linefeed = attributes.getBoolean("linefeed");
		Boolean showcurrency = attributes.getBoolean("showcurrency");

		// Any failure to obtain or parse the mapped value, including a missing mapping, yields 0.0
		// before formatting.
		double value;
		try
		{
			String dat = attributes.getMappedValue(rootObject).toString();
			value = Double.parseDouble(dat);
		}
		catch(Exception e)
		{
			value = 0.00;
		}

		String strValue = (new CommandView().new CommandPrintMoney()).getFormatString(labelMapper, value,showcurrency);

		int reallyLang = PrintLanguage == -1 ? cComponentsCommon.INSTANCE.getLanguage() : PrintLanguage;

		strValue = formatField(strValue, fixedlen, fillonleft, reallyLang);
		
		appendText(strValue, linefeed);
	}
	
	public final void printDecimal(AttributeMap attributes, Object rootObject,
			LocalizeLabelMapper labelMapper) {

		byte fixedlen = attributes.getByte("fixedlen");
		Boolean fillonleft = attributes.getBoolean("fillonleft");
		Boolean linefeed = attributes.getBoolean("linefeed");
		Boolean showcurrency = attributes.getBoolean("showcurrency");
		byte numdec = attributes.getByte("numdec");
		Boolean nondec = attributes.getBoolean("nondec");

		double value;
		try
		{
			String dat = attributes.getMappedValue(rootObject).toString();
			value = Double.parseDouble(dat);
		}
		catch(Exception e)
		{
			value = 0.00;
		}

		// nondec=yes gives 0 decimals. Otherwise numdec 1, 2 or 3 picks that count, and any other
		// numdec, including a missing one (0), keeps the 3-decimal format.
		String strValue = psCommon.INSTANCE.getValue3Dec().format(value);
		if (nondec) strValue = psCommon.INSTANCE.getValue0Dec().format(value);
		else {
			if (numdec==3) strValue = psCommon.INSTANCE.getValue3Dec().format(value);
			if (numdec==2) strValue = psCommon.INSTANCE.getValue2Dec().format(value);
			if (numdec==1) strValue = psCommon.INSTANCE.getValue1Dec().format(value);			
		}
		int reallyLang = PrintLanguage == -1 ? cComponentsCommon.INSTANCE.getLanguage() : PrintLanguage;

		strValue = formatField(strValue, fixedlen, fillonleft, reallyLang);
		
		appendText(strValue, linefeed);
	}
	
	/**
	 * Draws a 300 by 300 QR image at x=100 on a 500 by 300 bitmap, leaving 100 blank pixels on
	 * each side. A failure leaves the image null, and a new line opens either way.
	 */
	public final void printQrCode(AttributeMap attributes, Object rootObject) {
		CommandView.BarCodeType type = attributes.getBarCodeType("barcode");
		
		Object barCodeValue = attributes.getMappedValue(rootObject);
		
		String hcText = barCodeValue.toString();
		
		byte[] ByteR = new CommandPrintString().GetBytes(hcText,false);
		
		byte height = attributes.getByteOrDefault("height", (byte) 0xA2);
		
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Bitmap bitmap = null;
		try {
			BitMatrix bitMatrix = multiFormatWriter.encode(new String(ByteR), BarcodeFormat.QR_CODE, 300, 300);
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			bitmap = barcodeEncoder.createBitmap(bitMatrix);
		} catch (WriterException e) {
		} catch (IllegalArgumentException e) {
		}
		if (bitmap != null){
			Bitmap nuevaBase = bitmap;
			bitmap = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(bitmap);		
			can.drawBitmap(nuevaBase, 100, 0, null);
			items.get(items.size() - 1)._Image = bitmap;
		} else items.get(items.size() - 1)._Image = null;
		items.add(new TemplateCreatedItem());
		if (items.size()<=1){
			items.get(items.size() - 1)._AccessText.setGravity(Gravity.LEFT);
			items.get(items.size() - 1)._AccessText.setTextSize(sizeCompress);
		}
		else{
			items.get(items.size() - 1)._AccessText.setGravity(items.get(items.size() - 2)._AccessText.getGravity());
			items.get(items.size() - 1)._AccessText.setTextSize(items.get(items.size() - 2)._AccessText.getTextSize());
		}
		column = 0;
		return;
	}

	/**
	 * Returns Text unchanged when valueSize is 0. For non-Asian languages it cuts or pads by
	 * character count; e.g. Hello at 3 gives Hel, and Hi at 5 gains three spaces on the chosen
	 * side.
	 */
	public final String formatField(String Text, byte valueSize,Boolean fillOnLeft,int printLanguage)
	{
		String TextResult;
		int size = valueSize;

		if (size == 0) return Text;

		if (pBasics.getLanguageKind(printLanguage) == pEnum.enumLanguageKind.NotAsian){
			if (Text.length() >= size) 
				TextResult = Text.substring(0, size); 
			else if (fillOnLeft)
				TextResult = pBasics.padLeft(Text,size);
			 else
				TextResult = pBasics.padRight(Text, size);
		} else {
			//puede contener dobles bytes
			int contador = 0;
			// Asian languages count characters above 0xFF as two columns. Example: size 5 with A,
			// B and two such characters counts 1, 2, 4 and 6, keeping all four characters in 6
			// columns. Shorter text is padded by size minus the columns counted.
			int index = 0;
			while((contador<Text.length()) && (index < size)){
				if (Text.charAt(contador) > 0xFF) index += 2; else index++;
				contador++;
			}
			if (index >= size)
				TextResult = Text.substring(0, contador); 
			else {
				TextResult = Text;
				int missing = size - index;
				if (fillOnLeft)
					for (int i = 0; i < missing; i++) TextResult = " " + TextResult;
				else
					for (int i = 0; i < missing; i++) TextResult = TextResult + " ";
			}
		}

		return TextResult;
	}

	/**
	 * Matches the non-Asian branch of formatField, with no language check.
	 */
	public final String fitField(String Text, byte valueSize, Boolean fillOnLeft)
	{
		if (valueSize == 0) return Text;

		if (Text.length() >= valueSize)
			return Text.substring(0, valueSize);
		if (fillOnLeft)
			return pBasics.padLeft(Text, valueSize);
		return pBasics.padRight(Text, valueSize);
	}

	/**
	 * Closes the current line, keeping its text, and opens a new one at column 0.
	 */
	public final void appendNewLine(AttributeMap attributes) {
		appendText("",true);
	}	

	/**
	 * line gives the number of appendText calls. With line=3 after text A, that line closes, two
	 * blank lines follow, and a fresh current line opens; 0 or a missing value adds nothing.
	 */
	public final void appendLineFeeds(AttributeMap attributes) {
		int lineLen = attributes.getInt("line");
		String nl = "";
		int counter = 0;
		while (counter<lineLen){
			appendText(nl,true);
			counter++;
		}
	}
}
