// Stand-in for the GPUPixel renderer's frame source (a native library that cannot be had): a
// source hands each frame, as RGBA bytes, to the targets linked to it.
package com.pixpark.gpupixel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GPUPixelSource {

    /** What a source can hand frames to: a filter or a sink. */
    public interface Target {

        void onFrame(byte[] rgba, int width, int height);
    }

    private final List<Target> targets = new CopyOnWriteArrayList<>();

    /** Links target after this source; a target already linked is not added twice. */
    public void b(Target target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    /** Unlinks target. */
    public void h(Target target) {
        targets.remove(target);
    }

    /** Unlinks every target. */
    public void g() {
        targets.clear();
    }

    /** Destroys the source: it hands no more frames on. */
    public void c() {
        targets.clear();
    }

    protected final void deliver(byte[] rgba, int width, int height) {
        for (Target target : targets) {
            target.onFrame(rgba, width, height);
        }
    }
}
