/*
 * Takes the value inside resultStatus={...} out of the raw string that the Alipay SDK's pay call
 * returns. All other fields are ignored.
 */
package com.seltevel.cctong.util.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // The non-greedy (.*?) stops at the first closing brace, so the example text gives "9000".
        // With no match, resultStatus stays null.
        Matcher matcher = Pattern.compile("resultStatus=\\{(.*?)\\}").matcher(rawResult);
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
