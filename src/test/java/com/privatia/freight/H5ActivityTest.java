package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

    private static class AudioRequest extends PermissionRequest {
        String[] granted;

        public Uri getOrigin() { return Uri.parse("https://h5.example"); }
        public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { }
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

        AudioRequest asked = new AudioRequest();
        shadowOf(page).getWebChromeClient().onPermissionRequest(asked);
        assertNull(asked.granted);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRequest allowed = new AudioRequest();
        shadowOf(page).getWebChromeClient().onPermissionRequest(allowed);
        assertEquals("android.webkit.resource.AUDIO_CAPTURE", allowed.granted[0]);

        ((JsBridge) shadowOf(page).getJavascriptInterface("android")).finish();
        assertTrue(screen.isFinishing());
    }
}
