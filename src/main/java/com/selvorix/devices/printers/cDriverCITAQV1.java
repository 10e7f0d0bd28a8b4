/*
 * Adapts the ESC/P2 driver by recording formatting in static fields of cDriverEscP2 instead of
 * emitting bytes. Font and size calls only store _LASTFONTTYPE and _LAST_X_SIZE/_LAST_Y_SIZE.
 * doBitmapProcess stores the bitmap in the static mBitmap and returns no bytes. commandSetTable
 * resets those fields to size 1x1 and the large font and emits ESC @. The state is static and
 * shared by every instance, so call order matters: a size recorded before commandSetTable is
 * replaced by 1x1.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverCITAQV1 extends cDriverEscP2 {

    /**
     * Last bitmap given to doBitmapProcess; each call overwrites it.
     */
    public static Bitmap mBitmap;

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean canUse2BytesSize,Boolean canDoMatrix) {

        mBitmap=bitmap;
        return new byte[]{};
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetCharSize_Value(byte x, byte y) {
        // Both branches store the same values, so the recorded font type does not change the
        // result.
        switch (cDriverEscP2._LASTFONTTYPE){
            case FontSmall: {
                cDriverEscP2._LAST_X_SIZE = x;
                cDriverEscP2._LAST_Y_SIZE = y;
                return new byte[]{};
            }
            default: {
                cDriverEscP2._LAST_X_SIZE = x;
                cDriverEscP2._LAST_Y_SIZE = y;
                return new byte[]{};
            }
        }
    }
    public byte[] commandSetFont() { return new byte[]{};
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {

        // Every case records the font and returns an empty array.
        switch(font) {
            case FontSmall:
                cDriverEscP2._LASTFONTTYPE=font;
                return new byte[]{};
            case FontLarge:
                cDriverEscP2._LASTFONTTYPE=font;
                return new byte[]{};
            default:
                cDriverEscP2._LASTFONTTYPE=font;
                return new byte[]{};
        }
    }

    @Override
    public byte[] commandSetTable(int table) {
        cDriverEscP2._LAST_X_SIZE=1;
        cDriverEscP2._LAST_Y_SIZE=1;
        cDriverEscP2._LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

        // ESC @ resets the printer; the table argument is ignored.
        byte[] mComandos =  new byte[]{0x1b,0x40};
        return mComandos;
    }

    /**
     * Same reset of the static state, then ESC @ followed by ESC t with a table byte: 9, 16 and 17
     * give 0xFF, 11 gives 0x1C, 15 gives 0x21, and anything else gives 16.
     */
    public byte[] commandSetTableLEGACY(int table) {
        cDriverEscP2._LAST_X_SIZE=1;
        cDriverEscP2._LAST_Y_SIZE=1;
        cDriverEscP2._LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

        byte[] mComandos;

        if(table==9){
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, (byte)-1};
            return mComandos;
        }
        else if(table==11){
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, 0x1c};
            return mComandos;
        }
        else if(table==15){
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, 0x21};
            return mComandos;
        }
        else if(table==16){
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, (byte)-1};
            return mComandos;
        }
        else if(table==17){
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, (byte)-1};
            return mComandos;
        }
        else{
            mComandos =  new byte[]{0x1b, 0x40, 0x1b, 0x74, (byte)16};
            return mComandos;
        }
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        // Every mode returns the same empty array.
        byte[] mComandos = new byte[]{};
        switch(mode){
            case Normal: {
                return mComandos;
            }
            case DoubleWidth:
            case DoubleHeight:
            case DoubleDouble:{
                return mComandos;
            }
            default: {
                return mComandos;
            }
        }
    }

    @Override
    public byte[] commandPrintImageDefined() {
        // Four GS bytes with no argument.
        byte[] mComandos = new byte[]{0x1d, 0x1d, 0x1d, 0x1d};
        return mComandos;
    }

    @Override
    public byte[] commandDefineImage() {
        byte[] mComandos = new byte[]{};
        return mComandos;
    }

    @Override
    public byte[] commandSetLeftMargin() {
        byte[] data = {};
        return data;
    }

    @Override
    public byte[] commandSetLeftMargin_Value(int margin) {
        byte[] data = {};
        return data;
    }

    @Override
    public byte[] commandCutPaper() {
        byte[] mComandos = new byte[]{0x1d, 0x56, 0x41, 0x00};
        return mComandos;
    }
    @Override
    public byte[] euroCharacter() {
        // -128 is byte 0x80, sent directly as the euro in whichever table is active.
        byte[] mComandos = new byte[]{-128};
        return mComandos;
    }

    @Override
    public String adjustText(String mIputText) {
        return mIputText;
    }
}
