/*
 * Classifies a byte stream by pushing each byte through a per-instance ByteScanner and counting
 * sequences of two or more bytes. feed settles at once when the scanner rejects or accepts;
 * otherwise each counted sequence raises the confidence. The state and the count carry across feed
 * calls until reset.
 */
package app.detect;

import z3.ByteScanner;
import z3.DefaultDetectorConfig;
import z3.DetectorConfig;

public class SignatureDetector extends Detector {
    private int hits = 0;
    private static final DetectorConfig config = new DefaultDetectorConfig();
    private ByteScanner scanner = new ByteScanner(config);
    private DetectionResult state;

    public SignatureDetector() {
        reset();
    }

    @Override
    public String getName() {
        return u3.DetectorNames.SIGNATURE;
    }

    @Override
    public float getConfidence() {
        // Example: 0 hits gives 0.01, 4 hits gives 1 - 0.99/16 ≈ 0.938, and 5 hits gives ≈ 0.969.
        // Six or more hits are fixed at 0.99.
        if (hits < 6) {
            // every counted multi-byte sequence halves the remaining doubt
            float r = 0.99f;
            for (int i = 0; i < hits; i++) {
                r *= 0.5f;
            }
            return 1.0f - r;
        }
        return 0.99f;
    }

    @Override
    public DetectionResult getState() {
        return state;
    }

    @Override
    public DetectionResult feed(byte[] data, int offset, int length) {
        int cnt = offset + length;
        for (int i = offset; i < cnt; i++) {
            byte ch = data[i];
            // scanner state 1 rejects the input, 2 accepts it
            int res = scanner.nextState(ch);
            if (res == 1) {
                state = DetectionResult.NOT_ME;
                break;
            } else if (res == 2) {
                state = DetectionResult.FOUND_IT;
                break;
            } else if (res == 0) {
                if (scanner.getCurrentCharLength() >= 2) {
                    hits++;
                }
            }
        }

        // Only an undecided result is promoted here. Five counted sequences lift confidence past
        // 0.95, so FOUND_IT can be reported without the scanner accepting.
        if (state == DetectionResult.DETECTING) {
            if (getConfidence() > 0.95f) {
                state = DetectionResult.FOUND_IT;
            }
        }

        return state;
    }

    @Override
    public final void reset() {
        scanner.reset();
        hits = 0;
        state = DetectionResult.DETECTING;
    }
}
