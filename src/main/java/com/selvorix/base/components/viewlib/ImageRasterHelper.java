/*
 * Converts Android bitmaps into packed monochrome bytes for printer bitmap commands. A pixel
 * counts as dark unless its red, green and blue are all at least 128, and each dark pixel sets one
 * bit, with 0x80 for the top row of its 8-row band. ConvertBitmap packs the whole image column by
 * column with an optional width and height header counted in 8-pixel units. ConvertShortBitmap
 * packs at most 24 rows per column after an optional 3-byte mode and width header.
 */
package com.selvorix.base.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selvorix.base.common.pMessage;

public class ImageRasterHelper {

    public static Boolean isSameColor(int One, int Two)
    {
        // Only the RGB channels are compared, so two colours that differ only in alpha count as
        // the same.
        return (Color.red(One)==Color.red(Two)) && (Color.green(One)==Color.green(Two)) && (Color.blue(One)==Color.blue(Two));
    }

    public static Boolean isWhitePixel(int Pixel, int r, int g, int b)
    {
        return Color.red(Pixel) >= r && Color.green(Pixel) >= g && Color.blue(Pixel) >= b;
    }

    public static byte[] ConvertBitmap(Bitmap Image, Boolean isCommand) {
        byte OFFSET=(byte)(isCommand ? 2 : 0);
        int token_width,token_height;

        byte[] command_data;

        // Rounds up to whole 8-pixel units: a width of 100 gives 13 and a height of 16 gives 2.
        token_width = Image.getWidth() / 8;
        if ((token_width*8)!=Image.getWidth()) token_width++;
        token_height = Image.getHeight() / 8;
        if ((token_height*8)!=Image.getHeight()) token_height++;

        // Rejects sizes outside 1..255 units wide, 1..48 units high, or above 1536 units in total;
        // e.g. 400x400 pixels is 50x50 = 2500 units, so it shows a message and returns null.
        if ((token_width<1 || token_width>255 || token_height<1 || token_height>48 ) || (token_width*token_height>1536)) {
            pMessage.ShowMessage(null, "Error", "El logotipo es demasiado grande para imprimirlo. \n\nPruebe con una imagen de menor dimensión.");
            return null;
        }

        command_data = new byte[(token_width*token_height*8)+(isCommand ? 2 : 0)];
        for (int l=0;l<command_data.length;l++) command_data[l]=0;

        if (isCommand)
        {
            command_data[0] = (byte)(token_width & 0x000000ff);
            command_data[1] = (byte)(token_height & 0x000000ff);
        }

        for(int ancho=0;ancho<Image.getWidth();ancho++){
            for(int alto=0;alto<Image.getHeight();alto++){
                if (!isWhitePixel(Image.getPixel(ancho,alto),128,128,128)) {
                    // Column-major layout with token_height bytes per column: with token_height 3,
                    // the pixel at x=2, y=10 lands in byte 1 + 3*2 = 7 with bit 0x80 >> 2 = 0x20.
                    int index = ((alto/8)+(token_height*ancho));
                    byte key = (byte)(0x80 >> (alto % 8));
                    command_data[index+OFFSET] = (byte)(command_data[index+OFFSET] | key);
                }
            }
        }

        return command_data;
    }

    public static byte[] ConvertShortBitmap(Bitmap Image, Boolean isCommand, Boolean DoubleDensity)
    {
        int alto_b6=1;
        int conteo=0;
        byte OFFSET=(byte)(isCommand ? 3 : 0);
        int len;
        byte[] command_data;

        // Images up to 8 rows high use one byte per column, and taller ones use three bytes (24
        // rows); this also decides the mode byte below, 0x00/0x01 versus 0x20/0x21 for single or
        // double density.
        if(Image.getHeight() <= 8){
            conteo = 1;
            len = Image.getWidth()*conteo+(isCommand ? 3 : 0);
            command_data = new byte[len];
            alto_b6 = 1;
        }
        else {
            conteo = 3;
            len = Image.getWidth()*conteo+(isCommand ? 3 : 0);
            command_data = new byte[len];
            alto_b6 = 3;
        }

        for (int i=0;i<len;i++) command_data[i] = 0x00;

        if (isCommand)
        {
            if ((alto_b6==1))
                command_data[0] = (byte)(DoubleDensity ? 0x01 : 0x00);
            else
                command_data[0] = (byte)(DoubleDensity ? 0x21 : 0x20);

            // Width is stored little-endian: 300 (0x12C) gives 0x2C then 0x01.
            command_data[1] = (byte)(Image.getWidth() & 0x000000ff);
            command_data[2] = (byte)((Image.getWidth() & 0x0000ff00) >> 8);
        }

        for (int ancho=0;ancho<Image.getWidth();ancho++){
            for (int alto=0;alto<Image.getHeight();alto++){
                // Rows from 24 down are ignored, since each column holds at most three bytes.
                if (alto == 24) break;
                if (!isWhitePixel(Image.getPixel(ancho,alto),128,128,128)) {
                    // if not white pixel then set it!
                    int index = ((alto/8)+(alto_b6*ancho));
                    byte key = (byte)(0x80 >> (alto % 8));
                    command_data[index+OFFSET] = (byte)(command_data[index+OFFSET] | key);
                }
            }
        }

        return command_data;
    }
}
