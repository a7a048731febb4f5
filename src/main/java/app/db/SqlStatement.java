/*
 * Pairs SQL text with a routine that binds its arguments to a program.
 */
package app.db;

public interface SqlStatement {
    String getSql();
    void bind(SqliteProgram statement);
}
