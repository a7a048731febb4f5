package editing

/** Told how an edit confirmation ended: applied, or dismissed with the screen unlocked. */
interface EditCallback {
    fun clearWindowFlags()

    fun applyResult()
}
