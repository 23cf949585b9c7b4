/*
 * Decodes a sampled symbol matrix into a DecoderResult. BitMatrixParser extracts the codewords and
 * DataBlock splits them into blocks. Each block is Reed-Solomon corrected over
 * GenericGF.DATA_MATRIX_FIELD, and the data bytes are re-interleaved and handed to QrUtils.decode.
 * A single uncorrectable block aborts the whole decode with ChecksumException.
 */
package qr.decoder;

import common.BitMatrix;
import common.DecoderResult;
import core.ChecksumException;
import core.FormatException;
import reedsolomon.GenericGF;
import reedsolomon.ReedSolomonDecoder;
import reedsolomon.ReedSolomonException;

@SuppressWarnings({"UnnecessaryLocalVariable", "PointlessArithmeticExpression"})
public final class QRCodeDecoder {

  private final ReedSolomonDecoder rsDecoder;

  public QRCodeDecoder() {
    this.rsDecoder = new ReedSolomonDecoder(GenericGF.DATA_MATRIX_FIELD);
  }

  private void correctErrors(byte[] codewordBytes,
                             int numDataCodewords)
          throws ChecksumException {
    int numCodewords = codewordBytes.length;
    int[] codewordsInts = new int[numCodewords];
    for (int i = 0; i < numCodewords; i++) {
      // Masking with 0xFF turns signed bytes into 0 to 255, so byte -1 becomes 255 as a field
      // element.
      codewordsInts[i] = codewordBytes[i] & 0xFF;
    }
    try {
      rsDecoder.decode(codewordsInts, codewordBytes.length - numDataCodewords);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }
    // Only the data codewords are copied back from the corrected array; the error-correction bytes
    // in codewordBytes stay as read.
    for (int i = 0; i < numDataCodewords; i++) {
      codewordBytes[i] = (byte) codewordsInts[i];
    }
  }

  public DecoderResult decode(BitMatrix bits)
          throws ChecksumException, FormatException {
    BitMatrixParser parser = new BitMatrixParser(bits);
    Version version = parser.getVersion();
    DataBlock[] dataBlocks = DataBlock.getDataBlocks(parser.readCodewords(), version);
    int totalBytes = 0;
    for (DataBlock dataBlock : dataBlocks) {
      totalBytes += dataBlock.getNumDataCodewords();
    }
    byte[] resultBytes = new byte[totalBytes];
    int resultOffset = 0;
    for (DataBlock dataBlock : dataBlocks) {
      byte[] codewordBytes = dataBlock.getCodewords();
      int numDataCodewords = dataBlock.getNumDataCodewords();
      correctErrors(codewordBytes, numDataCodewords);
      for (int i = 0; i < numDataCodewords; i++) {
        // Block b's i-th data byte goes to index i * blocks + b, undoing the round-robin deal.
        // With two blocks of 3, block 0 fills 0, 2 and 4, and block 1 fills 1, 3 and 5.
        resultBytes[i*dataBlocks.length+resultOffset] = codewordBytes[i];
      }
      resultOffset++;
    }
    return QrUtils.decode(resultBytes);
  }
}
