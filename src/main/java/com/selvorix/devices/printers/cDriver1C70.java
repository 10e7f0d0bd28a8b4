/*
 * Converts a bitmap into the packed dot data this printer's image commands take. doBitmapProcess
 * turns each pixel darker than mid-grey into a set dot. It packs eight vertical dots per byte, one
 * column after another, behind an optional width/height header. commandDefineImage and
 * commandPrintImageDefined supply the 0x1c 0x71 / 0x1c 0x70 sequences with argument 1, and
 * ownBitmapProcess and doubleBytesSize both report true.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class cDriver1C70 extends cDriverEscP2 {

    /**
     * True only when all three channels reach their thresholds, so (128,128,127) counts as dark
     * and becomes a printed dot.
     */
    private static Boolean RGBGreatEgual(int colors, int r, int g, int b) {
        return Color.red(colors) >= r && Color.green(colors) >= g && Color.blue(colors) >= b;
    }

    @Override
    public boolean doubleBytesSize() {
        return true;
    }

    @Override
    public byte[] commandDefineImage() {
        byte[] data = {0x1c, 0x71, 0x01};
        return data;
    }

    @Override
    public byte[] commandPrintImageDefined() {
        byte[] data = {0x1c, 0x70, 0x01};
        return data;
    }

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean canUse2Bytes, Boolean canDoMatrix) {

        int pos=0;
        int no_bytes=0;
        int bytesx=0;
        int bytesy=0;

        // Header length: 4 bytes for 16-bit width and height, 2 for 8-bit ones, none when sizes
        // are not sent.
        if (canUse2Bytes)
            if (canDoMatrix)
                no_bytes=4;
            else
                no_bytes=2;
        else
            no_bytes=0;

        // Round up to whole bytes: a width of 100 gives 12 full bytes plus a remainder, so 13.
        bytesx=bitmap.getWidth()/8;
        if ((bytesx*8)!=bitmap.getWidth()) bytesx++;

        bytesy=bitmap.getHeight()/8;
        if ((bytesy*8)!=bitmap.getHeight()) bytesy++;

        // Room for bytesx*8 columns of bytesy bytes each, plus header space; a 100x50 bitmap gives
        // 13*7*8 = 728 data bytes.
        byte[] dots=new byte[(bytesx*bytesy*8)+(2*(canUse2Bytes?1:0))+(2*(canDoMatrix?1:0))];

        int carray=((bytesx*bytesy*8))+(2*(canUse2Bytes?1:0))+(2*(canDoMatrix?1:0));

        for (int x1=0;x1<carray;x1++) dots[x1]=0;

        if (canUse2Bytes) {
            if (!canDoMatrix) {
                dots[0] = (byte) (bytesx & 0xff);
                dots[1] = (byte) (bytesy & 0xff);
            } else {
                dots[0] = (byte) (bytesx & 0xff);
                dots[1] = (byte) ((bytesx & 0xff00) >> 8);
                dots[2] = (byte) (bytesy & 0xff);
                dots[3] = (byte) ((bytesy & 0xff00) >> 8);
            }
        }

        pos=0;
        for (int x=0;x<bitmap.getWidth();x++) { for (int y=0;y<bitmap.getHeight();y++) {
            if (!RGBGreatEgual(bitmap.getPixel(x, y), 128,128,128)) {
                // column-major layout: each column holds bytesy bytes, 8 vertical dots per byte
                pos=(((y)/8)+(bytesy)*(x));
                // Pixel (3,10) with bytesy 7 lands at pos 1+7*3 = 22 with bit 128>>2 = 0x20, so
                // the top dot of each byte is its high bit.
                dots[pos+no_bytes]=(byte)(dots[pos+no_bytes]|(128>>(y%8)));
            }
        }}

        return dots;
    }

}
