/*
 * Value holder pairing an optional name, a model type number and an ActionType edit mode.
 */
package app.ar

import app.ar.types.ActionType

class ArEditItem(val name: String?, val modelType: Int, val editMode: ActionType) {

}
