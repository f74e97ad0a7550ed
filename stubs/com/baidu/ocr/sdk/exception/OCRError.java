package com.baidu.ocr.sdk.exception;

/**
 * Stand-in for the OCR SDK's error: the service's error code and message.
 */
public class OCRError extends Exception {
    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
