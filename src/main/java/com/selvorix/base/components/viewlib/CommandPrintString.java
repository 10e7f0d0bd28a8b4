/*
 * Turns a string into a printer text command: the text (passed through StringConverterHelper when
 * printable) becomes one byte per char in the command bytes, and when the newline flag is set the
 * trailer command's raw bytes are appended. The constructors and the two-argument SetText set the
 * flag before calling the one-argument SetText, because the flag is read during encoding.
 */
package com.selvorix.base.components.viewlib;

public class CommandPrintString extends CommandView {
    public Boolean newLine = false;

    public Boolean getNewLine() {
        return newLine;
    }

    public void setNewLine(Boolean newLine) {
        this.newLine = newLine;
    }

    public EmptyCommand trailer = new EmptyCommand();

    public byte[] GetBytes(String Data, Boolean isPrintable) {
        char[] chars;

        if (isPrintable)
            chars = StringConverterHelper.Convert(Data).toCharArray();
        else
            chars = Data.toCharArray();

        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // The char-to-byte cast keeps only the low 8 bits, so 'A' (0x41) stays 0x41 but a char
            // such as U+0141 becomes 0x41 too.
            bytes[i] = (byte)chars[i];
        }
        return bytes;
    }

    public void SetText(String Data) throws Exception {
        setCommand(GetBytes(Data,true));
        if (newLine)
        {
            // SizeInByte counts the command plus any params, so the buffer holds the freshly
            // encoded text followed by the trailer bytes.
            byte[] aux = new byte[SizeInByte() + trailer.SizeInByte()];
            System.arraycopy(GetRawData(), 0, aux, 0, SizeInByte());
            System.arraycopy(trailer.GetRawData(), 0, aux, SizeInByte(), trailer.SizeInByte());
            setCommand(aux);
        }
    }

    public CommandPrintString() {

    }

    public CommandPrintString(String Text) throws Exception {
        this(Text,false);
    }

    public CommandPrintString(String Text, Boolean NewLine) throws Exception {
        setNeedParam(false);
        newLine = NewLine;
        SetText(Text);
    }

    public void SetText(String Data, Boolean NewLine) throws Exception {
        newLine = NewLine;
        SetText(Data);
    }
}
