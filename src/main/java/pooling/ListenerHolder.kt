package pooling

/**
 * The listeners a pooled view runs when its pooling container releases it.
 */
class ListenerHolder {
    val listeners = ArrayList<Runnable>()
}
