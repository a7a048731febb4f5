package app.callbacks

/** What a slot of the editor's bottom toolbar does when tapped. */
typealias MenuAction = () -> Unit
