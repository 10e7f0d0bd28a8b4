/*
 * Turns text into a PDF417 bit matrix through the ZXing PDF417 encoder. encode accepts only
 * BarcodeFormat.PDF_417, reads optional hints into encoder settings, margin and error correction
 * level, and hands them to buildMatrix. buildMatrix builds the symbol at unit scale and rotates it
 * when its shape does not match the requested width and height. It then rebuilds it at the largest
 * whole scale that fits, and toBitMatrix copies the cells into a BitMatrix framed by the margin.
 */
package com.galvedex.print.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 *
 */
public final class Pdf417Writer implements Writer {

    /**
     * The margin is added on every side, so the default output is 60 cells wider and 60 cells
     * taller than the symbol.
     */
    public static final int DEFAULT_MARGIN = 30;
    public static final int DEFAULT_ERROR_CORRECTION_LEVEL = 2;
  

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                     BarcodeFormat format,
                                     int width,
                                     int height,
                                     Map<EncodeHintType,?> hints) throws WriterException {

    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    int margin = DEFAULT_MARGIN;
    int errorCorrectionLevel = DEFAULT_ERROR_CORRECTION_LEVEL;

    boolean autoECI = false;
    // Each hint value is read through toString, so strings and typed values both work. A malformed
    // number, unknown charset or unknown compaction name throws, and a dimensions hint must be a
    // Dimensions object or the cast fails.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(com.google.zxing.pdf417.encoder.Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        com.google.zxing.pdf417.encoder.Dimensions dimensions = (com.google.zxing.pdf417.encoder.Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }

      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
      if (hints.containsKey(EncodeHintType.PDF417_AUTO_ECI)) {
          autoECI = Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_AUTO_ECI).toString());
      }
    }
    return buildMatrix(encoder, contents, errorCorrectionLevel, width, height, margin, autoECI);
  }

  public static BitMatrix buildMatrix(PDF417 encoder,
                                                  String contents,
                                                  int errorCorrectionLevel,
                                                  int width,
                                                  int height,
                                                  int margin,
                                                  boolean autoECI) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel, autoECI);
    // This is unit scale with each row drawn four cells tall, and it is used only to pick the
    // orientation and the scale.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

    // Rotate when the requested orientation differs from the orientation of the symbol
    boolean autoRotate = false;
    // Rotates when a taller-than-wide request meets a wider-than-tall symbol, or the reverse.
    if((height > width) != (originalScale[0].length < originalScale.length)){ // rotate the matrix if needed
        originalScale = rotateMatrix(originalScale);
        autoRotate = true;
    }
    
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    // Integer division keeps the symbol from outgrowing the request: a 100 by 40 unit matrix asked
    // for 350 by 200 gives scaleX 3, scaleY 5 and scale 3.
    int scale = Math.min(scaleX,scaleY);

    if(scale > 1){
        // The matrix is rebuilt from the encoder's unrotated matrix, hence the second rotation. At
        // scale 0 or 1 the unit matrix is kept, even if it exceeds the request.
        originalScale = encoder.getBarcodeMatrix().getScaledMatrix(scale,scale * 4);
        if(autoRotate){ // rotate the matrix if needed
            originalScale = rotateMatrix(originalScale);
        }
    }
    return toBitMatrix(originalScale, margin);
  }

  public static BitMatrix toBitMatrix(byte[][] input, int margin) {
    int width = input[0].length;
    int height = input.length;
    int outputWidth = width + 2 * margin;
    int outputHeight = height + 2 * margin;
    BitMatrix output = new BitMatrix(outputWidth, outputHeight);
    output.clear();
        
    // Rows are written bottom-up: with margin 30 and 120 input rows, row 0 lands at y 149 and row
    // 119 at y 30.
    for (int y = output.getHeight() - margin - 1, inputY = 0; inputY < height; ++inputY, --y) {
      byte[] inputRow = input[inputY];
      for (int x = 0; x < width; x++) {
        if (inputRow[x] == 1) {
          output.set(x+margin,y);
        }
      }
    }
    return output;
  }
    
  public static byte[][] rotateMatrix(byte[][] matrix){
        // Swaps the dimensions and turns the matrix a quarter turn clockwise, so cell (y, x) moves
        // to row x, column rows - 1 - y.
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];

        for(int y = 0; y < matrix.length; y++){
            int newX = matrix.length - y - 1;
            for(int x = 0; x < matrix[0].length; x++){
                rotatedMatrix[x][newX] = matrix[y][x];
            }
        }
        
        return rotatedMatrix;
    }
}
