/*
 * Inserts one entity into one of eight tables. Six are AR tables whose ar_print_fk_id is filled
 * from the entity's ralneLioFkId, the seventh is the RalneLio table itself, and the eighth is
 * InboxImageTable. The constructor's kind picks the table: 0 to 6 follow the order of createQuery,
 * and any other value selects InboxImageTable. Room compiles createQuery once and calls bind per
 * entity, so the entity must be the class the kind expects or the cast throws. Every statement
 * uses OR ABORT, so a key conflict fails the insert instead of replacing the row.
 */
package app.dispatch;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import app.db.entity.Ar3DInfoEntity;
import app.db.entity.ArBgFilterInfo;
import app.db.entity.ARBubbleInfoEntity;
import app.db.entity.ARDoodleInfoEntity;
import app.db.entity.InboxImageEntity;
import app.db.entity.RalneLioEntity;
import app.db.entity.ARSketchIconInfoEntity;
import app.db.entity.ARTextInfoEntity;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase;

public final class RalneLioInsertion extends EntityInsertionAdapter<Object> {
    /**
     * Fixed for the adapter's life and never checked, so a typo in the number silently inserts
     * into InboxImageTable.
     */
    public final int kind;

    public RalneLioInsertion(WeldevikDataBase weldevikDataBase, int i6) {
        super(weldevikDataBase);
        this.kind = i6;
    }

    @Override // Y0.d_2
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // nullif(?, 0) makes a uid of 0 NULL so SQLite assigns the key, while a nonzero
                // uid is kept and aborts if taken. Cases 0 to 6 all follow this pattern.
                return "INSERT OR ABORT INTO `AR3DModelInfo` (`uid`,`model_3d_id`,`ar_print_fk_id`) VALUES (nullif(?, 0),?,?)";
            case 1:
                return "INSERT OR ABORT INTO `ARBgFilterInfo` (`uid`,`bg_filter_type`,`ar_print_fk_id`) VALUES (nullif(?, 0),?,?)";
            case 2:
                return "INSERT OR ABORT INTO `ARBubbleInfo` (`uid`,`bubble_type`,`bubble_image_path`,`is_image_uploaded`,`ar_print_fk_id`) VALUES (nullif(?, 0),?,?,?,?)";
            case 3:
                return "INSERT OR ABORT INTO `ARDoodleInfo` (`uid`,`animation_type`,`doodle_image_path`,`doodle_image_for_ar_scan_path`,`is_image_uploaded`,`scale_factor`,`ar_print_fk_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 4:
                return "INSERT OR ABORT INTO `RalneLio` (`uid`,`ar_print_uid`,`expiry_date`,`short_url`,`password`,`ar_model_type`,`is_ref_image_uploaded`,`printer_id`,`printer_color`,`firmware_version`,`qr_code_position`,`qr_code_color`,`data_server_type`,`image_history_fk_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5:
                return "INSERT OR ABORT INTO `ARSketchIconInfo` (`uid`,`icon_image_path`,`is_image_uploaded`,`ar_print_fk_id`) VALUES (nullif(?, 0),?,?,?)";
            case 6:
                return "INSERT OR ABORT INTO `ARTextInfo` (`uid`,`text_content`,`font_name`,`font_size`,`text_color`,`animation_type`,`relative_pos_x_percent`,`relative_pos_y_percent`,`text_rect_width_percent`,`text_rect_height_percent`,`rotation`,`ar_print_fk_id`,`text_content_saved_image_path`,`text_alignment_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // There is no nullif here, but bind always puts NULL in the uid slot, whatever the
                // entity holds.
                return "INSERT OR ABORT INTO `InboxImageTable` (`uid`,`inbox_id`,`collage_image_path`) VALUES (?,?,?)";
        }
    }

    @Override // Y0.d_2
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        switch (this.kind) {
            case 0:
                Ar3DInfoEntity ar3DInfoEntity = (Ar3DInfoEntity) obj;
                sqlStatement.bindLong(1, ar3DInfoEntity.uid);
                sqlStatement.bindLong(2, ar3DInfoEntity.model3dId);
                // ralneLioFkId is bound unchanged, so a value of 0 is stored as 0, not NULL.
                sqlStatement.bindLong(3, ar3DInfoEntity.ralneLioFkId);
                return;
            case 1:
                ArBgFilterInfo arBgFilterInfo = (ArBgFilterInfo) obj;
                sqlStatement.bindLong(1, arBgFilterInfo.uid);
                sqlStatement.bindLong(2, arBgFilterInfo.bgFilterType);
                sqlStatement.bindLong(3, arBgFilterInfo.ralneLioFkId);
                return;
            case 2:
                ARBubbleInfoEntity bubbleInfoEntity = (ARBubbleInfoEntity) obj;
                sqlStatement.bindLong(1, bubbleInfoEntity.uid);
                sqlStatement.bindLong(2, bubbleInfoEntity.bubbleType);
                String str2 = bubbleInfoEntity.bubbleImagePath;
                if (str2 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str2);
                }
                // A primitive boolean: true binds 1 and false 0.
                sqlStatement.bindLong(4, bubbleInfoEntity.isImageUploaded ? 1L : 0L);
                sqlStatement.bindLong(5, bubbleInfoEntity.ralneLioFkId);
                return;
            case 3:
                ARDoodleInfoEntity doodleInfoEntity = (ARDoodleInfoEntity) obj;
                sqlStatement.bindLong(1, doodleInfoEntity.uid);
                sqlStatement.bindLong(2, doodleInfoEntity.animationType);
                // doodleImageForPreview fills doodle_image_path and doodleImageForJalneTec fills
                // doodle_image_for_ar_scan_path, matched by position.
                String str3 = doodleInfoEntity.doodleImageForPreview;
                if (str3 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str3);
                }
                String str4 = doodleInfoEntity.doodleImageForJalneTec;
                if (str4 == null) {
                    sqlStatement.bindNull(4);
                } else {
                    sqlStatement.bindString(4, str4);
                }
                sqlStatement.bindLong(5, doodleInfoEntity.isImageUploaded ? 1L : 0L);
                // scale_factor is bound with bindDouble, keeping its fractional part.
                sqlStatement.bindDouble(6, doodleInfoEntity.scaleFactor);
                sqlStatement.bindLong(7, doodleInfoEntity.ralneLioFkId);
                return;
            case 4:
                RalneLioEntity printEntity = (RalneLioEntity) obj;
                sqlStatement.bindLong(1, printEntity.uid);
                String str5 = printEntity.ralneLioUid;
                if (str5 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str5);
                }
                // expiryDate is already a String and is bound unchanged, unlike the date fields
                // that MultiTableInsertion passes through Y_2.n.
                String str6 = printEntity.expiryDate;
                if (str6 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str6);
                }
                String str7 = printEntity.shortUrl;
                if (str7 == null) {
                    sqlStatement.bindNull(4);
                } else {
                    sqlStatement.bindString(4, str7);
                }
                String str8 = printEntity.password;
                if (str8 == null) {
                    sqlStatement.bindNull(5);
                } else {
                    sqlStatement.bindString(5, str8);
                }
                // Positions 6, 7 and 11 to 14 come from primitives and always get a value. The
                // strings between them bind NULL when unset.
                sqlStatement.bindLong(6, printEntity.arModelType);
                sqlStatement.bindLong(7, printEntity.isRefImageUploaded ? 1L : 0L);
                String str9 = printEntity.printerId;
                if (str9 == null) {
                    sqlStatement.bindNull(8);
                } else {
                    sqlStatement.bindString(8, str9);
                }
                String str10 = printEntity.printerColor;
                if (str10 == null) {
                    sqlStatement.bindNull(9);
                } else {
                    sqlStatement.bindString(9, str10);
                }
                String str11 = printEntity.firmwareVersion;
                if (str11 == null) {
                    sqlStatement.bindNull(10);
                } else {
                    sqlStatement.bindString(10, str11);
                }
                sqlStatement.bindLong(11, printEntity.qrCodePosition);
                sqlStatement.bindLong(12, printEntity.qrCodeColor);
                sqlStatement.bindLong(13, printEntity.dataServerType);
                // imageHistoryFkId has no nullif, so 0 is stored as 0.
                sqlStatement.bindLong(14, printEntity.imageHistoryFkId);
                return;
            case 5:
                ARSketchIconInfoEntity sketchIconInfoEntity = (ARSketchIconInfoEntity) obj;
                sqlStatement.bindLong(1, sketchIconInfoEntity.uid);
                String str12 = sketchIconInfoEntity.iconImagePath;
                if (str12 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str12);
                }
                sqlStatement.bindLong(3, sketchIconInfoEntity.isImageUploaded ? 1L : 0L);
                sqlStatement.bindLong(4, sketchIconInfoEntity.ralneLioFkId);
                return;
            case 6:
                ARTextInfoEntity textInfoEntity = (ARTextInfoEntity) obj;
                sqlStatement.bindLong(1, textInfoEntity.uid);
                String str13 = textInfoEntity.textContent;
                if (str13 == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, str13);
                }
                String str14 = textInfoEntity.fontName;
                if (str14 == null) {
                    sqlStatement.bindNull(3);
                } else {
                    sqlStatement.bindString(3, str14);
                }
                // fontSize and the position, size and rotation values are bound as doubles, while
                // text_color is a string that may be NULL.
                sqlStatement.bindDouble(4, textInfoEntity.fontSize);
                String str15 = textInfoEntity.textColor;
                if (str15 == null) {
                    sqlStatement.bindNull(5);
                } else {
                    sqlStatement.bindString(5, str15);
                }
                sqlStatement.bindLong(6, textInfoEntity.animationType);
                sqlStatement.bindDouble(7, textInfoEntity.relativePosXPercent);
                sqlStatement.bindDouble(8, textInfoEntity.relativePosYPercent);
                sqlStatement.bindDouble(9, textInfoEntity.textRectWidthPercent);
                sqlStatement.bindDouble(10, textInfoEntity.textRectHeightPercent);
                sqlStatement.bindDouble(11, textInfoEntity.rotation);
                // ar_print_fk_id sits at position 12 here, before text_content_saved_image_path,
                // matching the column order of case 6 in createQuery.
                sqlStatement.bindLong(12, textInfoEntity.ralneLioFkId);
                String str16 = textInfoEntity.textContentSavedImagePath;
                if (str16 == null) {
                    sqlStatement.bindNull(13);
                } else {
                    sqlStatement.bindString(13, str16);
                }
                sqlStatement.bindLong(14, textInfoEntity.textAlignmentType);
                return;
            default:
                InboxImageEntity inboxImageEntity = (InboxImageEntity) obj;
                // getClass() on a null entity throws NullPointerException before anything is
                // bound.
                inboxImageEntity.getClass();
                // Position 1 is the uid column, and it always receives NULL here.
                sqlStatement.bindNull(1);
                Integer inboxId = inboxImageEntity.inboxId;
                if (inboxId == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindLong(2, inboxId.intValue());
                }
                String str17 = inboxImageEntity.collageImagePath;
                if (str17 == null) {
                    sqlStatement.bindNull(3);
                    return;
                } else {
                    sqlStatement.bindString(3, str17);
                    return;
                }
        }
    }
}
