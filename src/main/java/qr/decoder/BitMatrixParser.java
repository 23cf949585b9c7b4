/*
 * Turns a sampled symbol matrix into its raw codeword bytes. The constructor checks the size,
 * looks up the Version, strips the one-module border around every data block into dataBits, and
 * sizes readMask to match. readCodewords walks dataBits in a diagonal zigzag and reads eight
 * modules per codeword through readModule, which marks every visited module in readMask so none is
 * read twice. The corner readers cover the patterns the zigzag cannot reach, and the final
 * codeword count must equal the version's total.
 */
package qr.decoder;

import common.BitMatrix;
import core.FormatException;

final class BitMatrixParser {
  private final BitMatrix dataBits;
  private final Version version;
  private final BitMatrix readMask;

  BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
    int dimension = bitMatrix.getHeight();
    // Only even heights from 8 to 144 pass. For example, 10 or 144 is accepted, while 9 or 146
    // raises FormatException before any version lookup.
    if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }
    // version must be set first because extractDataRegion reads it. readMask is sized from the
    // extracted region, not from the full matrix.
    this.version = parseVersion(bitMatrix);
    this.dataBits = extractDataRegion(bitMatrix);
    this.readMask = new BitMatrix(dataBits.getWidth(), dataBits.getHeight());
  }

  /**
   * Copies each block's interior into one contiguous matrix, skipping the two border rows and two
   * border columns around every block. For example, with dimension 32 and block height 14,
   * totalRows is 32/14 = 2 and the data region is 28 rows high.
   */
  private BitMatrix extractDataRegion(BitMatrix bitMatrix) {
    int dimension = version.getDimension();
    int totalRegionWidth = version.getTotalWidth();

    if (bitMatrix.getHeight() != dimension) {
      throw new IllegalArgumentException("Dimension of bitMatrix must match the version size");
    }

    int rowsPerDataBlock = version.getBlockHeight();
    int columnsPerDataBlock = version.getBlockWidth();
    int totalRows = dimension / rowsPerDataBlock;
    int totalColumns = totalRegionWidth / columnsPerDataBlock;
    int totalDataWidth = totalColumns * columnsPerDataBlock;
    int totalDataHeight = totalRows * rowsPerDataBlock;

    BitMatrix dataBits = new BitMatrix(totalDataWidth, totalDataHeight);

    for (int totalRow = 0; totalRow < totalRows; ++totalRow) {
      int dataPosY = totalRow * rowsPerDataBlock;
      // Every earlier block row spans rowsPerDataBlock + 2 source rows, and 1 more skips the top
      // border. With block height 14, totalRow 1 reads source rows 17 to 30 into data rows 14 to
      // 27.
      int gctag = 2 + rowsPerDataBlock;
      gctag = gctag*totalRow;
      for (int totalColumn = 0; totalColumn < totalColumns; ++totalColumn) {
        int dataPosX = totalColumn * columnsPerDataBlock;
        for (int row = 0; row < rowsPerDataBlock; ++row) {
          int y = gctag+1 + row;
          int dx = dataPosY+row;
          // Same offset along columns: with block width 14, block column 1 starts at source column
          // 17.
          int columnOffset = 1 + (2+columnsPerDataBlock)*totalColumn;
          for (int col = 0; col < columnsPerDataBlock; ++col) {
            if (bitMatrix.get(columnOffset + col, y)) {
              dataBits.set(dataPosX+col,dx);
            }
          }
        }
      }
    }
    return dataBits;
  }

  /**
   * Builds one codeword from eight fixed modules: the last row at columns 0 to 2, row 0 at its
   * last two columns, then rows 1 to 3 of the last column. The first module read ends in bit 7
   * after the seven shifts. readCodewords uses it when the walk reaches row numRows at column 0.
   */
  private int readTopLeftCornerBits(int mode, int rowMode) {
    int currentByte = 0;
    if (readModule(mode - 1, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 1, 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 1, 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(2, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(3, rowMode - 1, mode, rowMode)) currentByte |= 1;
    return currentByte;
  }

  /**
   * Reads the last three rows of column 0, the last four columns of row 0, then row 1 of the last
   * column. readCodewords uses it only when numColumns is not a multiple of 4.
   */
  private int readTopRightCornerBits(int mode, int rowMode) {
    int currentByte = 0;
    if (readModule(mode - 3, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 2, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 1, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 4, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 3, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 1, mode, rowMode)) currentByte |= 1;
    return currentByte;
  }

  /**
   * Reads the last row at column 0 and at the last column, then the last three columns of rows 0
   * and 1. readCodewords uses it only when numColumns is a multiple of 8 and the walk stands at
   * row numRows + 4, column 2.
   */
  private int readBottomLeftCornerBits(int mode, int rowMode) {
    int currentByte = 0;
    if (readModule(mode - 1, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 1, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 3, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 3, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 1, mode, rowMode)) currentByte |= 1;
    return currentByte;
  }

  /**
   * Reads the last three rows of column 0, the last two columns of row 0, then rows 1 to 3 of the
   * last column. readCodewords uses it only when numColumns leaves remainder 4 modulo 8.
   */
  private int readBottomRightCornerBits(int mode, int rowMode) {
    int currentByte = 0;
    if (readModule(mode - 3, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 2, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(mode - 1, 0, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 2, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(0, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(1, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(2, rowMode - 1, mode, rowMode)) currentByte |= 1;
    currentByte <<= 1;
    if (readModule(3, rowMode - 1, mode, rowMode)) currentByte |= 1;
    return currentByte;
  }

  /**
   * Wraps coordinates that fall off the top or left edge back into the matrix with a shift in the
   * other axis, then marks the module in readMask and returns its value. Example with numRows 10:
   * (10 + 4) & 7 is 6, so (-1, 5) becomes row 9, column 3.
   */
  private boolean readModule(int row, int column, int numRows, int numColumns) {
    if (row < 0) {
      row += numRows;
      column += 4 - ((numRows + 4) & 0x07);
    }
    if (column < 0) {
      column += numColumns;
      row += 4 - ((numColumns + 4) & 0x07);
    }
    readMask.set(column, row);
    return dataBits.get(column, row);
  }

  // Reads the eight modules of a regularly placed codeword whose last module is at (row, column).
  private int readEdgeCodewordBits(int row, int column, int numRows, int numColumns) {
    // After seven shifts the module read first ends up in bit 7 and the one at (row, column) in
    // bit 0. Offsets of -1 or -2 can go negative, and readModule wraps them.
    int bitIndex = 0;
    if (readModule(row - 2, column - 2, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row - 2, column - 1, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row - 1, column - 2, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row - 1, column - 1, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row - 1, column, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row, column - 2, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row, column - 1, numRows, numColumns)) bitIndex |= 1;
    bitIndex <<= 1;
    if (readModule(row, column, numRows, numColumns)) bitIndex |= 1;
    return bitIndex;
  }

  private static Version parseVersion(BitMatrix bitMatrix) throws FormatException {
    return Version.forDimensions(bitMatrix.getHeight(), bitMatrix.getWidth());
  }

  Version getVersion() {
    return version;
  }

  /**
   * Fills result in reading order; resultOffset counts only the codewords actually read.
   */
  byte[] readCodewords() throws FormatException {
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;

    // Traced for a 10 by 10 region: the first upward sweep reads codewords anchored at (4,0),
    // (2,2) and (0,4), then moves to (-1,9). The downward sweep skips (-1,9), reads (1,7), (3,5),
    // (5,3) and (7,1), and the next sweep starts at (12,0).
    int row = 4;
    int column = 0;

    int numRows = dataBits.getHeight();
    int numColumns = dataBits.getWidth();

    boolean topLeft = false, topRight = false, bottomLeft = false, bottomRight = false;

    do {
      // Each flag lets its corner reader fire at most once, after which the position steps up and
      // right by two as in a normal sweep. The second and fourth conditions never both hold,
      // because a width with remainder 4 modulo 8 is a multiple of 4.
      if (row == numRows && column == 0 && !topLeft) {
        result[resultOffset++] = (byte) readTopLeftCornerBits(numRows, numColumns);
        row -= 2;
        column += 2;
        topLeft = true;
      } else if (row == numRows - 2 && column == 0 && ((numColumns & 0x03) != 0) && !topRight) {
        result[resultOffset++] = (byte) readTopRightCornerBits(numRows, numColumns);
        row -= 2;
        column += 2;
        topRight = true;
      } else if (row == numRows + 4 && column == 2 && ((numColumns & 0x07) == 0) && !bottomLeft) {
        result[resultOffset++] = (byte) readBottomLeftCornerBits(numRows, numColumns);
        row -= 2;
        column += 2;
        bottomLeft = true;
      } else if (row == numRows - 2 && column == 0 && ((numColumns & 0x07) == 4) && !bottomRight) {
        result[resultOffset++] = (byte) readBottomRightCornerBits(numRows, numColumns);
        row -= 2;
        column += 2;
        bottomRight = true;
      } else { // sweep upward diagonally to the right
        do {
          // Skips positions past the bottom or left edge, and anchors already marked in readMask
          // by a corner reader or an earlier codeword.
          if (row < numRows && column >= 0 && !readMask.get(column, row)) {
            result[resultOffset++] = (byte) readEdgeCodewordBits(row, column, numRows, numColumns);
          }
          row -= 2;
          column += 2;
        } while (row >= 0 && column < numColumns);
        // After leaving through the top or right edge, the downward sweep starts one row down and
        // three columns right of the last position.
        row += 1;
        column += 3;

        // sweep downward diagonally to the left
        do {
          if (row >= 0 && column < numColumns && !readMask.get(column, row)) {
            result[resultOffset++] = (byte) readEdgeCodewordBits(row, column, numRows, numColumns);
          }
          row += 2;
          column -= 2;
        } while (row < numRows && column >= 0);
        // The next upward sweep starts three rows down and one column right of the last position.
        row += 3;
        column += 1;
      }
    } while (row < numRows || column < numColumns);

    // A count other than the version's total means the region and the version disagree, and it is
    // reported as FormatException.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException.getFormatInstance();
    }
    return result;
  }
}
