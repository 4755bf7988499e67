package tasks;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Turns ABGR bytes (R, G, B, A in memory) into ARGB pixels, one child task a chunk: each chunk
 * runs from its start index up to the next chunk's start, the last one up to the end of pixels.
 */
public final class PixelConversionTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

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
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        for (int i = 0; i < chunkStarts.size(); i++) {
            int start = chunkStarts.get(i);
            int end = i + 1 < chunkStarts.size() ? chunkStarts.get(i + 1) : pixels.length;
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (child, childContinuation) -> {
                convert(start, end);
                return Unit.INSTANCE;
            });
        }
        // The chunks are the scope's children: runBlocking waits for them.
        if (completion != null) {
            completion.resumeWith(null);
        }
        return Unit.INSTANCE;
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
