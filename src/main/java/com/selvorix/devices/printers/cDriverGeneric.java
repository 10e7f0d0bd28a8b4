/*
 * Defines the contract every printer driver fills in. Each abstract method returns the raw bytes
 * for one printer action, and the capability flags tell callers which image path to take. A few
 * defaults are concrete here: barcode, QR, paper and status probes with their decoding, and a
 * pass-through data hook that records the paper width. The static factory maps a printer model to
 * a new driver instance, so callers choose a driver once and then work only with this type.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPrinterCommon;

abstract public class cDriverGeneric {

    /**
     * Paper width that drivers use when laying out output. It starts at 80 mm and is replaced
     * through setPawerWidth, including on each call to getProcessedData.
     */
    public pEnum.PrinterWidth mPrinterWidth=pEnum.PrinterWidth.mm80;

    abstract public byte[] commandInverted();
    abstract public byte []commandNoInverted();

    abstract public byte[] commandSetCharSize();
    abstract public byte[] commandSetCharSize_Value(byte b1,byte b2);
    abstract public byte[] commandSetLeftMargin();
    abstract public byte[] commandSetLeftMargin_Value(int position);
    abstract public byte[] commandSetHAlign(pPrinterCommon.HAlignType align);
    abstract public byte[] commandSetPosition();
    abstract public byte[] commandSetPosition_Value(int position);
    abstract public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline);

    abstract public byte[] commandSetFont();
    abstract public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font);
    abstract public byte[] commandSetTabs();
    abstract public byte[] commandSetTabs_Values(byte[] values);
    abstract public byte[] commandSetTable(int byteNumber);

    abstract public byte[] commandCutPaper();
    abstract public byte[] commandAlignPaperToCut();

    abstract public byte[] commandNewLine();
    abstract public byte[] commandPrintAndFeed();
    abstract public byte[] commandPrintAndFeed_LineNumber(int lineNumber);
    abstract public byte[] commandReset();
    abstract public byte[] commandPrintLogotipoCabecera();
    abstract public byte[] commandPrintLogotipoPie();

    abstract public byte[] commandBeep();

    abstract public byte[] commandOpenCashDrawer();

    abstract public byte[] commandDefineImage();
    abstract public byte[] commandDefineImage_Image(byte[] rawImage);
    abstract public byte[] commandResetImageDefined();
    abstract public byte[] commandPrintImageDefined();
    abstract public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType printMode);
    abstract public byte[] commandPrintImage(Bitmap image);

    abstract public byte[] commandColorBlack();
    abstract public byte[] commandColorRed();

    abstract public boolean ownBitmapProcess();
    abstract public byte[] doBitmapProcess(Bitmap bitmap,Boolean useWidth,Boolean halfSize);

    abstract public byte[] euroCharacter();
    abstract public byte[] yenCharacter();

    abstract public boolean imageAsBitmap();
    abstract public boolean supportsImageStorage();

    abstract public String adjustText(String value);

    /**
     * The default barcode returns null, while the QR default returns an empty array, so callers
     * must handle both results when a driver does not override them.
     */
    public byte[] commandCodeBar(int type,int align,int width,int height,byte[] ctrlChar) { return null; }
    public byte[] commandQrCode(byte[] qrcode) {   return new byte [0];   }

    abstract public boolean doubleBytesSize();
    abstract public boolean implementsImage();

    /**
     * Empty by default, so no paper query bytes are sent unless a subclass overrides this.
     */
    public byte[]getPaperByteSequence() {
        return new byte[]{};
    };

    public byte[]getStatusByteSequence() {
        return new byte[]{};
    };

    // Si devuelve cero, el papel esta ok <0 falta de papel o abierta=
    public int processPaperResponse(byte[] inByte) {
      // Only the first byte is read, so inByte must hold at least one element or an
      // ArrayIndexOutOfBoundsException is thrown.
      byte b=inByte[0];
      // Both bits of a mask must be set to match: 0x0C (12) gives -1 and 0x60 (96) gives -2. They
      // are checked in that order, so 0x6C returns -1, and 0x04 alone has only one of the bits and
      // returns 0.
      if ((b & 12)==12) return -1;
      if ((b & 96)==96) return -2;
      return 0;
    };

    public boolean processStatusResponse(byte[] inByte) {
        // One flagged bit is enough to fail. A set 4 or 64 returns false, so 0x04, 0x40 and 0x44
        // all fail while 0x00 or 0x08 return true. A non-empty array is also required.
        byte b=inByte[0];
        if ((b & 4)==4) return false;
        if ((b & 64)==64) return false;
        return true;
    };

    public void setPawerWidth(pEnum.PrinterWidth width) {
        mPrinterWidth=width;
    }

    // Proceso general para hacer cosas con el binario
    public byte[] getProcessedData(byte[] data, int printerWidth, pEnum.PrinterWidth width) {
        // The base hook only stores the width and returns the very same array; printerWidth is not
        // used here.
        this.setPawerWidth(width);
        return data;
    }

    public boolean isGraphicPrinting() {
        return false;
    }

    public String getMappedStringConverted(String value) {
        return value;
    }

    /**
     * Creates a fresh driver on every call. Several models share a class, for example AEVI, MIT
     * and GOOGLE all get cDriverGraphicAEVI.
     */
    public static cDriverGeneric getDriver(pEnum.PrinterModelEnum modelEnum) {
        cDriverGeneric localDriver;

        // Stays null for any model with no case below, so the caller receives null rather than an
        // exception for that model.
        localDriver = null;
        switch (modelEnum) {
            case Normal -> localDriver = new cDriverEscP2();
            case RAW -> localDriver = new cDriverRaw();
            case NormalNoStorage -> localDriver = new cDriverEscP2NoStorage();
            case CITAQV1 -> {
                if (pBasics.isSunmiV3Mix())
                    localDriver = new cDriverCITAQV1();
                else
                    localDriver = new cDriverCITAQV1();
            }
            case Citaq -> localDriver = new cDriverCitaq();
            case AltGraph -> localDriver = new cDriverAltGraph();
            case AltGraphRaw -> localDriver = new cDriverAltGraphRaw();
            case Casio -> localDriver = new cDriverCasio();
            case Protech6610 -> localDriver = new cDriverProtech6610();
            case P2C -> localDriver = new cDriverP2C();
            case Aclas -> localDriver = new cDriverAclas();
            case Image1C70 -> localDriver = new cDriver1C70();
            case Flytech -> localDriver = new cDriverFlytech();

            case CITAQV1_Graphic -> {
                if (pBasics.isSunmiV3Mix())
                    localDriver = new cDriverGraphicCITAQV1();
                else
                    localDriver = new cDriverGraphicCITAQV1();
            }
            case Citaq_Graphic -> localDriver = new cDriverGraphicCitaq();
            case Normal_Graphic -> localDriver = new cDriverGraphicEscP2();
            case Image1C70_Graphic -> localDriver = new cDriverGraphic1C70();
            case AltGraph_Graphic -> localDriver = new cDriverGraphicAltGraph();

            case Velopos -> localDriver = new cDriverGraphicVELOPOS();
            case CM5 -> localDriver = new cDriverGraphicCM5();
            case PAX -> localDriver = new cDriverGraphicPAX();
            case Castles -> localDriver = new cDriverGraphicCastles();
            case IMIN -> localDriver = new cDriverGraphicIMIN();
            case T1_Graphic -> localDriver = new cDriverGraphicSUMMIT1();
            case AEVI -> localDriver = new cDriverGraphicAEVI();
            case MIT -> localDriver = new cDriverGraphicAEVI();
            case MYPOS -> localDriver = new cDriverGraphicMyPOS();
            case GOOGLE -> localDriver = new cDriverGraphicAEVI();
            case PLAIN -> localDriver = new cDriverPlain();
            case SAM4SECR -> localDriver = new cDriverGraphicSAM4SECR();
            case TELPO -> localDriver = new cDriverGraphicTELPO();
        }
        return localDriver;
    }
}
