/*
 * Orders either aspect ratios or candidates, depending on which constructor was used. In ratio
 * mode each ratio is fitted into a reference frame, 4:3 by default, and compared with the target
 * ratio's fitted rectangle. It prefers the smallest rectangle that covers the target and otherwise
 * the largest overlap. In candidate mode it sorts by a SizeScorer score against a fixed candidate,
 * highest first.
 */
package app.jalnetec.ui;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

import app.barcode.Candidate;
import scaling.SizeScorer;

public final class SizeComparator implements Comparator {
    public final int mode;
    public final Object reference;
    public final Object target;

    public SizeComparator(Rational rational, Rational rational2) {
        this.mode = 0;
        // Assigned before toRect runs on the next line, since toRect reads it as the frame.
        this.reference = rational2 == null ? new Rational(4, 3) : rational2;
        this.target = toRect(rational);
    }

    public SizeComparator(SizeScorer sizeScorer, Candidate candidate) {
        this.mode = 1;
        this.reference = sizeScorer;
        this.target = candidate;
    }

    /**
     * Both rectangles start at the origin, so their intersection is just the smaller width times
     * the smaller height.
     */
    public static float overlapArea(RectF rectF, RectF rectF2) {
        return (rectF.width() < rectF2.width() ? rectF.width() : rectF2.width()) * (rectF.height() < rectF2.height() ? rectF.height() : rectF2.height());
    }

    /**
     * Scales the ratio to fit inside the reference frame, keeping one side of the frame. With a
     * 4:3 frame, the wider 16:9 gives 4 x 2.25 and 1:1 gives 3 x 3.
     */
    public RectF toRect(Rational rational) {
        float floatValue = rational.floatValue();
        Rational rational2 = (Rational) this.reference;
        if (floatValue == rational2.floatValue()) {
            return new RectF(0.0F, 0.0F, rational2.getNumerator(), rational2.getDenominator());
        }
        if (rational.floatValue() > rational2.floatValue()) {
            return new RectF(0.0F, 0.0F, rational2.getNumerator(), (float) rational.getDenominator() * rational2.getNumerator() / rational.getNumerator());
        }
        return new RectF(0.0F, 0.0F, (float) rational.getNumerator() * rational2.getDenominator() / rational.getDenominator(), rational2.getDenominator());
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return compare((Rational) obj, (Rational) obj2);
            default:
                return compare((Candidate) obj, (Candidate) obj2);
        }
    }

    public int compare(Candidate candidate, Candidate candidate2) {
        Candidate candidate3 = (Candidate) this.target;
        SizeScorer sizeScorer = (SizeScorer) this.reference;
        float score = sizeScorer.score(candidate, candidate3);
        // The arguments are swapped so higher scores sort first.
        return Float.compare(sizeScorer.score(candidate2, candidate3), score);
    }

    public int compare(Rational rational, Rational rational2) {
        if (rational.equals(rational2)) {
            return 0;
        }
        RectF a = toRect(rational);
        RectF a2 = toRect(rational2);
        RectF rectF = (RectF) this.target;
        boolean z = a.width() >= rectF.width() && a.height() >= rectF.height();
        boolean z2 = a2.width() >= rectF.width() && a2.height() >= rectF.height();
        if (z && z2) {
            return (int) Math.signum((a.width() * a.height()) - (a2.width() * a2.height()));
        }
        if (z) {
            return -1;
        }
        if (z2) {
            return 1;
        }
        // Neither rectangle covers the target, so the one overlapping it more comes first.
        return -((int) Math.signum(overlapArea(a, rectF) - overlapArea(a2, rectF)));
    }
}
