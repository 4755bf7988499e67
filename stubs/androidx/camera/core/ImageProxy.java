// Stand-in for CameraX's androidx.camera.core.ImageProxy (not served by any registry here): a
// camera frame, wrapping the android.media.Image the camera handed over with its rotation.
package androidx.camera.core;

import android.media.Image;

public class ImageProxy {

    private final Image image;
    private final ImageInfo imageInfo;

    public ImageProxy(Image image, int rotationDegrees) {
        this.image = image;
        this.imageInfo = new ImageInfo(rotationDegrees);
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
