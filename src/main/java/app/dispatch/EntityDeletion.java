/*
 * Deletes one row by its key from AnniversaryTable, FgIcons or InboxTable. The table is fixed at
 * construction by kind: 0 and 1 select the first two, and any other value selects InboxTable. Room
 * compiles createQuery once and calls bind for each entity, so the object passed must be the
 * kind's entity class or the cast throws ClassCastException.
 */
package app.dispatch;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

import app.db.entity.AnniversaryEntity;
import app.db.entity.FgIconEntity;
import app.db.entity.InboxEntity;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase;

public final class EntityDeletion extends EntityDeletionOrUpdateAdapter<Object> {
    public final int kind;

    public EntityDeletion(WeldevikDataBase weldevikDataBase, int i6) {
        super(weldevikDataBase);
        this.kind = i6;
    }

    @Override // Y0.d_2
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM `AnniversaryTable` WHERE `eventId` = ?";
            case 1:
                return "DELETE FROM `FgIcons` WHERE `id` = ?";
            default:
                return "DELETE FROM `InboxTable` WHERE `uid` = ?";
        }
    }

    @Override // Y0.d_2
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        switch (this.kind) {
            case 0:
                sqlStatement.bindLong(1, ((AnniversaryEntity) obj).eventId);
                return;
            case 1:
                sqlStatement.bindLong(1, ((FgIconEntity) obj).iconId);
                return;
            // A null uid binds NULL, and since `uid = NULL` is never true in SQL, no row is
            // deleted.
            default:
                Integer uid = ((InboxEntity) obj).uid;
                if (uid == null) {
                    sqlStatement.bindNull(1);
                    return;
                } else {
                    sqlStatement.bindLong(1, uid.intValue());
                    return;
                }
        }
    }
}
