/*
 * Holds one decode outcome: the constructor copies the first gLength bytes of gData into its own
 * array, so later changes to the source buffer do not affect it; a 10-byte buffer with gLength 4
 * keeps bytes 0 to 3.
 */
package com.common.apiutil.decode;

public class DecoderResult {
    public static final String TAG = "Decoder_Result";
    public int retVal;
    public int codeType;
    public int length;
    public byte[] data;

    public DecoderResult(byte[] gData, int gCodeType, int gLength, int gRetVal) {
        this.retVal = gRetVal;
        this.codeType = gCodeType;
        this.length = gLength;
        data = new byte[gLength];
        // A gData shorter than gLength, or a negative gLength, makes construction throw.
        System.arraycopy(gData, 0, data, 0, gLength);
    }

    public int getCodeType() {
        return codeType;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }


    public int getRetVal() {
        return retVal;
    }

}
