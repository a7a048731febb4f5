package app.ar.config

import app.db.entity.AnniversaryEntity
import app.db.entity.FgIconEntity
import app.db.entity.InboxEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The database as the app reaches it: the generated insert/delete statements and the repository's queries. */
@RunWith(RobolectricTestRunner::class)
class WeldevikRepositoryTest {
    private val repository = WeldevikRepository.getInstance()
    private val db get() = repository.weldevikDataBase

    @Test
    fun generatedStatementsWriteWhatTheRepositoryReads() {
        // A network print message (a new row: no uid yet): stored, found by its server uid, flagged and dated.
        val id = repository.insertInboxMessage(InboxEntity(uid = null, serverUid = "srv-1", lastUpdatedDate = "2024-05-01", messageType = 0))
        assertTrue(id > 0)
        assertEquals("2024-05-01", db.inboxDao().getLastUpdatedDate("srv-1"))
        assertNull(db.inboxDao().getLastUpdatedDate("unknown"))
        repository.setInboxFlag("srv-1", true)
        assertEquals(true, repository.getInboxMessageByServerUid("srv-1")?.reactionNotificationFlag)
        assertEquals(1, repository.getInboxCount())

        // Sketch icons: the id is generated on insert, and the deletion adapter removes by id.
        db.fgIconDao().insert(FgIconEntity(0, "/icons/a.png", Date(0), true))
        val icon = repository.getFgIcons().single()
        assertEquals("/icons/a.png", icon.iconPath)
        val dao = db.fgIconDao()
        dao.db.runInTransaction(Runnable { dao.deletionAdapter.handle(icon) })
        assertEquals(0, repository.getFgIconCount())

        // An anniversary with a reminder keeps its reminder id as its alarm request code.
        val anniversaryDao = db.anniversaryDao()
        val eventId = anniversaryDao.insertionAdapter.insertAndReturnId(AnniversaryEntity(0, "Birthday", Date(0), 1, 0, 77, null))
        assertEquals(77, repository.getAlarmRequestCode(eventId.toInt()))
        assertEquals("Birthday", repository.allAnniversaries.single().eventDescription)
    }
}
