package tasks;

import coroutines.Continuation;
import coroutines.CoroutineScope;
import coroutines.SuspendBlock;

import java.util.List;

/**
 * Turns ABGR bytes (R, G, B, A in memory) into ARGB pixels, one child task a chunk: each chunk
 * runs from its start index up to the next chunk's start, the last one up to the end of pixels.
 */
public final class PixelConversionTask implements SuspendBlock<Object> {

    private final List<Integer> chunkStarts;
    private final int[] pixels;
    private final byte[] bytes;
    private final Continuation<Object> completion;

    public PixelConversionTask(List<Integer> chunkStarts, int[] pixels, byte[] bytes, Continuation<Object> completion) {
        this.chunkStarts = chunkStarts;
        this.pixels = pixels;
        this.bytes = bytes;
        this.completion = completion;
    }

    @Override
    public Object invoke(CoroutineScope scope) {
        for (int i = 0; i < chunkStarts.size(); i++) {
            int start = chunkStarts.get(i);
            int end = i + 1 < chunkStarts.size() ? chunkStarts.get(i + 1) : pixels.length;
            scope.launch(() -> convert(start, end));
        }
        // The chunks are the scope's children: whoever owns the scope waits for them.
        if (completion != null) {
            completion.resumeWith(null);
        }
        return null;
    }

    private void convert(int start, int end) {
        for (int i = start; i < end; i++) {
            int r = bytes[4 * i] & 0xff;
            int g = bytes[4 * i + 1] & 0xff;
            int b = bytes[4 * i + 2] & 0xff;
            int a = bytes[4 * i + 3] & 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
