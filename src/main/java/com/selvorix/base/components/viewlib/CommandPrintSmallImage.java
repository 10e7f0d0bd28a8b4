/*
 * Builds a view command from a fixed two-byte command prefix, with the caller's image bytes passed
 * as its parameters; a null image is allowed.
 */
package com.selvorix.base.components.viewlib;

class CommandPrintSmallImage extends CommandView {
    private byte[] m_CommandPrintImage;

    public CommandPrintSmallImage()
    {
        this(null);
    }

    public CommandPrintSmallImage(byte[] image)
    {
        m_CommandPrintImage = new byte[] {0x1B, 0x2A};
        setNeedParam(true);
        setCommand(m_CommandPrintImage);
        SetImage(image);
    }

    public void SetImage(byte[] image)
    {
        setParams(image);
    }

}
