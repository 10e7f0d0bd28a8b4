package com.galvedex.print.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class Pdf417Reader implements Reader, MultipleBarcodeReader {

    /**
     * Zero-length array passed to toArray for the element type; when nothing is found, this same
     * shared instance is returned.
     */
    public static final Result[] EMPTY_RESULTS = new Result[0];

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        // Searches for at most one symbol. An empty array or a null first entry is reported as
        // NotFoundException, never as null.
        Result[] result = decode(image, hints, false);
        if (result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    @Override
    public void reset() {}

    @Override
    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        return decodeMultiple(image, null);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
        // Checksum and format failures become NotFoundException, the only exception decodeMultiple
        // declares.
        try {
            return decode(image, hints, true);
        } catch (ChecksumException | FormatException nfe) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * @param image image to decode
     * @param hints passed as a {@link Map} from
     *  {@link DecodeHintType} to arbitrary data. The
     *  meaning of the data depends upon the hint type. The implementation may or may not do
     *  anything with these hints.
     * @param multiple if true, then the image is searched for multiple codes. If false, then at most one code will
     *  be found and returned
     * @return {@link Result}s encapsulating results of decoding a {@link BinaryBitmap}
     * @throws NotFoundException if a PDF417 code cannot be found
     */
    public static Result[] decode(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)
            throws NotFoundException, ChecksumException, FormatException {

        List<Result> results = new ArrayList<>();

        // Fetch information from image by detecting the barcode on the image
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        // Each entry holds the eight corner points of one symbol. Points 4 to 7 go to
        // PDF417ScanningDecoder.decode, and all eight feed the bar width bounds.
        for (ResultPoint[] points : detectorResult.getPoints()) {

            // Applying the decoding algorithm on the raw matrix data to decode it into cleartext
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), 
                                             points[4],
                                             points[5],
                                             points[6],
                                             points[7],
                                             minBarWidth(points),
                                             maxBarWidth(points));

            // Uses PDF417 specific points to prepare result
            Result result = new Result(
                    decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    BarcodeFormat.PDF_417);

            // Assign additional metadata (error corrections bits and optional metadata)
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL,
                           decoderResult.getECLevel());

            // getOther is cast without a type check, so a non-null object of another type throws
            // ClassCastException. Null leaves the extra-metadata key unset.
            PDF417ResultMetadata metadata = (PDF417ResultMetadata)decoderResult.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }

            // Store the rotation reported by the detector
            result.putMetadata(ResultMetadataType.ORIENTATION,
                           detectorResult.getRotation());

            // The identifier is "]L" followed by the decoder's modifier; a modifier of 2 gives
            // "]L2".
            result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER,
                           "]L" + decoderResult.getSymbologyModifier());
            results.add(result);
        }
        return results.toArray(EMPTY_RESULTS);
    }

    // Bar width bounds estimated from the horizontal distances between corresponding corner points;
    // the distances of the second pair of rows are scaled by 17/18.
    public static int maxBarWidth(ResultPoint[] u) {
        // Largest of four X-distance estimates, with the second pair scaled by 17/18 using integer
        // division. Distances 180 and 190 give 180 and 179, so the result is 180. Missing points
        // count as 0.
        return Math.max(
    
                Math.max(pointDistance(u[0], u[4]), pointDistance(u[6], u[2]) * 17 / 18),
                Math.max(pointDistance(u[1], u[5]), pointDistance(u[7], u[3]) * 17 / 18));
    }

    /**
     * Smallest of the same four estimates, with the same 17/18 scaling on the second pair as
     * maxBarWidth.
     */
    public static int minBarWidth(ResultPoint[] u) {
        return Math.min(

                Math.min(pointDistanceOrMax(u[0], u[4]), pointDistanceOrMax(u[6], u[2]) * 17 / 18),
                Math.min(pointDistanceOrMax(u[1], u[5]), pointDistanceOrMax(u[7], u[3]) * 17 / 18));
    }
    
    /**
     * Only the X difference counts and the fraction is truncated; x values 10.0 and 25.7 give 15.
     * A missing point gives 0.
     */
    public static int pointDistance(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? 0 : (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Variant for minimum searches: a missing point gives Integer.MAX_VALUE instead of 0.
     */
    public static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
    }

}
