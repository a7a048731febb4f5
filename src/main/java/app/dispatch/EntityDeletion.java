package app.dispatch;

import app.db.entity.AnniversaryEntity;
import app.db.entity.FgIconEntity;
import app.db.entity.InboxEntity;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase;

/**
 * Deletes one row by key: kind 0 AnniversaryTable by eventId, 1 FgIcons by id, anything else
 * InboxTable by uid. Only the key field of the entity is read.
 */
public final class EntityDeletion extends Y0.d_2 {
    public final int kind;

    public EntityDeletion(WeldevikDataBase weldevikDataBase, int i6) {
        super(weldevikDataBase);
        this.kind = i6;
    }

    @Override // Y0.d_2
    public final String b() {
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
    public final void d(d1.g_2 sqlStatement, Object obj) {
        switch (this.kind) {
            case 0:
                sqlStatement.q(1, ((AnniversaryEntity) obj).eventId);
                return;
            case 1:
                sqlStatement.q(1, ((FgIconEntity) obj).iconId);
                return;
            default:
                Integer uid = ((InboxEntity) obj).uid;
                // A null uid takes the D branch instead of the int bind.
                if (uid == null) {
                    sqlStatement.D(1);
                    return;
                } else {
                    sqlStatement.q(1, uid.intValue());
                    return;
                }
        }
    }
}
