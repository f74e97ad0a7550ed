/*
 * Fetches an SDK token from the face service by sending a signed JSON request built from a
 * RequestEntity. getToken assembles the body, stamps a UTC time, signs the time and body together
 * with HMAC-SHA256 keyed by the app secret, and posts synchronously through OkGo. sign does the
 * hashing and the hex encoding. Every failure path, from a network error to a missing token field,
 * ends in an empty string rather than an exception.
 */
package com.huawei.face.antispoofing.demo.utils;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;

/**
 * 用 AK/SK 签名请求人脸服务，获取 sdk token
 */
public class HwFaceClientAksk {
    private static final String TAG = "HwFaceClientAksk";

    private final Context context;
    private final RequestEntity entity;

    public HwFaceClientAksk(Context context, RequestEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    /**
     * 同步请求，需在子线程调用；失败时返回空字符串
     */
    public String getToken() {
        // The region and project id are inserted directly into the host and path without any
        // encoding.
        String url = "https://face." + entity.getRegion() + ".cloud.example/v1/" + entity.getProjectId() + "/sdk-token";
        try {
            // JSONObject.put removes a key when its value is null, so fields that were never set
            // are left out of the body.
            JSONObject body = new JSONObject();
            body.put("process_type", entity.getProcessType());
            body.put("face_image2", entity.getFaceImage2());
            body.put("idcard_image1", entity.getIdcardImage1());
            body.put("idcard_image2", entity.getIdcardImage2());
            body.put("verification_name", entity.getVerificationName());
            body.put("verification_id", entity.getVerificationId());
            String json = body.toString();
            // Produces a compact basic-format timestamp in UTC. Locale.US keeps the digits ASCII
            // whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date());
            // The signed text is the timestamp, a newline and then the exact JSON that is sent.
            // The body must therefore not change between signing and upJson.
            String signature = sign(entity.getAppSecret(), date + "\n" + json);
            // try-with-resources closes the response. execute blocks, which is why getToken must
            // run off the UI thread.
            try (Response response = OkGo.<String>post(url)
                    .headers("X-Sdk-Date", date)
                    .headers("Authorization", "SDK-HMAC-SHA256 Access=" + entity.getAppKey() + ", Signature=" + signature)
                    .upJson(json)
                    .execute()) {
                if (response.code() != 200 || response.body() == null) {
                    Log.e(TAG, "[getToken] http code " + response.code());
                    return "";
                }
                // optString returns an empty string when sdk_token is absent from the reply.
                return new JSONObject(response.body().string()).optString("sdk_token", "");
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            Log.e(TAG, "[getToken] failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns the HMAC-SHA256 of the UTF-8 content as 64 lowercase hex characters, two for each of
     * the 32 bytes. %02x keeps leading zeros, so the byte 0x0a becomes "0a".
     */
    private static String sign(String secret, String content) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
