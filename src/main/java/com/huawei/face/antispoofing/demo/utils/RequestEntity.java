/*
 * Plain mutable holder for the inputs of the SDK token request: credentials, endpoint parts and
 * the fields sent in the JSON body. HwFaceClientAksk reads it only through the getters. No setter
 * validates anything, so null and empty values pass straight through.
 */
package com.huawei.face.antispoofing.demo.utils;

/**
 * 获取 sdk token 的请求参数
 */
public class RequestEntity {
    /**
     * appKey goes into the Authorization header as the access id. appSecret only keys the HMAC
     * signature and is not itself put into the request.
     */
    private String appKey;
    private String appSecret;
    /**
     * region and projectId are placed directly into the request host and path.
     */
    private String region;
    private String projectId;
    /**
     * The remaining fields are written to the JSON body as process_type, face_image2,
     * idcard_image1, idcard_image2, verification_name and verification_id.
     */
    private String processType;
    private String faceImage2;
    private String idcardImage1;
    private String idcardImage2;
    private String verificationName;
    private String verificationId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public String getFaceImage2() {
        return faceImage2;
    }

    public void setFaceImage2(String faceImage2) {
        this.faceImage2 = faceImage2;
    }

    public String getIdcardImage1() {
        return idcardImage1;
    }

    public void setIdcardImage1(String idcardImage1) {
        this.idcardImage1 = idcardImage1;
    }

    public String getIdcardImage2() {
        return idcardImage2;
    }

    public void setIdcardImage2(String idcardImage2) {
        this.idcardImage2 = idcardImage2;
    }

    public String getVerificationName() {
        return verificationName;
    }

    public void setVerificationName(String verificationName) {
        this.verificationName = verificationName;
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }
}
