package app.jalnetec.state;

/**
 * Holder for a shared app state object.
 */
public abstract class SharedInstances {

    /**
     * Shared instance of {@link ThreeDLutHandler}
     */
    public static final ThreeDLutHandler instance = new ThreeDLutHandler();
}
