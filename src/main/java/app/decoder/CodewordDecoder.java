/*
 * Error-corrects and unpacks a MaxiCode symbol. decode reads raw codewords from a BitMatrix, runs
 * Reed-Solomon over GF(64) on the primary block, reads the mode from it, corrects the secondary
 * block as two interleaved halves, then packs only data codewords into a new array for
 * DecodedBitStreamParser.
 */
package app.decoder;

import app.common.BitMatrix;
import app.common.DecoderResult;
import app.core.ChecksumException;
import app.core.DecodeHintType;
import app.core.FormatException;
import app.reedsolomon.GenericGF;
import app.reedsolomon.ReedSolomonDecoder;
import app.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class CodewordDecoder {

  private final ReedSolomonDecoder decoder;

  public CodewordDecoder() {
    decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }


  /**
   * divisor 0 corrects a contiguous run; divisor 1 takes even offsets and divisor 2 odd offsets,
   * halving both the array and the EC count. Example: 84 data plus 40 EC gives 62 symbols with 20
   * EC per half.
   */
  private void correctInterleaved(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int divisor) throws ChecksumException {

    int total = dataCodewords + ecCodewords;
    int dividend = divisor == 0 ? 1 : 2;

    int[] codewordsInts = new int[total/dividend];
    for (int i = 0; i < total; i++) {
          if (divisor == 0 || i % 2 == divisor - 1) {
            codewordsInts[i / dividend] = codewordBytes[i + start] & 0xFF;
        }
    }
    try {
      decoder.decode(codewordsInts, ecCodewords/dividend);
    } catch (ReedSolomonException ignored) {
      // Any uncorrectable block is reported as a ChecksumException.
      throw ChecksumException.getInstance();
    }
    // Only data positions are written back; EC codewords in codewordBytes keep their uncorrected
    // values.
    for (int i = 0; i < dataCodewords; i++) {
      if (divisor == 0 || i % 2 == divisor - 1) {
            codewordBytes[i + start] = (byte) codewordsInts[i / dividend];
        }
    }
  }

   public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException {

    BitMatrixParser codewordDecoder = new BitMatrixParser(bits);
    byte[] codewordBytes = codewordDecoder.readCodewords();
    // Primary block: codewords 0-9 are data, 10-19 its error correction.
    correctInterleaved(codewordBytes, 0, 10,  10, 0);

    // Mode comes from the low four bits of the first corrected codeword.
    int numberOfCodewords = codewordBytes[0] & 0x0F;
    byte[] correctedBytes;

    switch (numberOfCodewords) {
      case 2:
      case 3:
      case 4:
        correctInterleaved(codewordBytes, 20, 84,  40, 1);
        correctInterleaved(codewordBytes, 20, 84,  40, 2);
         // 94 = 10 primary data plus 84 secondary data; mode 5 gives 10 + 68 = 78.
         correctedBytes = new byte[94];
        break;
      case 5:
        correctInterleaved(codewordBytes, 20, 68,  56, 1);
        correctInterleaved(codewordBytes, 20, 68,  56, 2);
        correctedBytes = new byte[78];
        break;
      default:
        throw FormatException.getInstance();
    }

    System.arraycopy(codewordBytes, 0, correctedBytes, 0, 10);
    // Skips primary EC at offsets 10-19; for mode 5, bytes 20-87 land at 10-77.
    System.arraycopy(codewordBytes, 20, correctedBytes, 10, correctedBytes.length - 10);


    return DecodedBitStreamParser.decode(correctedBytes, numberOfCodewords);
  }

}
