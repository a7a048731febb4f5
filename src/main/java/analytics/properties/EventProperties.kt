package analytics.properties

/**
 * Parameters of one tracker event, in the order they were added. Each adder takes the value first
 * and the key second.
 */
class EventProperties {
    val values = LinkedHashMap<String, Any?>()

    fun put(value: Any?, key: String) {
        values[key] = value
    }

    fun putValue(value: Any?, key: String) = put(value, key)

    fun add(value: Any?, key: String) = put(value, key)

    override fun toString(): String = values.toString()
}
