/*
 * Saves sketch icon rows through the insertion adapter that the ComponentHelper built on this
 * database exposes; insert wraps the single write in a transaction and returns the new row id.
 */
package app.db.dao

import app.db.entity.FgIconEntity
import app.dispatch.ComponentHelper
import app.dispatch.EntityDeletion
import app.dispatch.MultiTableInsertion
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl

/**
 * The DAO of the FgIcons table (the saved sketch icons).
 */
class FgIconDao(@JvmField val db: WeldevikDataBase_Impl) {
    private val statements = ComponentHelper(db)

    @JvmField
    val insertionAdapter = statements.secondary as MultiTableInsertion

    @JvmField
    val deletionAdapter = statements.holder as EntityDeletion

    fun insert(entity: FgIconEntity): Long {
        // Throws when called inside a suspending transaction, because this insert blocks.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = insertionAdapter.insertAndReturnId(entity)
            db.setTransactionSuccessful()
            return id
        } finally {
            // Runs on both success and failure; without setTransactionSuccessful the insert is
            // rolled back.
            db.endTransaction()
        }
    }
}
