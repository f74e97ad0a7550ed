package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the OCR SDK's bank card result, read from result.bank_card_number, bank_name and
 * bank_card_type (0 unknown, 1 debit, 2 credit).
 */
public class BankCardResult extends OcrResponseResult {

    public enum BankCardType {
        Unknown, Debit, Credit
    }

    private String bankCardNumber;
    private String bankName;
    private BankCardType bankCardType = BankCardType.Unknown;

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }

    public void setBankCardType(BankCardType bankCardType) {
        this.bankCardType = bankCardType;
    }
}
