/*
 * Places an overlay frame and records that placement on an AutoResizeTextView as its reference
 * layout, packaged as a Runnable so the work can be posted and run later. run rotates the frame,
 * moves it to the given point less the offset a_2.j(26.0F) returns on each axis, then gives the
 * text view the frame's resulting coordinates, the width and height values and the rotation, and
 * finally passes the anchor to a_2.x.
 */
package app.editor.ui;

import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import app.colorpicker.ColorPickerLayout;

import android.support.v4.media.a_2;

import com.dordato.texteditor.texteditor.components.AutoResizeTextView;

public final class StickerPlacer implements Runnable {

    public final View anchor;
    public final AutoResizeTextView textView;
    public final int color;
    public final float x, y;
    public final float rotation;
    public final FrameLayout frame;
    public final int flags;

    public StickerPlacer(FrameLayout overlay, float x, float y, float rotation, AutoResizeTextView textView, int flags, int color, View anchor) {
        this.frame = overlay;
        this.rotation = rotation;
        this.x = x;
        this.y = y;
        this.textView = textView;
        this.flags = flags;
        this.color = color;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        frame.setRotation(rotation);
        int initialValue = ColorPickerLayout.Companion.getBaseValue();
        frame.setX(x - a_2.j(26.0F));
        frame.setY(y - a_2.j(26.0F));
        // The coordinates are read back after setX and setY so the text view stores where the
        // frame actually ended up, offset included.
        float frameX = frame.getX();
        float frameY = frame.getY();
        // flags and color are the frame's width and height: with the rotation and position they
        // become the text view's reference layout.
        textView.setOriginalLayoutWidth(flags);
        textView.setOriginalLayoutHeight(color);
        textView.setDefaultRotation(rotation);
        PointF position = textView.getOriginalLayoutPosition();
        // The position is written into the PointF that getOriginalLayoutPosition returns; no
        // setter is called for it.
        position.x = frameX;
        position.y = frameY;

        a_2.x(anchor);
    }
}
