/*
 * Lets a component reach the host's toolbar, show or hide the footer bar, and turn the context menu on or off.
 */
package app.qrcode;

import androidx.appcompat.widget.Toolbar;

/** Host that exposes a toolbar and takes two on/off states. */
public interface ToolbarHost {
    Toolbar getToolbar();
    void setFooterVisible(boolean visible);
    void setMenuEnabled(boolean on);
}
