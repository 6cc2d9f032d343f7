// Working replacement of net.iharder.utils.Base64 (iharder's Base64 under another package): hands on to the served library net.iharder:base64.
package net.iharder.utils;

import java.io.IOException;
import java.io.Serializable;

public final class Base64 {

    private Base64() {
    }

    /** The object's Java serialization, in Base64. */
    public static String encodeObject(Serializable object) throws IOException {
        return net.iharder.Base64.encodeObject(object);
    }

    public static Object decodeToObject(String encoded) throws IOException, ClassNotFoundException {
        return net.iharder.Base64.decodeToObject(encoded);
    }
}
