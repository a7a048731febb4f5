// Stand-in for Sceneform's FixedWidthViewSizer: a fixed width in metres, the height following the view's aspect.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public class FixedWidthViewSizer implements ViewSizer {
    private final float widthMeters;

    public FixedWidthViewSizer(float widthMeters) {
        if (widthMeters <= 0f) throw new IllegalArgumentException("widthMeters must be greater than zero.");
        this.widthMeters = widthMeters;
    }

    public float getWidth() { return widthMeters; }

    @Override
    public Vector3 getSize(View view) {
        int w = view.getWidth(), h = view.getHeight();
        float height = w == 0 ? 0f : widthMeters * h / w;
        return new Vector3(widthMeters, height, 0f);
    }
}
