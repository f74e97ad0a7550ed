/*
 * Opens the second web screen from a page call and drives its WebChromeClient with a fake audio
 * permission request, then closes the screen from its page's JavaScript bridge. The screen hosts a
 * wrapped web view as the first child of its content. The test unwraps it to the platform WebView
 * so Robolectric's shadow can report its URL, its client and its registered interfaces.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;

import com.privatia.freight.activity.H5Activity;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.webview.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    /**
     * A minimal PermissionRequest for microphone access from a given origin; it records what was
     * granted or denied instead of acting on it.
     */
    private static class AudioRequest extends PermissionRequest {
        private final String origin;
        String[] granted;
        boolean denied;

        AudioRequest(String origin) {
            this.origin = origin;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void pageOpensASecondScreenThatItsPageCanClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new FreightJsInterface(main, MainActivity.webView).openH5("https://h5.example/insurance?id=3");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), opened.getComponent().getClassName());

        H5Activity screen = Robolectric.buildActivity(H5Activity.class, opened).setup().get();
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) content.getChildAt(0)).getView();
        assertEquals("https://h5.example/insurance?id=3", shadowOf(page).getLastLoadedUrl());

        AudioRequest asked = new AudioRequest("https://h5.example");
        shadowOf(page).getWebChromeClient().onPermissionRequest(asked);
        // The first request is held, not granted, while the screen asks the system for
        // RECORD_AUDIO.
        assertNull(asked.granted);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reporting the grant under request code 2001 lets the screen grant the held request.
        screen.onRequestPermissionsResult(2001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.webkit.resource.AUDIO_CAPTURE", asked.granted[0]);
        AudioRequest allowed = new AudioRequest("https://h5.example");
        // Once the permission is held, a request from the same origin is granted at once.
        shadowOf(page).getWebChromeClient().onPermissionRequest(allowed);
        assertEquals("android.webkit.resource.AUDIO_CAPTURE", allowed.granted[0]);
        AudioRequest elsewhere = new AudioRequest("https://ads.example");
        // A request from an origin other than the page's is denied.
        shadowOf(page).getWebChromeClient().onPermissionRequest(elsewhere);
        assertTrue(elsewhere.denied);

        ((JsBridge) shadowOf(page).getJavascriptInterface("android")).finish();
        assertTrue(screen.isFinishing());
    }
}
