/*
 * Models one printer command as a byte prefix (command) plus optional parameter bytes (params),
 * with inner subclasses that each fill those bytes for a single printer operation such as
 * alignment, underline, barcodes, bitmaps or formatted text. GetRawData concatenates command then
 * params into an array sized by SizeInByte, which throws when a command flagged needParam has no
 * params yet, so such commands need their setter called before serialization. Every inner command
 * class is non-static, so it must be created through an existing CommandView instance.
 * CommandPrinterList keeps commands in the order they are added.
 */
package com.selvorix.base.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;

import java.util.ArrayList;

public class CommandView {
    /**
     * Prefix bytes; null until a constructor or setter assigns them, and GetRawData reads its
     * length, so it must be set before serializing.
     */
    public byte[] command = null;
    /**
     * Bytes appended after command; null means the command has none and adds zero to the size.
     */
    public byte[] params = null;
    public Boolean needParam = false;

    /**
     * Builds a new array with command at offset 0 and params right after; e.g. command {0x1D,0x2F}
     * with params {0x03} gives {0x1D,0x2F,0x03}.
     */
    public byte[] GetRawData() throws Exception {
        byte[] aux = new byte[SizeInByte()];
        System.arraycopy(command, 0, aux, 0, command.length);
        if (params != null)
            System.arraycopy(params, 0, aux, command.length, params.length);

        return aux;
    }

    /**
     * The needParam check comes first, so a command that requires params fails here and in
     * GetRawData instead of producing a short byte run.
     */
    public int SizeInByte() throws Exception {
        if (needParam  && params == null)
            throw new Exception("Missed params");

        return command.length + (params == null ? 0 : params.length);
    }

    public CommandView() {

    }

    public byte[] getCommand() {
        return command;
    }

    public Boolean getNeedParam() {
        return needParam;
    }

    public byte[] getParams() {
        return params;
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

    /* Serie de comandos para impresora */

    public class ResetCommand extends CommandView {

        /**
         * The command array is empty and params stay null, so the raw data is zero bytes long.
         */
        public byte[] commandData = {};
        public ResetCommand() {
            setCommand(commandData);
        }
    }

    public enum PrintModeType
    {
        Normal,
        DoubleWidth,
        DoubleHeight,
        DoubleDouble
    }
    public class PrintModeCommand extends CommandView {
        public byte[] modeCode = { 0x1d, 0x2f };

        /**
         * Maps the mode to 0..3 as a single param after 0x1D 0x2F; DoubleHeight yields raw data
         * {0x1D,0x2F,0x02}.
         */
        public PrintModeCommand(PrintModeType type) {
            int valorModo = 0x00;
            switch (type) {
                case Normal:
                    valorModo = 0x00;
                    break;
                case DoubleWidth:
                    valorModo = 0x01;
                    break;
                case DoubleHeight:
                    valorModo = 0x02;
                    break;
                case DoubleDouble:
                    valorModo = 0x03;
                    break;
            }
            setCommand(modeCode);
            setParams(new byte[] {(byte)valorModo});
        }
    }

    public enum HAlignType
    {
        Left,
        Center,
        Right
    }
    public class AlignCommand extends CommandView {
        public byte[] alignCode = { 0x1B, 0x61 };

        /**
         * Unlike PrintModeCommand, the selector goes into the command bytes themselves and params
         * stay null; Center gives {0x1B,0x61,0x01}.
         */
        public void setAlign(HAlignType type) {
            byte valorAlign = 0;
            switch (type) {
                case Left:
                    valorAlign = 0;
                    break;
                case Center:
                    valorAlign = 1;
                    break;
                case Right:
                    valorAlign = 2;
                    break;
            }
            setCommand(new byte[] {alignCode[0], alignCode[1], valorAlign });
        }

        public AlignCommand(HAlignType type) {
            setAlign(type);
        }
    }

    public enum UnderlineType
    {
        Null,   // 0x00
        Single, // 0x01
        Double  // 0x02
    }
    public class UnderlineCommand extends CommandView {

        public byte[] underlineCode = { 0x1B, 0x2D };

        /**
         * Same layout as the align command: the selector is the third command byte, so Single
         * gives {0x1B,0x2D,0x01} with no params.
         */
        public void setUnderline(UnderlineType underline) {
            byte valorModo = 0x00;
            switch (underline) {
                case Null:
                    valorModo = 0x00;
                    break;
                case Single:
                    valorModo = 0x01;
                    break;
                case Double:
                    valorModo = 0x02;
                    break;
            }
            setCommand(new byte[] { underlineCode[0], underlineCode[1], valorModo });
        }

        public UnderlineCommand(UnderlineType underline) {
            setUnderline(underline);
        }
    }
    public class SetMotionUnitsCommand extends CommandView {

        public byte[] motionCode = { 0x1D, 0x50 };

        /**
         * The x and y values are sent unchanged as two params after 0x1D 0x50; the no-argument
         * constructor sends 0 and 0.
         */
        public void setMotionUnits(byte x, byte y) {
            setCommand(motionCode);
            setParams(new byte[] { x, y });
        }

        public SetMotionUnitsCommand() {
            this((byte)0,(byte)0);
        }

        public SetMotionUnitsCommand(byte x, byte y) {
            setMotionUnits(x,y);
        }
    }
    public class LineFeedCommand extends CommandView {

        public byte[] commandData = {};
        /**
         * needParam is true and params start null, so serializing throws until setLineFeed assigns
         * a params array.
         */
        public LineFeedCommand() {
            setCommand(commandData);
            setNeedParam(true);
        }

        public void setLineFeed(int Lines) {
            setParams(new byte[] {});
        }
    }

    public class SetLineSpacingCommand extends CommandView {

        public byte[] spacingCode = { 0x1B, 0x33 };

        public void setLineSpacing(byte spacing) {
            setCommand(spacingCode);
            setParams(new byte[] { spacing });
        }

        /**
         * Without an argument the spacing byte defaults to 0x40, giving {0x1B,0x33,0x40}.
         */
        public SetLineSpacingCommand() {
            this((byte)0x40);
        }

        public SetLineSpacingCommand(byte spacing) {
            setLineSpacing(spacing);
        }
    }

    public class SetAbsolutePositionCommand extends CommandView {

        public byte[] positionCode = { 0x1B, 0x24 };

        public void setAbsolutePosition(int position) {
            setCommand(positionCode);
            setParams(new byte[] {});
        }

        public SetAbsolutePositionCommand(int position) {
            setAbsolutePosition(position);
        }
    }

    public class CommandPrinterList extends ArrayList<CommandView> {
        /**
         * Appends the array elements in their order, keeping duplicates and null entries as
         * ArrayList does.
         */
        public void AddRange(CommandView[] views)
        {
            for (CommandView item : views)
                add(item);
        }
    }

    public class CharSizeCommand extends CommandView {

        public byte[] charSizeCode = { 0x1D, 0x21 };

        public void setCharSize(byte charSizeHeight, byte charSizeWidth) throws Exception {
            // Both sizes must lie in 1..8 inclusive; (0,4) or (9,1) throws before any bytes are
            // set, while (8,8) passes.
            if ((charSizeHeight < 1) || (charSizeHeight > 8) || (charSizeWidth < 1) || (charSizeWidth > 8))
                throw new Exception("Invalid char size");

            setCommand(charSizeCode);
            setParams(new byte[] {});
        }

        public CharSizeCommand(byte charSizeHeight, byte charSizeWidth) throws Exception {
            setCharSize(charSizeHeight,charSizeWidth);
        }
    }

    public enum BarCodeTextPositionType
    {
        Null,   // 0
        Upper,  // 1
        Down,   // 2
        UpperAndDown    // 3
    }

    public enum BarCodeType {
        UPC_A,
        UPC_E,
        EAN13,
        EAN8,
        CODE39,
        ITF,
        CODABAR,
        CODE93,
        CODE128,
        CODE32
    }
    public class BarCodeCommand extends CommandView {

        public byte[] fontCode = { 0x1D, 0x66 };
        public byte[] heightCode = { 0x1D, 0x68 };
        public byte[] textPositionCode = { 0x1D, 0x48 };
        public byte[] typeCode = { 0x1D, 0x6B };

        /**
         * Lays out one buffer of data.length + 13 bytes: font select at 0..2, text position at
         * 3..5, height at 6..8, the 0x1D 0x6B prefix at 9..10, the type selector at 11, the data
         * from 12, and a 0x00 terminator last. For EAN8 with 7 data bytes the buffer is 20 bytes,
         * index 11 holds 0x03 and index 19 holds 0x00.
         */
        public final void buildCommand(FontType font, BarCodeTextPositionType position, byte height, BarCodeType type, byte[] data) {
            byte fontN0 = 0;

            switch (font) {
                case FontLarge:
                    fontN0 = 0x00;
                    break;
                case FontSmall:
                    fontN0 = 0x01;
                    break;
            }

            byte positionN = 0x00;
            switch (position) {
                case Null:
                    positionN = 0x00;
                    break;
                case Upper:
                    positionN = 0x01;
                    break;
                case Down:
                    positionN = 0x02;
                    break;
                case UpperAndDown:
                    positionN = 0x03;
                    break;
            }

            // First set the font, text position and height
            byte[] fontCommand = { fontCode[0], fontCode[1], fontN0 };
            byte[] positionCommand = { textPositionCode[0], textPositionCode[1], positionN };
            byte[] heightCommand = { heightCode[0], heightCode[1], height };

            // The array must be allocated before the arraycopy calls, which write into it through
            // getCommand; the 3+3+3 are the three sub-commands and the final 1+1 the type selector
            // and terminator.
            setCommand(new byte[typeCode.length + 3 + 3 + 3 + data.length + 1 + 1]);
            System.arraycopy(fontCommand, 0, getCommand(),0,3);
            System.arraycopy(positionCommand, 0, getCommand(),3,3);
            System.arraycopy(heightCommand, 0, getCommand(),6,3);

            System.arraycopy(typeCode, 0, getCommand(), 9, typeCode.length);
            int pos = 9 + typeCode.length;
            byte headerComm = 0;

            switch (type)
            {
                case UPC_A:
                    headerComm = 0x00;
                    break;
                case UPC_E:
                    headerComm = 0x01;
                    break;
                case EAN13:
                    headerComm = 0x02;
                    break;
                case EAN8:
                    headerComm = 0x03;
                    break;
                case CODE39:
                    headerComm = 0x04;
                    break;
                case ITF:
                    headerComm = 0x05;
                    break;
                case CODABAR:
                    headerComm = 0x06;
                    break;
                case CODE93:
                    headerComm = 0x07;
                    break;
                case CODE128:
                    headerComm = 0x08;
                    break;
                case CODE32:
                    headerComm = 0x14;
                    break;
            }

            getCommand()[pos] = headerComm; pos++;
            System.arraycopy(data,0, getCommand(), pos, data.length);
            pos += data.length;
            // Java zero-fills new arrays, so this write only states the terminator explicitly at
            // index 12 + data.length.
            getCommand()[pos] = 0x00;
        }

        public BarCodeCommand(FontType font, BarCodeTextPositionType position, BarCodeType type, byte[] data) {
                // When no height is given the height byte defaults to 0xa2.
                buildCommand(font, position, (byte)0xa2, type, data);
        }

        public BarCodeCommand(FontType font, BarCodeTextPositionType position, byte height, BarCodeType type, byte[] data) {
            buildCommand(font, position, height, type, data);
        }
    }

    public class FontSelectCommand extends CommandView {

        public byte[] commandData = {};

        /**
         * With no printer, only params are set (0 for large, 1 for small) and the command stays
         * the empty array from the constructor; with a printer, both the command and the params
         * come from the printer's getters. needParam is true, so this must run before
         * serialization.
         */
        public void setFont(FontType font, fpDevicePrinter printer) {
            if (printer == null)
            {
                // Value for escpos
                byte escParam = 0;
                switch (font) {
                    case FontLarge:
                        escParam = 0;
                        break;
                    case FontSmall:
                        escParam = 1;
                        break;
                }
                setParams(new byte[] {escParam});
                return;
            }

            setCommand(printer.Get_Command_Pitch());
            if (font == FontType.FontLarge)
                setParams(printer.Get_Command_Large());
            else
                setParams(printer.Get_Command_Small());
        }

        public FontSelectCommand() {
            setCommand(commandData);
            setNeedParam(true);
        }
    }

    public enum FontType
    {
        FontLarge,
        FontSmall
    }

    public class UserDefinedCharsetCommand extends CommandView {

        public byte[] escSequence = {(byte)0x1B, (byte)0x25};

        public UserDefinedCharsetCommand(Boolean isCharset2) {
            setNeedParam(true);
            setCommand(escSequence);

            // Sends 1 for the second charset and 0 otherwise, after 0x1B 0x25.
            setParams(new byte[] { (byte)(isCharset2 ? 1 : 0)});
        }
    }

    public class RawParamsCommand extends CommandView {

        public byte[] commandData = {};
        /**
         * The command is empty and the params hold first, second, then data; e.g. data {9} gives
         * params {first, second, 9}.
         */
        public RawParamsCommand(byte first, byte second, byte[] data) {
            setNeedParam(true);
            setCommand(commandData);
            // Params: the two leading bytes followed by the data
            setParams(new byte[data.length + 2]);
            getParams()[0] = first;
            getParams()[1] = second;
            System.arraycopy(data, 0, getParams(), 2, data.length);
        }
    }


    public class NoParamCommand extends CommandView {

        public byte[] commandData = {};
        public NoParamCommand() {
            setCommand(commandData);
        }
    }

    public class NullCommand extends CommandView {

        public byte[] commandData = {};
        public NullCommand() {
            setCommand(commandData);
        }
    }

    public class SetTabPositionsCommand extends CommandView {

        public byte[] tabCode = { 0x1B, 0x44 };

        /**
         * Params are the given positions followed by a 0x00 terminator: {8,16} becomes {8,16,0},
         * and an empty array becomes just {0}.
         */
        public void setTabs(byte[] tabPos) {
            setCommand(tabCode);
            setParams(new byte[tabPos.length+1]);
            System.arraycopy(tabPos, 0, getParams(), 0,tabPos.length);
            getParams()[getParams().length-1] = 0x00;
        }

        public SetTabPositionsCommand(byte[] tabPos) {
            setTabs(tabPos);
        }
    }

    public class FeedDotsCommand extends CommandView {

        public byte[] feedCode = { 0x1B, 0x4A };

        /**
         * The feed amount is the single param after 0x1B 0x4A.
         */
        public void setFeedDots(byte feed) {
            setCommand(feedCode);
            setParams(new byte[] { feed } );
        }

        public FeedDotsCommand(byte feed) {
            setFeedDots(feed);
        }
    }

    public class StatusRequestCommand extends CommandView {

        public byte[] commandData = {};
        public StatusRequestCommand() {
            setCommand(commandData);
        }
    }

    public class ClearBufferCommand extends CommandView {

        public byte[] commandData = {};
        public ClearBufferCommand() {
            setCommand(commandData);
        }
    }

    public class FlushCommand extends CommandView {

        public byte[] commandData = {};
        public FlushCommand() {
            setCommand(commandData);
        }
    }

    public class CancelCommand extends CommandView {

        public byte[] commandData = {};
        public CancelCommand() {
            setCommand(commandData);
        }
    }

    public class EmptyCommand extends CommandView {

        public byte[] commandData = {};
        public EmptyCommand() {
            setCommand(commandData);
        }
    }

    public class RasterCommand extends RasterBase {

        /**
         * Draws black across an 8-pixel-tall bitmap and converts it with ConvertShortBitmap in
         * command form at single density, so the params are a 3-byte header (0x00, width low,
         * width high) plus one byte per column; MaxWidth 300 gives 303 bytes.
         */
        public RasterCommand(int MaxWidth) {
            super(null);
            Bitmap b = Bitmap.createBitmap(MaxWidth,8,Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            p.setColor(Color.BLACK);

            c.drawRect(0,0,MaxWidth,8,p);
            c.drawLine(0,4,MaxWidth,4,p);

            setParams(ImageRasterHelper.ConvertShortBitmap(b,true,false));
        }
    }

    public class CommandPrintAndFeed extends CommandView {

        public byte[] commandData = {};
        public CommandPrintAndFeed() {
            setCommand(commandData);
            setNeedParam(true);
        }

        /**
         * Keeps only the low 8 bits of Line (260 becomes 4); needParam is true, so this must be
         * called before serialization.
         */
        public void SetLineNumber(int Line) {
            setParams(new byte[] {(byte)Line});
        }
    }

    public class CommandPrintLabel extends CommandPrintString {

        /**
         * The newline flag is set before the text so the trailer is appended to the label text and
         * also to the fallback; any exception inside the try, from the lookup or the encoding,
         * prints "Label not found" instead.
         */
        public CommandPrintLabel(LocalizeLabelMapper labels, String Data, Boolean newLine) throws Exception {
            super();

            setNewLine(newLine);
            try {
                super.SetText(labels.getValue(Data));
            }
            catch (Exception ex)
            {
                super.SetText("Label not found");
            }
        }
    }

    public class CommandPrintMoney extends CommandPrintString
    {
        public CommandPrintMoney() {

        }

        public String getFormatString(LocalizeLabelMapper labels, Double Value, Boolean isCant)
        {
            // isCant selects the getNFormat formatter; otherwise the value goes through
            // getNotCurrencyFormat.
            return isCant ? psCommon.INSTANCE.getNFormat().format(Value) : psCommon.INSTANCE.getNotCurrencyFormat().format(Value);
        }

        public CommandPrintMoney(LocalizeLabelMapper labels, Double Value, Boolean isCant, Boolean newLine) throws Exception {
            super();

            String txt = getFormatString(labels, Value, isCant);
            setNewLine(newLine);
            super.SetText(txt);
        }
    }

    public class CommandPrintDecimal extends CommandPrintString
    {
        public String getFormatString(LocalizeLabelMapper labels, Double Value)
        {
            return psCommon.INSTANCE.getUFormat().format(Value);
        }
        /**
         * Formats with getUFormat and then encodes like any printable string, with the newline
         * flag set first.
         */
        public CommandPrintDecimal(LocalizeLabelMapper labels, Double Value, Boolean newLine) throws Exception {
            super();

            String txt = getFormatString(labels, Value);
            setNewLine(newLine);
            super.SetText(txt);
        }
    }

	public class DownloadBitmapCommand extends CommandView {

        public byte[] bitmapCode = { 0x1D, 0x2A };

        public byte[] emptyBytes = new byte[0];
        /**
         * With null data the command is empty and params null, so the raw data is zero bytes;
         * otherwise the bitmap bytes follow 0x1D 0x2A unchanged.
         */
        public DownloadBitmapCommand(byte[] bitmapData) {
            if (bitmapData != null) {
                setCommand(bitmapCode);
                setParams(bitmapData);
            }
            else {
                setCommand(emptyBytes);
                setParams(null);
            }
        }

    }

}
