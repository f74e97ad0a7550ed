package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the OCR SDK's bank card request.
 */
public class BankCardParams extends OcrRequestParams {
}
