/*
 * Exercises the bridge's ocr path against one mock server and checks the JSON the page gets
 * through javascript:callback('...'). For each document kind the image is uploaded, sent to a
 * recognition endpoint, and answered with code, message and a data object. That data object holds
 * the recognised fields under the bridge's own names plus the upload's filePath, uuid and ossUrl.
 * The dispatcher sends upload requests to uploadAnswer, everything else to ocrAnswer when set, and
 * otherwise to a canned answer chosen by endpoint, side and template sign. decodeQrCode is also
 * checked on a generated QR image and a blank one.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.util.TokenStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.LocalServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Successful upload reply; its filePath, uuid and ossUrl are expected inside every reply's
     * data.
     */
    private static final String UPLOADED = "{\"code\":200,\"message\":\"ok\",\"data\":{\"filePath\":\"/srv/ocr/1.jpg\",\"uuid\":\"u-9\",\"ossUrl\":\"https://oss.example/1.jpg\",\"thumbOssUrl\":\"https://oss.example/t1.jpg\"}}";

    private FreightJsInterface page;
    private MockWebServer server;
    /**
     * Null means recognition answers come from the keyed map; once set, it answers every
     * recognition request regardless of kind.
     */
    private String ocrAnswer;
    /**
     * Mutable so a test can switch the upload to a failing reply part way through.
     */
    private String uploadAnswer = UPLOADED;
    private File image;

    /**
     * Builds a words_result object from name/value pairs, e.g. words("a","1","b","2") gives
     * {"words_result":{"a":{"words":"1"},"b":{"words":"2"}}}; an odd number of arguments fails on
     * the missing value.
     */
    private static String words(String... pairs) {
        StringBuilder json = new StringBuilder("{\"words_result\":{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":{\"words\":\"").append(pairs[i + 1]).append("\"}");
        }
        return json.append("}}").toString();
    }

    /**
     * A ret list holding a license_key entry and a vali_date entry, the shape answered to
     * template-based recognition.
     */
    private static String template(String licence, String validDate) {
        return "{\"data\":{\"ret\":[{\"word_name\":\"license_key\",\"word\":\"" + licence + "\"},"
                + "{\"word_name\":\"vali_date\",\"word\":\"" + validDate + "\"}]}}";
    }

    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void start() throws IOException {
        server = LocalServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api-platform/api/actions/upload")) {
                    return new MockResponse().setBody(uploadAnswer);
                }
                if (ocrAnswer != null) {
                    return new MockResponse().setBody(ocrAnswer);
                }
                String body = request.getBody().readUtf8();
                // Key is the last path segment plus "-back" when the form body has side=back, so a
                // back-side vehicle licence request looks up "vehicle_license-back".
                String key = path.substring(path.lastIndexOf('/') + 1) + (body.contains("side=back") ? "-back" : "");
                // Each listed templateSign present in the body is appended, so a recognise request
                // with one sign looks up "recognise-" followed by that sign.
                for (String sign : new String[]{"04339e3c", "aba01d87", "20332a4a"}) {
                    key += body.contains("templateSign=" + sign) ? "-" + sign : "";
                }
                return new MockResponse().setBody(answers.get(key));
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new TokenStore(activity, "SP_TOKEN").putString("TOKEN", "tk-ocr");
        page = new FreightJsInterface(activity, MainActivity.webView);
        image = new File(activity.getCacheDir(), "card.jpg");
        // Only the first two bytes form a JPEG start marker; the mock servers never look at the
        // content, so this is enough for the upload step.
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Calls ocr and waits for the page callback, then strips the "javascript:callback('" prefix
     * and the trailing "')" so the quoted JSON between them can be parsed.
     */
    private JSONObject reply(String kind, String callback) throws Exception {
        page.ocr(kind, image.getPath(), callback);
        android.webkit.WebView web = (android.webkit.WebView) MainActivity.webView.getView();
        Wait.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + callback + "("));
        String url = shadowOf(web).getLastLoadedUrl();
        return new JSONObject(url.substring(("javascript:" + callback + "('").length(), url.length() - 2));
    }

    @Test
    public void eachDocumentKindMapsItsLabelsAndCarriesTheUpload() throws Exception {
        answers.put("bankcard", "{\"result\":{\"bank_card_number\":\"6222 0200\",\"bank_name\":\"工商银行\",\"bank_card_type\":2}}");
        answers.put("vehicle_license", words("号牌号码", "闽A12345", "所有人", "张三", "注册日期", "20190305", "发证日期", "2019年3月5日", "车辆识别代号", "LVX123"));
        answers.put("vehicle_license-back", words("号牌号码", "闽A12345", "总质量", "18000kg", "核定载质量", "9000kg"));
        answers.put("driving_license", words("证号", "350102199001011234", "准驾车型", "A2", "有效起始日期", "20200101", "至", "长期", "出生日期", "19900101"));
        answers.put("driving_license-back", words("档案编号", "3501001", "记录", "无"));
        answers.put("license_plate", "{\"words_result\":{\"color\":\"yellow\",\"number\":\"闽A12345\"}}");
        answers.put("business_license", words("单位名称", "某某物流有限公司", "有效期", "2030年05月01日", "社会信用代码", "91350100X"));
        answers.put("recognise-04339e3c", template("3501000000", ""));
        answers.put("recognise-aba01d87", template("闽交运管350100", ""));
        answers.put("recognise-20332a4a", template("闽交运管许可字350100123456号", "2020年01月01日至2026年13月01日"));

        // Each kind maps to name/value pairs expected in data; null means the field must be absent
        // or JSON null.
        Map<String, String[]> expected = new LinkedHashMap<>();
        expected.put("bankCard", new String[]{"bankCardNumber", "6222 0200", "bankCardType", "2"});
        // The plain 20190305 date comes back as 2019-03-05, while beginDate is expected null even
        // though an issue date in year-month-day characters was recognised.
        expected.put("vehicleLicense", new String[]{"vehicleNo", "闽A12345", "owner", "张三", "registerDate", "2019-03-05", "beginDate", null, "vin", "LVX123"});
        expected.put("vehicleLicenseBack", new String[]{"carNo", "闽A12345", "totalMass", "18000kg", "loadCapacity", "9000kg"});
        // "长期" as the end date gives a null endDate.
        expected.put("drivingLicense", new String[]{"licenseNo", "350102199001011234", "licenseType", "A2", "beginDate", "2020-01-01", "endDate", null, "birth", "1990-01-01"});
        expected.put("drivingLicenseBack", new String[]{"fileNo", "3501001", "record", "无"});
        expected.put("licensePlate", new String[]{"number", "闽A12345", "color", "yellow"});
        // Here a date written with year, month and day characters (2030年05月01日) is expected
        // reformatted to 2030-05-01.
        expected.put("businessLicense", new String[]{"companyName", "某某物流有限公司", "validRangeDate", "2030-05-01", "creditCode", "91350100X"});
        expected.put("driverQualificationCertificate", new String[]{"licenseNo", "3501000000"});
        expected.put("roadBusinessLicense", new String[]{"licenseNo", "闽交运管350100"});
        // Only the digits 350100123456 are kept from the licence text; the validity range's second
        // date has month 13, and timeTo is expected null while timeFrom is reformatted.
        expected.put("roadTransportBusinessLicense", new String[]{"licenseNo", "350100123456", "timeFrom", "2020-01-01", "timeTo", null});

        // Each kind gets its own callback name so the wait in reply cannot match the previous
        // kind's reply, which stays as the last loaded URL.
        int n = 0;
        for (Map.Entry<String, String[]> kind : expected.entrySet()) {
            JSONObject reply = reply(kind.getKey(), "ocrBack" + n++);
            assertEquals(kind.getKey(), 200, reply.getInt("code"));
            JSONObject data = reply.getJSONObject("data");
            for (int i = 0; i < kind.getValue().length; i += 2) {
                String value = kind.getValue()[i + 1];
                // isNull covers both a missing key and an explicit JSON null, so either satisfies
                // a null expectation.
                assertEquals(kind.getKey() + "." + kind.getValue()[i], value, data.isNull(kind.getValue()[i]) ? null : data.get(kind.getValue()[i]).toString());
            }
            assertEquals("/srv/ocr/1.jpg", data.getString("filePath"));
            assertEquals("u-9", data.getString("uuid"));
            // ossUrl reaches the page percent-encoded.
            assertEquals("https%3A%2F%2Foss.example%2F1.jpg", data.getString("ossUrl"));
        }
    }

    @Test
    public void roadTransportValidityWithoutItsSecondDateKeepsTheFirst() throws Exception {
        // When the validity text has one date, it becomes timeFrom and timeTo stays null.
        answers.put("recognise-20332a4a", template("闽交运管许可字350100123456号", "2020年01月01日"));
        JSONObject data = reply("roadTransportBusinessLicense", "road").getJSONObject("data");
        assertEquals("2020-01-01", data.getString("timeFrom"));
        assertTrue(data.isNull("timeTo"));
    }

    @Test
    public void failedRecognitionStillUploadsAndFailedUploadRepliesItsMessage() throws Exception {
        // A recognition error gives code 500 with error_msg as the message, but the upload still
        // happened, so its uuid is in data.
        ocrAnswer = "{\"error_code\":216201,\"error_msg\":\"image format error\"}";
        JSONObject reply = reply("licensePlate", "plate");
        assertEquals(500, reply.getInt("code"));
        assertEquals("image format error", reply.getString("message"));
        assertEquals("u-9", reply.getJSONObject("data").getString("uuid"));

        // A failed upload gives code 500 with the upload's message and an empty data object;
        // ocrAnswer still holds the recognition error here.
        uploadAnswer = "{\"code\":507,\"message\":\"存储空间不足\"}";
        reply = reply("licensePlate", "plate2");
        assertEquals(500, reply.getInt("code"));
        assertEquals("存储空间不足", reply.getString("message"));
        assertEquals(0, reply.getJSONObject("data").length());

        // Even with a valid recognition answer, the failed upload's message is what the page sees.
        ocrAnswer = "{\"words_result\":{\"color\":\"blue\",\"number\":\"闽A1\"}}";
        reply = reply("licensePlate", "plate3");
        assertEquals("存储空间不足", reply.getString("message"));
    }

    @Test
    public void qrCodeInAnImageDecodesToItsText() throws Exception {
        // A 240x240 QR matrix is painted pixel by pixel (black for set bits) and saved as PNG, so
        // decoding runs on a real image file.
        BitMatrix matrix = new QRCodeWriter().encode("https://app.example/h5/#/order?no=YD2024", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File qr = new File(image.getParentFile(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("https://app.example/h5/#/order?no=YD2024", page.decodeQrCode(qr.getPath()));

        // An all-white image holds no code, so decodeQrCode returns null.
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        File none = new File(image.getParentFile(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(none)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNull(page.decodeQrCode(none.getPath()));
    }
}
