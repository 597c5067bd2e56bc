/*
 * Splits a raw payment result string on ";" and, for each part, takes the text between "key={" and
 * the last "}" as resultStatus, result or memo. A null input leaves all three null, as does any
 * key that never appears.
 */
package com.zenlevio.app.haima.bean;

/**
 * 支付宝返回的结果串 resultStatus={..};result={..};memo={..} 拆成三项。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, because "resultStatus..." also starts
            // with "result" and would otherwise be stored as result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /**
     * Example: for the part "memo={ok}", the prefix "memo={" has length 6 and the last "}" is at
     * index 8, giving "ok".
     */
    private String valueOf(String part, String key) {
        String prefix = key + "={";
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
