package app.callbacks2

/** A view showing one selected item out of a count; refresh() redraws it. */
interface ViewInflater {
    var selectedIndex: Int
    var itemCount: Int

    fun refresh()
}
