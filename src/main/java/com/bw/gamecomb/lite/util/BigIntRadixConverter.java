/*
 * Holds the same radix conversion as BigIntRadixCodec: values become text in the digits 0-9, a-z,
 * A-Z, and text is summed back by positional weight.
 */
package com.bw.gamecomb.lite.util;

import java.math.BigInteger;

public class BigIntRadixConverter {
    /**
     * Digit values are '0'-'9' for 0-9, 'a'-'z' for 10-35 and 'A'-'Z' for 36-61; every other
     * character counts as 0.
     */
    private static int digitValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        }
        if (c >= 'a' && c <= 'z') {
            return c - 87;
        }
        if (c < 'A' || c > 'Z') {
            return 0;
        }
        return c - 29;
    }

    public static String toRadixString(BigInteger value, int radix) {
        if (value.signum() == 0) {
            return "0";
        }
        // Higher digits come from recursing on value / radix, and the digit for value mod radix is
        // appended last. Example: 10 in radix 2 yields "0" + "1010" before the leading zeros are
        // trimmed.
        String digits = toRadixString(value.divide(BigInteger.valueOf(radix)), radix) + "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(value.mod(BigInteger.valueOf(radix)).shortValue());
        int length = digits.length();
        char[] chars = digits.toCharArray();
        int start = 0;
        // Drops the "0" that the base case places in front, so "01010" becomes "1010".
        while (start < length && '0' == chars[start]) {
            start++;
        }
        // an all-zero result is returned unchanged
        if (start >= length) {
            start = 0;
        }
        return digits.substring(start, length);
    }

    public static BigInteger parseRadix(String str, int radix) {
        BigInteger result = new BigInteger("0");
        int length = str.length();
        for (int pos = length - 1; pos >= 0; pos--) {
            // Each character is multiplied by radix raised to its distance from the right end.
            // Example: "1010" in radix 2 gives 8 + 0 + 2 + 0 = 10.
            result = result.add(BigInteger.valueOf(radix).pow((length - pos) - 1).multiply(BigInteger.valueOf(digitValue(str.charAt(pos)))));
        }
        return result;
    }
}
