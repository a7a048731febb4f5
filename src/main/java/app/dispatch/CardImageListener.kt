package app.dispatch

/** Holder of an emoji metadata trie, from its root node. */
interface CardImageListener {
    val rootNode: Any?
}
