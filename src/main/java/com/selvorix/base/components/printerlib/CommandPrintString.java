/*
 * Builds a printer command that holds a text string encoded as bytes for one printer model,
 * optionally followed by that model's new-line command. The full constructor adjusts the text
 * through the model's cDriverGeneric driver and then calls SetText. SetText encodes the text as
 * UTF-8 for Casio and through GetBytes for other models. Both language and newLine are read during
 * encoding, and the full constructor assigns them before SetText runs.
 */
package com.selvorix.base.components.printerlib;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.devices.printers.cDriverGeneric;

import java.io.UnsupportedEncodingException;

public class CommandPrintString extends CommandPrinter {

    public Boolean newLine=false;

    public Boolean getNewLine() {
        return newLine;
    }

    public void setNewLine(Boolean newLine) {
        this.newLine = newLine;
    }

    public CommandPrintString(pEnum.PrinterModelEnum printerModel)
    {
        super(printerModel);
    }

    public CommandPrintString(pEnum.PrinterModelEnum printerModel,String text, int language) throws Exception
    {
        this(printerModel,text,false, language);
    }

    public CommandPrintString(pEnum.PrinterModelEnum printerModel,String text,Boolean newLine, int language) throws Exception
    {
        super(printerModel);
        this.language = 0;
        setNeedParam(false);

        this.newLine=newLine;

        this.language = language;

        // The driver may rewrite the text, and SetText stores the adjusted text, not the caller's
        // original.
        String txt = cDriverGeneric.getDriver(PrinterModel).adjustText(text);
        SetText(txt);
    }

    /**
     * GetBytes passes this value to pBasics.getLanguageKind to choose the charset.
     */
    public int language = 0;

    /**
     * Graphic-printing drivers get the platform default charset. Otherwise Chinese uses GBK,
     * Japanese uses Shift_JIS, Thai uses tis-620, and any other kind uses ISO8859-1. The model is
     * the parameter named casio.
     */
    public byte [] GetBytes(String text,Boolean checkRust, pEnum.PrinterModelEnum casio) {
        String localText = text;

        // When checkRust is set, StringConverterHelper.Convert runs on the text before any
        // encoding. SetText always passes true.
        if (checkRust)
            localText = StringConverterHelper.Convert(text, casio);

        if (cDriverGeneric.getDriver(casio).isGraphicPrinting()) return localText.getBytes();

        // Both branches pick charsets the same way. This one catches only
        // UnsupportedEncodingException, prints the stack trace and returns the fallback bytes
        // directly.
        if (casio== pEnum.PrinterModelEnum.Protech6610) {
            byte[] retorno=null;
            try {
                switch (pBasics.getLanguageKind(language)) {
                    case Chinese:
                        retorno = localText.getBytes("GBK");
                        break;
                    case Japanese:
                        retorno = localText.getBytes("Shift_JIS");
                        break;
                    case Thai:
                        retorno = localText.getBytes("tis-620");
                        break;
                    default:
                        retorno = localText.getBytes("ISO8859-1");
                        break;
                }

                return retorno;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Keeps only the low 8 bits of each char. For example, U+00E9 becomes 0xE9 but
                // U+4E2D becomes 0x2D, so the output has one byte per char and the call does not
                // fail.
                char []a = localText.toCharArray();

                byte []b = new byte[a.length];
                for (int i=0; i<a.length; ++i)
                    b[i] = (byte) a[i];
                return b;
            }
        } else {
            byte[] retorno=null;
            try {
                switch (pBasics.getLanguageKind(language)) {
                    case Chinese:
                        retorno= localText.getBytes("GBK");
                        break;
                    case Japanese:
                        retorno= localText.getBytes("Shift_JIS");
                        break;
                    case Thai:
                        retorno= localText.getBytes("tis-620");
                        break;
                    default:
                        retorno= localText.getBytes("ISO8859-1");
                        break;
                }
            } catch (Exception ignored) {
                // Fall back to truncating each char to a single byte
                char []a = localText.toCharArray();

                byte []b = new byte[a.length];
                for (int i=0; i<a.length; ++i)
                    b[i] = (byte) a[i];
                retorno = b;
            }

            return retorno;
        }
    }

    /**
     * Replaces any bytes already stored. Casio skips StringConverterHelper and the charset choice.
     */
    public void SetText(String text) throws Exception
    {
        if (this.PrinterModel == pEnum.PrinterModelEnum.Casio) {
            setCommand(text.getBytes("UTF-8"));
        } else {
            setCommand(GetBytes(text,true, PrinterModel));
        }
        // Appends the model's new-line bytes after the text. For example, 5 text bytes and a
        // 2-byte new line give a 7-byte command, with the new line starting at offset 5.
        if (newLine)
        {
            CommandNewLine cmn = new CommandNewLine(PrinterModel);
            byte []command = new byte[this.SizeInByte()+cmn.SizeInByte()];

            // GetRawData and SizeInByte still describe only the text bytes here, so the combined
            // array must be stored last.
            System.arraycopy(this.GetRawData(), 0, command, 0, this.SizeInByte());
            System.arraycopy(cmn.GetRawData(), 0, command, this.SizeInByte(), cmn.SizeInByte());

            setCommand(command);
        }
    }

    /**
     * The flag stays set on the object, so it also applies to later calls of the one-argument
     * SetText.
     */
    public void SetText(String text,Boolean newLine) throws Exception
    {
        this.newLine = newLine;
        SetText(text);
    }

}
