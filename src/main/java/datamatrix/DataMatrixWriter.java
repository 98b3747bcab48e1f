/*
 * Encodes a non-empty string as a Data Matrix BitMatrix. encode checks its arguments and reads the
 * optional shape, minimum-size and maximum-size hints. It encodes the text into codewords, looks
 * up a symbol size that fits them, adds ECC200 error correction and lays the bits out with
 * DefaultPlacement. placeCodewords then wraps every data region in its border modules inside a
 * ByteMatrix. scaleMatrix enlarges that matrix by a whole-number factor to the requested width and
 * height. The writer holds no fields, so calls are independent.
 */
package datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public final class DataMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width,
                                  int height,
                                  Map<EncodeHintType,?> hints) {

    // Empty contents are rejected before any format or size check.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    // Zero is accepted and means no minimum; scaleMatrix then returns the symbol at one pixel per
    // module.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Defaults apply when a hint is absent; hint values are cast, so a value of the wrong type
    // fails with ClassCastException.
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
    // The symbol size is chosen from the encoded length under the same shape and size limits the
    // encoder used.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);
    // The placement grid covers only data modules; the border modules are added later by
    // placeCodewords.
    DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    placement.place();

    return placeCodewords(placement, symbolInfo, width, height);
  }

  /**
   * Picks the largest whole scale at which the symbol fits both requested dimensions, and the
   * scale is at least 1. For a 10x10 symbol with a 35x25 request, the scale is min(35/10, 25/10) =
   * 2, the symbol becomes 20x20, and it is centred with left margin 7 and top margin 2 on a 35x25
   * output.
   */
  private static BitMatrix scaleMatrix(com.google.zxing.qrcode.encoder.ByteMatrix oldMatrix,
                                       int newWidth,
                                       int newHeight) {
    int oldWidth = oldMatrix.getWidth();
    int oldHeight = oldMatrix.getHeight();

    // From here these two hold the canvas size, which is never smaller than the symbol.
    oldWidth = Math.max(newWidth, oldWidth);
    oldHeight = Math.max(newHeight, oldHeight);
    int scale = Math.min(oldWidth / oldMatrix.getWidth(),
        oldHeight / oldMatrix.getHeight());

    int scaledMatrixWidth = scale * oldMatrix.getWidth();
    int scaledMatrixHeight = scale * oldMatrix.getHeight();

    int marginLeft = (oldWidth - scaledMatrixWidth) / 2;
    int marginTop = (oldHeight - scaledMatrixHeight) / 2;

    BitMatrix bm;
    // If the request is smaller than the symbol, the output is exactly the scaled symbol with no
    // margins, for example 10x10 for a 0x0 request.
    if(newHeight < scaledMatrixHeight || newWidth < scaledMatrixWidth){
      bm = new BitMatrix(scaledMatrixWidth, scaledMatrixHeight);
      marginTop = 0;
      marginLeft = 0;
    }
    else {
      bm = new BitMatrix(newWidth, newHeight);
    }

    bm.clear();
    for (int i = 0, oldY = 0; oldY < oldMatrix.getHeight(); i++, oldY++) {
      for (int j = 0, oldX = 0; oldX < oldMatrix.getWidth(); j++, oldX++) {
        // Only cells set to 1 are drawn as dark blocks; all others stay off in the cleared matrix.
        int value = oldMatrix.get(oldX, oldY);
        if (value == 1) {
          bm.setRegion(marginLeft + j*scale, marginTop + i*scale,
              scale, scale);
        }
      }
    }
    return bm;
  }

  /**
   * x and y are the requested output width and height. The loop walks data rows and columns and
   * adds border modules around each region of matrixWidth by matrixHeight data modules, so matrixX
   * and matrixY advance faster than the data indices. With regions 8 modules wide, each 8 data
   * columns produce 10 matrix columns.
   */
  private static BitMatrix placeCodewords(DefaultPlacement placeBits,
                                          SymbolInfo symbolInfo,
                                          int x,
                                          int y) {
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();

    com.google.zxing.qrcode.encoder.ByteMatrix matrix = new com.google.zxing.qrcode.encoder.ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    for (int symbolRow = 0; symbolRow < symbolHeight; symbolRow++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // A new region starts every matrixHeight data rows, so its top border row is written before
      // that region's first data row.
      if ((symbolRow % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int i = 0; i < symbolInfo.getSymbolWidth(); i++) {
          // Even matrix columns are set on, starting with column 0.
          matrix.set(matrixX, matrixY, (i % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int symbolColumn = 0; symbolColumn < symbolWidth; symbolColumn++) {
        // Fill the left edge with full 1
        if ((symbolColumn % symbolInfo.matrixWidth) == 0) {
          // This left-edge module is written before the region's first data column, so the data
          // bit shifts one column right.
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        // Place the symbol character with error correction
        matrix.set(matrixX, matrixY, placeBits.getBit(symbolColumn, symbolRow));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((symbolColumn % symbolInfo.matrixWidth) == symbolInfo.matrixWidth - 1) {
          // The parity comes from the data row index symbolRow, not from matrixY, so the border
          // rows the loop adds do not shift this pattern.
          matrix.set(matrixX, matrixY, (symbolRow % 2) == 0);
          matrixX++;
        }
      }
      // matrixY moves past the data row just written, so a bottom border lands directly beneath
      // it.
      matrixY++;
      // Fill the bottom edge with full 1
      if ((symbolRow % symbolInfo.matrixHeight) == symbolInfo.matrixHeight - 1) {
        matrixX = 0;
        for (int i = 0; i < symbolInfo.getSymbolWidth(); i++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    // The finished symbol, borders included, is scaled to the requested size.
    return scaleMatrix(matrix, x, y);
  }

}
