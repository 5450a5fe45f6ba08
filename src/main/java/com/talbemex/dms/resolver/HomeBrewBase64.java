package com.talbemex.dms.resolver;

/**
 * Base64 (RFC 4648 alphabet, '=' padding) for the resolver's request signatures, on one line.
 */
final class HomeBrewBase64 {

    static final int NO_WRAP = 2;

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private HomeBrewBase64() {
    }

    static String encodeToString(byte[] input, int flags) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length; i += 3) {
            int n = Math.min(3, input.length - i);
            int bits = (input[i] & 0xff) << 16;
            if (n > 1) bits |= (input[i + 1] & 0xff) << 8;
            if (n > 2) bits |= input[i + 2] & 0xff;
            for (int k = 0; k < 4; k++) {
                out.append(k <= n ? ALPHABET[(bits >> (18 - 6 * k)) & 0x3f] : '=');
            }
        }
        return out.toString();
    }
}
