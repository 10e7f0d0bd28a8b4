/*
 * Emits raw control-byte sequences for a printer and packs bitmaps into 1-bit rasters. Many
 * commands are split into a fixed-prefix method and a _Value-style method that returns only the
 * following bytes, such as position or margin sent low byte first. Character width, height and
 * font type live in static fields shared by all instances. commandSetCharSize_Value and
 * commandSetFont_Font each rebuild the whole mode byte from these fields, and commandSetTable
 * resets them. Features not supported here return empty arrays.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selvorix.base.common.pPrinterCommon;
import com.zenrato.printer.ZenratoImage;

import java.lang.reflect.Array;

// Driver para P2C, alineación 0 izquierda, 1 centrado, 2 a la derecha

public class cDriverP2C extends cDriverGeneric {
    public static pPrinterCommon.CustomPrinterFontType currentFontType = pPrinterCommon.CustomPrinterFontType.FontLarge;
    /**
     * Size multipliers (1 = normal) last set by commandSetCharSize_Value. commandSetFont_Font
     * reuses them, so a font change keeps the size.
     */
    public static byte charWidth=(byte)1;
    public static byte charHeight=(byte)1;

    /**
     * True only if each channel reaches its threshold. Alpha is not examined.
     */
    private static Boolean RGBGreatEgual(int color, int red, int green, int blue) {
        return (Color.red(color)>=red) && (Color.green(color)>=green) && (Color.blue(color)>=blue);
    }

	/**
	 * Java's % keeps the sign of num, so a negative remainder is shifted up: positiveModulo(-32,
	 * 256) gives 224.
	 */
	public final int positiveModulo(int num, int mod) {
		int result = num % mod;
		return result < 0 ? result + mod : result;
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[]{(byte) 0x1D, (byte) 0xF8};
	}

	@Override
	public byte[] commandBeep() {
		return new byte[]{};
	}

	@Override
	public byte[] commandColorBlack() {
		return new byte[]{};
	}

	@Override
	public byte[] commandColorRed() {
		return new byte[]{};
	}

	@Override
	public byte[] commandCutPaper() {
		return new byte[]{(byte) 0x1B, (byte) 0x69 };
	}

	@Override
	public byte[] commandDefineImage() {
		return new byte[]{};
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] datosImagen) {
		// The first data byte is taken as the width in 8-dot units, and the image is centred on a
		// 576-dot line. For example, 40 gives 320 dots and nPosLeft (576-320)/2 = 128, which is
		// sent as 128 and 0.
		int nImageWidth=0;
		if ((datosImagen!=null) && (datosImagen.length>=1)) nImageWidth= datosImagen[0] * 8;
		int nPosLeft = (576 - nImageWidth) / 2;
		// For images wider than 576 dots, nPosLeft goes negative. A first byte of 80 gives 640
		// dots and nPosLeft -32, so the low byte is 224 and -32/256 truncates to 0 for the high
		// byte.
		byte nPosLower = (byte) positiveModulo(nPosLeft, 256);
		byte nPosUpper = (byte) (nPosLeft / 256);
		// The first four bytes match commandSetPosition followed by commandSetPosition_Value. The
		// whole datosImagen, width byte included, follows the fixed prefix.
		return concatenate(new byte[]{(byte) 0x1B, (byte) 0x24, nPosLower, nPosUpper, (byte)0x1B, (byte)0x58,(byte) 0x34},datosImagen);
	}

	@Override
	public byte[] commandInverted() {
		return new byte[]{};
	}

	@Override
	public byte[] commandNewLine() {
		return new byte[]{(byte) 0x0D, (byte) 0x0A};
	}

	@Override
	public byte[] commandNoInverted() {
		return new byte[]{};
	}

	@Override
	public byte[] commandOpenCashDrawer() {
		return new byte[]{};
	}

	@Override
	public byte[] commandPrintAndFeed() {
		return new byte[]{(byte) 0x1B, (byte) 0x64};
	}

	@Override
	public byte[] commandPrintAndFeed_LineNumber(int nLinea) {
		// Only the low 8 bits survive the cast, so 260 is sent as 4.
		return new byte[]{(byte) nLinea};
	}

	@Override
	public byte[] commandPrintImage(Bitmap bitmap) {
		return ZenratoImage.drawBitmap(0,0,bitmap);
	}

	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[]{(byte) 0x1D, (byte) 0x2F};
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
		// Any mode not listed keeps 0, the Normal value.
		int nMode = 0;
		switch (mode) {
			case Normal:		nMode = 0;	break;
			case DoubleWidth:	nMode = 1;	break;
			case DoubleHeight:	nMode = 2;	break;
			case DoubleDouble:	nMode = 3;	break;
		}
		return new byte[]{(byte)nMode};
	}

	@Override
	public byte[] commandPrintLogotipoCabecera() {
		return new byte[]{};
	}

	@Override
	public byte[] commandPrintLogotipoPie() {
		return new byte[]{};
	}

	@Override
	public byte[] commandReset() {
		return new byte[]{(byte) 0x1B, (byte) 0x40};
	}

	@Override
	public byte[] commandResetImageDefined() {
		return new byte[]{(byte)0x1D,(byte)0x71};
	}

	@Override
	public byte[] commandSetCharSize() {
		return new byte[]{(byte) 0x1B, (byte) 0x21};
	}

	@Override
	public byte[] commandSetCharSize_Value(byte doubleStrike, byte doubleHeight) {
		int modeVal = 0;
		// Only FontSmall sets bit 0.
		switch (currentFontType) {
			case FontSmall:
				modeVal=1;
		}

		// Bit 5 holds width-1 and bit 4 holds height-1, so sizes must be 1 or 2 to stay in their
		// bits. For example, 2, 2 with FontSmall gives 0x20|0x10|1 = 0x31.
		byte result = (byte) ( ( (doubleStrike-1) << 5) | ( (doubleHeight-1) << 4)  | modeVal);
		charWidth=doubleStrike;
		charHeight=doubleHeight;
		return new byte[]{result};
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[]{(byte) 0x1B, (byte) 0x21};
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType fontType) {
		int modoFuente = 0;
		switch (fontType) {
			case FontSmall:
				modoFuente=1; break;
		}
		currentFontType=fontType;
		// Uses the same bit layout as commandSetCharSize_Value with the stored sizes. After sizes
		// 2x1 and FontLarge the byte is 0x20.
		return new byte[]{(byte)((charWidth-1) << 5  | (charHeight-1) << 4  | (modoFuente))};
	}

	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
		byte[] comando = new byte[]{(byte)0x1B,(byte)0x61};
		int modo = 0;
		switch (align) {
			case Left:
				modo = 0; break;
			case Center:
				modo = 1; break;
			case Right:
				modo = 2; break;
		}
		// Mode values follow the class comment: 0 left, 1 centre, 2 right. Any other alignment
		// sends 0.
		return new byte[]{comando[0],comando[1],(byte)modo};
	}

	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[]{(byte) 0x1D, (byte) 0x4C};
	}

	@Override
	public byte[] commandSetLeftMargin_Value(int nMargin) {
		// Sent as a little-endian 16-bit value, so 300 becomes 0x2C, 0x01 and bits above 16 are
		// dropped.
		return new byte[]{(byte) (nMargin & 0xff), (byte) ((nMargin & 0xff00) >> 8)};
	}

	@Override
	public byte[] commandSetPosition() {
		return new byte[]{(byte) 0x1B, (byte) 0x24}; //primero:   $ 036
	}

	@Override
	public byte[] commandSetPosition_Value(int xPos) {
		return new byte[]{(byte)(xPos & 0xFF), (byte)((xPos & 0xFF00) >> 8)};
	}

	@Override
	public byte[] commandSetTable(int nTable) {
		// Resets the shared size and font state to defaults. Every nTable value then yields an
		// empty array.
		charWidth=1;
		charHeight=1;
		currentFontType = pPrinterCommon.CustomPrinterFontType.FontLarge;
		if (nTable == 0x09) return new byte[]{};
		if (nTable == 11	)return new byte[]{};
		if (nTable == 15	)return new byte[]{};
		if (nTable == 16	)return new byte[]{};
		if (nTable == 17	)return new byte[]{};
		return new byte[]{};
	}

	@Override
	public byte[] commandSetTabs() {
		return new byte[]{(byte) 0x1B, (byte) 0x44};
	}

	@Override
	public byte[] commandSetTabs_Values(byte[] nTabs) {
		byte[] result =
				new byte[nTabs.length + 1 ];
		System.arraycopy(nTabs, 0, result, 0, nTabs.length);
		// Appends a 0 terminator, so {8, 16} becomes {8, 16, 0} and a zero-length array yields
		// just {0}.
		result[result.length-1]=(byte)0;
		return result;
	}

	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
		byte[] comando = new byte[]{(byte)0x1B, (byte)0x2D};
		int modo = 0;
		switch (underline) {
			case Null:
				modo = 0;
				break;
			case Single:
				modo = 1;
				break;
			case Double:
				modo = 2;
				break;
		}
		return new byte[]{comando[0],comando[1],(byte)modo};
	}

	public  byte[] concatenate (byte[] a, byte[] b) {
		int aLen = a.length;
		int bLen = b.length;
		// Allocates a byte[] of the combined length, with a's bytes first. A null a or b throws
		// NullPointerException.
		byte[] result = (byte[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
		System.arraycopy(a, 0, result, 0, aLen);
		System.arraycopy(b, 0, result, aLen, bLen);
		return result;
	}

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean bWithHeaders,Boolean bBit32) {
        // The header is 2 bytes for 8-bit counts or 4 for 16-bit counts, and raster data starts
        // after it.
        int nPosHeader = 0;
        if (bWithHeaders) {
            if (bBit32) nPosHeader += 4; else nPosHeader += 2;
        }
        // Row width in bytes, rounded up: 20 pixels give 3 bytes, with the last 4 bits left blank.
        int nWidthCount = bitmap.getWidth() / 8;
        if ((nWidthCount * 8) != bitmap.getWidth()) ++nWidthCount;
        int nHeightCount = bitmap.getHeight();
        int nRasterCount = (nWidthCount * nHeightCount) + (bWithHeaders ? 2 : 0)+(bBit32 ? 2 :0);
        byte[] mBitmap=new byte[nRasterCount];
        for (int pos=0 ; pos<nRasterCount ; pos++) mBitmap[pos]=(byte)0;
        if (bWithHeaders) {
            if (!bBit32) {
                // Counts are cut to 8 bits here, so a 300-row image records 44.
                mBitmap[0] = (byte) (nWidthCount & 0xff);
                mBitmap[1] = (byte) (nHeightCount & 0xff);
            } else {
                mBitmap[0] = (byte) (nWidthCount & 0xff);
                mBitmap[1] = (byte) ((nWidthCount & 0xFF00) >> 8);
                mBitmap[2] = (byte) (nHeightCount & 0xFF);
                mBitmap[3] = (byte) ((nHeightCount & 0xFF00) >> 8);
            }
        }
        // Pixels darker than mid grey are set as printed dots, MSB first
        for (int nOfsHeight=0 ; nOfsHeight<bitmap.getHeight() ; nOfsHeight++) {
            for (int nOfsWidth = 0; nOfsWidth < bitmap.getWidth(); nOfsWidth++) {
                // A pixel prints unless all three channels are at least 128. For example, (200,
                // 100, 200) prints because green is below 128.
                if (!RGBGreatEgual(bitmap.getPixel(nOfsWidth, nOfsHeight),128,128,128)) {
                    // With 3 bytes per row, pixel (10, 1) lands in byte 1*3 + 10/8 = 4 as bit 0x80
                    // >> 2 = 0x20, then shifted by the header offset.
                    int posArray = (nOfsHeight * nWidthCount)  + (nOfsWidth / 8);
                    byte nValue = (byte)(0x80 >> (nOfsWidth % 8));
                    mBitmap[posArray + nPosHeader]|= nValue;
                }
            }
        }
        return mBitmap;
    }

	@Override
	public boolean ownBitmapProcess() {
		return true;
	}

    @Override
    public byte[] euroCharacter() {
        return new byte[]{(byte)213};
    }

    @Override
    public byte[] yenCharacter() {
        return new byte[]{};
    }

    @Override
	public boolean doubleBytesSize() {
		return false;
	}

	@Override
	public boolean implementsImage() {
		return true;
	}

	@Override
	public boolean imageAsBitmap() {
		return false;
	}

    @Override
    public String adjustText(String value) {
        return value;
    }

	@Override
	public boolean supportsImageStorage() {
		return false;
	}
}
