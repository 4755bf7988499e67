package util;

import java.security.SecureRandom;

/**
 * The key that a request is encrypted with: 16 random bytes in hex, new at every call, so no two
 * requests share a key and none can be told in advance.
 */
public final class DeviceIdProvider {

    private static final SecureRandom RANDOM = new SecureRandom();

    private DeviceIdProvider() {
    }

    public static String getDeviceId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
