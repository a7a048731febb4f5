package app.callelix

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The app-wide event bus: [post] hands an event to every current subscriber of [subject]
 * (also reachable as [bus]); subscribers filter by event type.
 */
class EventBus private constructor() {

    fun post(event: Any) {
        subject.onNext(event)
    }

    companion object {
        @JvmField
        val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

        @JvmField
        val bus: Subject<Any> = subject

        @JvmField
        val instance = EventBus()

        @JvmField
        val router = instance
    }
}
