/*
 * Holds five public static int arrays of attribute resource ids, mostly read from the generated
 * R.attr class; the class is abstract, has no methods and keeps no other state.
 */
package app.attrs;

import com.elsadex.instaxsquarelink.R;

public abstract class AttrResourceIds {
    /**
     * Twenty-one ids whose positions follow this literal order, so inserting an entry shifts the
     * index of every later one.
     */
    public static final int[] PRIMARY_ATTRS = { R.attr.circle_color, R.attr.circle_fill, R.attr.circle_progress_color, R.attr.circle_stroke_width, R.attr.circle_x_radius, R.attr.circle_y_radius, R.attr.end_angle,
            R.attr.lock_enabled, R.attr.maintain_equal_circle, R.attr.max, R.attr.move_outside_circle, R.attr.pointer_alpha_ontouch, R.attr.pointer_color, R.attr.pointer_halo_border_width, R.attr.pointer_halo_color, R.attr.pointer_halo_color_ontouch,
            R.attr.pointer_halo_width, R.attr.pointer_radius, R.attr.progress, R.attr.start_angle, R.attr.use_custom_radii };
    /**
     * Each of this array and the next holds a single id at index 0.
     */
    public static final int[] BADGE_ATTRS = { R.attr.imageTag };
    public static final int[] DIVIDER_ATTRS = { R.attr.centerVerticalToCard };
    public static final int[] TOOLBAR_ATTRS = { R.attr.activeDotDrawable, R.attr.inactiveDotDrawable, R.attr.dotHeight, R.attr.dotSpacing, R.attr.dotWidth };
    /**
     * Index 0 holds a raw numeric id rather than an R.attr field; the sixteen R.attr ids follow
     * from index 1.
     */
    public static final int[] COMMON_ATTRS = { 16843017, R.attr.backgroundColor, R.attr.cornerSize, R.attr.cornerSizeBottomLeft, R.attr.cornerSizeBottomRight, R.attr.cornerSizeTopLeft, R.attr.cornerSizeTopRight,
            R.attr.gradientAngle, R.attr.shadowColor, R.attr.shadowDx, R.attr.shadowDy, R.attr.shadowRadius, R.attr.strokeDashGap, R.attr.strokeDashWidth, R.attr.strokeEnabled, R.attr.strokeLineColor,
            R.attr.strokeLineWidth };
}
