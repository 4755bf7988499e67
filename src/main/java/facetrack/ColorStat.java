package facetrack;

/** Mean channels and luma of the lit pixels of one face crop, and the share of pixels that were lit. */
public final class ColorStat {
    public final double red;
    public final double green;
    public final double blue;
    public final int brightness;
    public final float validRatio;

    public ColorStat(double red, double green, double blue, int brightness, float validRatio) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.brightness = brightness;
        this.validRatio = validRatio;
    }
}
