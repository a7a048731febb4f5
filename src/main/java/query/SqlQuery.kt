package query

import androidx.room.RoomSQLiteQuery

/**
 * Pooled Room queries: a statement with [argCount] bind arguments taken from Room's query pool.
 * Release it after use.
 */
object SqlQuery {
    @JvmStatic
    fun obtain(argCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argCount)

    @JvmStatic
    fun acquire(argCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argCount)
}
