/*
 * Builds printer command byte sequences as small objects, each holding a command prefix, optional
 * parameter bytes and a flag saying whether parameters are required. Each nested command type is
 * an inner class extending CommandPrinter. Its constructor passes the printer model to the base
 * constructor first, then fills command and params either from fixed byte arrays or from the
 * driver that cDriverGeneric.getDriver returns for that model. Some types set needParam in the
 * constructor and leave params to a later setter call, which must happen before GetRawData.
 * GetRawData joins command and params into one array, and CommandPrinterList collects commands in
 * order.
 */
package com.selvorix.base.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selvorix.base.common.pEnum.PrinterModelEnum;
import com.selvorix.base.common.pPrinterCommon.BarCodeTextPositionType;
import com.selvorix.base.common.pPrinterCommon.BarCodeType;
import com.selvorix.base.common.pPrinterCommon.CustomPrinterFontType;
import com.selvorix.base.common.pPrinterCommon.HAlignType;
import com.selvorix.base.common.pPrinterCommon.PrintModeType;
import com.selvorix.base.common.pPrinterCommon.UnderlineType;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.devices.printers.cDriverGeneric;


import java.util.ArrayList;

/**
 * The command types are non-static inner classes, so creating one needs an enclosing
 * CommandPrinter instance, e.g. outer.new CommandReset(model). The base class can also be used
 * directly through setCommand and setParams.
 */
public class CommandPrinter {
    public class CommandUserCharset extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 37};

        /**
         * activate is unboxed, so a null Boolean throws NullPointerException. needParam is set
         * true, but params is filled at once, so raw data is the two prefix bytes plus one flag
         * byte: 1 for true, 0 for false.
         */
        public CommandUserCharset(PrinterModelEnum PrinterModel, Boolean activate) {
            super(PrinterModel);
            setNeedParam(Boolean.valueOf(true));
            setCommand(this.commandBytes);
            setParams(new byte[]{(byte) (activate.booleanValue() ? 1 : 0)});
        }
    }

    public class CommandDefineChars extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 38, (byte) 3};

        public CommandDefineChars(PrinterModelEnum PrinterModel, byte startChar, byte endChar, byte[] bitmap) {
            super(PrinterModel);
            setNeedParam(Boolean.valueOf(true));
            setCommand(this.commandBytes);
            // params is laid out as startChar, endChar, then the bitmap bytes. For a 12-byte
            // bitmap params is 14 bytes, and raw data is 17 bytes with the three-byte prefix. A
            // null bitmap throws NullPointerException at bitmap.length.
            setParams(new byte[(bitmap.length + 2)]);
            // getParams returns the stored array itself, so these writes and the copy below fill
            // params in place.
            getParams()[0] = startChar;
            getParams()[1] = endChar;
            System.arraycopy(bitmap, 0, getParams(), 2, bitmap.length);
        }
    }

    public class CommandSeparatorLine extends CommandRasterImage {
        public CommandSeparatorLine(PrinterModelEnum PrinterModel, int charsPerLine) {
            // The parent receives a null image; the strip rendered below is supplied afterwards as
            // params, replacing any params the parent constructor set.
            super(PrinterModel, null);
            // The strip is charsPerLine pixels wide and 8 pixels high. The whole rectangle is
            // filled in opaque black, so the centre line drawn after it
            // falls inside an area that is already filled.
            Bitmap bitmap = Bitmap.createBitmap(charsPerLine, 8, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            float f = (float) charsPerLine;
            canvas.drawRect(0.0f, 0.0f, f, 8.0f, paint);
            canvas.drawLine(0.0f, 4.0f, f, 4.0f, paint);
            // Only params is set here; the command bytes, if any, are left to the
            // CommandRasterImage parent constructor.
            setParams(ImageRasterHelper.ConvertShortBitmap(bitmap, Boolean.valueOf(true), Boolean.valueOf(false)));
        }
    }

    public class CommandOpenCashDrawer extends CommandPrinter {
        public CommandOpenCashDrawer(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // this.PrinterModel is read after super has stored it, so the driver matches the model
            // given to the constructor. No params are set, so raw data is just the driver's bytes.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandOpenCashDrawer());
        }
    }

    public class CommandReset extends CommandPrinter {
        public CommandReset(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandReset());
        }
    }

    public class CommandResetImage extends CommandPrinter {
        public byte[] commandBytes = new byte[0];

        public CommandResetImage(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // When the driver for the model has no image support, the command becomes an empty
            // array with null params, so GetRawData yields zero bytes and the command can stay in
            // a list without sending anything.
            if (cDriverGeneric.getDriver(this.PrinterModel).implementsImage()) {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandResetImageDefined());
                return;
            }
            setCommand(this.commandBytes);
            setParams(null);
        }
    }

    public class CommandPrintImage extends CommandPrinter {
        public byte[] commandBytes = new byte[0];

        public CommandPrintImage(PrinterModelEnum PrinterModel, PrintModeType mode) {
            super(PrinterModel);
            if (cDriverGeneric.getDriver(this.PrinterModel).implementsImage()) {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandPrintImageDefined());
                // The driver encodes the print mode separately, and it is sent as params after the
                // driver's command bytes.
                setParams(cDriverGeneric.getDriver(this.PrinterModel).commandPrintImageDefined_Mode(mode));
                return;
            }
            setCommand(this.commandBytes);
            setParams(null);
        }
    }

    public class CommandImage extends CommandPrinter {
        public byte[] commandBytes = new byte[0];

        public CommandImage(PrinterModelEnum PrinterModel, byte[] imageBytes) {
            super(PrinterModel);
            if (cDriverGeneric.getDriver(this.PrinterModel).implementsImage()) {
                // A null byte array also produces the empty command, so null never reaches the
                // driver.
                if (imageBytes != null) {
                    setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandDefineImage());
                    setParams(cDriverGeneric.getDriver(this.PrinterModel).commandDefineImage_Image(imageBytes));
                    return;
                }
                setCommand(this.commandBytes);
                setParams(null);
                return;
            }
            setCommand(this.commandBytes);
            setParams(null);
        }

        public CommandImage(PrinterModelEnum PrinterModel, Bitmap bitmapSource) {
            super(PrinterModel);
            if (cDriverGeneric.getDriver(this.PrinterModel).implementsImage()) {
                if (bitmapSource != null) {
                    // For a Bitmap the driver returns the whole encoded sequence as the command,
                    // so params stays null. This differs from the byte-array constructor, where
                    // the command and the encoded image are kept apart.
                    setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandPrintImage(bitmapSource));
                    setParams(null);
                    return;
                }
                setCommand(this.commandBytes);
                setParams(null);
                return;
            }
            setCommand(this.commandBytes);
            setParams(null);
        }
    }

    public class CommandAlignPaperToCut extends CommandPrinter {
        public CommandAlignPaperToCut(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandAlignPaperToCut());
        }
    }

    public class CommandCutPaper extends CommandPrinter {
        public CommandCutPaper(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandCutPaper());
        }
    }

    public class CommandSetTable extends CommandPrinter {
        public CommandSetTable(PrinterModelEnum PrinterModel, int table) {
            super(PrinterModel);
            // The driver encodes the table number into the command itself; params stays null and
            // needParam stays false.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetTable(table));
        }
    }

    public class CommandBarCode extends CommandPrinter {
        /**
         * These four templates are read only on the non-driver path of buildBarCode, where they
         * are copied element by element into the command.
         */
        public byte[] barCodeCommand = new byte[]{(byte) 29, (byte) 107};
        public byte[] barCodeSettings = new byte[]{(byte) 29, (byte) 119, (byte) 2, (byte) 29, (byte) 104};
        public byte[] hriFontCommand = new byte[]{(byte) 29, (byte) 102};
        public byte[] hriPositionCommand = new byte[]{(byte) 29, (byte) 72};

        public CommandBarCode(PrinterModelEnum PrinterModel, CustomPrinterFontType FontType, BarCodeTextPositionType BarCodeTextPosition, BarCodeType BarCodeType, byte[] theBytes) {
            super(PrinterModel);
            // Passes 162 as the anchoBarras value that the other constructor takes from its
            // caller.
            buildBarCode(PrinterModel, FontType, BarCodeTextPosition, (byte) 162, BarCodeType, theBytes);
        }

        public CommandBarCode(PrinterModelEnum PrinterModel, CustomPrinterFontType FontType, BarCodeTextPositionType BarCodeTextPosition, byte anchoBarras, BarCodeType BarCodeType, byte[] theBytes) {
            super(PrinterModel);
            buildBarCode(PrinterModel, FontType, BarCodeTextPosition, anchoBarras, BarCodeType, theBytes);
        }

        /**
         * Maps font, text position and barcode type to small integers. Models in the first case
         * group hand these integers to the driver's commandCodeBar; any other model gets a
         * sequence assembled here from the template fields. Params are never set and needParam
         * stays false, so raw data is the command alone.
         */
        public final void buildBarCode(PrinterModelEnum PrinterModel, CustomPrinterFontType FontType, BarCodeTextPositionType BarCodeTextPosition, byte anchoBarras, BarCodeType BarCodeType, byte[] theBytes) {
            int targetValue;
            int tipoCodigoDeBarras;
            int fontPrinter;
            switch (PrinterModel) {
                case AEVI:
                case MIT:
                case GOOGLE:
                case PAX:
                case Castles:
                case IMIN:
                case Kaser:
                case CHDROID:
                case Normal_Graphic:
                case AltGraph_Graphic:
                case CHDROID_Graphic:
                case Citaq_Graphic:
                case CITAQV1_Graphic:
                case T1_Graphic:
                case SAM4SECR:
                case CM5:
                    // Only FontSmall maps to 1; every other font maps to 0.
                    switch (FontType) {
                        case FontSmall:
                            fontPrinter = 1;
                            break;
                        default:
                            fontPrinter = 0;
                            break;
                    }
                    int targetValue2 = 0;
                    // A position other than the three listed keeps the initial 0.
                    switch (BarCodeTextPosition) {
                        case Upper:
                            targetValue2 = 1;
                            break;
                        case Down:
                            targetValue2 = 2;
                            break;
                        case UpperAndDown:
                            targetValue2 = 3;
                            break;
                    }
                    int tipoCodigoDeBarras2 = 0;
                    // Types other than the nine listed keep 0, and CODE32 maps to 20 rather than
                    // continuing the 1 to 8 run.
                    switch (BarCodeType) {
                        case UPC_E:
                            tipoCodigoDeBarras2 = 1;
                            break;
                        case EAN13:
                            tipoCodigoDeBarras2 = 2;
                            break;
                        case EAN8:
                            tipoCodigoDeBarras2 = 3;
                            break;
                        case CODE39:
                            tipoCodigoDeBarras2 = 4;
                            break;
                        case ITF:
                            tipoCodigoDeBarras2 = 5;
                            break;
                        case CODABAR:
                            tipoCodigoDeBarras2 = 6;
                            break;
                        case CODE93:
                            tipoCodigoDeBarras2 = 7;
                            break;
                        case CODE128:
                            tipoCodigoDeBarras2 = 8;
                            break;
                        case CODE32:
                            tipoCodigoDeBarras2 = 20;
                            break;
                    }
                    // theBytes goes to the driver as given; nothing is appended on this path.
                    setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandCodeBar(fontPrinter, targetValue2, anchoBarras, tipoCodigoDeBarras2, theBytes));
                    break;
                default:
                    switch (FontType) {
                        case FontSmall:
                            targetValue = 1;
                            break;
                        default:
                            targetValue = 0;
                            break;
                    }
                    int targetValue3 = 0;
                    switch (BarCodeTextPosition) {
                        case Upper:
                            targetValue3 = 1;
                            break;
                        case Down:
                            targetValue3 = 2;
                            break;
                        case UpperAndDown:
                            targetValue3 = 3;
                            break;
                    }
                    // HRI font, HRI position and bar width/height, then the barcode type, data and a NUL terminator
                    byte[] targetValue4 = new byte[]{this.hriFontCommand[0], this.hriFontCommand[1], (byte) targetValue};
                    byte[] targetValue5 = new byte[]{this.hriPositionCommand[0], this.hriPositionCommand[1], (byte) targetValue3};
                    byte[] targetValue6 = new byte[]{this.barCodeSettings[0], this.barCodeSettings[1], this.barCodeSettings[2], this.barCodeSettings[3], this.barCodeSettings[4], anchoBarras};
                    // The length is 3 + 3 + 6 + 2 for the prefixes, 1 for the type byte, n data
                    // bytes and 1 for the NUL, so 16 + n. For 13 data bytes the array is 29 long.
                    // A null theBytes throws NullPointerException here.
                    setCommand(new byte[((targetValue4.length + targetValue5.length + targetValue6.length + this.barCodeCommand.length + 1 + theBytes.length) + 1)]);
                    // The offsets 0, 3 and 6 and the copy lengths 3, 3 and 6 are literals that
                    // match the sizes of the three arrays built above. Changing the length of any
                    // of these templates means changing these literals too.
                    System.arraycopy(targetValue4, 0, getCommand(), 0, 3);
                    System.arraycopy(targetValue5, 0, getCommand(), 3, 3);
                    System.arraycopy(targetValue6, 0, getCommand(), 6, 6);
                    // barCodeCommand lands at offset 12, right after the 12 font, position and
                    // settings bytes.
                    System.arraycopy(this.barCodeCommand, 0, getCommand(), targetValue4.length + targetValue5.length + targetValue6.length, this.barCodeCommand.length);
                    switch (BarCodeType) {
                        case UPC_E:
                            tipoCodigoDeBarras = 1;
                            break;
                        case EAN13:
                            tipoCodigoDeBarras = 2;
                            break;
                        case EAN8:
                            tipoCodigoDeBarras = 3;
                            break;
                        case CODE39:
                            tipoCodigoDeBarras = 4;
                            break;
                        case ITF:
                            tipoCodigoDeBarras = 5;
                            break;
                        case CODABAR:
                            tipoCodigoDeBarras = 6;
                            break;
                        case CODE93:
                            tipoCodigoDeBarras = 7;
                            break;
                        case CODE128:
                            tipoCodigoDeBarras = 8;
                            break;
                        case CODE32:
                            tipoCodigoDeBarras = 20;
                            break;
                        default:
                            tipoCodigoDeBarras = 0;
                            break;
                    }
                    // The type byte sits at offset 14; for EAN13 it is 2.
                    getCommand()[this.barCodeCommand.length + targetValue4.length + targetValue5.length + targetValue6.length] = (byte) tipoCodigoDeBarras;
                    // Data starts at offset 15; for 13 bytes it ends at offset 27.
                    System.arraycopy(theBytes, 0, getCommand(), 1 + this.barCodeCommand.length + targetValue4.length + targetValue5.length + targetValue6.length, theBytes.length);
                    // The last byte, at offset 15 + n (28 for 13 bytes), is the NUL terminator.
                    // Java zero-fills new arrays, so this write only states the terminator
                    // explicitly.
                    getCommand()[1 + this.barCodeCommand.length + targetValue4.length + targetValue5.length + targetValue6.length + theBytes.length] = (byte) 0;
                    break;
            }
            PrinterModelEnum printerModelEnum2 = PrinterModelEnum.Kaser;
        }
    }

    public class CommandQrCode extends CommandPrinter {
        public CommandQrCode(PrinterModelEnum PrinterModel, BarCodeType BarCodeType, byte[] theBytes) {
            super(PrinterModel);
            buildQrCode(PrinterModel, BarCodeType, theBytes);
        }

        public final void buildQrCode(PrinterModelEnum PrinterModel, BarCodeType BarCodeType, byte[] theBytes) {
            // Null and empty data both produce an empty command, so GetRawData returns zero bytes.
            // Only non-empty data reaches the driver's commandQrCode.
            if (theBytes == null) {
                setCommand(new byte[0]);
            } else if (theBytes.length > 0) {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandQrCode(theBytes));
            } else {
                setCommand(new byte[0]);
            }
        }
    }

    public class CommandSetTabs extends CommandPrinter {
        public CommandSetTabs(PrinterModelEnum PrinterModel, byte[] tabs) {
            super(PrinterModel);
            setTabValues(tabs);
        }

        /**
         * Both command and params come from the driver. Calling this again replaces both, so one
         * instance can be reused for a new tab set.
         */
        public void setTabValues(byte[] tabValues) {
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetTabs());
            setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetTabs_Values(tabValues));
        }
    }

    public class CommandSetCharSize extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 29, (byte) 33};

        public CommandSetCharSize(PrinterModelEnum PrinterModel, byte Horizontal, byte Vertical) throws Exception {
            super(PrinterModel);
            setCharSizeValues(Horizontal, Vertical);
        }

        public void setCharSizeValues(byte Horizontal, byte Vertical) throws Exception {
            // Both factors must be 1 to 8 inclusive. Bytes are signed, so values from 128 up
            // arrive negative and are rejected too. For example, (2, 1) passes, while (0, 1) or
            // (9, 1) throws before command or params change.
            if (Horizontal < (byte) 1 || Horizontal > (byte) 8 || Vertical < (byte) 1 || Vertical > (byte) 8) {
                throw new Exception("Invalid char size");
            }
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetCharSize());
            setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetCharSize_Value(Horizontal, Vertical));
        }
    }

    public class CommandFeedDots extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 74};

        public CommandFeedDots(PrinterModelEnum PrinterModel, byte value) {
            super(PrinterModel);
            feedDots(value);
        }

        public void feedDots(byte value) {
            setCommand(this.commandBytes);
            // params is always exactly the one byte given, after the two-byte prefix, so raw data
            // is three bytes.
            setParams(new byte[]{value});
        }
    }

    public class CommandSetLineSpacing extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 51};

        public CommandSetLineSpacing(PrinterModelEnum PrinterModel) {
            // The no-argument form uses 64, so raw data is the two prefix bytes followed by 64.
            this(PrinterModel, (byte) 64);
        }

        public CommandSetLineSpacing(PrinterModelEnum PrinterModel, byte value) {
            super(PrinterModel);
            setLineSpacingValue(value);
        }

        public void setLineSpacingValue(byte lineSpacingValue) {
            setCommand(this.commandBytes);
            setParams(new byte[]{lineSpacingValue});
        }
    }

    public class CommandDefaultLineSpacing extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 50};

        public CommandDefaultLineSpacing(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // Only the two fixed bytes are sent; params stays null.
            setCommand(this.commandBytes);
        }
    }

    public class CommandSetMotionUnits extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 29, (byte) 80};

        public CommandSetMotionUnits(PrinterModelEnum PrinterModel) {
            // The default form sends 0 for both axes.
            this(PrinterModel, (byte) 0, (byte) 0);
        }

        public CommandSetMotionUnits(PrinterModelEnum PrinterModel, byte xaxis, byte yaxis) {
            super(PrinterModel);
            setMotionUnitsValues(xaxis, yaxis);
        }

        public void setMotionUnitsValues(byte xaxis, byte yaxis) {
            setCommand(this.commandBytes);
            // params holds the x value first, then y, after the two-byte prefix.
            setParams(new byte[]{xaxis, yaxis});
        }
    }

    public class CommandSetPosition extends CommandPrinter {
        public CommandSetPosition(PrinterModelEnum PrinterModel, int value) {
            super(PrinterModel);
            setPositionValue(value);
        }

        public void setPositionValue(int positionValue) {
            // The command prefix and the encoded position both come from the driver, so both the
            // prefix and the encoding depend on the model.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetPosition());
            setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetPosition_Value(positionValue));
        }
    }

    public class CommandSetAlign extends CommandPrinter {
        public byte[] commandBytes = new byte[]{(byte) 27, (byte) 97};
        public byte[] commandBytesAlt = new byte[]{(byte) 27, (byte) 124};

        public CommandSetAlign(PrinterModelEnum PrinterModel, HAlignType align) {
            super(PrinterModel);
            setAlignValue(align);
        }

        public void setAlignValue(HAlignType hAlignType) {
            // The driver encodes the alignment into the command itself, so params stays null.
            // Calling this again replaces the earlier alignment sequence.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetHAlign(hAlignType));
        }
    }

    public class CommandSetUnderline extends CommandPrinter {
        public CommandSetUnderline(PrinterModelEnum PrinterModel, UnderlineType underline) {
            super(PrinterModel);
            setUnderlineValue(underline);
        }

        public void setUnderlineValue(UnderlineType underline) {
            // The underline setting is part of the driver's command bytes; calling this again
            // replaces them.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetUnderline(underline));
        }
    }

    public class CommandPrintLogoFooter extends CommandPrinter {
        public CommandPrintLogoFooter(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // Sends whatever footer logo sequence the driver returns for this model; no params are
            // added.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandPrintLogotipoPie());
        }
    }

    public class CommandPrintLogoHeader extends CommandPrinter {
        public CommandPrintLogoHeader(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // Sends whatever header logo sequence the driver returns for this model, with no
            // params.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandPrintLogotipoCabecera());
        }
    }

    public class CommandNewLine extends CommandPrinter {
        public CommandNewLine(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            // The line break bytes come entirely from the driver, so they can differ between
            // models.
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandNewLine());
        }
    }

    public class CommandPrintDecimal extends CommandPrintString {
        public CommandPrintDecimal(PrinterModelEnum PrinterModel, LocalizeLabelMapper labels, Double value, Boolean newLine) throws Exception {
            super(PrinterModel);
            // The text is formatted first and then handed to the CommandPrintString setters
            // together with the newline flag.
            String temp = getFormatString(labels, value);
            setNewLine(newLine);
            SetText(temp);
        }

        public String getFormatString(LocalizeLabelMapper llm, Double value) {
            // Formatting uses the shared formatter from psCommon.INSTANCE, so the decimal output
            // follows that formatter's settings.
            return psCommon.INSTANCE.getUFormat().format(value);
        }
    }

    public class CommandPrintMoney extends CommandPrintString {
        /**
         * This form sets no text, so the caller has to supply it afterwards.
         */
        public CommandPrintMoney(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
        }

        public String getFormatString(LocalizeLabelMapper llm, Double value, Boolean showCurrencyValue) {
            // true picks the currency format and false the plain number format. A null Boolean
            // throws NullPointerException on unboxing.
            if (showCurrencyValue.booleanValue()) {
                return psCommon.INSTANCE.getNFormat().format(value);
            }
            return psCommon.INSTANCE.getNotCurrencyFormat().format(value);
        }

        public CommandPrintMoney(PrinterModelEnum PrinterModel, LocalizeLabelMapper labels, Double value, Boolean showCurrencyValue, Boolean newLine) throws Exception {
            super(PrinterModel);
            String temp = getFormatString(labels, value, showCurrencyValue);
            setNewLine(newLine);
            SetText(temp);
        }
    }

    public class CommandPrintLabel extends CommandPrintString {
        public CommandPrintLabel(PrinterModelEnum PrinterModel, LocalizeLabelMapper labels, String labelID, Boolean newLine) throws Exception {
            super(PrinterModel);
            setNewLine(newLine);
            // Any exception from the lookup, including one from a null labels, leads to the fixed
            // text "Label not found". If the first SetText call itself throws, that exception is
            // also caught and the fallback text is set instead.
            try {
                SetText(labels.getValue(labelID));
            } catch (Exception e) {
                SetText("Label not found");
            }
        }
    }

    public class CommandSetFont extends CommandPrinter {
        public CommandSetFont(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetFont());
            // needParam is true but params is set only by applyFontType, so GetRawData throws
            // "Missed params" until that method has run.
            setNeedParam(Boolean.valueOf(true));
        }

        public void applyFontType(CustomPrinterFontType fontType, fpDevicePrinter printer) {
            // Every branch makes the same driver call, so the params depend only on fontType and
            // the model; printer does not change them.
            switch (this.PrinterModel) {
                case Normal:
                    if (printer == null) {
                        setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetFont_Font(fontType));
                        return;
                    } else {
                        setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetFont_Font(fontType));
                        return;
                    }
                default:
                    setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetFont_Font(fontType));
                    return;
            }
        }
    }

    public class CommandSetLeftMargin extends CommandPrinter {
        public CommandSetLeftMargin(PrinterModelEnum PrinterModel) {
            super(PrinterModel);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandSetLeftMargin());
            // setLeftMarginValue must be called before GetRawData; otherwise SizeInByte throws
            // because params is still null.
            setNeedParam(Boolean.valueOf(true));
        }

        public void setLeftMarginValue(int leftMargin) {
            setParams(cDriverGeneric.getDriver(this.PrinterModel).commandSetLeftMargin_Value(leftMargin));
        }
    }

    public class CommandBeep extends CommandPrinter {
        public CommandBeep(PrinterModelEnum printerModelEnum) {
            super(printerModelEnum);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandBeep());
            // needParam is false and params stays null, so raw data is just the driver's beep
            // bytes.
            setNeedParam(Boolean.valueOf(false));
        }
    }

    public class CommandInverted extends CommandPrinter {
        public CommandInverted(PrinterModelEnum printerModelEnum, int value) {
            super(printerModelEnum);
            // Zero selects normal printing; any other value, negative ones included, selects
            // inverted printing.
            if (value == 0) {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandNoInverted());
            } else {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandInverted());
            }
            setNeedParam(Boolean.valueOf(false));
        }
    }

    public class CommandColor extends CommandPrinter {
        public CommandColor(PrinterModelEnum printerModelEnum, int value) {
            super(printerModelEnum);
            // Zero selects black; any other value selects red.
            if (value == 0) {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandColorBlack());
            } else {
                setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandColorRed());
            }
            setNeedParam(Boolean.valueOf(false));
        }
    }

    public class CommandPrintAndFeed extends CommandPrinter {
        public CommandPrintAndFeed(PrinterModelEnum printerModelEnum) {
            super(printerModelEnum);
            setCommand(cDriverGeneric.getDriver(this.PrinterModel).commandPrintAndFeed());
            // SetLineNumber must run before GetRawData, because needParam is true and params
            // starts null.
            setNeedParam(Boolean.valueOf(true));
        }

        public void SetLineNumber(int value) {
            setParams(cDriverGeneric.getDriver(this.PrinterModel).commandPrintAndFeed_LineNumber(value));
        }
    }

    public class CommandPrinterList extends ArrayList<CommandPrinter> {
        /**
         * Appends in array order and keeps null elements and duplicates as given; a null array
         * throws NullPointerException.
         */
        public void AddRange(CommandPrinter[] commands) {
            for (CommandPrinter command : commands) {
                add(command);
            }
        }
    }

    /**
     * The command prefix has to be set before GetRawData or SizeInByte, since both read its
     * length.
     */
    public byte[] command = null;
    /**
     * When true, params must be non-null by the time the size is taken.
     */
    public Boolean needParam = Boolean.valueOf(false);
    /**
     * The constructor overwrites this. The nested commands use it to choose the driver.
     */
    public PrinterModelEnum PrinterModel = PrinterModelEnum.Normal;
    /**
     * These bytes are sent right after command; null counts as zero bytes.
     */
    public byte[] params = null;

    public CommandPrinter(PrinterModelEnum PrinterModel) {
        this.PrinterModel = PrinterModel;
    }

    public byte[] getCommand() {
        return this.command;
    }

    public Boolean getNeedParam() {
        return this.needParam;
    }

    /**
     * Returns the stored array itself, not a copy, so callers can fill it in place.
     */
    public byte[] getParams() {
        return this.params;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public void setNeedParam(Boolean needParam) {
        this.needParam = needParam;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public byte[] GetRawData() throws Exception {
        // SizeInByte runs first, so a missing required params throws before any copy. Command is
        // then copied to offset 0 and params right after it; a 2-byte command with 1-byte params
        // gives 3 bytes.
        byte[] rawData = new byte[SizeInByte()];
        System.arraycopy(getCommand(), 0, rawData, 0, getCommand().length);
        if (getParams() != null) {
            System.arraycopy(getParams(), 0, rawData, getCommand().length, getParams().length);
        }
        return rawData;
    }

    public int SizeInByte() throws Exception {
        // needParam true with null params throws. Otherwise the size is the command length plus
        // the params length, with null params counting 0, so an empty command with null params
        // gives 0.
        if (this.needParam.booleanValue() && this.params == null) {
            throw new Exception("Missed params");
        }
        int i = this.params == null ? 0 : this.params.length;
        return getCommand().length + i;
    }
}
