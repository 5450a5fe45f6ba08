package com.bw.gamecomb.lite.util;

import java.math.BigInteger;

public class BigIntRadixCodec {
    /**
     * Maps '0'-'9' to 0-9, 'a'-'z' to 10-35 and 'A'-'Z' to 36-61, for example 'A' (65) - 29 = 36.
     * Any other character counts as 0.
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

    /**
     * Recurses on quotient then appends the remainder digit, so the 62-symbol alphabet bounds the
     * radix. For example, 255 in radix 16 builds "0"+"f"+"f", and the leading '0' is stripped to
     * give "ff".
     */
    public static String toRadixString(BigInteger bigInteger, int i) {
        if (bigInteger.signum() == 0) {
            return "0";
        }
        String divide = toRadixString(bigInteger.divide(BigInteger.valueOf((long) i)), i) + "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(bigInteger.mod(BigInteger.valueOf((long) i)).shortValue());
        int length = divide.length();
        char[] toCharArray = divide.toCharArray();
        int i2 = 0;
        while (i2 < length && '0' == toCharArray[i2]) {
            i2++;
        }
        // an all-zero result is returned unchanged
        if (i2 >= length) {
            i2 = 0;
        }
        return divide.substring(i2, length);
    }

    /**
     * Sums digit times radix to the power of its position, going right to left. For example, "ff"
     * in radix 16 gives 15*16 + 15*1 = 255.
     */
    public static BigInteger parseRadix(String str, int i) {
        BigInteger bigInteger = new BigInteger("0");
        int length = str.length();
        for (int i2 = length - 1; i2 >= 0; i2--) {
            bigInteger = bigInteger.add(BigInteger.valueOf((long) i).pow((length - i2) - 1).multiply(BigInteger.valueOf((long) digitValue(str.charAt(i2)))));
        }
        return bigInteger;
    }
}
