/*
 * Tests the in-app browser activity, started with a url extra: page loading, the address bar,
 * pull-to-refresh, back navigation, and links that no installed app can open. Everything is
 * observed through Robolectric's WebView shadow, which records loaded addresses and reload and
 * go-back calls instead of rendering pages.
 */
package com.example.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.qrcodereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void loadsTypedAddressesReloadsAndWalksBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "http://127.0.0.1/a");
        // setup takes the activity through create, start and resume, so the address from the url
        // extra is already loaded and shown in the bar.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.web_view);
        EditText bar = browser.findViewById(R.id.url_bar);
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/a", bar.getText().toString());

        bar.setText("http://127.0.0.1/b");
        // Sending the Go editor action from the bar loads the typed address.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());

        // SwipeRefreshLayout keeps its refresh listener in a private field. Calling the listener
        // directly acts as a pull-to-refresh without simulating the swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(browser.swipeRefresh)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // While the view can go back, back steps back in the page history. The activity finishes
        // only once the view cannot go back.
        shadowOf(web).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(web).setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void linksNoAppTakesAreReportedNotCrashed() {
        // With activity checking on, Robolectric makes startActivity throw when no activity
        // matches the intent, which holds for all three links here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "http://127.0.0.1/a");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.web_view);
        for (String link : new String[]{"tel:123", "mailto:a@example.com?cc=b@example.com", "http://127.0.0.1/v.mp4"}) {
            // Each link is taken over (true is returned) and ends in the same toast instead of an
            // exception.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertEquals("No app can open this.", ShadowToast.getTextOfLatestToast());
        }
    }
}
