/*
 * Immutable search settings built through Builder. The constructor copies each Builder field into
 * a public final field, and each field also has a getter. Builder fields start at threshold 0.85,
 * a delay of 2000 ms, a timeout of 3000 ms, maxFaces 1 and mode N_SEARCH_1; alignment, matching,
 * logging, saving and the legacy flag start off, and listener and lifecycleOwner start null. None
 * of the values is checked, so out-of-range numbers pass through unchanged.
 */
package search;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

public final class SearchConfig {

    public final SearchMode mode;
    public final float threshold;
    public final boolean enableLog;
    public final long delayMillis;
    public final long timeoutMillis;
    public final FaceSearchListener listener;
    public final Context context;
    public final boolean legacyFlag;
    public final boolean saveFaceImage;
    public final boolean enableAlignment;
    public final int maxFaces;
    public final boolean enableMatch;
    public final LifecycleOwner lifecycleOwner;



    public enum SearchMode {

        N_SEARCH_1,
        N_SEARCH_M,

        SINGLE_IMAGE
    }

    /**
     * Values are copied when the config is built, so later setter calls on the same Builder do not
     * change this config; the listener, context and lifecycle owner are still shared by reference.
     */
    public SearchConfig(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.threshold = builder.threshold;
        this.lifecycleOwner = builder.lifecycleOwner;
        this.delayMillis = builder.delayMillis;
        this.timeoutMillis = builder.timeoutMillis;
        this.mode = builder.mode;

        this.maxFaces = builder.maxFaces;
        this.legacyFlag = builder.legacyFlag;
        this.saveFaceImage = builder.saveFaceImage;
        this.enableAlignment = builder.enableAlignment;
        this.enableMatch = builder.enableMatch;
        this.enableLog = builder.enableLog;
    }

    /**
     * The fields are public and can be set directly or through the chained setters, which all
     * return this.
     */
    public static class Builder {
        public final Context context;
        public FaceSearchListener listener;
        public float threshold = 0.85F;
        public LifecycleOwner lifecycleOwner;
        public boolean legacyFlag;
        public boolean saveFaceImage;
        public boolean enableAlignment = false;
        public boolean enableMatch = false;
        public boolean enableLog;
        public long delayMillis = 2000L;
        public long timeoutMillis = 3000L;
        public int maxFaces = 1;
        public SearchMode mode = SearchMode.N_SEARCH_1;

        /**
         * The context is stored exactly as passed, with no conversion to the application context,
         * and there is no setter for it.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public final Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public final Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public final Builder setName(String name) {
            return this;
        }

        public final Builder setTag(String tag) {
            return this;
        }

        @Deprecated
        public final Builder setLegacyFlag(Boolean legacyFlag) {
            this.legacyFlag = legacyFlag;
            return this;
        }

        public final Builder setLifecycleOwner(LifecycleOwner owner) {
            this.lifecycleOwner = owner;
            return this;
        }

        public final Builder setSaveFaceImage(boolean saveFaceImage) {
            this.saveFaceImage = saveFaceImage;
            return this;
        }

        public final Builder setEnableAlignment(boolean enableAlignment) {
            this.enableAlignment = enableAlignment;
            return this;
        }

        public final Builder setEnableMatch(boolean enableMatch) {
            this.enableMatch = enableMatch;
            return this;
        }

        public final Builder setListener(FaceSearchListener listener) {
            this.listener = listener;
            return this;
        }

        public final Builder setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public final Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public final Builder setMode(SearchMode mode) {
            this.mode = mode;
            return this;
        }

        public final Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Each call returns a new independent config, so one Builder can produce several configs,
         * changing settings between calls.
         */
        public final SearchConfig build() {
            return new SearchConfig(this);
        }
    }


    public FaceSearchListener getListener() {
        return listener;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEnableAlignment() {
        return enableAlignment;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public SearchMode getMode() {
        return mode;
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Returns the value set through the deprecated setLegacyFlag, which is false unless it was
     * changed.
     */
    @Deprecated
    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    public boolean isSaveFaceImage() {
        return saveFaceImage;
    }

    public boolean isEnableMatch() {
        return enableMatch;
    }

}
