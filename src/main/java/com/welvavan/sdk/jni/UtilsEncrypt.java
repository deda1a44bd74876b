package com.welvavan.sdk.jni;

import java.util.Random;

/**
 * Helpers the pay request uses to mask what it sends; plain Java, no native library.
 */
public class UtilsEncrypt {
    private static final Random sRandom = new Random();

    /**
     * A small random int (0 to 99), XORed with the token length by PayMgr.pay.
     */
    public static int radomInt() {
        // The bound is exclusive: 0 to 99. One generator serves all callers.
        return sRandom.nextInt(100);
    }
}
