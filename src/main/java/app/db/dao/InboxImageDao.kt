/*
 * Writes the layout images of network print messages; insert runs the insertion adapter built with
 * code 7 inside its own transaction and returns the new row id.
 */
package app.db.dao

import app.db.entity.InboxImageEntity
import app.dispatch.RalneLioInsertion
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl

/**
 * The DAO of the InboxImageTable (the layout images of a network print message).
 */
class InboxImageDao(@JvmField val database: WeldevikDataBase_Impl) {
    @JvmField
    val insertionAdapter = RalneLioInsertion(database, 7)

    fun insert(entity: InboxImageEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertionAdapter.insertAndReturnId(entity)
            database.setTransactionSuccessful()
            // The id is returned only after success is marked, so endTransaction commits; an
            // exception skips this and rolls the row back.
            return id
        } finally {
            database.endTransaction()
        }
    }
}
