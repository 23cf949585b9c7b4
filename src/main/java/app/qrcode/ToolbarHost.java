/*
 * Lets a component reach the host's toolbar, show or hide it, and report torch state.
 */
package app.qrcode;

import androidx.appcompat.widget.Toolbar;

/** Host that exposes a toolbar and takes two on/off states. */
public interface ToolbarHost {
    Toolbar getToolbar();
    void setToolbarVisible(boolean visible);
    void onTorchStateChanged(boolean on);
}
