/*
 * Holds common aspect ratios and tests whether a size fits a ratio, allowing 16 pixels of slack
 * along a dimension that is a multiple of 16.
 */
package app.jalnetec.ui;

import android.util.Rational;
import android.util.Size;

import sizes.SizeHelper;
import core.AppContext;

public abstract class RatioUtils {
    public static final Rational RATIO_16_9;
    public static final Rational RATIO_3_4;
    public static final Rational RATIO_4_3;
    public static final Rational RATIO_9_16;

    static {
        RATIO_16_9 = new Rational(16, 9);
        RATIO_9_16 = new Rational(9, 16);
        RATIO_4_3 = new Rational(4, 3);
        RATIO_3_4 = new Rational(3, 4);
    }

    /**
     * Accepts only if i scaled by the ratio lies strictly within 16 of i2, with the lower bound
     * floored at 0; checkArgument requires i2 to be a multiple of 16.
     */
    public static boolean isCloseToRatio(int i, int i2, Rational rational) {
        AppContext.checkArgument(i2 % 16 == 0);
        double numerator = (double) (rational.getNumerator() * i) / rational.getDenominator();
        return numerator > ((double) Math.max(0, i2 + (-16))) && numerator < ((double) (i2 + 16));
    }

    // Checks whether the size matches the aspect ratio within a 16-pixel tolerance.
    public static boolean isSizeSupported(Rational rational, Size size) {
        Size minimumSize = SizeHelper.MINIMUM_SIZE;
        if (rational == null) {
            return false;
        }
        if (rational.equals(new Rational(size.getWidth(), size.getHeight()))) {
            return true;
        }
        // An exact ratio match has already passed above even for tiny sizes; otherwise sizes below
        // the minimum area are rejected.
        if (size.getWidth() * size.getHeight() < SizeHelper.area(minimumSize)) {
            return false;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        Rational rational2 = new Rational(rational.getDenominator(), rational.getNumerator());
        // A dimension that is not a multiple of 16 can only be the scaled side, so if neither
        // dimension is aligned the size fails.
        if (width % 16 != 0 || height % 16 != 0) {
            if (width % 16 == 0) {
                return isCloseToRatio(height, width, rational);
            }
            if (height % 16 == 0) {
                return isCloseToRatio(width, height, rational2);
            }
            return false;
        }
        // With both dimensions aligned, the other side is first reduced by 16. For example,
        // 1920x1088 against 16:9 checks 1072*16/9 ≈ 1905.8, which lies inside (1904, 1936), so it
        // passes.
        return isCloseToRatio(Math.max(0, height - 16), width, rational) || isCloseToRatio(Math.max(0, width - 16), height, rational2);
    }
}
