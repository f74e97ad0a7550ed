/*
 * Drives the page's image calls end to end. A page call opens the picture picker, and pick feeds
 * the chosen files to the picker's static result listener. Each file is uploaded as multipart to a
 * local server with the token from the page's request. The page is then answered with a
 * javascript: call named from the request's name and success fields, such as licence_done. The
 * answer carries a JSON object with a tempFiles array, or an empty string when an upload is
 * refused. Token saving and the base64 photo path are checked through the same page object.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.util.TokenStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.LocalServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
    /**
     * The upload answer template; %d becomes part of the uuid, so the n-th queued answer reads
     * u-n.
     */
    private static final String OK = "{\"code\":200,\"message\":\"ok\",\"data\":{\"uuid\":\"u-%d\",\"\":\"https://oss.example/a.jpg\",\"thumbOssUrl\":\"https://oss.example/t.jpg\"}}";

    private MainActivity activity;
    private FreightJsInterface page;
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        // Reset before the activity is built, so the first picker start in each test is not taken
        // as a double tap following an earlier test's start.
        allowPicker();
        server = LocalServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new FreightJsInterface(activity, MainActivity.webView);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The page is answered by loading javascript: URLs into the main WebView, so the last loaded
     * URL is the last answer.
     */
    private String lastPageCall() {
        return shadowOf((android.webkit.WebView) MainActivity.webView.getView()).getLastLoadedUrl();
    }

    /**
     * A 64 by 48 JPEG in the cache directory gives the uploader a real file to compress and send.
     */
    private File image(String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The picker ignores a second start within 800 ms, as a double tap; a user waits longer. */
    private static void allowPicker() throws Exception {
        Field last = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zero puts the last click far enough back that the next start is always let through.
        last.set(null, 0L);
    }

    /** The picker, played: the user picks these files. */
    private static void pick(File... files) {
        LocalMedia[] media = new LocalMedia[files.length];
        for (int i = 0; i < files.length; i++) {
            media[i] = new LocalMedia();
            media[i].setPath(files[i].getPath());
            media[i].setRealPath(files[i].getPath());
        }
        // The listener is static, so this reaches whichever picker request was made last.
        PictureSelectionConfig.listener.onResult(Arrays.asList(media));
    }

    @Test
    public void savedTokenIsCarriedUntilItExpires() {
        page.saveToken("{\"token\":\"tk-7\",\"phone\":\"13900000000\"}");
        TokenStore store = new TokenStore(activity, "SP_TOKEN");
        // The query carries the saved token and phone, and rollBackUrl is empty here.
        assertEquals("?_token=tk-7&phone=13900000000&rollBackUrl=", store.buildTokenQuery());
        // The expiry is stored more than 28 days ahead: 28 × 24 × 3600 × 1000 = 2,419,200,000 ms,
        // which is more than an int holds, hence the long literal.
        assertTrue(store.getLong("TOKEN_TIME", 0L) > System.currentTimeMillis() + 28L * 24 * 3600 * 1000);
        page.setWatermarkType(1);
        assertEquals(1, store.getWatermarkType());

        // Setting the expiry one millisecond in the past makes the query empty and leaves TOKEN
        // empty too.
        store.putLong("TOKEN_TIME", System.currentTimeMillis() - 1);
        assertEquals("", store.buildTokenQuery());
        assertEquals("", store.getString("TOKEN", ""));
    }

    @Test
    public void chosenImageIsCompressedUploadedAndHandedToThePage() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(OK, 1)));
        // The callback name licence and success done combine into licence_done.
        page.chooseImage("{\"name\":\"licence\",\"success\":\"done\",\"token\":\"up-1\",\"maxSize\":\"0\",\"count\":1}");
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib."));
        pick(image("one.jpg"));

        Wait.until(() -> server.getRequestCount() > 0);
        RecordedRequest upload = LocalServer.take(server);
        // Uploads go to this path, trailing question mark included, and carry the token from the
        // page's request rather than the saved one.
        assertEquals("/api-platform/api/actions/uploadFromMini?", upload.getPath());
        assertEquals("up-1", upload.getHeader("x-access-token"));
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        Wait.until(() -> lastPageCall().startsWith("javascript:licence_done("));
        // Strips the call prefix, and the closing quote and parenthesis, to get the JSON handed to
        // the page.
        String json = lastPageCall().substring("javascript:licence_done('".length(), lastPageCall().length() - 2);
        JSONObject file = new JSONObject(json).getJSONArray("tempFiles").getJSONObject(0);
        assertEquals("u-1", file.getString("uuid"));
        assertEquals("https%3A%2F%2Foss.example%2Fa.jpg", file.getString("ossUrl"));
    }

    @Test
    public void severalImagesCallThePageOnceAllAreUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(OK, 1)));
        server.enqueue(new MockResponse().setBody(String.format(OK, 2)));
        page.chooseImages("{\"name\":\"goods\",\"success\":\"done\",\"token\":\"up-2\",\"count\":2}");
        pick(image("a.jpg"), image("b.jpg"));
        // Both uploads must reach the server before the single call holding both files is awaited.
        LocalServer.take(server);
        LocalServer.take(server);
        Wait.until(() -> lastPageCall().startsWith("javascript:goods_done("));
        JSONArray files = new JSONObject(lastPageCall().substring("javascript:goods_done('".length(), lastPageCall().length() - 2))
                .getJSONArray("tempFiles");
        assertEquals(2, files.length());
    }

    @Test
    public void aRefusedImageEndsItsBatchTheNextGetsOnlyItsOwnFileAndARecreatedScreenItsOwnPicker() throws Exception {
        String refused = "{\"code\":401,\"message\":\"登录已过期\"}";
        String goods = "{\"name\":\"goods\",\"success\":\"done\",\"token\":\"up-2\",\"count\":2}";
        server.enqueue(new MockResponse().setBody(refused));
        // Each batch gets one refused answer and one answer delayed by 300 ms, so the late answer
        // may still be in flight when the next pick starts.
        server.enqueue(new MockResponse().setBody(String.format(OK, 1)).setBodyDelay(300, TimeUnit.MILLISECONDS));
        page.chooseImages(goods);
        pick(image("a.jpg"), image("b.jpg"));
        // The first batch still answers the page with a JSON object.
        Wait.until(() -> lastPageCall().startsWith("javascript:goods_done('{"));

        server.enqueue(new MockResponse().setBody(String.format(OK, 2)));
        server.enqueue(new MockResponse().setBody(refused).setBodyDelay(300, TimeUnit.MILLISECONDS));
        allowPicker();
        page.chooseImages(goods);
        pick(image("a.jpg"), image("b.jpg"));
        // The second batch, whose refusal comes last, answers with an empty string.
        Wait.until(() -> "javascript:goods_done('')".equals(lastPageCall()));

        String licence = "{\"name\":\"licence\",\"success\":\"done\",\"token\":\"up-1\",\"count\":1}";
        server.enqueue(new MockResponse().setBody(String.format(OK, 3)));
        allowPicker();
        page.chooseImage(licence);
        pick(image("c.jpg"));
        Wait.until(() -> lastPageCall().startsWith("javascript:licence_done("));
        JSONArray files = new JSONObject(lastPageCall().substring("javascript:licence_done('".length(), lastPageCall().length() - 2))
                .getJSONArray("tempFiles");
        // The later single pick gets exactly its own file, u-3, with nothing carried over from the
        // earlier batches.
        assertEquals(1, files.length());
        assertEquals("u-3", files.getJSONObject(0).getString("uuid"));

        // A recreated MainActivity shares the static webView, and its own chooseImage must start
        // the picker from the new activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPicker();
        new FreightJsInterface(again, MainActivity.webView).chooseImage(licence);
        assertTrue(shadowOf(again).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib."));
    }

    @Test
    public void refusedUploadShowsTheServerMessageAndAnswersEmpty() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":401,\"message\":\"登录已过期\"}"));
        page.chooseImage("{\"name\":\"licence\",\"success\":\"done\",\"token\":\"old\",\"count\":1}");
        pick(image("one.jpg"));
        LocalServer.take(server);
        Wait.until(() -> "javascript:licence_done('')".equals(lastPageCall()));
        // The server's message is shown in the toast's message view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("登录已过期", toast.getText().toString());
    }

    @Test
    public void photoReturnsBase64AndCancelReturnsEmpty() throws Exception {
        page.takePhoto();
        File photo = image("photo.jpg");
        pick(photo);
        // The prefix and the closing quote and parenthesis take 29 characters, so a length over 30
        // means at least two characters of base64 have arrived.
        Wait.until(() -> lastPageCall().startsWith("javascript:cameraCallback('") && lastPageCall().length() > 30);
        String base64 = lastPageCall().substring("javascript:cameraCallback('".length(), lastPageCall().length() - 2);
        assertTrue(Base64.getDecoder().decode(base64).length > 0);

        allowPicker();
        page.takePhoto();
        // Cancelling answers with an empty string at once, with no wait needed.
        PictureSelectionConfig.listener.onCancel();
        assertEquals("javascript:cameraCallback('')", lastPageCall());
    }
}
