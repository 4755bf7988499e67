package callback;

/**
 * What the frame checks found, told once a run of frames reaches the scanner's threshold: sharp
 * enough, a card border found, the border too small.
 */
public interface FrameCallback {
    void onFrame(boolean clear, boolean hasBorder, boolean tooSmall);
}
