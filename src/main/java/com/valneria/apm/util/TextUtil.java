package com.valneria.apm.util;

public class TextUtil {
    /**
     * Decodes a text that the product hides. The product's encoding is not part of this tree:
     * every text gives null, which stands for "no value".
     */
    public static String decode(String encoded) {
        return null;
    }
}
