/*
 * Turns 1-bit BMP images into printer byte data. Most methods parse the 14-byte file header and
 * the 40-byte info header, require a bit count of 1, and read the pixel rows that follow the
 * palette. When the first palette byte is zero they clear the row padding and invert the bits.
 * They then put the rows top first and emit one of several forms: a hex string, a byte array
 * behind an 8-byte command header, 8-row interleaved column strips, or a column-major raster with
 * a 4-byte size trailer. buildDownloadCommand and buildMultiImageDownload pack several rasters
 * behind a three-byte header, and convertBmpFileToMonochrome writes a new 1-bit BMP. All methods
 * are static and share no state, and a failed check returns an empty string, null or false.
 */
package com.galvedex.print.bitmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PrintImageConverter {
    /**
     * Returns the 8 header entries followed by every pixel byte, top row first, as two-digit
     * lowercase hex separated by single spaces. Returns "" when the signature or bit count is
     * wrong, when the rows do not fit in the file, or when any exception is thrown.
     */
    public static String readBmpAsHexString(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            // Only the two signature bytes of this header are checked. The pixel data is read
            // right after the palette, not from an offset stored in this header.
            in.read(fileHeader, 0, 14);
            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if (!"BM".equals(type)) {
                System.out.println("Image format is not correct...");
                return "";
            }
            byte[] bytes = new byte[40];
            in.read(bytes, 0, 40);
            // Width, height and bit count are little-endian fields of the info header at offsets
            // 4, 8 and 14. For example, the width bytes 64 00 00 00 give 100.
            int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
            int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);
            int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
            // The palette holds 2^biBitCount entries of 4 bytes each, so a 1-bit image has 8
            // bytes. This palette is read before the bit count is checked.
            int colorTableSize = (int) Math.pow(2, biBitCount * 1.0) * 4;
            byte[] colorTableByte = new byte[colorTableSize];
            in.read(colorTableByte, 0, colorTableSize);
            // colorTableByte[0] is the first byte of palette entry 0. When it is zero (coll == 0),
            // each pixel byte below has its padding set and is then complemented. Otherwise the
            // bytes pass through unchanged, padding included.
            long colorHex = colorTableByte[0];
            int coll = colorHex != 0 ? 0xff : 0;
            //若为单色图像
            if (biBitCount != 1) {
                System.out.println("Resource is not monochromatic image...");
                return "";
            }

            int biBitCount1 = biWidth * biBitCount;
            // 单色bitmap中，每一字节可表示8个pixel，所以其占有的字节数就是1/8。
            int word_line = ((biBitCount1 + 31) & ~31) / 8;
            // Rejects a negative height, which would describe a top-down bitmap, and files too
            // short to hold word_line * biHeight pixel bytes.
            if (!fitsInStream(in, word_line, biHeight)) {
                System.out.println("Image format is not correct...");
                return "";
            }

            // For a width of 100, nolinebitcount is 96 and firstByteLast is 95. The bytes whose
            // bit offset within the row is 95 or more are the ones holding padding.
            int nolinebitcount = biBitCount1 / 8 * 8;
            int firstByteLast = nolinebitcount - 1;
            // The extra 8 slots at the front of value hold the command header, so pixel byte n is
            // stored at value[n + 8].
            int total_data_byte_size = word_line * biHeight + 8;
            int total_data_word_size = total_data_byte_size;

            int y = biHeight - 1;

            String value[] = new String[total_data_word_size];
            String orderedValue[] = new String[total_data_word_size];

            // widthR counts the unused low bits in the last partly used byte. A width of 100
            // leaves 4 such bits in byte 12. A width that is a multiple of 8 gives 8, so the whole
            // first padding byte is set.
            int widthR = 8 - biWidth % 8;
            // Entries 0 to 3 are fixed header bytes. Entries 4 to 7 carry the row byte count and
            // then the row count, each as a low part followed by the value shifted right by 8.
            value[0] = "1d";
            value [1] =  "76";
            value [2] =  "30";
            value [3] =  "0";
            value [4] =  Integer.toHexString(word_line);
            value [5] =  Integer.toHexString(word_line >> 8);
            value [6] =   Integer.toHexString((biHeight) % 256);
            value [7] =  Integer.toHexString((biHeight >> 8));
            byte[] bytePixels = new byte[total_data_word_size];
            // BMP rows are stored bottom row first, so bytePixels holds the bottom row at index 0.
            // The reordering loop further down flips this.
            in.read(bytePixels, 0, total_data_byte_size - 8);
            int pix = 0;
            for (int i = 8; i < total_data_byte_size; i++) {
                byte colorData = bytePixels[pix];
                if(coll == 0) {
                    // This is the bit offset of the current byte within its row. With word_line
                    // 16, byte 12 of any row gives 96, byte 11 gives 88 and stays untouched, and
                    // bytes 13 to 15 give 104 or more and become 0xff.
                    int modColumnMinusMinX = ((i - 8) * 8) % (word_line * 8);
                    if (modColumnMinusMinX >= firstByteLast) {
                        if ((modColumnMinusMinX - firstByteLast) < 8) {
                            for (int w = 0; w < widthR; w++) {
                                // The loop adds 1, 2, 4 and so on up to 1 << (widthR - 1), a total
                                // of 2^widthR - 1. When those low bits are zero this sets exactly
                                // the widthR padding bits, for example 0x0f for a width of 100.
                                colorData += (1 << w);
                                colorData = (byte) (colorData & 0xff);
                            }
                        } else {
                            colorData = (byte) 0xff;
                        }
                    }
                    // For a signed byte b, the low 8 bits of 255 - b equal ~b. So the padding bits
                    // set above become 0, and pixels of palette entry 0 become 1 bits.
                    colorData = (byte)(255 + (-colorData));
                }
                // toHexString may return one digit, as in "f". joinHexStrings pads it to two.
                value[i] = Integer.toHexString(colorData & 0xff);

                pix++;
            }
            int nn = 0;
            for (int i = 0; i < 8; i++) {
                orderedValue[nn] = value[i];
                nn++;
            }
            // Copies the header, then the rows from the last stored row back to the first, so the
            // top of the image comes first. With word_line 4 and 2 rows, entries 12 to 15 are
            // copied before entries 8 to 11.
            for (int h = y; h >= 0; h--) {
                for (int w = 0; w < word_line; w++) {
                    orderedValue[nn] = value[h * word_line + w + 8];
                    nn++;
                }
            }
            return joinHexStrings(orderedValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Does the same conversion as readBmpAsHexString but returns raw bytes: the 8-byte header
     * followed by the rows, top row first. Returns null wherever the hex variant returns "".
     */
    public static byte[] readBmpAsBytes(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            in.read(fileHeader, 0, 14);
            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if ("BM".equals(type)) {
                byte[] bytes = new byte[40];
                in.read(bytes, 0, 40);
                int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
                int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);

                int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
                int colorTableSize = (int) Math.pow(2, biBitCount * 1.0) * 4;
                byte[] colorTableByte = new byte[colorTableSize];

                in.read(colorTableByte, 0, colorTableSize);

                long colorHex = colorTableByte[0];
                int coll = colorHex != 0 ? 0xff : 0;
                if (biBitCount == 1)//若为单色图像
                {
                    // 单色bitmap中，每一字节可表示8个pixel，所以其占有的字节数就是1/8。
                    int biBitCount1 = biWidth * biBitCount;
                    int word_line = ((biBitCount1 + 31) & ~31) / 8;

                    if (!fitsInStream(in, word_line, biHeight)) {
                        System.out.println("Image format is not correct...");
                        return null;
                    }

                    int nolinebitcount = (biBitCount1 / 8) * 8;
                    int firstByteLast = nolinebitcount - 1;

                    int total_data_byte_size = (word_line * biHeight + 8);
                    int total_data_word_size =  total_data_byte_size;

                    int y = biHeight - 1;

                    String value [] = new String[total_data_word_size];
                    byte outData[] = new byte[total_data_word_size];

                    int widthR = 8 - biWidth % 8;
                    value [0] =  "1d";
                    value [1] =  "76";
                    value [2] =  "30";
                    value [3] =  "0";
                    value [4] =  Integer.toHexString(word_line);
                    value [5] =  Integer.toHexString(word_line >> 8);
                    value [6] =   Integer.toHexString((biHeight) % 256);
                    value [7] =  Integer.toHexString((biHeight >> 8));
                    byte[] bytePixels = new byte[total_data_word_size];
                    in.read(bytePixels, 0, total_data_byte_size - 8);
                    int pix = 0;
                    for (int i = 8; i < total_data_byte_size; i++) {
                        byte colorData = bytePixels[pix];
                        if(coll == 0) {
                            int modColumnMinusMinX = ((i - 8) * 8) % (word_line * 8);
                            if (modColumnMinusMinX >= firstByteLast) {
                                if (modColumnMinusMinX - firstByteLast < 8) {
                                    for (int w = 0; w < widthR; w++) {
                                        colorData += (1 << w);
                                        colorData = (byte) (colorData & 0xff);
                                    }
                                } else {
                                    colorData = (byte) 0xff;
                                }
                            }
                            colorData = (byte)(255 +(-colorData));
                        }

                        value[i] = Integer.toHexString(colorData & 0xff);
                        pix++;
                    }
                    int nn = 0;
                    for (int i = 0; i < 8; i++) {
                        // Each hex entry is parsed back into an int and cast to a byte, which
                        // keeps the low 8 bits. For word_line 300 the entry "12c" becomes 0x2C,
                        // and entry 5 ("1") becomes 0x01.
                        outData[nn] =  (byte) Integer.valueOf(value[i], 16).intValue();
                        nn++;
                    }

                    for (int h = y; h >= 0; h--) {
                        for (int w = 0; w < word_line; w++) {
                            // value[h * word_line + w + 8] is byte w of stored row h. Because h
                            // runs downward, outData receives the top image row first.
                            outData[nn] = (byte) Integer.valueOf(value[h * word_line + w + 8], 16).intValue();
                            nn++;
                        }
                    }

                    return outData;
                } else {
                    System.out.println("Resource is not monochromatic image...");
                    return null;
                }
            } else {
                System.out.println("Image format is not correct...");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts the result of readBmpRasterBytes into printer strips. Each group of 16 rows is sent
     * as two passes of 8 alternating rows, each pass as one vertical byte per dot column. Returns
     * null when the read fails or an exception is thrown.
     */
    public static byte[] convertBmpToPrintData(String filePath) {
        byte resultBmp[] = readBmpRasterBytes(filePath);
        if(resultBmp == null)
            return null;
        try {
            // Bytes 4 and 5 of the readBmpRasterBytes result hold word_line, so biHeight here is
            // the row length in bytes. Bytes 6 and 7 hold the padded row count, so biWidth is the
            // number of rows. Adding 256 and taking the remainder mod 256 turns a signed byte into
            // 0 to 255.
            int biHeight = (((resultBmp[4] + 256) % 256) + (((resultBmp[5] + 256) % 256) * 256));
            // bgroupHeight is the number of dots per row. For word_line 16 it is 128, and
            // bytesWidth below returns to 16.
            int bgroupHeight  = biHeight * 8;

            int biWidth = (((resultBmp[6] + 256) % 256) + (((resultBmp[7] + 256) % 256) * 256));

            int colXb[] = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

            int bytesWidth = bgroupHeight / 8;		//一个组中一个字节所包含的数据的个数
            // Rows are handled in groups of 16. For 20 rows, widthGroups is 1 and widthLft is 4,
            // so totalGroups is 2.
            int widthGroups = biWidth / 16;			//字节组
            int widthLft = (char)(biWidth % 16);	//剩余字节

            int totalGroups = widthLft > 0 ? widthGroups + 1 : widthGroups;
            byte[] resultByte = new byte[totalGroups * bytesWidth * 2 * 8 * 8];
            int resultIndex = 0;
            int i = 0;
            for(; i < widthGroups; i++)
            {
                for(int j = 0; j < bytesWidth; j++)
                {
                    for(int c = 0; c < 8; c++)
                    {
                        int colX = colXb[c];
                        int constul = 0;
                        for(int k = 0; k < 8; k++)
                        {

                            // This is the byte j of row 2k of group i, skipping the 8 header
                            // bytes. For example, i 0, k 1 and j 3 with bytesWidth 16 give 2*16 +
                            // 3 + 8 = 43.
                            int index = (k * 2) * bytesWidth +  i * bytesWidth * 16 + j + 8;
                            index =(resultBmp[index] + 256) % 256;
                            if((index & colX) != 0){
                                // Bit k of the output byte, using the mask 0x80 >> k, takes bit c
                                // of row 2k. Each output byte is therefore one dot column across
                                // the 8 even rows of the group, with the top row in bit 7.
                                constul += colXb[k];
                            }
                        }
                        resultByte[resultIndex] = (byte)constul;
                        resultIndex++;
                    }
                }
                for(int j = 0; j < bytesWidth; j++)
                {
                    for(int c = 0; c < 8; c++)
                    {
                        int colX = colXb[c];
                        int constul = 0;
                        for(int k = 0; k < 8; k++)
                        {

                            // The second pass repeats the transposition with the odd rows 1, 3,
                            // ..., 15 of the group. Its bytes follow the even pass in resultByte,
                            // so group g's even block starts at g * 2 * readLenght and its odd
                            // block at (2g + 1) * readLenght.
                            int index = (k * 2 + 1) * bytesWidth +  i * bytesWidth * 16 + j + 8;
                            index =(resultBmp[index] + 256) % 256;
                            if((index & colX) != 0){
                                constul += colXb[k];
                            }
                        }
                        resultByte[resultIndex] = (byte)constul;
                        resultIndex++;
                    }
                }
            }
            if(widthLft > 0)
            {
                // readBmpRasterBytes pads the row count to an even number, so for row counts that
                // fit its two header bytes widthLft is even and wh equals wh1. With 4 leftover
                // rows, both passes take 2 rows. The unused bits of each byte stay 0.
                int wh = widthLft / 2;
                int wh1 =(widthLft % 2) > 0 ? wh + 1: wh;

                for(int j = 0; j < bytesWidth; j++)
                {
                    for(int c = 0; c < 8; c++)
                    {
                        int colX = colXb[c];
                        int constul = 0;
                        for(int k = 0; k < wh; k++)
                        {

                            // i still holds widthGroups after the main loop, so these indexes
                            // start at the first leftover row.
                            int index = (k * 2) * bytesWidth +  i * bytesWidth * 16 + j + 8;
                            if(((resultBmp[index] + 256) % 256 & colX) != 0){
                                constul += colXb[k];
                            }
                        }
                        resultByte[resultIndex] = (byte)constul;
                        resultIndex++;
                    }
                }
                for(int j = 0; j < bytesWidth; j++)
                {
                    for(int c = 0; c < 8; c++)
                    {
                        int colX = colXb[c];
                        int constul = 0;
                        for(int k = 0; k < wh1; k++)
                        {

                            int index = (k * 2 + 1) * bytesWidth +  i * bytesWidth * 16 + j + 8;
                            if( ((resultBmp[index] + 256) % 256 & colX) != 0){
                                constul += colXb[k];
                            }
                        }
                        resultByte[resultIndex] = (byte)constul;
                        resultIndex++;
                    }
                }
            }
            int readLenght = bgroupHeight;

            // Each group takes two 5-byte prefixes, two blocks of readLenght column bytes and two
            // 3-byte trailing sequences, which is 2 * readLenght + 16 bytes. For 128 dots and 2
            // groups that is 544 bytes.
            byte[] escPrintByte =new byte[(readLenght * 2 + 16) * (totalGroups)];

            int biWidth1 = bgroupHeight;
            int ix = 0;
            int onePageindex= 0;
            for(int iw=0;iw<(totalGroups);iw++)
            {
                // The prefix is three fixed bytes followed by the number of column bytes that
                // follow, low byte first. For 128 dots these are 0x80 and 0x00.
                escPrintByte[ix] = 0x1B;
                ix++;
                escPrintByte[ix] = 0x2A;
                ix++;
                escPrintByte[ix] = 0x01;
                ix++;
                escPrintByte[ix] = (byte)((biWidth1)%256);
                ix++;
                escPrintByte[ix] = (byte)((biWidth1)/256);
                ix++;
                for(int index=0;index < readLenght;index++)
                {
                    // Copies the even-row block of the current group. onePageindex counts groups,
                    // so it moves forward by 2 * readLenght per group.
                    escPrintByte[ix] = resultByte[onePageindex * 2 * readLenght + index];//onePageindex能控制组
                    ix++;

                }

                // The same three-byte sequence that ends each group with 0x0f, there labelled
                // paper feed, is sent here with an argument of 1 between the even and odd passes.
                escPrintByte[ix] = 0x1b;
                ix++;
                escPrintByte[ix] = 0x4a;
                ix++;
                escPrintByte[ix] = 0x01;
                ix++;
                escPrintByte[ix] = 0x1b;
                ix++;
                escPrintByte[ix] = 0x2a;
                ix++;
                escPrintByte[ix] = 0x01;
                ix++;
                escPrintByte[ix] = (byte)((biWidth1)%256);
                ix++;
                escPrintByte[ix] = (byte)((biWidth1)/256);
                ix++;
                for(int index=0;index < readLenght;index++)
                {
                    escPrintByte[ix] = resultByte[(onePageindex * 2 + 1) * readLenght + index];
                    ix++;

                }
                //走纸
                escPrintByte[ix] = 0x1b;
                ix++;
                escPrintByte[ix] = 0x4a;
                ix++;
                escPrintByte[ix] = 0x0f;
                ix++;

                onePageindex++;
            }
            return escPrintByte;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Does the same conversion as readBmpAsBytes, but pads an odd height with one extra zero row
     * at the bottom and reorders the rows through a double reversal. The result is 8 header bytes
     * followed by the rows, top row first. Returns null on any failed check or exception.
     */
    public static byte[] readBmpRasterBytes(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            in.read(fileHeader, 0, 14);
            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if ("BM".equals(type)) {
                byte[] bytes = new byte[40];
                in.read(bytes, 0, 40);
                int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
                int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);
                // surpluseC is 1 for an odd height and 0 for an even one. It adds a row so that
                // convertBmpToPrintData always receives an even row count.
                int surpluseC = biHeight % 2;

                int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
                int colorTableSize = (int) Math.pow(2, biBitCount * 1.0) * 4;
                byte[] colorTableByte = new byte[colorTableSize];
                in.read(colorTableByte, 0, colorTableSize);

                long colorHex = colorTableByte[0];
                int coll = colorHex != 0 ? 0xff : 0;
                if (biBitCount == 1)//若为单色图像
                {
                    // 单色bitmap中，每一字节可表示8个pixel，所以其占有的字节数就是1/8。
                    int biBitCount1 = biWidth * biBitCount;
                    int word_line = ((biBitCount1 + 31) & ~31) / 8;

                    if (!fitsInStream(in, word_line, biHeight)) {
                        System.out.println("Image format is not correct...");
                        return null;
                    }

                    // The header entries 6 and 7 report biHeight + surpluseC rows, but the file
                    // supplies only biHeight rows. The padded row occupies the last surplusBytes
                    // bytes of outData and stays zero.
                    int total_data_byte_size = (word_line * (biHeight + surpluseC)+ 8);
                    int total_data_word_size =  total_data_byte_size ;

                    String value [] = new String[total_data_word_size];
                    byte outData[] = new byte[total_data_word_size];
                    int widthR = 8 - biWidth % 8;
                    value [0] =  "1d";
                    value [1] =  "76";
                    value [2] =  "30";
                    value [3] =  "0";

                    value [4] =  Integer.toHexString(word_line);
                    value [5] =  Integer.toHexString(word_line >> 8);
                    value [6] =   Integer.toHexString((biHeight + surpluseC) % 256);
                    value [7] =  Integer.toHexString(((biHeight + surpluseC ) >> 8));

                    byte[] bytePixels = new byte[total_data_word_size];
                    // 奇数高度时补齐的一行不从文件读取
                    int surplusBytes = surpluseC * word_line;
                    int dataEnd = total_data_byte_size - surplusBytes;
                    in.read(bytePixels, 0, total_data_byte_size - (8 + surpluseC * word_line ));
                    int pix = 0;
                    // 每行内的字节倒序存放
                    int mirror = word_line;
                    for(int i = 8 ; i < dataEnd ; i++)
                    {
                        byte colorData = bytePixels[pix];
                        if(coll == 0){
                            // Here the offset is taken at the end of the byte, offset + 8. A byte
                            // is padding when it ends past the image width. For a width of 100,
                            // byte 12 ends at 104 (4 bits over, so the 4 low bits are set) and
                            // byte 13 ends at 112 (0xff). For a width of 96, byte 12 ends at 104,
                            // which is 8 over, so it becomes 0xff.
                            int modColumnMinusMinX = ((i - 8)  * 8) % (word_line * 8) + 8;
                            if(modColumnMinusMinX > biBitCount1){
                                if(modColumnMinusMinX - biBitCount1 < 8){
                                    for(int w = 0; w < widthR; w++){
                                        colorData += (1 << w);
                                        colorData = (byte) (colorData & 0xff);
                                    }
                                }else{
                                    colorData =  (byte)0xff;
                                }
                            }

                            colorData = (byte)(255 + (-colorData));
                        }

                        String code = Integer.toHexString(colorData & 0xff);
                        // mirror starts at word_line and drops by 2 for each byte, which writes
                        // each row's bytes in reverse order. With word_line 4, bytes at i = 8, 9,
                        // 10, 11 land at 11, 10, 9, 8. mirror then reaches -4 and is reset for the
                        // next row.
                        value[i + mirror - 1] = (code);
                        mirror -= 2;
                        if (mirror == -word_line) {
                            mirror = word_line;
                        }
                        pix++;
                    }
                    int nn = 0;

                    for (int i = 0; i < 8; i++) {
                        outData[nn] =  (byte) Integer.valueOf(value[i], 16).intValue();
                        nn++;
                    }
                    for (int i = 8; i < dataEnd; i++) {
                        // The index simplifies to dataEnd + 7 - i, which reverses the whole pixel
                        // area. Together with the reversal inside each row this puts the rows top
                        // first with their bytes in file order. With 2 rows of 4 bytes, the bottom
                        // file row ends at outData[12..15].
                        outData[i] = (byte) Integer.valueOf(value[(total_data_byte_size - 8) + 7 - i + 8 - surplusBytes], 16).intValue();
                    }

                    return outData;
                } else {
                    System.out.println("Resource is not monochromatic image...");
                    return null;
                }
            } else {
                System.out.println("Image format is not correct...");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a column-major raster from a 1-bit BMP file. For each dot column x, the bytes at x *
     * columnBytes onward hold its 8-row blocks from the top, with the top row in bit 7. Four
     * trailing bytes carry word_line and columnBytes. Returns null on a failed check, on oversize
     * images or on an exception.
     */
    public static byte[] encodeBmpToEscPosRaster(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            in.read(fileHeader, 0, 14);
            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if ("BM".equals(type)) {
                signature.toString();

                byte[] bytes = new byte[40];
                in.read(bytes, 0, 40);
                int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
                int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);

                int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
                int colorTableSize = (int) Math.pow(2, biBitCount * 1.0) * 4;
                byte[] colorTableByte = new byte[colorTableSize];
                in.read(colorTableByte, 0, colorTableSize);
                long colorHex = colorTableByte[0];
                int coll = colorHex != 0 ? 0xff : 0;
                bytes.toString();
                if(biBitCount ==  1)
                {
                    // 单色bitmap中，每一字节可表示8个pixel，所以其占有的字节数就是1/8。
                    int biBitCount1 = biBitCount * biWidth;
                    int word_line = ((biBitCount1 + 31) & ~31) / 8;
                    int nolinebitcount = (biBitCount1 / 8) * 8;
                    int firstByteLast = nolinebitcount - 1;
                    int total_data_byte_size = (word_line * (biHeight)+ 8);
                    // The limit keeps the pixel data at 0x10000 bytes or less. With word_line 16
                    // that allows up to 4096 rows.
                    if (total_data_byte_size > 0x10008) {
                        return null;
                    }
                    int total_data_word_size =  total_data_byte_size ;

                    String value [] = new String[total_data_word_size];
                    // outData holds the pixel bytes only, without the 8 header slots used in
                    // value.
                    byte outData[] = new byte[total_data_word_size - 8];
                    char  colX[] = {0x80 , 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
                    int widthR = 8 - biWidth % 8;
                    value [0] =  "";
                    value [1] =  "76";
                    value [2] =  "30";
                    value [3] =  "0";
                    value [4] =   Integer.toHexString(word_line);
                    value [5] =  Integer.toHexString(word_line >> 8);

                    value [6] =   Integer.toHexString((biHeight) % 256);
                    value [7] =  Integer.toHexString((biHeight) >> 8);
                    byte[] bytePixels = new byte[total_data_word_size - 8];
                    in.read(bytePixels, 0, total_data_byte_size - 8);
                    int pix = 0;
                    // 每行内的字节倒序存放
                    int mirror = word_line;
                    for(int i = 8 ; i < total_data_byte_size; i++)
                    {
                        byte colorData = bytePixels[pix];
                        if(coll == 0){
                            // pix * 8 equals (i - 8) * 8, the bit offset used by
                            // readBmpAsHexString, so the same padding rule applies.
                            int modColumnMinusMinX = (pix * 8) % (word_line * 8);
                            if(modColumnMinusMinX >= firstByteLast){
                                if(modColumnMinusMinX - firstByteLast < 8){
                                    for(int w = 0; w < widthR; w++){
                                        colorData += (1 << w);
                                        colorData = (byte) (colorData & 0xff);
                                    }
                                }else{
                                    colorData =  (byte) 0xff;
                                }
                            }

                            colorData = (byte)(255 + (-colorData));
                        }

                        value[i + mirror - 1] = Integer.toHexString(colorData & 0xff);
                        mirror -= 2;
                        if (mirror == -word_line) {
                            mirror = word_line;
                        }
                        pix++;
                    }

                    for (int i = 8; i < total_data_byte_size; i++) {
                        // The index equals total_data_byte_size + 7 - i and reverses the pixel
                        // area, as in readBmpRasterBytes. outData[0] therefore starts the top row.
                        outData[i - 8] = (byte) Integer.valueOf(value[((total_data_byte_size - 8) - i) + 15], 16).intValue();
                    }

                    // 按列转置为8点一组的位图数据
                    int lineBytes = word_line * 8 >> 3;
                    int heightBlocks = biHeight >> 3;
                    int heightLeft = (char) (biHeight % 8);
                    // columnBytes is the height rounded up to whole 8-row blocks. For a height of
                    // 20: 2 full blocks, 4 rows left, 3 bytes per column.
                    int columnBytes = heightLeft != 0 ? heightBlocks + 1 : heightBlocks;
                    // There is one group of columnBytes bytes for each of the word_line * 8 dot
                    // columns. For word_line 16 and a height of 20: 16 * 3 * 8 = 384 bytes, plus 4
                    // trailer bytes, which is 388.
                    int rasterSize = lineBytes * columnBytes * 8;
                    byte[] rasterData = new byte[rasterSize + 4];
                    for (int i = 0; i < rasterSize + 4; i++) {
                        rasterData[i] = (byte) 0xff;
                    }
                    for (int j = 0; j < lineBytes; j++) {
                        int k;
                        for (k = 0; k < heightBlocks; k++) {
                            for (int c = 0; c < 8; c++) {
                                char mask = colX[c];
                                char bits = 0;
                                for (int m = 0; m < 8; m++) {
                                    // Casting the byte to char sign-extends it to 0xFFxx. Only the
                                    // low 8 bits meet the mask, so the test reads bit c of byte j
                                    // in row k * 8 + m.
                                    if (((char) outData[(k * 8 + m) * lineBytes + j] & mask) != 0) {
                                        bits += colX[m];
                                    }
                                }
                                // Dot column j * 8 + c gets block k at offset k within its
                                // columnBytes run, so each column's blocks are stored together
                                // from top to bottom.
                                rasterData[(j * 8 + c) * columnBytes + k] = (byte) bits;
                            }
                        }
                        if (heightLeft != 0) {
                            for (int c = 0; c < 8; c++) {
                                char mask = colX[c];
                                char bits = 0;
                                // In the last, partial block only heightLeft rows exist. The bits
                                // below them stay 0.
                                for (int m = 0; m < heightLeft; m++) {
                                    if (((char) outData[(k * 8 + m) * lineBytes + j] & mask) != 0) {
                                        bits += colX[m];
                                    }
                                }
                                rasterData[(j * 8 + c) * columnBytes + k] = (byte) bits;
                            }
                        }
                    }
                    // The trailer is word_line and then columnBytes, each low byte first. The
                    // download builders move these four bytes to the front.
                    rasterData[rasterSize] = (byte) word_line;
                    rasterData[rasterSize + 1] = (byte) (word_line >> 8);
                    rasterData[rasterSize + 2] = (byte) columnBytes;
                    rasterData[rasterSize + 3] = (byte) (columnBytes >> 8);
                    rasterData.toString();
                    return rasterData;
                } else {
                    System.out.println("Resource is not monochromatic image...");
                    return null;
                }
            } else {
                System.out.println("Image format is not correct...");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits bmpFiles on ';' into num paths and converts each with encodeBmpToEscPosRaster. It
     * returns a three-byte header (two fixed bytes and num), then, for each image, its four size
     * bytes followed by its raster. Returns null if num is not positive, the string is empty,
     * fewer than num images convert, or the total passes 0x80000 bytes.
     */
    public static byte[] buildDownloadCommand(int num, String bmpFiles) {
        if(!(num > 0 && bmpFiles.length() > 0)) {
            return null;
        }

        byte srcByte[] = new byte[0x80400];
        // A trailing ';' is added so the last path is found by the same indexOf search.
        if(!bmpFiles.substring(bmpFiles.length() -1).equals(";")){
            bmpFiles += ";";
        }

        int nn = 0;
        srcByte[nn++] =  0x1C;
        srcByte[nn++] =  0x71;
        // num is cast to a byte, so only its low 8 bits are written.
        srcByte[nn++] = (byte) num;
        int NoError = 0;
        for (int i = 0; i < num; i++) {
            int fs = bmpFiles.indexOf(";", 0);//找到分号
            // An empty entry (fs == 0) is neither taken nor consumed, so every later iteration
            // finds it again and fails. NoError then stays below num and the method returns null.
            if (fs > 0) {
                String logoStr = bmpFiles.substring(0, fs);
                bmpFiles = bmpFiles.substring(fs +1);
                encodeBmpToEscPosRaster(logoStr);
                byte[] FileTP = encodeBmpToEscPosRaster(logoStr);//将bmp图片转换成二进制数据
                if (FileTP == null) {
                    NoError = 0;
                    break;
                }
                int len = FileTP.length;

                // 先写入末尾4字节的尺寸信息
                for (int j = 4; j > 0; j--) {
                    srcByte[nn] = (byte) (FileTP[len -  j]);
                    nn++;
                }
                for (int j = 0; j < len - 4; j++) {
                    srcByte[nn] = FileTP[j];
                    nn++;
                }

                NoError++;
            }


        }
        if (nn > 0x80000) {
            NoError = 0;
        }
        // NoError equals num only when every iteration produced an image and the size limit held.
        // A failed image resets it to 0, which is below any positive num.
        if (NoError == num) {
            byte buff[] = new byte[nn];
            for (int i = 0; i < nn; i++) {
                buff[i] = srcByte[i];
            }
            return buff;
        } else {
            return null;
        }
    }

    /**
     * Does the same work as encodeBmpToEscPosRaster, but reads from an in-memory BMP, and returns
     * the raster with its four trailing size bytes. An array too short for any arraycopy throws
     * inside the try, and the method returns null.
     */
    public static byte[] convertBmpBytesToPrintData( byte[] bmpFileData) {
        try{
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            System.arraycopy(bmpFileData, 0, fileHeader, 0, 14);

            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if ("BM".equals(type)) {
                byte[] bytes = new byte[40];
                System.arraycopy(bmpFileData, 14, bytes, 0, 40);

                int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
                int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);

                int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
                int colorTableSize = (int) Math.pow(2, biBitCount * 1.0) * 4;
                byte[] colorTableByte = new byte[colorTableSize];
                System.arraycopy(bmpFileData, 54, colorTableByte, 0, colorTableSize);
                // The pixel data is taken to start right after the 54 header bytes and the
                // palette. For a 1-bit image that is offset 62.
                int offset = colorTableSize + 54;

                long colorHex = colorTableByte[0];
                int coll = colorHex != 0 ? 0xff : 0;
                if (biBitCount == 1)//若为单色图像
                {
                    // 单色bitmap中，每一字节可表示8个pixel，所以其占有的字节数就是1/8。
                    int biBitCount1 = biBitCount * biWidth;
                    int word_line = ((biBitCount1 + 31) & ~31) / 8;
                    int nolinebitcount = (biBitCount1 / 8) * 8;
                    int firstByteLast = nolinebitcount - 1;

                    int total_data_byte_size = (word_line * (biHeight) + 8);
                    if (total_data_byte_size > 0x10008) {
                        return null;
                    }
                    int total_data_word_size =  total_data_byte_size ;

                    String value [] = new String[total_data_word_size];
                    byte outData[] = new byte[total_data_word_size - 8];
                    char  colX[] = {0x80 , 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

                    int widthR = 8 - biWidth % 8;

                    value [0] =  "";
                    value [1] =  "76";
                    value [2] =  "30";
                    value [3] =  "0";
                    value [4] =   Integer.toHexString(word_line);
                    value [5] =  Integer.toHexString(word_line >> 8);

                    value [6] =   Integer.toHexString((biHeight) % 256);
                    value [7] =  Integer.toHexString((biHeight) >> 8);
                    byte[] bytePixels = new byte[total_data_word_size - 8];
                    // Copies word_line * biHeight bytes. The 0x10008 check above keeps this at
                    // 0x10000 bytes or less.
                    System.arraycopy(bmpFileData, offset, bytePixels, 0, total_data_byte_size - 8);
                    int pix = 0;
                    // 每行内的字节倒序存放
                    int mirror = word_line;
                    for (int i = 8; i < total_data_byte_size; i++) {
                        byte colorData = bytePixels[pix];
                        if(coll == 0){
                            int modColumnMinusMinX = ((i - 8)  * 8) % (word_line * 8);
                            if(modColumnMinusMinX >= firstByteLast){
                                if(modColumnMinusMinX - firstByteLast < 8){
                                    for(int w = 0; w < widthR; w++){
                                        colorData += (1 << w);
                                        colorData = (byte) (colorData & 0xff);
                                    }
                                }else{
                                    colorData =  (byte) 0xff;
                                }
                            }

                            colorData = (byte)((255 +(-colorData)));
                        }
                        value[i + mirror - 1] = Integer.toHexString(colorData & 0xff);
                        mirror -= 2;
                        if (mirror == -word_line) {
                            mirror = word_line;
                        }
                        pix++;
                    }

                    for (int i = 8; i < total_data_byte_size; i++) {
                        // The index equals total_data_byte_size + 7 - i, the same reversal as in
                        // encodeBmpToEscPosRaster, so outData starts with the top row.
                        outData[i - 8] = (byte) Integer.valueOf(value[(total_data_byte_size - 8 - i) + 15], 16).intValue();
                    }

                    // 按列转置为8点一组的位图数据
                    int lineBytes = word_line * 8 >> 3;
                    int heightBlocks = biHeight >> 3;
                    int heightLeft = (char) (biHeight % 8);
                    int columnBytes = heightLeft != 0 ? heightBlocks + 1 : heightBlocks;
                    int rasterSize = lineBytes * columnBytes * 8;
                    byte[] rasterData = new byte[rasterSize + 4];
                    for (int i = 0; i < rasterSize + 4; i++) {
                        rasterData[i] = (byte) 0xff;
                    }
                    for (int j = 0; j < lineBytes; j++) {
                        int k;
                        for (k = 0; k < heightBlocks; k++) {
                            for (int c = 0; c < 8; c++) {
                                char mask = colX[c];
                                char bits = 0;
                                for (int m = 0; m < 8; m++) {
                                    if (((char) outData[(k * 8 + m) * lineBytes + j] & mask) != 0) {
                                        bits += colX[m];
                                    }
                                }
                                rasterData[(j * 8 + c) * columnBytes + k] = (byte) bits;
                            }
                        }
                        if (heightLeft != 0) {
                            for (int c = 0; c < 8; c++) {
                                char mask = colX[c];
                                char bits = 0;
                                for (int m = 0; m < heightLeft; m++) {
                                    if (((char) outData[(k * 8 + m) * lineBytes + j] & mask) != 0) {
                                        bits += colX[m];
                                    }
                                }
                                rasterData[(j * 8 + c) * columnBytes + k] = (byte) bits;
                            }
                        }
                    }
                    rasterData[rasterSize] = (byte) word_line;
                    rasterData[rasterSize + 1] = (byte) (word_line >> 8);
                    rasterData[rasterSize + 2] = (byte) columnBytes;
                    rasterData[rasterSize + 3] = (byte) (columnBytes >> 8);

                    return rasterData;
                } else {
                    System.out.println("Resource is not monochromatic image...");
                    return null;
                }
            } else {
                System.out.println("Image format is not correct...");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every stream fully, converts it with convertBmpBytesToPrintData, and packs the results
     * in the same layout as buildDownloadCommand. The streams are read but not closed here. An
     * empty array yields just the three header bytes with a count of 0.
     */
    public static byte[] buildMultiImageDownload(InputStream[] logoPictureFiles) {
        int num = logoPictureFiles.length;

        try{
        byte srcByte[] = new byte[0x30400];
        int nn = 0;
        srcByte[nn++] =  0x1C;
        srcByte[nn++] =  0x71;
        srcByte[nn++] = (byte) num;
        int NoError = 0;
        for (int i = 0; i < num; i++) {
            // Each buffer is sized from available() and filled with a single read call.
            byte[] FileTP = new byte[logoPictureFiles[i].available()];
            logoPictureFiles[i].read(FileTP);
            byte[] fs = convertBmpBytesToPrintData(FileTP);
            if (fs == null) {
                NoError = 0;
                break;
            }
            int len = fs.length;

            for (int j = 4; j > 0; j--) {
                srcByte[nn] = (byte) (fs[len - j]);
                nn++;
            }
            for (int j = 0; j < len - 4; j++) {
                srcByte[nn] = fs[j];
                nn++;
            }
            NoError++;
        }
        // 0x8000 * 6 is 0x30000 bytes, which leaves room below the 0x30400 buffer. Output that
        // would overflow the buffer throws instead, and the catch returns null.
        if (nn > 0x8000 * 6) {
            NoError = 0;
        }
        if (NoError == num) {
            byte buff[] = new byte[nn];
            for (int i = 0; i < nn; i++) {
                buff[i] = srcByte[i];
            }
            return buff;
        } else {
            return null;
        }
    } catch (Exception ex) {
        ex.printStackTrace();
        return null;
    }
    }

    /**
     * The product is computed as a long, so huge header values cannot wrap to a small int. It is
     * then compared with in.available(). Negative rowBytes or rows always fail.
     */
    private static boolean fitsInStream(InputStream in, int rowBytes, int rows) throws java.io.IOException {
        long size = (long) rowBytes * rows;
        return rowBytes >= 0 && rows >= 0 && size <= in.available();
    }

    /**
     * Pads one-character entries with a leading "0" and puts a single space between entries, with
     * none at the end. For {"1d", "f"} the result is "1d 0f". An empty array gives "".
     */
    public static String joinHexStrings(String[] hexStrings) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String str : hexStrings) {
            n++;
            sb.append(str.length() == 1 ? "0" + str : str);
            if (n < hexStrings.length) {
                sb.append(" ");
            }
        }
        String value = sb.toString();
        sb.delete(0, value.length());
        return value;
    }

    /**
     * Writes a 1-bit BMP to desPath from bmpFilePath. It copies the headers with a new size,
     * offset and bit count, adds a two-entry palette, and packs each row of three-byte source
     * pixels into bits. Returns true only after every row is written, and false for a wrong
     * signature or any exception.
     */
    public static boolean convertBmpFileToMonochrome(String bmpFilePath,String desPath){
        boolean isFind = false;
        FileInputStream in = null;
        FileOutputStream output = null;
        try {
            in = new FileInputStream(bmpFilePath);
            output = new FileOutputStream(desPath);
            byte tempBt[] = new byte[8];
            byte pixel[] = new byte[3];
            // 读取文件头信息（14字节）
            byte[] fileHeader = new byte[14];
            in.read(fileHeader, 0, 14);
            byte[] signature = {fileHeader[0], fileHeader[1]};
            String type = new String(signature);
            if ("BM".equals(type)) {
                byte[] bytes = new byte[40];
                in.read(bytes, 0, 40);
                int biWidth = ((bytes[7] & 0xff) << 24) | ((bytes[6]& 0xff) << 16) | ((bytes[5]& 0xff) << 8) | (bytes[4]& 0xff);
                int biHeight = ((bytes[11] & 0xff) << 24) | ((bytes[10] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[8] & 0xff);

                int biBitCount = ((bytes[15] & 0xff) << 8) | (bytes[14] & 0xff);
                Math.pow(2, biBitCount * 1.0);

                // 62 is the pixel data offset: 14 header bytes, 40 info bytes and the 8-byte
                // palette.
                fileHeader[10] = 62;
                // For width 100 and height 10: 16 bytes per row * 10 + 62 = 222. This is written
                // little-endian into bytes 2 to 5 of the file header.
                int fileSize = (((biWidth + 31) & ~31) / 8) * biHeight + 62;
                fileHeader[2] = (byte)fileSize;
                fileHeader[3] = (byte)(fileSize >> 8);
                fileHeader[4] = (byte)(fileSize  >> 16);
                fileHeader[5] = (byte)(fileSize >> 24);

                output.write(fileHeader);
                // Only the low byte of the bit count is set to 1. The other info-header fields are
                // copied unchanged from the source.
                bytes[14] = 1;
                output.write(bytes);

                // 黑白两色调色板
                tempBt[0] = (byte) (0x00);
                tempBt[1] = (byte) (0x00);
                tempBt[2] = (byte) (0x00);
                tempBt[3] = (byte) (0x00);

                tempBt[4] = (byte) (0xff);
                tempBt[5] = (byte) (0xff);
                tempBt[6] = (byte) (0xff);
                tempBt[7] = 0x00;
                output.write(tempBt);
                byte Grayscale = 0;
                for (int i = 0; i < biHeight; i++) {
                    int sourceIndex = 0;
                    int writeBt = 0;
                    byte nB = 0;
                    for (int index = 0; index < biWidth; index++) {
                        in.read(pixel, 0, 3);
                        Grayscale = (byte) ((byte) (pixel[2] >> 16) * 28 + (byte) (pixel[1] >> 8) * (151) + pixel[0] * (77) >> 8);
                        // Pixels whose computed Grayscale is zero or negative get a 1 bit, which
                        // selects palette entry 1.
                        if (Grayscale <= 0) {
                            nB = (byte)(nB  | 1);
                        }
                        sourceIndex++;
                        // After 8 pixels the byte is written, with the first pixel of the eight in
                        // bit 7, and nB restarts at 0. The shift below then leaves it at 0.
                        if ((sourceIndex) == 8) {
                            writeBt++;
                            output.write(nB);
                            sourceIndex = 0;
                            nB = 0;
                        }
                        nB = (byte)(nB  << 1);
                    }
                    if (sourceIndex != 0) {
                        // A row whose width is not a multiple of 8 ends in a partial byte. It is
                        // shifted once more, written, and counted in writeBt.
                        nB = (byte)(nB << (8-sourceIndex));
                        output.write(nB);
                        writeBt++;
                    }
                    // 每行补齐到4字节
                    if (writeBt % 4 != 0) {
                        for (int j = 0; j < 4 - writeBt % 4; j++) {
                            output.write(0);
                        }
                    }
                }
                output.close();
                in.close();
                isFind = true;
            } else {
                System.out.println("Image format is not correct...");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isFind;
    }
}
