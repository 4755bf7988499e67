// Stand-in for an obfuscated runtime helper (a Kotlin-style int progression): the ints from first
// up to last, step apart, in ascending order.
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgression implements Iterable<Integer> {

    final int first;
    final int last;
    final int step;

    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private long next = first;

            @Override
            public boolean hasNext() {
                return next <= last;
            }

            @Override
            public Integer next() {
                if (next > last) {
                    throw new NoSuchElementException();
                }
                int value = (int) next;
                next += step;
                return value;
            }
        };
    }
}
