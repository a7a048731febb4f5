package storage

import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase

/**
 * Holds the app's database, which the Application builds at start.
 */
class DatabaseHolder private constructor() {
    lateinit var database: WeldevikDataBase

    companion object {
        private val holder = DatabaseHolder()

        @JvmStatic
        fun getInstance(): DatabaseHolder = holder
    }
}
