package com.ai.face.faceSearch.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The overlay view of the face-search screens. */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
