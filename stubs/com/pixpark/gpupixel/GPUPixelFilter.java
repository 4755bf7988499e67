// Stand-in for the GPUPixel renderer's filters (a native library that cannot be had): a filter
// keeps the properties it is given and hands each frame on to its targets unchanged.
package com.pixpark.gpupixel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GPUPixelFilter extends GPUPixelSource implements GPUPixelSource.Target {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1L);

    private final String name;
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private volatile long handle;

    private GPUPixelFilter(String name) {
        this.name = name;
        this.handle = NEXT_HANDLE.getAndIncrement();
    }

    /** Creates the filter of the given class name. */
    public static GPUPixelFilter k(String name) {
        return new GPUPixelFilter(name);
    }

    /** The filter's handle; 0 once destroyed. */
    public long a() {
        return handle;
    }

    public void n(String key, float value) {
        properties.put(key, value);
    }

    public void o(String key, int value) {
        properties.put(key, value);
    }

    public void q(String key, float[] value) {
        properties.put(key, value.clone());
    }

    /** The value last set for key, or null. */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return name + "@" + handle;
    }

    @Override
    public void c() {
        super.c();
        handle = 0L;
    }

    @Override
    public void onFrame(byte[] rgba, int width, int height) {
        if (handle != 0L) {
            deliver(rgba, width, height);
        }
    }
}
