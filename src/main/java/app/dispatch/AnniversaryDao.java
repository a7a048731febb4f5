/*
 * Gathers the Room statements that write AnniversaryTable, all bound to one database. Each is an
 * adapter that picks its SQL from the kind number it is built with: kind 0 gives the insert and
 * the delete by eventId, and kinds 5 to 8 give the field updates.
 */
package app.dispatch;

import androidx.fragment.app.Y_2;

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl;

public final class AnniversaryDao {
    public Y_2 converter;
    public WeldevikDataBase_Impl database;
    public MultiTableInsertion insertAnniversary;
    public EntityDeletion deleteAnniversary;
    public UpdateStatements updateEventDetails;
    public UpdateStatements updateRescheduledDate;
    public UpdateStatements updateEventDate;
    public UpdateStatements updateEventReminderId;
    // The same statements under the names the screens use.
    public MultiTableInsertion insertionAdapter;
    public UpdateStatements updateStatement;
    public UpdateStatements updateDateStatement;

    /**
     * Passes itself as owner to the insertion adapter, whose kind 0 casts the owner back to
     * AnniversaryDao. The alias fields point at the same objects, so both names share one pooled
     * statement.
     */
    public AnniversaryDao(WeldevikDataBase_Impl weldevikDataBase_Impl) {
        this.converter = new Y_2(18);
        this.database = weldevikDataBase_Impl;
        this.insertAnniversary = new MultiTableInsertion(this, weldevikDataBase_Impl, 0);
        this.deleteAnniversary = new EntityDeletion(weldevikDataBase_Impl, 0);
        this.updateEventDetails = new UpdateStatements(weldevikDataBase_Impl, 5);
        this.updateRescheduledDate = new UpdateStatements(weldevikDataBase_Impl, 6);
        this.updateEventDate = new UpdateStatements(weldevikDataBase_Impl, 7);
        this.updateEventReminderId = new UpdateStatements(weldevikDataBase_Impl, 8);
        this.insertionAdapter = this.insertAnniversary;
        this.updateStatement = this.updateEventDetails;
        this.updateDateStatement = this.updateEventDate;
    }

    /**
     * Leaves every field null, so using any statement field of an instance made here throws
     * NullPointerException.
     */
    public AnniversaryDao() {
    }
}
