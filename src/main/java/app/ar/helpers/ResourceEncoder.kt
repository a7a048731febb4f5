package app.ar.helpers

/** One processing step: turns its input into its output. */
interface ResourceEncoder {
    fun apply(input: Any?): Any?
}
