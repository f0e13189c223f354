package util;

import java.nio.charset.StandardCharsets;

public final class CipherKeys {
    // The 16-byte AES key that the app's encrypted .dat images are made with.
    public static final byte[] IMAGE_KEY = "ImagePuzzleKey16".getBytes(StandardCharsets.US_ASCII);

    private CipherKeys() {
    }
}
