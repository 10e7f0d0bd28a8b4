/*
 * Turns printer text into bytes for a numbered code page, and builds the command that selects that
 * page. getBytes maps a page number to a charset object from the charset package and encodes the
 * string with it. For pages it does not list, it falls back to a Java encoding chosen from the
 * locale. getCodePageCommand maps the same numbers, plus 124 to 127 in double-byte mode, to a
 * named command that it passes to Builder with the text. The two name lookups match a byte
 * signature against a table and return the name stored at the same index in a parallel array.
 */
package com.pelribex.printer;

import com.pelribex.charset.Cp437;
import com.pelribex.charset.Cp737;
import com.pelribex.charset.Cp775;
import com.pelribex.charset.Cp850;
import com.pelribex.charset.Cp852;
import com.pelribex.charset.Cp855;
import com.pelribex.charset.Cp857;
import com.pelribex.charset.Cp858;
import com.pelribex.charset.Cp860;
import com.pelribex.charset.Cp862;
import com.pelribex.charset.Cp863;
import com.pelribex.charset.Cp864;
import com.pelribex.charset.Cp865;
import com.pelribex.charset.Cp866;
import com.pelribex.charset.Cp928;
import com.pelribex.charset.Farsi;
import com.pelribex.charset.Katakana;
import com.pelribex.charset.KhmerCambodia;
import com.pelribex.charset.Tcvn3;
import com.pelribex.charset.Thai11;
import com.pelribex.charset.Thai14;
import com.pelribex.charset.Thai16;
import com.pelribex.charset.Thai18;
import com.pelribex.charset.Thai42;
import com.pelribex.charset.Windows1250;
import com.pelribex.charset.Windows1251;
import com.pelribex.charset.Windows1252;
import com.pelribex.charset.Windows1253;
import com.pelribex.charset.Windows1254;
import com.pelribex.charset.Windows1255;
import com.pelribex.charset.Windows1256;
import com.pelribex.charset.Windows1257;
import com.pelribex.charset.Windows1258;
import com.pelribex.printer.command.Builder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * @brief Lớp hỗ trợ chuyển nội dung in sang byte, sử dụng encoding thích
 *        hợp cho từng bảng mã.
 */
public final class CodePageManager {
	public static final String CLASS_NAME = "com.pelribex.printer.CodePageManager";

	/**
	 * Each signature table is parallel to the names array of the same mode: row i selects element
	 * i of the matching names array, so a new row needs a name added at the same index.
	 */
	public static final byte[][] singleByteSignatures = new byte[][] {
	};
	/**
	 * Each row is eight bytes. Lookups compare whole rows with Arrays.equals, and when two rows
	 * are identical the earlier index is returned.
	 */
	public static final byte[][] doubleByteSignatures = new byte[][] {
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x31 } };

	// Tên các page hỗ trợ in cho chế độ single byte.
	public static final String[] singleByteCodePageNames = new String[] {
			/* Page 0 */"Page 0 437(USA, standard Europe)",
			/* Page 1 */"Page 1 Katakana",
			/* Page 2 */"Page 2 850 (Multilingual)",
			/* Page 3 */"Page 3 860 (Portuguese)",
			/* Page 4 */"Page 4 863 (Canadian-French)",
			/* Page 5 */"Page 5 865 (Nordic)",
			/* Page 16 */"Page 16 1252 (Latin I)",
			/* Page 17 */"Page 17 866 (Cyrillic #2)",
			/* Page 18 */"Page 18 852 (Latin 2)",
			/* Page 19 */"Page 19 858 (Euro)",
			/* Page 21 */"Page 21 862 (Hebrew DOS code)",
			/* Page 22 */"Page 22 864 (Arabic)",
			/* Page 23 */"Page 23 Thai42",
			/* Page 24 */"Page 24 1253 (Greek)",
			/* Page 25 */"Page 25 1254 (Turkish)",
			/* Page 26 */"Page 26 1257 (Baltic)",
			/* Page 27 */"Page 27 Farsi",
			/* Page 28 */"Page 28 1251 (Cyrillic)",
			/* Page 29 */"Page 29 737 (Greek)",
			/* Page 30 */"Page 30 775 (Baltic)",
			/* Page 31 */"Page 31 Thai14",
			/* Page 32 */"Page 32 Hebrew Old code",
			/* Page 33 */"Page 33 1255 (Hebrew Newcode)",
			/* Page 34 */"Page 34 Thai11",
			/* Page 35 */"Page 35 Thai18",
			/* Page 36 */"Page 36 855 (Cyrillic)",
			/* Page 37 */"Page 37 857 (Turkish)",
			/* Page 38 */"Page 38 928 (Greek)",
			/* Page 39 */"Page 39 Thai16",
			/* Page 40 */ "",
			/* Page 41 */"Page 41 1258 (Vietnam)",
			/* Page 42 */"Page 42 Khmer (Cambodia)",
			/* Page 47 */"Page 47 1250 (Czech)"
	};

	// Tên các bảng mã hỗ trợ in cho chế độ double byte.
	public static final String[] doubleByteCodePageNames = new String[] {
			"", "", "", ""
	};

	/**
	 * @brief Mã hóa chuỗi theo bảng mã của máy in; nếu bảng mã không được hỗ
	 *        trợ thì chọn encoding theo ngôn ngữ của locale.
	 */
	public static byte[] getBytes(String text, Locale locale, int ieCodePage) {
		// The locale is read before the switch, so a null locale throws NullPointerException even
		// for a listed page; language and country are only consulted in the default branch.
		String language = locale.getLanguage();
		String country = locale.getCountry();

		if (BuildConfig.DEBUG) {
			locale.toString();
		}
		// Each listed page builds a fresh charset instance and encodes with
		// String.getBytes(Charset), which replaces unmappable characters instead of throwing.
		// Cases use the printer's page numbers, not array indices, and skip values such as 6 to 15
		// and 20, which fall through to the default branch.
		switch (ieCodePage) {
		case 0:
			return (text.getBytes(new Cp437()));
		case 1:
			return (text.getBytes(new Katakana()));
		case 2:
			return (text.getBytes(new Cp850()));
		case 3:
			return (text.getBytes(new Cp860()));
		case 4:
			return (text.getBytes(new Cp863()));
		case 5:
			return (text.getBytes(new Cp865()));
		case 16:
			return (text.getBytes(new Windows1252()));
		case 17:
			return (text.getBytes(new Cp866()));
		case 18:
			return (text.getBytes(new Cp852()));
		case 19:
			return (text.getBytes(new Cp858()));
		case 21:
			return (text.getBytes(new Cp862()));
		case 22:
			return (text.getBytes(new Cp864()));
		case 23:
			return (text.getBytes(new Thai42()));
		case 24:
			return (text.getBytes(new Windows1253()));
		case 25:
			return (text.getBytes(new Windows1254()));
		case 26:
			return (text.getBytes(new Windows1257()));
		case 27:
			return (text.getBytes(new Farsi()));
		case 28:
			return (text.getBytes(new Windows1251()));
		case 29:
			return (text.getBytes(new Cp737()));
		case 30:
			return (text.getBytes(new Cp775()));
		case 31:
			return (text.getBytes(new Thai14()));
		// Page -2 selects Tcvn3 here, but getCodePageCommand has no case for -2 and returns null
		// for it.
		case -2:
			return (text.getBytes(new Tcvn3()));
		case 33:
			return (text.getBytes(new Windows1255()));
		case 34:
			return (text.getBytes(new Thai11()));
		case 35:
			return (text.getBytes(new Thai18()));
		case 36:
			return (text.getBytes(new Cp855()));
		case 37:
			return (text.getBytes(new Cp857()));
		case 38:
			return (text.getBytes(new Cp928()));
		case 39:
			return (text.getBytes(new Thai16()));
		case 40:
			return (text.getBytes(new Windows1256()));
		case 41:
			return (text.getBytes(new Windows1258()));
		case 42:
			return (text.getBytes(new KhmerCambodia()));
		case 43:
			return (text.getBytes(new Windows1250()));
		// Unlisted pages are encoded with a named Java encoding picked from the locale's language.
		// The tests run in order, so the first matching branch wins, and a language matching none
		// of them uses the platform default charset.
		default:
			try {
				if (language.equals((new Locale("")).getLanguage())) {
					byte[] tmp = text.getBytes("");
					if (BuildConfig.DEBUG) {
						new String(tmp, "");
					}
					return tmp;
				}
				if (language.equals((new Locale("")).getLanguage())) {
					byte[] tmp = text.getBytes("SHIFT_JIS");
					if (BuildConfig.DEBUG) {
						new String(tmp, "SHIFT_JIS");
					}
					return tmp;
				} else if (language.equals((new Locale(""))
						.getLanguage())) {
					// Country is consulted only inside this language branch, choosing between its
					// two encodings.
					if (country.equals("")) {
						byte[] tmp = text.getBytes("");
						if (BuildConfig.DEBUG) {
							new String(tmp, "");
						}
						return tmp;
					} else {
						byte[] tmp = text.getBytes("");
						if (BuildConfig.DEBUG) {
							new String(tmp, "");
						}
						return tmp;
						
					}
				} else if (language.equals((new Locale(""))
						.getLanguage())) {
					// UTF-16BE gives two bytes per character in the Basic Multilingual Plane, high
					// byte first, with no byte-order mark; for example 'A' becomes 0x00 0x41.
					byte[] tmp = text.getBytes("UTF-16BE");
					if (BuildConfig.DEBUG) {
						new String(tmp, "UTF-16BE");
					}
					return tmp;
				} else {
					// getBytes() with no argument uses the platform default charset, so the bytes
					// produced here depend on the runtime.
					return (text.getBytes());
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding name the runtime does not recognise lands here; the stack trace is
				// printed and the text is still returned, encoded with the default charset,
				// instead of the call failing.
				e.printStackTrace();
				return (text.getBytes());
			}
		}
	}

	/**
	 * @brief Tạo lệnh chọn bảng mã; trả về null nếu bảng mã không được hỗ trợ.
	 * @param ieCodePage
	 * @return
	 */
	public static byte[] getCodePageCommand(String text, int ieCodePage,
			boolean isDoubleByte) {
		// Returns Builder's result for a supported page, or null otherwise, so callers must
		// null-check the result before sending it to the printer.
		if (isDoubleByte) {
			switch (ieCodePage) {
			// Double-byte mode accepts only pages 124 to 127, and 125 and 126 share one branch.
			case 124:
				return Builder.build(text, "");

			case 125:
			case 126:
				return Builder.build(text, "");
			case 127:
				return Builder.build(text, "SHIFT_JIS");
			default:
				return null;
			}
		} else {
			// Single-byte cases cover pages 0 to 43 with the same gaps as the listed cases of
			// getBytes, passing Builder the text and a command constant name for the page.
			switch (ieCodePage) {
			case 0:
				return Builder.build(text, "CODE_PAGE_437_USA");
			case 1:
				return Builder.build(text, "CODE_PAGE_KATAKANA");
			case 2:
				return Builder.build(text, "CODE_PAGE_850_MULTILINGUAL");
			case 3:
				return Builder.build(text, "CODE_PAGE_860_PORTUGUESE");
			case 4:
				return Builder.build(text, "CODE_PAGE_863_CCANADIAN_FRENCH");
			case 5:
				return Builder.build(text, "CODE_PAGE_865_NORDIC");
			case 16:
				return Builder.build(text, "CODE_PAGE_1252_LATIN1");
			case 17:
				return Builder.build(text, "CODE_PAGE_866_CYRILLIC2");
			case 18:
				return Builder.build(text, "CODE_PAGE_852_LATIN2");
			case 19:
				return Builder.build(text, "CODE_PAGE_858_EURO");
			case 21:
				return Builder.build(text, "CODE_PAGE_862_HEBREW_DOS_CODE");
			case 22:
				return Builder.build(text, "CODE_PAGE_864_ARABIC");
			case 23:
				return Builder.build(text, "CODE_PAGE_THAI42");
			case 24:
				return Builder.build(text, "CODE_PAGE_1253_GREEK");
			case 25:
				return Builder.build(text, "CODE_PAGE_1254_TURKISH");
			case 26:
				return Builder.build(text, "CODE_PAGE_1257_BALTIC");
			case 27:
				return Builder.build(text, "CODE_PAGE_FARSI");
			case 28:
				return Builder.build(text, "CODE_PAGE_1251_CYRILLIC");
			case 29:
				return Builder.build(text, "CODE_PAGE_737_GREEK");
			case 30:
				return Builder.build(text, "CODE_PAGE_775_BALTIC");
			case 31:
				return Builder.build(text, "CODE_PAGE_THAI14");
			case 33:
				return Builder.build(text, "CODE_PAGE_1255_HEBREW_NEW_CODE");
			case 34:
				return Builder.build(text, "CODE_PAGE_THAI11");
			case 35:
				return Builder.build(text, "CODE_PAGE_THAI18");
			case 36:
				return Builder.build(text, "CODE_PAGE_855_CYRILLIC");
			case 37:
				return Builder.build(text, "CODE_PAGE_857_TURKISH");
			case 38:
				return Builder.build(text, "CODE_PAGE_928_GREEK");
			case 39:
				return Builder.build(text, "CODE_PAGE_THAI16");
			case 40:
				return Builder.build(text, "CODE_PAGE_1256_ARB");
			case 41:
				return Builder.build(text, "CODE_PAGE_1258_VIETNAM");
			case 42:
				return Builder.build(text, "CODE_PAGE_KHMER_CAMBODIA");
			case 43:
				return Builder.build(text, "CODE_PAGE_1250_CZECH");
			default:
				return null;
			}
		}
	}

	/**
	 * @brief Trả về tên bảng mã cho chế độ single-byte nếu tìm thấy.
	 * @param subsetSignature
	 * @return
	 */
	public static String getSingleByteCodePageName(byte[] subsetSignature) {
		// Scans the rows in order and returns the name at the first index whose signature equals
		// the input byte for byte. A null input or a length mismatch never matches, and when
		// nothing matches the method returns null.
		for (int i = 0; i < singleByteSignatures.length; i++) {
			if (Arrays.equals(subsetSignature, singleByteSignatures[i])) {
				// The index counts array positions, not page numbers: for example index 6 of
				// singleByteCodePageNames holds the entry for page 16.
				return singleByteCodePageNames[i];
			}
		}

		return null;
	}

	/**
	 * @brief Trả về tên bảng mã cho chế độ double-byte nếu tìm thấy.
	 * @param subsetSignature
	 * @return
	 */
	public static String getDoubleByteCodePageName(byte[] subsetSignature) {
		// Works like the single-byte lookup, but over the double-byte signature rows.
		for (int i = 0; i < doubleByteSignatures.length; i++) {
			if (Arrays.equals(subsetSignature, doubleByteSignatures[i])) {
				// doubleByteCodePageNames has one element per signature row, four in each, so
				// every matching index is in range.
				return doubleByteCodePageNames[i];
			}
		}

		return null;
	}

}
