// Stand-in for androidx FragmentContainerView (its AAR's dependencies can't be resolved by Maven
// here): a plain ViewGroup that holds a fragment's views.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FragmentContainerView extends FrameLayout {

    public FragmentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
