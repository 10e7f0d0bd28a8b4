/*
 * Builds printer command byte arrays directly on cDriverGeneric. Apart from supportsImageStorage
 * returning false, each method returns the same bytes as in cDriverEscP2. It keeps its own static
 * font, size and imagePrinted state, separate from cDriverEscP2's, so calls through one driver do
 * not change the other's encoding. Font and size share one byte, so commandSetFont_Font and
 * commandSetCharSize_Value each fold in the other's last value, and commandSetTable resets that
 * state. Images are streamed through cDriverGraphicEscP2, and QR data is passed through unchanged.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public class cDriverEscP2NoStorage extends cDriverGeneric
{

  public byte[] commandReset ()
  {
    return new byte[]{27,64};
  }

  public byte[] commandCutPaper ()
  {
    if(imagePrinted==true)
    {
      return new byte[]{};
    }
    else
      return new byte[]{};
  }

  public byte[] euroCharacter ()
  {
    return new byte[]{};
  }

  public byte[] yenCharacter ()
  {
    return new byte[]{};
  }


  public byte[] commandOpenCashDrawer ()
  {
    return new byte[]{};
  }

  public byte[] commandColorRed ()
  {
    return new byte[]{};
  }

  public byte[] commandColorBlack ()
  {
    return new byte[]{};
  }

  public byte[] commandBeep ()
  {
    return new byte[]{};
  }

  public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underlineType)
  {
    byte mode=0;
    switch (underlineType)
    {
      case Single: mode = 1; break;
      case Double: mode = 2; break;
      default: mode = 0; break;
    }
    return new byte[]{27,45,mode};
  }

  public byte[] commandSetCharSize ()
  {
    return new byte[]{27,33};
  }

  /**
   * Static, so shared by every instance of this driver. They start at FontLarge and 1x1, which
   * commandSetTable restores.
   */
  protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
  protected static byte _LAST_X_SIZE = 1;
  protected static byte _LAST_Y_SIZE = 1;

  /**
   * The starting 1 is replaced by the switch, so bit 0 is set only for FontSmall. Bits 5 and 4
   * take X-1 and Y-1, so X=1, Y=2 gives 16 under FontLarge. X above 8 overflows the byte, and Y
   * above 2 overlaps the X bits.
   */
  public byte[] commandSetCharSize_Value (byte X,byte Y)
  {
    int size=1;

    switch (_LASTFONTTYPE)
    {
      case FontSmall: size=1; break;
      default: size=0; break;
    }
    byte value;
    size|=((X-1)<<5);
    size|=((Y-1)<<4);

    value = (byte)size;

    _LAST_X_SIZE = X;
    _LAST_Y_SIZE = Y;

    return new byte[]{value};
  }

  public byte[] commandSetFont ()
  {
    return new byte[]{27,33};
  }

  /**
   * Emits the chosen font bit together with the last stored size, so FontLarge after a 2x2 size
   * gives 48. It then records the font for the next size byte.
   */
  public byte[] commandSetFont_Font (pPrinterCommon.CustomPrinterFontType fontype)
  {
    byte font=0;
    switch (fontype)
    {
      case FontSmall: font=1; break;
      default: font=0; break;
    }

    font|=((_LAST_X_SIZE-1)<<5);
    font|=((_LAST_Y_SIZE-1)<<4);

    _LASTFONTTYPE=fontype;

    return new byte[]{font};
  }

  public byte[] commandInverted ()
  {
    return new byte[]{};
  }

  public byte[] commandNoInverted ()
  {
    return new byte[]{};
  }

  public byte[] commandPrintAndFeed ()
  {
    return new byte[]{27,100};
  }

  public byte[] commandPrintAndFeed_LineNumber (int lineNumber)
  {
    return new byte[] {(byte)lineNumber};
  }

  public byte[] commandNewLine()
  {
    return new byte[] {0x0d,0x0a};
  }

  public byte[] commandAlignPaperToCut ()
  {
    return new byte[]{(byte)29,(byte)248};
  }

  /**
   * Left, and any value not listed, leaves align at 0. A null type throws NullPointerException
   * from the switch.
   */
  public byte[] commandSetHAlign (pPrinterCommon.HAlignType alignType)
  {
    byte align = 0;
    switch (alignType)
    {
      case Center: align = 1; break;
      case Right: align = 2; break;
    }
    return new byte[]{(byte)27,(byte)97,align};
  }

  public byte[] commandSetLeftMargin ()
  {
    return new byte[]{0x1d, 0x4c};
  }

  public byte[] commandSetLeftMargin_Value (int margin)
  {
    byte lowleft = (byte)(margin & 0xff);
    byte highleft = (byte)((margin & 0xff00) >> 8);
    return new byte[]{lowleft, highleft};
  }

  public byte[] commandSetPosition ()
  {
    return new byte[]{0x1b, 0x24};
  }

  /**
   * Low byte then high byte of margin: 513 gives 0x01, 0x02.
   */
  public byte[] commandSetPosition_Value(int margin)
  {
    byte lowleft = (byte)(margin & 0xff);
    byte highleft = (byte)((margin & 0xff00) >> 8);
    return new byte[]{lowleft, highleft};
  }

  /**
   * Resets the static font, size and image state of this class and returns the same bytes as
   * commandReset.
   */
  public byte[] commandSetTable (int table)
  {
    _LAST_X_SIZE=1;
    _LAST_Y_SIZE=1;
    imagePrinted=false;
    _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

    return new byte[]{27,64};
  }

  public byte[] commandDefineImage()
  {
    return new byte[] {0x1d, '*'};
  }

  public byte[] commandPrintImageDefined()
  {
    return new byte[] {0x1d, '/'};
  }

  public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType modeType)
  {
    byte mode=0;
    switch (modeType)
    {
      case DoubleWidth: mode=1; break;
      case DoubleHeight: mode=2; break;
      case DoubleDouble: mode=3; break;
      default: mode=0; break;
    }

    return new byte[]{mode};
  }

  public boolean doubleBytesSize() { return false; }
  public byte[] commandResetImageDefined() {
    return new byte[]{0x1d, 'q'};
  }

  public byte[] commandDefineImage_Image(byte[] imageData) {
    return imageData;
  }

  /**
   * Sets imagePrinted only for a non-null bitmap, then appends the encoding from
   * cDriverGraphicEscP2. A null bitmap gives an empty array.
   */
  public byte[] commandPrintImage(Bitmap bitmap) {
    ByteArrayOutputStream bitsStream = new ByteArrayOutputStream();
    if (bitmap!=null)
    {
      imagePrinted = true;
      bitsStream.write(new byte[]{}, 0, 3);
      bitsStream.write(new byte[]{}, 0, 8);
      // Añadir imagen
      cDriverGraphicEscP2.SendBitmapToStream(bitsStream, bitmap, false);
      bitsStream.write(new byte[]{}, 0, 3);

      return bitsStream.toByteArray();
    }
    return new byte[0];
  }

  public boolean supportsImageStorage() {return false; };
  public String adjustText(String input) { return input; }
  /**
   * The result equals bytesData, since every other array written is empty. write(byte[]) declares
   * IOException, which is caught and ignored.
   */
  public byte[] commandQrCode(byte[] bytesData)
  {
    int size = bytesData.length + 3;

    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
    byte[] bytesCommand = {};
    try
    {
      dataStream.write(bytesCommand);
      dataStream.write(bytesData);
    }
    catch (Exception ignore) {}
    try
    {
      dataStream.write(new byte[]{});
    }
    catch (Exception ignore) {}
    try
    {
      dataStream.write(new byte[]{});
    }
    catch (Exception ignore) {}

    return dataStream.toByteArray();
  }

  public byte[] doBitmapProcess(Bitmap bitmap, Boolean adaptToPaper, Boolean setCenter) {
    return new byte[0];
  }

  public boolean ownBitmapProcess() {return false; };
  public boolean implementsImage() {return true; };
  public boolean imageAsBitmap() {return false; };
  public byte[] commandSetTabs() {
    return new byte[]{0x1b, 0x44};
  }

  /**
   * Copies the tab positions and adds a trailing 0. An empty array gives {0}, and a null one
   * throws NullPointerException.
   */
  public byte[] commandSetTabs_Values(byte[] tabs) {
    byte[] value = new byte[tabs.length + 1];
    System.arraycopy(tabs, 0, value, 0, tabs.length );
    value[value.length - 1] = (byte)0;
    return value;
  }

  public byte[] commandPrintLogotipoCabecera ()
  {
    return new byte[]{};
  }
  public byte[] commandPrintLogotipoPie ()
  {
    return new byte[]{};
  }

  /**
   * Separate from cDriverEscP2.imagePrinted and shared by all instances of this class.
   */
  public static boolean imagePrinted = false;
}
