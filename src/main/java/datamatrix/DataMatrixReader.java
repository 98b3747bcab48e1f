/*
 * Decodes one Data Matrix symbol from a binarized image and wraps the output in a Result. With the
 * PURE_BARCODE hint, extractPureBits samples the module grid straight from the image, and
 * moduleSize measures one module for it. Without that hint, a Detector locates the symbol and
 * resamples it. Both paths feed the same Decoder field and then build the Result with optional
 * metadata. The reader keeps no per-call state, so reset has nothing to clear.
 */
package datamatrix;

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

import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.datamatrix.decoder.Decoder;

public final class DataMatrixReader implements Reader {

  /**
   * Shared empty array used as the result points on the pure path, where no corners or finder
   * points are located.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  /**
   * One Decoder is created per reader and reused by every decode call.
   */
  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    // With no hints the detector path is taken.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
      throws NotFoundException, ChecksumException, FormatException {
	  DecoderResult decoderResult;
	    ResultPoint[] points;
	    // Only the presence of the PURE_BARCODE key matters here; the value mapped to it is never
	    // read.
	    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
	      BitMatrix bits = image.getBlackMatrix();
	      bits = extractPureBits(bits);
	      decoderResult = decoder.decode(bits);
	      points = NO_POINTS;
	    } else {
	      // The detector returns both the resampled module grid and the symbol's located points,
	      // which become the Result points.
	      com.google.zxing.datamatrix.detector.Detector detector = new com.google.zxing.datamatrix.detector.Detector(image.getBlackMatrix());
	      DetectorResult detectorResult = detector.detect();
	      decoderResult = decoder.decode(detectorResult.getBits());
	      points = detectorResult.getPoints();
	    }
	    Result result = new Result(
	        decoderResult.getText(),
	        decoderResult.getRawBytes(),
	        points,
	        BarcodeFormat.DATA_MATRIX);
	    // Byte segments and the error-correction level are attached only when the decoder produced
	    // them.
	    List<byte[]> byteSegments = decoderResult.getByteSegments();
	    if (byteSegments != null) {
	      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
	    }
	    String ecLevel = decoderResult.getECLevel();
	    if (ecLevel != null) {
	      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
	    }
	    return result;
  }

  @Override
  public void reset() {
  }

  /**
   * Treats the image as holding only the symbol, upright and unrotated: its bounding box spans
   * from the top-left to the bottom-right on bit, and one module's size divides that box into a
   * grid that is sampled pixel by pixel.
   */
  private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

    int[] leftTopBlack = image.getTopLeftOnBit();
    int[] rightBottomBlack = image.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = moduleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Integer division drops partial modules; for example left 10, right 49 and module size 4 give
    // (49 - 10 + 1) / 4 = 10 columns.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Moving half a module inward samples module centres; with module size 4, column x is read at
    // pixel left + 2 + 4x.
    int nudge = moduleSize / 2;
    top += nudge;
    left += nudge;

    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + x * moduleSize, iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks right from the top-left on bit until the first off pixel, and the run length is the
   * module width; on bits at x 10 to 13 and an off bit at 14 give 4.
   */
  private static int moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
    int width = image.getWidth();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    while (x < width && image.get(x, y)) {
      x++;
    }
    // A run reaching the image edge has no end to measure, so the symbol is treated as not found.
    if (x == width) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = x - leftTopBlack[0];
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }

}
