/*
 * Exception whose message is the optional detail string, which is null when none is given.
 */
package talvorix.apng.exceptions

class BadApngException(val detail: String? = null) : Exception() {
    override val message: String?
        get() = detail
}
