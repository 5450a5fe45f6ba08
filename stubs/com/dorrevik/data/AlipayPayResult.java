/*
 * Stand-in for the pay SDK's Alipay result (com.dorrevik.data.AlipayPayResult): parses
 * resultStatus={...};result={...};memo={...}.
 */
package com.dorrevik.data;

public class AlipayPayResult {
    private String resultStatus;
    private String result;

    public AlipayPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        return part.substring(prefix.length(), part.lastIndexOf('}'));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
