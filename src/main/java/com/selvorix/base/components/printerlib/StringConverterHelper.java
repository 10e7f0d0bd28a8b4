/*
 * Converts text for a given printer model by replacing characters the model cannot print as they
 * are. Init parses an XML character table from a stream into the static charMapper, and Convert
 * applies it; until Init has run, Convert returns its input unchanged. CharMapper is an ordered
 * list of CharConvert entries, each replacing one source character with a sequence of characters,
 * and Save writes the same XML layout that getCharMapper reads. Currency signs are swapped for
 * bytes supplied by the cDriverGeneric driver, before or after the table runs depending on the
 * model.
 */
package com.selvorix.base.components.printerlib;

import app.text.StringBuilders;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.devices.printers.cDriverGeneric;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class StringConverterHelper {
	/**
	 * Shared by every caller of Convert and replaced wholesale by each Init call.
	 */
	public static CharMapper charMapper = null;

	public static String Convert(String inputString, pEnum.PrinterModelEnum printKind) {
		if (charMapper != null)
			return charMapper.ApplyReplace(inputString, printKind);
		else
			return inputString;
	}

	/**
	 * CharMapper is an inner class and needs an enclosing instance, hence the throwaway helper;
	 * the first CharMapper only serves to call getCharMapper, whose result replaces it.
	 */
	public static void Init(InputStream fileCharsPath) {
		StringConverterHelper temp = new StringConverterHelper();

		CharMapper cMap = temp.new CharMapper();
		cMap = cMap.getCharMapper(fileCharsPath);
		charMapper = cMap;
	}

	/**
	 * Builds the table of accented letters and the degree sign in code and writes it through Save
	 * to the app's private file AInternationalChars.xml; the static charMapper is not changed.
	 */
	public void Create() {
		CharMapper cMap = new CharMapper();

		cMap.add('ñ', new char[] { });
		cMap.add('Ñ', new char[] { });

		cMap.add('è', new char[] { });
		cMap.add('é', new char[] { });
		cMap.add('ì', new char[] { });
		cMap.add('í', new char[] { });
		cMap.add('ù', new char[] { });
		cMap.add('ú', new char[] { });
		cMap.add('à', new char[] { });
		cMap.add('á', new char[] { });
		cMap.add('ò', new char[] { });
		cMap.add('ó', new char[] { });

		cMap.add('È', new char[] { });
		cMap.add('É', new char[] { });
		cMap.add('Ì', new char[] { });
		cMap.add('Í', new char[] { });
		cMap.add('Ù', new char[] { });
		cMap.add('Ú', new char[] { });
		cMap.add('À', new char[] { });
		cMap.add('Á', new char[] { });
		cMap.add('Ò', new char[] { });
		cMap.add('Ó', new char[] { });

		cMap.add('°', new char[] { });

		cMap.Save("AInternationalChars.xml");
	}

	@SuppressWarnings("serial")
	public class CharMapper extends ArrayList<CharConvert> implements Serializable {
		/**
		 * Custom serialization: after the default fields, writes the element count and then each
		 * CharConvert in list order.
		 */
		private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
			stream.defaultWriteObject();
			stream.writeInt(size());
			for (int i = 0; i < size(); i++) {
				stream.writeObject(get(i));
			}
		}

		/**
		 * Expects a root whose children each hold an OrigChar element and an InternationalChar
		 * element with one child per replacement character, all written as decimal codes; tag
		 * names under the root and under InternationalChar are not checked.
		 */
		public CharMapper getCharMapper(InputStream fileCharsPath) {
			CharMapper result = new CharMapper();

			SAXBuilder builder;
			Document doc = null;
			Element rootEl;

			builder = new SAXBuilder();
			// external entities resolve to empty content
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			try {
				doc = builder.build(fileCharsPath);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			rootEl = doc.getRootElement();
			List<Element> letras = rootEl.getChildren();
			for (Element letra : letras) {
				Element child = letra.getChild("OrigChar");
				String sAux = child.getValue();
				CharConvert cAux = new CharConvert();
				// The decimal text becomes one char, e.g. 241 becomes ñ; non-numeric text throws
				// NumberFormatException.
				cAux.OrigChar = (char) Integer.valueOf(sAux).intValue();
				child = letra.getChild("InternationalChar");
				List<Element> internationals = child.getChildren();
				// At most ten replacement characters fit in one entry.
				char[] buffer = new char[10];
				int i, j;
				i = 0;
				for (Element inter : internationals) {
					sAux = inter.getValue();
					buffer[i] = (char) Integer.valueOf(sAux).intValue();
					i++;
				}
				// Trims to the count actually read, so an entry with no children gets an empty
				// replacement and ApplyReplace then deletes its character.
				cAux.InternationalChar = new char[i];
				for (j = 0; j < i; j++)
					cAux.InternationalChar[j] = buffer[j];
				result.add(cAux);
			}

			return result;
		}

		public void Save(String fileCharsPath) {

			FileOutputStream fileOut = null;
			try {
				// Writes to the app's private file storage under the given name, replacing any
				// existing file.
				fileOut = cComponentsCommon.INSTANCE.getContext().openFileOutput(fileCharsPath, Context.MODE_PRIVATE);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Written as the XML that getCharMapper reads
			Element rootEl = new Element("InternationalChars");
			// Each entry becomes a Letra element with OrigChar and InternationalChar children,
			// characters written as decimal codes, e.g. ñ as 241.
			for (CharConvert cAux : this) {
				Element internationals = new Element("InternationalChar");
				for (char c : cAux.InternationalChar)
					internationals.addContent(new Element("Char").setText(String.valueOf((int) c)));
				rootEl.addContent(new Element("Letra").addContent(new Element("OrigChar").setText(String.valueOf((int) cAux.OrigChar))).addContent(internationals));
			}
			try {
				new XMLOutputter(Format.getPrettyFormat()).output(new Document(rootEl), fileOut);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * For Kaser, the character table runs first and then the euro sign is swapped; for the
		 * other text models, the currency signs are swapped first and the table runs after.
		 */
		public String ApplyReplace(String input, pEnum.PrinterModelEnum printKind) {
			String result;
			result = input;

			if (printKind == pEnum.PrinterModelEnum.Kaser) {
				Iterator<CharConvert> convIt = this.iterator();
				while (convIt.hasNext()) {
					result = convIt.next().ApplyReplace(result);
				}
				try {
					// Decoding the driver bytes as ISO-8859-1 maps each byte to the char of the
					// same value, so the printer's code survives in the string.
					result = result.replace(Character
									.toString('€'),
							new String(cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).euroCharacter(), "ISO8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				cDriverGeneric tempDriver = cDriverGeneric.getDriver(printKind);
				// Drivers that print graphically get the text untouched, with no table and no
				// currency replacement.
				if (tempDriver.isGraphicPrinting()) {
				} else {
					// Protech6610 and P2C get only the euro replacement; every other text model
					// also gets the yen sign.
					if (printKind == pEnum.PrinterModelEnum.Protech6610) {
						try {
							result = result.replace(Character.toString('€'), new String(cDriverGeneric.getDriver(printKind).euroCharacter(), "ISO8859-1"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (printKind == pEnum.PrinterModelEnum.P2C) {
						try {
							result = result.replace(Character
											.toString('€'),
									new String(cDriverGeneric.getDriver(printKind)
											.euroCharacter(), "ISO8859-1"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					} else {
						try {
							result = result.replace(Character
											.toString('€'),
									new String(cDriverGeneric.getDriver(printKind)
											.euroCharacter(), "ISO8859-1"));
							// The yen bytes are decoded with Shift_JIS rather than ISO-8859-1.
							result = result.replace(Character
											.toString('¥'),
									new String(cDriverGeneric.getDriver(printKind)
											.yenCharacter(), "Shift_JIS"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					// Runs after the currency swap, so the table also sees any characters the
					// driver bytes inserted.
					Iterator<CharConvert> convIt = this.iterator();
					while (convIt.hasNext()) {
						result = convIt.next().ApplyReplace(result);
					}
				}
			}

			return result;
		}

		/**
		 * Entries run in insertion order during ApplyReplace, so a later entry can rewrite the
		 * output of an earlier one.
		 */
		public void add(char origChar, char[] internationalChar) {
			super.add(new CharConvert(origChar, internationalChar));
		}

		@Override
		public boolean add(CharConvert convert) {
			return super.add(convert);
		}
	}

	/**
	 * One source character and the sequence that replaces it; as an inner class, each instance
	 * belongs to a StringConverterHelper.
	 */
	public class CharConvert implements Serializable {
		public CharConvert() {
			super();
		}

		public char OrigChar;
		public char[] InternationalChar;

		/**
		 * Replaces every occurrence, e.g. OrigChar ñ with the sequence n, ~ turns año into an~o.
		 */
		public String ApplyReplace(String input) {
			return input.replace(Character.toString(this.OrigChar),
					new String(this.InternationalChar));
		}

		/**
		 * Like ApplyReplace, but first passes the replacement through the Kaser driver's mapping;
		 * CharMapper's ApplyReplace calls the plain variant.
		 */
		public String ApplyReplaceKaser(String input) {
			return input.replace(Character.toString(this.OrigChar), cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).getMappedStringConverted(new String(this.InternationalChar)));
		}

		/**
		 * Lists the replacement characters, each followed by a space, e.g. Convert: ñ = n ~ .
		 */
		@Override
		public String toString() {
			String result;
			result = "Convert: " + this.OrigChar + " = ";
			for (int i = 0; i < this.InternationalChar.length; i++) {
				result = StringBuilders.newStringBuilder(result).append(
						Character.toString(this.InternationalChar[i])).append(" ")
						.toString();
			}
			return result;
		}

		/**
		 * Keeps the given array itself, so later changes to that array show up in this entry.
		 */
		public CharConvert(char origChar, char[] internationalChar) {
			super();
			OrigChar = origChar;
			InternationalChar = internationalChar;
		}
	}
}
