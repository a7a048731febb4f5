/*
 * Closeable target for binding null, text, integer, blob or double values by index; bindDouble
 * takes the value first.
 */
package app.db;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {
    void bindNull(int index) ;
    void bindString(int index, String value);
    void bindLong(int index, long value);
    void bindBlob(int index, byte[] value);
    void bindDouble(double value, int index);
}
