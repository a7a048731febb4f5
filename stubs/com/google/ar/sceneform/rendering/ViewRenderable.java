// Stand-in for Sceneform's ViewRenderable: an Android view placed in the scene; the view is inflated,
// measured and laid out at its own size as Sceneform does to render it, and kept; nothing is drawn into the scene.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.sceneform.collision.Box;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum VerticalAlignment { BOTTOM, CENTER, TOP }

    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    private final View view;
    private ViewSizer sizer;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;

    private ViewRenderable(Builder builder) {
        view = builder.view;
        layOut(view);
        sizer = builder.sizer;
        verticalAlignment = builder.verticalAlignment;
        horizontalAlignment = builder.horizontalAlignment;
        setCollisionShape(new Box(sizer.getSize(view)));
    }

    /** Measures and lays out the view at the size its layout params give (its content's size where they give none). */
    private static void layOut(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(spec(params == null ? -1 : params.width), spec(params == null ? -1 : params.height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static int spec(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() { return view; }
    public ViewSizer getSizer() { return sizer; }

    public void setSizer(ViewSizer sizer) {
        this.sizer = sizer;
        setCollisionShape(new Box(sizer.getSize(view)));
    }

    public VerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(VerticalAlignment a) { verticalAlignment = a; }
    public HorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(HorizontalAlignment a) { horizontalAlignment = a; }

    public static final class Builder {
        private Context context;
        private int layoutRes;
        private View view;
        /**
         * The default sizer fixes the width at one metre, unlike Sceneform, whose default sizer
         * converts 250 dp to one metre.
         */
        private ViewSizer sizer = new FixedWidthViewSizer(1f);
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;
        private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;

        public Builder setView(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            this.view = null;
            return this;
        }

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setSizer(ViewSizer sizer) { this.sizer = sizer; return this; }
        public Builder setVerticalAlignment(VerticalAlignment a) { verticalAlignment = a; return this; }
        public Builder setHorizontalAlignment(HorizontalAlignment a) { horizontalAlignment = a; return this; }

        /** Inflates the view (if given as a layout) and answers the renderable. */
        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> result = new CompletableFuture<>();
            try {
                if (context == null) throw new IllegalStateException("ViewRenderable must have a source.");
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
                }
                result.complete(new ViewRenderable(this));
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
            return result;
        }
    }
}
