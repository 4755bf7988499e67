package util;

import java.security.SecureRandom;

/**
 * A random id for this installation's process, made once. It is also the key that requests are
 * encrypted with.
 */
public final class DeviceIdProvider {

    private static volatile String deviceId;

    private DeviceIdProvider() {
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            synchronized (DeviceIdProvider.class) {
                if (deviceId == null) {
                    byte[] bytes = new byte[8];
                    new SecureRandom().nextBytes(bytes);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(String.format("%02x", b));
                    }
                    deviceId = sb.toString();
                }
            }
        }
        return deviceId;
    }
}
