package app.db;

import java.io.Closeable;

public interface DatabaseProvider extends Closeable {
    d1.b_2 getWritableDatabase();

    /**
     * Toggles write-ahead logging on or off according to enabled.
     */
    void setWriteAheadLoggingEnabled(final boolean enabled);
}
