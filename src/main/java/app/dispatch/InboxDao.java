package app.dispatch;

import androidx.fragment.app.Y_2;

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

    /**
     * Kinds select the SQL. MultiTableInsertion 3 is the InboxTable insert and RalneLioInsertion 7
     * falls to the InboxImageTable default. EntityDeletion 2 deletes from InboxTable by uid, and
     * UpdateStatements 9 to 16 cover the InboxTable updates and deletes.
     */
    public InboxDao(WeldevikDataBase_Impl weldevikDataBase_Impl) {
        this.database = weldevikDataBase_Impl;
        // Passes this as owner, which the InboxTable insert casts to InboxDao when binding.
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
    }
}
