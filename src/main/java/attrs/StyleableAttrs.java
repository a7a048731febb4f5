/*
 * Attribute id array for a card view style: two fixed numeric ids followed by the card background,
 * corner, elevation, overlap, padding and content-padding attributes. Position in the array
 * defines each attribute's index.
 */
package attrs;

import com.elsadex.instaxsquarelink.R;

public abstract class StyleableAttrs {
    public static final int[] ATTRS = new int[] {
        16843071,
        16843072,
        R.attr.cardBackgroundColor,
        R.attr.cardCornerRadius,
        R.attr.cardElevation,
        R.attr.cardMaxElevation,
        R.attr.cardPreventCornerOverlap,
        R.attr.cardUseCompatPadding,
        R.attr.contentPadding,
        R.attr.contentPaddingBottom,
        R.attr.contentPaddingLeft,
        R.attr.contentPaddingRight,
        R.attr.contentPaddingTop
    };
}
