/*
 * Callback invoked with the new state whenever the torch turns on or off.
 */
package vision;

public interface CaptureListener {
    void onTorchStateChanged(boolean enabled);
}
