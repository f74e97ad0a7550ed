/*
 * Drives the main activity's web view under Robolectric by calling its WebViewClient and
 * WebChromeClient callbacks directly, then checks what the user would see: title bar visibility,
 * evaluated scripts, loaded URLs, started intents and permission answers. start builds a fresh
 * activity before every test and takes the inner platform web view and both clients from its
 * shadow, so each test begins from the same setup. The token store uses the preference name the
 * activity reads, which lets a test plant a pay URL or a login token and then watch the callbacks
 * act on it. Helpers at the end build the request, error and permission objects that the callbacks
 * take.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.entity.H5CachedEntity;
import com.privatia.freight.util.TokenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest {
    private MainActivity activity;
    private android.webkit.WebView page;
    private WebViewClient client;
    private WebChromeClient chrome;
    private TokenStore store;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so the web view and both clients exist
        // before the test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity.webView is a static ViewGroup wrapper. getView returns the inner platform
        // WebView, whose shadow holds the clients and records loads and scripts.
        page = (android.webkit.WebView) MainActivity.webView.getView();
        client = shadowOf(page).getWebViewClient();
        chrome = shadowOf(page).getWebChromeClient();
        // Uses the same preference name as the activity's store, so values written here are the
        // ones the page callbacks read.
        store = new TokenStore(activity, "SP_TOKEN");
    }

    /**
     * Returns the title bar's visibility constant, which is VISIBLE or GONE in these tests.
     */
    private int titleBar() {
        return activity.findViewById(R.id.title_bar).getVisibility();
    }

    @Test
    public void titleBarShowsForLoginAndPayPagesOnly() {
        // onPageFinished decides visibility from the finished URL alone: the login page and the
        // pay page show the bar, and the hash-routed home page hides it.
        client.onPageFinished(page, "https://portal.example/login?from=app");
        assertEquals(View.VISIBLE, titleBar());
        client.onPageFinished(page, "https://app.example/h5/#/home");
        assertEquals(View.GONE, titleBar());
        // A bare IP-and-port host with the pay path still shows the bar, so the rule does not
        // depend on the host being a domain name.
        client.onPageFinished(page, "http://203.0.113.10:7779/xsffmobile/polyCodePayPC?order=1");
        assertEquals(View.VISIBLE, titleBar());
    }

    @Test
    public void payPageAfterStoredPayUrlCallsBackOnce() {
        store.putString("key_pay_url", "https://pay.example/cashier?id=9");
        // Reaching the insurance pay page before the stored pay URL has finished loading triggers
        // nothing, even after the delay has passed.
        client.onPageFinished(page, "https://app.example/h5/#/insurancePayPage");
        // idleFor moves the main looper clock ahead 600 ms, so any delayed task that
        // onPageFinished posted gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // Finishing the stored cashier URL first arms the callback. The later return to the
        // insurance pay page evaluates gotoPayCallback after the delay and resets the stored URL
        // to an empty string, so the callback fires once.
        client.onPageFinished(page, "https://pay.example/cashier?id=9");
        client.onPageFinished(page, "https://app.example/h5/#/insurancePayPage");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("javascript:gotoPayCallback()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("", store.getString("key_pay_url", null));
    }

    @Test
    public void offlineErrorShowsRetryThatReloadsHomeWithToken() {
        H5CachedEntity entity = new H5CachedEntity();
        entity.setToken("tk9");
        entity.setPhone("139");
        // Saves the token and phone that the retry later appends as the _token and phone query
        // parameters.
        store.saveToken(entity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default or active network, onReceivedError treats the failure as offline and
        // adds an error layout inside the web view wrapper.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Loading a hash route first gives the activity a current page to remember as the rollback
        // target.
        page.loadUrl("https://app.example/h5/#/orders");

        client.onReceivedError(page, request("https://app.example/h5/#/orders"), error());

        LinearLayout errorView = findErrorView();
        assertNotNull(errorView);
        // The retry button is taken to be child 2 of the error layout, so reordering that layout
        // breaks this cast.
        Button retry = (Button) errorView.getChildAt(2);
        retry.performClick();
        // ROLLBACK_URL holds the failed page URL-encoded, with ':' as %3A and '/' as %2F. The
        // retry loads the h5 root with token, phone and that encoded value appended as
        // rollBackUrl.
        assertTrue(store.getString("ROLLBACK_URL", "").startsWith("https%3A%2F%2Fapp.example%2Fh5%2F"));
        assertEquals("https://app.example/h5/?_token=tk9&phone=139&rollBackUrl=" + store.getString("ROLLBACK_URL", ""),
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Returns the first LinearLayout child of the wrapper, which is taken to be the error view, or
     * null when none was added.
     */
    private LinearLayout findErrorView() {
        ViewGroup x5 = MainActivity.webView;
        for (int i = 0; i < x5.getChildCount(); i++) {
            if (x5.getChildAt(i) instanceof LinearLayout) {
                return (LinearLayout) x5.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void appSchemeLinksOpenOutsideAndWebLinksStay() {
        // Returning true tells the web view not to load the URL itself. For an app scheme the
        // activity instead starts an ACTION_VIEW intent that carries the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", intent.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "alipays://platformapi/startapp"));
        assertTrue(client.shouldOverrideUrlLoading(page, "amapuri://route/plan"));
        // An https URL returns false, so the web view keeps loading it in place.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://app.example/h5/#/next"));
    }

    @Test
    public void chromeGrantsGeolocationAndAudioToTheAppsOwnPagesOnly() {
        // Index 0 records the allow flag and index 1 the retain flag, as passed to the callback.
        final boolean[] allowed = new boolean[2];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            allowed[0] = allow;
            allowed[1] = retain;
        };
        chrome.onGeolocationPermissionsShowPrompt("https://app.example", callback);
        assertTrue(allowed[0]);
        // The array keeps the latest values, so both being false means the outside origin was
        // refused and the answer was not retained.
        chrome.onGeolocationPermissionsShowPrompt("https://ads.example", callback);
        assertFalse(allowed[0] || allowed[1]);

        FakePermissionRequest waiting = new FakePermissionRequest("https://app.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // An audio request from the app's own origin is held without a grant while the activity
        // asks for the runtime RECORD_AUDIO permission.
        chrome.onPermissionRequest(waiting);
        assertNull(waiting.granted);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 2001 routes the permission result back to the pending web request, which is
        // then granted the audio capture resource.
        activity.onRequestPermissionsResult(2001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.webkit.resource.AUDIO_CAPTURE", waiting.granted[0]);

        // An outside origin, and a camera request even from the app's own origin, are both denied
        // at once without a grant.
        FakePermissionRequest elsewhere = new FakePermissionRequest("https://ads.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(elsewhere);
        FakePermissionRequest camera = new FakePermissionRequest("https://app.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        assertTrue(elsewhere.denied && camera.denied);
        assertNull(elsewhere.granted);
    }

    @Test
    public void progressBarAndFullScreenVideo() {
        // Picks the ProgressBar child of the wrapper. If the wrapper had none, bar would stay null
        // and the next assertion would throw.
        View bar = null;
        for (int i = 0; i < MainActivity.webView.getChildCount(); i++) {
            if (MainActivity.webView.getChildAt(i) instanceof android.widget.ProgressBar) {
                bar = MainActivity.webView.getChildAt(i);
            }
        }
        // Progress below 100 shows the bar, and progress of 100 hides it.
        chrome.onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The container two levels above the wrapper is hidden during full-screen video. The video
        // view is added to that container's parent on show and removed again on hide.
        ViewGroup container = (ViewGroup) MainActivity.webView.getParent().getParent();
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> { });
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(video.getParent() == container.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    /**
     * isForMainFrame returns true, the case where the page load itself failed rather than one of
     * its subresources.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A host lookup failure with a disconnected description, matching the offline network state
     * the test sets.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
    }

    /**
     * Records what the chrome client does with a request: granted keeps the array passed to grant
     * and stays null until then, and denied turns true on deny.
     */
    private static class FakePermissionRequest extends PermissionRequest {
        private final String origin;
        private final String resource;
        String[] granted;
        boolean denied;

        FakePermissionRequest(String origin, String resource) {
            this.origin = origin;
            this.resource = resource;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        /**
         * Always returns a single resource, the one given at construction.
         */
        public String[] getResources() { return new String[]{resource}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }
}
