package attrs;

public abstract class StyleableAttrs {
    /**
     * Values ascend; inserting or reordering shifts the index of every later entry.
     */
    public static final int[] ATTRS = new int[] {
        16843071,
        16843072,
        2130968736,
        2130968737,
        2130968738,
        2130968740,
        2130968741,
        2130968742,
        2130968911,
        2130968912,
        2130968914,
        2130968915,
        2130968917
    };
}
