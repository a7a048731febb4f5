/*
 * Inserts one entity into AnniversaryTable, FgIcons, ImageHistory or InboxTable. The table is
 * fixed at construction by kind: 0, 1 or 2 select the first three, and any other value selects
 * InboxTable. Room compiles createQuery once and calls bind per entity, so the entity class and
 * the owner's class must both match the kind, or the casts in bind throw ClassCastException.
 * Nullable fields bind NULL, booleans bind 1 or 0, and date fields pass through the static Y_2.n,
 * whose null result binds NULL. AnniversaryTable and ImageHistory use OR ABORT, so a key conflict
 * fails the insert; FgIcons and InboxTable use OR REPLACE.
 */
package app.dispatch;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import androidx.fragment.app.Y_2;

import app.db.entity.AnniversaryEntity;
import app.db.entity.FgIconEntity;
import app.db.entity.ImageHistoryEntity;
import app.db.entity.InboxEntity;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl;

public final class MultiTableInsertion extends EntityInsertionAdapter<Object> {
    public final int kind;
    /**
     * The object that created this adapter. bind casts it by kind to AnniversaryDao,
     * ComponentHelper, FilterListener or InboxDao, so passing the wrong owner fails only at the
     * first insert.
     */
    public final Object owner;

    /**
     * kind is stored unchecked; every value other than 0, 1 and 2 selects the InboxTable insert.
     */
    public MultiTableInsertion(Object obj, WeldevikDataBase_Impl weldevikDataBase_Impl, int i6) {
        super(weldevikDataBase_Impl);
        this.kind = i6;
        this.owner = obj;
    }

    @Override // Y0.d_2
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // nullif(?, 0) turns an eventId of 0 into NULL so SQLite assigns the key. For
                // example, an entity with eventId 0 gets a fresh id, while eventId 7 is inserted
                // as 7 and aborts if that key is taken.
                return "INSERT OR ABORT INTO `AnniversaryTable` (`eventId`,`event_description`,`event_date`,`event_remind_before_in_days`,`event_repeat_type`,`event_reminder_id`,`event_rescheduled_date`,`isHeader`,`header`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `FgIcons` (`id`,`icon_path`,`extracted_at`,`is_white`) VALUES (nullif(?, 0),?,?,?)";
            case 2:
                return "INSERT OR ABORT INTO `ImageHistory` (`uid`,`image_path`,`image_without_qr_path`,`printed_date`,`app_region`,`image_type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            default:
                // There is no nullif here, so uid is written exactly as bound. Under OR REPLACE, a
                // row that clashes with a unique key is removed before the new one is stored.
                return "INSERT OR REPLACE INTO `InboxTable` (`uid`,`server_uid`,`image_path`,`reaction_overlay_img_path`,`created_date`,`expiry_date`,`last_updated_date`,`message_type`,`reaction_status`,`is_reaction_notification_active`,`layout_id`,`image_password`,`is_all_layout_images_loaded`,`data_server_type`,`reaction_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override // Y0.d_2
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        switch (this.kind) {
            case 0:
                AnniversaryEntity anniversaryEntity = (AnniversaryEntity) obj;
                // Bind positions follow the column list in case 0 of createQuery, so the two must
                // change together.
                sqlStatement.bindLong(1, anniversaryEntity.eventId);
                String str7 = anniversaryEntity.eventDescription;
                if (str7 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str7);
                }
                // The date conversion is static; the owner's converter is only read.
                Object anniversaryConverter = ((AnniversaryDao) this.owner).converter;
                String dateToString = Y_2.n(anniversaryEntity.eventDate);
                if (dateToString == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, dateToString);
                }
                Integer num2 = anniversaryEntity.eventReminderBefore;
                if (num2 == null) {
                    sqlStatement.bindNull(4);
                } else {
                    sqlStatement.bindLong(4, num2.intValue());
                }
                Integer repeatType = anniversaryEntity.repeatType;
                if (repeatType == null) {
                    sqlStatement.bindNull(5);
                } else {
                    sqlStatement.bindLong(5, repeatType.intValue());
                }
                Integer eventReminderId = anniversaryEntity.eventReminderId;
                if (eventReminderId == null) {
                    sqlStatement.bindNull(6);
                } else {
                    sqlStatement.bindLong(6, eventReminderId.intValue());
                }
                String dateToString2 = Y_2.n(anniversaryEntity.eventRescheduledDate);
                if (dateToString2 == null) {
                    sqlStatement.bindNull(7);
                } else {
                    sqlStatement.bindString(7, dateToString2);
                }
                Boolean bool = anniversaryEntity.isNotified;
                // isNotified fills the isHeader column and eventNote fills header, by position in
                // the INSERT. true binds 1, false 0 and null NULL.
                Integer valueOf = bool == null ? null : Integer.valueOf(bool.booleanValue() ? 1 : 0);
                if (valueOf == null) {
                    sqlStatement.bindNull(8);
                } else {
                    sqlStatement.bindLong(8, valueOf.intValue());
                }
                String str8 = anniversaryEntity.eventNote;
                if (str8 == null) {
                    sqlStatement.bindNull(9);
                    return;
                } else {
                    sqlStatement.bindString(9, str8);
                    return;
                }
            case 1:
                FgIconEntity fgIconEntity = (FgIconEntity) obj;
                // An iconId of 0 becomes NULL through nullif and gets a new key, while an existing
                // nonzero id is replaced under OR REPLACE.
                sqlStatement.bindLong(1, fgIconEntity.iconId);
                String str9 = fgIconEntity.iconPath;
                if (str9 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str9);
                }
                Object fgIconTertiary = ((ComponentHelper) this.owner).tertiary;
                String dateToString3 = Y_2.n(fgIconEntity.extractedAt);
                if (dateToString3 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, dateToString3);
                }
                // isWhite is a primitive boolean, so this column never gets NULL: true binds 1 and
                // false 0.
                sqlStatement.bindLong(4, fgIconEntity.isWhite ? 1L : 0L);
                return;
            case 2:
                ImageHistoryEntity imageHistoryEntity = (ImageHistoryEntity) obj;
                // A uid of 0 asks for a new key. Any other uid that already exists makes this OR
                // ABORT insert fail.
                sqlStatement.bindLong(1, imageHistoryEntity.uid);
                String str10 = imageHistoryEntity.imagePath;
                if (str10 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str10);
                }
                String str11 = imageHistoryEntity.imagePathWithoutQr;
                if (str11 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str11);
                }
                Object historyFilter = ((FilterListener) this.owner).filter;
                String dateToString4 = Y_2.n(imageHistoryEntity.printedDate);
                if (dateToString4 == null) {
                    sqlStatement.bindNull(4);
                } else {
                    sqlStatement.bindString(4, dateToString4);
                }
                // appRegion and imageType are bound as numbers with no null branch, so they always
                // carry a value.
                sqlStatement.bindLong(5, imageHistoryEntity.appRegion);
                sqlStatement.bindLong(6, imageHistoryEntity.imageType);
                return;
            default:
                InboxEntity inboxEntity = (InboxEntity) obj;
                // Unlike the other three tables, a uid of 0 is stored as 0 here, not turned into a
                // new key; only a null uid binds NULL.
                Integer inboxUid = inboxEntity.uid;
                if (inboxUid == null) {
                    sqlStatement.bindNull(1);
                } else {
                    sqlStatement.bindLong(1, inboxUid.intValue());
                }
                String str12 = inboxEntity.serverUid;
                if (str12 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str12);
                }
                String str13 = inboxEntity.imagePath;
                if (str13 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str13);
                }
                String str14 = inboxEntity.reactionOverlayPath;
                if (str14 == null) {
                    sqlStatement.bindNull(4);
                } else {
                    sqlStatement.bindString(4, str14);
                }
                Y_2 inboxConverter = ((InboxDao) this.owner).converter;
                String dateToString5 = Y_2.n(inboxEntity.createdDate);
                if (dateToString5 == null) {
                    sqlStatement.bindNull(5);
                } else {
                    sqlStatement.bindString(5, dateToString5);
                }
                String dateToString6 = Y_2.n(inboxEntity.expiryDate);
                if (dateToString6 == null) {
                    sqlStatement.bindNull(6);
                } else {
                    sqlStatement.bindString(6, dateToString6);
                }
                String str15 = inboxEntity.lastUpdatedDate;
                if (str15 == null) {
                    sqlStatement.bindNull(7);
                } else {
                    sqlStatement.bindString(7, str15);
                }
                Integer messageType = inboxEntity.messageType;
                if (messageType == null) {
                    sqlStatement.bindNull(8);
                } else {
                    sqlStatement.bindLong(8, messageType.intValue());
                }
                Integer reactionStatus = inboxEntity.reactionStatus;
                if (reactionStatus == null) {
                    sqlStatement.bindNull(9);
                } else {
                    sqlStatement.bindLong(9, reactionStatus.intValue());
                }
                Boolean bool2 = inboxEntity.reactionNotificationFlag;
                Integer valueOf2 = bool2 == null ? null : Integer.valueOf(bool2.booleanValue() ? 1 : 0);
                if (valueOf2 == null) {
                    sqlStatement.bindNull(10);
                } else {
                    sqlStatement.bindLong(10, valueOf2.intValue());
                }
                Integer layoutId = inboxEntity.layoutId;
                if (layoutId == null) {
                    sqlStatement.bindNull(11);
                } else {
                    sqlStatement.bindLong(11, layoutId.intValue());
                }
                String str16 = inboxEntity.imagePassword;
                if (str16 == null) {
                    sqlStatement.bindNull(12);
                } else {
                    sqlStatement.bindString(12, str16);
                }
                // The last three columns come from primitives and always get a value; the boolean
                // becomes 1 or 0.
                sqlStatement.bindLong(13, inboxEntity.isAllLayoutImagesLoaded ? 1L : 0L);
                sqlStatement.bindLong(14, inboxEntity.dataServerType);
                sqlStatement.bindLong(15, inboxEntity.reactionCount);
                return;
        }
    }
}
