/*
 * Drives the web view's file chooser through the activity's WebChromeClient, recording each value
 * handed back to the page's ValueCallback and each permission request. An image input shows a
 * dialog whose first item is camera and second is album; a video input goes straight to the video
 * album. The watermark type in TokenStore decides which permissions the camera path needs and
 * whether a picked image is replaced by a new one. Permission requests are caught by a delegate so
 * no system dialog appears, and media-store support from DeviceMediaStore is installed for every
 * test.
 */
package com.privatia.freight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.util.WebFileChooser;

import testsupport.DeviceMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaStore.ShadowFileChooserParams.class)
public class WebFileChooserTest {
    private MainActivity activity;
    private android.webkit.WebView page;
    private WebChromeClient chrome;
    private TokenStore store;
    /**
     * One entry per answer the page receives; refusals and cancellations add null.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    /**
     * One entry per permission request the app makes.
     */
    private final List<String[]> requested = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (android.webkit.WebView) MainActivity.webView.getView();
        chrome = shadowOf(page).getWebChromeClient();
        store = new TokenStore(activity, "SP_TOKEN");
        DeviceMediaStore.install();
        // The system's permission dialog: records what the app asks for.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity a, String[] permissions, int requestCode) {
                requested.add(permissions);
                // Returning true reports the request as handled, so no result arrives unless a
                // test calls onRequestPermissionsResult itself.
                return true;
            }

            @Override
            public boolean onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
    }

    @After
    public void clearDelegate() {
        // The delegate is static for the process, so it is cleared to keep it from reaching other
        // test classes.
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Simulates a file input with a single accept type and capture off; createIntent returns null,
     * so the chooser has to build its own intents.
     */
    private void fileInput(String accept) {
        chrome.onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /**
     * Writes a real 40x30 solid-colour JPEG, creating parent folders, so the code under test can
     * decode it.
     */
    private static File writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void cameraPhotoReachesThePageAsMediaStoreUri() throws IOException {
        // With the camera permission already granted, picking the first item launches capture at
        // once instead of asking.
        grant(Manifest.permission.CAMERA);
        fileInput("image/*");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target comes from the app's file provider; a real JPEG is written under DCIM
        // with the same last path segment so the chooser finds the photo when the result arrives.
        assertEquals("com.pelmelix.zy.wccyr.xiangyuzhiyun.fileProvider", output.getAuthority());
        writeJpeg(new File(Environment.getExternalStorageDirectory() + "/DCIM/" + output.getLastPathSegment()));

        // The result carries no data, as a camera writing to EXTRA_OUTPUT does, so the chooser has
        // to use the target it created.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(1, answers.size());
        // The page gets a media-store URI rather than the file-provider target.
        assertEquals(MediaStore.AUTHORITY, answers.get(0)[0].getAuthority());
    }

    @Test
    public void refusedOrCancelledChoicesAnswerNull() {
        // With watermark type 1 and no permissions, choosing camera answers null immediately and
        // shows a popup of permission tips that starts with the location tip.
        store.setWatermarkType(1);
        fileInput("image/*");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(answers.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tips = popup.getContentView().findViewById(R.id.lv_popup);
        assertEquals(activity.getString(R.string.permission_location), tips.getAdapter().getItem(0));
        // Any result for request code 100, even with empty arrays, dismisses the tips popup.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!popup.isShowing());

        // With watermark type 0 the second refusal lists two tips with the camera tip first, and
        // both attempts made a permission request.
        store.setWatermarkType(0);
        fileInput("image/*");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(answers.get(1));
        assertEquals(2, requested.size());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, tips.getAdapter().getCount());
        assertEquals(activity.getString(R.string.permission_camera), tips.getAdapter().getItem(0));

        fileInput("image/*");
        // Cancelling the dialog also answers null, so the page's callback is never left waiting.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void albumPickWithWatermarkGivesANewImageAndResetsTheType() throws IOException {
        // Location is granted and an address is stored because watermark type 1 is set, so an
        // album pick can go ahead and gets a watermark.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        store.setWatermarkType(1);
        store.putString("MAP_ADDRESS", "福州市鼓楼区");
        fileInput("image/*");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, album.getAction());
        assertEquals("image/*", ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri picked = Uri.fromFile(writeJpeg(new File(activity.getCacheDir(), "picked.jpg")));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

        assertNotNull(answers.get(0)[0]);
        // The page receives a new media-store image instead of the picked file, and the watermark
        // type is reset to 0 after use.
        assertNotEquals(picked, answers.get(0)[0]);
        assertEquals(MediaStore.AUTHORITY, answers.get(0)[0].getAuthority());
        assertEquals(0, store.getWatermarkType());
    }

    @Test
    public void mixedAlbumOffersImagesAndVideosAndPassesAVideoWithoutWatermark() {
        store.setWatermarkType(0);
        // The page input is bypassed by setting the callback directly before opening the mixed
        // dialog; its second item is the album.
        WebFileChooser.getInstance().filePathCallbacks = answers::add;
        WebFileChooser.getInstance().showMixedChooseDialog(activity);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        Intent inner = album.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", inner.getType());
        // The album asks for any type but limits it with EXTRA_MIME_TYPES to videos, then images.
        assertArrayEquals(new String[]{"video/*", "image/*"}, inner.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // Watermark type 1 is set only after the album opened, and the video URI still comes back
        // unchanged, so videos are passed through without a watermark.
        store.setWatermarkType(1);
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, answers.get(0));
    }

    @Test
    public void videoInputOpensTheVideoAlbumAndReturnsItsUri() {
        grant(Manifest.permission.CAMERA);
        fileInput("video/*");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, answers.get(0));
        // The video input skipped the dialog and made no permission request, even though the
        // camera permission was granted.
        assertTrue(requested.isEmpty());
    }
}
