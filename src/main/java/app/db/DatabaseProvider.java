/*
 * Closeable source of a writable SQLite database whose write-ahead logging can be switched.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.Closeable;

public interface DatabaseProvider extends Closeable {
    SupportSQLiteDatabase getWritableDatabase();

    void setWriteAheadLoggingEnabled(final boolean enabled);
}
