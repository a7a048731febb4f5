package app.ar

import app.aroptions.ActionType

/**
 * Holds a name, model type and action type; the name may be null.
 */
class ArEditItem(val name: String?, val modelType: Int, val arEditOptionsMode: ActionType) {

}
