/*
 * Stand-in for CameraX's ImageAnalysis: the analyzer that receives camera frames.
 */
package androidx.camera.core;

public final class ImageAnalysis {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}
