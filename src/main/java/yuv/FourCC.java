package yuv;

/**
 * libyuv's four-character format codes: the four letters packed little-endian into an int.
 */
public final class FourCC {

    /** 'N' 'V' '2' '1': Y plane, then interleaved V and U at half size. */
    public static final int FOURCC_NV21 = 0x3132564E;
    /** 'A' 'B' 'G' 'R': four bytes a pixel, in memory order R, G, B, A. */
    public static final int FOURCC_ABGR = 0x52474241;

    private FourCC() {
    }
}
