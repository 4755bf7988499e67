package com.selmeVan.demo.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The cover view over the camera preview of the face screens. */
public class FaceCoverView extends View {

    public FaceCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
