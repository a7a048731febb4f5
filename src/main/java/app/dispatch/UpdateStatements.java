/*
 * Supplies the SQL for shared, reusable Room statements, chosen by the kind given at construction.
 * Kinds 0 to 4 touch the AR tables, 5 to 8 anniversarytable and 9 to 16 inboxtable. Any other
 * value deletes an ImageHistory row by uid. Only the SQL lives here, so callers acquire the
 * statement, bind every ? in order, execute it and release it, as
 * InboxDao.updateAllLayoutImagesLoaded does.
 */
package app.dispatch;

import androidx.room.SharedSQLiteStatement;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase;

public final class UpdateStatements extends SharedSQLiteStatement {
    public final int kind;

    /**
     * kind is stored unchecked, so an unknown number yields the ImageHistory delete.
     */
    public UpdateStatements(WeldevikDataBase weldevikDataBase, int i6) {
        super(weldevikDataBase);
        this.kind = i6;
    }

    @Override // Y0.p_2
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "UPDATE ARBubbleInfo SET is_image_uploaded =? WHERE ar_print_fk_id =?";
            case 1:
                return "UPDATE ARDoodleInfo SET is_image_uploaded =? WHERE ar_print_fk_id =?";
            case 2:
                return "UPDATE RalneLio SET is_ref_image_uploaded =? WHERE uid =?";
            case 3:
                return "UPDATE RalneLio SET expiry_date =? WHERE uid =?";
            case 4:
                return "UPDATE ARSketchIconInfo SET is_image_uploaded =? WHERE ar_print_fk_id =?";
            case 5:
                // Six placeholders: the five values in SET order, then the eventId in slot 6.
                return "UPDATE anniversarytable SET event_description = ?, event_date = ?, event_remind_before_in_days = ?, event_repeat_type = ?, event_reminder_id = ? WHERE eventId = ?";
            case 6:
                return "UPDATE anniversarytable SET event_rescheduled_date = ? WHERE eventId = ?";
            case 7:
                return "UPDATE anniversarytable SET event_date = ? WHERE eventId = ?";
            case 8:
                return "UPDATE anniversarytable SET event_reminder_id = ? WHERE eventId = ?";
            case 9:
                return "DELETE FROM inboxtable WHERE server_uid = ?";
            case 10:
                // Slot 1 is the cutoff compared with expiry_date and slot 2 the message type. Both
                // conditions must hold for a row to be deleted.
                return "DELETE FROM inboxtable WHERE expiry_date < ? AND message_type = ?";
            case 11:
                return "UPDATE InboxTable SET is_all_layout_images_loaded =? WHERE server_uid =?";
            case 12:
                return "UPDATE InboxTable SET reaction_status = ? where uid = ?";
            case 13:
                return "UPDATE InboxTable SET image_path = ? where uid = ?";
            case 14:
                return "UPDATE InboxTable SET image_path = ?, last_updated_date = ?, reaction_status = ?, reaction_overlay_img_path =? where server_uid = ?";
            case 15:
                return "UPDATE InboxTable SET reaction_overlay_img_path = ? where uid = ?";
            case 16:
                return "UPDATE InboxTable SET is_reaction_notification_active =? WHERE server_uid =?";
            default:
                return "DELETE FROM ImageHistory where uid =?";
        }
    }
}
