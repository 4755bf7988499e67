/*
 * Int status values: negative values mean cancelled, failed or error, zero means none, and 1 to 10
 * name states from idle through ready. They are plain ints, not an enum.
 */
package search;


public abstract class ProcessTipCode {
    public static final int STATUS_CANCELLED = -4;
    public static final int STATUS_FAILED = -3;
    public static final int STATUS_ERROR = -2;
    /**
     * Shares -1 with STATUS_UNSET, so the two cannot be told apart or used as separate switch
     * cases.
     */
    @Deprecated
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_NONE = 0;
    /**
     * Shares 0 with STATUS_NONE, with the same effect on comparisons and switch cases.
     */
    @Deprecated
    public static final int STATUS_OK = 0;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_PROCESSING = 4;
    public static final int STATUS_COMPLETE = 5;
    public static final int STATUS_MATCHING = 6;
    public static final int STATUS_EXTRACTING = 7;
    public static final int STATUS_ALIGNING = 8;
    public static final int STATUS_DETECTING = 9;
    public static final int STATUS_READY = 10;
}
