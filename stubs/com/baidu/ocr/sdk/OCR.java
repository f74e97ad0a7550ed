package com.baidu.ocr.sdk;

import android.content.Context;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stubhost.HostSetting;

/**
 * Stand-in for the OCR SDK: sends the image (base64 form field "image") and the request's
 * parameters to the recognition endpoint, which stubhost.HostSetting points at this machine, and
 * hands back the JSON it gets, or an OCRError for an error_code answer or a failed request.
 * Listeners hear on a worker thread.
 */
public class OCR {
    private static final String BASE = "https://aip.baidubce.com/rest/2.0/";
    private static OCR instance;

    private OCR() {
    }

    /**
     * Any caller gets an instance that recognises at once here, and the requests carry no access
     * token, unlike the SDK, which must first be given one through its initAccessToken call before
     * recognition succeeds.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        send("ocr/v1/bankcard", params, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult response) {
                BankCardResult result = new BankCardResult();
                result.setJsonRes(response.getJsonRes());
                try {
                    JSONObject card = new JSONObject(response.getJsonRes()).getJSONObject("result");
                    result.setBankCardNumber(card.optString("bank_card_number"));
                    result.setBankName(card.optString("bank_name"));
                    int type = card.optInt("bank_card_type");
                    BankCardResult.BankCardType[] types = BankCardResult.BankCardType.values();
                    result.setBankCardType(type >= 0 && type < types.length ? types[type] : BankCardResult.BankCardType.Unknown);
                } catch (JSONException e) {
                    listener.onError(new OCRError(-1, e.getMessage()));
                    return;
                }
                listener.onResult(result);
            }

            @Override
            public void onError(OCRError error) {
                listener.onError(error);
            }
        });
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        send("ocr/v1/vehicle_license", params, listener);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        send("ocr/v1/driving_license", params, listener);
    }

    public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        send("ocr/v1/license_plate", params, listener);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        send("ocr/v1/business_license", params, listener);
    }

    public void recognizeCustom(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        send("solution/v1/iocr/recognise", params, listener);
    }

    private void send(String path, OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        FormBody.Builder form = new FormBody.Builder();
        try {
            form.add("image", Base64.encodeToString(Files.readAllBytes(params.getImageFile().toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            listener.onError(new OCRError(-1, "image file can not be read: " + e.getMessage()));
            return;
        }
        for (Map.Entry<String, String> param : params.getParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(HostSetting.rewrite(BASE + path)).post(form.build()).build();
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new OCRError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    listener.onError(new OCRError(response.code(), "bad answer: " + body));
                    return;
                }
                if (json.has("error_code")) {
                    listener.onError(new OCRError(json.optInt("error_code"), json.optString("error_msg")));
                    return;
                }
                OcrResponseResult result = new OcrResponseResult();
                result.setJsonRes(body);
                listener.onResult(result);
            }
        });
    }
}
