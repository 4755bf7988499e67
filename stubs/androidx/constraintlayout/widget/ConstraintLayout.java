// Stand-in for androidx ConstraintLayout (its AAR's dependencies can't be resolved by Maven here):
// a plain ViewGroup that lays its children out like a FrameLayout.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
