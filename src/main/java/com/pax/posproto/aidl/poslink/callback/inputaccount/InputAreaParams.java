/*
 * Mutable holder of layout and style values for the secure card-number box, passed to
 * InputAccountManager.setCardNmuberInputAreaParams; unset ints stay 0, while hint, strokeColor and
 * leftImg stay null.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 安全输入框参数 {@link com.pax.posproto.aidl.poslink.manager.InputAccountManager#setCardNmuberInputAreaParams(InputAreaParams)}
 */
@Keep
public class InputAreaParams {
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int strokeWidth;
    /**
     * Colour is kept as a string, not an int.
     */
    public String strokeColor;
    public int cornerRadius;
    public String hint;
    public byte[] leftImg;
    public int imgWidth;
    public int imgHeight;
}
