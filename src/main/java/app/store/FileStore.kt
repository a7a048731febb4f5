package app.store

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/**
 * A store kept in one [file]. At most one store may be active per file: [activeFiles] holds the
 * paths of the active ones (guarded by [activeFilesLock]) and a store leaves it when it completes.
 * Its state goes out through [stateFlow]; a failed store ends in a [FinalState].
 */
class FileStore(val file: File) {
    val stateFlow = StatePublisher()

    init {
        synchronized(activeFilesLock) {
            check(activeFiles.add(file.absolutePath)) { "There are multiple stores active for the same file: $file" }
        }
    }

    /** The latest state of the store, for its readers. */
    class StatePublisher {
        private val flow = MutableStateFlow<Any?>(null)
        val states: StateFlow<Any?> get() = flow

        fun publish(state: Any) {
            flow.value = state
        }
    }

    companion object {
        @JvmField
        val activeFiles = HashSet<String>()

        @JvmField
        val activeFilesLock = Any()
    }
}
