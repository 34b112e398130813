package app.network.codec;

import android.util.Base64;

/**
 * First step of the API replies' encoding: the body is the Base64 text of the key byte followed by
 * the shifted bytes (see ResponseDecoder). Text that is not Base64 throws IllegalArgumentException.
 */
public class ByteDecoder {
    /**
     * Base64.DEFAULT takes the standard alphabet and tolerates padding and line breaks in the
     * text.
     */
    public static byte[] decode(String src) {
        return Base64.decode(src, Base64.DEFAULT);
    }
}
