package com.zenrato.printer;

import java.util.Arrays;

/**
 * Arabic text support for the printer.
 *
 * Arabic letters are shaped into their contextual presentation forms
 * (including the Lam-Alef ligatures) and the text is put into visual
 * (right-to-left) order. The result can be encoded either as single bytes
 * for a PFB font or as two-byte characters for a TTF font.
 */
public class ZenratoArabic {

	public static final String NAME = "ZenratoArabic";
	public static final boolean DEBUG = false;
	public static final int ISOLATED = 0;
	public static final int FINAL = 1;
	public static final int INITIAL = 2;
	public static final int MEDIAL = 3;

	/**
	 * lamAlefPending and previousJoins are static state shared by every call and kept between
	 * calls. Concurrent callers would interfere with each other.
	 */
	public static boolean lamAlefPending = false;
	public static boolean previousJoins = false;

	/**
	 * Pass a String of Arabic text.
	 * 
	 * @param text
	 *            the string to convert into reverse order and resolve
	 *            Arabic-language shaping issues
	 * @return an array of characters in reverse order with shaping
	 *         corrected
	 */
	public static char[] reshape(String text) {
		final int length = text.length();
		char[] xin = text.toCharArray();
		char[] buffer = new char[length + 1];
		int offset = 0;
		int position = 0;
		while (position < length) {
			int character = xin[position];
			// Code points from 1548 upward are treated as Arabic. Any other character ends the
			// Arabic word, including a space or a Latin letter.
			if (character >= 1548) {
				int word = position;
				while (word < length && xin[word] >= 1548) {
					++word;
				}
				int wordLength = word - position;
				if (wordLength == 1) {
					// A one-letter word is copied unshaped, so it keeps its basic form.
					buffer[length - position + offset - 1] = xin[position];
				} else {
					buffer[length - position + offset
							- 1] = shapeChar(xin, position, INITIAL);
					// After a Lam-Alef, the Alef is taken into the ligature, so position is
					// advanced past it. Offset grows so that later slots shift one place toward
					// the end.
					if (lamAlefPending) {
						++position;
						++offset;
					}
					// Only the inner letters of the word are shaped as medial here. The first and
					// last letters are handled outside this loop.
					for (int i = position + 1; i < word - 1; ++i) {
						// The letter after a consumed Alef starts a fresh joining run, so it is
						// shaped as initial, not medial.
						if (lamAlefPending) {
							lamAlefPending = false;
							buffer[length - i + offset
									- 1] = shapeChar(xin, i, INITIAL);
						} else {
							buffer[length - i + offset
									- 1] = shapeChar(xin, i, MEDIAL);
						}
						if (lamAlefPending) {
							++i;
							++offset;
						}
					}
					// A ligature made from a two-letter word has already consumed the last letter,
					// so nothing more is written for this word.
					if (word - position == 1) {
						// the Lam-Alef ligature already covers the rest of the word
					} else if (lamAlefPending && xin[word - 2] == 0x0644) {
						// the Lam-Alef ligature already covers the last letter of the word
					} else if (lamAlefPending) {
						lamAlefPending = false;
						// The last letter sits at index word - 1, so length - (word - 1) + offset
						// - 1 reduces to length - word + offset. It follows the ligature and joins
						// nothing, so it keeps its basic form.
						buffer[length - word + offset] = xin[word - 1];
					} else {
						buffer[length - word + offset] = shapeChar(xin, word - 1, FINAL);
					}
					if (lamAlefPending) {
						lamAlefPending = false;
					}
				}
				position = word;
			} else if (character == 32) {
				// space
				++position;
				buffer[length - position + offset] = xin[position - 1];
			} else {
				// latin
				int word = position;
				while (word < length) {
					int chr = xin[word];
					// The Latin run keeps its left-to-right order and stops at a space, a control
					// character or anything outside the single-byte range.
					if (chr <= 32 || chr >= 0xFF) {
						break;
					}
					++word;
				}
				if (word == position) {
					// control or other unsupported character: copy it on its own
					++word;
				}
				int wordLength = word - position;
				for (int i = 0; i < wordLength; ++i) {
					buffer[length - word + i + offset] = xin[position + i];
				}
				position = word;
			}
		}
		// Characters are written from the end of buffer toward the front, so ret is the visual
		// right-to-left order. Each Lam-Alef ligature fills one fewer slot and raises offset by
		// one, so slots before offset stay unused and are dropped here. For example, a
		// three-letter word holding one ligature yields two chars.
		return Arrays.copyOfRange(buffer, offset, length);
	}

	/**
	 * Shapes a single character according to its position in the word.
	 * 
	 * @param xin the characters of the text
	 * @param position the position of the character to shape in the array
	 * @param joiningType the form this character should be shaped to
	 * (ISOLATED, FINAL, INITIAL or MEDIAL)
	 * @return the shaped character, or the unshaped character when no
	 *         contextual form applies
	 */
	public static char shapeChar(char[] xin, int position, int joiningType) {
		char ret = 0;
		boolean transitional = false;
		// ret is the isolated form of the letter. The final, initial and medial forms are taken as
		// ret + 1, + 2 and + 3.
		switch (xin[position]) { // Set glyph base; transitional letters do not join the next letter
		case 0x0622:
			ret = 0xFE81;
			transitional = true;
			break;
		case 0x0623:
			ret = 0xFE83;
			transitional = true;
			break;
		case 0x0624:
			ret = 0xFE85;
			transitional = true;
			break;
		case 0x0625:
			ret = 0xFE87;
			transitional = true;
			break;
		case 0x0626:
			ret = 0xFE89;
			break;
		case 0x0627:
			ret = 0xFE8D;
			transitional = true;
			break;
		case 0x0628:
			ret = 0xFE8F;
			break;
		case 0x0629:
			ret = 0xFE93;
			transitional = true;
			break;
		case 0x062A:
			ret = 0xFE95;
			break;
		case 0x062B:
			ret = 0xFE99;
			break;
		case 0x062C:
			ret = 0xFE9D;
			break;
		case 0x062D:
			ret = 0xFEA1;
			break;
		case 0x062E:
			ret = 0xFEA5;
			break;
		case 0x062F:
			ret = 0xFEA9;
			transitional = true;
			break;
		case 0x0630:
			ret = 0xFEAB;
			transitional = true;
			break;
		case 0x0631:
			ret = 0xFEAD;
			transitional = true;
			break;
		case 0x0632:
			ret = 0xFEAF;
			transitional = true;
			break;
		case 0x0633:
			ret = 0xFEB1;
			break;
		case 0x0634:
			ret = 0xFEB5;
			break;
		case 0x0635:
			ret = 0xFEB9;
			break;
		case 0x0636:
			ret = 0xFEBD;
			break;
		case 0x0637:
			ret = 0xFEC1;
			break;
		case 0x0638:
			ret = 0xFEC5;
			break;
		case 0x0639:
			ret = 0xFEC9;
			break;
		case 0x063A:
			ret = 0xFECD;
			break;
		case 0x0641:
			ret = 0xFED1;
			break;
		case 0x0642:
			ret = 0xFED5;
			break;
		case 0x0643:
			ret = 0xFED9;
			break;
		case 0x0644:
			ret = 0xFEDD;
			break;
		case 0x0645:
			ret = 0xFEE1;
			break;
		case 0x0646:
			ret = 0xFEE5;
			break;
		case 0x0647:
			ret = 0xFEE9;
			break;
		case 0x0648:
			ret = 0xFEED;
			transitional = true;
			break;
		case 0x0649:
			ret = 0xFEEF;
			transitional = true;
			break;
		case 0x064A:
			ret = 0xFEF1;
			break;

		default:
			transitional = false;
			break;
		}

		// Lam-Alef Ligature resolution
		if (xin[position] == 0x0644) { // Is lam?
			// shapeChar reads xin[position + 1] here, so a Lam shaped as initial or medial must
			// not be the last element of xin.
			if (joiningType != ISOLATED && joiningType != FINAL) {
				// Then, what is the next letter?
				switch (xin[position + 1]) {
				case 0x0622:
					lamAlefPending = true;
					ret = 0xFEF5;
					break;
				case 0x0623:
					lamAlefPending = true;
					ret = 0xFEF7;
					break;
				case 0x0625:
					lamAlefPending = true;
					ret = 0xFEF9;
					break;
				case 0x0627:
					lamAlefPending = true;
					ret = 0xFEFB;
					break;
				} // End switch
				if (lamAlefPending) {
					/*
					 * An initial lam-alef followed by another character that
					 * is not a space, or a medial lam-alef when previousJoins
					 * is not set, takes the next glyph.
					 */
					if ((joiningType == INITIAL
							&& position + 2 < xin.length && xin[position + 2] != 32)
							|| (joiningType == MEDIAL && !previousJoins)) {
						// ret + 1 selects the ligature's connected glyph.
						ret += 1;
					}
					// The ligature's joining state is taken from the Lam, since transitional was
					// set for it.
					previousJoins = transitional;
					return ret;
				}

			}
		}

		// Unless a contextual form is chosen below, the unshaped character is returned
		char shaped = xin[position];
		switch (joiningType) {
		case FINAL:
			if (!previousJoins) {
				shaped = (char) (ret + 1);
			}
			break;
		case INITIAL:
			// A transitional letter has no initial form and stays unshaped.
			if (!transitional) {
				shaped = (char) (ret + 2);
			}
			break;
		case MEDIAL:
			if (!transitional) {
				// For a transitional letter after a non-joining one, the final form is used. A
				// transitional letter after a joining one stays unshaped.
				shaped = (char) (ret + (previousJoins ? 2 : 3));
			} else if (!previousJoins) {
				shaped = (char) (ret + 1);
			}
			break;
		default:
			// For ISOLATED, or for a character outside the table, ret is returned. For an unknown
			// character that value is 0.
			shaped = ret;
			break;
		}

		previousJoins = transitional;

		return shaped;
	}

	/**
	 * @param c the char[] to convert
	 * @return byte array of Arabic Cp864-encoded characters
	 */
	public static byte[] toCp864Bytes(char[] c) {
		byte[] bytes = new byte[c.length];
		for (int i = 0; i < c.length; i++) {
			char cur = c[i];
			// Presentation forms map onto their low byte, which puts them in the upper half of the
			// single-byte table. For example, 0xFEDD becomes 0xDD.
			if (cur < 0x060C || cur > 0x064A) {
				// Latin text, presentation forms or unsupported
				char ch = cur;
				if (ch < 0x80) {
					bytes[i] = (byte) (ch & 0x00FF);
				} else if (ch >= 0xFE80 && ch <= 0xFEFC) {
					bytes[i] = (byte) (ch & 0x00FF);
				} else {
					// An unmappable character becomes '?'.
					bytes[i] = 0x3F;
				}
			} else {
				// Arabic
				switch (c[i]) {
				case 0x060C:
					bytes[i] = 0x2C;
					break;
				case 0x061B:
					bytes[i] = 0x3B;
					break;
				case 0x061F:
					bytes[i] = 0x3F;
					break;
				case 0x0621:
					bytes[i] = (byte) 0x80;
					break;
				case 0x0622:
					bytes[i] = (byte) 0x81;
					break;
				case 0x0623:
					bytes[i] = (byte) 0x83;
					break;
				case 0x0624:
					bytes[i] = (byte) 0x85;
					break;
				case 0x0625:
					bytes[i] = (byte) 0x87;
					break;
				case 0x0626:
					bytes[i] = (byte) 0x89;
					break;
				case 0x0627:
					bytes[i] = (byte) 0x8D;
					break;
				case 0x0628:
					bytes[i] = (byte) 0x8F;
					break;
				case 0x0629:
					bytes[i] = (byte) 0x93;
					break;
				case 0x062A:
					bytes[i] = (byte) 0x95;
					break;
				case 0x062B:
					bytes[i] = (byte) 0x99;
					break;
				case 0x062C:
					bytes[i] = (byte) 0x9D;
					break;
				case 0x062D:
					bytes[i] = (byte) 0xA1;
					break;
				case 0x062E:
					bytes[i] = (byte) 0xA5;
					break;
				case 0x062F:
					bytes[i] = (byte) 0xA9;
					break;
				case 0x0630:
					bytes[i] = (byte) 0xAB;
					break;
				case 0x0631:
					bytes[i] = (byte) 0xAD;
					break;
				case 0x0632:
					bytes[i] = (byte) 0xAF;
					break;
				case 0x0633:
					bytes[i] = (byte) 0xB1;
					break;
				case 0x0634:
					bytes[i] = (byte) 0xB5;
					break;
				case 0x0635:
					bytes[i] = (byte) 0xB9;
					break;
				case 0x0636:
					bytes[i] = (byte) 0xBD;
					break;
				case 0x0637:
					bytes[i] = (byte) 0xC1;
					break;
				case 0x0638:
					bytes[i] = (byte) 0xC5;
					break;
				case 0x0639:
					bytes[i] = (byte) 0xC9;
					break;
				case 0x063A:
					bytes[i] = (byte) 0xCD;
					break;
				case 0x0641:
					bytes[i] = (byte) 0xD1;
					break;
				case 0x0642:
					bytes[i] = (byte) 0xD5;
					break;
				case 0x0643:
					bytes[i] = (byte) 0xD9;
					break;
				case 0x0644:
					bytes[i] = (byte) 0xDD;
					break;
				case 0x0645:
					bytes[i] = (byte) 0xE1;
					break;
				case 0x0646:
					bytes[i] = (byte) 0xE5;
					break;
				case 0x0647:
					bytes[i] = (byte) 0xE9;
					break;
				case 0x0648:
					bytes[i] = (byte) 0xED;
					break;
				case 0x0649:
					bytes[i] = (byte) 0xEF;
					break;
				case 0x064A:
					bytes[i] = (byte) 0xF1;
					break;
				default:
					bytes[i] = (byte) 0x3F;
					break;
				}
			}
		}
		return bytes;
	}

	/**
	 * Shapes the text and encodes it as single bytes for a PFB font.
	 * 
	 * @param text to convert into an array of bytes for PFB
	 * @return array of bytes of Arabic shaped text in PFB
	 */
	public static byte[] encodePFB(String text) {
		return toCp864Bytes(reshape(text));
	}

	/**
	 * Shapes the text and encodes each character as two bytes, high byte
	 * first, for a TTF font.
	 * 
	 * @param text to convert into an array of bytes for TTF
	 * @return array of bytes of Arabic shaped text in TTF
	 */
	public static byte[] encodeTTF(String text) {
		char[] cc = reshape(text);
		byte[] bb = new byte[2 * cc.length];
		for (int i = 0; i < cc.length; i++) {
			char c = cc[i];
			// The high byte comes first, so each char becomes two big-endian bytes.
			bb[2 * i] = (byte) ((c & 0xFF00) >> 8);
			bb[2 * i + 1] = (byte) (c & 0x00FF);
		}
		return (bb);
	}
}
