/*
 * Groups the option enums for printing: barcode symbology, barcode text placement, print size
 * mode, horizontal alignment, underline style and font size. Each enum's allValues returns a new
 * array in declaration order.
 */
package com.selvorix.base.common;

public class pPrinterCommon {
	public enum BarCodeType {UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, CODE32;
		public static BarCodeType[] allValues() {
			return new BarCodeType[] {UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, CODE32};
		}
	}

	/**
	 * Null is an ordinary constant name here, not Java null; UnderlineType uses the same constant
	 * name.
	 */
	public enum BarCodeTextPositionType {Null, Upper, Down, UpperAndDown;
		public static BarCodeTextPositionType[] allValues() {
			return new BarCodeTextPositionType[] {Null, Upper, Down, UpperAndDown};
		}
	}

	public enum PrintModeType {Normal, DoubleWidth, DoubleHeight, DoubleDouble;
		public static PrintModeType[] allValues() {
			return new PrintModeType[] {Normal, DoubleWidth, DoubleHeight, DoubleDouble};
		}
	}

	public enum HAlignType {Left, Center, Right;
		public static HAlignType[] allValues() {
			return new HAlignType[] {Left, Center, Right};
		}
	}

	public enum UnderlineType {Null, Single, Double;
		public static UnderlineType[] allValues() {
			return new UnderlineType[] {Null, Single, Double};
		}
	}

	public enum CustomPrinterFontType {FontLarge, FontSmall;
		public static CustomPrinterFontType[] allValues() {
			return new CustomPrinterFontType[] {FontLarge, FontSmall};
		}
	}
}
