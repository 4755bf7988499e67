// Stand-in for CameraX's androidx.camera.core.ImageInfo (not served by any registry here): the
// metadata of a camera frame; the clockwise rotation that makes the frame upright.
package androidx.camera.core;

public class ImageInfo {

    private final int rotationDegrees;

    public ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
