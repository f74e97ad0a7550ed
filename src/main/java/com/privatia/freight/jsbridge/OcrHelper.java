package com.privatia.freight.jsbridge;

import android.content.Context;
import android.net.Uri;

import cn.hutool.core.date.DateException;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.dto.baidu.BusinessLicenseDTO;
import com.privatia.freight.dto.baidu.DriverQualificationCertificateDTO;
import com.privatia.freight.dto.baidu.DrivingBackLicenseDTO;
import com.privatia.freight.dto.baidu.DrivingLicenseDTO;
import com.privatia.freight.dto.baidu.LicensePlateDTO;
import com.privatia.freight.dto.baidu.RoadBusinessLicenseDTO;
import com.privatia.freight.dto.baidu.RoadTransportBusinessLicenseDTO;
import com.privatia.freight.dto.baidu.VehicleLicenseBackDTO;
import com.privatia.freight.dto.baidu.VehicleLicenseDTO;
import com.privatia.freight.result.ResultCodeEnum;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrHelper {
    /**
     * Matches any one character outside 0-9, so replaceAll removes each such character and keeps
     * only digits; a recognized text such as "No. 4401-0012" becomes "44010012". Only
     * parseRoadTransportBusinessLicense uses it.
     */
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");

    /**
     * Starts bank card recognition for the image at filePath and returns at once. The callback is
     * answered later from inside the upload that follows either listener method, never directly
     * from the OCR result.
     */
    public static void recognizeBankCard(Context context, String filePath, OcrCallback callback) {
        BankCardParams bankCardParams = new BankCardParams();
        bankCardParams.setImageFile(new File(filePath));
        // The listener is an anonymous class, so filePath and callback are captured from this call
        // and must stay effectively final. Its methods run when the SDK delivers the result or the
        // error.
        OCR.getInstance(context).recognizeBankCard(bankCardParams, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                handleBankCardResult(result);
            }

            // This helper belongs to the anonymous listener and is not part of OnResultListener,
            // so only onResult reaches it. It builds the SUCCESS reply, whose data holds the card
            // number, the bank name, a numeric card type and the local filePath. It then leaves
            // the actual reply to uploadImageInto.
            public void handleBankCardResult(BankCardResult result) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", ResultCodeEnum.SUCCESS.getCode());
                map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                Map<String, Object> map2 = new HashMap<>();
                map2.put("bankCardNumber", result.getBankCardNumber());
                map2.put("bankName", result.getBankName());
                // Maps the SDK enum's name to a number: Unknown gives 0, Debit gives 1 and Credit
                // gives 2. For example, a debit card yields bankCardType 1. A name outside these
                // three leaves the key out of data entirely.
                if("Unknown".equals(result.getBankCardType().name())){
                    map2.put("bankCardType", 0);
                }else if("Debit".equals(result.getBankCardType().name())){
                    map2.put("bankCardType", 1);
                }else if("Credit".equals(result.getBankCardType().name())){
                    map2.put("bankCardType", 2);
                }
                // This is the local path. uploadImageInto replaces it with the filePath the server
                // returns. If the upload fails, the caller gets empty data instead and this map is
                // dropped.
                map2.put("filePath", filePath);
                map.put("data", map2);
                // JSONObject(Map) wraps the nested map2 into a JSONObject. uploadImageInto depends
                // on that when it calls getJSONObject on data.
                JSONObject jsonObject = new JSONObject(map);
                // 上传图片into
                uploadImageInto(filePath, jsonObject, callback);
            }

            @Override
            public void onError(OCRError error) {
                // The SDK's error text is kept and becomes the message of the reply that
                // uploadImage sends once the image is stored.
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }

    /**
     * Front of the vehicle license. The flow is the same as recognizeBankCard, with fields from
     * parseVehicleLicense.
     */
    public static void recognizeVehicleLicense(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeVehicleLicense(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleVehicleLicenseResult(result);
            }

            public void handleVehicleLicenseResult(OcrResponseResult result) {
                try {

                    // getJsonRes gives the raw response text. A JSONException here or from the
                    // parser skips the upload and answers through replyWithFailure, unlike the
                    // onError path, which still uploads the image.
                    JSONObject json = new JSONObject(result.getJsonRes());
                    // This throws only when words_result itself is missing. A bad entry inside it
                    // is swallowed by the parser, which then returns the fields it had filled up
                    // to that point.
                    VehicleLicenseDTO vlDTO = parseVehicleLicense(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("brandType", vlDTO.getBrandType());
                    map2.put("beginDate", vlDTO.getBeginDate());
                    map2.put("useType", vlDTO.getUseType());
                    map2.put("engineNo", vlDTO.getEngineNo());
                    map2.put("vehicleNo", vlDTO.getVehicleNo());
                    map2.put("owner", vlDTO.getOwner());
                    map2.put("adress", vlDTO.getAdress());
                    map2.put("registerDate", vlDTO.getRegisterDate());
                    map2.put("vin", vlDTO.getVin());
                    map2.put("vehicleType", vlDTO.getVehicleType());
                    map2.put("issuer", vlDTO.getIssuer());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }

    /**
     * Back of the vehicle license. The flow is the same as recognizeBankCard, with fields from
     * parseVehicleLicenseBack.
     */
    public static void recognizeVehicleLicenseBack(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        // This is the same SDK call as the front side. The extra parameter asks for the back,
        // whose labels parseVehicleLicenseBack reads.
        ocrRequestParams.putParam("vehicle_license_side", "back");
        OCR.getInstance(context).recognizeVehicleLicense(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleVehicleLicenseBackResult(result);
            }

            public void handleVehicleLicenseBackResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    VehicleLicenseBackDTO vlDTO = parseVehicleLicenseBack(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("checkRecord", vlDTO.getCheckRecord());
                    map2.put("loadCapacity", vlDTO.getLoadCapacity());
                    map2.put("curbWeight", vlDTO.getCurbWeight());
                    map2.put("outlineSize", vlDTO.getOutlineSize());
                    // No setter for length, width or height is called in this class;
                    // parseVehicleLicenseBack sets only outlineSize. These three values are
                    // whatever VehicleLicenseBackDTO's getters yield after that.
                    map2.put("vehicleLength", vlDTO.getVehicleLength());
                    map2.put("vehicleWide", vlDTO.getVehicleWide());
                    map2.put("vehicleHigh", vlDTO.getVehicleHigh());
                    map2.put("passengersCapacity", vlDTO.getPassengersCapacity());
                    map2.put("totalMass", vlDTO.getTotalMass());
                    map2.put("fuelType", vlDTO.getFuelType());
                    map2.put("tractionMass", vlDTO.getTractionMass());
                    map2.put("remark", vlDTO.getRemark());
                    map2.put("fileNo", vlDTO.getFileNo());
                    // carNo comes from the back side's plate-number label and is kept apart from
                    // vehicleNo, which the front side fills.
                    map2.put("carNo", vlDTO.getCarNo());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }

    /**
     * Handles the front of the driving license with the same flow as the other methods. Fields
     * come from parseDrivingLicense, and several of them are dates run through formatDate.
     */
    public static void recognizeDrivingLicense(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeDrivingLicense(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleDrivingLicenseResult(result);
            }

            public void handleDrivingLicenseResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    DrivingLicenseDTO drivingLicense = parseDrivingLicense(json);

                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("licenseNo", drivingLicense.getLicenseNo());
                    map2.put("licenseType", drivingLicense.getLicenseType());
                    // beginDate comes from either of two labels and endDate from the label 至. Each
                    // is formatted to yyyy-MM-dd, or is null when the text is not in yyyyMMdd
                    // form.
                    map2.put("beginDate", drivingLicense.getBeginDate());
                    map2.put("endDate", drivingLicense.getEndDate());
                    map2.put("adress", drivingLicense.getAdress());
                    map2.put("name", drivingLicense.getName());
                    map2.put("nationality", drivingLicense.getNationality());
                    map2.put("birth", drivingLicense.getBirth());
                    map2.put("sex", drivingLicense.getSex());
                    map2.put("firstDate", drivingLicense.getFirstDate());
                    map2.put("issuer", drivingLicense.getIssuer());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles the back of the driving license. It uses the same SDK call as the front, with
     * driving_license_side set to back.
     */
    public static void recognizeDrivingLicenseBack(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        ocrRequestParams.putParam("driving_license_side","back");
        OCR.getInstance(context).recognizeDrivingLicense(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleDrivingLicenseBackResult(result);
            }

            public void handleDrivingLicenseBackResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    DrivingBackLicenseDTO drivingLicense = parseDrivingBackLicense(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("name", drivingLicense.getName());
                    map2.put("record", drivingLicense.getRecord());
                    map2.put("licenseNo", drivingLicense.getLicenseNo());
                    map2.put("fileNo", drivingLicense.getFileNo());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles license plate recognition. The result has color and number directly inside
     * words_result, so parseLicensePlate reads them without iterating labels.
     */
    public static void recognizeLicensePlate(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeLicensePlate(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {

                handleLicensePlateResult(result);
            }

            public void handleLicensePlateResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    // Unlike the label parsers, a missing color or number makes this throw
                    // JSONException, and the caller then gets replyWithFailure without an upload.
                    LicensePlateDTO licensePlate = parseLicensePlate(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("number", licensePlate.getNumber());
                    map2.put("color", licensePlate.getColor());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles the business license. validRangeDate arrives as yyyy-MM-dd or null, converted from
     * the yyyy年MM月dd日 form in parseBusinessLicense.
     */
    public static void recognizeBusinessLicense(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeBusinessLicense(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleBusinessLicenseResult(result);
            }

            public void handleBusinessLicenseResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    BusinessLicenseDTO businessLicense = parseBusinessLicense(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("companyName", businessLicense.getCompanyName());
                    map2.put("legalPerson", businessLicense.getLegalPerson());
                    map2.put("adress", businessLicense.getAdress());
                    map2.put("validRangeDate", businessLicense.getValidRangeDate());
                    map2.put("businessLicenseNo", businessLicense.getBusinessLicenseNo());
                    map2.put("creditCode", businessLicense.getCreditCode());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles the driver qualification certificate through template recognition. recognizeCustom
     * applies the template named by templateSign and answers with a data.ret array instead of
     * words_result.
     */
    public static void recognizeDriverQualificationCertificate(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        //模板ID
        ocrRequestParams.putParam("templateSign", "04339e3cff19a13a86340321fa488616");
        OCR.getInstance(context).recognizeCustom(ocrRequestParams,
                new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleDriverQualificationResult(result);
            }

            public void handleDriverQualificationResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    DriverQualificationCertificateDTO certificate = parseDriverQualificationCertificate(json);
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    // Only licenseNo is returned for this document. It stays null when no
                    // license_key entry came back.
                    map2.put("licenseNo", certificate.getLicenseNo());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles the road business license through template recognition. Besides the upload fields,
     * the reply's data carries only licenseNo.
     */
    public static void recognizeRoadBusinessLicense(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        //模板ID
        ocrRequestParams.putParam("templateSign", "aba01d8783783df8a0dfca33585cb33f");
        OCR.getInstance(context).recognizeCustom(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleRoadBusinessLicenseResult(result);
            }

            public void handleRoadBusinessLicenseResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    RoadBusinessLicenseDTO bl = parseRoadBusinessLicense(json);
                    bl.setFilePath(filePath);

                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("licenseNo", bl.getLicenseNo());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }


    /**
     * Handles the road transport business license through template recognition. Besides a
     * digits-only licenseNo, it returns a start date and an end date split from one vali_date
     * entry.
     */
    public static void recognizeRoadTransportBusinessLicense(Context context, String filePath, OcrCallback callback) {
        OcrRequestParams ocrRequestParams = new OcrRequestParams();
        ocrRequestParams.setImageFile(new File(filePath));
        //模板ID
        ocrRequestParams.putParam("templateSign", "20332a4ac8aae0a02c8298786a66a7b2");
        OCR.getInstance(context).recognizeCustom(ocrRequestParams, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                handleRoadTransportBusinessLicenseResult(result);
            }

            public void handleRoadTransportBusinessLicenseResult(OcrResponseResult result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonRes());
                    RoadTransportBusinessLicenseDTO rtb = parseRoadTransportBusinessLicense(json);
                    rtb.setFilePath(filePath);

                    Map<String, Object> map = new HashMap<>();
                    map.put("code", ResultCodeEnum.SUCCESS.getCode());
                    map.put("message", ResultCodeEnum.SUCCESS.getMessage());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("licenseNo", rtb.getLicenseNo());
                    // timeFrom and timeTo are each a yyyy-MM-dd string or null, independently of
                    // each other, as set in parseRoadTransportBusinessLicense.
                    map2.put("timeFrom", rtb.getTimeFrom());
                    map2.put("timeTo", rtb.getTimeTo());
                    map2.put("filePath", filePath);
                    map.put("data", map2);
                    JSONObject jsonObject = new JSONObject(map);
                    // 上传图片into
                    uploadImageInto(filePath, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithFailure(callback);
                }
            }

            @Override
            public void onError(OCRError error) {
                String errorMsg = error.getMessage();
                // 图上传
                uploadImage(callback, errorMsg, filePath);
            }
        });
    }



    /**
     * Fills a DrivingLicenseDTO from words_result, an object whose keys are the printed labels and
     * whose values hold the text under words. Labels not in the switch are ignored. A missing
     * words_result throws to the caller. Any exception inside the loop, such as an entry without
     * words, is printed and ends the loop. Fields set before it are kept and later ones stay null,
     * so the outcome depends on the object's key order.
     */
    private static DrivingLicenseDTO parseDrivingLicense(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        DrivingLicenseDTO drivingLicense = new DrivingLicenseDTO();
        try {
            Iterator<String> keys = words_result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString throws when an entry lacks words, and the catch below then ends the
                // whole loop, not just this key.
                String words = words_result.getJSONObject(key).getString("words");
                switch (key) {
                    case "证号":
                        drivingLicense.setLicenseNo(words);
                        break;
                    // Two labels both set beginDate. If a response holds both, the one iterated
                    // later wins.
                    case "有效期限":
                        drivingLicense.setBeginDate(formatDate(words));
                        break;
                    case "有效起始日期":
                        drivingLicense.setBeginDate(formatDate(words));
                        break;
                    case "至":
                        drivingLicense.setEndDate(formatDate(words));
                        break;
                    case "准驾车型":
                        drivingLicense.setLicenseType(words);
                        break;
                    case "住址":
                        drivingLicense.setAdress(words);
                        break;
                    case "姓名":
                        drivingLicense.setName(words);
                        break;
                    case "国籍":
                        drivingLicense.setNationality(words);
                        break;
                    case "出生日期":
                        drivingLicense.setBirth(formatDate(words));
                        break;
                    case "性别":
                        drivingLicense.setSex(words);
                        break;
                    case "初次领证日期":
                        drivingLicense.setFirstDate(formatDate(words));
                        break;
                    case "发证单位":
                        drivingLicense.setIssuer(words);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drivingLicense;
    }


    /**
     * 驾驶证背面 识别
     */
    private static DrivingBackLicenseDTO parseDrivingBackLicense(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        DrivingBackLicenseDTO drivingLicense = new DrivingBackLicenseDTO();
        // Follows the same loop rules as parseDrivingLicense: unknown labels are skipped, and the
        // first bad entry ends the loop with earlier fields kept. No field here is date-formatted.
        try {
            Iterator<String> keys = words_result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String words = words_result.getJSONObject(key).getString("words");
                switch (key) {
                    case "档案编号":
                        drivingLicense.setFileNo(words);
                        break;
                    case "证号":
                        drivingLicense.setLicenseNo(words);
                        break;
                    case "姓名":
                        drivingLicense.setName(words);
                        break;
                    case "记录":
                        drivingLicense.setRecord(words);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drivingLicense;
    }


    /**
     * Reads the front of the vehicle license with the same label loop. Only the issue and
     * registration dates go through formatDate, so every other field stays as raw recognized text.
     */
    private static VehicleLicenseDTO parseVehicleLicense(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        VehicleLicenseDTO vehicleLicense = new VehicleLicenseDTO();
        try {
            Iterator<String> keys = words_result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String words = words_result.getJSONObject(key).getString("words");
                switch (key) {
                    case "号牌号码":
                        vehicleLicense.setVehicleNo(words);
                        break;
                    case "所有人":
                        vehicleLicense.setOwner(words);
                        break;
                    case "车辆类型":
                        vehicleLicense.setVehicleType(words);
                        break;
                    case "住址":
                        vehicleLicense.setAdress(words);
                        break;
                    case "发证日期":
                        // The issue-date label is stored as beginDate and formatted to yyyy-MM-dd,
                        // or null when it is not in yyyyMMdd form.
                        vehicleLicense.setBeginDate(formatDate(words));
                        break;
                    case "使用性质":
                        vehicleLicense.setUseType(words);
                        break;
                    case "发证单位":
                        vehicleLicense.setIssuer(words);
                        break;
                    case "品牌型号":
                        vehicleLicense.setBrandType(words);
                        break;
                    case "发动机号码":
                        vehicleLicense.setEngineNo(words);
                        break;
                    case "注册日期":
                        vehicleLicense.setRegisterDate(formatDate(words));
                        break;
                    case "车辆识别代号":
                        vehicleLicense.setVin(words);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vehicleLicense;
    }

    /**
     * Reads the back of the vehicle license. Every field is kept as raw text with no date or
     * number conversion, so weights and sizes keep whatever units the recognized text carries.
     */
    private static VehicleLicenseBackDTO parseVehicleLicenseBack(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        VehicleLicenseBackDTO vehicleLicense = new VehicleLicenseBackDTO();
        try {
            Iterator<String> keys = words_result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String words = words_result.getJSONObject(key).getString("words");
                switch (key) {
                    case "整备质量":
                        vehicleLicense.setCurbWeight(words);
                        break;
                    case "总质量":
                        vehicleLicense.setTotalMass(words);
                        break;
                    case "检验记录":
                        vehicleLicense.setCheckRecord(words);
                        break;
                    case "核定载质量":
                        vehicleLicense.setLoadCapacity(words);
                        break;
                    case "外廓尺寸":
                        vehicleLicense.setOutlineSize(words);
                        break;
                    case "核定载人数":
                        vehicleLicense.setPassengersCapacity(words);
                        break;
                    case "燃油类型":
                        vehicleLicense.setFuelType(words);
                        break;
                    case "准牵引总质量":
                        vehicleLicense.setTractionMass(words);
                        break;
                    case "档案编号":
                        vehicleLicense.setFileNo(words);
                        break;
                    case "备注":
                        vehicleLicense.setRemark(words);
                        break;
                    // The plate-number label appears on this side as well and fills carNo.
                    case "号牌号码":
                        vehicleLicense.setCarNo(words);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vehicleLicense;
    }


    /**
     * words_result here is a flat object with color and number as plain strings, not labelled
     * entries with words. There is no inner catch, so any missing key throws out of this method.
     */
    private static LicensePlateDTO parseLicensePlate(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        LicensePlateDTO licensePlate = new LicensePlateDTO();

        String color = words_result.getString("color");
        String number = words_result.getString("number");

        licensePlate.setColor(color);
        licensePlate.setNumber(number);
        return licensePlate;
    }


    /**
     * Reads business license labels with the same loop rules as parseDrivingLicense. Only the
     * validity label is converted; the rest stay as recognized text.
     */
    private static BusinessLicenseDTO parseBusinessLicense(JSONObject json) throws JSONException {
        JSONObject words_result = json.getJSONObject("words_result");
        BusinessLicenseDTO businessLicense = new BusinessLicenseDTO();
        try {
            Iterator<String> keys = words_result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String words = words_result.getJSONObject(key).getString("words");
                switch (key) {
                    case "单位名称":
                        businessLicense.setCompanyName(words);
                        break;
                    case "法人":
                        businessLicense.setLegalPerson(words);
                        break;
                    case "地址":
                        businessLicense.setAdress(words);
                        break;
                    case "有效期":
                        try {
                            // Expects the yyyy年MM月dd日 form; for example, 2030年05月20日 gives
                            // 2030-05-20. Any other text throws DateException, which is caught
                            // here, so only this field becomes null and the loop goes on.
                            businessLicense.setValidRangeDate(DateUtil.format(DateUtil.parse(words, "yyyy年MM月dd日"), "yyyy-MM-dd"));
                        } catch (DateException e) {
                            businessLicense.setValidRangeDate(null);
                        }
                        break;
                    case "社会信用代码":
                        businessLicense.setCreditCode(words);
                        break;
                    case "证件编号":
                        businessLicense.setBusinessLicenseNo(words);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return businessLicense;
    }


    /**
     * Reads a template result in which data.ret is an array of objects, each with word_name and
     * word. Only license_key is used, and with several such entries the last one wins. There is no
     * catch, so an entry missing word_name or word throws JSONException and the caller answers
     * with replyWithFailure.
     */
    private static DriverQualificationCertificateDTO parseDriverQualificationCertificate(JSONObject json) throws JSONException {
        JSONArray words_result = json.getJSONObject("data").getJSONArray("ret");
        DriverQualificationCertificateDTO driverQualificationCertificate = new DriverQualificationCertificateDTO();
        for(int i=0;i<words_result.length();i++){
            JSONObject object = words_result.getJSONObject(i);
            String wordName = object.getString("word_name");
            String word = object.getString("word");
            if ("license_key".equals(wordName)){
                driverQualificationCertificate.setLicenseNo(word);
            }
        }
        return driverQualificationCertificate;
    }


    /**
     * Uses the same shape and rules as parseDriverQualificationCertificate, filling licenseNo of
     * RoadBusinessLicenseDTO.
     */
    private static RoadBusinessLicenseDTO parseRoadBusinessLicense(JSONObject json) throws JSONException {
        JSONArray words_result = json.getJSONObject("data").getJSONArray("ret");
        RoadBusinessLicenseDTO roadBusinessLicense = new RoadBusinessLicenseDTO();
        for(int i=0;i<words_result.length();i++){
            JSONObject object = words_result.getJSONObject(i);
            String wordName = object.getString("word_name");
            String word = object.getString("word");
            if ("license_key".equals(wordName)){
                roadBusinessLicense.setLicenseNo(word);
            }
        }
        return roadBusinessLicense;
    }



    /**
     * Reads the same data.ret shape, but blank words are skipped, so they cannot overwrite an
     * earlier value. license_key is reduced to its digits, and vali_date is split into two dates.
     */
    private static RoadTransportBusinessLicenseDTO parseRoadTransportBusinessLicense(JSONObject json) throws JSONException {
        JSONArray words_result = json.getJSONObject("data").getJSONArray("ret");
        RoadTransportBusinessLicenseDTO dto = new RoadTransportBusinessLicenseDTO();
        for(int i=0;i<words_result.length();i++){
            JSONObject object = words_result.getJSONObject(i);
            String wordName = object.getString("word_name");
            String word = object.getString("word");
            if ("license_key".equals(wordName) && StrUtil.isNotBlank(word)){
                dto.setLicenseNo(
                        NON_DIGIT_PATTERN.matcher(word).replaceAll(""));
            }else if ("vali_date".equals(wordName) && StrUtil.isNotBlank(word)){
                // vali_date must hold two dates joined by 至. For example, 2020年01月01日至2026年01月01日
                // gives timeFrom 2020-01-01 and timeTo 2026-01-01. A side that does not match
                // yyyy年MM月dd日, or is missing, becomes null, and the other side is kept.
                String[] split = word.split("至");
                try {
                    // When 至 is absent, split[0] is the whole text. It still parses when that text
                    // is a single yyyy年MM月dd日 date: 2020年01月01日 alone gives timeFrom 2020-01-01
                    // and timeTo null.
                    dto.setTimeFrom(DateUtil.format(DateUtil.parse(split[0], "yyyy年MM月dd日"), "yyyy-MM-dd"));
                } catch (DateException e) {
                    dto.setTimeFrom(null);
                }
                try {
                    // Without 至, split has one element, so split[1] throws
                    // ArrayIndexOutOfBoundsException. It is caught together with DateException.
                    dto.setTimeTo(DateUtil.format(DateUtil.parse(split[1], "yyyy年MM月dd日"), "yyyy-MM-dd"));
                } catch (DateException | ArrayIndexOutOfBoundsException e) {
                    dto.setTimeTo(null);
                }

            }
        }
        return dto;
    }





    /**
     * 格式化日期
     */
    private static String formatDate(String dateStr) {
        // Parses the text as yyyyMMdd and reprints it as yyyy-MM-dd, so 19900307 gives 1990-03-07.
        // Text in another form throws DateException, which is printed and turned into null, so
        // callers store null rather than the raw text.
        String result;
        try {
            Date date = DateUtil.parse(dateStr, "yyyyMMdd");
            result = DateUtil.format(date, "yyyy-MM-dd");
        } catch (DateException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }



    /**
     * Sends the failure reply for OCR JSON that cannot be parsed: the FAILED code and message with
     * empty data, through onFailure, and no upload takes place.
     */
    private static void replyWithFailure(OcrCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", ResultCodeEnum.FAILED.getCode());
        map.put("message", ResultCodeEnum.FAILED.getMessage());
        map.put("data", new HashMap<>());
        JSONObject jsonObject = new JSONObject(map);
        callback.onFailure(jsonObject);
    }

    /**
     * Builds the same shape as replyWithFailure but with a caller-given message. Both upload
     * methods use it for a non-200 server code, an unreadable response or a network error.
     */
    private static void replyWithMessage(OcrCallback callback, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", ResultCodeEnum.FAILED.getCode());
        map.put("message", message);
        map.put("data", new HashMap<>());
        JSONObject jsonObject = new JSONObject(map);
        callback.onFailure(jsonObject);
    }

    //单独上传图片
    private static void uploadImage(OcrCallback callback, String message, String filePath) {
        // Runs when OCR failed and uploads the image by itself, so the caller still gets a stored
        // file. The token is read under key TOKEN from the store named SP_TOKEN, opened on
        // MainActivity.webView's context, so that field must be set when this runs.
        TokenStore tokenStore = new TokenStore(MainActivity.webView.getContext(), "SP_TOKEN");
        String token = tokenStore.getString("TOKEN", "");
        // The token travels as the x-access-token query parameter of the upload endpoint.
        String url = "https://www.freight.example/api-platform/api/actions/upload?x-access-token=" + token;
        File imgFile = new File(filePath);
        // params with a File, together with isMultipart(true), sends the image as a multipart form
        // part named file.
        PostRequest request = OkGo.post(url).params("file", imgFile);
        // execute is asynchronous and returns at once. Each branch below ends in one call to the
        // OcrCallback.
        request.isMultipart(true).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // The server's own code field decides success. 200 continues; any other code
                    // forwards the server's message to onFailure through replyWithMessage.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    if (code == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // This local filePath is the server's stored path and shadows the method
                        // parameter, which is the local file. The reply carries the server's
                        // value.
                        String filePath = dataObject.getString("filePath");
                        String uuid = dataObject.getString("uuid");
                        String ossUrl = dataObject.getString("ossUrl");
                        String thumbOssUrl = dataObject.getString("thumbOssUrl");

                        Map<String, Object> map = new HashMap<>();
                        map.put("filePath", filePath);
                        map.put("uuid", uuid);
                        // Uri.encode percent-escapes everything except unreserved characters, so
                        // '/' becomes %2F and ':' becomes %3A. The receiver must decode both URLs
                        // before use.
                        map.put("ossUrl", Uri.encode(ossUrl));
                        map.put("thumbOssUrl", Uri.encode(thumbOssUrl));
                        Map<String, Object> map2 = new HashMap<>();
                        // The reply goes through onSuccess yet carries the FAILED code and the
                        // OCR error text as its message, so the caller still receives the uploaded
                        // file when recognition failed. Callers must branch on code, not on which
                        // callback fired.
                        map2.put("code", ResultCodeEnum.FAILED.getCode());
                        map2.put("message", message);
                        map2.put("data", map);
                        JSONObject uploadJson = new JSONObject(map2);
                        callback.onSuccess(uploadJson);
                    } else {
                        replyWithMessage(callback, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithMessage(callback, "图片上传失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // OkGo reports a transport or HTTP error here, and the response body is not
                // examined.
                replyWithMessage(callback, "图片上传失败");
            }
        });
    }


    //单独上传图片 into  替换data
    public static void uploadImageInto(String filePath, JSONObject json, OcrCallback callback) {
        // Runs after a successful OCR parse: it uploads the image, then merges the stored file's
        // details into the data object of json. The json passed in must hold data as a JSONObject;
        // otherwise getJSONObject throws and the caller gets the generic upload-failure message.
        TokenStore tokenStore = new TokenStore(MainActivity.webView.getContext(), "SP_TOKEN");
        String token = tokenStore.getString("TOKEN", "");
        String url = "https://www.freight.example/api-platform/api/actions/upload?x-access-token=" + token;
        File imgFile = new File(filePath);
        PostRequest request = OkGo.post(url).params("file", imgFile);
        request.isMultipart(true).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    if (code == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String filePath = dataObject.getString("filePath");
                        String uuid = dataObject.getString("uuid");
                        String ossUrl = dataObject.getString("ossUrl");
                        String thumbOssUrl = dataObject.getString("thumbOssUrl");
                        // jsonObject2 is the same object held inside json, so the puts below also
                        // change json. Existing keys are overwritten, including the local filePath
                        // set by the handler.
                        JSONObject jsonObject2 = json.getJSONObject("data");
                        jsonObject2.put("filePath",filePath);
                        jsonObject2.put("uuid",uuid);
                        jsonObject2.put("ossUrl",Uri.encode(ossUrl));
                        jsonObject2.put("thumbOssUrl",Uri.encode(thumbOssUrl));

                        Map<String, Object> map = new HashMap<>();
                        // The outer reply is rebuilt with the SUCCESS code and message around the
                        // merged data, whereas uploadImage reports FAILED.
                        map.put("code",ResultCodeEnum.SUCCESS.getCode());
                        map.put("message",ResultCodeEnum.SUCCESS.getMessage());
                        map.put("data",jsonObject2);
                        JSONObject jsonObject1 = new JSONObject(map);
                        callback.onSuccess(jsonObject1);
                    } else {
                        replyWithMessage(callback, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    replyWithMessage(callback, "图片上传失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a transport or HTTP error the parsed OCR fields are dropped, and the caller
                // gets only the failure message with empty data.
                replyWithMessage(callback, "图片上传失败");
            }
        });
    }


    /**
     * These are the replies to the caller. onSuccess gets a JSONObject with code, message and
     * data, and it may carry FAILED when OCR failed but the upload worked. onFailure gets FAILED,
     * a message and empty data.
     */
    public interface OcrCallback {
        /**
         * Every call in this class passes a JSONObject here, despite the Object type.
         */
        void onSuccess(Object result);

        /**
         * This also receives a JSONObject, built by replyWithFailure or replyWithMessage, despite
         * the parameter's name.
         */
        void onFailure(Object msg);
    }
}
