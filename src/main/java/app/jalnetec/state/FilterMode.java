package app.jalnetec.state;

/** Enum class for the allowed modes of the filter algorithms. */
public enum FilterMode {
    NONE(0),
    MONOCHROME(1),
    SEPIA(2),
    AUTO(3);

    /**
     * value is stored explicitly, so reordering constants changes the ordinal but not value.
     */
    public final int value;

    FilterMode(int value) {
        this.value = value;
    }
}
