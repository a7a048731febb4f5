package androidx.emoji2.text;

import android.text.TextPaint;

/** Checks whether the system font draws an emoji: {@link #a} is the paint used to measure. */
public class d_2 {
    /** Reused string builder of each thread. */
    public static final ThreadLocal<StringBuilder> b = new ThreadLocal<>();

    public final TextPaint a;

    public d_2() {
        this.a = new TextPaint();
        this.a.setTextSize(10);
    }
}
