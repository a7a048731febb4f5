package viewmodel.extras

/**
 * Starts with the entries of initialExtras, or of Empty when none are given.
 */
class MutableCreationExtras(initialExtras: CreationExtras = Empty) :
    CreationExtras() {

    init {
        // initial values take over passed extras
        extras.putAll(initialExtras.extras)
    }
}
