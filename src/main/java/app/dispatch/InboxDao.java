/*
 * Holds the Room statements for InboxTable and InboxImageTable and runs two queries directly: a
 * lookup of last_updated_date and an update of the layout-images flag, both keyed by server uid.
 * Each statement object picks its SQL from the kind it is built with. Both methods bind the
 * nullable server uid and check that no suspending transaction is open. Each then releases the
 * pooled query or statement in a finally block, so it goes back even when the database call
 * throws.
 */
package app.dispatch;

import android.database.Cursor;

import androidx.fragment.app.Y_2;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InboxDao {
    public final Y_2 converter = new Y_2(18);
    public final WeldevikDataBase_Impl database;
    public final MultiTableInsertion insertInboxTable;
    public final RalneLioInsertion insertInboxImage;
    public final EntityDeletion deleteInbox;
    public final UpdateStatements updateReactionStatus;
    public final UpdateStatements updateImagePath;
    public final UpdateStatements updateReactionDetails;
    public final UpdateStatements updateReactionOverlayPath;
    public final UpdateStatements updateReactionNotificationActive;
    public final UpdateStatements deleteInboxByServerUid;
    public final UpdateStatements deleteExpiredInbox;
    public final UpdateStatements updateAllLayoutImagesLoaded;
    // The same statements under the names the screens use.
    public final EntityDeletion deletionAdapter;
    public final UpdateStatements expireStatement;

    /**
     * Kinds select the SQL. MultiTableInsertion 3 is the InboxTable insert and RalneLioInsertion 7
     * falls to the InboxImageTable default. EntityDeletion 2 deletes from InboxTable by uid, and
     * UpdateStatements 9 to 16 cover the InboxTable updates and deletes.
     */
    public InboxDao(WeldevikDataBase_Impl weldevikDataBase_Impl) {
        this.database = weldevikDataBase_Impl;
        // Passes this DAO as owner because the InboxTable insert casts the owner back to InboxDao
        // when binding.
        this.insertInboxTable = new MultiTableInsertion(this, weldevikDataBase_Impl, 3);
        new AtomicBoolean(false);
        this.insertInboxImage = new RalneLioInsertion(weldevikDataBase_Impl, 7);
        this.deleteInbox = new EntityDeletion(weldevikDataBase_Impl, 2);
        this.updateReactionStatus = new UpdateStatements(weldevikDataBase_Impl, 12);
        this.updateImagePath = new UpdateStatements(weldevikDataBase_Impl, 13);
        this.updateReactionDetails = new UpdateStatements(weldevikDataBase_Impl, 14);
        this.updateReactionOverlayPath = new UpdateStatements(weldevikDataBase_Impl, 15);
        this.updateReactionNotificationActive = new UpdateStatements(weldevikDataBase_Impl, 16);
        this.deleteInboxByServerUid = new UpdateStatements(weldevikDataBase_Impl, 9);
        this.deleteExpiredInbox = new UpdateStatements(weldevikDataBase_Impl, 10);
        this.updateAllLayoutImagesLoaded = new UpdateStatements(weldevikDataBase_Impl, 11);
        new AtomicBoolean(false);
        this.deletionAdapter = this.deleteInbox;
        this.expireStatement = this.deleteExpiredInbox;
    }

    /** The last_updated_date of the message with this server uid; null when none is stored. */
    public String getLastUpdatedDate(String serverUid) {
        // The second argument is the number of ? slots the pooled query must hold, here one for
        // server_uid.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT last_updated_date FROM InboxTable WHERE server_uid = ?", 1);
        if (serverUid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, serverUid);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query, null);
        try {
            // Only the first row is read, so if several rows share the server uid, SQLite's row
            // order decides which value is returned. A stored NULL and an empty result both yield
            // null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Sets is_all_layout_images_loaded (1 or 0) of the message with this server uid. */
    public void updateAllLayoutImagesLoaded(int loaded, String serverUid) {
        // Checked before acquiring, so a failed check never takes the shared statement from the
        // pool.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateAllLayoutImagesLoaded.acquire();
        statement.bindLong(1, loaded);
        // A null serverUid binds NULL, which matches no row, so nothing is updated.
        if (serverUid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, serverUid);
        }
        // The update runs in its own transaction. If executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the change back.
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Releasing hands the shared statement back so the next caller reuses the compiled SQL
            // instead of compiling a new one.
            this.updateAllLayoutImagesLoaded.release(statement);
        }
    }
}
