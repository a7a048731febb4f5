package app.coroutines

import app.jalnetec.ui.awaitTask
import com.google.android.gms.tasks.Task

/** Suspends until [task] completes and returns its result (throws its failure). */
suspend fun <T> awaitTask(task: Task<T>): T = task.awaitTask()
