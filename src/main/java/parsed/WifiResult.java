/*
 * Handler for a Wi-Fi code: copy gives the password, and connect joins the network once the
 * location permission is granted, asking for it through permissionCallback otherwise.
 */
package parsed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.result.WifiParsedResult;

import java.util.Collections;

import barcode.ScanResult;
import clipboard.ClipboardUtil;

public class WifiResult extends ParsedResult {
    /**
     * Only the first entry is checked before connecting; the array is public so the caller can
     * pass it to a permission request.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    public interface WifiPermissionCallback {
        void onRequest();
    }

    /**
     * While this is null, CONNECT_WIFI without the permission does nothing at all.
     */
    public WifiPermissionCallback permissionCallback;

    public WifiResult(Activity activity, ScanResult scan, com.google.zxing.client.result.ParsedResult result) {
        super(activity, scan, result);
    }

    @Override
    public void performAction(int actionId) {
        WifiParsedResult wifi = (WifiParsedResult) result;
        if (actionId == COPY) {
            // Copies the password, not the display text, which is why the Wi-Fi copy action has
            // kind 5 and always shows.
            ClipboardUtil.copy(wifi.getPassword(), activity);
        } else if (actionId != CONNECT_WIFI) {
            super.performAction(actionId);
        } else if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onRequest();
            }
        } else {
            connect(wifi, (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        }
    }

    private static void connect(WifiParsedResult wifi, WifiManager manager) {
        // Any encryption starting with WPA, in any case, counts as WPA: "WPA2" and "wpa" do, while
        // "WEP", "nopass" and null do not.
        boolean wpa = wifi.getNetworkEncryption() != null && wifi.getNetworkEncryption().toUpperCase().startsWith("WPA");
        // From Android Q on, the app can only suggest a network and the system decides when to
        // join. Only a WPA network gets a passphrase; others are suggested without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                    .setSsid(wifi.getSsid()).setIsHiddenSsid(wifi.isHidden());
            if (wpa) {
                builder.setWpa2Passphrase(wifi.getPassword());
            }
            manager.addNetworkSuggestions(Collections.singletonList(builder.build()));
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // The legacy configuration expects the SSID and text keys inside double quotes.
            config.SSID = "\"" + wifi.getSsid() + "\"";
            config.hiddenSSID = wifi.isHidden();
            if (wpa) {
                config.preSharedKey = "\"" + wifi.getPassword() + "\"";
            } else {
                // A network that is not WPA gets no key management. A WEP password goes in key
                // slot 0, and an open network gets no key.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                if ("WEP".equalsIgnoreCase(wifi.getNetworkEncryption())) {
                    config.wepKeys[0] = "\"" + wifi.getPassword() + "\"";
                }
            }
            // addNetwork returns the new network's id, and enableNetwork with true asks to connect
            // to it now.
            manager.enableNetwork(manager.addNetwork(config), true);
        }
    }
}
