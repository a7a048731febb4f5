/*
 * Four tones, each carrying a position index, a string resource id for its label and a sort code;
 * ValueComparator orders tones by that code.
 */
package app.device.connection;

public enum ColorTone {
    RAINBOW(0, 2131952159, 0),
    WARM(1, 2131952160, 1),
    COOL(2, 2131952158, 2),
    WHITE(3, 2131952161, 3);

    public static final ResultFilter lookup = new ResultFilter(4);
    public final int code;
    public final int idx;
    public final int res;

    /**
     * The arguments are index, label resource and code, which is not the order the fields are
     * declared in.
     */
    ColorTone(int i, int i2, int i3) {
        this.idx = i;
        this.res = i2;
        this.code = i3;
    }

    public int getIndex() {
        return idx;
    }

    public int getLabelResId() {
        return res;
    }
}
