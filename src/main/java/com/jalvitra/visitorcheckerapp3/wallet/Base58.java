package com.jalvitra.visitorcheckerapp3.wallet;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Base58Check, as in Bitcoin addresses: version byte, payload and the first four bytes of the
 * double SHA-256 of both, in the Base58 alphabet, each leading zero byte written as '1'.
 */
public class Base58 {

    private static final char[] ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    private static final BigInteger BASE = BigInteger.valueOf(58);

    public static String encodeChecked(int version, byte[] payload) {
        byte[] versioned = new byte[1 + payload.length];
        versioned[0] = (byte) version;
        System.arraycopy(payload, 0, versioned, 1, payload.length);
        byte[] data = Arrays.copyOf(versioned, versioned.length + 4);
        System.arraycopy(ECKey.sha256(ECKey.sha256(versioned)), 0, data, versioned.length, 4);

        StringBuilder encoded = new StringBuilder();
        // Repeated division by 58 gives the digits least significant first, so the string is
        // reversed at the end. Leading zero bytes add nothing to the number and give no digit
        // here.
        for (BigInteger value = new BigInteger(1, data); value.signum() > 0; value = value.divide(BASE)) {
            encoded.append(ALPHABET[value.mod(BASE).intValue()]);
        }
        // Each leading zero byte becomes one '1'. It is appended before the reverse, so it ends up
        // in front: version 0 with a 20-byte zero payload gives 21 '1's.
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            encoded.append(ALPHABET[0]);
        }
        return encoded.reverse().toString();
    }
}
